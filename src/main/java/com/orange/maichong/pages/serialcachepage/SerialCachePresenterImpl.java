/*
 * Fetches the user's cached serials with the session token, one page per call. The view's loading
 * indicator is stopped on both success and failure, and the server's isEnd flag alone decides
 * whether pull-up stays on. Deleting sends only the id; the presenter reports failures and does
 * nothing else.
 */
package com.orange.maichong.pages.serialcachepage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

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
        // The view is cast to Context, so any implementation must also be an Android Context.
        ApiClient.request((Context) view, ApiClient.service.getSerialCache(UserSession.TOKEN, page), data -> {
            view.stopLoading();
            if (page == 1) {
                view.showItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
            } else {
                view.appendItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
            }
            view.setPageIndex(page + 1);
            // Only isEnd == 1 ends paging; any other value, including a missing key read as 0,
            // keeps Mode.BOTH.
            boolean end = data.getJSONObject("pagination").getIntValue("isEnd") == 1;
            view.setRefreshMode(end ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }, () -> view.stopLoading());
    }

    @Override
    public void deleteItem(String id) {
        // The success handler is empty, so the presenter leaves the view's list as it is; only a
        // failure produces a toast.
        ResponseParser.request(ApiClient.service.deleteSerialCache(UserSession.TOKEN, id), json -> {
        }, msg -> ToastUtil.getToastError(msg, (Context) view));
    }
}
