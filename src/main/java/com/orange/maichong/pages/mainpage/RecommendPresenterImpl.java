package com.orange.maichong.pages.mainpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleWithTagData;
import com.orange.maichong.bean.Spotlight;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import utils.ToastUtil;

/**
 * Loads the home tab from the server: the 推荐 list page by page (the newest page, older pages
 * below the list, newer articles above it) with its banner, and the 关注 feed of the logged-in
 * user. The last answers are cached and shown while the first request of a list runs.
 */
class RecommendPresenterImpl implements RecommendContract.Presenter {

    /**
     * Rows of one 关注 page, as the server pages them.
     */
    static final int SUBSCRIBE_PAGE_SIZE = 10;
    /**
     * Empty states of the 关注 list (SubscribeAdapter): the request failed, or there is nothing.
     */
    static final int STATE_ERROR = 1000;
    static final int STATE_EMPTY = 1001;

    private static final String CACHE_RECOMMEND = "recommend";
    private static final String CACHE_SUBSCRIBE = "subscribe_";

    private final RecommendContract.View view;
    private final Activity activity;
    /**
     * The articles the 推荐 list shows, newest first.
     */
    private List<ArticleWithTagData> articles = new ArrayList<>();
    /**
     * The user whose 关注 feed was last loaded, null while none is shown.
     */
    private String subscribeUserId;

    RecommendPresenterImpl(RecommendContract.View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        view.setPresenter(this);
    }

    /**
     * The 关注 feed follows the session: after a logout it is emptied, after another login it is
     * loaded again for the new user.
     */
    @Override
    public void resume() {
        if (subscribeUserId == null) {
            return;
        }
        if (!UserSession.isLogin()) {
            subscribeUserId = null;
            view.replaceSubscribeList(new ArrayList<>());
        } else if (!subscribeUserId.equals(UserSession.LOGIN_USER.getId())) {
            loadSubscribe(1);
        }
    }

    @Override
    public void loadRecommend(long minTime, long maxTime, final int type) {
        final boolean older = type == 0 && minTime > 0;
        if (type == 0 && !older) {
            showCachedRecommend();
        }
        ApiClient.request(activity, ApiClient.service.getRecommend(UserSession.TOKEN, minTime, maxTime, type),
                data -> onRecommend(data, type, older), view::finishListRefresh);
    }

    private void showCachedRecommend() {
        JSONObject cached = JSON.parseObject(CacheUtils.get(CACHE_RECOMMEND));
        if (cached != null) {
            view.showArticles(JSON.parseArray(cached.getString("articles"), ArticleWithTagData.class));
            view.showSpotlights(JSON.parseArray(cached.getString("spotlight"), Spotlight.class));
        }
    }

    final void onRecommend(JSONObject data, int type, boolean older) {
        view.finishListRefresh();
        List<ArticleWithTagData> page = JSON.parseArray(data.getString("articles"), ArticleWithTagData.class);
        if (older) {
            articles.addAll(page);
            view.loadMoreArticles(page);
        } else {
            if (type == 1) {
                page.addAll(articles);
            } else {
                CacheUtils.put(CACHE_RECOMMEND, data.toJSONString());
            }
            articles = page;
            view.refreshArticles(new ArrayList<>(articles));
            view.showSpotlights(JSON.parseArray(data.getString("spotlight"), Spotlight.class));
        }
        int count = data.getIntValue("count");
        view.updateArticleCounts(count, articles.size());
        // Pulling up stays possible while the feed holds articles older than the list.
        view.setListMode(articles.size() < count ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        view.finishSubscribeRefresh();
    }

    @Override
    public void loadSubscribe(final int page) {
        if (!UserSession.isLogin()) {
            view.finishRecyclerRefresh();
            return;
        }
        final String userId = UserSession.LOGIN_USER.getId();
        if (page == 1) {
            String cached = CacheUtils.get(CACHE_SUBSCRIBE + userId);
            if (cached != null) {
                view.showSubscribeList(JSON.parseArray(cached, SubscribeData.class));
            }
        } else {
            view.showSubscribeLoading();
        }
        ResponseParser.request(ApiClient.service.getSubscribe(UserSession.TOKEN, page), json -> onSubscribe(json, page, userId),
                this::onSubscribeError);
    }

    final void onSubscribe(JSONObject json, int page, String userId) {
        view.finishRecyclerRefresh();
        List<SubscribeData> list = JSON.parseArray(json.getString("data"), SubscribeData.class);
        view.updateSubscribeItem(STATE_EMPTY);
        if (page == 1) {
            subscribeUserId = userId;
            CacheUtils.put(CACHE_SUBSCRIBE + userId, json.getString("data"));
            view.replaceSubscribeList(list);
        } else {
            view.refreshSubscribeList(list);
        }
        view.setCurrentPage(page + 1);
        // A full page may have a next one.
        view.setSubscribeMode(list.size() < SUBSCRIBE_PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
    }

    final void onSubscribeError(String msg) {
        view.finishRecyclerRefresh();
        ToastUtil.getToastError(msg, activity);
        view.updateSubscribeItem(STATE_ERROR);
        view.refreshSubscribeList(null);
    }
}
