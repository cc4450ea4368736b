/*
 * Declares the view and presenter of one tagged category list: the presenter refreshes or loads a
 * page, and the view replaces or appends items, keeps the next page and a state code, and is told
 * which page failed.
 */
package com.orange.maichong.pages.todaymainpage;

import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The items of one tagged category of the Find tab (today's items, compilations, serials).
 */
public interface TodayMainContract {

    interface TodayMainView {
        void setPresenter(TodayMainPresenter presenter);

        /**
         * The shown presenter passes STATE_LOADED (1001) after each successful page.
         */
        void setType(int refreshCode);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPage(int page);

        void finishRefresh();

        /**
         * Receives the page number that failed, as passed by TodayMainPresenterImpl.
         */
        void onLoadFailed(int refreshCode);

        void setItems(List<CollectionItem> items);

        void appendItems(List<CollectionItem> items);
    }

    interface TodayMainPresenter {
        void refresh();

        void loadPage(int page);
    }
}
