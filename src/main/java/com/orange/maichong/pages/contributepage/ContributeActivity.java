/*
 * Shows two tabs of submission records in a ViewPager: the user's own submissions and the
 * submissions other authors sent in. Each tab is a pull-to-refresh list that is built the first
 * time the pager asks for it, and building it starts a load of page 1. The presenter created in
 * initListener does the loading and pushes results back through the ContributeView callbacks,
 * which replace or extend the lists, set the page counters and modes, and stop refresh indicators.
 * Both lists start from cached JSON. When a list is empty, the adapter shows a single placeholder
 * row of view type 101.
 */
package com.orange.maichong.pages.contributepage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Contribute;
import com.orange.maichong.bean.ReceiveMook;
import com.orange.maichong.databinding.ContributeBinding;
import com.orange.maichong.databinding.ItemContributeBinding;
import com.orange.maichong.databinding.ItemReceiveNormalBinding;
import db.MsgCountDao;
import com.orange.maichong.util.CacheUtils;
import utils.TimeUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.receivemagazinearticlepage.ReceiveMagazineArticleActivity;
import com.orange.maichong.pages.rejectreasonpage.RejectReasonActivity;
import com.orange.maichong.widget.ClickSpan;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContributeActivity extends BaseActivity implements
        View.OnClickListener, ContributeContract.ContributeView {

    private ContributeBinding binding;
    private ContributeContract.ContributePresenter presenter;
    private PullToRefreshRecyclerView contributeRefreshView;
    private PullToRefreshRecyclerView receiveRefreshView;
    /**
     * Indexed by pager position: 0 is the user's own submissions tab, 1 is the received tab.
     */
    private String[] tabTitles = new String[]{"投稿", "来稿"};
    /**
     * Set by the presenter and passed to EmptyHolder.isEmptyState and EmptyHolder.bind, which
     * decide whether the placeholder row appears and how it renders.
     */
    private int contributeEmptyType;
    private int receiveEmptyType;
    /**
     * Pull-down resets this to 1, pull-up sends whatever value the presenter last stored through
     * setContributePage.
     */
    private int contributePage = 1;
    private int receivePage = 1;
    /**
     * Never null once initListener has run. showReceiveMooks replaces the reference and
     * appendReceiveMooks adds to the current one.
     */
    private List<ReceiveMook> receiveMooks;
    private List<Contribute> contributes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initData and initListener, because both reach views
        // through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_contribute);
        initView();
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

    @Override
    public void initListener() {
        // Seeds both lists from the cache so the tabs can show the last known rows before the
        // network answers.
        receiveMooks = JSON.parseArray(CacheUtils.get("receivemooks"), ReceiveMook.class);
        contributes = JSON.parseArray(CacheUtils.get("contribute"), Contribute.class);
        // The presenter has to exist before the pager adapter is attached, since instantiateItem
        // calls the presenter's load methods as soon as a page is built.
        presenter = new ContributePresenterImpl(this);
        // Falls back to empty lists when the cache yields nothing, so the adapters' size and get
        // calls never run on null.
        if (receiveMooks == null) receiveMooks = new ArrayList<>();
        if (contributes == null) contributes = new ArrayList<>();
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Opening the received tab, position 1, clears the stored unread count and zeroes
                // the badge bound to the layout.
                if (position == 1) {
                    MsgCountDao.cleanContribute(ContributeActivity.this);
                    binding.setReceiveCount(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Initial badge value comes from the stored count; it is zeroed again only when the
        // received tab is selected.
        binding.setReceiveCount(MsgCountDao.getContributeCount(this));

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the presenter refreshes
        // each time the screen comes back.
        presenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A launched activity that finishes with result code 210 causes the received list to
        // reload from page 1. Other result codes are ignored.
        if (resultCode == 210) {
            presenter.loadReceiveMooks(1);
        }
    }

    /**
     * destroyItem does nothing and both page views are cached in fields, so each page is inflated
     * once and instantiateItem returns the same view on later calls.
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PullToRefreshRecyclerView recyclerView;
            switch (position) {
                case 0:
                    // First request for the page: inflate it, add it to the container, allow only
                    // pull-from-start, attach the adapter and listeners, then load page 1.
                    if (contributeRefreshView == null) {
                        contributeRefreshView = (PullToRefreshRecyclerView) getLayoutInflater().inflate(R.layout.layout_pull_to_refresh_dark, container, false);
                        container.addView(contributeRefreshView);
                        contributeRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        contributeRefreshView.setAdapter(contributeAdapter);
                        contributeRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                                // Pull-down restarts paging, so the request is always for page 1.
                                contributePage = 1;
                                presenter.loadContributes(contributePage);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                                // Pull-up asks for the page number the presenter last stored,
                                // which means the presenter decides how paging moves forward.
                                presenter.loadContributes(contributePage);
                            }
                        });
                        presenter.loadContributes(1);
                    }
                    recyclerView = contributeRefreshView;

                    break;
                default:
                    // Every position other than 0 falls here. getCount is 2, so in practice that
                    // is only position 1, the received tab.
                    if (receiveRefreshView == null) {
                        receiveRefreshView = (PullToRefreshRecyclerView) getLayoutInflater().inflate(R.layout.layout_pull_to_refresh_dark, container, false);
                        container.addView(receiveRefreshView);
                        receiveRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        receiveRefreshView.setAdapter(receiveAdapter);
                        receiveRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                                receivePage = 1;
                                presenter.loadReceiveMooks(receivePage);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                                presenter.loadReceiveMooks(receivePage);
                            }
                        });
                        presenter.loadReceiveMooks(1);
                    }
                    recyclerView = receiveRefreshView;
                    break;
            }
            return recyclerView;
        }
    };

    /**
     * Rows are either one placeholder row (type 101) or one row per received mook. The type chosen
     * in getItemViewType picks the holder class in onCreateViewHolder.
     */
    private RecyclerView.Adapter receiveAdapter = new RecyclerView.Adapter() {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有作者向您投稿...", receiveEmptyType);
            } else {
                ((ReceiveHolder) holder).binding.setMook(receiveMooks.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 101 is the view type of the empty placeholder
            if (viewType == 101) {
                return EmptyHolder.create(ContributeActivity.this, parent);
            }
            View view = LayoutInflater.from(ContributeActivity.this).inflate(R.layout.item_receive_normal, parent, false);
            return new ReceiveHolder(view);
        }

        @Override
        public int getItemCount() {
            // Example: in the empty state the count is 1 (the placeholder). With 5 mooks and no
            // empty state the count is 5.
            return EmptyHolder.isEmptyState(receiveEmptyType, receiveMooks) ? 1 : receiveMooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // super.getItemViewType returns 0, which keeps normal rows apart from the placeholder
            // type 101.
            return EmptyHolder.isEmptyState(receiveEmptyType, receiveMooks) ? 101 : super.getItemViewType(position);
        }

    };

    private RecyclerView.Adapter contributeAdapter = new RecyclerView.Adapter() {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有您的投稿记录...", contributeEmptyType);
            } else {
                ((ContributeHolder) holder).binding.setCover(contributes.get(position).getMook().getBgsrc());
                // The title is cut in the stored Contribute itself. A 12-character title becomes
                // its first 10 characters plus "...". On a later bind the 13-character result is
                // cut again to the same string, so repeated binds give the same text.
                if (contributes.get(position).getMook().getTitle().length() > 10) {
                    contributes.get(position).getMook().setTitle(contributes.get(position).getMook().getTitle().substring(0, 10) + "...");
                }
                // Status "1" builds the approved sentence and "2" builds the rejected one. Any
                // other status sets only the cover, and the other views keep what they last
                // showed.
                if ("1".equals(contributes.get(position).getStatus())) {
                    ((ContributeHolder) holder).binding.ivStatus.setImageResource(R.mipmap.contribute_success);
                    ((ContributeHolder) holder).binding.tvRejectReason.setVisibility(View.GONE);
                    // Offsets below depend on this layout: a 5-character prefix ending in 《, the
                    // article title, 》, a 3-character verb, 《, the mook title, 》, then a suffix.
                    String str = "您的文章《" + contributes.get(position).getArticle().getTitle() + "》已通过《" + contributes.get(position).getMook().getTitle() + "》杂志审核";
                    ((ContributeHolder) holder).binding.setTime(TimeUtil.formatTime(contributes.get(position).getReservedTime()));
                    SpannableString spannableString = new SpannableString(str);
                    // Article span covers 《title》. Example with a 3-character title: start 4 is
                    // the 《 and end 9 (exclusive) stops after the 》 at index 8.
                    spannableString.setSpan(articleLinkListener, 4, contributes.get(position).getArticle().getTitle().length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Mook span starts at the second 《 (title length + 9) and ends after its 》
                    // (title length + mook length + 11). With lengths 3 and 4 that is 12 to 18.
                    spannableString.setSpan(mookLinkListener, contributes.get(position).getArticle().getTitle().length() + 9, contributes.get(position).getArticle().getTitle().length() + contributes.get(position).getMook().getTitle().length() + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ContributeHolder) holder).binding.tvContent.setTag(position);
                    ((ContributeHolder) holder).binding.tvContent.setText(spannableString);
                    ((ContributeHolder) holder).binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else if ("2".equals(contributes.get(position).getStatus())) {
                    ((ContributeHolder) holder).binding.setTime(TimeUtil.formatTime(contributes.get(position).getReservedTime()));
                    // "未通过" has the same 3 characters as "已通过", so the span offsets here are the
                    // same as in the approved branch.
                    String str = "您的文章《" + contributes.get(position).getArticle().getTitle() + "》未通过《" + contributes.get(position).getMook().getTitle() + "》杂志审核";
                    SpannableString spannableString = new SpannableString(str);
                    spannableString.setSpan(articleLinkListener, 4, contributes.get(position).getArticle().getTitle().length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Same mook span arithmetic as in the approved branch, so the same example
                    // numbers apply.
                    spannableString.setSpan(mookLinkListener, contributes.get(position).getArticle().getTitle().length() + 9, contributes.get(position).getArticle().getTitle().length() + contributes.get(position).getMook().getTitle().length() + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((ContributeHolder) holder).binding.tvContent.setTag(position);
                    ((ContributeHolder) holder).binding.tvContent.setText(spannableString);
                    ((ContributeHolder) holder).binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    ((ContributeHolder) holder).binding.ivStatus.setImageResource(R.mipmap.contribute_error);
                    ((ContributeHolder) holder).binding.tvRejectReason.setVisibility(View.VISIBLE);
                    ((ContributeHolder) holder).binding.setTime(TimeUtil.formatTime(contributes.get(position).getReservedTime()));
                    // An empty or null reason hides the reject-reason button, and the VISIBLE set
                    // just above is overridden for that row.
                    if (TextUtils.isEmpty(contributes.get(position).getReason())) {
                        ((ContributeHolder) holder).binding.tvRejectReason.setVisibility(View.GONE);
                    } else {
                        ((ContributeHolder) holder).binding.tvRejectReason.setVisibility(View.VISIBLE);
                        ((ContributeHolder) holder).binding.setReason(contributes.get(position).getReason());
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same placeholder type 101 as the received adapter.
            if (viewType == 101) {
                return EmptyHolder.create(ContributeActivity.this, parent);
            }
            View view = LayoutInflater.from(ContributeActivity.this).inflate(R.layout.item_contribute, parent, false);
            return new ContributeHolder(view);
        }

        @Override
        public int getItemCount() {
            // Same rule as the received list: exactly one placeholder row in the empty state,
            // otherwise one row per contribute.
            return EmptyHolder.isEmptyState(contributeEmptyType, contributes) ? 1 : contributes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return EmptyHolder.isEmptyState(contributeEmptyType, contributes) ? 101 : super.getItemViewType(position);
        }


    };

    /**
     * Routes clicks declared in the item layout to the activity's onClick.
     */
    private class ContributeHolder extends RecyclerView.ViewHolder {

        private ItemContributeBinding binding;

        public ContributeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(ContributeActivity.this);
        }
    }

    /**
     * Handles clicks from both holder layouts by view id. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_reject_reason:
                intent = new Intent(this, RejectReasonActivity.class);
                // Casts the clicked view's tag to String and passes it to the reason screen as the
                // "body" extra.
                intent.putExtra("body", (String) v.getTag());
                startActivity(intent);
                break;
            case R.id.rl_receive_magazine:
                // The tag is cast to ReceiveMook and handed on under the "M" extra, so the tag on
                // this view must be a ReceiveMook.
                ReceiveMook mook = (ReceiveMook) v.getTag();
                intent = new Intent(this, ReceiveMagazineArticleActivity.class);
                intent.putExtra("M", mook);
                startActivity(intent);
                break;
        }
    }

    private class ReceiveHolder extends RecyclerView.ViewHolder {

        private ItemReceiveNormalBinding binding;

        public ReceiveHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(ContributeActivity.this);
        }
    }

    private ClickSpan mookLinkListener = new ClickSpan() {
        @Override
        public void onClick(View widget) {
            // Reads the position tag that onBindViewHolder set on tvContent, then opens the mook
            // link for that row.
            int position = (int) widget.getTag();
            String url = contributes.get(position).getMook().getLink();
            IntentUtils.openLink((Context) ContributeActivity.this, url);
        }
    };

    private ClickSpan articleLinkListener = new ClickSpan() {
        @Override
        public void onClick(View widget) {
            // Same lookup as the mook span, but opens the article's link for that row.
            int position = (int) widget.getTag();
            String url = contributes.get(position).getArticle().getLink();
            IntentUtils.openLink((Context) ContributeActivity.this, url);
        }
    };

    @Override
    public void attachPresenter(Object presenter) {
        // Casts the incoming object to ContributePresenter and forwards it to setPresenter.
        setPresenter((ContributeContract.ContributePresenter) presenter);
    }

    public void setPresenter(ContributeContract.ContributePresenter presenter) {
    }

    @Override
    public void selectTab(int position) {
        // Lets the presenter switch tabs programmatically.
        binding.viewPager.setCurrentItem(position);
    }

    /*
    *contribute
    *
    **/
    @Override
    public void setContributeEmptyType(int type) {
        this.contributeEmptyType = type;
    }

    @Override
    public void setContributeMode(PullToRefreshBase.Mode mode) {
        // Needs contributeRefreshView to have been built by instantiateItem for position 0 before
        // the presenter calls this.
        this.contributeRefreshView.setMode(mode);
    }

    @Override
    public void setContributePage(int page) {
        this.contributePage = page;
    }

    @Override
    public void stopContributeRefresh() {
        // Ends the pull indicator on the contribute list once a load finishes.
        this.contributeRefreshView.onRefreshComplete();
    }

    @Override
    public void stopContributeLoadMore(int size) {
        // Shows the footer loading indicator only when the list already has rows. With an empty
        // list nothing changes.
        if (contributes.size() > 0) {
            this.contributeRefreshView.showFooterLoading();
        }
    }

    @Override
    public void showContributes(List<Contribute> contributes) {
        // Replaces the list reference, so later appends go into this new list and not the cached
        // one.
        this.contributes = contributes;
        this.contributeAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendContributes(List<Contribute> contributes) {
        // New rows go into the list last set by showContributes or initListener, and the
        // contribute adapter is passed along with it.
        ListUtils.appendAndNotify(this.contributes, contributes, contributeAdapter);
    }

    /*
     *receive
     *
     **/
    @Override
    public void setReceiveEmptyType(int type) {
        this.receiveEmptyType = type;
    }

    @Override
    public void setReceiveMode(PullToRefreshBase.Mode mode) {
        // Like setContributeMode, this needs the received page to have been built first.
        this.receiveRefreshView.setMode(mode);
    }

    @Override
    public void setReceivePage(int page) {
        this.receivePage = page;
    }

    @Override
    public void stopReceiveRefresh() {
        // Ends the pull indicator on the received list once a load finishes.
        this.receiveRefreshView.onRefreshComplete();
    }

    @Override
    public void stopReceiveLoadMore(int size) {
        // Shows the footer loading indicator only when received rows already exist.
        if (receiveMooks.size() > 0) {
            this.receiveRefreshView.showFooterLoading();
        }
    }

    @Override
    public void showReceiveMooks(List<ReceiveMook> receiveMooks) {
        // Replaces the received list, and the adapter then redraws from the new data.
        this.receiveMooks = receiveMooks;
        this.receiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendReceiveMooks(List<ReceiveMook> receiveDrafts) {
        // Adds the new received rows to the current list and passes the received adapter along.
        ListUtils.appendAndNotify(this.receiveMooks, receiveDrafts, receiveAdapter);
    }
}
