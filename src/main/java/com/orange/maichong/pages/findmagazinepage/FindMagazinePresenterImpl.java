/*
 * Serves both magazine lists with one load routine and tags every view call with isHot, so the
 * view updates the right list. The order string picks the server's sort, and the session token
 * goes with each request.
 */
package com.orange.maichong.pages.findmagazinepage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

/**
 * Loads the latest ("new") or hottest ("hot") magazines a page at a time. Page 1 replaces the
 * list, later pages are appended; the last page turns pull-up off and shows the end of the list.
 */
public class FindMagazinePresenterImpl implements FindMagazineContract.FindMagazinePresenter {

    private final FindMagazineContract.FindMagazineView view;

    public FindMagazinePresenterImpl(FindMagazineContract.FindMagazineView view) {
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void loadLatest(int page) {
        load("new", page, false);
    }

    @Override
    public void loadHot(int page) {
        load("hot", page, true);
    }

    /**
     * The view must also be a Context, as it is cast for the request.
     */
    private void load(String order, final int page, final boolean isHot) {
        ApiClient.request((Context) view, ApiClient.service.getMooks(order, page, UserSession.TOKEN), data -> {
            // Both the success and failure paths finish the refresh. A failure changes nothing
            // else, so the list and its paging stay as they were.
            view.finishRefresh(isHot);
            JSONObject pagination = data.getJSONObject("pagination");
            view.setTotalPage(pagination.getIntValue("totalPage"), isHot);
            // Stores the next page to load, for example 2 after page 1 arrives.
            view.setCurrentPage(page + 1, isHot);
            if (page == 1) {
                view.showList(JSON.parseArray(data.getString("list"), MookApi.class), isHot);
            } else {
                view.appendList(JSON.parseArray(data.getString("list"), MookApi.class), isHot);
            }
            if (pagination.getIntValue("isEnd") == 1) {
                view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START, isHot);
                view.finishLoadMore(1, isHot);
            } else {
                view.setRefreshMode(PullToRefreshBase.Mode.BOTH, isHot);
            }
        }, () -> view.finishRefresh(isHot));
    }
}
