package com.orange.maichong.pages.personfanpage;

import com.orange.maichong.bean.User;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The followers of a user, each with a follow button.
 */
public interface FansContract {

    interface View {
        void setPresenter(Object presenter);

        /**
         * 1001 once the list is known (empty shows the empty row), 1000 when it could not load.
         */
        void setEmptyState(int code);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        /**
         * The page pulling up asks for next.
         */
        void setPageIndex(int index);

        void finishRefresh();

        void finishLoadMore(int index);

        void setUsers(List<User> users);

        void appendUsers(List<User> users);

        void notifyItemChanged(int position);

        /**
         * The list's title.
         */
        void showMessage(String msg);

        /**
         * The user whose followers these are.
         */
        void setUserId(String id);
    }

    interface Presenter {
        /**
         * Loads the first page.
         */
        void start();

        void loadPage(int page);

        /**
         * Follows or unfollows the listed user (logging in first if needed).
         */
        void toggleFollow(User user, int position);
    }
}
