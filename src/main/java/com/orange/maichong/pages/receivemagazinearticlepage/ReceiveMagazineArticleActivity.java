/*
 * Lists articles submitted for review to the ReceiveMook passed in intent extra "M". A switch
 * chooses between the "0" status filter and the "1,2" filter. Pull-down resets page to 1 and
 * pull-up requests the current page from ReceiveArticlePresenterImpl, which answers through
 * setArticles, appendArticles, setPage, setTotal and setRefreshMode. Item buttons carry their
 * adapter position as the view tag. The status icon shows a throttled popup built from the
 * article's last review record. Reject and pass open other screens, and onActivityResult applies
 * their result code to the article remembered in clickedPosition.
 */
package com.orange.maichong.pages.receivemagazinearticlepage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ReceiveArticle;
import com.orange.maichong.bean.ReceiveMook;
import com.orange.maichong.databinding.ReceiveArticleItemBinding;
import com.orange.maichong.databinding.ReceiveMagazineArticleBinding;
import com.orange.maichong.settings.UserSession;
import utils.TimeUtil;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.contributeselectcolumn.ContributeSelectColumnActivity;
import com.orange.maichong.pages.rejectpage.RejectActivity;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ReceiveMagazineArticleActivity extends BaseActivity implements View.OnClickListener,ReceiveArticleContract.ReceiveArticleView {

    private ReceiveMagazineArticleBinding binding;
    private PopupWindow statusPopup;
    private TextView statusText;
    private List<ReceiveArticle> articles;
    private ReceiveMook mook;

    private ReceiveArticleContract.ReceiveArticlePresenter presenter;
    @Override
    public void setPresenter(ReceiveArticleContract.ReceiveArticlePresenter presenter) {
        //presenter在initListener中创建
    }
    /**
     * Set on every item click and read in onActivityResult to find the article that the returning
     * screen acted on.
     */
    private int clickedPosition;
    /**
     * The page passed to loadArticles; reset to 1 by pull-down or a filter change, and otherwise
     * set by the presenter through setPage.
     */
    private int page=1;
    /**
     * Passed to loadArticles as text: "0" while the switch is checked, "1,2" otherwise.
     */
    private String statusFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_receive_article);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        statusText = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_receive_article, null, false);
        // Width and height are given in dp and converted to pixels; showStatusPopup resets the
        // width on each show to fit the text.
        statusPopup = new PopupWindow(DensityUtil.toPixel(this, 125), DensityUtil.toPixel(this, 37));
        statusPopup.setContentView(statusText);
        statusPopup.setOutsideTouchable(true);
        statusPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // The initial filter matches setPending(true), so the first load and the switch state
        // agree.
        statusFilter ="0";
        binding.setPending(true);
        mook = (ReceiveMook)getIntent().getSerializableExtra("M");
        // Starts as an empty list, so getItemCount and onRefreshDone can call size before the
        // first load answers.
        articles = new ArrayList<>();
        presenter=new ReceiveArticlePresenterImpl(this,mook);
        binding.setMook(mook);
        binding.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshView.setAdapter(adapter);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                // Only pull-down resets the page; pull-up reuses page, which the presenter
                // advances through setPage.
                page=1;
                presenter.loadArticles(page,statusFilter);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                presenter.loadArticles(page,statusFilter);
            }
        });
        binding.filterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterChecked(buttonView, isChecked));
    }
    private void onFilterChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            binding.setPending(true);
            statusFilter = "0";
        } else {
            binding.setPending(false);
            statusFilter ="1,2";
        }
        // page is reset before setRefreshing so the refresh it shows works from the first page
        // with the new filter.
        page=1;
        binding.refreshView.setRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 452 marks the clicked article with status 2 and result 424 with status 1 through
        // handlerReceArticle; notifyItemChanged then redraws only that row.
        if (resultCode == 452) {
            if (articles != null) {
                ReceiveArticle.handlerReceArticle(articles.get(clickedPosition), 2);
                adapter.notifyItemChanged(clickedPosition);
            }
        } else if (resultCode == 424) {
            ReceiveArticle.handlerReceArticle(articles.get(clickedPosition), 1);
            adapter.notifyItemChanged(clickedPosition);
        }
    }

    @Override
    public void onClick(View view) {
        // Each clickable item view must carry its adapter position as an Integer tag; the item
        // binding receives the position through setPosition.
        int position = (int) view.getTag();
        this.clickedPosition = position;
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_status: {
                // With records present, the text is built from the last record. For example,
                // status 1 with a last reviewer named N gives the formatted time, then "被N", then
                // "通过". Any other status ends in "拒绝", and a record without a user drops the "被N"
                // part.
                if(articles.get(position).getStatusRecord()!=null&&articles.get(position).getStatusRecord().size()>0){
                    String result = articles.get(position).getStatus() == 1 ? "通过" : "拒绝";
                    String str;
                    if (articles.get(position).getStatusRecord().get(articles.get(position).getStatusRecord().size() - 1).getUser() != null) {
                        str = "被" + articles.get(position).getStatusRecord().get(articles.get(position).getStatusRecord().size() - 1).getUser().getNickname();
                    } else {
                        str = "";
                    }
                    // The time and the reviewer name both come from the last record.
                    statusText.setText(TimeUtil.formatTime(articles.get(position).getStatusRecord().get(articles.get(position).getStatusRecord().size() - 1).getTime()) + str + result);
                    showStatusPopup(view);
                }else {
                    // Articles with no review records get a fixed message instead.
                    statusText.setText("老版本无审稿记录~");
                    showStatusPopup(view);
                }
                // Each case returns rather than breaks, so nothing runs after the switch.
                return;
            }
            case R.id.iv_reject:
                 intent = new Intent(this, RejectActivity.class);
                // The "url" extra carries the haveId value; it is sent here as is, but as a string
                // in the pass case.
                intent.putExtra("url", articles.get(position).getHaveId());
                startActivityForResult(intent, 0);
                return;
            case R.id.iv_pass:
                    // tag is 1 when the user owns the mook; otherwise it is 2 if the user manages
                    // the mook and 0 if not.
                    int tag = 1;
                    if (!UserSession.isOwnMook(mook.getId())) {
                        tag = UserSession.isManagedMook(mook.getId()) ? 2 : 0;
                    }
                    intent = new Intent(this, ContributeSelectColumnActivity.class);
                    intent.putExtra("M", mook.getId());
                    intent.putExtra("url", "" + articles.get(position).getHaveId());
                    intent.putExtra("tag", tag);
                    intent.putExtra("a", articles.get(position).getArticle().getId());
                    startActivityForResult(intent, 0);
                    return;
            default:
                    return;
        }
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        ReceiveArticleItemBinding binding;
        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(ReceiveMagazineArticleActivity.this);
        }
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 101 marks the empty placeholder; when the list is empty, getItemViewType returns 101
            // and getItemCount returns 1, so only one placeholder row appears.
            if (viewType == 101)
                return EmptyHolder.create(ReceiveMagazineArticleActivity.this, parent);

            View v = LayoutInflater.from(ReceiveMagazineArticleActivity.this).inflate(R.layout.item_receive_article, parent, false);
            return new ArticleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof EmptyHolder){
                // The placeholder's text and look depend on refreshCode, which setTotal fills.
                EmptyHolder.bind(holder,"还没有作者向您投稿...",refreshCode);
            }else {
                ((ArticleViewHolder) holder).binding.setArticle(articles.get(position));
                ((ArticleViewHolder) holder).binding.setMook(mook);
                ((ArticleViewHolder) holder).binding.setPosition(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (EmptyHolder.isEmptyState(refreshCode,articles))
                return 101;

            // The default type is used for every article row, so onCreateViewHolder builds an
            // ArticleViewHolder for it.
            return super.getItemViewType(position);
        }
        @Override
        public int getItemCount() {
            if (EmptyHolder.isEmptyState(refreshCode,articles))
                return  1;

            return articles.size();
        }
    };
    private long lastPopupTime;

    private void showStatusPopup(View anchor) {
        // Taps less than 500 ms after the last popup do nothing; for example, a second tap at 300
        // ms is ignored.
        if (System.currentTimeMillis() - lastPopupTime > 500) {
            int[] location = new int[2];
            lastPopupTime = System.currentTimeMillis();
            anchor.getLocationInWindow(location);
            // The width is estimated as 11 dp per character plus 20 dp; for example, a
            // 10-character text gives 130 dp, converted to pixels.
            statusPopup.setWidth(DensityUtil.toPixel(this, statusText.getText().length() * 11 + 20));
            // The x offset is 18 dp; the y offset is the anchor's top in window coordinates plus
            // 23 dp.
            statusPopup.showAtLocation(binding.refreshView, 53, DensityUtil.toPixel(this, 18), location[1] + DensityUtil.toPixel(this, 23));
        }
    }

    @Override
    public void setTotal(int total) {
        // The total goes into refreshCode, which EmptyHolder.isEmptyState checks together with
        // articles to decide whether the placeholder row is shown.
        refreshCode=total;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        // Replaces the PULL_FROM_START mode set in initListener with whatever the presenter asks
        // for.
        binding.refreshView.setMode(mode);
    }
    @Override
    public void setPage(int page) {
        this.page=page;
    }
    @Override
    public void onRefreshDone() {
        binding.refreshView.onRefreshComplete();
        // The loading footer is shown only when there are rows, so an empty list shows just the
        // placeholder.
        if(articles.size()>0) {
            binding.refreshView.showFooterLoading();
        }
    }
    @Override
    public void onRefreshFailed(int refreshCode) {
        binding.refreshView.showFooterLoading();
    }


    @Override
    public void setArticles(List<ReceiveArticle> articles) {
        // Replaces the whole list reference; positions that onActivityResult uses later refer to
        // this new list.
        this.articles=articles;
        adapter.notifyDataSetChanged();
    }



    @Override
    public void appendArticles(List<ReceiveArticle> articles) {
        // Appending goes through ListUtils.appendAndNotify with the current list and the adapter,
        // unlike setArticles, which swaps the list.
        ListUtils.appendAndNotify(this.articles, articles, adapter);
    }
}
