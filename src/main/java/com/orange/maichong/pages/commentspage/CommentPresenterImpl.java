/*
 * Loads the comments the user received one page at a time and posts replies. Every loaded page
 * stops the refresh, replaces or appends the list, moves the next-page counter on and decides from
 * the server's pageSize whether pulling up stays on. Page 1's raw list JSON is also written to the
 * cache under "comments". A failed load shows the network-error state instead.
 */
package com.orange.maichong.pages.commentspage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

/**
 * Loads the received comments from the server (page 1 on every start, kept in the cache the page
 * shows first) and sends replies.
 */
public class CommentPresenterImpl implements PageContract.PagePresenter {

    /**
     * The empty states of EmptyHolder: the load failed, or there is nothing.
     */
    private static final int NETWORK_ERROR = 1000;
    private static final int EMPTY = 1001;

    private final PageContract.PageView view;
    private final Activity activity;

    public CommentPresenterImpl(PageContract.PageView view) {
        this.view = view;
        activity = (Activity) view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(final int page) {
        // ApiClient.request hands success the data object and reports failure through onError,
        // which takes no message.
        ApiClient.request(activity, ApiClient.service.getReceivedComments(UserSession.TOKEN, page),
                data -> onComments(page, data), this::onError);
    }

    private void onComments(int page, JSONObject data) {
        view.stopRefreshing();
        List<MarkApi> comments = JSON.parseArray(data.getString("list"), MarkApi.class);
        view.setTotal(EMPTY);
        if (page == 1) {
            CacheUtils.put("comments", data.getString("list"));
            view.showComments(comments);
        } else {
            view.appendComments(comments);
        }
        view.setPage(page + 1);
        // More pages are offered only while a page is full: with pageSize 10, 10 comments give
        // BOTH and 4 give PULL_FROM_START.
        view.setRefreshMode(comments.size() < data.getIntValue("pageSize")
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        view.stopLoadMore(data.getIntValue("total"));
    }

    private void onError() {
        view.stopRefreshing();
        view.setTotal(NETWORK_ERROR);
        // Passing a total of 0 ends any pending load-more as well as the pull-down refresh.
        view.stopLoadMore(0);
    }

    @Override
    public void sendReply(String articleId, String markId, String content) {
        // A null failure callback is passed; only success shows a toast and tells the view.
        ApiClient.request(activity, ApiClient.service.postComment(UserSession.TOKEN, articleId, content, markId), data -> {
            ToastUtil.getToastSuccess("回复成功", activity);
            view.onReplySent();
        }, null);
    }
}
