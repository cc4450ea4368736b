/*
 * Builds the discovery tab: a looping spotlight banner, a search bar that changes as the page
 * scrolls, and a list of collections laid out by type. onCreateView binds the layout, and initView
 * creates the presenter, the banner adapter, the auto-scroll timer and the listeners. Each
 * onResume asks the presenter to load data, which comes back through onDataLoaded and replaces
 * both the banner and the collection list. Pull-down refresh also goes through the presenter,
 * which ends it with finishRefresh. The auto-scroll timer is replaced on every page change and
 * cancelled in onDestroyView.
 */
package com.orange.maichong.pages.mainpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.adapter.MainHeaderAdapter;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.Collection;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.bean.FindMatch;
import com.orange.maichong.bean.Spotlight;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.AuthorAlbumBinding;
import com.orange.maichong.databinding.FindSerialHeaderBinding;
import com.orange.maichong.databinding.FragmentFindBinding;
import com.orange.maichong.databinding.SerialItemBinding;
import com.orange.maichong.databinding.WeeklyBinding;
import com.orange.maichong.settings.ThemeUtils;
import activity.SearthActivity;
import com.orange.maichong.widget.FindScrollView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发现页面
 */
public class FindFragment extends BaseFragment implements View.OnClickListener, FindContract.FindView {

    private View rootView;
    /**
     * Package-private so AutoScrollTask can reach vpHeader from its timer thread.
     */
    FragmentFindBinding binding;
    private FindContract.FindPresenter presenter;
    private MainHeaderAdapter headerAdapter;
    /**
     * Starts empty in initView and is replaced by the parsed list in onDataLoaded; its size sets
     * the indicator dot count and the modulo in onPageSelected.
     */
    private List<Spotlight> spotlights;
    /**
     * Kept so setDarkTheme can rebuild the list; it stays null until the first onDataLoaded.
     */
    private List<Collection> collections;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each restart creates a new instance.
     */
    private Timer timer;

    @Override
    public void attachPresenter(Object presenter) {
        this.setPresenter((FindContract.FindPresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        binding = DataBindingUtil.bind(rootView);
        binding.setClick(this);
        initData();
        // initView must run before onResume, because it creates the presenter that onResume calls.
        initView();
        binding.setDark(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
        return rootView;
    }

    @Override
    public void initView() {
        spotlights = new ArrayList<>();
        presenter = new FindPresenterImpl(getActivity(), this);
        headerAdapter = new MainHeaderAdapter(getActivity(), spotlights);
        binding.vpHeader.setAdapter(headerAdapter);
        timer = new Timer();
        // The first advance comes after 5 seconds and then every 5 seconds; each run moves the
        // pager one item forward on the UI thread.
        timer.schedule(createAutoScrollTask(), 5000, 5000);
        binding.vpHeader.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restarting the timer on every selection, manual or automatic, puts the next
                // auto-advance a full 5 seconds after the last page change. The size check also
                // keeps the modulo below from dividing by zero while no spotlights are loaded.
                if (spotlights != null && spotlights.size() > 0) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(createAutoScrollTask(), 5000, 5000);
                    // Maps the large pager position back to a spotlight index; with 4 spotlights,
                    // position 5001 gives index 1.
                    binding.indicator.setCurIndex(position % spotlights.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        binding.alphaBar.setAlphaView(binding.searchBar);
        binding.refreshView.getRefreshableView().setListener(this::onScrollChanged);
        binding.searchBar.setOnClickListener(this::onSearchClick);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FindScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FindScrollView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FindScrollView> refreshView) {

            }
        });
    }

    @Override
    public void initData() {
    }

    private void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Beyond 100 pixels of vertical scroll the alpha bar expands; scrolling back to 100 or
        // less shrinks it again.
        if (y > 100) {
            binding.alphaBar.expand();
        } else {
            binding.alphaBar.shrink();
        }
    }

    private void onSearchClick(View v) {
        Intent intent = new Intent(getActivity(), SearthActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadData();
    }

    @Override
    public void onDestroyView() {
        // initView creates a new Timer when the view is created again.
        timer.cancel();
        super.onDestroyView();
    }

    public void setDarkTheme(boolean isDarkTheme) {
        binding.setDark(isDarkTheme);
        // Child views read the dark flag from ThemeUtils when they are inflated, so the list is
        // rebuilt rather than updated in place; while collections is still null this only clears
        // the container.
        renderCollections(collections);
    }

    private TimerTask createAutoScrollTask() {
        return new AutoScrollTask(this);
    }

    private void setupIndicator() {
        // Draws one indicator dot per spotlight, in the white and blue colours.
        binding.indicator.set(spotlights.size(), getResources().getColor(R.color.white), getResources().getColor(R.color.blue), 4, 2);
    }

    @Override
    public void onDataLoaded(JSONObject jsonObject) {
        // Expects the response to hold a data object with spotlight and collection arrays and an
        // activity object. The banner is reset last, so the indicator is sized from the new
        // spotlight list.
        spotlights = JSON.parseArray(jsonObject.getJSONObject("data").getString("spotlight"), Spotlight.class);
        collections = JSON.parseArray(jsonObject.getJSONObject("data").getString("collection"), Collection.class);
        binding.setMatch(jsonObject.getJSONObject("data").getObject("activity", FindMatch.class));
        renderCollections(collections);
        resetBanner();
    }

    @Override
    public void finishRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    /**
     * 按类型渲染收藏夹
     */
    private void renderCollections(List<Collection> collections) {
        // Clears the previous views first, so a second call replaces the list instead of appending
        // to it.
        binding.llContainer.removeAllViews();
        if (collections != null && collections.size() > 0) {
            for (Collection collection : collections) {
                // Types below 6 except 3 use the author album layout and type 6 uses the serial
                // layout. Everything else, such as type 3 or type 7, falls through to the weekly
                // layout.
                if (collection != null && collection.getType() < 6 && collection.getType() != 3) {
                    addAuthorAlbum(collection);
                } else if (collection != null && collection.getType() == 6) {
                    //连载收藏夹
                    addSerialCollection(collection);
                } else {
                    addWeeklyCollection(collection);
                }
            }
        }

    }

    private void addAuthorAlbum(Collection collection) {
        View albumView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_author_album, binding.llContainer, false);
        AuthorAlbumBinding albumBinding = DataBindingUtil.bind(albumView);
        albumBinding.setCollection(collection);
        albumBinding.setDark(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
        // The more button sends clicks to onClick, which reads the collection from the button's
        // tag.
        albumBinding.ivMore.setOnClickListener(this);
        binding.llContainer.addView(albumView);
    }

    private void addSerialCollection(Collection serialCollection) {
        if (serialCollection != null) {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_find_serial_header, binding.llContainer, false);
            FindSerialHeaderBinding headerBinding = DataBindingUtil.bind(headerView);
            headerBinding.ivMore.setOnClickListener(this);
            headerBinding.setCollection(serialCollection);
            binding.llContainer.addView(headerView);
            if (serialCollection.getItems() != null) {
                for (int i = 0; i < serialCollection.getItems().size(); i++) {
                    CollectionItem item = serialCollection.getItems().get(i);
                    View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_serial, binding.llContainer, false);
                    SerialItemBinding itemBinding = DataBindingUtil.bind(itemView);
                    itemBinding.setItem(item);
                    itemBinding.setDark(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
                    // The last item swaps its inner divider for the bottom divider; with three
                    // items only index 2 does this.
                    if (i == serialCollection.getItems().size() - 1) {
                        itemBinding.divider.setVisibility(View.GONE);
                        itemBinding.bottomDivider.setVisibility(View.VISIBLE);
                    }
                    binding.llContainer.addView(itemView);
                }
            }
        }
    }

    private void addWeeklyCollection(Collection collection) {
        View weeklyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_weekly, binding.llContainer, false);
        WeeklyBinding weeklyBinding = DataBindingUtil.bind(weeklyView);
        weeklyBinding.setCollection(collection);
        weeklyBinding.setDark(Theme.DARK.equals(ThemeUtils.getTheme(getActivity())));
        weeklyBinding.ivMore.setOnClickListener(this);
        binding.llContainer.addView(weeklyView);
    }

    private void resetBanner() {
        headerAdapter = new MainHeaderAdapter(getActivity(), spotlights);
        binding.vpHeader.setAdapter(headerAdapter);
        // Starts far into the adapter so the banner can keep moving forward. With 4 spotlights,
        // 5000 % 4 is 0, so the indicator starts on the first spotlight.
        binding.vpHeader.setCurrentItem(5000);
        setupIndicator();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_today_main:
                presenter.openByType(0);
                break;
            case R.id.ll_ranking_list:
                presenter.openRankingList();
                break;
            case R.id.ll_story_label:
                presenter.openStoryLabel();
                break;
            case R.id.ll_magazine:
                presenter.openMagazine();
                break;
            case R.id.iv_history:
                // Opens by the type of the Collection stored in the clicked view's tag.
                presenter.openByType(((Collection) view.getTag()).getType());
                break;
            case R.id.iv_search:
                presenter.openSearch();
                break;
            case R.id.iv_more: {
                //更多收藏夹点击事件
                Collection moreCollection = (Collection) view.getTag();
                presenter.openMore(moreCollection);
                break;
            }
            case R.id.iv_match:
                // Expects the match view's tag to hold a String.
                presenter.openMatch((String) view.getTag());
                break;
            default:
                break;
        }
    }

    public void setPresenter(FindContract.FindPresenter presenter) {
    }
}
