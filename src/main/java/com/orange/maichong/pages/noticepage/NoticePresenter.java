/*
 * Loads the user's notices one page at a time and deletes single ones on the server. Each answer
 * ends the refresh and sets the empty state. Page 1 is shown afresh, and later pages go to
 * updateNotifies. The view's page then moves on by one.
 */
package com.orange.maichong.pages.noticepage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.NotifyApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the notices from the server, page 1 on every start; a full page lets the list pull up for
 * the next one.
 */
public class NoticePresenter implements NoticeContract.Presenter {

    /**
     * The empty states of EmptyHolder: the load failed, or there is nothing.
     */
    private static final int NETWORK_ERROR = 1000;
    private static final int EMPTY = 1001;

    private final NoticeContract.View view;
    private final Activity activity;

    public NoticePresenter(NoticeContract.View view) {
        this.view = view;
        // The view must itself be an Activity.
        activity = (Activity) view;
        view.bindPresenter(this);
    }

    @Override
    public void start() {
        loadNotifies(1);
    }

    @Override
    public void loadNotifies(final int page) {
        ApiClient.request(activity, ApiClient.service.getNotifies(UserSession.TOKEN, page),
                data -> onNotifies(page, data), () -> onError(page));
    }

    private void onNotifies(int page, JSONObject data) {
        view.stopRefreshing();
        List<NotifyApi> notifies = JSON.parseArray(data.getString("list"), NotifyApi.class);
        // Set even when rows come back, so a list that empties later shows "nothing" rather than
        // an earlier error.
        view.setEmptyType(EMPTY);
        if (page == 1) {
            view.showNotifies(notifies);
        } else {
            view.updateNotifies(notifies);
        }
        view.setPage(page + 1);
        // Compared with the server's own pageSize. With 20, a page of 20 rows allows pulling up
        // for page+1; a page of 7 rows does not.
        view.setRefreshMode(notifies.size() < data.getIntValue("pageSize")
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
    }

    private void onError(int page) {
        view.stopRefreshing();
        view.setEmptyType(NETWORK_ERROR);
        view.showErrorState(NETWORK_ERROR);
        // Only a failed first page clears the list; a failed later page keeps the rows already
        // shown.
        if (page == 1) {
            view.showNotifies(new ArrayList<NotifyApi>());
        }
    }

    @Override
    public void deleteNotify(String id) {
        // Nothing is done with the answer, and no error handler is given.
        ApiClient.request(activity, ApiClient.service.deleteNotify(UserSession.TOKEN, id), data -> {
        }, null);
    }
}
