/*
 * Pull gestures on the subscribe list ask the presenter for a page of subscriptions: pull-down
 * restarts at page 1, and pull-up requests whatever page currentPage holds.
 */
package com.orange.maichong.pages.mainpage;

import android.support.v7.widget.RecyclerView;

import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

class RecyclerRefreshListener implements PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    final RecommendPagerAdapter adapter;

    RecyclerRefreshListener(RecommendPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // 下拉页码还原为一
        adapter.fragment.currentPage = 1;
        //刷新加载最新订阅
        adapter.fragment.presenter.loadSubscribe(adapter.fragment.currentPage);
    }

    /**
     * currentPage is not advanced here; it is whatever setCurrentPage last stored.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        //加载更多订阅直接根据当前页码
        adapter.fragment.presenter.loadSubscribe(adapter.fragment.currentPage);
    }
}
