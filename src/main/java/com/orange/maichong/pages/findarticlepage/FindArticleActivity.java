/*
 * Shows the articles of one category in a pull-to-refresh RecyclerView whose first row is a header
 * with the category image and a radio group. The category id and title come from the intent extras
 * "li" and "ln"; FindArticlePresenter loads pages and calls back through setArticles,
 * appendArticles, backupArticles, setPage and setMode. The radio group chooses between new and
 * featured loads, and pulls reload the same kind by comparing the current list object with the one
 * saved by backupArticles. page is shared between the pull handlers and the presenter, which sets
 * it through setPage.
 */
package com.orange.maichong.pages.findarticlepage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.HeaderFindLabelBinding;
import com.orange.maichong.databinding.ItemFindLabelBinding;
import com.orange.maichong.databinding.PartyArticleBinding;
import com.orange.maichong.util.ArticleColorUtils;
import utils.ImageUtil;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章的显示
 */
public class FindArticleActivity extends BaseActivity implements FindArticleContract.View {
    private String category;            //文章的类型
    private PartyArticleBinding binding;
    private List<ArticleApi> articles;  //文章的集合
    /**
     * Created at field initialization from a method reference, then attached to the header's radio
     * group each time the header is bound.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = this::onCategoryChecked;
    private FindArticleContract.Presenter presenter;
    /**
     * Reset to 1 on pull-down and category change; otherwise only setPage changes it, so pull-up
     * asks for whatever page the presenter last set.
     */
    private int page = 1;               //访问当前的页面
    /**
     * Holds the list object saved by backupArticles; the pull handlers compare it by identity, not
     * by content.
     */
    private List<ArticleApi> initialArticles = new ArrayList<>();   //保存最新文章的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_party_article);
        initData();
        initListener();
    }

    @Override
    public void setPresenter(FindArticleContract.Presenter presenter) {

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
        category = getIntent().getStringExtra("li");
        articles = new ArrayList<>();//文章的数据
        presenter = new FindArticlePresenter(this, category);
        binding.setTitle(getIntent().getStringExtra("ln"));
        // adapter is a field initialized with the instance, so it already exists here.
        binding.refreshView.setAdapter(adapter);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down always restarts at page 1 for whichever kind is shown.
                page = 1;
                // True only while articles is the very object saved by backupArticles: setArticles
                // with a new list makes it false, while appendArticles adds to the same object and
                // keeps it true.
                if (articles == initialArticles) {
                    presenter.loadNewArticles(page);
                } else {
                    presenter.loadFeaturedArticles(page);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up requests the current page without changing it here.
                if (articles == initialArticles) {
                    presenter.loadNewArticles(page);
                } else {
                    presenter.loadFeaturedArticles(page);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, not only the first.
        presenter.start();
    }

    private void onCategoryChecked(RadioGroup group, int checkedId) {
        page = 1;
        // Any checked id other than rd_new loads featured articles.
        if (checkedId == R.id.rd_new) {
            presenter.loadNewArticles(page);
        } else {
            presenter.loadFeaturedArticles(page);
        }
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the header at position 0; every other position is an article row.
            if (viewType == 0) {
                View headerView = LayoutInflater.from(FindArticleActivity.this).inflate(R.layout.header_find_label, parent, false);
                return new HeaderViewHolder(headerView);
            } else {
                View articleView = LayoutInflater.from(FindArticleActivity.this).inflate(R.layout.item_find_label, parent, false);
                return new ArticleViewHolder(articleView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).binding.imageCategory.setImageResource(ImageUtil.getCategoryImage(category));
                ((HeaderViewHolder) holder).binding.radioGroup.setOnCheckedChangeListener(checkedListener);
            } else if (holder instanceof ArticleViewHolder) {
                // Article rows are offset by one for the header, so position 1 shows
                // articles.get(0); the image view is hidden when the article has no image.
                if (TextUtils.isEmpty(articles.get(position - 1).getImage())) {
                    ((ArticleViewHolder) holder).binding.imageArticle.setVisibility(View.GONE);
                } else {
                    ((ArticleViewHolder) holder).binding.imageArticle.setVisibility(View.VISIBLE);
                }
                ((ArticleViewHolder) holder).binding.setArticle(articles.get(position - 1));
                // Each call hands the view, four color resource ids and the article to
                // ArticleColorUtils, which picks the color to apply.
                ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.textTitle, new int[]{R.color.main_title_normal,
                                R.color.main_desc_normal, R.color.main_title_dark, R.color.main_title_dark_read},
                        FindArticleActivity.this, articles.get(position - 1));
                ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.textDesc, new int[]{R.color.main_desc_normal,
                                R.color.main_desc_normal, R.color.main_desc_dark, R.color.main_desc_dark_read},
                        FindArticleActivity.this, articles.get(position - 1));
                ArticleColorUtils.setTextColor(((ArticleViewHolder) holder).binding.textUserName, new int[]{R.color.main_user_name_normal,
                                R.color.main_desc_normal_read, R.color.main_user_name_dark, R.color.main_desc_dark_read},
                        FindArticleActivity.this, articles.get(position - 1));
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per article: 3 articles give 4 rows, and a null list
            // still shows the header.
            return articles == null ? 1 : articles.size() + 1;
        }
    };

    @Override
    public void setTotalPage(int totalPage) {
        this.refreshCode = totalPage;
    }

    @Override
    public void setMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void stopRefreshing() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void stopLoadMore(int total) {
        binding.refreshView.showFooterLoading();
    }

    @Override
    public void setArticles(List<ArticleApi> articles) {
        // Replaces the list object, so the identity check in the pull handlers turns false until
        // backupArticles runs again.
        this.articles = articles;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendArticles(List<ArticleApi> articles) {
        // Adds to the current list object in place and notifies the adapter through ListUtils.
        ListUtils.appendAndNotify(this.articles, articles, adapter);
    }

    @Override
    public void backupArticles() {
        // Saves the current reference, not a copy, so later appends also show in initialArticles.
        initialArticles = articles;
    }

    /**
     * 头部的视图
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private HeaderFindLabelBinding binding;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Binds the generated header binding to the inflated row so onBindViewHolder can reach
            // its views.
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * 头部下面具体文章的显示
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        ItemFindLabelBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
