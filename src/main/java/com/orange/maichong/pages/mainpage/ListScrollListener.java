/*
 * Each time the recommend list stops scrolling, stores the time range of the articles its adapter
 * holds as a new RecommendTime and lets the fragment merge and persist the ranges.
 */
package com.orange.maichong.pages.mainpage;

import android.widget.AbsListView;

import com.orange.maichong.bean.RecommendTime;

class ListScrollListener implements AbsListView.OnScrollListener {
    final RecommendPagerAdapter adapter;

    ListScrollListener(RecommendPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getLastTime supplies the lower bound and getFirstTime the upper, matching the
            // RecommendTime fields they fill.
            if (adapter.fragment.articleAdapter != null) {
                long minTime = adapter.fragment.articleAdapter.getLastTime();
                long maxTime = adapter.fragment.articleAdapter.getFirstTime();
                RecommendTime recommendTime = new RecommendTime();
                recommendTime.setFirstTime(maxTime);
                recommendTime.setLastTime(minTime);
                adapter.fragment.recommendTimes.add(recommendTime);
                adapter.fragment.saveRecommendTimes();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
