/*
 * Lists the signed-in user's articles, page by page, so one can be picked and handed back to the
 * caller. Plain loads and keyword searches both call getMyArticles and feed handleResponse. It
 * replaces the list on page 1, appends later pages, and allows pull-up only after a full page. A
 * pick is allowed only when isSelectable agrees and is tracked both by id (selectedArticleId) and
 * by row (selectedPosition). The tv_upload button checks that the two still match, then saves the
 * article through ArticleStore and returns it with result code 34. The write buttons open
 * ArticleWritingActivity, and a result code 34 from it reloads page 1.
 */
package com.orange.maichong.pages.matchpage;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ActivityMatchSelectArticleBinding;
import com.orange.maichong.databinding.ItemMatchArticleBinding;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchSelectArticleActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Id of the picked article, seeded from the "a" extra so a pick made earlier shows as checked
     * when its row is bound.
     */
    private String selectedArticleId;
    private ActivityMatchSelectArticleBinding binding;
    private List<ArticleApi> articles;
    private int page = 1;
    private String keyword;
    /**
     * Row of the picked article, or -1 when none is known. Besides onClick, onBindViewHolder sets
     * it whenever it binds the row carrying selectedArticleId, so a pick from the extra gets a
     * position once that row is shown.
     */
    private int selectedPosition = -1;
    private RecyclerView.Adapter<ArticleViewHolder> adapter = new RecyclerView.Adapter<ArticleViewHolder>() {
        @Override
        public void onBindViewHolder(ArticleViewHolder holder, int position) {
            holder.binding.setArticle(articles.get(position));
            // onClick casts the clicked row view's tag to int and uses it as an index into
            // articles.
            holder.binding.setPosition(position);
            // Holders are reused, so the status text is cleared first; otherwise a recycled row
            // could keep another row's label.
            holder.binding.tvStatus.setText("");
            // The picked article gets the checked icon even if it would not be selectable.
            // Unselectable rows get the alternate icon, plus a label for status 2 or 3. All other
            // rows get the normal icon.
            if (articles.get(position).getId().equals(selectedArticleId)) {
                holder.binding.ivSelect.setImageResource(R.mipmap.select_checked);
                selectedPosition = position;
            } else if (!isSelectable(position)) {
                holder.binding.ivSelect.setImageResource(R.mipmap.select_checked2);
                if (articles.get(position).getStatus() == 2) {
                    holder.binding.tvStatus.setText("审核中");
                } else if (articles.get(position).getStatus() == 3) {
                    holder.binding.tvStatus.setText("已通过");
                }
            } else {
                holder.binding.ivSelect.setImageResource(R.mipmap.select_normal);
            }
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(MatchSelectArticleActivity.this).inflate(R.layout.item_match_article, parent, false);
            return new ArticleViewHolder(root);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    };
    /**
     * Article ids excluded from picking, taken from the "as" extra; isSelectable checks against
     * it.
     */
    private ArrayList<Integer> selectedIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_select_article);
        initView();
        initData();
        initListener();
        // The first load passes no keyword, and its refreshCode of 1001 allows the empty panel to
        // show.
        loadArticles(page);
    }

    @Override
    public void initView() {
        binding.tvSure.setOnClickListener(this);
        binding.tvUpload.setOnClickListener(this);
        binding.ivClean.setOnClickListener(this);
        binding.tvEmptyUpload.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        selectedIds = new ArrayList<>();
        selectedArticleId = getIntent().getStringExtra("a");
        selectedIds = getIntent().getIntegerArrayListExtra("as");
        articles = new ArrayList<>();
        binding.refreshList.setAdapter(adapter);
        binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up always goes through the search path with the current keyword. Before any
                // typing the keyword is null, so it fetches the same list as loadArticles but sets
                // refreshCode to 0.
                loadSearchResults(page);
            }
        });

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text starts a fresh page-1 search. Clearing the text only
                // hides the clean icon and leaves the current results in place.
                keyword = binding.etSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    page = 1;
                    loadSearchResults(page);
                    binding.ivClean.setVisibility(View.VISIBLE);
                } else {
                    binding.ivClean.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Enter on key-down hides the keyboard and runs a page-1 search, or shows a toast when the
        // field is empty. Returning false lets the EditText still handle the key.
        binding.etSearch.setOnKeyListener((view1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                keyword = binding.etSearch
                        .getText()
                        .toString();
                if (keyword.equals("")) {
                    Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    page = 1;
                    loadSearchResults(page);
                }

            }
            return false;
        });

        binding.refreshList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden when a fling starts. A null current focus would make
                // getWindowToken throw, and the catch absorbs that.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                MatchSelectArticleActivity.this.getCurrentFocus()
                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void loadSearchResults(int page) {

        ApiClient.api
                .getMyArticles(UserSession.LOGIN_USER.getId(), page, UserSession.TOKEN, 0, keyword)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchSelectArticleActivity::parseSearchBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> onSearchLoaded(page, json), this::onSearchError, this::finishSearchRefresh);
    }

    private static Observable<JSONObject> parseSearchBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    final void onSearchLoaded(int page, JSONObject json) {
        // Search results set refreshCode to 0, not 1001, so handleResponse never shows the empty
        // panel for them: an empty search keeps tvSure visible.
        refreshCode = 0;
        handleResponse(json, page);
    }

    private void onSearchError(Throwable throwable) {
        // Completion is not delivered after an error, so the refresh indicator is stopped here.
        ToastUtil.showError(this);
        binding.refreshList.onRefreshComplete();
    }

    final void finishSearchRefresh() {
        binding.refreshList.onRefreshComplete();
    }

    private void loadArticles(int page) {

        ApiClient.api
                .getMyArticles(UserSession.LOGIN_USER.getId(), page, UserSession.TOKEN, 0, null)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchSelectArticleActivity::parseArticleBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> onArticlesLoaded(page, json), this::onArticlesError, this::finishListRefresh);
    }

    private static Observable<JSONObject> parseArticleBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    private void onArticlesLoaded(int page, JSONObject json) {
        refreshCode = 1001;
        handleResponse(json, page);
    }

    private void onArticlesError(Throwable throwable) {
        refreshCode = 1000;
        ToastUtil.showError(this);
        binding.refreshList.onRefreshComplete();
    }

    final void finishListRefresh() {
        binding.refreshList.onRefreshComplete();
    }

    private void handleResponse(JSONObject jsonObject, int page) {
        // Only code 0 is handled as data; any other code shows msg as a toast and leaves list,
        // mode and page as they were.
        int res = jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        switch (res) {
            case 0:
                List<ArticleApi> tempArticles = JSON.parseArray(jsonObject
                        .getJSONObject("data")
                        .getString("list"), ArticleApi.class);
                if (page == 1) {
                    // A null parse result becomes an empty list, so getItemCount and isSelectable
                    // never see null after a page-1 load.
                    this.articles = tempArticles != null ? tempArticles : new ArrayList<>();
                    adapter.notifyDataSetChanged();
                } else {
                    ListUtils.notifyItemsAppended(this.articles, tempArticles, adapter);
                    this.articles.addAll(tempArticles);
                }
                int pageSize = jsonObject
                        .getJSONObject("data")
                        .getInteger("pageSize");
                // A full page (say 10 of pageSize 10) enables pull-up; a short page disables
                // pulling in both directions.
                if (tempArticles != null && pageSize == tempArticles.size()) {
                    binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    binding.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // The next page is derived from the requested page: a page-1 search sets it to 2
                // whatever the counter held before.
                this.page = page + 1;
                // The empty panel, which hides tvSure, appears only after a plain load
                // (refreshCode 1001) that produced no articles.
                if (refreshCode == 1001 && (this.articles==null||this.articles.size()==0)) {
                    binding.llEmpty.setVisibility(View.VISIBLE);
                    binding.tvSure.setVisibility(View.GONE);
                } else {
                    binding.llEmpty.setVisibility(View.GONE);
                    binding.tvSure.setVisibility(View.VISIBLE);
                }
                break;
            default:
                ToastUtil.getToastError(msg, this);
                break;
        }
    }


    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        ItemMatchArticleBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Each row's rv_article view sends its clicks to the activity's onClick, which tells
            // rows apart by their tag.
            binding.rvArticle.setOnClickListener(MatchSelectArticleActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 34 is both the code this screen returns and the code it expects back from the writing
        // page. On it, the plain list is reloaded from page 1 so a newly written article appears.
        if (resultCode == 34) {
            page = 1;
            loadArticles(page);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rv_article:
                int position = (int) view.getTag();
                // Before moving the mark, the old row is refreshed so its icon reverts, then the
                // new row is refreshed so its icon shows checked.
                if (isSelectable(position)) {
                    selectedArticleId = articles.get(position).getId();
                    if (selectedPosition > -1)
                        adapter.notifyItemChanged(selectedPosition);
                    adapter.notifyItemChanged(position);
                    selectedPosition = position;
                }
                break;
            case R.id.tv_empty_upload:
            case R.id.tv_sure:
                // tv_sure and tv_empty_upload both open the writing page with "es" set to true and
                // request code 0; its result comes back in onActivityResult.
                Intent intent = new Intent(this, ArticleWritingActivity.class);
                intent.putExtra("es", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_upload:
                // The id must be set, selectedPosition must be in range, and the row there must
                // still carry that id. A search or reload may have replaced the list since the
                // pick.
                if (TextUtils.isEmpty(selectedArticleId) || articles.size() <= selectedPosition || selectedPosition < 0
                        || !selectedArticleId.equals(articles.get(selectedPosition).getId())) {
                    ToastUtil.getToastError("请选择文章", this);
                } else {
                    Intent resultIntent = new Intent();
                    ArticleApi articleApi = articles.get(selectedPosition);
                    ArticleStore store = new ArticleStore();
                    // The article is saved before its HTML is cleared on the same object, so the
                    // extra below carries it with an empty articleHtml.
                    store.save(articleApi.getId(), articleApi, "0");
                    articleApi.setArticleHtml("");
                    resultIntent.putExtra("a", articles.get(selectedPosition));
                    setResult(34, resultIntent);
                    finish();
                }
                break;
            case R.id.iv_clean:
                // Emptying the field fires afterTextChanged with empty text, which hides the clean
                // icon.
                binding.etSearch.setText("");
                break;
        }
    }

    // Selectable only with status 0 and an id not in the excluded list
    private boolean isSelectable(int position) {
        // Ids must parse as integers for the exclusion check, e.g. id "42" is looked up as 42. The
        // size check returns false for a position past the end instead of throwing.
        return articles != null && articles.size() > position && articles.get(position).getStatus() == 0 && !selectedIds.contains(Integer.parseInt(articles.get(position).getId()));
    }
}
