/*
 * Displays one magazine whose id comes from the launching data URI. Cached JSON from the local
 * DAOs is rendered first, then getMagazine fetches fresh info. Through MyHandler's message 2, that
 * fetch triggers getArticles for page 1. Network callbacks parse the JSON reply, store results in
 * shared fields such as mookApi, articleApis and articlePagination, and post a numbered message
 * that MyHandler turns into UI work. A zoomable list header holds the cover, description and
 * follow controls. A second header shows the top article and tab buttons that switch the list
 * between article, author and column adapters. Follow, praise and report actions post to the
 * server and show their result through the same messages.
 */
package activity;

import adapter.MagazineArticleAdapter;
import adapter.MagazineAuthorAdapter;
import adapter.MagazineColumnAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.MookApi;
import bean.Pagination;
import bean.Theme;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import db.MagazineApiDao;
import db.MagazineArticleDao;
import db.ThemeDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ActivityUtil;
import utils.ColorUtil;
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.FastBlur;
import utils.FontUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ExpendImageView;
import widget.ImgListView;
import widget.ObliqueLine;
import widget.SimpleCircleImageView;
import widget.SimpleImageView;

/**
 * Implements the Weibo share response callback so onResponse can toast the share outcome. The
 * activity must be started with a data URI whose parsed map has an "id" entry, because every cache
 * lookup, load and follow call reads hashMap.get("id").
 */
public class MagazineActivity extends BaseActivity implements IWeiboHandler.Response {
    private ImageView leftView, warnView, shang, text, magazineDeliver;
    private View top;
    private View warnPView, cancelView, rootSub;
    private View sexView, zzView, copyView, falseView, garbageView, warnCancel,suspendedView;
    private Dialog warnDialog, praiseDialog;
    private TextView praiseView, topArticleTitle, topArticleAutor;
    private PullToRefreshPullZoomListView listView;
    private View headView, articleView, editView;
    private CircularProgressBar bar;
    private TextView mookTitleTextView, mookContentTextView, mookFollowTextView, authorCount, articleCount;
    private TextView mookFollowNumTextView;
    private TextView rMookFollowTextView, rMookFollowNumTextView;
    private ImageView gouView, rGouView;
    private SimpleCircleImageView headIcon;
    private SimpleImageView articleBg;
    private ObliqueLine line1, line2;
    private View userView, newArticleView, columnView;
    private View headerArticleView,overlayView;
    /**
     * Last zoom factor reported by the header while the progress bar is idle. backScale compares
     * it with 1.3 and resets it to 0 after starting a refresh.
     */
    private float scale;
    /**
     * Parameters parsed from the launching URI. Its "id" entry keys both local caches and every
     * server request made here.
     */
    private HashMap<String, Object> hashMap;
    /**
     * Most recent article page, or the cached list. setArticle removes its first entry to feature
     * it in the header, so after rendering this field holds only the remaining rows.
     */
    private List<ArticleApi> articleApis;
    private MagazineApiDao magazineDao;
    private MookApi mookApi;
    /**
     * Set true in setMagazine when the logged-in user is the main author or matches a listed
     * author by id. It is never set back to false in this class.
     */
    public boolean isMyself = false;
    private MagazineAuthorAdapter magazineAuthorAdapter;
    private MagazineColumnAdapter magazineColumnAdapter;
    private MagazineArticleAdapter magazineArticleAdapter;
    /**
     * Null until the first successful article response. onPullUpToRefresh, the footer logic and
     * setArticle check it before reading the page, total or end flag.
     */
    private Pagination articlePagination;
    private ExpendImageView mookBg;
    private View mookView;
    private Dialog loadingDialog;
    private View subView, subTop, subBottom, subNumView;
    private TextView subNum;
    /**
     * Tab currently shown in the list: 4 for articles (the starting value, matching the adapter
     * set in init), 1 for authors and 3 for columns. adapterClick, setColor, the zoom refresh and
     * MyHandler's message 1 all branch on it.
     */
    private int adapter = 4;
    private AlphaAnimation alphaIn, alphaOut;
    private MagazineArticleDao magazineArticleDao;


    /**
     * Shared by the four buttons in the second header. Nothing happens until the list has an
     * adapter, and tab switches also wait for a loaded magazine. Tapping the active tab again does
     * nothing. Each switch repaints the tab backgrounds so only the selected one carries the
     * magazine color, and decides whether the load-more footer may show.
     */
    private View.OnClickListener adapterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listView.getRefreshableView().getAdapter() != null) {
                switch (view.getId()) {

                    case R.id.fl_magazine_header_author:
                        if (adapter != 1 && mookApi != null) {
                            headerArticleView.setBackgroundColor(Color.parseColor("#ffffff"));
                            columnView.setBackgroundColor(Color.parseColor("#d8d8d8"));
                            userView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                            listView.setAdapter(magazineAuthorAdapter);

                            // The author list has no paging, so the load-more footer is hidden.
                            listView.setCanShowFooter(false);
                            adapter = 1;
                        }
                        break;
                    case R.id.fl_magazine_header_column:
                        if (adapter != 3 && mookApi != null) {
                            headerArticleView.setBackgroundColor(Color.parseColor("#ffffff"));
                            userView.setBackgroundColor(Color.parseColor("#ffffff"));
                            columnView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                            // Column rows need the magazine passed in before the adapter is shown.
                            magazineColumnAdapter.setMookApi(mookApi);

                            listView.setAdapter(magazineColumnAdapter);

                            listView.setCanShowFooter(false);
                            adapter = 3;
                        }
                        break;
                    case R.id.fl_magazine_header_new_article:
                        // This button does not switch tabs. It opens the article picker screen,
                        // and only after the user is logged in.
                        if (UserDao.LOGIN_USER == null) {
                            OauthUtil.showLoginDialog(MagazineActivity.this, listView);
                        } else {
                            if (mookApi != null) {
                                Intent i = new Intent(MagazineActivity.this, AllArticleSimpleActivity.class);
                                i.putExtra("art", mookApi);
                                List<User> userList = mookApi.getAuthorList();
                                if (userList == null) {
                                    userList = new ArrayList<User>();
                                }
                                // Copied so that adding the main author below leaves the
                                // magazine's own author list unchanged.
                                userList = new ArrayList<User>(userList);
                                userList.add(mookApi.getMainAuthor());
                                // Ends true when the user is the main author, or when a listed
                                // author has the same link and author status "1". For example, a
                                // co-author whose status is "0" gets false. The value is passed as
                                // the "MM" extra.
                                boolean isSelectColumn = false;
                                if (!mookApi.getMainAuthor().getId().equalsIgnoreCase(UserDao.LOGIN_USER.getId())) {
                                    for (User user1 : userList) {
                                        if (user1.getLink().equalsIgnoreCase(UserDao.LOGIN_USER.getLink()) && user1.getAuthorStatus() != null && user1.getAuthorStatus().equals("1")) {
                                            isSelectColumn = true;
                                            break;
                                        }
                                    }
                                } else {
                                    isSelectColumn = true;
                                }

                                i.putExtra("MM", isSelectColumn);
                                startActivity(i);
                            }
                        }

                        break;
                    case R.id.fl_magazine_header_article:
                        if (adapter != 4 && mookApi != null) {
                            headerArticleView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                            columnView.setBackgroundColor(Color.parseColor("#d8d8d8"));
                            userView.setBackgroundColor(Color.parseColor("#ffffff"));
                            listView.setAdapter(magazineArticleAdapter);
                            // The footer comes back only when a page has loaded and the server
                            // reported more pages (isEnd 0). Before any page arrives it stays
                            // hidden.
                            if (articlePagination != null && articlePagination.getIsEnd() == 0) {
                                listView.setCanShowFooter(true);
                            } else {
                                listView.setCanShowFooter(false);
                            }


                            adapter = 4;
                        }
                        break;
                }
            }

        }
    };
    /**
     * Guards onExpendDown so the description text is set only once per collapse. It is re-armed
     * whenever the collapse passes back above two lines.
     */
    private boolean toBitmap = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);
        // UserDao.init runs before getDataFromDb, whose setMagazine path reads UserDao.LOGIN_USER
        // to decide owner controls.
        UserDao.init(this);
        findViews();
        setAction();
        // init must follow findViews, since its listeners target those views. It must also precede
        // getDataFromDb, which needs hashMap and both DAOs created there.
        init();
        getDataFromDb();
        // Puts the circular bar in its loading state before the fetch. MyHandler's messages 0 and
        // 1 reset it.
        bar.setState(true);
        getMagazine();
    }


    /**
     * Looks up views in three places: the activity layout (top bar, floating subscribe bar,
     * overlay), the zoomable header built from header_magazine, and the second header from
     * header_magazine_2. The ids tv_magazine_follow, tv_magazine_follow_num and iv_magazine_gou
     * exist both in the activity layout and in the header. The r-prefixed fields hold the
     * activity-layout copies, which float over the list.
     */
    @Override
    public void findViews() {
        rootSub = findViewById(R.id.ll_magazine_root_sub);
        rMookFollowTextView = (TextView) findViewById(R.id.tv_magazine_follow);
        rMookFollowNumTextView = (TextView) findViewById(R.id.tv_magazine_follow_num);
        rGouView = (ImageView) findViewById(R.id.iv_magazine_gou);
        leftView = (ImageView) findViewById(R.id.iv_magazine_left);
        listView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_mook);
        // Only pulling from the end is enabled, for loading the next article page. Refreshing from
        // the top goes through the header zoom listener instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView.setCanShowFooter(false);

        // The list builds its zoomable header from this layout, and iv_magazine_bg is the image
        // that stretches when the header is pulled.
        listView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_magazine, R.id.iv_magazine_bg);

        headView = listView.getRefreshableView().getHeadView();
        gouView = (ImageView) headView.findViewById(R.id.iv_magazine_gou);
        bar = (CircularProgressBar) headView.findViewById(R.id.cp_magazine);
        mookTitleTextView = (TextView) headView.findViewById(R.id.tv_magazine_title);
        mookContentTextView = (TextView) headView.findViewById(R.id.tv_magazine_content);
        mookFollowTextView = (TextView) headView.findViewById(R.id.tv_magazine_follow);
        mookFollowNumTextView = (TextView) headView.findViewById(R.id.tv_magazine_follow_num);
        mookBg = (ExpendImageView) headView.findViewById(R.id.iv_magazine_bg);

        mookView = headView.findViewById(R.id.ll_mook);

        editView = headView.findViewById(R.id.tv_magazine_edit);

        // Inflated with the list as parent so its layout params resolve, but not attached.
        // addHeaderView below makes it the second header row.
        articleView = getLayoutInflater().inflate(R.layout.header_magazine_2, listView.getRefreshableView(), false);
        topArticleTitle = (TextView) articleView.findViewById(R.id.tv_magazine_top_title);
        topArticleAutor = (TextView) articleView.findViewById(R.id.tv_magazine_top_author);
        articleBg = (SimpleImageView) articleView.findViewById(R.id.iv_magazine_top_topic);

        headIcon = (SimpleCircleImageView) articleView.findViewById(R.id.iv_magazine_top_author_icon);

        shang = (ImageView) headView.findViewById(R.id.iv_magazine_jt);
        mookContentTextView.setTypeface(FontUtil.hyFace);

        line1 = (ObliqueLine) articleView.findViewById(R.id.ol_magazine_1);
        line2 = (ObliqueLine) articleView.findViewById(R.id.ol_magazine_2);
        authorCount = (TextView) articleView.findViewById(R.id.tv_magazine_author_count);
        articleCount = (TextView) articleView.findViewById(R.id.tv_magazine_article_count);


        listView.getRefreshableView().addHeaderView(articleView);


        // The praise dialog opens from the top-right button. Its report entry opens this report
        // dialog, which lists five reasons.
        warnDialog = DialogUtil.createWarnDialog(this);
        top = findViewById(R.id.fl_magazine_top);
        warnView = (ImageView) findViewById(R.id.iv_magazine_right);
        sexView = warnDialog.findViewById(R.id.tv_warn_sex);
        zzView = warnDialog.findViewById(R.id.tv_warn_zz);
        copyView = warnDialog.findViewById(R.id.tv_warn_copy);
        falseView = warnDialog.findViewById(R.id.tv_warn_f);
        garbageView = warnDialog.findViewById(R.id.tv_warn_garbage);
        warnCancel = warnDialog.findViewById(R.id.tv_dialog_cancel);
        praiseDialog = DialogUtil.createPraiseDialog(this);
        praiseView = (TextView) praiseDialog.findViewById(R.id.tv_praise);
        warnPView = praiseDialog.findViewById(R.id.tv_warn);
        cancelView = praiseDialog.findViewById(R.id.tv_dialog_cancel);
        magazineDeliver = (ImageView) articleView.findViewById(R.id.iv_magazine_deliver);
        suspendedView = headView.findViewById(R.id.iv_tingkan);
        overlayView=findViewById(R.id.view_fg);
        text= (ImageView) headView.findViewById(R.id.text);
        // One-second fades for the top bar. Their listeners set the final visibility at the end,
        // because an alpha animation alone does not change a view's visibility.
        alphaIn = new AlphaAnimation(0, 1);
        alphaIn.setDuration(1000);

        alphaOut = new AlphaAnimation(1, 0);
        alphaOut.setDuration(1000);

        userView = articleView.findViewById(R.id.fl_magazine_header_author);
        newArticleView = articleView.findViewById(R.id.fl_magazine_header_new_article);
        columnView = articleView.findViewById(R.id.fl_magazine_header_column);

        headerArticleView = articleView.findViewById(R.id.fl_magazine_header_article);
        subView = headView.findViewById(R.id.ll_magazine_sub);
        subNum = (TextView) headView.findViewById(R.id.tv_magazine_sub_num);
        subNumView = headView.findViewById(R.id.ll_magazine_sub_num);
        subTop = headView.findViewById(R.id.v_magazine_top);
        subBottom = headView.findViewById(R.id.v_magazine_bottom);

    }

    @Override
    public void setAction() {
        // Behaves like the system back key, which ends in the overridden finish below.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void init() {
        // Creates the DAOs, adapters and listeners that the rest of the screen depends on. The
        // loading dialog is created here and dismissed by the network callbacks and by MyHandler's
        // message 0.
        loadingDialog = DialogUtil.createLoadingDialog(this);
        magazineDao = new MagazineApiDao(this);
        magazineArticleDao = new MagazineArticleDao(this);
        String url = getIntent().getDataString();
        // getDataString is the full launch URI. Its parsed map must hold an "id" entry, because
        // later code calls toString and Integer.parseInt on it.
        hashMap = SchemeUtil.getUrlMap(url);

        // articlePagination is still null here. setData and addArticle hand the adapter the real
        // pagination once pages arrive.
        magazineArticleAdapter = new MagazineArticleAdapter(this, articlePagination);
        magazineAuthorAdapter = new MagazineAuthorAdapter(this);
        magazineColumnAdapter = new MagazineColumnAdapter(this);
        listView.setAdapter(magazineArticleAdapter);
        listView.getRefreshableView().setDividerHeight(0);
        // The cover text block stays hidden until setMagazine has data to show.
        mookView.setVisibility(View.GONE);

        // While the bar is idle, each zoom step sets the bar's end angle to (s - 1) * 900. For
        // example, a pull to 1.2 draws about 180 and the 1.3 threshold draws about 270. Releasing
        // at 1.3 or more refreshes the magazine, and also article page 1 when the article tab is
        // active. Releasing below that refreshes nothing.
        listView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
            @Override
            public void zoomScale(float s) {
                // While a load is running the bar's state is true, so zoom steps neither move the
                // bar nor update scale.
                if (!bar.getState()) {
                    scale = s;
                    bar.setEndRangle((int) ((s - 1) * 3 * 300));
                }
            }

            @Override
            public void backScale() {
                if (scale >= 1.3) {
                    bar.setState(true);
                    getMagazine();
                    if (adapter == 4) {
                        getArticles(1);
                    }
                    // Reset so that a later release without a new large pull does not refresh
                    // again, since scale is not updated while the bar is loading.
                    scale = 0;
                }
            }
        });


        warnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users get the login dialog. Logged-in users get the praise dialog,
                // which also leads to the report dialog.
                if (UserDao.LOGIN_USER == null) {
                    OauthUtil.showLoginDialog(MagazineActivity.this, listView);
                } else {
                    praiseDialog.show();
                }

            }
        });
        warnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warnDialog.dismiss();
            }
        });

        // Each reason button closes the report dialog and reports with its own index: 0 for
        // sexView, then 1 to 4 for zzView, copyView, falseView and garbageView.
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(0);
            }
        });
        zzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(1);
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(2);
            }
        });
        falseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(3);
            }
        });
        garbageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(4);

            }
        });

        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseDialog.dismiss();
                praiseMagazine();
            }
        });

        // Shows the report dialog and closes the praise dialog.
        warnPView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.show();
                praiseDialog.dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseDialog.dismiss();
            }
        });

        // The overlay consumes every touch while visible, so the list underneath cannot scroll. On
        // a press, if the cover can still change size, resetUp gets the same target that expendUp
        // uses: screen height minus 325 dp. On a 1920 px screen at density 3 that is 1920 - 975 =
        // 945.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mookBg.canExpend()) {
                        int h = DeviceUtil.getHeight(MagazineActivity.this);
                        mookBg.resetUp(h - DeviceUtil.dp2px(MagazineActivity.this, 325));
                    }
                }
                return true;
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {
            }

            // Loads the page after the last one fetched. It is ignored until a first page has
            // arrived. The reply posts message 3, which appends rows.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                if (articlePagination != null) {
                    getArticles(articlePagination.getPage() + 1);
                }
            }
        });

        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Made visible only after the fade-in ends.
                top.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only after the fade-out ends, so the fade stays visible while it runs.
                top.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Positions 0 and 1 are the two header rows. While either is first visible, the solid top
        // bar fades out with light icons and the floating subscribe bar is hidden. Past them, the
        // bar fades in with dark icons, and the floating subscribe bar appears unless the magazine
        // is already followed.
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem <= 1) {
                    // The bar stays VISIBLE until the fade-out ends, so the animation-state check
                    // keeps a running fade-out from restarting on every scroll event.
                    if (top.getVisibility() == View.VISIBLE && (alphaOut.hasStarted() == false || (alphaOut.hasEnded() == true))) {

                        leftView.setImageResource(R.mipmap.magazine_back);
                        warnView.setImageResource(R.mipmap.book_option);
                        top.clearAnimation();

                        top.startAnimation(alphaOut);
                        rootSub.setVisibility(View.GONE);
                    }
                } else {
                    if (top.getVisibility() != View.VISIBLE) {
                        leftView.setImageResource(R.mipmap.back_black);
                        warnView.setImageResource(R.mipmap.dian_black);
                        top.clearAnimation();
                        top.startAnimation(alphaIn);
                        if (!(mookApi.getIsFollowed() == 1)) {
                            rootSub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mookBg.setOnExpendListener(new ExpendImageView.OnExpendListener() {
            @Override
            public void onExpendStart() {
            }

            // progress is the expansion fraction, and max lines grow as 20 * progress. Progress
            // 0.5 allows 10 lines, while below 0.1 the text keeps its two-line collapsed size. The
            // text frame fades in with the same fraction.
            @Override
            public void onExpendUp(float progress) {
                if (20 * progress < 2) {
                    mookContentTextView.setMaxLines(2);
                } else {
                    mookContentTextView.setMaxLines((int) (20 * progress));
                    shang.setImageResource(R.mipmap.magazine_shang);
                }
                findViewById(R.id.fl_text).setAlpha(progress);
            }

            // When the image reports an end while the overlay is showing, the overlay and blurred
            // image are hidden. The full description is restored and the arrow points down again.
            @Override
            public void onExPendEnd() {
                if(overlayView.getVisibility()==View.VISIBLE){
                    overlayView.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);

                    mookContentTextView.setText(mookApi.getDesc());
                    shang.setImageResource(R.mipmap.magazine_xia);

                }
            }

            // Mirror of onExpendUp using 1 - progress. Progress 0.5 gives 10 lines. Once the
            // truncated value is 2 or less (progress above 0.85, e.g. 0.9 gives 2), the text is
            // clamped to two lines and its text is set once.
            @Override
            public void onExpendDown(float progress) {
                if ((int) (20 * (1 - progress)) <= 2) {
                    mookContentTextView.setMaxLines(2);
                    if (toBitmap) {
                        toBitmap = false;
                        mookContentTextView.setText(mookApi.getDesc());
                    }
                } else {
                    mookContentTextView.setMaxLines((int) (20 * (1 - progress)));
                    toBitmap = true;
                }

                findViewById(R.id.fl_text).setAlpha(1 - progress);

            }
        });

        // All four buttons share adapterClick, which dispatches on the clicked view's id.
        userView.setOnClickListener(adapterClick);
        newArticleView.setOnClickListener(adapterClick);
        columnView.setOnClickListener(adapterClick);
        headerArticleView.setOnClickListener(adapterClick);

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 19 identifies the edit screen's return in onActivityResult.
                Intent i = new Intent(MagazineActivity.this, EditMookActivity.class);
                i.putExtra("M", mookApi);
                startActivityForResult(i, 19);
            }
        });

        subNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // subNumView is shown only to the main author (see setFollow). It opens the
                // follower list for this magazine's link.
                Intent i = new Intent(MagazineActivity.this, MagazineAttentionActivity.class);
                i.putExtra("url", mookApi.getLink());
                startActivity(i);
            }
        });


    }


    @Override
    public void finish() {
        // The two checks cannot both be true, since one needs an empty list and the other a list
        // of one. MainActivity is started when ActivityUtil's list is empty, or when it holds only
        // MainActivity.
        if (ActivityUtil.getList().size() == 0) {
            Intent i = new Intent(MagazineActivity.this, MainActivity.class);
            startActivity(i);
        }
        if (ActivityUtil.getList().size() == 1 && ((Activity) ActivityUtil.getList().get(0)).getLocalClassName().equals("activity.MainActivity")) {
            Intent i = new Intent(MagazineActivity.this, MainActivity.class);
            startActivity(i);
        }
        super.finish();
    }

    /**
     * Sends the magazine link with the current liked flag. On code 0, message 6 flips the local
     * flag and relabels the button. Otherwise the server message, or a connection error, goes out
     * through message 0. Does nothing before the magazine has loaded.
     */
    private void praiseMagazine() {
        if (mookApi != null) {
            loadingDialog.show();
            HttpUtil.praise(mookApi.getLink(), mookApi.getIsLiked(), new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        // A malformed reply or a missing "code" or "msg" key lands in the catch
                        // and is shown as a connection error.
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            sendMessage(6, null);
                        } else {
                            sendMessage(0, msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }
    }

    /**
     * i is the reason index from the report dialog. Success shows message 5's toast, and failure
     * goes through message 0.
     */
    private void reportArticle(int i) {
        if (mookApi != null) {
            loadingDialog.show();
            HttpUtil.report(mookApi.getLink(), i, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            sendMessage(5, null);
                        } else {
                            sendMessage(0, msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }
    }

    /**
     * Renders cached copies before the network answers. The magazine JSON is read first, so
     * mookApi is set by the time setArticle checks it, and then the article list. Null or empty
     * cache entries are skipped.
     */
    private void getDataFromDb() {
        // The id must parse as an int for the cache, while the network calls pass the same id as a
        // string.
        String mook = magazineDao.getMagazine(Integer.parseInt(hashMap.get("id").toString()));
        if (mook != null && !mook.equals("")) {
            mookApi = JSON.parseObject(mook, MookApi.class);
            setMagazine();
        }
        String articles = magazineArticleDao.getMagazineArticle(Integer.parseInt(hashMap.get("id").toString()));
        if (articles != null && !articles.equals("")) {
            articleApis = JSON.parseArray(articles, ArticleApi.class);
            setArticle(articleApis);
        }
    }

    /**
     * 获取文章列表
     */
    private void getArticles(int page) {
        // Page 1 replaces this magazine's cached article list and posts message 1, which
        // re-renders the featured article and the list. Later pages post message 3, which appends
        // rows. The pull-to-refresh state is ended whatever the outcome.
        HttpUtil.getArticlesByMagazine(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Also closes the loading dialog from praise, report or follow if it is still
                // open.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        articlePagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (articlePagination.getPage() == 1) {
                            magazineArticleDao.setMagazineArticle(Integer.parseInt(hashMap.get("id").toString()), resultJson.getJSONObject("data").getString("list"));
                            sendMessage(1, null);

                        } else {
                            sendMessage(3, null);
                        }
                    } else {
                        sendMessage(0, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * On success the raw data string is cached as-is. Message 2 then renders it and requests
     * article page 1, so the article list is always fetched after the magazine whose color the
     * adapter uses.
     */
    public void getMagazine() {
        HttpUtil.getMagazineInfo(hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        mookApi = JSON.parseObject(resultJson.getString("data"), MookApi.class);
                        magazineDao.setMagazine(hashMap.get("id").toString(), resultJson.getString("data"));
                        sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Every result is first passed to the share API. Result code 19 is handed on to the caller and
     * this screen closes. Otherwise, a return from the edit screen (request 19) reapplies the
     * cover and refetches. Result 26 closes the login dialog and refetches, so follow and owner
     * state match the signed-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 19) {
            setResult(19);
            finish();
        } else {
            if (requestCode == 19) {
                ImageUtil.setImage(mookBg, mookApi.getBgsrc());
                getMagazine();
            }
            if (resultCode == 26) {
                OauthUtil.dismissLoginDialog();
                getMagazine();
            }
        }
    }

    /**
     * Fills the cover header and author data from mookApi and does nothing while it is null. Runs
     * for cached data and again after each successful fetch, so its listeners are attached again
     * each time.
     */
    public void setMagazine() {
        if (mookApi != null) {
            setPraise();
            ((TextView) articleView.findViewById(R.id.tv_magazine_top)).setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            mookView.setVisibility(View.VISIBLE);
            ImageUtil.setImage(mookBg, mookApi.getBgsrc());
            mookTitleTextView.setText(mookApi.getTitle());
            mookContentTextView.setText(mookApi.getDesc());
            magazineColumnAdapter.setDataList(mookApi.getColumnList());
            setFollow();
            List<User> users = mookApi.getAuthorList();
            if (users == null) {
                users = new ArrayList<>();
            }
            int authorSize = 0;

            for (int i = 0; i < users.size(); i++) {
                if ("1".equals(users.get(i).getAuthorStatus())) {
                    authorSize++;
                }
            }
            // The count is the listed authors with status "1" plus the main author. For example,
            // three listed authors of which two have status "1" show 3.
            authorCount.setText("" + (authorSize + 1));
            // Author tab rows: the main author first, then each listed author with status "1", in
            // list order.
            List<User> editors = new ArrayList<>();

            editors.add(mookApi.getMainAuthor());
            if (UserDao.LOGIN_USER != null && mookApi.getMainAuthor().getId().equals(UserDao.LOGIN_USER.getId())) {
                isMyself = true;
            }
            for (int i = 0; users != null && i < users.size(); i++) {
                if (UserDao.LOGIN_USER != null && UserDao.LOGIN_USER.getId().equals(users.get(i).getId())) {
                    isMyself = true;
                }

                if (users.get(i).getAuthorStatus() != null && users.get(i).getAuthorStatus().equals("1")) {
                    editors.add(users.get(i));
                }
            }
            magazineAuthorAdapter.setDataList(editors);
            // Status 2 shows the suspended badge over the cover, and any other status hides it.
            if(mookApi.getStatus()==2){
                suspendedView.setVisibility(View.VISIBLE);
            }else {
                suspendedView.setVisibility(View.GONE);
            }
            setColor();
            // The header subscribe button and the floating bar share one toggle. A followed
            // magazine is unfollowed, and any other is followed.
            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mookApi.getIsFollowed() == 1) {
                        unFollow();
                    } else {
                        follow();
                    }
                }
            });

            rootSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mookApi.getIsFollowed() == 1) {
                        unFollow();
                    } else {
                        follow();
                    }
                }
            });

            // Tapping the description, when the cover can expand, expands the cover and scrolls
            // the list to the top. It then shows the overlay that blocks the list and the image
            // view that receives the blur.
            headView.findViewById(R.id.ll_magazine_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mookBg.canExpend()) {
                        listView.getRefreshableView().setSelection(0);
                        int h = DeviceUtil.getHeight(MagazineActivity.this);
                        mookBg.expendUp(h - DeviceUtil.dp2px(MagazineActivity.this, 325));
                        mookContentTextView.setText(mookApi.getDesc());
                        listView.scrollTo(0, 0);
                        text.setVisibility(View.VISIBLE);
                        overlayView.setVisibility(View.VISIBLE);

                        // The blur runs once. A one-shot pre-draw listener removes itself, takes
                        // the cover's drawing cache, hands it to FastBlur with the text view as
                        // target, and sets hasBlurred so later expansions skip this step.
                        if(!hasBlurred){
                            mookBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    mookBg.getViewTreeObserver().removeOnPreDrawListener(this );
                                    mookBg.buildDrawingCache();
                                    Bitmap bmp =mookBg.getDrawingCache();
                                    FastBlur.blur( bmp,text,MagazineActivity.this);
                                    hasBlurred=true;
                                    return true;
                                }
                            });
                        }
                    }
                }
            });

        }

    }
 /**
  * Set after the first blur and never cleared in this class.
  */
 private boolean hasBlurred=false;
    /**
     * Applies the magazine color to the counters, tab labels, oblique lines and the active tab's
     * background. Any exception is ignored, so setMagazine still goes on to attach its listeners.
     */
    private void setColor() {
        try {
            articleCount.setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            authorCount.setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            ((TextView) newArticleView).setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            ((TextView) articleView.findViewById(R.id.tv_magazine_header_column)).setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            line1.setColor(mookApi.getColor());
            line2.setColor(mookApi.getColor());
            if (adapter == 4) {
                headerArticleView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            } else if (adapter == 1) {
                userView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            } else if (adapter == 3) {
                columnView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Two layouts. If the main author's link matches the logged-in user, the edit button and
     * follower count replace subscribe and report. Everyone else gets a subscribe button whose
     * look depends on isFollowed. Note the match here is by link, while isMyself compares ids.
     */
    private void setFollow() {
        editView.setVisibility(View.VISIBLE);
        mookFollowNumTextView.setText("" + NumUtil.getNum(mookApi.getFollowCount()));
        if (UserDao.LOGIN_USER != null && mookApi.getMainAuthor().getLink().equals(UserDao.LOGIN_USER.getLink())) {
            editView.setVisibility(View.VISIBLE);
            subView.setVisibility(View.GONE);
            warnView.setVisibility(View.GONE);
            subNumView.setVisibility(View.VISIBLE);
            subNum.setText(mookApi.getFollowCount() + "订阅");
            subBottom.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            subTop.setBackgroundColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            // The edit button background is recolored by casting it to GradientDrawable, which the
            // layout must provide.
            GradientDrawable myGrad = (GradientDrawable) editView.getBackground();
            myGrad.setColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
        } else {
            editView.setVisibility(View.GONE);
            warnView.setVisibility(View.VISIBLE);
            subNumView.setVisibility(View.GONE);
            subView.setVisibility(View.VISIBLE);

            if (mookApi.getIsFollowed() == 1) {
                gouView.setImageResource(R.mipmap.m_gou);
                mookFollowTextView.setText("已订阅");
                subView.setBackgroundResource(R.drawable.bg_main_find_book_desc_rad);
                // Each branch sets a new background resource before casting, so stroke and fill
                // apply to the fresh drawable.
                GradientDrawable myGrad = (GradientDrawable) subView.getBackground();
                myGrad.setStroke(2, ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                myGrad.setColor(getResources().getColor(R.color.tm));
                rMookFollowTextView.setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                rMookFollowNumTextView.setTextColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
            } else {
                mookFollowTextView.setText("订阅");
                gouView.setImageResource(R.mipmap.m_add);
                subView.setBackgroundResource(R.drawable.book_subscribe_bg);
                GradientDrawable myGrad = (GradientDrawable) subView.getBackground();
                myGrad.setStroke(2, ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                myGrad.setColor(ColorUtil.getColorsDefaultBlue(mookApi.getColor()));
                rMookFollowTextView.setTextColor(getResources().getColor(R.color.white));
                rMookFollowNumTextView.setTextColor(getResources().getColor(R.color.white));

            }

            // The floating bar copies the header button's icon, label, count and background
            // drawable, so both views share one drawable instance. Both are then centered with
            // wrap-content params.
            rGouView.setImageDrawable(gouView.getDrawable());
            rMookFollowTextView.setText(mookFollowTextView.getText());
            rMookFollowNumTextView.setText("" + NumUtil.getNum(mookApi.getFollowCount()));
            rootSub.setBackgroundDrawable(subView.getBackground());
            FrameLayout.LayoutParams f = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            f.gravity = Gravity.CENTER;
            subView.setLayoutParams(f);
            rootSub.setLayoutParams(f);
        }
    }


    /**
     * Requires login and uses the URI id with the type "mook". On success the local copy is marked
     * followed, its count rises by one, and it is serialized back into the cache so a later cached
     * load matches. Message 4 then redraws the follow controls.
     */
    private void follow() {
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, listView);
        } else {
            HttpUtil.addFollow(hashMap.get("id").toString(), "mook", new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            mookApi.setIsFollowed(1);
                            mookApi.setFollowCount(mookApi.getFollowCount() + 1);
                            magazineDao.setMagazine(hashMap.get("id").toString(), JSON.toJSONString(mookApi));
                            sendMessage(4, null);

                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }


    }

    /**
     * Mirror of follow. It marks the magazine unfollowed and lowers the count by one (for example,
     * 10 becomes 9) before caching it and posting message 4.
     */
    private void unFollow() {
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, listView);
        } else {
            HttpUtil.cancelFollow(hashMap.get("id").toString(), "mook", new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            mookApi.setIsFollowed(0);

                            mookApi.setFollowCount(mookApi.getFollowCount() - 1);
                            magazineDao.setMagazine(hashMap.get("id").toString(), JSON.toJSONString(mookApi));
                            sendMessage(4, null);
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }

    }


    /**
     * An empty list hides the top-article block only after a page response. With no pagination
     * yet, as for cached data, the block stays visible. Otherwise the first article fills the
     * block and becomes the click tag, and the rest replace the adapter's rows. The deliver image
     * uses the end variant when that article is the only one, with dark versions for the dark
     * theme.
     */
    private void setArticle(List<ArticleApi> articleApis) {
        if (articleApis.size() == 0 && articlePagination != null) {
            articleView.findViewById(R.id.ll_magazine_top_article).setVisibility(View.GONE);
        } else {
            articleView.findViewById(R.id.ll_magazine_top_article).setVisibility(View.VISIBLE);
            if (mookApi != null && articleApis != null && articleApis.size() > 0) {

                ImageUtil.setImage(articleBg, articleApis.get(0).getImage());
                articleView.setTag(articleApis.get(0));
                articleView.setOnClickListener(articleClickListener);
                topArticleTitle.setText(articleApis.get(0).getTitle());
                topArticleAutor.setText(articleApis.get(0).getAuthor().getNickname());
                ImageUtil.setImage(headIcon, articleApis.get(0).getAuthor().getAvatar());
                if (articlePagination != null)
                    articleCount.setText("" + NumUtil.getNum(articlePagination.getTotal()));
                if (articleApis.size() <= 1) {
                    if (ThemeDao.getTheme(this).equals(Theme.DARK))
                        magazineDeliver.setImageResource(R.mipmap.end_dark);
                    else
                        magazineDeliver.setImageResource(R.mipmap.end);
                } else {
                    if (ThemeDao.getTheme(this).equals(Theme.DARK))
                        magazineDeliver.setImageResource(R.mipmap.magazine_dark);
                    else
                        magazineDeliver.setImageResource(R.mipmap.magazine);
                }
                // Removes from the list it was given, which callers pass as the articleApis field,
                // so the featured article is not repeated in the rows.
                articleApis.remove(0);
                setData(articleApis);
            }
        }
    }

    /**
     * isLiked 1 labels the button as cancel-praise, and any other value as praise.
     */
    private void setPraise() {

        if (mookApi.getIsLiked() == 1) {
            praiseView.setText(getResources().getString(R.string.cancel_praise));
        } else {
            praiseView.setText(getResources().getString(R.string.prise));
        }

    }


    /**
     * Appends a later page to the existing rows, after updating the adapter's pagination.
     */
    private void addArticle(List<ArticleApi> articleApis) {
        magazineArticleAdapter.setPagination(articlePagination);
        magazineArticleAdapter.addAll(articleApis);
        magazineArticleAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all rows. Pagination and color are updated first so the adapter draws with current
     * values.
     */
    private void setData(List<ArticleApi> articleApis) {
        magazineArticleAdapter.setPagination(articlePagination);
        magazineArticleAdapter.setColor(mookApi.getColor());
        magazineArticleAdapter.getDataList().clear();
        magazineArticleAdapter.addAll(articleApis);
        magazineArticleAdapter.notifyDataSetChanged();
    }


    /**
     * Routes callback results to MyHandler. The handler is built during construction on the main
     * thread, so messages run on the main looper.
     */
    private void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the activity alive.
     * Codes: 0 error toast (finishing when the text contains 删除), 1 first article page, 2 magazine
     * loaded, 3 next article page, 4 follow changed, 5 report done, 6 praise toggled. Any
     * exception, including one from a collected activity, is printed and dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<MagazineActivity> reference;

        MyHandler(MagazineActivity magazineActivity) {
            reference = new WeakReference<>(magazineActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MagazineActivity activity = reference.get();
                // Only message 0 carries a string. The others send null, which casts to String
                // without error.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        activity.bar.reset();
                        if (msgString.contains("删除")) {
                            activity.finish();
                        }
                        break;
                    case 1:
                        activity.setArticle(activity.articleApis);
                        // The footer shows only on the article tab when more pages remain.
                        if (activity.adapter == 4 && activity.articlePagination.getIsEnd() == 0) {
                            activity.listView.setCanShowFooter(true);
                        } else {
                            activity.listView.setCanShowFooter(false);
                        }
                        activity.bar.reset();
                        break;
                    case 2:
                        activity.setMagazine();
                        // Page 1 is requested only after the magazine info has been rendered.
                        activity.getArticles(1);
                        break;
                    case 3:
                        activity.addArticle(activity.articleApis);
                        // The footer is updated whatever the tab, since only the article tab can
                        // pull up for more.
                        if (activity.articlePagination.getIsEnd() == 0) {
                            activity.listView.setCanShowFooter(true);
                        } else {
                            activity.listView.setCanShowFooter(false);
                        }
                        break;
                    case 4:
                        activity.setFollow();

                        break;
                    case 5:
                        ToastUtil.getToastSuccess("举报成功", activity);
                        break;
                    case 6:
                        // 1 - x flips the flag: 0 becomes 1 and 1 becomes 0.
                        activity.mookApi.setIsLiked(1 - activity.mookApi.getIsLiked());
                        activity.setPraise();
                        ToastUtil.getToastPraise(activity);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the featured article's link with ACTION_VIEW. The ArticleApi comes from the header's
     * tag, set in setArticle.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArticleApi article = (ArticleApi) view.getTag();
            Uri uri = Uri.parse(article.getLink());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    };


    /**
     * This field initializer runs during construction, before onCreate, so the handler exists
     * before any request can post to it.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Weibo share outcome: code 0 shows a success toast and code 2 a failure toast. Other codes
     * show nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "微博分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "微博分享失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
