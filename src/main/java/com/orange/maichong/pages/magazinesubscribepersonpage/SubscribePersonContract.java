/*
 * Contract for a magazine's subscriber list. The presenter pages the users into the view and,
 * after a follow change, asks it to redraw one row.
 */
package com.orange.maichong.pages.magazinesubscribepersonpage;

import com.orange.maichong.bean.User;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * A magazine's subscribers, each of whom I may follow or stop following.
 */
public interface SubscribePersonContract {

    interface SubscribePersonView {
        void showUsers(List<User> users);

        void appendUsers(List<User> users);

        void setTotalPage(int total);

        void setPage(int page);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void finishRefresh();

        /**
         * The presenter passes the size of the last page here once no more pages remain.
         */
        void finishLoadMore(int statusCode);

        void refreshItem(int position);
    }

    interface SubscribePersonPresenter {
        void start();

        void loadPage(int page);

        void toggleFollow(int position, String userId);
    }
}
