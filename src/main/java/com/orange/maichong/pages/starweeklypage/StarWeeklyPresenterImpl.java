/*
 * Pages through the ranking list of one tag with the session token. Each response stops the
 * refresh indicator, records totalPage as the last page and moves the page index on. The server's
 * isEnd flag chooses the pull mode, and on the last page it also stops load-more with the page
 * count. A failure only stops the refresh indicator.
 */
package com.orange.maichong.pages.starweeklypage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Loads the list of the tag a page at a time. Page 1 shows the list itself (the header) followed by
 * its first entries; later pages append entries.
 */
public class StarWeeklyPresenterImpl implements StarWeeklyContract.StarWeeklyPresenter {

    private final StarWeeklyContract.StarWeeklyView view;
    /**
     * Sent to getStarList with every page request.
     */
    private final int tag;

    public StarWeeklyPresenterImpl(StarWeeklyContract.StarWeeklyView view, int tag) {
        this.view = view;
        this.tag = tag;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(final int page) {
        ApiClient.request((Context) view, ApiClient.service.getStarList(tag, page, UserSession.TOKEN), data -> {
            view.stopRefreshing();
            JSONObject pagination = data.getJSONObject("pagination");
            List<CollectionItem> items = JSON.parseArray(data.getString("list"), CollectionItem.class);
            if (page == 1) {
                // The header goes in at index 0 on page 1 only, so every entry of the first page
                // sits one position after its index in "list".
                items.add(0, data.getObject("header", CollectionItem.class));
                view.showItems(items);
            } else {
                view.appendItems(items);
            }
            // Set on every page, so a change in totalPage on the server is picked up by the next
            // load.
            view.setLastPage(pagination.getIntValue("totalPage"));
            view.setPageIndex(page + 1);
            // Example: on page 4 with isEnd 1 the mode becomes PULL_FROM_START and stopLoadingMore
            // gets totalPage; with isEnd 0 pull-up stays on.
            if (pagination.getIntValue("isEnd") == 1) {
                view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
                view.stopLoadingMore(pagination.getIntValue("totalPage"));
            } else {
                view.setRefreshMode(PullToRefreshBase.Mode.BOTH);
            }
        }, () -> view.stopRefreshing());
    }
}
