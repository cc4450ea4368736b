/*
 * Loads the submissions one magazine received, a page at a time, for a status string that the
 * presenter keeps so that start() reloads whatever was last asked for. Each successful load
 * replaces the view's list on page 1 or extends it on later pages, moves the page index on, and
 * allows pull-up only while more pages remain. A failed load marks the list as failed.
 */
package com.orange.maichong.pages.receivemagazinearticlepage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ReceiveArticle;
import com.orange.maichong.bean.ReceiveMook;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

public class ReceiveArticlePresenterImpl implements ReceiveArticleContract.ReceiveArticlePresenter {

    private final ReceiveArticleContract.ReceiveArticleView view;
    private final Activity activity;
    private final ReceiveMook mook;
    /**
     * Starts as "0" and is overwritten by every loadArticles call, so start() repeats the last
     * status asked for.
     */
    private String status = "0";

    public ReceiveArticlePresenterImpl(ReceiveArticleContract.ReceiveArticleView view, ReceiveMook mook) {
        this.view = view;
        this.activity = (Activity) view;
        this.mook = mook;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadArticles(1, status);
    }

    @Override
    public void loadArticles(int page, String status) {
        this.status = status;
        ApiClient.request(activity, ApiClient.service.getSubmissions(UserSession.TOKEN, mook.getId(), status, page), data -> {
            List<ReceiveArticle> articles = JSON.parseArray(data.getString("list"), ReceiveArticle.class);
            view.setTotal(1001);
            if (page == 1) {
                view.setArticles(articles);
            } else {
                view.appendArticles(articles);
            }
            view.setPage(page + 1);
            // Example: page 2 of totalPage 3 gives more = true and Mode.BOTH; page 3 gives false,
            // leaving only pull-down refresh.
            boolean more = page < data.getIntValue("totalPage");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.onRefreshDone();
        }, () -> {
            // The failure codes are always 1000, whatever page was asked for.
            view.setTotal(1000);
            view.onRefreshFailed(1000);
        });
    }
}
