/*
 * Hosts the two-tab home screen: a recommend article list with a spotlight banner header, and a
 * subscribe list behind a login prompt. RecommendPagerAdapter builds both lazily into this
 * fragment's package-visible fields. onCreateView wires the tabs; onActivityCreated creates the
 * presenter, restores saved recommend time ranges and starts the banner timer; the presenter then
 * feeds results back through the View methods here. The listeners in this package read and write
 * these fields directly, and saveRecommendTimes merges the recorded ranges and writes them to
 * preferences.
 */
package com.orange.maichong.pages.mainpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.ArticleListAdapter;
import com.orange.maichong.adapter.MainHeaderAdapter;
import com.orange.maichong.adapter.SubscribeAdapter;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.ArticleWithTagData;
import com.orange.maichong.bean.RecommendTime;
import com.orange.maichong.bean.Spotlight;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.FragmentRecommendBinding;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import widget.DotView;
import com.orange.maichong.widget.LoginLayout;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment implements RecommendContract.View {
    /**
     * Created by RecommendPagerAdapter when the recommend page is first instantiated; it is null
     * until then, which is why applyTheme checks it.
     */
    PullToRefreshListView listView;
    /**
     * Created with the subscribe page and null until that page is instantiated.
     */
    PullToRefreshRecyclerView recyclerView;
    ViewPager headerPager;
    RecommendContract.Presenter presenter;

    /**
     * 订阅页的引导
     */
    LoginLayout loginLayout;

    /**
     * 推荐页适配器与数据
     */
    ArticleListAdapter articleAdapter;
    /**
     * Time ranges (first is the upper bound, last the lower) already loaded into the recommend
     * list; they are restored from the recommendTime preference and rewritten by
     * saveRecommendTimes.
     */
    List<RecommendTime> recommendTimes;
    /**
     * Set by saveRecommendTimes to the last entry of recommendTimes; pull-down refresh passes its
     * bounds to the presenter.
     */
    RecommendTime lastRecommendTime;
    /**
     * 订阅页适配器
     */
    SubscribeAdapter subscribeAdapter;
    /**
     * Header相关数据
     */
    private MainHeaderAdapter headerAdapter;
    /**
     * Fires RecommendBannerTask every 5000 ms after a 5000 ms delay; it is cancelled and nulled in
     * onStop and recreated in onResume.
     */
    private Timer bannerTimer;
    private List<Spotlight> spotlights;
    private DotView dotView;
    private View rootView;
    FragmentRecommendBinding binding;
    /**
     * Despite its name, this holds the RecommendPagerAdapter created in the constructor and
     * installed on the tab ViewPager.
     */
    private PagerAdapter pageChangeListener;
    /**
     * Tab labels indexed by pager position; their count must match RecommendPagerAdapter.getCount.
     */
    String[] tabTitles = {"推荐", "关注"};
    /**
     * Subscribe page to request next; it is reset to 1 on pull-down and on login, and otherwise
     * set by setCurrentPage.
     */
    int currentPage = 1;

    /**
     * 第一次打开首页加载推荐标志
     */
    public boolean firstLoad = false;
    /**
     * 是否刷新过订阅列表
     */
    private boolean subscribeRefreshed = false;
    /**
     * 为true时，下拉刷新会清空已记录的时间段并重新加载推荐
     */
    public static boolean isThemeDark = false;

    public RecommendFragment() {
        // Building the pager adapter here means it exists before initData installs it.
        pageChangeListener = new RecommendPagerAdapter(this);
    }

    @Override
    public void setPresenter(RecommendContract.Presenter presenter) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        binding = (FragmentRecommendBinding) DataBindingUtil.bind(rootView);
        // initData only wires the tab pager here; the presenter and header data are set up later
        // in initView, called from onActivityCreated.
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        applyTheme(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
        // The timer started in initView is still present on the first resume, so a new timer is
        // created only after onStop has cancelled the old one.
        if (bannerTimer == null) {
            bannerTimer = new Timer();
            bannerTimer.schedule(createBannerTask(), 5000, 5000);
        }
    }

    @Override
    public void initView() {
        recommendTimes = new ArrayList<>();
        presenter = new RecommendPresenterImpl(this, getActivity());

        // Restores ranges saved as JSON by saveRecommendTimes; an empty preference keeps the new
        // empty list.
        String recommendTimeData = PreferenceUtil.get(getActivity(), "recommendTime");
        if (!TextUtils.isEmpty(recommendTimeData)) {
            recommendTimes = JSON.parseArray(recommendTimeData, RecommendTime.class);
        }

        spotlights = new ArrayList<>();
        headerAdapter = new MainHeaderAdapter(getActivity(), spotlights);

        bannerTimer = new Timer();
        bannerTimer.schedule(createBannerTask(), 5000, 5000);
    }

    @Override
    public void initData() {
        binding.viewPager.setAdapter(pageChangeListener);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Entering the subscribe tab re-syncs the login prompt with the session.
                if (position == 1) {
                    updateLoginState();
                }
                //首次切换页面且已登录时，开始刷新关注列表
                if (!subscribeRefreshed) {
                    if (UserSession.isLogin()) {
                        recyclerView.setRefreshing();
                        subscribeRefreshed = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void updateLoginState() {
        // Acts only when the prompt's visibility disagrees with the session. Logging in hides the
        // prompt, restarts at page 1 and refreshes; logging out shows it and disables pulling.
        if (UserSession.isLogin() && loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
            loginLayout.setVisibility(View.GONE);
            currentPage = 1;
            recyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            recyclerView.setRefreshing();
        } else if (!UserSession.isLogin() && loginLayout != null && loginLayout.getVisibility() == View.GONE) {
            loginLayout.setVisibility(View.VISIBLE);
            recyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void showArticles(List<ArticleWithTagData> articles) {
        // Fills the adapter only when it is empty and leaves a non-empty list as it is; replacing
        // goes through refreshArticles.
        if (articleAdapter.getArticles().size() == 0) {
            articleAdapter.setArticles(articles);
        }
    }

    @Override
    public void showSpotlights(List<Spotlight> spotlights) {
        this.spotlights = spotlights;
        updateSpotlightView();
    }

    @Override
    public void showSubscribeList(List<SubscribeData> subscribeList) {
        // Like showArticles, this only fills an empty subscribe adapter, whereas
        // replaceSubscribeList always replaces.
        if (subscribeAdapter.getSubscribeList().size() == 0) {
            subscribeAdapter.setSubscribeList(subscribeList);
        }
    }

    @Override
    public void finishListRefresh() {
        listView.onRefreshComplete();
    }

    @Override
    public void finishSubscribeRefresh() {
        listView.showFooterLoading();
    }

    @Override
    public void updateArticleCounts(int articlesCount, int validArticlesCount) {
        // The adapter receives both the total article count and the count of valid articles
        // loaded.
        articleAdapter.setTotalCount(articlesCount);
        articleAdapter.setLoadedCount(validArticlesCount);
    }

    @Override
    public void refreshArticles(List<ArticleWithTagData> articles) {
        articleAdapter.setArticles(articles);
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadMoreArticles(List<ArticleWithTagData> articles) {
        // Appends to the existing articles, unlike refreshArticles, which replaces them; both
        // notify the list.
        articleAdapter.appendArticles(articles);
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void setListMode(PullToRefreshBase.Mode mode) {
        listView.setMode(mode);
    }

    @Override
    public void updateSubscribeItem(int position) {
        subscribeAdapter.setEmptyState(position);
    }

    @Override
    public void finishRecyclerRefresh() {
        recyclerView.onRefreshComplete();
    }

    @Override
    public void showSubscribeLoading() {
        recyclerView.showFooterLoading();
    }

    @Override
    public void replaceSubscribeList(List<SubscribeData> subscribeList) {
        subscribeAdapter.setSubscribeList(subscribeList);
    }

    @Override
    public void refreshSubscribeList(List<SubscribeData> subscribeList) {
        subscribeAdapter.refreshList(subscribeList);
    }

    @Override
    public void setSubscribeMode(PullToRefreshBase.Mode mode) {
        recyclerView.setMode(mode);
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Each schedule needs a fresh task, since a TimerTask cannot be scheduled again once used or
     * cancelled.
     */
    private TimerTask createBannerTask() {
        return new RecommendBannerTask(this);
    }

    @Override
    public void onStop() {
        if (bannerTimer != null) {
            // A cancelled Timer cannot be reused, so the field is nulled to let onResume build a
            // new one.
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onStop();
    }

    public void applyTheme(boolean isDark) {
        if (isDark) {
            // The list and recycler views exist only after the pager has instantiated their pages,
            // so each is styled only if present; pages built later take their colours from the
            // stored theme in RecommendPagerAdapter.
            if (listView != null) {
                listView.setBackgroundResource(R.color.activity_background_dark);
                listView.getRefreshableView().setBackgroundResource(R.color.activity_background_dark);
            }
            if (recyclerView != null) {
                recyclerView.setBackgroundResource(R.color.activity_background_dark);
                recyclerView.getRefreshableView().setBackgroundResource(R.color.activity_background_dark);
            }
            binding.divider.setBackgroundResource(R.color.deliver_dark);
            binding.tabLayout.setBackgroundResource(R.color.activity_background_dark);
            binding.tabContainer.setBackgroundResource(R.color.activity_background_dark);
            binding.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_normal_dark), getResources().getColor(R.color.tab_select_dark));
            binding.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blue_dark));
        } else {
            if (listView != null) {
                listView.setBackgroundResource(R.color.white);
                listView.getRefreshableView().setBackgroundResource(R.color.white);
            }
            if (recyclerView != null) {
                recyclerView.setBackgroundResource(R.color.white);
                recyclerView.getRefreshableView().setBackgroundResource(R.color.white);
            }
            binding.divider.setBackgroundResource(R.mipmap.deliver);
            binding.tabLayout.setBackgroundResource(R.color.white);
            binding.tabContainer.setBackgroundResource(R.color.white);
            binding.tabLayout.setTabTextColors(getResources().getColor(R.color.magazine_class_normal), getResources().getColor(R.color.gray_dark));
            binding.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_column_selected));
        }
        if (articleAdapter != null && listView != null) {
            articleAdapter.setDarkMode(isDark);
            articleAdapter.notifyDataSetChanged();
        }
        if (subscribeAdapter != null && recyclerView != null) {
            // The subscribe adapter receives the dark flag through setEditMode, the same call the
            // pager adapter uses for the stored theme.
            subscribeAdapter.setEditMode(isDark);
            subscribeAdapter.refresh();
        }
    }

    private void updateSpotlightView() {
        // Returns until setupHeader has created the dot view and banner pager and spotlights is
        // non-null; setupHeader calls this again once the header exists.
        if (dotView == null) {
            return;
        }
        if (headerPager == null) {
            return;
        }
        if (spotlights == null) {
            return;
        }
        dotView.set(spotlights.size(), getResources().getColor(R.color.white), getResources().getColor(R.color.blue), 4, 2);
        // The adapter and position are reset only when the spotlights differ, so an unchanged
        // reload does not jump the banner. DotPageListener maps pager positions back with position
        // % size, so with 3 spotlights, item 5000 shows dot 5000 % 3 = 2.
        if (spotlights != null && isSpotlightChanged()) {
            headerAdapter.setSpotlights(spotlights);
            headerAdapter.refresh();
            headerPager.setCurrentItem(5000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 26 hides the subscribe login prompt and 20 shows it; nothing happens until
        // the subscribe page has created loginLayout.
        if (loginLayout != null) {
            if (resultCode == 26) {
                loginLayout.setVisibility(View.GONE);
            } else if (resultCode == 20) {
                loginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //--------------以下是首页功能相关代码---------------

    /**
     * Header选中点监听器，同时用来作为ViewPager的页面切换监听器
     */
    private class DotPageListener implements ViewPager.OnPageChangeListener {
        DotView dotView;

        public DotPageListener(DotView dotView) {
            this.dotView = dotView;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any page change, automatic or swiped, restarts the timer, so the next automatic
            // advance comes a full 5000 ms later. The non-empty check also keeps the modulo below
            // from dividing by zero.
            if (dotView != null && bannerTimer != null) {
                if (spotlights != null && spotlights.size() > 0) {
                    bannerTimer.cancel();
                    bannerTimer = new Timer();
                    bannerTimer.schedule(createBannerTask(), 5000, 5000);
                    this.dotView.setCurIndex(position % spotlights.size());
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Spotlight是否改变
     */
    private boolean isSpotlightChanged() {
        // Order-sensitive comparison by image and link: it reports a change when the adapter has
        // no spotlights, the sizes differ, or any position differs.
        boolean isChanged = false;
        if (this.spotlights != null && headerAdapter.getSpotlights() != null && headerAdapter.getSpotlights().size() > 0) {
            if (this.spotlights.size() == headerAdapter.getSpotlights().size()) {
                for (int i = 0; i < this.spotlights.size(); i++) {
                    if (!this.spotlights.get(i).getImage().equals(headerAdapter.getSpotlights().get(i).getImage()) || !this.spotlights.get(i).getLink().equals(headerAdapter.getSpotlights().get(i).getLink())) {
                        isChanged = true;
                        break;
                    }
                }
            } else {
                isChanged = true;
            }
        } else {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 加载Header部分
     */
    final void setupHeader() {
        // Inflated with the list as parent but not attached, so it gets the list's layout params
        // before being added as a header.
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_recommend_header, (ViewGroup) listView.getRefreshableView(), false);
        listView.getRefreshableView().addHeaderView(view);
        headerPager = (ViewPager) view.findViewById(R.id.vp_recommend);
        dotView = (DotView) view.findViewById(R.id.dv_recommend);
        headerPager.setAdapter(headerAdapter);
        // Shows any spotlights that arrived before the header existed.
        updateSpotlightView();
        // The listener gets this header's dot view and also restarts the banner timer on each page
        // change.
        headerPager.addOnPageChangeListener(new DotPageListener(dotView));
    }

    /**
     * 合并与最后一个时间段重叠的记录后保存
     */
    final void saveRecommendTimes() {
        // Merges the newest range (the last entry) with the earlier ranges it overlaps; the shown
        // callers each add an entry before calling.
        if (recommendTimes != null && recommendTimes.size() > 1) {
            int size = recommendTimes.size();
            RecommendTime recommendTime = recommendTimes.get(size - 1);

            // Each pass scans backwards from the second-to-last entry; removing one match restarts
            // the scan, and reaching index 0 without a match ends it.
            while (recommendTimes.size() > 1) {
                boolean hasRepetitive = false;
                for (int i = recommendTimes.size() - 2; i < recommendTimes.size() - 1; i--) {
                    RecommendTime repetitiveTime = recommendTimes.get(i);
                    // An earlier range that reaches below the newest range's lower bound extends
                    // that bound and is dropped. Example: [{first 100, last 50}, {first 120, last
                    // 80}] becomes [{first 120, last 50}].
                    if (repetitiveTime.getFirstTime() >= recommendTime.getLastTime() && recommendTime.getLastTime() > repetitiveTime.getLastTime()) {
                        recommendTime.setLastTime(repetitiveTime.getLastTime());
                        recommendTimes.remove(i);
                        hasRepetitive = true;
                        break;
                    } else if (repetitiveTime.getFirstTime() >= recommendTime.getLastTime() && repetitiveTime.getLastTime() >= recommendTime.getLastTime()) {
                        recommendTimes.remove(i);
                        hasRepetitive = true;
                        break;
                    }
                    if (i == 0) {
                        hasRepetitive = false;
                        break;
                    }
                }
                if (!hasRepetitive) {
                    break;
                }
            }
        }
        if (recommendTimes != null) {
            // lastRecommendTime becomes the merged newest range, which pull-down refresh uses as
            // its bounds.
            lastRecommendTime = recommendTimes.get(recommendTimes.size() - 1);
        }
        // The whole list is persisted as JSON under the key that initView reads back.
        PreferenceUtil.put(getActivity(), "recommendTime", JSON.toJSONString(recommendTimes));
    }

}
