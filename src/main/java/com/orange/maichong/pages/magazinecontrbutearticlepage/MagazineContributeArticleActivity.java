/*
 * Shows the magazine given by the "M" extra together with article search results, where each row's
 * button either contributes the article or, for the magazine's owners and managers, opens a column
 * chooser. A new search starts at page 1 from typing or Enter, and pull-up asks the presenter for
 * the page currently held in page, which the presenter updates through setPage. The presenter
 * sends results back through showArticles and appendArticles, and the contribution list through
 * showPublishedArticles. The row label and published mark are computed from that contribution
 * list, and onClick decides the action from the label text.
 */
package com.orange.maichong.pages.magazinecontrbutearticlepage;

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
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ItemMagazineSearchArticleBinding;
import com.orange.maichong.databinding.MagazineArticleBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.pages.magazinearticlechangecolumnpage.MagazineArticleChangeColumnActivity;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class MagazineContributeArticleActivity extends BaseActivity implements View.OnClickListener, ContributeArticleContract.ContributeArticleView {
    private MagazineArticleBinding binding;
    private List<ArticleApi> articles;
    /**
     * Sent with every presenter.search call; set back to 1 on each new keyword, and otherwise
     * changed only by the presenter through setPage.
     */
    private int page=1;          //当前页码
    private String keyword;      //搜索关键字
    private String mookId;
    /**
     * Set to true by each non-empty search; while true, owners and managers get neither the header
     * tip nor the empty placeholder row.
     */
    private boolean searching = false;   //是否处于搜索状态
    private ContributeArticleContract.ContributeArticlePresenter presenter;
    /**
     * Entries are matched to search results by getArticleId against the article's getId, compared
     * as strings, and their status picks the row label or the published mark.
     */
    private List<ArticleApi> publishedArticles;   //已经投稿的文章
    /**
     * For an owner or manager who is not searching with 0 articles, getItemCount returns 1, so
     * onBindViewHolder binds position 0, shows headerTip and hides articleLayout, leaving only the
     * tip visible.
     */
    private RecyclerView.Adapter adapter=new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view= LayoutInflater.from(MagazineContributeArticleActivity.this).inflate(R.layout.item_magazine_search_article,viewGroup,false);
            return new ArticleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header tip appears only on row 0, for editors and owners outside a search. The
            // published mark is set on every row.
            if (position==0&&(UserSession.isManagedMook(mookId) ||UserSession.isOwnMook(mookId))&&!searching){
                ((ArticleViewHolder) holder).binding.headerTip.setVisibility(View.VISIBLE);
            }else{
                ((ArticleViewHolder) holder).binding.headerTip.setVisibility(View.GONE);
            }
            // The size check keeps articles.get(position) from running on the single placeholder
            // row when the list is empty.
            if (articles!=null&& articles.size()>0&&isPublished(articles.get(position).getId())){
                ((ArticleViewHolder) holder).binding.publishedMark.setVisibility(View.VISIBLE);
            }else{
                ((ArticleViewHolder) holder).binding.publishedMark.setVisibility(View.GONE);
            }
            // An empty list here means the placeholder row, so no article is bound.
            if (articles.size()==0){
                ((ArticleViewHolder) holder).binding.articleLayout.setVisibility(View.GONE);
            }else{
                ((ArticleViewHolder) holder).binding.articleLayout.setVisibility(View.VISIBLE);
                ArticleApi articleApi=articles.get(position);
                ((ArticleViewHolder) holder).binding.setArticle(articleApi);
                ((ArticleViewHolder) holder).binding.setPosition(position);
                ((ArticleViewHolder) holder).binding.tvSearchSubscribe.setText(getStatusLabel(articleApi.getId()));
            }
        }

        @Override
        public int getItemCount() {
            // Trace: owner or manager and searching gives articles.size(); owner or manager not
            // searching gives 1 for an empty list, else the size; any other user gives the size,
            // so 0 rows for an empty list.
            return  UserSession.isManagedMook(mookId) ||UserSession.isOwnMook(mookId)? searching?articles.size(): articles.size()==0?1:articles.size():articles.size();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this,R.layout.activity_magazine_article);
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }
    @Override
    public void initListener() {
        // articles and mookId must be set before the adapter is attached below, because getItemCount
        // and onBindViewHolder read both.
        articles=new ArrayList<>();
        // The magazine id is handed to the presenter and is also read by every role check in the
        // adapter, getStatusLabel and onClick.
        mookId=getIntent().getStringExtra("M");
        presenter=new ContributeArticlePresenterImpl(mookId,this);
        publishedArticles=new ArrayList<>();
        binding.searchInput.setOnKeyListener(this::onSearchKey);
        binding.refreshList.setAdapter(adapter);
        // Pulling stays off until the presenter turns it on through setRefreshMode.
        binding.refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        //上拉刷新
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
              // Loads the next page for the same keyword; the presenter is expected to move page
              // forward through setPage.
              presenter.search(page, keyword);
            }
        });
        //输入文字的监听
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves non-empty text restarts the search at page 1; clearing
                // the field updates keyword but sends no request and keeps the old results.
                keyword=binding.searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)){
                    page=1;
                    searching=true;
                    presenter.search(page, keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Only the ACTION_DOWN of Enter is handled; returning false leaves the key event unconsumed,
     * so the field's default handling still runs.
     */
    private boolean onSearchKey(View view ,int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            //隐藏键盘
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = binding.searchInput.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                page=1;
                searching=true;
                presenter.search(page, keyword);

            }
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }
    /**
     * The default is "转载" for owners and managers and "投稿" otherwise. The first entry with a
     * matching id and status 0 or 1 replaces it, and entries with any other status are skipped.
     * Example: id "15" with an entry whose articleId is 15 and status 1 gives "已收录".
     */
    private String getStatusLabel(String id){
        String status = (UserSession.isManagedMook(mookId)||UserSession.isOwnMook(mookId) )?"转载":"投稿";
        for (int i = 0; publishedArticles != null && i < publishedArticles.size(); i++) {
            if (id.equals(""+publishedArticles.get(i).getArticleId()) && publishedArticles.get(i).getStatus() == 0) {
                status = "审稿中";
                break;
            } else if (id.equals(""+publishedArticles.get(i).getArticleId()) && publishedArticles.get(i).getStatus()==1) {
                status = "已收录";
                break;
            }
        }
        return status;
    }
    /**
     * Returns true if any entry with a matching id has status 2; the loop checks every entry
     * rather than stopping at the first match.
     */
    private boolean isPublished(String articleId){
        boolean published=false;
        for (int i = 0; publishedArticles != null && i < publishedArticles.size(); i++) {
            if (articleId.equals(""+publishedArticles.get(i).getArticleId()) && publishedArticles.get(i).getStatus() == 2) {
                published = true;
            }
        }
        return  published;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 210 reloads the contributions and redraws the rows; the request code
        // and all other result codes are ignored.
        switch (resultCode){
            case 210:
                presenter.reloadContributions();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void showPublishedArticles(List<ArticleApi> articles) {
        this.publishedArticles=articles;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalPage(int total) {
    // The total is only stored in the inherited refreshCode field.
    refreshCode=total;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
    binding.refreshList.setMode(mode);
    }

    @Override
    public void setPage(int page) {
    this.page=page;
    }

    @Override
    public void finishRefresh() {
    binding.refreshList.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int statusCode) {
    binding.refreshList.showFooterLoading();
    }

    @Override
    public void showArticles(List<ArticleApi> articles) {
    this.articles=articles;
    adapter.notifyDataSetChanged();
    }

    @Override
    public void appendArticles(List<ArticleApi> articles) {
    // The helper receives this.articles while it still holds only the old items, and the new items
    // are added to it afterwards.
    ListUtils.notifyItemsAppended(this.articles,articles,adapter);
        this.articles.addAll(articles);
    }

    public void attachPresenter(ContributeArticleContract.ContributeArticlePresenter presenter) {
    }
    @Override
    public void onClick(View view) {
        // The clicked view is a row's status label, so its text reflects getStatusLabel, and its
        // tag is read as the row index into articles. "审稿中" does nothing. "已收录" for an owner or
        // manager opens the column change screen. Otherwise an owner opens ColumnActivity with tag
        // 1 and a manager with tag 2. Any other user calls presenter.contribute, unless the label
        // is "已收录", in which case nothing happens.
        String status =((TextView)view).getText().toString();
        if (!"审稿中".equals(status)){
            int i=(int) view.getTag();
            String articleId=articles.get(i).getId();
            if ("已收录".equals(status) && ( UserSession.isOwnMook(mookId)|| UserSession.isManagedMook(mookId))){
                Intent intent=new Intent(this,MagazineArticleChangeColumnActivity.class);
                intent.putExtra("M",mookId);
                intent.putExtra("a",articleId);
                startActivityForResult(intent,0);
            }else if (UserSession.isOwnMook(mookId)) {
                Intent intent=new Intent(this, ColumnActivity.class);
                intent.putExtra("M",mookId);
                intent.putExtra("tag",1);
                intent.putExtra("a",articleId);
                startActivityForResult(intent,0);
            }else if (UserSession.isManagedMook(mookId)){
                Intent intent=new Intent(this,ColumnActivity.class);
                intent.putExtra("M",mookId);
                intent.putExtra("tag",2);
                intent.putExtra("a",articleId);
                startActivityForResult(intent,0);
            }else if (!"已收录".equals(status)){
                presenter.contribute(articles.get(i).getId(),i);
            }
        }

    }
    /**
     * Each holder sets the activity as the binding's click handler, which is how row clicks reach
     * onClick.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder{
        private ItemMagazineSearchArticleBinding binding;
        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding= DataBindingUtil.bind(itemView);
            binding.setClick(MagazineContributeArticleActivity.this);
        }
    }
}
