/*
 * Loads two paged lists for the signed-in user, the submissions sent out and the magazines with
 * submissions received, each with its own page counter, pull mode and empty state. The first start
 * only selects the received tab when the stored count of new submissions is above zero; later
 * starts reload page 1 of whichever lists were requested before. Page 1 of each list is written to
 * the cache as raw JSON under its own key.
 */
package com.orange.maichong.pages.contributepage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.Contribute;
import com.orange.maichong.bean.ReceiveMook;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import db.MsgCountDao;

/**
 * Loads both lists page by page; the first page of each is kept in the cache the screen shows
 * before the answer comes. An empty list shows its empty row (1001), a failed load the network
 * row (1000).
 */
public class ContributePresenterImpl implements ContributeContract.ContributePresenter {

    private final ContributeContract.ContributeView view;
    private final Activity activity;
    /**
     * started separates the first start from later ones; the two shown flags record which lists
     * were ever requested, so only those are reloaded.
     */
    private boolean started;
    private boolean contributesShown;
    private boolean receivedShown;

    public ContributePresenterImpl(ContributeContract.ContributeView view) {
        this.view = view;
        this.activity = (Activity) view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            if (MsgCountDao.getContributeCount(activity) > 0) {
                view.selectTab(1);
            }
            // The first start loads nothing here.
            return;
        }
        if (contributesShown) {
            loadContributes(1);
        }
        if (receivedShown) {
            loadReceiveMooks(1);
        }
    }

    @Override
    public void loadContributes(int page) {
        // Set before the request, so the list counts as shown even when its load fails.
        contributesShown = true;
        ApiClient.request(activity, ApiClient.service.getContributes(UserSession.TOKEN, page), data -> {
            List<Contribute> contributes = JSON.parseArray(data.getString("list"), Contribute.class);
            view.setContributeEmptyType(1001);
            if (page == 1) {
                CacheUtils.put("contribute", data.getString("list"));
                view.showContributes(contributes);
            } else {
                view.appendContributes(contributes);
            }
            view.setContributePage(page + 1);
            // Paging compares with the server's totalPage: page 2 of 3 keeps BOTH and asks for
            // page 3 next; page 3 of 3 switches to PULL_FROM_START and ends load-more with that
            // page's size.
            boolean more = page < data.getIntValue("totalPage");
            view.setContributeMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.stopContributeRefresh();
            if (!more) {
                view.stopContributeLoadMore(contributes.size());
            }
        }, () -> {
            // A failed load marks the network-error state but leaves the pull mode and page
            // counter as they were.
            view.setContributeEmptyType(1000);
            view.stopContributeRefresh();
        });
    }

    @Override
    public void loadReceiveMooks(int page) {
        receivedShown = true;
        ApiClient.request(activity, ApiClient.service.getReceivedMooks(UserSession.TOKEN, page), data -> {
            List<ReceiveMook> mooks = JSON.parseArray(data.getString("list"), ReceiveMook.class);
            view.setReceiveEmptyType(1001);
            if (page == 1) {
                CacheUtils.put("receivemooks", data.getString("list"));
                view.showReceiveMooks(mooks);
            } else {
                view.appendReceiveMooks(mooks);
            }
            view.setReceivePage(page + 1);
            // Same totalPage rule as the submissions list.
            boolean more = page < data.getIntValue("totalPage");
            view.setReceiveMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            view.stopReceiveRefresh();
            if (!more) {
                view.stopReceiveLoadMore(mooks.size());
            }
        }, () -> {
            view.setReceiveEmptyType(1000);
            view.stopReceiveRefresh();
        });
    }
}
