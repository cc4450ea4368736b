/*
 * Fills the reprint screen from two requests. loadStatus fetches the magazines the article was
 * submitted to, and on its first call only it also starts page 1 of the user's magazines.
 * loadMagazines pages through them using count and pageSize from the answer and tells the view the
 * total, the next page and whether pull-up stays on. Both failure paths show a toast.
 */
package com.orange.maichong.pages.reprintpage;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

/**
 * The magazines the user runs or edits, page by page, and which of them hold the article.
 */
public class ReprintPresenterImpl implements ReprintContract.ReprintContractPresenter {

    private final ReprintContract.ReprintContractView view;
    private final Activity activity;
    private final String articleId;
    /**
     * Set on the first loadStatus so that later calls refresh only the status list and do not
     * reload page 1 of the magazines.
     */
    private boolean loaded;

    public ReprintPresenterImpl(ReprintContract.ReprintContractView view, String articleId) {
        this.view = view;
        this.activity = (Activity) view;
        this.articleId = articleId;
        view.attachPresenter(this);
    }

    /**
     * Also the first page of magazines, the first time.
     */
    @Override
    public void loadStatus() {
        if (!loaded) {
            loaded = true;
            loadMagazines(1);
        }
        // Asks for page 1 with null as the third argument and reads only data.submitted from the
        // answer.
        ResponseParser.request(ApiClient.service.getSubmitMooks(UserSession.TOKEN, articleId, null, 1),
                answer -> view.setStatusMagazines(
                        answer.getJSONObject("data").getJSONArray("submitted").toJavaList(MookApi.class)),
                msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void loadMagazines(int page) {
        // Uses the logged-in user's id rather than the token, so UserSession.LOGIN_USER must be
        // set before this runs.
        ResponseParser.request(ApiClient.service.getUserMooks(UserSession.LOGIN_USER.getId(), page),
                answer -> {
                    JSONObject data = answer.getJSONObject("data");
                    List<MookApi> magazines = data.getJSONArray("list").toJavaList(MookApi.class);
                    int count = data.getIntValue("count");
                    // Example: page 2, pageSize 10, count 25 gives 20 < 25, so more is true; page
                    // 3 gives 30, so more is false. A missing pageSize reads as 0 and also gives
                    // false.
                    boolean more = page * data.getIntValue("pageSize") < count;
                    view.finishRefresh();
                    view.setTotalCount(count);
                    if (page == 1) {
                        view.showMagazines(magazines);
                    } else {
                        view.updateMagazines(magazines);
                    }
                    view.setPageIndex(page + 1);
                    view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                    // Only the last page reports the count through finishLoadMore.
                    if (!more) {
                        view.finishLoadMore(count);
                    }
                    // Runs after the list has changed, so the empty view reflects the new
                    // contents.
                    view.updateEmptyView();
                }, msg -> {
                    view.finishRefresh();
                    ToastUtil.getToastError(msg, activity);
                });
    }
}
