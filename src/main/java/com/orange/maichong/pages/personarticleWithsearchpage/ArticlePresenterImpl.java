/*
 * Drives the screen where the signed-in user picks their own articles to put into one magazine.
 * Two requests feed it: reload fetches how the magazine holds the user's articles, and search
 * fetches a page of the user's articles for a keyword. refresh runs both. After a submit or
 * reprint succeeds, the statuses are fetched again so the rows show the new state.
 */
package com.orange.maichong.pages.personarticleWithsearchpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

public class ArticlePresenterImpl implements ArticleSearchContract.ArticlePresenter {

    private final ArticleSearchContract.ArticleSearchView view;
    private final Activity activity;
    private final String magazineId;
    private String keyword;

    public ArticlePresenterImpl(ArticleSearchContract.ArticleSearchView view, String magazineId) {
        this.view = view;
        // The view must be an Activity; any other view fails here with a ClassCastException.
        this.activity = (Activity) view;
        this.magazineId = magazineId;
        view.attachPresenter(this);
    }

    @Override
    public void refresh() {
        reload();
        // Repeats the last keyword, which is null before any search.
        search(1, keyword);
    }

    @Override
    public void reload() {
        ApiClient.request(activity, ApiClient.service.getMySubmissions(UserSession.TOKEN, magazineId),
                data -> view.setStatusArticles(JSON.parseArray(data.getString("list"), ArticleApi.class)), null);
    }

    @Override
    public void search(int page, String keyword) {
        // Kept so that refresh can repeat this search.
        this.keyword = keyword;
        ApiClient.request(activity, ApiClient.api.getMyArticles(UserSession.LOGIN_USER.getId(), page, UserSession.TOKEN,
                0, keyword), data -> {
            List<ArticleApi> articles = JSON.parseArray(data.getString("list"), ArticleApi.class);
            view.setTotalCount(1001);
            if (page == 1) {
                view.showArticleList(articles);
            } else {
                view.appendArticles(articles);
            }
            view.setPage(page + 1);
            // More pages remain while the rows asked for so far fall short of the total: page 2
            // with pageSize 10 and count 25 gives 20 < 25, so pulling up stays on.
            boolean more = page * data.getIntValue("pageSize") < data.getIntValue("count");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
            view.finishRefreshing();
            if (!more) {
                view.finishLoadingMore();
            }
        }, () -> {
            view.setTotalCount(1000);
            view.finishRefreshing();
        });
    }

    @Override
    public void subscribe(String articleId, String label) {
        // Any other label makes no request.
        if (!"投稿".equals(label) && !"转载".equals(label)) {
            return;
        }
        ApiClient.request(activity, ApiClient.service.submitMook(UserSession.TOKEN, magazineId, null, articleId), data -> {
            ToastUtil.getToastSuccess(data.getIntValue("status") == 1 ? "转载成功" : "投稿成功，等待审核", activity);
            reload();
        }, null);
    }

    @Override
    public void submit() {
        Intent intent = new Intent();
        // Request code 0; the writing screen is named by its class name, not by class.
        intent.setClassName(activity, "com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity");
        activity.startActivityForResult(intent, 0);
    }
}
