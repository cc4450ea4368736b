/*
 * Shows one user's profile page as a pull-to-refresh RecyclerView whose row 0 is a header and
 * whose other rows come from one of three lists, picked by currentTab: articles, magazines or
 * subscription activity. The activity implements PersonView. PersonPresenterImpl, built from the
 * id in the launching uri, loads data and hands it back through setters such as setArticles,
 * appendMagazines and setHasMoreSubs. The activity keeps the lists, page numbers and counts that
 * the adapter reads. onCreate must run initView before initListener, because initListener wires up
 * the photo dialog views that initView looks up. The header's radio group and a sticky copy are
 * kept in step, and pulling the header far enough reloads the profile and the first page of the
 * current tab.
 */
package com.orange.maichong.pages.personpage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder2;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.PersonActivityBinding;
import com.orange.maichong.databinding.PersonArticleItemBinding;
import com.orange.maichong.databinding.PersonHeaderBinding;
import com.orange.maichong.databinding.PersonMagazineItemBinding;
import com.orange.maichong.databinding.PersonSubArticleItemBinding;
import com.orange.maichong.databinding.PersonSubMagazineItemBinding;
import com.orange.maichong.databinding.PersonSubPersonItemBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ArticleColorUtils;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.PersonRecyclerView;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.pages.personpage.PersonContract.PersonPresenter;
import com.orange.maichong.pages.personpage.PersonContract.PersonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from the data-bound layout, the header views and the article-class buttons
 * through onClick. As PersonView it is the target of every presenter callback below.
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener, PersonView {

    /**
     * Root binding for the activity layout; it holds the list (rvPerson), the title bar, the
     * sticky tabs (rgTabs, llStickyTabs) and the zoom progress view.
     */
    private PersonActivityBinding binding;

    /**
     * Created in initListener. Any use before that would throw, and onResume depends on onCreate
     * having run first.
     */
    private PersonPresenter presenter;

    /**
     * Profile shown in the header. It starts from the cached JSON for personUri and is replaced by
     * showUser. onClick does nothing while it is null.
     */
    private User user;

    /**
     * Id taken from the launching uri. Comparing it with the logged-in user's id decides between
     * the owner's view (edit tools, background picker) and a visitor's view (chat, follow).
     */
    private String userId;

    /**
     * Data string of the launching intent. It is the key for the cached user JSON and the source
     * of userId.
     */
    private String personUri;

    //记录当前用户的tab的位置  0号为文章  1号为杂志   2为订阅
    private int currentTab = 0;

    /**
     * Article rows. Adapter position p shows articles.get(p - 1), because position 0 is the
     * header.
     */
    private List<ArticleApi> articles;
    //当前用户分页页码
    private int articlePage = 1;
    //判断是否滑动到底部
    private boolean hasMoreArticles = false;
    //杂志列表
    private List<MookApi> mookList;
    //杂志页码
    private int magazinePage = 1;
    //判断是否滑动到底部
    private boolean hasMoreMagazines = false;
    //订阅列表
    private List<SubscribeData> subscribeList;
    //订阅页码
    private int subPage = 1;

    /**
     * Totals reported by the presenter, one per tab. EmptyHolder2.isEmptyState uses them together
     * with the matching list to decide whether the tab shows a single empty row.
     */
    private int articleCount;
    private int magazineCount;
    private int subCount;

    //判断是否滑动到底部
    private boolean hasMoreSubs = false;

    /**
     * Categories shown as extra buttons under the article tab. addArticleClassTabs rebuilds the
     * buttons each time the header is bound.
     */
    private List<ArticleClass> articleClasses;

    /**
     * Tab group inside the header row. It stays null until the adapter binds position 0, so the
     * scroll and tab listeners check it before use.
     */
    private RadioGroup headerRadioGroup;

    //放大加载缩放阀值
    private float zoomRatio;

    /**
     * Owner-only dialog for changing the background. Its three option views are looked up once in
     * initView and wired in initListener.
     */
    private Dialog photoDialog;
    private View cancelView;
    private View photoView;
    private View cameraView;

    //需要缩放回弹的控件
    private View headerBackgroundView;

    /**
     * Set in onRelease when the pull went far enough, and consumed once in onZoomReset. This means
     * a reload starts only after the header has sprung back.
     */
    private boolean refreshTriggered = false;

    /**
     * The presenter is constructed in initListener; this callback leaves the field unchanged.
     */
    @Override
    public void setPresenter(PersonPresenter presenter) {
    }

    /**
     * Image file path from FileUtil.getImgPath("background"). The camera writes to it, and
     * onActivityResult uploads it under request code 10.
     */
    private String backgroundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bars become translucent on KitKat and later. The binding's
        // immersive flag lets the layout allow for them. Older versions get immersive false.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_person);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            binding.setImmersive(true);
        } else {
            binding.setImmersive(false);
        }
        binding.setClick(this);
        // Order matters here: initListener calls setOnClickListener on the dialog views that
        // initView has just found.
        initData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // DialogUtils builds the dialog. The three option views are read from it by id so that
        // initListener can attach method-reference listeners.
        photoDialog = DialogUtils.createPhotoDialog(this);
        cancelView = photoDialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = photoDialog.findViewById(R.id.tv_dialog_camera);
        photoView = photoDialog.findViewById(R.id.tv_dialog_photo);
    }

    @Override
    public void initData() {
        //初始化toolBar
        ToolbarUtils.initBack(binding.ivBack, this);
    }

    /**
     * Cancel option: closes the dialog without any other action.
     */
    private void onCancelDialog(View view) {
        photoDialog.dismiss();
    }

    /**
     * Album option: starts the album picker, then closes the dialog. The picked image comes back
     * through onActivityResult.
     */
    private void onPickPhoto(View view) {
        IntentUtils.openAlbum(this);
        photoDialog.dismiss();
    }

    /**
     * Camera option: closes the dialog and opens the camera with backgroundPath as the output
     * file, which is uploaded later under request code 10.
     */
    private void onSaveBackground(View view) {
        photoDialog.dismiss();
        IntentUtils.openCamera(this, backgroundPath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the activity, so the presenter reloads each time the page
        // becomes visible again, not only on first launch.
        presenter.start();
    }

    @Override
    public void initListener() {
        // All four lists start empty and non-null. The adapter and the append methods call size()
        // and addAll on them before any data arrives.
        articles = new ArrayList<>();
        mookList = new ArrayList<>();
        subscribeList = new ArrayList<>();
        articleClasses = new ArrayList<>();

        personUri = getIntent().getDataString();
        userId = SchemeUtil.getId(personUri);

        // userId must be read from the uri before this line, because the presenter is built with
        // it.
        presenter = new PersonPresenterImpl(this, userId);

        //获取数据填充
        user = JSON.parseObject(CacheUtils.get(personUri), User.class);

        // Only pull-from-end is enabled at first. The presenter changes the mode later through
        // setRefreshMode, and tab switches set it from the hasMore flags.
        binding.rvPerson.setAdapter(adapter);
        binding.rvPerson.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Pull-down is left empty because the refresh gesture is the header zoom handled further
        // down. Pull-up loads the next page of whichever tab is active, using the page number the
        // presenter last stored through setArticlePage, setMagazinePage or setSubPage.
        binding.rvPerson.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PersonRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PersonRecyclerView> refreshView) {
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PersonRecyclerView> refreshView) {
                if (currentTab == 0) {
                    presenter.beforeLoadMoreArticles();
                    presenter.loadArticles(articlePage);
                } else if (currentTab == 1) {
                    presenter.loadMagazines(magazinePage);
                } else if (currentTab == 2) {
                    presenter.loadSubscribes(subPage);
                }
            }
        });

        // The chat tip appears once, to a logged-in user visiting someone else's profile.
        // PrefUtils records the "chatPb" key so that later visits hide it.
        if (UserSession.isLogin() && !UserSession.LOGIN_USER.getId().equals(userId)
                && PrefUtils.isFirstTime(this, "chatPb")) {
            binding.chatTip.setVisibility(View.VISIBLE);
            PrefUtils.markShown(this, "chatPb");
        } else {
            binding.chatTip.setVisibility(View.GONE);
        }

        // On each scroll, restyles the title bar and shows or hides the sticky tabs. Both checks
        // use header views that exist only after row 0 is bound.
        binding.rvPerson.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //改变一滑动标题栏的颜色
                int statusBarHeight = 0;
                // The status bar height counts only on KitKat and later, where the window draws
                // under a translucent status bar. On older versions it stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    statusBarHeight = DensityUtil.getStatusBarHeight(PersonActivity.this);
                }

                if (headerBackgroundView != null) {
                    int[] locations = new int[2];
                    headerBackgroundView.getLocationInWindow(locations);
                    // The header background's bottom edge, adjusted for the status bar, is
                    // compared with the title bar's bottom. Example: status bar 50, header top at
                    // -300, height 600 gives -300 + 600 - 50 + 100 = 350. If the title bar bottom
                    // is 200, the bar stays in the header style with tm colour, white icons and no
                    // title. A y of exactly 0 skips that style.
                    if (locations[1] != 0 && (locations[1] + headerBackgroundView.getHeight()
                            - DensityUtil.getStatusBarHeight(PersonActivity.this) +
                            2 * statusBarHeight) >= binding.rlTitleBar.getBottom()) {
                        binding.rlTitleBar.setBackgroundColor(getResources().getColor(R.color
                                .tm));
                        binding.ivBack.setImageResource(R.mipmap.back_left);
                        binding.ivChat.setImageResource(R.mipmap.person_chat_white);
                        binding.tvTitle.setVisibility(View.GONE);
                    } else {

                        // Once the header has scrolled under the title bar, the bar gets a solid
                        // colour matching the theme, dark icons and the visible title.
                        if (Theme.DARK.equals(ThemeUtils.getTheme(PersonActivity.this))) {
                            binding.rlTitleBar.setBackgroundColor(getResources().getColor(R
                                    .color.activity_background_dark));
                        } else {
                            binding.rlTitleBar.setBackgroundColor(getResources().getColor(R
                                    .color.white));
                        }
                        binding.ivBack.setImageResource(R.mipmap.back);
                        binding.ivChat.setImageResource(R.mipmap.person_chat);
                        binding.tvTitle.setVisibility(View.VISIBLE);
                    }
                }

                if (headerRadioGroup != null) {
                    int[] location = new int[2];
                    headerRadioGroup.getLocationOnScreen(location);
                    // The sticky tab bar is shown once the header's own radio group has moved
                    // above the sticky bar's bottom, less 7dp and the status bar height. The two
                    // tab rows then look like one bar pinned under the title.
                    if (location[1] + headerRadioGroup.getHeight() - DensityUtil
                            .getStatusBarHeight(PersonActivity.this) < binding.llStickyTabs.getBottom()
                            - DensityUtil.toPixel(PersonActivity.this, 7) - statusBarHeight) {
                        binding.llStickyTabs.setVisibility(View.VISIBLE);
                    } else {
                        binding.llStickyTabs.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // These listeners depend on initView having set cancelView, photoView and cameraView.
        cancelView.setOnClickListener(this::onCancelDialog);
        photoView.setOnClickListener(this::onPickPhoto);
        backgroundPath = FileUtil.getImgPath("background");
        cameraView.setOnClickListener(this::onSaveBackground);

        // The sticky group shares tabChangeListener with the header's group, so a tab chosen on
        // either one updates both.
        RadioGroup stickyGroup = binding.rgTabs;
        stickyGroup.setOnCheckedChangeListener(tabChangeListener);

        binding.rvPerson.getRefreshableView().setOnZoomListener(new
                PersonRecyclerView.OnZoomListener() {
            @Override
            public void onZoomChanged(float ratio) {
                // The arc follows the pull only while the progress view is not in loading state.
                // Example: ratio 1.2 gives (0.2) * 3 * 300 = 180 as the end angle, and the 1.3
                // threshold gives 270.
                if (!binding.progressZoom.getState()) {
                    zoomRatio = ratio;
                    binding.progressZoom.setEndRangle((int) ((zoomRatio - 1) * 3 * 300));
                }
            }

            @Override
            public void onRelease() {
                // Releasing at 1.3 or more, for example 1.35, puts the progress into loading state
                // and flags a refresh. Smaller pulls spring back without loading.
                if (zoomRatio >= 1.3) {
                    binding.progressZoom.setState(true);
                    refreshTriggered = true;
                }
            }

            @Override
            public void onZoomReset() {
                // After the spring-back, reloads the profile and resets only the current tab to
                // page 1. The other tabs keep their loaded lists and pages.
                if (refreshTriggered) {
                    presenter.loadPerson();
                    if (currentTab == 0) {
                        articlePage = 1;
                        presenter.loadArticles(articlePage);
                    } else if (currentTab == 1) {
                        magazinePage = 1;
                        presenter.loadMagazines(magazinePage);
                    } else if (currentTab == 2) {
                        subPage = 1;
                        presenter.loadSubscribes(subPage);
                    }
                    zoomRatio = 0;
                    refreshTriggered = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The data Uri is resolved to a file path by ImageUtil.getPath and uploaded as the new
            // background.
            if (resultCode == RESULT_OK && requestCode == 43) {
                String path = ImageUtil.getPath(this, data.getData());
                presenter.uploadBackground(path);
            } else if (resultCode == 14) {
                String oldUrl = data.getStringExtra("cl");
                presenter.onEditResult(oldUrl);
            } else if (requestCode == 10 && resultCode == RESULT_OK) {
                presenter.uploadBackground(backgroundPath);
            } else if (resultCode == 20) {
                presenter.loadPerson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加文章分类按钮  设置监听
     */
    private void addArticleClassTabs(LinearLayout linearLayout) {
        // Rebuilds the row from scratch on each call, since the header can be bound many times.
        // The first button has no tag. All buttons use the id tv_article_class, so onClick passes
        // each one's tag, null for the first, to presenter.openArticleClass.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            //全部文章按钮
            View allView = LayoutInflater.from(this).inflate(R.layout.item_scroll_textview,
                    (ViewGroup) binding.rvPerson.getRefreshableView(), false);
            TextView allText = (TextView) allView.findViewById(R.id.tv_article_class);
            allText.setText("全部文章");
            linearLayout.addView(allView);
            allText.setOnClickListener(this);

            // The "all" button uses the plain shape drawable and category buttons use the light
            // variant, each with a dark-theme counterpart.
            if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                allText.setBackgroundResource(R.drawable.shape_scroll_textview_dark);
            } else {
                allText.setBackgroundResource(R.drawable.shape_scroll_textview);
            }

            // With no categories, only the "all" button is added.
            if (articleClasses != null && articleClasses.size() > 0) {
                for (ArticleClass ac : articleClasses) {
                    View view = LayoutInflater.from(this).inflate(R.layout.item_scroll_textview,
                            (ViewGroup) binding.rvPerson.getRefreshableView(), false);
                    TextView textView = (TextView) view.findViewById(R.id.tv_article_class);
                    textView.setText(ac.getName());
                    textView.setTag(ac);
                    textView.setOnClickListener(this);
                    linearLayout.addView(view);

                    if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                        textView.setBackgroundResource(R.drawable.shape_scroll_textview_light_dark);
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_scroll_textview_light);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        //这里的user对象不能为空
        List<String> imageUrls;
        Uri uri;
        // Every branch reads user fields, so clicks are dropped until a user has been loaded from
        // cache or from showUser.
        if (user != null) {
            switch (v.getId()) {
                //去私信  或者去登录
                case R.id.iv_chat:
                    if (UserSession.isLogin()) {
                        presenter.startChat(user);
                    } else {
                        // A visitor who is not logged in sees the login dialog. reloadPerson is
                        // the callback passed to it, and it opens the chat with the current user.
                        LoginDialog.show(this, this::reloadPerson);
                    }
                    break;
                case R.id.iv_edit:
                    presenter.editProfile();
                    break;
                case R.id.iv_person_background:
                    // The owner gets the background dialog; anyone else gets the background opened
                    // in the image viewer through the presenter, as a one-item list plus a uri
                    // carrying its src.
                    if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId)) {
                        photoDialog.show();
                    } else {
                        imageUrls = new ArrayList<>();
                        imageUrls.add(user.getBgsrc());
                        uri = Uri.parse("garlalor://imageSlideShow?src=" + user.getBgsrc());
                        presenter.showImages(imageUrls, uri);
                    }
                    break;
                case R.id.iv_person_avatar:
                    imageUrls = new ArrayList<>();
                    imageUrls.add(user.getAvatar());
                    uri = Uri.parse("garlalor://imageSlideShow?src=" + user.getAvatar());
                    presenter.showImages(imageUrls, uri);
                    break;
                case R.id.tv_attention:
                case R.id.tv_attention_number:
                    presenter.openFollowing(user.getLink());
                    break;
                case R.id.tv_fans_number:
                case R.id.tv_fans:
                    presenter.openFans(user.getLink());
                    break;
                case R.id.tv_magazine:
                case R.id.tv_magazine_number:
                    presenter.openMagazines(user.getId());
                    break;
                // UserSession's follow set picks the action. The result comes back through
                // onFollowChanged, which updates that set and the fan count.
                case R.id.iv_attention:
                    if (UserSession.isFollowing(user.getId())) {
                        presenter.unfollow();
                    } else {
                        presenter.follow();
                    }
                    break;
                case R.id.tv_article_class:
                    // The "all articles" button has no tag, so ac is null for it.
                    ArticleClass ac = (ArticleClass) v.getTag();
                    presenter.openArticleClass(ac, user);
                    break;
                default:
                    break;
            }
        }
    }

    //登录后继续私信
    final void reloadPerson() {
        presenter.startChat(user);
    }

    @Override
    public void showUser(User newUser) {
        // Replaces the user and refreshes row 0 so that the header's data binding and visibility
        // rules run again.
        user = newUser;
        binding.setUser(user);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void setArticleCount(int count) {
        articleCount = count;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.rvPerson.setMode(mode);
    }

    @Override
    public void setArticlePage(int page) {
        articlePage = page;
    }

    @Override
    public void stopRefresh() {
        binding.rvPerson.onRefreshComplete();
    }

    @Override
    public void onArticleSectionEnd(int count) {
        // The footer is shown only when articles are loaded. An empty tab shows the empty row
        // instead.
        if (articles.size() > 0) {
            binding.rvPerson.showFooterLoading();
        }
    }

    @Override
    public void setArticles(List<ArticleApi> articleSes) {
        // Replaces the list reference. Later appendArticles calls add to whatever list the
        // presenter passed in here.
        articles = articleSes;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendArticles(List<ArticleApi> articleSes) {
        // ListUtils receives the list, the new items and the adapter, and is responsible for
        // adding and notifying.
        ListUtils.appendAndNotify(articles, articleSes, adapter);
    }

    @Override
    public void setArticleClasses(List<ArticleClass> articleClassTags) {
        articleClasses = articleClassTags;
        // Refreshing row 0 makes onBindViewHolder call addArticleClassTabs with the new
        // categories.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void hideZoomLoading() {
        binding.progressZoom.resetArc();
    }

    @Override
    public void setHasMoreArticles(boolean hasMore) {
        hasMoreArticles = hasMore;
    }

    @Override
    public void setMagazines(List<MookApi> mooks) {
        // The list is stored in every case, but the adapter is notified only when the magazine tab
        // is showing, since other tabs do not display it.
        mookList = mooks;
        if (currentTab == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMagazineCount(int count) {
        magazineCount = count;
    }

    @Override
    public void setMagazinePage(int page) {
        magazinePage = page;
    }

    @Override
    public void appendMagazines(List<MookApi> mooks) {
        // When another tab is showing, items are added with no adapter notification; the tab
        // switch's notifyDataSetChanged shows them later.
        if (currentTab == 1) {
            ListUtils.appendAndNotify(mookList, mooks, adapter);
        } else {
            mookList.addAll(mooks);
        }
    }

    @Override
    public void onMagazineSectionEnd(int count) {
        if (mookList.size() > 0) {
            binding.rvPerson.showFooterLoading();
        }
    }

    @Override
    public void setHasMoreMagazines(boolean hasMore) {
        hasMoreMagazines = hasMore;
    }

    @Override
    public void setSubCount(int count) {
        subCount = count;
    }

    @Override
    public void setSubPage(int page) {
        subPage = page;
    }

    @Override
    public void onSubSectionEnd(int count) {
        if (subscribeList.size() > 0) {
            binding.rvPerson.showFooterLoading();
        }
    }

    @Override
    public void setSubs(List<SubscribeData> subscribes) {
        subscribeList = subscribes;
        if (currentTab == 2) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendSubs(List<SubscribeData> subscribes) {
        // Same rule as appendMagazines: notify only while the subscription tab is visible.
        if (currentTab == 2) {
            ListUtils.appendAndNotify(subscribeList, subscribes, adapter);
        } else {
            subscribeList.addAll(subscribes);
        }
    }

    @Override
    public void setHasMoreSubs(boolean hasMore) {
        hasMoreSubs = hasMore;
    }

    @Override
    public void onFollowChanged(boolean followed) {
        // Updates both the session's follow set, which decides the follow icon and the click
        // action, and the fan count. For example, 10 fans becomes 11 on follow and 9 on unfollow
        // before row 0 is rebound.
        if (followed) {
            UserSession.addFollowing(userId);
            user.setFansCount(user.getFansCount() + 1);
            adapter.notifyItemChanged(0);
        } else {
            UserSession.removeFollowing(userId);
            user.setFansCount(user.getFansCount() - 1);
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * tab切换监听
     */
    private RadioGroup.OnCheckedChangeListener tabChangeListener = new
            RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (headerRadioGroup != null) {
                        headerRadioGroup.setOnCheckedChangeListener(null);
                    }
                    binding.rgTabs.setOnCheckedChangeListener(null);
                    switch (checkedId) {
                        case R.id.rb_article:
                            // Articles are already loaded by the presenter, so this branch only
                            // redraws and sets pull-up from hasMoreArticles.
                            currentTab = 0;
                            adapter.notifyDataSetChanged();
                            if (hasMoreArticles) {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            if (articles != null && articles.size() >= 0) {
                                binding.rvPerson.showFooterLoading();
                            }

                            // Only the group that did not fire is checked, so both groups show the
                            // same tab.
                            if (binding.rgTabs != group) {
                                binding.rgTabs.check(R.id.rb_article);
                            }
                            if (headerRadioGroup != null && headerRadioGroup != group) {
                                headerRadioGroup.check(R.id.rb_article);
                            }
                            break;
                        case R.id.rb_magazine:
                            currentTab = 1;
                            adapter.notifyDataSetChanged();
                            // Magazines load on the first visit to the tab, starting at page 1.
                            // Later visits reuse mookList.
                            if (mookList.size() == 0) {
                                magazinePage = 1;
                                presenter.loadMagazines(magazinePage);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            if (hasMoreMagazines) {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                            if (mookList != null && mookList.size() >= 0) {
                                binding.rvPerson.showFooterLoading();
                            }

                            if (binding.rgTabs != group) {
                                binding.rgTabs.check(R.id.rb_magazine);
                            }
                            if (headerRadioGroup != null && headerRadioGroup != group) {
                                headerRadioGroup.check(R.id.rb_magazine);
                            }
                            break;
                        case R.id.rb_sub:
                            currentTab = 2;
                            adapter.notifyDataSetChanged();
                            // Subscriptions also load only on the first visit, when the list is
                            // empty.
                            if (subscribeList.size() == 0) {
                                subPage = 1;
                                presenter.loadSubscribes(subPage);
                            }

                            if (hasMoreSubs) {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            } else {
                                binding.rvPerson.setMode(PullToRefreshBase.Mode.DISABLED);
                            }

                            if (subscribeList != null && subscribeList.size() >= 0) {

                                binding.rvPerson.showFooterLoading();
                            }

                            binding.rvPerson.showFooterLoading();

                            if (binding.rgTabs != group) {
                                binding.rgTabs.check(R.id.rb_sub);
                            }
                            if (headerRadioGroup != null && headerRadioGroup != group) {
                                headerRadioGroup.check(R.id.rb_sub);
                            }
                            break;
                    }

                    // The listener is put back on both groups, now that the programmatic check
                    // calls have finished.
                    if (headerRadioGroup != null) {
                        headerRadioGroup.setOnCheckedChangeListener(this);
                    }

                    binding.rgTabs.setOnCheckedChangeListener(this);
                }
            };

    /**
     * 列表的适配器
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View v;
            // View types from getItemViewType: 101 empty, 3 header, 0 article, 1 magazine, and
            // ItemType values 10 and 12 for the subscription article and magazine layouts. Any
            // other value, such as 13 for person entries, falls to the last branch.
            if (viewType == TYPE_EMPTY) {
                holder = EmptyHolder2.create(PersonActivity.this, parent);
            } else if (viewType == TYPE_HEADER) {
                v = LayoutInflater.from(PersonActivity.this).inflate(R.layout.item_person_header,
                        parent, false);
                holder = new HeaderHolder(v);
            } else if (viewType == TYPE_ARTICLE) {
                v = LayoutInflater.from(PersonActivity.this).inflate(R.layout.item_person_article,
                        parent, false);
                holder = new ArticleHolder(v);
            } else if (viewType == TYPE_MAGAZINE) {
                v = LayoutInflater.from(PersonActivity.this).inflate(R.layout.item_person_magazine,
                        parent, false);
                holder = new MagazineHolder(v);
            } else if (viewType == ItemType.TYPE_ARTICLE.getValue()) {
                v = LayoutInflater.from(PersonActivity.this).inflate(R
                        .layout.item_person_sub_article, parent, false);
                holder = new SubArticleHolder(v);
            } else if (viewType == ItemType.TYPE_MAGAZINE.getValue()) {
                v = LayoutInflater.from(PersonActivity.this).inflate(R
                        .layout.item_person_sub_magazine, parent, false);
                holder = new SubMagazineHolder(v);
            } else {
                v = LayoutInflater.from(PersonActivity.this).inflate(R
                        .layout.item_person_sub_person, parent, false);
                holder = new SubPersonHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The empty row's text follows currentTab, and the tab's total count is passed as
            // well.
            if (holder instanceof EmptyHolder2) {
                if (currentTab == 1) {
                    EmptyHolder2.bind(holder, "还没有任何杂志...", magazineCount);
                } else if (currentTab == 2) {
                    EmptyHolder2.bind(holder, "还没有任何动态...", subCount);
                } else {
                    EmptyHolder2.bind(holder, "还没有发布文章...", articleCount);
                }
            } else if (holder instanceof HeaderHolder) {
                // Binding row 0 is where the activity gets the header's radio group and background
                // view, which the scroll listener, tab listener and zoom handling use.
                // bindHeadView hands the head layout and background image to the zoomable list.
                headerRadioGroup = ((HeaderHolder) holder).binding.rgTabs;
                headerBackgroundView = ((HeaderHolder) holder).binding.ivPersonBackground;
                binding.rvPerson.getRefreshableView().bindHeadView(((HeaderHolder)
                        holder).binding.rlHead, (ImageView) headerBackgroundView);
                ((HeaderHolder) holder).binding.ivPersonBackground.setOnClickListener(PersonActivity.this);
                ((HeaderHolder) holder).binding.ivPersonAvatar.setOnClickListener(PersonActivity.this);
                ((HeaderHolder) holder).binding.rgTabs.setOnCheckedChangeListener(null);

                //解决加载按钮而多次触发点击事件
                if (currentTab == 0) {
                    ((HeaderHolder) holder).binding.rgTabs.check(R.id.rb_article);
                    ((HeaderHolder) holder).binding.hsvArticleClass.setVisibility(View.VISIBLE);
                } else if (currentTab == 1) {
                    ((HeaderHolder) holder).binding.rgTabs.check(R.id.rb_magazine);
                    ((HeaderHolder) holder).binding.hsvArticleClass.setVisibility(View.GONE);
                } else {
                    ((HeaderHolder) holder).binding.rgTabs.check(R.id.rb_sub);
                    ((HeaderHolder) holder).binding.hsvArticleClass.setVisibility(View.GONE);
                }
                ((HeaderHolder) holder).binding.rgTabs.setOnCheckedChangeListener(tabChangeListener);
                //为文章分类按钮添加监听
                addArticleClassTabs(((HeaderHolder) holder).binding.llArticleClass);

                // Everything below needs profile data, so a header bound before any user exists
                // shows only the tabs and category buttons.
                if (user != null) {
                    ((HeaderHolder) holder).binding.setUser(user);
                    ((HeaderHolder) holder).binding.setClick(PersonActivity.this);

                    // Official and authenticated users have their info block centred horizontally.
                    // Others keep default alignment. In both cases it sits below
                    // tv_person_content.
                    if (user.getType() == User.UserType.OFFICIAL.getType() || user.getType() ==
                            User.UserType.AUTHENTICATION.getType()) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams
                                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id
                                .tv_person_content);
                        ((HeaderHolder) holder).binding.llPersonInfo.setLayoutParams
                                (layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                                .LayoutParams(RelativeLayout.LayoutParams
                                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id
                                .tv_person_content);
                        ((HeaderHolder) holder).binding.llPersonInfo.setLayoutParams
                                (layoutParams);
                    }

                    // Owner view: chat hidden, follow button invisible, edit and owner tools
                    // shown. Visitor view: the reverse, with the follow icon chosen from the
                    // session's follow set.
                    if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals
                            (userId)) {
                        binding.ivChat.setVisibility(View.GONE);
                        ((HeaderHolder) holder).binding.ivAttention.setVisibility(View
                                .INVISIBLE);
                        ((HeaderHolder) holder).binding.ivEdit.setVisibility(View
                                .VISIBLE);
                        ((HeaderHolder) holder).binding.ownerTools.setVisibility(View
                                .VISIBLE);
                    } else {
                        binding.ivChat.setVisibility(View.VISIBLE);
                        ((HeaderHolder) holder).binding.ivAttention.setVisibility(View
                                .VISIBLE);
                        ((HeaderHolder) holder).binding.ivEdit.setVisibility(View
                                .INVISIBLE);
                        if (!UserSession.isFollowing(userId)) {
                            ((HeaderHolder) holder).binding.ivAttention.setImageResource
                                    (R.mipmap.iv_attention);
                        } else {
                            ((HeaderHolder) holder).binding.ivAttention.setImageResource
                                    (R.mipmap.iv_not_attention);
                        }
                        ((HeaderHolder) holder).binding.ownerTools.setVisibility(View
                                .GONE);
                    }

                    // Location icon and text are shown or hidden together, depending on whether
                    // the location is non-empty.
                    if (!TextUtils.isEmpty(user.getLocation())) {
                        ((HeaderHolder) holder).binding.tvLocation.setVisibility(View
                                .VISIBLE);
                        ((HeaderHolder) holder).binding.ivLocation.setVisibility(View
                                .VISIBLE);
                    } else {
                        ((HeaderHolder) holder).binding.tvLocation.setVisibility(View
                                .GONE);
                        ((HeaderHolder) holder).binding.ivLocation.setVisibility(View
                                .GONE);
                    }

                    //是否是htmlsign
                    if (user.getHtmlSign() != null && StringUtils.isHtml(user.getHtmlSign())) {
                        ((HeaderHolder) holder).binding.tvSignature.setMovementMethod(LinkMovementMethod.getInstance());
                        ((HeaderHolder) holder).binding.tvSignature.setText(Html.fromHtml(user.getHtmlSign()));
                    } else {
                        ((HeaderHolder) holder).binding.tvSignature.setText(user.getSignature());
                    }
                }
            } else if (holder instanceof ArticleHolder) {
                // Position is offset by one for the header, so position 1 shows articles.get(0).
                // An article with an empty image hides the image view.
                if (TextUtils.isEmpty(articles.get(position - 1).getImage())) {
                    ((ArticleHolder) holder).binding.ivImage.setVisibility(View.GONE);
                } else {
                    ((ArticleHolder) holder).binding.ivImage.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(((ArticleHolder) holder).binding.ivImage,
                            articles.get(position - 1).getImage());
                }
                ((ArticleHolder) holder).binding.setArticle(articles.get(position - 1));
                ((ArticleHolder) holder).binding.tvTitle.setText(articles.get(position - 1).getTitle());
                ((ArticleHolder) holder).binding.tvDesc.setText(articles.get(position - 1).getDesc());
                ((ArticleHolder) holder).binding.tvViews.setText("阅读 " + articles.get(position - 1).getViews());
                ((ArticleHolder) holder).binding.tvComment.setText("评论 " + articles.get(position - 1)
                        .getCommentCount());
                ((ArticleHolder) holder).binding.tvPraise.setText("喜欢 " + articles.get(position - 1)
                        .getPraiseCount());
                // Each text view gets its own set of four colour resources. ArticleColorUtils
                // receives them with the article and userId and sets the colour.
                ArticleColorUtils.setTextColor(((ArticleHolder) holder).binding.tvTitle, new int[]{R.color
                        .main_title_normal, R.color.main_desc_normal, R.color
                        .main_title_dark, R.color.main_title_dark_read}, PersonActivity
                        .this, articles.get(position - 1), userId);
                ArticleColorUtils.setTextColor(((ArticleHolder) holder).binding.tvDesc, new int[]{R.color
                        .main_desc_normal, R.color.main_desc_normal, R.color.main_desc_dark, R
                        .color.main_desc_dark_read}, PersonActivity.this, articles.get
                        (position - 1), userId);
                ArticleColorUtils.setTextColor(((ArticleHolder) holder).binding.tvViews, new int[]{R.color
                        .article_read_num_normal, R.color.article_read_num_read_normal, R
                        .color.article_read_num_dark, R.color.article_read_num_read_dark},
                        PersonActivity.this, articles.get(position - 1), userId);
                ArticleColorUtils.setTextColor(((ArticleHolder) holder).binding.tvComment, new int[]{R.color
                        .article_read_num_normal, R.color.article_read_num_read_normal, R
                        .color.article_read_num_dark, R.color.article_read_num_read_dark},
                        PersonActivity.this, articles.get(position - 1), userId);
                ArticleColorUtils.setTextColor(((ArticleHolder) holder).binding.tvPraise, new int[]{R.color
                        .article_read_num_normal, R.color.article_read_num_read_normal, R
                        .color.article_read_num_dark, R.color.article_read_num_read_dark},
                        PersonActivity.this, articles.get(position - 1), userId);
            } else if (holder instanceof MagazineHolder) {
                ((MagazineHolder) holder).binding.setMook(mookList.get(position - 1));
                // The editor line uses getAuthorName, so a magazine with no author whose status is
                // "1" shows "主编 /" followed by nothing.
                ImageUtil.setImage(((MagazineHolder) holder).binding.ivBackground, mookList.get(position -
                        1).getBgsrc());
                ((MagazineHolder) holder).binding.tvTitle.setText(mookList.get(position - 1).getTitle());
                ((MagazineHolder) holder).binding.tvDesc.setText(mookList.get(position - 1)
                        .getDesc());
                ((MagazineHolder) holder).binding.tvEditor.setText("主编 /" + getAuthorName
                        (mookList.get(position - 1).getAuthorList()));
                ((MagazineHolder) holder).binding.tvFollowCount.setText("订阅 " + mookList.get
                        (position - 1).getFollowCount());
            } else if (holder instanceof SubArticleHolder) {
                //设置当前用户
                ((SubArticleHolder) holder).binding.setUser(user);
                ((SubArticleHolder) holder).binding.setSubscribe(subscribeList.get(position - 1));
                ((SubArticleHolder) holder).binding.tvTitle.setText(subscribeList.get(position - 1)
                        .getInfo().getTitle());
                ((SubArticleHolder) holder).binding.tvDesc.setText(subscribeList.get(position - 1)
                        .getInfo().getDesc());
                ((SubArticleHolder) holder).binding.setAction(StringUtils.getTypeName
                        (subscribeList.get(position - 1).getType()));
            } else if (holder instanceof SubMagazineHolder) {
                ((SubMagazineHolder) holder).binding.setUser(user);
                ((SubMagazineHolder) holder).binding.setSubscribe(subscribeList.get(position - 1));
            } else if (holder instanceof SubPersonHolder) {
                ((SubPersonHolder) holder).binding.setUser(user);
                ((SubPersonHolder) holder).binding.setSubscribe(subscribeList.get(position - 1));
            }
        }

        // Returns the nickname of the first user whose authorStatus is "1". For example, statuses
        // ["0", "1", "1"] return the second user's nickname. A null list or no match returns "".
        private String getAuthorName(List<User> users) {
            if (users != null) {
                for (User u : users) {
                    if ("1".equals(u.getAuthorStatus())) {
                        return u.getNickname();
                    }
                }
            }
            return "";
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Position 0 is always the header. Other positions take their type from the current
            // tab's list, or become the empty row when EmptyHolder2 reports the empty state.
            if (position == 0) {
                type = TYPE_HEADER;
            } else {
                if (currentTab == 1) {
                    if (EmptyHolder2.isEmptyState(magazineCount, mookList)) {
                        type = TYPE_EMPTY;
                    } else {
                        type = TYPE_MAGAZINE;
                    }
                } else if (currentTab == 2) {
                    if (EmptyHolder2.isEmptyState(subCount, subscribeList)) {
                        type = TYPE_EMPTY;
                    } else {
                        SubscribeData subscribe = subscribeList.get(position - 1);

                        // Subscription types 0 and 1 use the article layout (10), type 2 uses the
                        // person layout (13), and any other type uses the magazine layout (12).
                        if (subscribe.getType() == 0 || subscribe
                                .getType() == 1) {
                            type = ItemType.TYPE_ARTICLE.getValue();
                        } else if (subscribe.getType() == 2) {
                            type = ItemType.TYPE_PERSON.getValue();
                        } else {
                            type = ItemType.TYPE_MAGAZINE.getValue();
                        }
                    }
                } else {
                    if (EmptyHolder2.isEmptyState(articleCount, articles)) {
                        type = TYPE_EMPTY;
                    } else {
                        type = TYPE_ARTICLE;
                    }
                }
            }
            return type;
        }

        @Override
        public int getItemCount() {
            // Starts at 2, meaning header plus empty row. When the tab has data the count becomes
            // list size + 1; for example, 5 magazines give 6 rows.
            int count = 2;
            if (currentTab == 1) {
                if (!EmptyHolder2.isEmptyState(magazineCount, mookList)) {
                    count = mookList.size() + 1;
                }
            } else if (currentTab == 2) {
                if (!EmptyHolder2.isEmptyState(subCount, subscribeList)) {
                    count = subscribeList.size() + 1;
                }
            } else {
                if (!EmptyHolder2.isEmptyState(articleCount, articles)) {
                    count = articles.size() + 1;
                }
            }
            return count;
        }

        // These values differ from the ItemType values 10–13, so onCreateViewHolder's chain can
        // tell adapter-level types from subscription subtypes.
        private static final int TYPE_HEADER = 3;
        private static final int TYPE_ARTICLE = 0;
        private static final int TYPE_MAGAZINE = 1;
        private static final int TYPE_EMPTY = 101;
    };

    /**
     * body中列表的类型
     */
    private enum ItemType {
        /**
         * Subscription row types. getValue maps them to view-type ints used by getItemViewType and
         * onCreateViewHolder.
         */
        TYPE_ARTICLE, TYPE_USER, TYPE_MAGAZINE, TYPE_PERSON;

        /**
         * Maps each constant to a fixed int, from 10 for TYPE_ARTICLE to 13 for TYPE_PERSON. The
         * default branch would return 0, which is the same value as the adapter's TYPE_ARTICLE.
         */
        int getValue() {
            int value = 0;
            switch (this) {
                case TYPE_ARTICLE:
                    value = 10;
                    break;
                case TYPE_USER:
                    value = 11;
                    break;
                case TYPE_MAGAZINE:
                    value = 12;
                    break;
                case TYPE_PERSON:
                    value = 13;
                    break;
                default:
                    break;
            }
            return value;
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Header binding. Its rgTabs, ivPersonBackground and rlHead are picked up by the activity
         * when row 0 is bound.
         */
        PersonHeaderBinding binding;

        public HeaderHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        PersonArticleItemBinding binding;

        public ArticleHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Article rows share one click handler from ToolbarUtils. It is set once here rather
            // than on every bind.
            binding.setClick(ToolbarUtils.ARTICLE_CLICK);
        }
    }

    private class MagazineHolder extends RecyclerView.ViewHolder {
        PersonMagazineItemBinding binding;

        public MagazineHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class SubArticleHolder extends RecyclerView.ViewHolder {
        PersonSubArticleItemBinding binding;

        public SubArticleHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class SubMagazineHolder extends RecyclerView.ViewHolder {
        PersonSubMagazineItemBinding binding;

        public SubMagazineHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class SubPersonHolder extends RecyclerView.ViewHolder {
        PersonSubPersonItemBinding binding;

        public SubPersonHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
