package com.orange.maichong.pages.noticepage;

import com.orange.maichong.bean.NotifyApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The logged-in user's notices (likes, comment likes, follows, subscriptions, articles taken into
 * magazines), a page at a time, each deletable.
 */
public interface NoticeContract {

    interface View {
        void bindPresenter(Object presenter);

        void setEmptyType(int emptyType);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPage(int page);

        void stopRefreshing();

        void showErrorState(int result);

        void showNotifies(List<NotifyApi> data);

        void updateNotifies(List<NotifyApi> data);
    }

    interface Presenter {
        void start();

        void loadNotifies(int page);

        void deleteNotify(String id);
    }
}
