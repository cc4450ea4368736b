package com.orange.maichong.pages.serialcachepage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

/**
 * The logged-in user's serial cache from the server: page 1 replaces the list, later pages are
 * appended, the last page turns pull-up off.
 */
public class SerialCachePresenterImpl implements SerialCacheContract.SerialCachePresenter {

    private final SerialCacheContract.SerialCacheView view;

    public SerialCachePresenterImpl(SerialCacheContract.SerialCacheView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(final int page) {
        ApiClient.service.getSerialCache(UserSession.TOKEN, page)
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    view.stopLoading();
                    if (json.getIntValue("code") != 0) {
                        ToastUtil.getToastError(json.getString("msg"), (Context) view);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    if (page == 1) {
                        view.showItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
                    } else {
                        view.appendItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
                    }
                    view.setPageIndex(page + 1);
                    boolean end = data.getJSONObject("pagination").getIntValue("isEnd") == 1;
                    view.setRefreshMode(end ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                }, e -> {
                    view.stopLoading();
                    ToastUtil.showError((Context) view);
                });
    }

    @Override
    public void deleteItem(String id) {
        ApiClient.service.deleteSerialCache(UserSession.TOKEN, id)
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (json.getIntValue("code") != 0) {
                        ToastUtil.getToastError(json.getString("msg"), (Context) view);
                    }
                }, e -> ToastUtil.showError((Context) view));
    }
}
