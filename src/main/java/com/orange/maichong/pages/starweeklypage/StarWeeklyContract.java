package com.orange.maichong.pages.starweeklypage;

import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * A weekly or ranking list (by tag): the list itself as the first item, then its entries.
 */
public interface StarWeeklyContract {

    interface StarWeeklyView {
        void setPresenter(StarWeeklyPresenter presenter);

        void setLastPage(int lastPage);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPageIndex(int pageIndex);

        void stopRefreshing();

        void stopLoadingMore(int pageCount);

        void showItems(List<CollectionItem> items);

        void appendItems(List<CollectionItem> items);
    }

    interface StarWeeklyPresenter {
        void start();

        void loadPage(int page);
    }
}
