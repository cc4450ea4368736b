/*
 * The presenter asks for one page at a time and tells the view whether to replace or extend its
 * list, which page comes next and whether more may still load.
 */
package com.orange.maichong.pages.authorsearchpage;

import com.orange.maichong.bean.User;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Finding an author by nickname, page by page.
 */
public interface AuthorSearchContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showUsers(List<User> users);

        void appendUsers(List<User> users);

        void setPage(int page);

        void setListMode(PullToRefreshBase.Mode mode);

        void finishRefresh();

        void finishLoadMore(int count);
    }

    interface Presenter {
        /**
         * Page 1 starts a new list; any other page extends it.
         */
        void search(String keyword, int page);
    }
}
