/*
 * Fetches the session user's collected articles a page at a time and removes one on request. start
 * loads page 1; each answer replaces the list (page 1) or appends to it, then tells the view the
 * next page and whether pull-up stays on. A failure sets code 1000 and shows the server's message
 * as a toast.
 */
package com.orange.maichong.pages.collectionpage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

/**
 * The session user's collected articles from the server; deleting takes the article out of the
 * collection.
 */
class CollectionPresenter implements CollectionContract.Presenter {

    /** Articles the server sends a page. */
    static final int PAGE_SIZE = 20;

    private final CollectionContract.View view;
    private final Context context;

    /**
     * The activity serves as both the view and the Context used for toasts; the presenter
     * registers itself with it here.
     */
    CollectionPresenter(CollectionActivity view) {
        this.view = view;
        this.context = view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        loadArticles(1);
    }

    @Override
    public void loadArticles(int page) {
        ResponseParser.request(ApiClient.service.getCollections(page, UserSession.TOKEN), json -> {
            List<ArticleApi> articles = JSON.parseArray(json.getString("data"), ArticleApi.class);
            // Only an empty first page counts as nothing collected (1001); an empty later page
            // keeps code 0.
            view.setRefreshCode(page == 1 && articles.isEmpty() ? 1001 : 0);
            if (page == 1) {
                view.showArticles(articles);
                view.finishRefresh();
            } else {
                view.appendArticles(articles);
                view.onLoadMoreFinished(articles.size());
            }
            view.setPage(page + 1);
            // A short page ends paging: 7 articles on page 3 gives PULL_FROM_START, while a full
            // 20 keeps BOTH.
            view.setRefreshMode(articles.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }, msg -> {
            view.setRefreshCode(1000);
            view.finishRefresh();
            ToastUtil.getToastError(msg, context);
        });
    }

    @Override
    public void deleteArticle(String articleId, int position) {
        // The loading indicator is hidden on both outcomes; the row is removed only after the
        // server answers with success.
        view.showLoading(true);
        ResponseParser.request(ApiClient.service.collectArticle(UserSession.TOKEN, articleId, 0), json -> {
            view.showLoading(false);
            view.removeArticle(position);
        }, msg -> {
            view.showLoading(false);
            ToastUtil.getToastError(msg, context);
        });
    }
}
