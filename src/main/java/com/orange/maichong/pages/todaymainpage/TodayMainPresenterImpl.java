package com.orange.maichong.pages.todaymainpage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

/**
 * Loads the items of the tag a page at a time. Page 1 replaces the list and is kept in the cache
 * ("find_type_" + tag), which the page shows first on its next start.
 */
public class TodayMainPresenterImpl implements TodayMainContract.TodayMainPresenter {

    /**
     * The list state of a page that has loaded.
     */
    static final int STATE_LOADED = 1001;

    private final TodayMainContract.TodayMainView view;
    private final int tag;

    public TodayMainPresenterImpl(TodayMainContract.TodayMainView view, int tag) {
        this.view = view;
        this.tag = tag;
        view.setPresenter(this);
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    @Override
    public void loadPage(final int page) {
        ApiClient.request((Context) view, ApiClient.service.getFindItems(tag, page), data -> {
            view.finishRefresh();
            if (page == 1) {
                CacheUtils.put("find_type_" + tag, data.getString("list"));
                view.setItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
            } else {
                view.appendItems(JSON.parseArray(data.getString("list"), CollectionItem.class));
            }
            view.setType(STATE_LOADED);
            view.setPage(page + 1);
            boolean end = data.getJSONObject("pagination").getIntValue("isEnd") == 1;
            view.setRefreshMode(end ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }, () -> {
            view.finishRefresh();
            view.onLoadFailed(page);
        });
    }
}
