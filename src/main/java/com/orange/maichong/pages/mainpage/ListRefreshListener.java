/*
 * Handles pull gestures on the recommend article list by asking the fragment's presenter for
 * articles bounded by the time range the list currently shows. A pull-down does a full reload on
 * first load or while the static isThemeDark flag is set. Otherwise it records the visible range
 * in recommendTimes, merges and saves it, then loads newer articles within the merged range. A
 * pull-up loads older articles below the list's current range.
 */
package com.orange.maichong.pages.mainpage;

import com.orange.maichong.bean.RecommendTime;
import com.orange.maichong.widget.NormalListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

class ListRefreshListener implements PullToRefreshBase.OnRefreshListener2<NormalListView> {
    final RecommendPagerAdapter adapter;

    ListRefreshListener(RecommendPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<NormalListView> pullToRefreshBase) {
        // firstLoad is set by the pager adapter when it creates the list, so the first pull-down
        // runs the plain (0, 0, 0) load below and clears the flag.
        if (!adapter.fragment.firstLoad) {
            //获取列表中最后与最前的时间
            long minTime = adapter.fragment.articleAdapter.getLastTime();
            long maxTime = adapter.fragment.articleAdapter.getFirstTime();
            // isThemeDark is static, so clearing it affects every instance; zeroing the adapter
            // times and clearing recommendTimes discards all recorded ranges before the unbounded
            // reload.
            if (RecommendFragment.isThemeDark) {
                adapter.fragment.articleAdapter.setFirstTime(0);
                adapter.fragment.articleAdapter.setLastTime(0);
                adapter.fragment.recommendTimes.clear();
                adapter.fragment.presenter.loadRecommend(0, 0, 0);
                adapter.fragment.isThemeDark = false;
            } else {
                //加入基于时间的重复判断
                RecommendTime recommendTime = new RecommendTime();
                recommendTime.setFirstTime(maxTime);
                recommendTime.setLastTime(minTime);
                adapter.fragment.recommendTimes.add(recommendTime);
                // saveRecommendTimes must run before the load, because it merges the new range and
                // sets lastRecommendTime, whose bounds the next call passes to the presenter.
                adapter.fragment.saveRecommendTimes();
                //刷新加载最新文章
                adapter.fragment.presenter.loadRecommend(adapter.fragment.lastRecommendTime.getLastTime(), adapter.fragment.lastRecommendTime.getFirstTime(), 1);
            }
        } else {
            //第一次进入，刷新加载推荐文章
            adapter.fragment.presenter.loadRecommend(0, 0, 0);
            adapter.fragment.firstLoad = false;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<NormalListView> pullToRefreshBase) {
        //获取列表中最后与最前的时间
        long minTime = adapter.fragment.articleAdapter.getLastTime();
        long maxTime = adapter.fragment.articleAdapter.getFirstTime();
        //加载更多文章
        adapter.fragment.presenter.loadRecommend(minTime, maxTime, 0);
    }
}
