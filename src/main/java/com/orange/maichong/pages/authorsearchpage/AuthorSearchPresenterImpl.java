/*
 * Sends the keyword and page to the author search service and turns the answer into view calls:
 * list rows, the next page number, the list's pull mode and the end of refreshing or loading. A
 * failed request only ends the refresh.
 */
package com.orange.maichong.pages.authorsearchpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.User;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

public class AuthorSearchPresenterImpl implements AuthorSearchContract.Presenter {

    private final AuthorSearchContract.View view;
    private final Activity activity;

    public AuthorSearchPresenterImpl(AuthorSearchContract.View view) {
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void search(String keyword, int page) {
        ApiClient.request(activity, ApiClient.service.searchAuthors(keyword, page), data -> {
            List<User> users = JSON.parseArray(data.getString("list"), User.class);
            // Page 1 replaces the list, so a new keyword starts over; every later page is
            // appended.
            if (page == 1) {
                view.showUsers(users);
            } else {
                view.appendUsers(users);
            }
            view.setPage(page + 1);
            // With totalPage 3, pages 1 and 2 leave the list in BOTH mode so it can load more;
            // page 3 allows only pull-from-start and closes loading with that page's row count.
            boolean more = page < data.getIntValue("totalPage");
            view.setListMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.finishRefresh();
            if (!more) {
                view.finishLoadMore(users.size());
            }
        }, view::finishRefresh);
    }
}
