/*
 * Loads a user's magazines page by page and deletes one the logged-in user owns. After each page
 * or deletion, the view recomputes which rows slide open and whether the empty view shows, since
 * both depend on the current list.
 */
package com.orange.maichong.pages.personmagazinepage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

public class MagazinePresenter implements MagazineContract.Presenter {

    private final MagazineContract.View view;
    private final Activity activity;
    private final String userId;

    public MagazinePresenter(MagazineContract.View view, String userId) {
        this.view = view;
        this.activity = (Activity) view;
        this.userId = userId;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(int page) {
        ApiClient.request(activity, ApiClient.service.getUserMooks(userId, page), data -> {
            List<MookApi> mooks = JSON.parseArray(data.getString("list"), MookApi.class);
            view.setEmptyState(1001);
            if (page == 1) {
                view.setMagazines(mooks);
            } else {
                view.appendMagazines(mooks);
            }
            view.setPage(page + 1);
            view.updateSwipePositions();
            view.updateEmptyView();
            // More remain while the magazines asked for so far fall short of the total: page 3
            // with pageSize 10 and count 30 gives 30 < 30, which is false, so pulling up turns
            // off.
            boolean more = page * data.getIntValue("pageSize") < data.getIntValue("count");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.finishRefresh();
            if (!more) {
                view.finishLoadMore(mooks.size());
            }
        }, () -> {
            // 1000 marks a failed load; the 1001 above marks a loaded one, even if it is empty.
            view.setEmptyState(1000);
            view.finishRefresh();
        });
    }

    @Override
    public void deleteMagazine(String mookId, int position) {
        ApiClient.request(activity, ApiClient.service.deleteMook(UserSession.TOKEN, mookId), data -> {
            // Dropped from the session's own magazines as well as from the list.
            UserSession.removeOwnMook(mookId);
            ToastUtil.getToastSuccess("杂志已删除", activity);
            view.removeMagazine(position);
            // Positions after the removed row shift, so the swipe positions are marked again.
            view.updateSwipePositions();
            view.updateEmptyView();
        }, null);
    }
}
