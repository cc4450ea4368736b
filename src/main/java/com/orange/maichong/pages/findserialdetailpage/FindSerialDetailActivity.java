/*
 * Shows one serial collection as a pull-to-refresh list, with a header row followed by its
 * articles. The data comes from a FindSerialDetailPresenterImpl built from the launching intent's
 * data URL. The presenter reports through showCollection, showProgress and showArticles, and the
 * adapter reads those fields whenever it binds, so only showArticles and updateItem force a
 * redraw. onResume asks the presenter to load again each time the screen returns. onClick handles
 * share, cache, sort toggling and opening an article, which also seeds stored reading progress and
 * recolors the tapped row as read.
 */
package com.orange.maichong.pages.findserialdetailpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.databinding.SerialArticleBinding;
import com.orange.maichong.databinding.SerialDetailBinding;
import com.orange.maichong.databinding.SerialHeaderBinding;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.util.CollectionUtils;
import com.orange.maichong.util.ArticleColorUtils;
import com.orange.maichong.util.StarSubClickListener;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FindSerialDetailActivity extends BaseActivity implements View.OnClickListener, FindSerialDetailContract.FindSerialDetailView {
    private SerialDetailBinding binding;
    /**
     * Starts at 0 and flips between 0 and 1 on the sort control; both the header binding and the
     * row numbering read it.
     */
    private int sortOrder;
    /**
     * collectionItem is the collection being shown. progressCollection holds its saved reading
     * progress and stays null when there is none, which the header receives as
     * setHasProgress(false).
     */
    private CollectionItem collectionItem, progressCollection;
    private List<ArticleApi> articles;
    private FindSerialDetailContract.FindSerialDetailPresenter presenter;

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((FindSerialDetailContract.FindSerialDetailPresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.serial_detail);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
       // Only the share icon is wired here; the header's sort and cache controls and each article
       // row get their listeners in the view holders.
       binding.ivShare.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // Creates the list and the presenter before anything can bind or refresh, and onResume
        // relies on the presenter already existing.
        articles = new ArrayList<>();
        String slUrl = getIntent().getDataString();
        presenter = new FindSerialDetailPresenterImpl(this, slUrl);
        binding.refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        binding.refreshView.setAdapter(adapter);
        // Only pull-down is enabled, and it asks the presenter to refresh; stopRefreshing ends the
        // spinner.
        binding.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshBase) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the data is
        // fetched again whenever the user comes back from an opened article.
        presenter.loadData();
    }

    /**
     * Row 0 is the header (view type 1) and rows 1 to articles.size() are articles (view type 2).
     * The count is therefore one more than the list size, or 0 while articles is null.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View v = LayoutInflater.from(FindSerialDetailActivity.this).inflate(R.layout.header_serial_detail, parent, false);
                holder = new HeaderViewHolder(v);
            } else{
                View v = LayoutInflater.from(FindSerialDetailActivity.this).inflate(R.layout.item_serial_article, parent, false);
                holder = new ArticleViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).binding.setCollection(collectionItem);
                ((HeaderViewHolder) holder).binding.setSort(sortOrder);
                ((HeaderViewHolder) holder).binding.setHasProgress(progressCollection != null);
            } else {
                // Sort order 0 lists the articles from last to first
                if (sortOrder == 0) {
                    ((ArticleViewHolder) holder).binding.setPosition(articles.size() - position + 1);
                    ((ArticleViewHolder) holder).binding.setArticle(articles.get(articles.size() - position));
                    // With 5 articles, row 1 binds articles.get(4) numbered 5 and row 5 binds
                    // articles.get(0) numbered 1. Each color array lists four resources in the
                    // order normal, read, dark and read in dark, and is passed with the article to
                    // ArticleColorUtils.
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvTitle, new int[]{R.color.serial_article_title_normal, R.color.serial_article_title_read_normal, R.color.serial_article_title_dark, R.color.serial_article_title_read_dark}, FindSerialDetailActivity.this, articles.get(articles.size() - position));
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvPosition, new int[]{R.color.serial_article_position_normal, R.color.serial_article_title_read_normal, R.color.serial_article_position_dark, R.color.serial_article_title_read_dark}, FindSerialDetailActivity.this, articles.get(articles.size() - position));
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvTime, new int[]{R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time_dark}, FindSerialDetailActivity.this, articles.get(articles.size() - position));
                    // Visibility is set in both branches because holders are recycled and would
                    // otherwise keep the icon from a previous article.
                    if (CollectionUtils.isProgressArticle(progressCollection, articles.get(articles.size() - position))) {
                        ((ArticleViewHolder) holder).binding.ivProgress.setVisibility(View.VISIBLE);
                    } else {
                        ((ArticleViewHolder) holder).binding.ivProgress.setVisibility(View.GONE);
                    }
                } else {
                    ((ArticleViewHolder) holder).binding.setPosition(position);
                    ((ArticleViewHolder) holder).binding.setArticle(articles.get(position - 1));
                    // In ascending order, row p binds articles.get(p - 1) numbered p. For example,
                    // row 1 shows the first article, since row 0 is taken by the header.
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvTitle, new int[]{R.color.serial_article_title_normal, R.color.serial_article_title_read_normal, R.color.serial_article_title_dark, R.color.serial_article_title_read_dark}, FindSerialDetailActivity.this, articles.get(position - 1));
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvPosition, new int[]{R.color.serial_article_position_normal, R.color.serial_article_title_read_normal, R.color.serial_article_position_dark, R.color.serial_article_title_read_dark}, FindSerialDetailActivity.this, articles.get(position - 1));
                    ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.tvTime, new int[]{R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time_dark}, FindSerialDetailActivity.this, articles.get(position - 1));
                    if (CollectionUtils.isProgressArticle(progressCollection, articles.get(position - 1))) {
                        ((ArticleViewHolder) holder).binding.ivProgress.setVisibility(View.VISIBLE);
                    } else {
                        ((ArticleViewHolder) holder).binding.ivProgress.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 2;
        }

        @Override
        public int getItemCount() {
            return articles == null ? 0 : articles.size() + 1;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                presenter.share(collectionItem);
                break;
            case R.id.iv_cache:
            case R.id.tv_cache:
                presenter.cache();
                break;
            case R.id.tv_sort:
                // Toggles between 0 and 1, then redraws all rows because every article moves and
                // the header shows the sort state.
                sortOrder = 1 - sortOrder;
                adapter.notifyDataSetChanged();
                break;
            case R.id.rl_item:
                try {
                    // The row's tag holds the collection-level URL. SchemeUtil derives the article
                    // URL and its id from it, and the intent below opens the tag URL itself.
                    String clUrl = (String) v.getTag();
                    String articleUrl = SchemeUtil.toArticleUrl(clUrl);
                    String articleId = SchemeUtil.getId(articleUrl);
                    // Seeds the reading history with the collection's saved progress, only when
                    // this article has progress there and nothing is stored for it yet.
                    if (progressCollection != null && CollectionUtils.isProgressUrl(progressCollection, articleUrl) && !ArticleStore.exists(articleId))
                        new ArticleStore().save(articleId, findArticle(articleId), CollectionUtils.getProgress(progressCollection, articleUrl));
                    // Opens the URL with a VIEW intent and passes the collection link as the "sl"
                    // extra.
                    Uri uri = Uri.parse(clUrl);
                    Intent intent = new Intent();
                    intent.putExtra("sl", collectionItem.getLink());
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                    // Recolors the tapped row as read right away instead of waiting for a rebind.
                    // Each view is looked up and null-checked because the clicked view may not
                    // contain it.
                    TextView title = (TextView) v.findViewById(R.id.tv_title);
                    if (title != null) {
                        ArticleColorUtils.setReadColor(title, new int[]{R.color.serial_article_title_normal, R.color.serial_article_title_read_normal, R.color.serial_article_title_dark, R.color.serial_article_title_read_dark}, this, true);
                    }
                    TextView position = (TextView) v.findViewById(R.id.tv_position);
                    if (position != null) {
                        ArticleColorUtils.setReadColor(position, new int[]{R.color.serial_article_position_normal, R.color.serial_article_title_read_normal, R.color.serial_article_position_dark, R.color.serial_article_title_read_dark}, this, true);
                    }
                    TextView time = (TextView) v.findViewById(R.id.tv_time);
                    if (time != null) {
                        ArticleColorUtils.setReadColor(time, new int[]{R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time, R.color.serial_item_time_dark}, this, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception in this branch is printed and ends the click. Examples are a missing tag
                // or ActivityNotFoundException from startActivity.
                break;
        }

    }

    /**
     * Linear scan that returns the first article with the given id, or null when none matches;
     * ArticleStore stores the result together with the progress.
     */
    private ArticleApi findArticle(String articleId) {
        for (ArticleApi article : articles) {
            if (articleId.equals(article.getId())) {
                return article;
            }
        }
        return null;
    }

    /**
     * Stores the collection without notifying; the header shows it at the next rebind, such as the
     * one triggered by showArticles.
     */
    @Override
    public void showCollection(CollectionItem collectionItem) {
        this.collectionItem = collectionItem;
    }

    @Override
    public void showArticles(List<ArticleApi> articleApis) {
        // Replaces the whole list and redraws, which also rebinds the header with the latest
        // collection and progress.
        this.articles = articleApis;
        adapter.notifyDataSetChanged();
    }

    /**
     * Also stored without a redraw; the row progress icons and the header pick it up on the next
     * bind.
     */
    @Override
    public void showProgress(CollectionItem collectionProgress) {
        this.progressCollection = collectionProgress;
    }

    @Override
    public void stopRefreshing() {
        binding.refreshView.onRefreshComplete();
    }

    /**
     * position is an adapter position, so 0 is the header and article rows start at 1.
     */
    @Override
    public void updateItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * The header holder wires the subscribe star with its subscribed and unsubscribed drawables,
     * and routes sort and cache clicks to onClick.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private SerialHeaderBinding binding;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.ivSubscribe.setOnClickListener(new StarSubClickListener(FindSerialDetailActivity.this, R.drawable.star_sub, R.drawable.star_unsub));
            binding.tvSort.setOnClickListener(FindSerialDetailActivity.this);
            binding.ivCache.setOnClickListener(FindSerialDetailActivity.this);
            binding.tvCache.setOnClickListener(FindSerialDetailActivity.this);
        }
    }

    /**
     * Passes the activity to the row layout as its click handler, so row taps reach onClick.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        private SerialArticleBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(FindSerialDetailActivity.this);
        }
    }

    public void setPresenter(FindSerialDetailContract.FindSerialDetailPresenter presenter) {

    }
}
