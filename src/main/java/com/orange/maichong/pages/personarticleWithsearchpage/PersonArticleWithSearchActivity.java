/*
 * Runs an article search within one magazine. Typing non-empty text or pressing Enter sends the
 * search box text to a presenter from page 1, and pulling up asks for whatever page the presenter
 * last set through setPage. The presenter answers through the view callbacks with result lists,
 * totals, pull modes and per-article status records. The adapter shows either a single empty-state
 * row or one row per article, with each row's button label built from the status records and the
 * magazine's ownership. Taps on that button or on the empty-state button go back to the presenter.
 */
package com.orange.maichong.pages.personarticleWithsearchpage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolderButton3;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ActivityAllArticleSearchBinding;
import com.orange.maichong.databinding.ItemMagazineSearchArticleBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class PersonArticleWithSearchActivity extends BaseActivity implements View.OnClickListener, ArticleSearchContract.ArticleSearchView {

    private ActivityAllArticleSearchBinding binding;
    /**
     * Next page for pull-up loading; reset to 1 on every new keyword search and otherwise changed
     * only by the presenter through setPage.
     */
    private int page = 1;
    private List<ArticleApi> articleList;
    private ArticleSearchContract.ArticlePresenter presenter;
    /**
     * Status records for this magazine, matched to search results by article id; replaced
     * wholesale by setStatusArticles.
     */
    private List<ArticleApi> statusArticles;
    /**
     * Read from the "M" intent extra; passed to the presenter and used to pick the default button
     * label.
     */
    private String magazineId;
    /**
     * Last text read from the search box, reused for pull-up paging and for the repeat search
     * after result code 34.
     */
    private String keyword;


    @Override
    public void attachPresenter(Object o) {
        setPresenter((ArticleSearchContract.ArticlePresenter) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_all_article_search);
        initData();
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the presenter must
        // already exist; it is built in initListener, which onCreate calls.
        presenter.refresh();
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
        // The lists and the presenter are created here rather than in initData, so initListener
        // must run before onResume calls refresh.
        articleList = new ArrayList<>();
        magazineId = getIntent().getStringExtra("M");
        statusArticles = new ArrayList<>();
        presenter = new ArticlePresenterImpl(this, magazineId);
        binding.searchInput.setOnKeyListener((view, keyCode, event) -> onSearchKey(view, keyCode, event));
        binding.pullToRefresh.setAdapter(adapter);
        // Pulling starts disabled; only a later setRefreshMode call from the presenter turns
        // paging on.
        binding.pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        binding.pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.search(page, keyword);
            }
        });
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character change, so each edit starts a fresh page-1 search;
                // emptying the box sends no search and leaves the old results on screen.
                keyword = binding.searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    page = 1;
                    presenter.search(page, keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter acts, so one press searches once rather than twice.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = binding.searchInput.getText().toString();
            // An empty box on Enter shows a toast instead of searching.
            if (keyword.equals("")) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                page = 1;
                presenter.search(page, keyword);
            }
        }
        // Returning false leaves the key for the EditText to handle as well.
        return false;
    }

    // Button label for an article, based on its review status (0 = under review, 1 = accepted)
    private String getArticleStatusText(String articleId) {
        // The default label depends on whether the current user owns or manages this magazine. A
        // status record for the same id with status 0 or 1 overrides it, and the first matching
        // record wins. For example, a record {articleId 5, status 1} gives id "5" the accepted
        // label.
        String status = "投稿";
        if (UserSession.isOwnMook(magazineId) || UserSession.isManagedMook(magazineId)) {
            status = "转载";
        }
        for (int i = 0; statusArticles != null && i < statusArticles.size(); i++) {
            // getArticleId is turned into a String by concatenation with "" before it is compared
            // with the String id.
            if (articleId.equals("" + statusArticles.get(i).getArticleId()) && statusArticles.get(i).getStatus() == 0) {
                status = "审稿中";
                break;
            } else if (articleId.equals("" + statusArticles.get(i).getArticleId()) && statusArticles.get(i).getStatus() == 1) {
                status = "已收录";
                break;
            }
        }
        return status;
    }


    private boolean isPublished(String articleId) {
        // True when any status record for this id has status 2. Unlike the label lookup, this
        // scans every record instead of stopping at the first match.
        boolean isPublished = false;

        for (int i = 0; statusArticles != null && i < statusArticles.size(); i++) {
            if (articleId.equals("" + statusArticles.get(i).getArticleId()) && statusArticles.get(i).getStatus() == 2) {
                isPublished = true;
            }
        }

        return isPublished;
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 101 marks the single empty-state row that getItemViewType returns whenever
            // EmptyHolderButton3.isEmptyState reports an empty state.
            if (viewType == 101) {
                holder = EmptyHolderButton3.create(PersonArticleWithSearchActivity.this, parent);
            } else {
                View view = LayoutInflater.from(PersonArticleWithSearchActivity.this)
                        .inflate(R.layout.item_magazine_search_article, parent, false);
                holder = new ArticleViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolderButton3) {
                // refreshCode holds the total count from setTotalCount, and together with
                // articleList it decides the empty state.
                EmptyHolderButton3.bindRetryButton(holder, refreshCode, PersonArticleWithSearchActivity.this);
            } else {
                ((ArticleViewHolder) holder).binding.headerTip.setVisibility(View.GONE);
                // The published mark is set on every bind, so recycled rows never keep the mark
                // from an earlier article.
                if (articleList != null && articleList.size() > 0 && isPublished(articleList.get(position).getId())) {
                    ((ArticleViewHolder) holder).binding.publishedMark.setVisibility(View.VISIBLE);
                } else {
                    ((ArticleViewHolder) holder).binding.publishedMark.setVisibility(View.GONE);
                }
                ((ArticleViewHolder) holder).binding.articleLayout.setVisibility(View.VISIBLE);
                ArticleApi article = articleList.get(position);
                ((ArticleViewHolder) holder).binding.setArticle(article);
                ((ArticleViewHolder) holder).binding.setPosition(position);
                ((ArticleViewHolder) holder).binding.tvSearchSubscribe.setText(getArticleStatusText(article.getId()));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return EmptyHolderButton3.isEmptyState(refreshCode, articleList)
                    ? 101 : super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // In the empty state the list has exactly one row, so the empty view still gets drawn.
            return EmptyHolderButton3.isEmptyState(refreshCode, articleList)
                    ? 1 : articleList.size();
        }
    };

    // Holder for one search result row; clicks are handled by the activity
    private class ArticleViewHolder extends RecyclerView.ViewHolder {

        private ItemMagazineSearchArticleBinding binding;

        public ArticleViewHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
            binding.setClick(PersonArticleWithSearchActivity.this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 210 only reloads presenter data, while 34 also repeats the current keyword
        // search from page 1.
        if (resultCode == 210) {
            presenter.reload();
        } else if (resultCode == 34) {
            presenter.reload();
            presenter.search(1, keyword);
        }
    }

    @Override
    public void setStatusArticles(List<ArticleApi> articles) {
        // Status records arrive separately from the results, so every row is rebound to refresh
        // its label and published mark.
        statusArticles = articles;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalCount(int count) {
        // Only stored here; the adapter reads it on its next pass to choose between the empty row
        // and the list.
        refreshCode = count;
    }

    @Override
    public void finishRefreshing() {
        binding.pullToRefresh.onRefreshComplete();
    }

    @Override
    public void finishLoadingMore() {
        binding.pullToRefresh.showFooterLoading();
    }

    @Override
    public void showArticleList(List<ArticleApi> articleList) {
        // Replaces the list reference, so later appends go into the list the presenter supplied.
        this.articleList = articleList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendArticles(List<ArticleApi> articles) {
        // ListUtils adds the new page onto the current list and notifies the adapter.
        ListUtils.appendAndNotify(this.articleList, articles, adapter);
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.pullToRefresh.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    public void setPresenter(ArticleSearchContract.ArticlePresenter presenter) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_subscribe:
                String text = ((TextView) view).getText().toString();
                // Taps on a button showing the under-review label are ignored. Any other label is
                // passed to subscribe unchanged along with the article id, so the presenter
                // receives the visible label as the action.
                if (!"审稿中".equals(text)) {
                    int position = (int) view.getTag();
                    String clickArticleId = articleList.get(position).getId();
                    presenter.subscribe(clickArticleId, text);
                }
                break;
            case R.id.empty_button:
                // The empty-state row's button asks the presenter to submit.
                presenter.submit();
                break;
            default:
                break;
        }
    }

}
