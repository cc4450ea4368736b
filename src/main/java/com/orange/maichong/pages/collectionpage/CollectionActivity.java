/*
 * Lists the user's favorited articles in a pull-to-refresh swipe list, starting from a JSON copy
 * cached under "collect". The presenter then replaces, extends or shrinks that list through the
 * contract callbacks. Pull down reloads from page 1, and pull up requests the page number the
 * presenter last stored with setPage. Swiping an item reveals a delete button whose position goes
 * to the presenter, which later calls removeArticle; tapping the front view opens the article
 * link. When refreshCode and the list give an empty state, the adapter shows a single empty row
 * whose button closes the screen with result 210 instead of the usual 20.
 */
package com.orange.maichong.pages.collectionpage;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolderButton;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ActivityCollectionBinding;
import com.orange.maichong.databinding.ItemCollectionBinding;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener,CollectionContract.View {

    private ActivityCollectionBinding binding;

    private List<ArticleApi> articles;

    /**
     * Page to request next; reset to 1 on pull down and otherwise set by the presenter through
     * setPage.
     */
    private int page = 1;

    private CollectionContract.Presenter presenter;

    private Dialog loadingDialog;

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // 101 is the view type that getItemViewType returns for the empty state.
            if (viewType == 101) {//空布局
                holder = EmptyHolderButton.create(CollectionActivity.this, parent);
            } else {
                View view = LayoutInflater.from(CollectionActivity.this).inflate(R.layout.item_collection, parent, false);
                holder = new ArticleViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolderButton) {
                EmptyHolderButton.bindWithButton(holder, "还没有任何收藏...", refreshCode, "去首页看看", CollectionActivity.this);
            } else {
                ((ArticleViewHolder) holder).binding.setArticle(articles.get(position));
                // Visibility is set both ways because RecyclerView reuses holders; a reused holder
                // whose image was hidden would otherwise stay hidden.
                if (TextUtils.isEmpty(articles.get(position).getImage())) {//隐藏
                    ((ArticleViewHolder) holder).binding.imageContainer.imageView.setVisibility(View.GONE);
                } else {
                    ((ArticleViewHolder) holder).binding.imageContainer.imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // In the empty state getItemCount reports one row and every position maps to 101, so
            // binding takes the EmptyHolderButton path instead of reading articles.
            if (EmptyHolderButton.isEmptyState(refreshCode, articles)) {
                return 101;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            if (EmptyHolderButton.isEmptyState(refreshCode, articles)) {
                return 1;
            } else {
                return articles.size();
            }
        }
    };

    @Override
    public void attachPresenter(Object presenter) {
        bindPresenter((CollectionContract.Presenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_collection);
        initData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // When the cache yields null, an empty list is used instead, so the adapter can always
        // call size().
        articles = JSON.parseArray(CacheUtils.get("collect"), ArticleApi.class);
        if (articles == null) {//获取缓存数据
            articles = new ArrayList<>();
        }
        presenter = new CollectionPresenter(this);
        binding.refreshLayout.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        binding.refreshLayout.getRefreshableView().setAdapter(adapter);
        //删除监听
        binding.refreshLayout.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean toRight) {
            }

            @Override
            public void onStartClose(int position, boolean fromRight) {
            }

            @Override
            public int onChangeSwipeMode(int position) {
               // Returns the same swipe mode, 3, for every position.
               return 3;
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onClickFrontView(int position, int itemType) {
                String link = articles.get(position).getLink();
                IntentUtils.openLink((Context) CollectionActivity.this, link);
            }

            @Override
            public void onClickBackView(int position, int buttonId) {//按钮
                if (buttonId == R.id.tv_delete) {
                    // Only the id and position go to the presenter; the row leaves the list when
                    // the presenter calls removeArticle with that position.
                    presenter.deleteArticle(articles.get(position).getId(),position);
                }
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
            }

            @Override
            public void onChoiceStarted() {
            }

            @Override
            public void onChoiceEnded() {
            }

            @Override
            public void onFirstListItem() {
            }

            @Override
            public void onLastListItem() {
            }
        });

        binding.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                page = 1;
                presenter.loadArticles(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Does not change page itself; it relies on the value the presenter stored through
                // setPage.
                presenter.loadArticles(page);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void finish() {
        // Every normal close reports result code 20 to the caller.
        setResult(20);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_button:
                // Calls super.finish() directly so the override above does not replace 210 with
                // 20.
                setResult(210);
                super.finish();
                break;
        }
    }

    @Override
    public void setRefreshCode(int code) {
        // refreshCode feeds EmptyHolderButton.isEmptyState, so changing it can switch the adapter
        // between the empty row and the article rows on the next refresh.
        refreshCode = code;
    }

    @Override
    public void setRefreshMode(final PullToRefreshBase.Mode mode) {
        binding.refreshLayout.setMode(mode);
    }

    @Override
    public void setPage(final int page) {
        this.page = page;
    }

    @Override
    public void finishRefresh() {
        binding.refreshLayout.onRefreshComplete();
    }

    @Override
    public void onLoadMoreFinished(final int responseSize) {
        // The footer is shown only when the list has items; responseSize does not affect it.
        if (articles.size() != 0) {
            binding.refreshLayout.showFooterLoading();
        }
    }

    @Override
    public void showArticles(List<ArticleApi> articles) {
        // Replaces the list reference rather than its contents, then caches it; pages added
        // through appendArticles are not written to the cache.
        this.articles = articles;
        adapter.notifyDataSetChanged();
        CacheUtils.put("collect", JSON.toJSONString(this.articles));
    }

    @Override
    public void appendArticles(List<ArticleApi> articles) {
        ListUtils.appendAndNotify(this.articles, articles, adapter);
    }

    @Override
    public void showLoading(boolean show) {
        // Uses the dialog created in initView, so initView must have run before the presenter
        // calls this.
        if(show){
            loadingDialog.show();
        }else {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void removeArticle(int position) {
        articles.remove(position);
        // Notifies only the removed position, so the list animates the removal instead of
        // rebinding every row.
        adapter.notifyItemRemoved(position);
    }

    public void bindPresenter(CollectionContract.Presenter presenter) {

    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {

        private ItemCollectionBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            // Setting the activity as click handler routes clicks from the item layout to onClick.
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(CollectionActivity.this);
        }
    }
}
