/*
 * Presenter for submitting my articles to one magazine. It pages through my own articles,
 * optionally filtered by keyword, and separately loads what the magazine holds of them so the view
 * can mark each one's status. A submission reloads those statuses.
 */
package com.orange.maichong.pages.magazinecontrbutearticlepage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

public class ContributeArticlePresenterImpl implements ContributeArticleContract.ContributeArticlePresenter {

    private final String mookId;
    private final ContributeArticleContract.ContributeArticleView view;
    private final Activity activity;
    /**
     * The keyword last searched for, null until the first search. start therefore repeats the last
     * search, and at first it lists everything.
     */
    private String keyword;

    public ContributeArticlePresenterImpl(String mookId, ContributeArticleContract.ContributeArticleView view) {
        this.mookId = mookId;
        this.view = view;
        this.activity = (Activity) view;
    }

    @Override
    public void start() {
        reloadContributions();
        search(1, keyword);
    }

    @Override
    public void search(int page, String keyword) {
        this.keyword = keyword;
        // Needs a logged-in user, as the session user's id decides whose articles are listed.
        ApiClient.request(activity, ApiClient.api.getMyArticles(UserSession.LOGIN_USER.getId(), page, UserSession.TOKEN,
                0, keyword), data -> {
            List<ArticleApi> articles = JSON.parseArray(data.getString("list"), ArticleApi.class);
            view.setTotalPage(1001);
            if (page == 1) {
                view.showArticles(articles);
            } else {
                view.appendArticles(articles);
            }
            view.setPage(page + 1);
            // More pages remain while the articles seen so far are fewer than count. With pageSize
            // 10 and count 25, page 2 gives 20 < 25, so more remain; page 3 gives 30, which ends
            // the list.
            boolean more = page * data.getIntValue("pageSize") < data.getIntValue("count");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
            view.finishRefresh();
            if (!more) {
                view.finishLoadMore(articles.size());
            }
        }, view::finishRefresh);
    }

    @Override
    public void reloadContributions() {
        ApiClient.request(activity, ApiClient.service.getMySubmissions(UserSession.TOKEN, mookId),
                data -> view.showPublishedArticles(JSON.parseArray(data.getString("list"), ArticleApi.class)), null);
    }

    @Override
    public void contribute(String articleId, int position) {
        ApiClient.request(activity, ApiClient.service.submitMook(UserSession.TOKEN, mookId, null, articleId), data -> {
            ToastUtil.getToastSuccess("投稿成功，等待审核", activity);
            // Only the statuses are reloaded, so the submitted article's row picks up its new
            // status without refetching the list.
            reloadContributions();
        }, null);
    }
}
