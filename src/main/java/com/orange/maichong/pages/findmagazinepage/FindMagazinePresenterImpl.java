package com.orange.maichong.pages.findmagazinepage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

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

    private void load(String order, final int page, final boolean isHot) {
        ApiClient.service.getMooks(order, page, UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    view.finishRefresh(isHot);
                    if (json.getIntValue("code") != 0) {
                        ToastUtil.getToastError(json.getString("msg"), (Context) view);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    JSONObject pagination = data.getJSONObject("pagination");
                    view.setTotalPage(pagination.getIntValue("totalPage"), isHot);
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
                }, e -> {
                    view.finishRefresh(isHot);
                    ToastUtil.showError((Context) view);
                });
    }
}
