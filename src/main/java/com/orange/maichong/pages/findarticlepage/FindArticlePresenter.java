/*
 * Fetches a label's articles in either order through one shared load routine. After each response
 * it drives the view's list, paging and pull-to-refresh state; start opens on page 1 of the newest
 * order.
 */
package com.orange.maichong.pages.findarticlepage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

/**
 * Loads the label's articles a page at a time, "new" (newest first) or "featured". The first page
 * of the new articles is the list the page keeps as its default (backupArticles).
 */
public class FindArticlePresenter implements FindArticleContract.Presenter {

    private final FindArticleContract.View view;
    private final String label;

    public FindArticlePresenter(FindArticleContract.View view, String label) {
        this.view = view;
        this.label = label;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadNewArticles(1);
    }

    @Override
    public void loadNewArticles(int page) {
        load("new", page);
    }

    @Override
    public void loadFeaturedArticles(int page) {
        load("featured", page);
    }

    /**
     * order is the server's sort key, "new" or "featured". The view must be a Context, as it is
     * cast for ApiClient.request.
     */
    private void load(final String order, final int page) {
        ApiClient.request((Context) view, ApiClient.service.getLabelArticles(label, order, page), data -> {
            // Refreshing stops first on success, and the failure callback stops it as well.
            view.stopRefreshing();
            JSONObject pagination = data.getJSONObject("pagination");
            if (page == 1) {
                view.setArticles(JSON.parseArray(data.getString("list"), ArticleApi.class));
                if ("new".equals(order)) {
                    view.backupArticles();
                }
            } else {
                view.appendArticles(JSON.parseArray(data.getString("list"), ArticleApi.class));
            }
            view.setTotalPage(pagination.getIntValue("totalPage"));
            // The view keeps the next page to ask for: after page 2 arrives it holds 3.
            view.setPage(page + 1);
            // isEnd 1 leaves only pull-down refresh and passes the total page count to
            // stopLoadMore; otherwise both directions stay enabled.
            if (pagination.getIntValue("isEnd") == 1) {
                view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                view.stopLoadMore(pagination.getIntValue("totalPage"));
            } else {
                view.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }, () -> view.stopRefreshing());
    }
}
