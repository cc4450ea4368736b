/*
 * Shows magazines in two pull-to-refresh lists inside a tabbed ViewPager, one for the latest feed
 * and one for the hot feed, filled page by page by a FindMagazinePresenterImpl. Each list view is
 * inflated lazily the first time its page is instantiated, and that also starts the presenter's
 * first load of page 1. The presenter answers through the view callbacks, which pick the hot or
 * latest members by the isHot flag. showList replaces a list, appendList extends it,
 * setCurrentPage moves the counter that the next pull-up loads, and the other callbacks drive the
 * refresh widgets.
 */
package com.orange.maichong.pages.findmagazinepage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.databinding.FindMagazineBinding;
import com.orange.maichong.databinding.FindMagazineItemBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FindMagazineActivity extends BaseActivity implements FindMagazineContract.FindMagazineView {
    /**
     * Tab titles by page position: index 0 titles the latest page and index 1 the hot page,
     * matching instantiateItem and getCount.
     */
    private String[] tabTitles = {"最新", "最热"};
    private FindMagazineBinding binding;
    private PullToRefreshRecyclerView latestView, hotView;
    /**
     * Page numbers the next pull-up requests. Both start at 1 and a pull-down resets them to 1;
     * otherwise only setCurrentPage changes them.
     */
    private int latestPage = 1, hotPage = 1;
    private List<MookApi> hotList, latestList;
    private FindMagazineContract.FindMagazinePresenter presenter;

    /**
     * Serves exactly two pages, and each page's view is created once and cached in latestView or
     * hotView.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        // Leaves the page view in the container. instantiateItem only adds a view when it first
        // creates it, so removing it here would leave the cached view detached when the page comes
        // back.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the latest page, and every other position falls to the hot page.
            switch (position) {
                case 0: {
                    // Only the first call inflates, attaches the adapter and listener, and asks
                    // the presenter for page 1; later calls return the cached view.
                    if (latestView == null) {
                        latestView = (PullToRefreshRecyclerView) getLayoutInflater().inflate(R.layout.layout_pull_to_refresh, container, false);
                        container.addView(latestView);
                        latestView.setAdapter(latestAdapter);
                        latestView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {
                                latestPage = 1;
                                presenter.loadLatest(latestPage);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {
                                // Loads whatever latestPage the presenter last set through
                                // setCurrentPage, so moving on to the next page depends on that
                                // callback.
                                presenter.loadLatest(latestPage);
                            }
                        });
                        presenter.loadLatest(1);
                    }
                    return latestView;
                }
                default: {
                    if (hotView == null) {
                        hotView = (PullToRefreshRecyclerView) getLayoutInflater().inflate(R.layout.layout_pull_to_refresh, container, false);
                        container.addView(hotView);
                        hotView.setAdapter(hotAdapter);
                        hotView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {
                                hotPage = 1;
                                presenter.loadHot(hotPage);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {
                                presenter.loadHot(hotPage);
                            }
                        });
                        presenter.loadHot(1);
                    }
                    return hotView;
                }
            }
        }
    };

    private RecyclerView.Adapter<MagazineViewHolder> latestAdapter = new RecyclerView.Adapter<MagazineViewHolder>() {
        @Override
        public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FindMagazineActivity.this).inflate(R.layout.item_find_magazine, parent, false);
            return new MagazineViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MagazineViewHolder holder, int position) {
            // Rows read latestList at bind time, so reassigning the field in showList takes effect
            // on the next notify. The subscribe label is chosen per row from
            // UserSession.isSubscribed for the magazine id. Both branches set it because recycled
            // holders keep their previous text.
            holder.binding.setMookApi(latestList.get(position));
            if (UserSession.isSubscribed(latestList.get(position).getId()))
                holder.binding.tvSubscribe.setText("已订阅");
            else
                holder.binding.tvSubscribe.setText("订  阅");
        }

        @Override
        public int getItemCount() {
            return latestList.size();
        }
    };

    private RecyclerView.Adapter<MagazineViewHolder> hotAdapter = new RecyclerView.Adapter<MagazineViewHolder>() {
        @Override
        public MagazineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(FindMagazineActivity.this).inflate(R.layout.item_find_magazine, parent, false);
            return new MagazineViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MagazineViewHolder holder, int position) {
            // Same binding as the latest adapter, but it reads hotList.
            holder.binding.setMookApi(hotList.get(position));
            if (UserSession.isSubscribed(hotList.get(position).getId()))
                holder.binding.tvSubscribe.setText("已订阅");
            else
                holder.binding.tvSubscribe.setText("订  阅");
        }

        @Override
        public int getItemCount() {
            return hotList.size();
        }
    };

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((FindMagazineContract.FindMagazinePresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_find_magazine);
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    /**
     * Both lists and the presenter must exist before the pager adapter is set, because
     * instantiating a page calls the presenter and the row adapters read the lists' sizes.
     */
    @Override
    public void initListener() {
        latestList = new ArrayList<>();
        hotList = new ArrayList<>();
        presenter = new FindMagazinePresenterImpl(this);
        binding.setTitle("杂志");
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    public void setPresenter(FindMagazineContract.FindMagazinePresenter presenter) {

    }

    @Override
    public void setTotalPage(int page, boolean isHot) {

    }

    /**
     * hotView and latestView stay null until their page is instantiated, so this and the other
     * widget callbacks expect the presenter to answer only for a page that already exists.
     */
    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode, boolean isHot) {
        if (isHot)
            hotView.setMode(mode);
        else
            latestView.setMode(mode);
    }

    @Override
    public void setCurrentPage(int page, boolean isHot) {
        if (isHot)
            hotPage = page;
        else
            latestPage = page;
    }

    @Override
    public void finishRefresh(boolean isHot) {
        if (isHot)
            hotView.onRefreshComplete();
        else
            latestView.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int noMore, boolean isHot) {
        if (isHot)
            hotView.showFooterLoading();
        else
            latestView.showFooterLoading();
    }

    @Override
    public void showList(List<MookApi> mookApiList, boolean isHot) {
        if (isHot) {
            hotList = mookApiList;
            hotAdapter.notifyDataSetChanged();
        } else {
            latestList = mookApiList;
            latestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendList(List<MookApi> mookApiList, boolean isHot) {
        if (isHot) {
            ListUtils.appendAndNotify(hotList, mookApiList,hotAdapter);
        } else {
            ListUtils.appendAndNotify(latestList, mookApiList, latestAdapter);
        }
    }

    /**
     * Holder for one magazine row; DataBindingUtil.bind attaches the generated item binding to the
     * inflated view.
     */
    private class MagazineViewHolder extends RecyclerView.ViewHolder {
        FindMagazineItemBinding binding;

        public MagazineViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
