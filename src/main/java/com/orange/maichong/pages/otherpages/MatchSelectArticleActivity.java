/*
 * Lets the user pick one article to enter in the current match and hands it back to the caller. On
 * start it loads page 1 of the user's articles without a keyword. Typing or pressing enter in the
 * search box restarts from page 1 with the keyword, and pulling up fetches the next page through
 * the shared pageNumber field. Both request paths end in handleResponse, which replaces or extends
 * the articles list the adapter reads, switches pull-up paging on or off, and toggles the empty
 * layout. Taps move selectedArticleId among selectable rows, and the upload buttons return the
 * chosen article.
 */
package com.orange.maichong.pages.otherpages;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.config.AppConfig;
import com.orange.maichong.databinding.ActivityMatchSelectArticleBinding;
import com.orange.maichong.databinding.ItemMatchArticleBinding;
import com.orange.maichong.utils.ApiClient;
import com.orange.maichong.utils.ListUtil;
import com.orange.maichong.utils.MessageUtil;
import com.orange.maichong.utils.ResponseConverter;
import com.orange.maichong.utils.ToolbarUtil;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchSelectArticleActivity extends BaseActivity implements View.OnClickListener {
    private ActivityMatchSelectArticleBinding binding;
    /**
     * Backing list of the adapter. handleResponse replaces it on page 1 and appends to it on later
     * pages, so every row position indexes into this field.
     */
    private List<ArticleApi> articles;
    /**
     * Next page to request. It is reset to 1 before a fresh search and set to the page after the
     * answered one on every successful response.
     */
    private int pageNumber = 1;
    /**
     * Row last drawn or tapped as selected, kept so that a new tap can redraw the old row through
     * notifyItemChanged.
     */
    private int selectedPosition = 0;
    /**
     * Search text as last read from the box. It stays null until the box changes or enter is
     * pressed, and requestArticles sends it as it is.
     */
    private String keyword;
    /**
     * Id of the chosen article, first taken from the intent extra "a" and later from taps or from
     * a returned result.
     */
    private String selectedArticleId;
    /**
     * Ids from the intent extra "as". An article whose numeric id is in this list cannot be
     * picked.
     */
    private ArrayList<Integer> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_select_article);
        initListeners();
        initToolbar();
        initViews();
        // The first fill uses the keyword-less request, whose success sets loadState to 1001. That
        // path, here and in onActivityResult, is the only one that can show the empty layout.
        requestArticlesWithoutKeyword(1);
    }

    @Override
    public void initListeners() {
        binding.emptyUploadButton.setOnClickListener(this);
        binding.uploadButton.setOnClickListener(this);
        binding.cleanButton.setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        ToolbarUtil.setupToolbar(binding.titleBar, this);
    }

    @Override
    public void initViews() {
        selectedIds = new ArrayList<>();
        selectedArticleId = getIntent().getStringExtra("a");
        selectedIds = getIntent().getIntegerArrayListExtra("as");
        articles = new ArrayList<>();
        binding.refreshList.setAdapter(adapter);
        // Pull-from-start is allowed until a response arrives, but its handler does nothing.
        // handleResponse switches to pull-from-end only after a full page.
        binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Uses the field pageNumber, which handleResponse has moved to the page after the
                // last answered one, together with the current keyword.
                requestArticles(pageNumber);
            }
        });
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = binding.searchEdit.getText().toString();
                // Each non-empty edit restarts the search at page 1. Clearing the box only hides
                // the clean button and leaves the list as it was.
                if (!TextUtils.isEmpty(keyword)) {
                    pageNumber = 1;
                    requestArticles(pageNumber);
                    binding.cleanButton.setVisibility(View.VISIBLE);
                } else {
                    binding.cleanButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        binding.searchEdit.setOnKeyListener(this::onSearchKey);
        ((RecyclerView) (binding.refreshList.getRefreshableView())).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard when a fling starts settling. The catch swallows the failure
                // that occurs when no view has focus and getCurrentFocus returns null.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Runs the search when enter is pressed down, after hiding the keyboard. An empty box only
     * shows a toast. Returning false lets the key event go on to its default handling.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = binding.searchEdit.getText().toString();
            if (keyword.equals("")) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                pageNumber = 1;
                requestArticles(pageNumber);
            }
        }
        return false;
    }

    /**
     * 根据关键词查找文章
     */
    private void requestArticles(final int pageNumber) {
        // The body is turned into a JSONObject on the io thread and handled on the main thread. In
        // RxJava 1, either onError or onCompleted follows, never both, so the refresh indicator is
        // stopped on either path.
        ApiClient.MatchApi.getArticles(AppConfig.currentUser.getId(), pageNumber, AppConfig.matchId, 0, keyword)
                .subscribeOn(Schedulers.io())
                .flatMap(body -> Observable.just(ResponseConverter.toJsonObject(body)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchSucceeded(pageNumber, result),
                        this::onSearchFailed,
                        this::stopRefreshing);
    }

     void onSearchSucceeded(int pageNumber, JSONObject result) {
        // Setting loadState to 0 means a search result, even an empty one, makes handleResponse
        // hide the empty layout.
        loadState = 0;
        handleResponse(result, pageNumber);
    }

    private void onSearchFailed(Throwable e) {
        MessageUtil.showNetworkError(this);
        binding.refreshList.onRefreshComplete();
    }

    void stopRefreshing() {
        binding.refreshList.onRefreshComplete();
    }

    /**
     * 获取全部文章
     */
    private void requestArticlesWithoutKeyword(final int pageNumber) {
        ApiClient.MatchApi.getArticles(AppConfig.currentUser.getId(), pageNumber, AppConfig.matchId, 0, null)
                .subscribeOn(Schedulers.io())
                .flatMap(body -> Observable.just(ResponseConverter.toJsonObject(body)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLoadSucceeded(pageNumber, result),
                        this::onLoadFailed,
                        this::stopRefreshingOnError);
    }

    private void onLoadSucceeded(int pageNumber, JSONObject result) {
        loadState = 1001;
        handleResponse(result, pageNumber);
    }

    private void onLoadFailed(Throwable e) {
        loadState = 1000;
        MessageUtil.showNetworkError(this);
        binding.refreshList.onRefreshComplete();
    }

    void stopRefreshingOnError() {
        binding.refreshList.onRefreshComplete();
    }

    /**
     * Shared by both request paths. On code 0, the "data.list" array becomes ArticleApi objects.
     * Page 1 replaces articles (an absent list gives an empty one), and later pages are appended
     * through ListUtil. Any other code only shows msg.
     */
    private void handleResponse(JSONObject result, int pageNumber) {
        int code = result.getInteger("code");
        String msg = result.getString("msg");
        if (code == 0) {
            List<ArticleApi> list = JSON.parseArray(result.getJSONObject("data").getString("list"), ArticleApi.class);
            if (pageNumber == 1) {
                this.articles = list != null ? list : new ArrayList<>();
                adapter.notifyDataSetChanged();
            } else {
                ListUtil.appendList(this.articles, list, adapter);
            }
            int pageSize = result.getJSONObject("data").getInteger("pageSize");
            // A full page means more may follow. With pageSize 10, a list of 10 turns on pull-up
            // paging, while 7 items or no list turns paging off.
            if (list != null && pageSize == list.size()) {
                binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                binding.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // Every article held so far has its html set to "", so an article later returned under
            // "a" carries no html.
            clearArticleHtml();
            // Example: answering page 2 sets the next request to page 3.
            this.pageNumber = pageNumber + 1;
            // The empty layout shows only when loadState is 1001, from a keyword-less load, and no
            // articles are held. Search results always hide it.
            if (loadState == 1001 && (articles == null || articles.size() == 0)) {
                binding.emptyLayout.setVisibility(View.VISIBLE);
            }else {
                binding.emptyLayout.setVisibility(View.GONE);
            }
        } else {
            MessageUtil.showMessage(msg, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 41 reloads the keyword-less list from page 1 and adopts the id in the extra
        // "a" as the selection.
        if (resultCode == 41) {
            pageNumber = 1;
            requestArticlesWithoutKeyword(pageNumber);
            selectedArticleId = data.getStringExtra("a");
        }
    }

    /**
     * 清空所有的文章内容html
     */
    private void clearArticleHtml() {
        for (ArticleApi api : articles) {
            api.setArticleHtml("");
        }
    }

    private RecyclerView.Adapter<ArticleViewHolder> adapter = new RecyclerView.Adapter<ArticleViewHolder>() {


        @Override
        public void onBindViewHolder(ArticleViewHolder holder, int position) {
            // Status text is cleared first because holders are reused. It is refilled only for
            // unselectable rows with status 1 or 3.
            holder.binding.setArticle(articles.get(position));
            holder.binding.setPosition(position);
            holder.binding.statusText.setText("");
            // The chosen row takes precedence over selectability and records its position in
            // selectedPosition. Rows that cannot be picked get the second checked icon, and the
            // rest get the normal one.
            if (articles.get(position).getId().equals(selectedArticleId)) {
                holder.binding.selectIcon.setImageResource(R.mipmap.select_checked);
                selectedPosition = position;
            } else if (!isSelectable(position)) {
                holder.binding.selectIcon.setImageResource(R.mipmap.select_checked2);
                if (articles.get(position).getStatus() == 1) {
                    holder.binding.statusText.setText("审核中");
                } else if (articles.get(position).getStatus() == 3) {
                    holder.binding.statusText.setText("已通过");
                }
            } else {
                holder.binding.selectIcon.setImageResource(R.mipmap.select_normal);
            }
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MatchSelectArticleActivity.this).inflate(R.layout.item_match_article, parent, false);
            return new ArticleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_article:
                // The row's tag holds its adapter position. Only a selectable row takes the
                // selection, and both the previous and the new rows are redrawn so their icons
                // swap.
                int position = (int) v.getTag();
                if (isSelectable(position)) {
                    selectedArticleId = articles.get(position).getId();
                    adapter.notifyItemChanged(selectedPosition);
                    adapter.notifyItemChanged(position);
                    selectedPosition = position;
                }
                break;
            case R.id.iv_clean:
                // Setting empty text triggers afterTextChanged, which hides this clean button
                // without sending a new request.
                binding.searchEdit.setText("");
                break;
            case R.id.tv_upload:
            case R.id.tv_empty_upload:
                // Requires a chosen id that is still in the list. The
                // ArticleApi with that id is returned under "a" with result code 34.
                int selectedIndex = indexOfArticle(selectedArticleId);
                // Both checks are needed because the chosen id may belong to an article that is
                // not in the current list after a search or reload.
                if (!TextUtils.isEmpty(selectedArticleId) && selectedIndex >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("a", articles.get(selectedIndex));
                    setResult(34, intent);
                    finish();
                } else {
                    MessageUtil.showMessage(this, "请选择文章");
                }
                break;
        }
    }

    /**
     * 未报名的文章 或 报名未通过的文章 可选
     */
    private boolean isSelectable(int index) {
        // Requires index to be inside articles, status NORMAL or UNPASSED, and the id, parsed as
        // an integer, absent from selectedIds. Ids must therefore be numeric strings.
        return articles != null
                && articles.size() > index
                && (articles.get(index).getStatus() == ArticleApi.ArticleMatchStatus.NORMAL.getValue() || articles.get(index).getStatus() == ArticleApi.ArticleMatchStatus.UNPASSED.getValue())
                && !selectedIds.contains(Integer.parseInt(articles.get(index).getId()));
    }

    /**
     * Linear search by id. Returns -1 when no article has that id, including when articleId is
     * null.
     */
    private int indexOfArticle(String articleId) {
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId().equals(articleId)) {
                return i;
            }
        }
        return -1;
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {

        ItemMatchArticleBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Each row's article item sends taps to the activity's onClick, which reads the row
            // position from the view tag.
            binding.articleItem.setOnClickListener(MatchSelectArticleActivity.this);
        }
    }
}
