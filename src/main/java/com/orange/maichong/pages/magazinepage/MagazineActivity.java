/*
 * Shows one magazine as a full-screen list whose first row is a header with the cover, the editors
 * and either subscribe or owner controls, and whose other rows are its articles. A
 * MagazinePresenter built from the id in the launching intent does the loading and calls back
 * through the View2 methods. Those methods store the magazine and the article list in fields and
 * notify the adapter. Binding the header row saves its views in fields, so the expand animation,
 * the blur capture, the zoom-to-refresh and the progress reset can reach them later. Swipe-list
 * taps go to the skip listener, which uses this activity's package-private fields and dialogs.
 * Column and page state live here, and every reload starts again at page 1.
 */
package com.orange.maichong.pages.magazinepage;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ActivityMagazineBinding;
import com.orange.maichong.databinding.ArticleItemBinding;
import com.orange.maichong.databinding.MagazineHeaderBinding;
import com.orange.maichong.databinding.MagazineMenuBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.BlurUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import utils.NumUtil;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.CircularProgressBar;
import com.orange.maichong.widget.ClickSpan;
import com.orange.maichong.widget.ImgListView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class MagazineActivity extends BaseActivity implements View.OnClickListener,
        MagazineContract.View2 {
    private ActivityMagazineBinding binding;
    private MagazineMenuBinding menuBinding;
    /**
     * Package-private, like several fields below, because the skip listener reads and writes it
     * directly.
     */
    String magazineId;
    MagazineContract.Presenter presenter;
    MookApi magazine;
    List<ArticleApi> articles;

    private View headerView;
    private View coverView;
    private View shadowView;
    private ImageView coverImage;
    private CircularProgressBar progressBar;

    private Dialog columnDialog;

    /**
     * Holds the first non-zero scroll state seen. It is only written while it is still 0, so after
     * the first scroll it stays set and turns on the top-bar check in onScrolled.
     */
    private int scrollState;

    /**
     * Next page to request. Every reload resets it to 1, and the presenter moves it forward
     * through setPageIndex.
     */
    private int pageIndex = 1;
    /**
     * Null or empty means all articles are listed. Otherwise it holds the id of the column picked
     * in the column dialog, and pull-up and reloads follow that column.
     */
    private String columnId;

    /**
     * Comes from the presenter and is applied to the header binding each time the header row is
     * bound.
     */
    private int headerState;

    private View statusCancelView;
    private Dialog statusDialog;


    private ImageView contentToggleIcon;
    private TextView contentText;

    /**
     * Adapter position 0 is always the header, and article i sits at position i + 1, so every
     * article lookup subtracts one. With three articles the list has four rows, and position 2
     * shows articles.get(1).
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // getItemViewType returns 0 only for position 0, so exactly one header holder is
            // created per bind of that row.
            if (viewType == 0) {
                View headerView = LayoutInflater.from(MagazineActivity.this)
                        .inflate(R.layout.item_magazine_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
            } else {
                View articleView = LayoutInflater.from(MagazineActivity.this)
                        .inflate(R.layout.item_magazine_article_normal, parent, false);
                viewHolder = new ArticleViewHolder(articleView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The owner layout is used only when the magazine is loaded, showMagazine has found a
            // chief editor and the session marks this magazine as the user's own. It shows owner
            // actions and info and hides the subscribe button and the reprint row.
            if (holder instanceof HeaderViewHolder && magazine != null && chiefEditor != null &&
                    UserSession.isOwnMook(magazineId)) {
                ((HeaderViewHolder) holder).binding.setMagazine(magazine);
                // These header views are kept in fields so that toggleContentExpand, the blur
                // capture, the animations and stopProgress can use them after binding. Until a
                // header is bound they stay null.
                headerView = ((HeaderViewHolder) holder).binding.header.headerContent;
                coverView = ((HeaderViewHolder) holder).binding.header.coverLayout;
                shadowView = ((HeaderViewHolder) holder).binding.header.shadow;
                coverImage = ((HeaderViewHolder) holder).binding.header.blurImage;
                progressBar = ((HeaderViewHolder) holder).binding.header.progressBar;
                // Passes the cover and zoom views to the list, then attaches a fresh zoom
                // listener. This repeats on every header bind.
                binding.refreshView.getRefreshableView()
                        .bindHeadView(coverView, ((HeaderViewHolder) holder).binding.header.zoomView);
                setupZoomListener();
                showChiefEditor(magazine.getAuthorList(), ((HeaderViewHolder) holder).binding.header.chiefEditor);
                showEditors(magazine.getAuthorList(), ((HeaderViewHolder) holder).binding.header.editors);
                ((HeaderViewHolder) holder).binding.header.reprintText.setText(" 转载");
                String followCount = NumUtil.getNum(magazine.getFollowCount());
                ((HeaderViewHolder) holder).binding.header.setSubscribeText(followCount + " 订阅");
                ((HeaderViewHolder) holder).binding.header.subscribeButton.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).binding.header.magazineInfo.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).binding.header.magazineInfo
                        .setText(StringUtils.formatMagazineInfo(magazine));
                ((HeaderViewHolder) holder).binding.header.ownerActions.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).binding.header.ownerInfo.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).binding.header.setHeaderState(headerState);
                contentToggleIcon = ((HeaderViewHolder) holder).binding.header.contentToggle;
                contentText = ((HeaderViewHolder) holder).binding.header.contentText;
                ((HeaderViewHolder) holder).binding.header.reprintLayout.setVisibility(View.GONE);
            } else if (holder instanceof HeaderViewHolder && magazine != null) {
                progressBar = ((HeaderViewHolder) holder).binding.header.progressBar;
                coverImage = ((HeaderViewHolder) holder).binding.header.blurImage;
                shadowView = ((HeaderViewHolder) holder).binding.header.shadow;
                coverView = ((HeaderViewHolder) holder).binding.header.coverLayout;
                contentToggleIcon = ((HeaderViewHolder) holder).binding.header.contentToggle;
                contentText = ((HeaderViewHolder) holder).binding.header.contentText;
                headerView=((HeaderViewHolder) holder).binding.header.headerContent;
                binding.refreshView.getRefreshableView()
                        .bindHeadView(coverView, ((HeaderViewHolder) holder).binding.header.zoomView);
                ((HeaderViewHolder) holder).binding.header.setHeaderState(headerState);
                ((HeaderViewHolder) holder).binding.setMagazine(magazine);
                setupZoomListener();
                showChiefEditor(magazine.getAuthorList(), ((HeaderViewHolder) holder).binding.header.chiefEditor);
                showEditors(magazine.getAuthorList(), ((HeaderViewHolder) holder).binding.header.editors);
                String followCount = NumUtil.getNum(magazine.getFollowCount());
                // Own or managed magazines show the reprint row. Other magazines hide it and get a
                // different label text.
                if (UserSession.isOwnMook(magazineId) || UserSession.isManagedMook(magazineId)) {
                    ((HeaderViewHolder) holder).binding.header.reprintLayout.setVisibility(View.VISIBLE);
                    ((HeaderViewHolder) holder).binding.header.reprintText.setText(" 转载");
                } else {
                    ((HeaderViewHolder) holder).binding.header.reprintText.setText(" 投稿");
                    ((HeaderViewHolder) holder).binding.header.reprintLayout.setVisibility(View.GONE);
                }

                // The label, background and text colour of the subscribe button follow the
                // session's subscribed set. When not subscribed, the text colour also depends on
                // whether the dark theme is active.
                if (UserSession.isSubscribed(magazineId)) {
                    ((HeaderViewHolder) holder).binding.header.setSubscribeText("已订阅" + followCount);
                    ((HeaderViewHolder) holder).binding.header.subscribeButton
                            .setBackgroundResource(R.drawable.shape_magazine_reprint);
                    ((HeaderViewHolder) holder).binding.header.subscribeButton
                            .setTextColor(getResources().getColor(R.color.color_select_blue));
                } else {
                    ((HeaderViewHolder) holder).binding.header.setSubscribeText("+订 阅" + followCount);
                    ((HeaderViewHolder) holder).binding.header.subscribeButton
                            .setBackgroundResource(R.drawable.shape_magazine_manger);
                    if(Theme.DARK.equals(ThemeUtils.getTheme(MagazineActivity.this))) {
                        ((HeaderViewHolder) holder).binding.header.subscribeButton
                                .setTextColor(getResources().getColor(R.color.activity_background_dark));
                    } else {
                        ((HeaderViewHolder) holder).binding.header.subscribeButton
                                .setTextColor(getResources().getColor(R.color.white));
                    }
                }
                ((HeaderViewHolder) holder).binding.header.subscribeButton.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).binding.header.ownerActions.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).binding.header.magazineInfo.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).binding.header.ownerInfo.setVisibility(View.GONE);
            } else if (holder instanceof ArticleViewHolder &&
                    articles != null && articles.size() > 0) {
                // Rows alternate background by adapter position. Odd positions, including the
                // first article at position 1, get the plain background, and even ones get the
                // subscribe colour, each with a dark-theme variant. The front and back of a swipe
                // row are painted the same.
                if (position % 2 == 1) {
                    if(Theme.DARK.equals(ThemeUtils.getTheme(MagazineActivity.this))) {
                        ((ArticleViewHolder) holder).binding.front.container
                                .setBackgroundResource(R.color.activity_background_dark);
                        ((ArticleViewHolder) holder).binding.back.getRoot()
                                .setBackgroundResource(R.color.activity_background_dark);
                    } else {
                        ((ArticleViewHolder) holder).binding.front.container
                                .setBackgroundResource(R.color.white);
                        ((ArticleViewHolder) holder).binding.back.getRoot()
                                .setBackgroundResource(R.color.white);
                    }
                } else {
                    if(Theme.DARK.equals(ThemeUtils.getTheme(MagazineActivity.this))) {
                        ((ArticleViewHolder) holder).binding.front.container
                                .setBackgroundResource(R.color.subscribe_dark);
                        ((ArticleViewHolder) holder).binding.back.getRoot()
                                .setBackgroundResource(R.color.subscribe_dark);
                    } else {
                        ((ArticleViewHolder) holder).binding.front.container
                                .setBackgroundResource(R.color.subscribe_normal);
                        ((ArticleViewHolder) holder).binding.back.getRoot()
                                .setBackgroundResource(R.color.subscribe_normal);
                    }
                }

                // Article type 2 shows the top label and switches the label of the back view's top
                // button. skip uses the same check to choose between the cancel-top dialog and the
                // top dialog.
                if (articles.get(position - 1).getMookArticleType() == 2) {
                    ((ArticleViewHolder) holder).binding.front.topLabel.setVisibility(View.VISIBLE);
                    ((ArticleViewHolder) holder).binding.back.topButton.setText("取消头条");
                } else {
                    ((ArticleViewHolder) holder).binding.front.topLabel.setVisibility(View.GONE);
                    ((ArticleViewHolder) holder).binding.back.topButton.setText("头条");
                }
                // The image view is hidden when the article has no image, so rows without one
                // collapse.
                if (StringUtils
                        .isNotEmpty(articles.get(position - 1).getImage())) {
                    ((ArticleViewHolder) holder).binding.front.articleImage.setVisibility(View.VISIBLE);
                } else {
                    ((ArticleViewHolder) holder).binding
                            .front.articleImage.setVisibility(View.GONE);
                }
                ((ArticleViewHolder) holder).binding.setArticle(articles.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Adds one row for the header. articles must be non-null before the adapter is
            // attached, which initListener ensures.
            return articles.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    };
    Dialog reprintDialog;
    private View reprintCancelView;
    private View topCancelView;
    private View topSureView;
    Dialog topDialog;
    /**
     * Id of the article whose top button was tapped. skip sets it before showing the top or
     * cancel-top dialog, and their confirm handlers pass it to the presenter.
     */
    String selectedArticleId;
    private View deleteCancelView;
    View deleteSureView;
    Dialog deleteDialog;
    Dialog cancelTopDialog;
    private View cancelTopCancelView;
    private View cancelTopSureView;
    Dialog expiredDialog;
    private View expiredCancelView;
    private View expiredSureView;
    /**
     * Latest zoom factor reported while the progress bar is idle. The zoom release checks it and
     * resets it to 0 after starting a refresh.
     */
    private float zoomFraction;
    /**
     * Set in showMagazine. The owner header layout needs it to be non-null.
     */
    private User chiefEditor;
    /**
     * True while the header content is expanded. Most taps and any scroll state change collapse it
     * first.
     */
    boolean contentExpanded = false;

    @Override
    public void setPresenter(MagazineContract.Presenter presenter) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window runs full screen, and the toolbar set up in initData sits inside the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        binding =
                (ActivityMagazineBinding) DataBindingUtil
                        .setContentView(this, R.layout.activity_magazine);
        binding.setClick(this);
        // initView must run before initListener, because initListener uses the menuBinding created
        // in initView.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // Each dialog is created once here and reused. Its cancel and sure views are looked up by
        // id and wired to the handlers below.
        columnDialog = DialogUtils.createColumnDialog(this);
        menuBinding = (MagazineMenuBinding) DataBindingUtil.bind(columnDialog.findViewById(R.id.rl_root));
        menuBinding.setClick(this);
        menuBinding.setSelectedIndex(0);

        statusDialog = DialogUtils.createStatusDialog(this);
        statusCancelView = statusDialog.findViewById(R.id.tv_cancel);
        statusCancelView.setOnClickListener(this::onStatusCancel);

        reprintDialog = DialogUtils.createReprintDialog(this);
        reprintCancelView = reprintDialog.findViewById(R.id.tv_cancel);
        reprintCancelView.setOnClickListener(this::onReprintCancel);

        topDialog = DialogUtils.createTopDialog(this);
        topCancelView = topDialog.findViewById(R.id.tv_cancel);
        topSureView = topDialog.findViewById(R.id.tv_sure);
        topCancelView.setOnClickListener(this::onTopCancel);
        topSureView.setOnClickListener(this::onTopSure);

        deleteDialog = DialogUtils.createDeleteDialog(this);
        deleteCancelView = deleteDialog.findViewById(R.id.tv_cancel);
        deleteSureView = deleteDialog.findViewById(R.id.tv_sure);
        deleteCancelView.setOnClickListener(this::onDeleteCancel);
        deleteSureView.setOnClickListener(this::onDeleteSure);

        cancelTopDialog = DialogUtils.createCancelTopDialog(this);
        cancelTopCancelView = cancelTopDialog.findViewById(R.id.tv_cancel);
        cancelTopSureView = cancelTopDialog.findViewById(R.id.tv_sure);
        cancelTopCancelView.setOnClickListener(this::onCancelTopCancel);
        // The cancel-top dialog's confirm button goes to onReprintSure, which asks the presenter
        // to cancel the top status of the selected article.
        cancelTopSureView.setOnClickListener(this::onReprintSure);

        expiredDialog = DialogUtils.createExpiredDialog(this);
        expiredCancelView = expiredDialog.findViewById(R.id.tv_cancel);
        expiredSureView = expiredDialog.findViewById(R.id.tv_sure);
        expiredCancelView.setOnClickListener(this::onExpiredCancel);
        expiredSureView.setOnClickListener(this::onExpiredSure);
    }

    final void onStatusCancel(View v) {
        statusDialog.dismiss();
    }

    final void onReprintCancel(View v) {
        reprintDialog.dismiss();
    }

    final void onTopCancel(View v) {
        topDialog.dismiss();
    }

    private void onTopSure(View v) {
        // The dialog is not dismissed here. refreshAfterAction dismisses both top dialogs and
        // reloads the list.
        presenter.setTop(selectedArticleId);
    }

    private void onDeleteCancel(View v) {
        deleteDialog.dismiss();
    }

    private void onDeleteSure(View v) {
        // The tag holds the adapter position that skip.onClickBackView stored, so the article
        // index is position - 1. The position itself is passed on so that removeArticle can remove
        // the same row.
        int position = (Integer) v.getTag();
        presenter.deleteArticle(articles.get(position - 1).getId(), position);
        deleteDialog.dismiss();
    }

    private void onCancelTopCancel(View v) {
        cancelTopDialog.dismiss();
    }

    private void onReprintSure(View v) {
        presenter.cancelTop(selectedArticleId);
    }

    private void onExpiredCancel(View v) {
        expiredDialog.dismiss();
    }

    private void onExpiredSure(View v) {
        expiredDialog.dismiss();
        // The dialog is closed first, then the presenter is asked to reapply.
        presenter.reapply();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, MagazineActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including returns from other screens. presenter exists by then
        // because onCreate builds it in initListener.
        presenter.start();
    }

    @Override
    public void initListener() {
        // Must be assigned before the adapter is attached, because getItemCount reads
        // articles.size().
        articles = new ArrayList<>();
        binding.refreshView.getRefreshableView().setStationaryPosition(2);
        binding.refreshView.setAdapter(adapter);
        // The magazine id is parsed from the intent's data string, and the presenter is bound to
        // it for the life of the activity.
        magazineId = SchemeUtil.getId(getIntent().getDataString());
        presenter = new MagazinePresenter(magazineId, this);
        menuBinding.cancelView.setOnClickListener(this::onColumnDialogCancel);
        binding.refreshView.getRefreshableView().setSwipeListViewListener(new skip(this));
        // Pulling stays disabled until the presenter enables it through setRefreshMode.
        binding.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        binding.refreshView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                        // Pull-up loads page pageIndex, either from all articles or from the
                        // selected column, depending on columnId.
                        if (TextUtils.isEmpty(columnId)) {
                            presenter.loadArticles(pageIndex);
                        } else {
                            presenter.loadColumnArticles(columnId, pageIndex);
                        }
                    }
                });
        binding.backTop.setOnClickListener(this::scrollToTop);
        binding.refreshView
                .setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Latches the first non-zero state, so onScrolled does nothing until the
                        // user has scrolled once.
                        if (scrollState == 0) {
                            scrollState = newState;
                        }
                        // Any scroll state change collapses expanded header content.
                        if (contentExpanded) {
                            toggleContentExpand();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (scrollState != 0) {
                            int firstItemPosition = ((LinearLayoutManager)
                                    binding.refreshView.getRefreshableView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                            // The top bar and back-to-top button appear only once the first fully
                            // visible row is at position 3 or beyond, that is, after the header
                            // and the first two articles have scrolled past.
                            if (firstItemPosition > 2) {
                                binding.topBar.setVisibility(View.VISIBLE);
                                binding.backTop.setVisibility(View.VISIBLE);
                            } else {
                                binding.topBar.setVisibility(View.GONE);
                                binding.backTop.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        //判断我的杂志并且是第一次进入弹出引导蒙板
        if(UserSession.isOwnMook(magazineId) && PrefUtils.isFirstTime(this, "magazinePb")) {
            binding.guideMask.setVisibility(View.VISIBLE);
            // The flag is marked as soon as the mask is shown, so for this key the mask appears
            // only once.
            PrefUtils.markShown(this, "magazinePb");
        } else {
            binding.guideMask.setVisibility(View.GONE);
        }
    }

    private void onColumnDialogCancel(View v) {
        columnDialog.dismiss();
    }

    private void scrollToTop(View v) {
        binding.refreshView.getRefreshableView().scrollToPosition(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 38 reloads the magazine and page 1 of all articles and sets the menu selection
        // back to its first entry. Result 210 reloads page 1 of whichever list is current. Other
        // codes are ignored.
        if (resultCode == 38) {
            presenter.refreshMagazine();
            pageIndex = 1;
            presenter.loadArticles(pageIndex);
            menuBinding.setSelectedIndex(0);
        } else if (resultCode == 210) {
            if (columnId == null) {
                pageIndex = 1;
                presenter.loadArticles(pageIndex);
            } else {
                pageIndex = 1;
                presenter.loadColumnArticles(columnId, pageIndex);
            }
        }
    }

    /**
     * Does nothing until a header with content text has been bound. Expanding first jumps to the
     * top and queues a blur capture of the header. Both directions run a 200 ms animator and flip
     * contentExpanded at once, so a second call during the animation starts the opposite
     * animation.
     */
    final void toggleContentExpand() {
        if (contentText != null && !contentExpanded) {
            binding.refreshView.getRefreshableView().scrollToPosition(0);
            cacheHeaderBitmap();
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
            animator.addUpdateListener(this::applyExpandAnimation);
            animator.start();
            contentExpanded = true;
        } else if (contentText != null && contentExpanded) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
            animator.addUpdateListener(this::applyCollapseAnimation);
            animator.start();
            contentExpanded = false;
        }
    }

    private void applyExpandAnimation(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // The line count grows from 2 to 20. At fraction 0.5 it is 2 + 9 = 11 lines.
        contentText.setLines((int) (2 + 18 * fraction));
        // Cover and image heights grow from 280 dp toward the full screen height. If 280 dp is 840
        // px on a 1920 px screen, fraction 0.5 gives 840 + 0.5 * 1080 = 1380 px.
        FrameLayout.LayoutParams coverParams = new FrameLayout
                .LayoutParams(-1, (int) (DensityUtil.toPixel(this, 280) + fraction * (DensityUtil.getScreenHeight(MagazineActivity.this) -
                DensityUtil.toPixel(this, 280))));
        coverView.setLayoutParams(coverParams);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout
                .LayoutParams(-1, (int) (DensityUtil.toPixel(this, 280) + fraction * (DensityUtil.getScreenHeight(MagazineActivity.this) -
                DensityUtil.toPixel(this, 280))));
        coverImage.setLayoutParams(imageParams);
        // The shadow fades in only over the last fifth. Fraction 0.9 gives (0.9 - 0.8) * 5 = 0.5,
        // and 1.0 gives 1.
        if (fraction > 0.8) {
            shadowView.setAlpha((fraction - 0.8f) * 5);
        }
        contentToggleIcon.setImageResource(R.mipmap.magazine_content_close);
        // The blurred cover image fades in over the whole animation.
        coverImage.setAlpha(fraction);
    }

    private void applyCollapseAnimation(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // Mirrors the expand step. Lines shrink from 20 back to 2 and the heights return to 280
        // dp.
        contentText.setLines((int) (2 + 18 * (1 - fraction)));
        FrameLayout.LayoutParams coverParams = new FrameLayout
                .LayoutParams(-1, (int) (DensityUtil.toPixel(this, 280) + (1 - fraction) * (DensityUtil.getScreenHeight(MagazineActivity.this) -
                DensityUtil.toPixel(this, 280))));
        coverView.setLayoutParams(coverParams);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout
                .LayoutParams(-1, (int) (DensityUtil.toPixel(this, 280) + (1 - fraction) * (DensityUtil.getScreenHeight(MagazineActivity.this) -
                DensityUtil.toPixel(this, 280))));
        coverImage.setLayoutParams(imageParams);
        // The shadow is left as it was until fraction 0.8, then drops to 0 over the last fifth.
        // Fraction 0.9 gives (1 - 0.9) * 5 = 0.5.
        if (fraction > 0.8) {
            shadowView.setAlpha((1 - fraction) * 5);
        }
        contentToggleIcon.setImageResource(R.mipmap.magazine_content_open);
        coverImage.setAlpha(1 - fraction);
    }

    private void cacheHeaderBitmap() {
        headerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the blur runs once per expand, on
                        // the first draw after the jump to the top.
                        headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        headerView.buildDrawingCache();
                        // The header's drawing cache is blurred into coverImage, which the expand
                        // animation then fades in.
                        BlurUtils.blur(headerView.getDrawingCache(), coverImage, MagazineActivity.this);
                        return true;
                    }
                });
    }

    /**
     * When several users have author status "1", the last one wins. If none matches, the text view
     * keeps whatever text it already had.
     */
    private void showChiefEditor(List<User> users, TextView tv_chief) {
        User chief = null;
        if (users != null) {
            for (User user : users) {
                if ("1".equals(user.getAuthorStatus())) {
                    chief = user;
                }
            }
        }
        if (chief != null) {
            SpannableString spannableString = new SpannableString("主编：" + chief.getNickname());
            // The span starts at 3 to skip the three-character prefix and covers only the
            // nickname, so only the name is clickable.
            spannableString.setSpan(new AuthorLinkSpan(chief.getLink()), 3, 3 + chief.getNickname()
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_chief.setText(spannableString);
            tv_chief.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Uses the same selection rule as showChiefEditor. Returns null when the list is null or no
     * user matches.
     */
    private User findChiefEditor(List<User> users) {
        User chief = null;
        if (users != null) {
            for (User user : users) {
                if ("1".equals(user.getAuthorStatus())) {
                    chief = user;
                }
            }
        }
        return chief;
    }

    /**
     * Link span used for editor names. It collapses expanded header content before opening the
     * author's link.
     */
    private class AuthorLinkSpan extends ClickSpan {
        private String link;

        public AuthorLinkSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
            if (contentExpanded) {
                toggleContentExpand();
            }
            IntentUtils.openLink(MagazineActivity.this, link);
        }
    }

    /**
     * Collects users with status "1" whose author status is not "1" and joins their nicknames,
     * each followed by a space. Every name gets its own link span.
     */
    private void showEditors(List<User> users, TextView tv_editor) {
        List<User> editors = new ArrayList<>();
        String names = "";
        if (users != null) {
            for (User user : users) {
                if ("1".equals(user.getStatus()) && !"1".equals(user.getAuthorStatus())) {
                    names += user.getNickname() + " ";
                    editors.add(user);
                }
            }
        }
        if (TextUtils.isEmpty(names)) {
            // INVISIBLE rather than GONE, so the view still takes up its space when there are no
            // editors.
            tv_editor.setVisibility(View.INVISIBLE);
        } else {
            tv_editor.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("编辑：" + names);
            int start = 3;
            for (int i = 0; i < editors.size(); i++) {
                // Spans step past each name plus its space. For editors "Ann" and "Bo", the text
                // after the prefix is "Ann Bo ", which gives spans [3,6) and [7,9).
                spannableString.setSpan(new AuthorLinkSpan(editors.get(i).getLink()), start, start +
                        editors.get(i).getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += editors.get(i).getNickname().length() + 1;
            }
            tv_editor.setText(spannableString);
            tv_editor.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the column dialog also collapses expanded content.
            case R.id.tv_column:
                columnDialog.show();
                if (contentExpanded) {
                    toggleContentExpand();
                }
                break;
            // All articles: clears the column, selects the first menu entry and reloads page 1.
            case R.id.tv_all_article:
                pageIndex = 1;
                columnId = null;
                menuBinding.setSelectedIndex(0);
                presenter.loadArticles(pageIndex);
                columnDialog.dismiss();
                break;
            // tv_columnN picks column N - 1 and menu index N, but only when the column list has at
            // least N entries. Otherwise the tap does nothing and the dialog stays open.
            case R.id.tv_column1:
                if (magazine != null && magazine.getColumnList() != null && magazine
                        .getColumnList().size() > 0) {
                    menuBinding.setSelectedIndex(1);
                    columnId = magazine.getColumnList().get(0).getId();
                    pageIndex = 1;
                    presenter.loadColumnArticles(columnId, pageIndex);
                    columnDialog.dismiss();
                }
                break;
            case R.id.tv_column2:
                if (magazine != null && magazine.getColumnList() != null && magazine
                        .getColumnList().size() > 1) {
                    menuBinding.setSelectedIndex(2);
                    columnId = magazine.getColumnList().get(1).getId();
                    pageIndex = 1;
                    presenter.loadColumnArticles(columnId, pageIndex);
                    columnDialog.dismiss();
                }
                break;
            case R.id.tv_column3:
                if (magazine != null && magazine.getColumnList() != null && magazine
                        .getColumnList().size() > 2) {
                    menuBinding.setSelectedIndex(3);
                    columnId = magazine.getColumnList().get(2).getId();
                    pageIndex = 1;
                    presenter.loadColumnArticles(columnId, pageIndex);
                    columnDialog.dismiss();
                }
                break;
            case R.id.tv_column4:
                if (magazine != null && magazine.getColumnList() != null && magazine
                        .getColumnList().size() > 3) {
                    menuBinding.setSelectedIndex(4);
                    columnId = magazine.getColumnList().get(3).getId();
                    pageIndex = 1;
                    presenter.loadColumnArticles(columnId, pageIndex);
                    columnDialog.dismiss();
                }
                break;
            case R.id.tv_column5:
                if (magazine != null && magazine.getColumnList() != null && magazine
                        .getColumnList().size() > 4) {
                    menuBinding.setSelectedIndex(5);
                    columnId = magazine.getColumnList().get(4).getId();
                    pageIndex = 1;
                    presenter.loadColumnArticles(columnId, pageIndex);
                    columnDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void showMagazine(MookApi magazine) {
        // May be null. The header row is still notified, and onBindViewHolder then binds nothing
        // for it.
        this.magazine = magazine;
        if (this.magazine != null) {
            // The chief editor found here decides the owner layout, and the column list feeds the
            // column dialog's menu.
            chiefEditor = findChiefEditor(magazine.getAuthorList());
            menuBinding.setColumns(magazine.getColumnList());
        }
        adapter.notifyItemChanged(0);
    }

    @Override
    public void setSubscribeCount(int count) {
        this.refreshCode = count;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    @Override
    public void finishRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void onLoadMoreState(int pageSize) {
        // The loading footer is shown only when some articles are already listed.
        if (articles.size() > 0) {
            binding.refreshView.showFooterLoading();
        }
    }

    @Override
    public void showArticles(List<ArticleApi> articles) {
        // Keeps the given list object itself. The adapter and skip read this field from now on.
        this.articles = articles;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendArticles(List<ArticleApi> articles) {
        ListUtils.appendAndNotify(this.articles, articles, adapter);
    }

    @Override
    public void stopProgress() {
        // Null until the header row has been bound.
        if (progressBar != null)
            progressBar.resetArc();
    }

    @Override
    public void setHeaderState(int headerState) {
        // Only stored here. It takes effect the next time the header row is bound.
        this.headerState = headerState;
    }

    @Override
    public void refreshAfterAction() {
        // Closes whichever top dialog is open, then reloads page 1 of the current list.
        topDialog.dismiss();
        cancelTopDialog.dismiss();
        if (columnId == null) {
            pageIndex = 1;
            presenter.loadArticles(pageIndex);
        } else {
            pageIndex = 1;
            presenter.loadColumnArticles(columnId, pageIndex);
        }
    }


    @Override
    public void removeArticle(int position) {
        // Closes any swiped-open rows first. position is an adapter position, so the article index
        // is one less.
        binding.refreshView.getRefreshableView().closeOpenedItems();
        articles.remove(position - 1);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void toggleSubscribe(boolean subscribe) {
        if (subscribe) {
            // The follow count and the session's subscribed set are changed locally, and the
            // header is rebound to show them.
            magazine.setFollowCount(magazine.getFollowCount() + 1);
            UserSession.addSubscribed(magazine.getId());
            adapter.notifyItemChanged(0);
        } else {
            magazine.setFollowCount(magazine.getFollowCount() - 1);
            UserSession.removeSubscribed(magazine.getId());
            adapter.notifyItemChanged(0);
        }
        adapter.notifyItemChanged(0);
    }

    @Override
    public void showStatusDialog() {
        // Marks the magazine with status 1 locally, so header and status checks in skip see it
        // without a reload.
        magazine.setStatus(1);
        statusDialog.show();
        adapter.notifyItemChanged(0);
    }

    /**
     * Holds the header row's binding, which onBindViewHolder uses to reach the header's subviews.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        MagazineHeaderBinding binding;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            binding = (MagazineHeaderBinding) DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the binding of an article row's front and back views.
     */
    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        ArticleItemBinding binding;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }

    }

    private void setupZoomListener() {
        binding.refreshView.getRefreshableView().setOnZoomListener(new ImgListView
                .OnZoomListener() {
            @Override
            public void onZoomChanged(float x) {
                // Tracks the zoom only while the progress bar is idle. The arc end is 900 * (x -
                // 1), so x = 1.2 gives 180 and x = 1.3 gives 270.
                if (!progressBar.getState()) {
                    zoomFraction = x;
                    progressBar.setEndRangle((int) (300 * 3 * (x - 1)));
                }
            }

            @Override
            public void onZoomRelease() {
                // A release at 1.3 or more puts the progress bar in its busy state, which stops
                // onZoomChanged from tracking, and reloads the magazine and page 1 of the current
                // list. Smaller pulls do nothing.
                if (zoomFraction >= 1.3) {
                    progressBar.setState(true);
                    presenter.refreshMagazine();
                    if (columnId == null) {
                        pageIndex = 1;
                        presenter.loadArticles(pageIndex);
                    } else {
                        pageIndex = 1;
                        presenter.loadColumnArticles(columnId, pageIndex);
                    }
                    zoomFraction = 0;
                }
            }
        });
    }

}
