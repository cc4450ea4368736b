/*
 * Declares the view and presenter of the cached-serials screen: the presenter loads pages and
 * deletes entries by id, while the view replaces or appends items, stops its loading indicator and
 * keeps the next page index and pull mode.
 */
package com.orange.maichong.pages.serialcachepage;

import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The serials the user cached, page by page; a swipe removes one.
 */
public interface SerialCacheContract {

    interface SerialCacheView {
        void setPresenter(SerialCachePresenter presenter);

        void stopLoading();

        void showItems(List<CollectionItem> items);

        void appendItems(List<CollectionItem> items);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        /**
         * The page the next pull-up asks for, set to page + 1 after each load.
         */
        void setPageIndex(int pageIndex);
    }

    interface SerialCachePresenter {
        void start();

        void loadPage(int page);

        void deleteItem(String id);
    }
}
