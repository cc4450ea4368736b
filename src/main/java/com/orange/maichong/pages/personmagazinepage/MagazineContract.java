package com.orange.maichong.pages.personmagazinepage;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * A user's magazines; the user's own page lets them create one and delete those they own.
 */
public interface MagazineContract {

    interface View {
        void setPresenter(Object presenter);

        void setMagazines(List<MookApi> mookApis);

        void appendMagazines(List<MookApi> mookApis);

        /**
         * Marks the rows that do not slide open for deleting.
         */
        void updateSwipePositions();

        void updateEmptyView();

        void removeMagazine(int position);

        void setEmptyState(int code);

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void finishRefresh();

        void finishLoadMore(int index);
    }

    interface Presenter {
        void start();

        void loadPage(int page);

        void deleteMagazine(String mookId, int position);
    }
}
