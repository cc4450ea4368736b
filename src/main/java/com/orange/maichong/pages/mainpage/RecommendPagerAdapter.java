/*
 * Supplies the two pages of the recommend screen's tab pager. Position 0 is the pull-to-refresh
 * article list with its banner header; any other position is the subscribe list with its login
 * prompt. Each page is built on first instantiation, stored in RecommendFragment's fields, themed
 * from the stored theme, and wired to listener classes that call back into the fragment through
 * this adapter's fragment field. destroyItem removes nothing, so built pages stay in the
 * container.
 */
package com.orange.maichong.pages.mainpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.adapter.ArticleListAdapter;
import com.orange.maichong.adapter.SubscribeAdapter;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.widget.LoginLayout;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

class RecommendPagerAdapter extends PagerAdapter {
    final RecommendFragment fragment;

    RecommendPagerAdapter(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Two pages, matching the two entries of tabTitles used by getPageTitle.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.tabTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0://推荐
                // Built only once; later calls return the stored list view without adding it to
                // the container again.
                if (fragment.listView == null) {
                    fragment.listView = (PullToRefreshListView) fragment.getActivity().getLayoutInflater().inflate(R.layout.layout_pull_to_refresh_listview, container, false);
                    if (Theme.DARK.equals(ThemeUtils.getTheme(fragment.getActivity()))) {
                        fragment.listView.setBackgroundResource(R.color.activity_background_dark);
                        fragment.listView.getRefreshableView().setBackgroundResource(R.color.activity_background_dark);
                    } else {
                        fragment.listView.setBackgroundResource(R.color.white);
                        fragment.listView.getRefreshableView().setBackgroundResource(R.color.white);
                    }
                    fragment.articleAdapter = new ArticleListAdapter(fragment.getActivity());
                    fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    container.addView(fragment.listView);
                    // Dark mode for the adapter comes from the stored theme, and applyTheme
                    // updates it later.
                    fragment.articleAdapter.setDarkMode(Theme.DARK.equals(ThemeUtils.getTheme(fragment.getActivity())));
                    // The header is added before setAdapter, which older ListView versions require
                    // for header views.
                    fragment.setupHeader();
                    fragment.listView.setAdapter(fragment.articleAdapter);
                    // firstLoad makes the first pull-down do the full (0, 0, 0) load in
                    // ListRefreshListener.
                    fragment.firstLoad = true;
                    fragment.listView.setRefreshing();
                    //设置推荐与加载更多来刷新列表的监听器
                    fragment.listView.setOnRefreshListener(new ListRefreshListener(this));
                    //设置滾动事件监听器
                    fragment.listView.setOnScrollListener(new ListScrollListener(this));
                }
                view = fragment.listView;
                break;
            default://关注
                if (fragment.recyclerView == null) {
                    // The subscribe layout wraps the recycler view and the login prompt, and the
                    // whole layout is the page view added to the container.
                    view = fragment.getActivity().getLayoutInflater().inflate(R.layout.layout_subscribe, container, false);
                    fragment.recyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.pr_list);
                    fragment.loginLayout = (LoginLayout) view.findViewById(R.id.layout_login);
                    // A login through the prompt runs resetSubscribePage, which hides the prompt
                    // and starts loading.
                    LoginLayout.setLoginCallback(fragment.getActivity(), this::resetSubscribePage);
                    if (UserSession.isLogin()) {
                        fragment.loginLayout.setVisibility(View.GONE);
                    } else {
                        fragment.loginLayout.setVisibility(View.VISIBLE);
                    }
                    if (Theme.DARK.equals(ThemeUtils.getTheme(fragment.getActivity()))) {
                        fragment.recyclerView.setBackgroundResource(R.color.activity_background_dark);
                        fragment.recyclerView.getRefreshableView().setBackgroundResource(R.color.activity_background_dark);
                    } else {
                        fragment.recyclerView.setBackgroundResource(R.color.white);
                        fragment.recyclerView.getRefreshableView().setBackgroundResource(R.color.white);
                    }

                    fragment.subscribeAdapter = new SubscribeAdapter(fragment.getActivity());
                    // Pulling is enabled here and disabled below when nobody is logged in,
                    // matching updateLoginState.
                    fragment.recyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    container.addView(view);
                    fragment.subscribeAdapter.setEditMode(Theme.DARK.equals(ThemeUtils.getTheme(fragment.getActivity())));
                    fragment.recyclerView.setAdapter(fragment.subscribeAdapter);
                    if (!UserSession.isLogin()) {
                        fragment.recyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    fragment.recyclerView.setOnRefreshListener(new RecyclerRefreshListener(this));
                }
                break;
        }
        return view;
    }

    final void resetSubscribePage() {
        // Unlike updateLoginState, this does not reset currentPage; it hides the prompt, enables
        // pull-down and starts a refresh.
        fragment.loginLayout.setVisibility(View.GONE);
        fragment.recyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        fragment.recyclerView.setRefreshing();
    }
}
