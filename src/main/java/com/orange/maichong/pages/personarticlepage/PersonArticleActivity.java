/*
 * Shows one user's articles in a pull-to-refresh swipe list and hands every load, sort, delete,
 * edit and class change to an ArticlePresenter, which calls back through the ArticleContract.View
 * methods to push data into the screen. The list adapter puts a header row (article count and sort
 * bar) at position 0 and the articles after it, so list positions are article indexes plus one; it
 * shows a single empty-state row when there are no articles and no class is selected. Owner-only
 * behaviour (swipe actions, the publish button in the empty state, the guide image) is gated on
 * the logged-in user's id matching userId. Deletes run in a fixed order: requestDelete, then
 * showDeleteDialog, then onSureClick, then removeArticle.
 */
package com.orange.maichong.pages.personarticlepage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.adapter.EmptyHolderButton2;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityAllArticleBinding;
import com.orange.maichong.databinding.HeaderAllArticleBinding;
import com.orange.maichong.databinding.ItemAllArticleBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ArticleColorUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.List;

/**
 *
 * @description : 用户文章页
 */
public class PersonArticleActivity extends BaseActivity implements View.OnClickListener ,ArticleContract.View{
    //删除弹框
    private Dialog deleteDialog;
    /**
     * Shown while a delete request is in flight; dismissLoading hides it again.
     */
    private Dialog loadingDialog;
    /**
     * Created in initListener from the intent data string and the "url" extra, so it is null until
     * that has run.
     */
    private ArticleContract.Presenter presenter;
    /**
     * Index into articles (no header offset) saved by showDeleteDialog and read back by
     * onSureClick when the user confirms.
     */
    private int clickedPosition;
    /**
     * List reference supplied by the presenter through setArticles; addArticles appends to this
     * same list.
     */
    private List<ArticleApi> articles;
    //排序
    private TextView sortTextView;
    //文章总数量
    private int articleCount;
    /**
     * View binding for the screen; it is set in onCreate before any init method reads it.
     */
    private ActivityAllArticleBinding binding;
    //文章分类
    private ArticleClass articleClass;
    //排序方式
    private String sortType="0";
    //当前页
    private int page=1;
    //用户id
    private int userId;
    /**
     * Taken from the delete dialog's layout in initView, so initView must run before initListener
     * attaches listeners to these buttons.
     */
    private View cancelButton;
    private View sureButton;
    /**
     * Small sort menu anchored under the header's sort label, built once in initPopupWindow.
     */
    private PopupWindow sortPopup;
    /**
     * Time the sort popup last closed, used to drop a tap on the sort label that comes within 500
     * ms of that.
     */
    private long lastClickTime;


    /**
     * The init calls run in this order because initListener uses the dialog buttons created by
     * initView and the binding set just above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_all_article);
        initView();
        initData();
        initListener();
        initPopupWindow();
    }


    @Override
    public void initView() {
        // Both dialogs are built once here and reused for every delete.
        deleteDialog = DialogUtils.createDeleteDialog(this);
        cancelButton = deleteDialog.findViewById(R.id.tv_cancel);
        sureButton = deleteDialog.findViewById(R.id.tv_sure);
        loadingDialog = DialogUtils.createLoadingDialog(this);

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }


    /**
     * Beyond attaching listeners, this creates the presenter and wires the list, its adapter and
     * the refresh callbacks.
     */
    @Override
    public void initListener() {
        String userName = getIntent().getDataString();
        String userCover = getIntent().getStringExtra("url");
        presenter = new ArticlePresenter(this, userName,userCover);
        binding.pullToRefreshList.getRefreshableView().setStationaryPosition(2);
        binding.tvManager.setOnClickListener(this);
        // The layout manager and adapter must be set on the inner SwipeListView, not on the
        // pull-to-refresh wrapper.
        binding.pullToRefreshList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        binding.pullToRefreshList.getRefreshableView().setAdapter(adapter);

        binding.pullToRefreshList.getRefreshableView().setSwipeListViewListener(swipeListViewListener);
        cancelButton.setOnClickListener(this::onCancelClick);
        sureButton.setOnClickListener(this::onSureClick);
        // Pull-down restarts at page 1 and reloads both the articles and the class chips; pull-up
        // requests whatever page the presenter last stored through setPage.
        binding.pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                page = 1;
                presenter.loadArticles(page);
                presenter.loadArticleClasses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                presenter.loadArticles(page);
            }
        });
        // The guide image appears once: only for the owner, and only while the "allArticlePb"
        // preference says it has not been shown, after which markShown records it.
        if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + "") && PrefUtils.isFirstTime(this, "allArticlePb")) {
            binding.ivGuide.setVisibility(View.VISIBLE);
            PrefUtils.markShown(this, "allArticlePb");
        } else {
            binding.ivGuide.setVisibility(View.GONE);
        }

    }
    /**
     * Cancel only closes the dialog; clickedPosition stays as it is and is overwritten by the next
     * showDeleteDialog.
     */
    private void onCancelClick(View view) {
        deleteDialog.dismiss();
    }

    /**
     * Confirm uses the position stored by showDeleteDialog; the loading dialog stays up until the
     * presenter calls dismissLoading.
     */
    private void onSureClick(View view) {
        deleteDialog.dismiss();
        loadingDialog.show();
        presenter.deleteArticle(articles.get(clickedPosition), clickedPosition);
    }


    /*
    popuywindw
     */

    private void initPopupWindow() {
        // Builds the sort popup at 72 by 65 dp; the empty BitmapDrawable background together with
        // setOutsideTouchable lets a touch outside the popup close it.
        View sortPopupView = getLayoutInflater().inflate(R.layout.pop_all_article_right, null, false);
        sortPopup = new PopupWindow(sortPopupView, DensityUtil.toPixel(this, 72), DensityUtil.toPixel(this, 65));
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setOutsideTouchable(true);
        View tvSortDefault = sortPopupView.findViewById(R.id.tv_pop_right1);
        // Each option carries the sort code it stands for as its tag: the first view "2", the
        // second "1".
        tvSortDefault.setTag("2");
        View tvSortLow = sortPopupView.findViewById(R.id.tv_pop_right2);
        tvSortLow.setTag("1");
        tvSortDefault.setOnClickListener(sortClickListener);
        tvSortLow.setOnClickListener(sortClickListener);
        // Closing the popup records the time, which onClickFrontView uses to debounce reopening
        // it.
        sortPopup.setOnDismissListener(this::recordClickTime);
    }

    // 排序----点击监听
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectText = ((TextView) v).getText().toString();
            sortType = (String) v.getTag();
            String originText = sortTextView.getText().toString();
            String originSortMode = (String) sortTextView.getTag();
            // The tag string is parsed to an int for the presenter, so every tag that can reach
            // here must be numeric.
            presenter.setSortType(Integer.parseInt(sortType));
            sortTextView.setText(selectText);
            sortTextView.setTag(sortType);
            ((TextView) v).setText(originText);
            v.setTag(originSortMode);
            sortPopup.dismiss();
            // A new sort order makes earlier pages stale, so loading starts again from page 1.
            page = 1;
            presenter.loadArticles(page);
        }
    };

    //记录排序弹窗关闭的时间
    final void recordClickTime(){
        lastClickTime = System.currentTimeMillis();
    }

    //侧滑View点击
    private SwipeListViewListener swipeListViewListener = new SwipeListViewListener() {

        @Override
        public void onListChanged() {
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

        @Override
        public void onClickFrontView(int position, int buttonId) {
            // The sort label sits inside the header row, so its clicks come through the swipe list
            // like any other row click.
            if (buttonId == R.id.tv_sort){
                //防止多次点击
                if(System.currentTimeMillis()-lastClickTime>500){
                    // Shown 10 dp left of and 10 dp above its default drop-down position under the
                    // sort label.
                    sortPopup.showAsDropDown(sortTextView, -DensityUtil.toPixel(PersonArticleActivity.this, 10), -DensityUtil.toPixel(PersonArticleActivity.this, 10));
                }
            }else{
                // Position 0 is the header, so only positions above 0 map to articles, at index
                // position - 1.
                if (position > 0) {
                    String articleLink = articles.get(position - 1).getLink();
                    //进入文章详细页
                    IntentUtils.openLink(PersonArticleActivity.this, articleLink);
                }
            }
        }

        // Back-view buttons exist only on swipeable rows; position is shifted by one for the
        // header before indexing articles.
        @Override
        public void onClickBackView(int position, int buttonId) {
            int truePosition = position - 1;
            if (truePosition >= 0) {
                switch (buttonId) {
                    case R.id.tv_edit:
                        presenter.editArticle(articles.get(truePosition));
                        break;
                    case R.id.tv_delete:
                        //删除，点击删除按钮
                        presenter.requestDelete(articles.get(truePosition), truePosition);
                        break;
                    case R.id.tv_label:
                        //将文章变成私密，点击锁按钮
                        presenter.openManager(articles.get(truePosition).getId(), false);
                        binding.pullToRefreshList.getRefreshableView().closeItem(truePosition);
                        break;
                    default:
                        break;
                }
                // After any button, including default, every opened row is closed so no row stays
                // swiped open.
                binding.pullToRefreshList.getRefreshableView().closeOpenedItems();
            }
        }

        @Override
        public void onDismiss(int[] ids) {

        }

        @Override
        public void onStartOpen(int position, int buttonId, boolean variType) {

        }

        // Returns 3 for the owner and 0 for anyone else; SwipeListView reads these values to
        // decide whether rows can be swiped.
        @Override
        public int onChangeSwipeMode(int position) {
            if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + "")) {
                return 3;
            } else {
                return 0;
            }
        }

        @Override
        public void onClosed(int position, boolean select) {

        }

        @Override
        public void onStartClose(int position, boolean select) {

        }

        @Override
        public void onChoiceChanged(int position, boolean select) {

        }


        @Override
        public void onOpened(int position, boolean select) {

        }

        @Override
        public void onMove(int position, float percent) {

        }
    };

    /**
     * The presenter's start runs on every resume, not just the first, so data is requested again
     * each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    /**
     * Sets result code 20 for the calling screen and clears the static editArticleApi so a cached
     * draft is not carried over after leaving.
     */
    @Override
    public void finish() {

        setResult(20);
        //置空离开时缓存的草稿
        ArticleApi.editArticleApi = null;
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 103 carries the chosen ArticleClass under "IC"; it becomes the selected class,
        // its name the title and its count the header count, and then a list refresh starts.
        if (resultCode == 103) {
            articleClass = (ArticleClass) data.getSerializableExtra("IC");
            String workTitle = articleClass.getName();
            articleCount = articleClass.getArticleCount();
            binding.setTitle(workTitle);
            binding.pullToRefreshList.setRefreshing();

        } else if (resultCode == 210 && data == null) {
            binding.pullToRefreshList.getRefreshableView().closeOpenedItems();
            presenter.refreshAfterManage();
        } else if (resultCode == 34 || resultCode == 89) {
            presenter.refreshData();
        }
    }


    /**
     * Stores 1001 in refreshCode, which the adapter passes to the empty-state checks and holders;
     * the close flag is not used.
     */
    @Override
    public void onLoadFailed(boolean close) {
        refreshCode = 1001;
    }

    @Override
    public void setArticleCount(int articleCount) {
        // Rebinding only item 0 updates the header count without rebinding the article rows.
        this.articleCount = articleCount;
        adapter.notifyItemChanged(0);
    }

    /**
     * The presenter's list is kept by reference and the whole adapter is refreshed.
     */
    @Override
    public void setArticles(List<ArticleApi> articleList) {
        articles = articleList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addArticles(List<ArticleApi> articleList) {
        // Appends the new page onto the existing list and notifies the adapter.
        ListUtils.appendAndNotify(articles, articleList, adapter);
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.pullToRefreshList.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void stopRefresh() {
        binding.pullToRefreshList.onRefreshComplete();
    }

    /**
     * Code 1 shows the footer loading indicator; every other value resets the footer.
     */
    @Override
    public void setLoadMoreState(int refreshCode) {
        if (refreshCode == 1) {
            binding.pullToRefreshList.showFooterLoading();
        } else {
            binding.pullToRefreshList.resetFooter();
        }
    }

    /**
     * Rebuilds the class chip row from scratch: an untagged "全部文章" chip first, then one chip per
     * class tagged with its ArticleClass. The chip matching the current selection (or the first
     * chip when nothing is selected) gets the filled style, the rest the light style, each in a
     * dark or normal version depending on the theme.
     */
    @Override
    public void setArticleClasses(List<ArticleClass> articleClasses) {
        binding.llArticleClass.removeAllViews();
        // Chips are inflated against the list view as parent but not attached to it; each is added
        // to the chip row.
        View layoutView = LayoutInflater.from(this).inflate(R.layout.item_scroll_textview, (ViewGroup) binding.pullToRefreshList.getRefreshableView(), false);
        TextView tvAllArticleClass = (TextView) layoutView.findViewById(R.id.tv_article_class);
        tvAllArticleClass.setText("全部文章");
        binding.llArticleClass.addView(layoutView);
        // The "all" chip has no tag, so onClick passes null to selectArticleClass for it.
        tvAllArticleClass.setOnClickListener(this);
        if (articleClass == null) {
            if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                tvAllArticleClass.setBackgroundResource(R.drawable.shape_scroll_textview_dark);
            } else {
                tvAllArticleClass.setBackgroundResource(R.drawable.shape_scroll_textview);
            }
        } else {
            if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                tvAllArticleClass.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
            } else {
                tvAllArticleClass.setBackgroundResource(R.drawable.shape_scroll_textview_light);
            }
        }
        if (articleClasses != null && articleClasses.size() > 0) {
            // The loop variable shadows the field, so this.articleClass is the current selection
            // and articleClass is the chip's class.
            for (ArticleClass articleClass : articleClasses) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_scroll_textview, (ViewGroup) binding.pullToRefreshList.getRefreshableView(), false);
                TextView tv = (TextView) view.findViewById(R.id.tv_article_class);
                tv.setText(articleClass.getName());
                tv.setTag(articleClass);
                tv.setOnClickListener(this);
                binding.llArticleClass.addView(view);
                // Classes are matched by id, not by object identity, so a freshly loaded class
                // still matches the stored selection.
                if (this.articleClass != null && this.articleClass.getId() == articleClass.getId()) {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        tv.setBackgroundResource(R.drawable.shape_scroll_textview_dark);
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_scroll_textview);
                    }
                    // The matched class's count replaces the header count, and row 0 is rebound to
                    // show it.
                    articleCount = articleClass.getArticleCount();
                    adapter.notifyItemChanged(0);
                } else {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        tv.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_scroll_textview_light);
                    }
                }
            }
        }
        // Runs the selection styling once more over all the chips just added.
        updateClassSelection(this.articleClass);
    }

    @Override
    public void setManagerVisibility(int visibility) {
        binding.tvManager.setVisibility(visibility);
    }

    @Override
    public void showTitle(String username) {
        binding.setTitle(username);
    }

    /**
     * Saves the article index that onSureClick will delete and then shows the confirm dialog.
     */
    @Override
    public void showDeleteDialog(int clickedPosition) {
        this.clickedPosition = clickedPosition;
        deleteDialog.show();
    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * The list index is shifted by one for the header when notifying the adapter. Example:
     * removing article 2 notifies item 3.
     */
    @Override
    public void removeArticle(int truePosition) {
        this.articles.remove(truePosition);
        adapter.notifyItemRemoved(truePosition + 1);
        binding.pullToRefreshList.getRefreshableView().closeOpenedItems();
    }

    /**
     * Only the field changes; the header shows the new count the next time row 0 is bound.
     */
    @Override
    public void decreaseArticleCount() {
        articleCount--;

    }

    @Override
    public void refreshAllItems() {
        adapter.notifyItemRangeChanged(0,adapter.getItemCount());
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }


    /**
     * Restyles every chip against the new selection. Tagged chips are highlighted only when their
     * id equals the selection's; the untagged "all" chip is light whenever a class is selected;
     * with a null selection only the chip at index 0 is highlighted. Example: selection id 5 and
     * chips [all, 3, 5]: all and 3 light, 5 highlighted.
     */
    @Override
    public void updateClassSelection(ArticleClass articleClassSelect) {
        //选中的arcticleclass，获得新titleview的tag进行比较相同就表示选中
        //非相同改变上一个，改变这一个
        articleClass = articleClassSelect;
        for (int i = 0; i < binding.llArticleClass.getChildCount(); i++) {
            View view = binding.llArticleClass.getChildAt(i);
            TextView classChip = (TextView) view.findViewById(R.id.tv_article_class);
            if (classChip.getTag() != null && articleClassSelect != null) {
                ArticleClass articleClassReal = (ArticleClass) classChip.getTag();
                if (articleClassSelect.getId() == articleClassReal.getId()) {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_dark);
                    } else {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview);
                    }
                } else {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
                    } else {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light);
                    }
                }
            } else if (articleClassSelect != null) {
                if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                    classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
                } else {
                    classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light);
                }
            } else {
                if (i == 0) {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_dark);
                    } else {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview);
                    }
                } else {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
                    } else {
                        classChip.setBackgroundResource(R.drawable.shape_scroll_textview_light);
                    }
                }
            }
        }
    }

    /**
     * Stores the selection without restyling chips or reloading the list.
     */
    @Override
    public void setArticleClass(ArticleClass articleClassSelect) {
        articleClass = articleClassSelect;
    }

    /**
     * Does nothing; the presenter field is assigned in initListener.
     */
    @Override
    public void setPresenter(ArticleContract.Presenter presenter) {
    }

    /**
     * Handles the manage button, the empty-state button and every class chip, because each of them
     * has this activity as its click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manager:
                // The second argument tells the presenter whether the viewer owns these articles.
                presenter.openManager(null, UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + ""));
                break;
            // The owner's empty-state row is bound with this activity, which is how this button's
            // click arrives here.
            case R.id.empty_button:
                presenter.publishArticle();
                break;
            case R.id.tv_article_class:
                // The tag is the chip's ArticleClass, or null for the "all" chip.
                ArticleClass articleClassTag = (ArticleClass) v.getTag();
                presenter.selectArticleClass(articleClassTag);
                break;
            default:
                break;
        }
    }


    /*
        recyclerview部分
        */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public int getItemCount() {
            // Returns articles.size() + 1 (header plus articles) unless the matching empty-state
            // check holds and no class is selected, in which case it returns 1 for the empty row.
            // Example: 3 articles gives 4 rows; with a class selected the header is kept even when
            // the check reports empty.
            return (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + "") ? !EmptyHolderButton2.isEmptyState(refreshCode, articles) || articleClass != null : !EmptyHolder.isEmptyState(refreshCode, articles) || articleClass != null) ? articles.size() + 1 : 1;
        }

        // Type 101 marks the empty row, 1 the header at position 0, and every other row falls back
        // to the default type 0 from RecyclerView.Adapter.
        @Override
        public int getItemViewType(int position) {
            if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + "")) {
                //是人自己
                return (EmptyHolderButton2.isEmptyState(refreshCode, articles) && articleClass==null) ? 101 : position == 0 ? 1 : super.getItemViewType(position);
            } else {
                return (EmptyHolder.isEmptyState(refreshCode, articles)&& articleClass==null) ? 101 : position == 0 ? 1 : super.getItemViewType(position);
            }
        }

        // Inflates by the type chosen above; only the empty row differs between owner and other
        // viewers, while the header and article rows are the same in both branches.
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            RecyclerView.ViewHolder holder;
            if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId + "")) {
                if (type == 101) {
                    holder = EmptyHolderButton2.create(PersonArticleActivity.this, viewGroup);
                } else if (type == 1) {
                    View headerView = LayoutInflater.from(PersonArticleActivity.this).inflate(R.layout.item_all_article_header, viewGroup, false);
                    holder = new ArticleHeaderHolder(headerView);
                } else {
                    View view = LayoutInflater.from(PersonArticleActivity.this).inflate(R.layout.item_all_article, viewGroup, false);
                    holder = new ArticleItemHolder(view);
                }
            } else {
                if (type == 101) {
                    holder = EmptyHolder.create(PersonArticleActivity.this, viewGroup);
                } else {
                    if (type == 1) {
                        View headerView = LayoutInflater.from(PersonArticleActivity.this).inflate(R.layout.item_all_article_header, viewGroup, false);
                        holder = new ArticleHeaderHolder(headerView);
                    } else {
                        View view = LayoutInflater.from(PersonArticleActivity.this).inflate(R.layout.item_all_article, viewGroup, false);
                        holder = new ArticleItemHolder(view);
                    }
                }
            }
            return holder;
        }

        // Binds by holder class, not by position, so an empty-state holder never reaches the
        // article branch.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有发布文章...", refreshCode);
            } else if (holder instanceof EmptyHolderButton2) {
                //登陆状态
                EmptyHolderButton2.bindWithButtons(holder, "还没有发布过文章...", refreshCode, "发布文章", "发布的文章可投稿给首页或杂志，有更多热爱故事的人读到你的佳作", PersonArticleActivity.this);
            } else if (holder instanceof ArticleHeaderHolder) {
                ((ArticleHeaderHolder) holder).headerBinding.setArticleCount(articleCount);
                // sortTextView stays null until the header has been bound once; the sort popup and
                // its click listener both read it.
                sortTextView = ((ArticleHeaderHolder) holder).headerBinding.sortBar.tvSort;
            } else {
                // Adapter position minus one is the article index; the size check skips binding
                // when the position runs past the list.
                int trueI = i - 1;
                if (articles != null && articles.size() > trueI) {
                    ArticleApi article = articles.get(trueI);
                    // The image view is hidden when the article has no image, so rows without one
                    // take no image space.
                    if (TextUtils.isEmpty(article.getImage())) {
                        ((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.ivImage.setVisibility(View.GONE);
                    } else {
                        ((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.ivImage.setVisibility(View.VISIBLE);
                    }
                    ((ArticleItemHolder) holder).itemBinding.setArticle(article);
                    ((ArticleItemHolder) holder).itemBinding.setArticle(articles.get(trueI));
                    ((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvTitle.setText(articles.get(trueI).getTitle());
                    ((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvDesc.setText(articles.get(trueI).getDesc());
                    // Each text view gets one of four colour resources, chosen by
                    // ArticleColorUtils from the article, the theme and the viewed user's id as a
                    // string.
                    ArticleColorUtils.setTextColor(((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvTitle, new int[]{R.color.main_title_normal, R.color.main_desc_normal, R.color.main_title_dark, R.color.main_title_dark_read}, PersonArticleActivity.this, articles.get(trueI), userId + "");
                    ArticleColorUtils.setTextColor(((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvDesc, new int[]{R.color.main_desc_normal, R.color.main_desc_normal, R.color.main_desc_dark, R.color.main_desc_dark_read}, PersonArticleActivity.this, articles.get(trueI), userId + "");
                    ArticleColorUtils.setTextColor(((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvReadNum, new int[]{R.color.article_read_num_normal, R.color.article_read_num_read_normal, R.color.article_read_num_dark, R.color.article_read_num_read_dark}, PersonArticleActivity.this, articles.get(trueI), userId + "");
                    ArticleColorUtils.setTextColor(((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvCommentNum, new int[]{R.color.article_read_num_normal, R.color.article_read_num_read_normal, R.color.article_read_num_dark, R.color.article_read_num_read_dark}, PersonArticleActivity.this, articles.get(trueI), userId + "");
                    ArticleColorUtils.setTextColor(((ArticleItemHolder) holder).itemBinding.swipeItem.articleItem.tvLikeNum, new int[]{R.color.article_read_num_normal, R.color.article_read_num_read_normal, R.color.article_read_num_dark, R.color.article_read_num_read_dark}, PersonArticleActivity.this, articles.get(trueI), userId + "");
                }
            }
        }


    };
    /**
     * Holds the data-bound article row; its article click is fixed to ToolbarUtils.ARTICLE_CLICK
     * when the holder is created.
     */
    private class ArticleItemHolder extends RecyclerView.ViewHolder {

        private ItemAllArticleBinding itemBinding;

        public ArticleItemHolder(View itemView) {
            super(itemView);
            itemBinding = DataBindingUtil.bind(itemView);
            itemBinding.swipeItem.articleItem.setClick(ToolbarUtils.ARTICLE_CLICK);
        }
    }

    /**
     * Holds the header binding, which shows the article count and contains the sort bar whose
     * label becomes sortTextView.
     */
    private class ArticleHeaderHolder extends RecyclerView.ViewHolder {

        HeaderAllArticleBinding headerBinding;

        public ArticleHeaderHolder(View headerView) {
            super(headerView);
            headerBinding = DataBindingUtil.bind(headerView);
        }
    }

}
