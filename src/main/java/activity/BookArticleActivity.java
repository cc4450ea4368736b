/*
 * Shows a swipeable series of articles, one web-view page per article, with a bottom bar for
 * praise, comments, reprint, reporting and sharing. init reverses the article list from the
 * launching intent and builds one WebViewFragment per entry. It then opens the page whose link
 * matches the requested one. From then on, position tracks the page in view, and every bar action
 * reads articleApis at that index. Network callbacks post numbered messages to a handler that
 * holds the activity weakly and applies toasts and counter changes. Reprinting takes two steps: a
 * picker activity returns a magazine through onActivityResult, and a confirm dialog then sends the
 * request.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.articlecommentpage.ArticleCommentActivity;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.pages.reprintpage.ReprintActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import db.ArticleDao;
import db.UserDao;

import fragment.WebViewFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import utils.ColorUtil;
import utils.DeviceUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.ShareUtil;
import utils.ToastUtil;

import widget.pulltonextlayout.OnItemSelectListener;
import widget.pulltonextlayout.PullToNextAdapter;
import widget.pulltonextlayout.PullToNextLayout;

public class BookArticleActivity extends BaseFragmentActivity {

    public PullToNextLayout pullToNextLayout;
    private ArrayList<Fragment> list;
    private PullToNextAdapter adapter;
    /**
     * Articles in display order, reversed from the intent's list. Its indexes match those of list,
     * so one page index picks both the fragment and its data.
     */
    public List<ArticleApi> articleApis;
    /**
     * Index of the page in view, set in init and on each page selection. Every bar action and the
     * handler read it, so it must stay within articleApis.
     */
    public int position;
    private View leftView;
    private String link;
    /**
     * Receives the what-codes passed to sendMessage: 0 shows the text in obj, 3 reports a finished
     * reprint, 4 closes the loading dialog, 5 reports a filed report and 6 adjusts the praise
     * count.
     */
    private MyHandler handler = new MyHandler(this);
    public TextView praiseTextView;
    public TextView commentTextView;
    public static List<MookApi> mooks;
    private MookApi reprintMagezine;
    private String reprintLink;
    /**
     * Id taken from the data of a successful reprint response; message 3 hands it to the column
     * page.
     */
    private String haveId;

    private static class MyHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a finished activity reachable.
         */
        WeakReference<BookArticleActivity> reference;

        MyHandler(BookArticleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, get returns null; the first field access
                // then throws, and the catch at the end absorbs it.
                final BookArticleActivity activity = reference.get();
                String reason = (String) msg.obj;
                Intent intent;
                switch (msg.what) {
                    case 3:
                        // isSelectColumn is set in onActivityResult when the logged-in user is an
                        // active author of the chosen magazine. Only then does the column page
                        // open, with the magazine id, the id query parameter of the article link,
                        // and the reprint's haveId.
                        if (activity.isSelectColumn) {
                            ToastUtil.getToastSuccess("转载成功", activity);
                            intent = new Intent(activity, ColumnActivity.class);
                            intent.putExtra("M", activity.reprintMagezine.getId());
                            intent.putExtra("a", SchemeUtil.getUrlMap(activity.articleApis.get(activity.position).getLink()).get("id").toString());
                            intent.putExtra("ai", activity.haveId);
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.getToastSuccess(activity.getResources().getString(R.string.reprint_success), activity);
                        }
                        break;
                    case 4:
                        activity.loadingDialog.dismiss();
                        break;
                    case 0:
                        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        ToastUtil.getToastSuccess("举报成功", activity);
                        break;
                    case 6:
                        // praiseArticle has already flipped isLiked before sending this message.
                        // So 1 means the user has just praised and the shown count goes up by one;
                        // otherwise it goes down by one. Example: a count of 10 becomes 11 after a
                        // new like.
                        if (activity.articleApis.get(activity.position).getIsLiked() == 1) {
                            activity.praiseTextView.setText((Integer.parseInt(activity.praiseTextView.getText().toString()) + 1) + "");
                            ToastUtil.getToastPraise(activity);
                        } else {
                            activity.praiseTextView.setText((Integer.parseInt(activity.praiseTextView.getText().toString()) - 1) + "");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown while report and reprint requests run, and dismissed in their callbacks.
     */
    private Dialog loadingDialog;

    private View zzView;
    private View sexView;
    private View falseView;
    private View garbageView;
    private View warnCancel;
    private View reprintCancel;
    private View reprintSure;
    private Dialog warnDialog;
    private Dialog reprintDialog;
    private View copyView;
    private View warnView;
    private View commentView;
    private View reprintView;
    private View shareView;
    private View praiseView;

    private View wxShareView;
    private View sinaShareView;
    private View qqShareView, qqZoneShareView;
    private View wxCircleShareView;
    private View dbShareView;
    private View longView;
    private Dialog shareDialog;
    /**
     * Bottom action bar; the end listener of alphaOut hides it.
     */
    public View bottom;

    public AlphaAnimation alphaIn;
    public AlphaAnimation alphaOut;
    private TextView reprintTitle;
    /**
     * Decides what a successful reprint does next. It is recomputed on every magazine pick.
     */
    private boolean isSelectColumn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_book_articles);
        // Order matters: setAction and init attach listeners to the views and dialogs that
        // findViews looks up.
        findViews();
        setAction();
        init();
    }

    private void findViews() {
        pullToNextLayout = (PullToNextLayout) findViewById(R.id.pullToNextLayout);
        leftView = findViewById(R.id.iv_article_back);
        praiseTextView = (TextView) findViewById(R.id.tv_article_praise_num);
        commentTextView = (TextView) findViewById(R.id.tv_article_comment_num);
        // The three dialogs are created once here and reused. Their buttons are looked up inside
        // each dialog, not in the activity layout.
        loadingDialog = DialogUtils.createLoadingDialog(this);
        reprintDialog = DialogUtils.createArticleReprintDialog(this);
        reprintCancel = reprintDialog.findViewById(R.id.tv_article_reprint_cancel);
        reprintSure = reprintDialog.findViewById(R.id.tv_article_reprint_sure);
        reprintTitle = (TextView) reprintDialog.findViewById(R.id.tv_article_reprint_title);
        commentView = findViewById(R.id.ll_article_comment);
        reprintView = findViewById(R.id.ll_article_zz);
        warnView = findViewById(R.id.iv_article_point);
        warnDialog = DialogUtils.createWarnDialog(this);
        sexView = warnDialog.findViewById(R.id.tv_warn_sex);
        zzView = warnDialog.findViewById(R.id.tv_warn_zz);
        copyView = warnDialog.findViewById(R.id.tv_warn_copy);
        falseView = warnDialog.findViewById(R.id.tv_warn_f);
        garbageView = warnDialog.findViewById(R.id.tv_warn_garbage);
        warnCancel = warnDialog.findViewById(R.id.tv_dialog_cancel);
        praiseView = findViewById(R.id.ll_article_praise);
        shareView = findViewById(R.id.ll_article_share);
        shareDialog = DialogUtils.createShareDialog(this);
        qqShareView = shareDialog.findViewById(R.id.fl_share_qq);
        qqZoneShareView = shareDialog.findViewById(R.id.fl_share_qq_zone);
        wxShareView = shareDialog.findViewById(R.id.fl_share_wechat);
        wxCircleShareView = shareDialog.findViewById(R.id.fl_share_circle);
        sinaShareView = shareDialog.findViewById(R.id.fl_share_weibo);
        dbShareView = shareDialog.findViewById(R.id.fl_share_db);
        longView = shareDialog.findViewById(R.id.fl_share_long_image);
        bottom = findViewById(R.id.fl_article_bottom);
        // Fade animations for the bottom bar. init gives alphaOut an end listener that hides the
        // bar.
        alphaIn = AnimUtil.getInAlphaAnimation();
        alphaOut = AnimUtil.getOutAlphaAnimation();
    }

    private void setAction() {
        // The back view finishes this activity through ClickUtil.
        ClickUtil.finishActivity(leftView, this);
    }

    private void init() {
        list = new ArrayList<>();
        // ba carries the articles, and bal carries the link of the article to open first.
        List<ArticleApi> alist = (List<ArticleApi>) getIntent().getSerializableExtra("ba");
        link = getIntent().getStringExtra("bal");
        articleApis = new ArrayList<>();
        // Reverses the list: index i takes the entry i places from the end, so [A, B, C] becomes
        // [C, B, A]. A missing extra leaves articleApis empty.
        for (int i = 0; (alist != null) && (i < alist.size()); i++) {
            articleApis.add(alist.get(alist.size() - 1 - i));
        }
        for (int i = 0; (articleApis != null) && (i < articleApis.size()); i++) {
            list.add(new WebViewFragment(articleApis.get(i)));
            // Keeps the last index whose link equals bal. If none matches, position keeps its
            // default of 0.
            if (articleApis.get(i).getLink().equals(link)) {
                position = i;
            }
        }
        adapter = new PullToNextAdapter(getSupportFragmentManager(), list);
        // Opens the pager at the matched page, and the fragment there is then told to load its
        // article.
        pullToNextLayout.setAdapter(adapter, position);
        ((WebViewFragment) list.get(position)).getArticle();
        // On each swipe, position moves to the new page, and that fragment first loads from the
        // local database and then fetches the article.
        pullToNextLayout.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onSelectItem(int position, View view) {
                BookArticleActivity.this.position = position;
                ((WebViewFragment) BookArticleActivity.this.list.get(position)).getDataFromDb();
                ((WebViewFragment) BookArticleActivity.this.list.get(position)).getArticle();
            }
        });
        reprintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reprinting requires a login. The reprint page lists the user's magazines and
                // reprints into the one picked, with its column.
                if (UserDao.LOGIN_USER == null) {
                    OauthUtil.showLoginDialog(BookArticleActivity.this, pullToNextLayout);
                } else {
                    if (articleApis.get(position) != null) {
                        // The current article's id goes to the picker under under_line. The picked
                        // magazine comes back through onActivityResult.
                        Intent intent = new Intent(BookArticleActivity.this, ReprintActivity.class);
                        intent.putExtra("under_line", articleApis.get(position).getId());
                        startActivity(intent);
                    }
                }
            }
        });
        // reprintLink must already be set from onActivityResult; the dialog is only shown after a
        // magazine has been picked.
        reprintSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the reprint request to the magazine picked earlier.
                reprintDialog.dismiss();
                reprintArticle();
            }
        });
        reprintCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprintDialog.dismiss();
            }
        });

        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleApis.get(position) != null) {
                    // The comment page gets the article id under a and its author's id under au.
                    Intent intent = new Intent(BookArticleActivity.this, ArticleCommentActivity.class);
                    intent.putExtra("a", articleApis.get(position).getId());
                    intent.putExtra("au", articleApis.get(position).getAuthor().getId());
                    BookArticleActivity.this.startActivity(intent);
                }
            }
        });
        warnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleApis.get(position) != null) {
                    // Opens the report choices. Each option below dismisses the dialog and passes
                    // its own type, 0 to 4, to reportArticle.
                    warnDialog.show();
                }
            }
        });
        warnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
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
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the bar takes no layout space once faded out.
                bottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleApis.get(position) != null) {
                    // Passes the liked state from before the toggle. praiseArticle sends that
                    // value to the server and restores it if the request fails.
                    praiseArticle(articleApis.get(position).getIsLiked());
                }
            }
        });
        // Returning true consumes every touch on the bar, so taps on it do not reach the page
        // beneath.
        findViewById(R.id.fl_article_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // All share targets use one listener that switches on the clicked view's id.
        qqShareView.setOnClickListener(shareClick);
        qqZoneShareView.setOnClickListener(shareClick);
        wxShareView.setOnClickListener(shareClick);
        wxCircleShareView.setOnClickListener(shareClick);
        sinaShareView.setOnClickListener(shareClick);
        dbShareView.setOnClickListener(shareClick);
        longView.setOnClickListener(shareClick);
    }

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (articleApis.get(position) != null) {
                // Each network target passes the article's image, title, description and share
                // link. Weibo fills the first text slot with a composed message containing the
                // title and link; Douban fills the second.
                switch (v.getId()) {
                    case R.id.fl_share_qq:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.QQ, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), "", ""
                                , articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_qq_zone:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.QZONE, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), "", ""
                                , articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_wechat:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.WEIXIN, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), "", ""
                                , articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_circle:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), "", ""
                                , articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_weibo:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.SINA, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), "我在@示例杂志 发现了文章 "
                                        + articleApis.get(position).getTitle() + "，点击查看:" + articleApis.get(position).getShareLink()
                                , "", articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_db:
                        ShareUtil.shareSimple(BookArticleActivity.this, SHARE_MEDIA.DOUBAN, articleApis.get(position).getImage(),
                                articleApis.get(position).getTitle(), articleApis.get(position).getDesc(), ""
                                , "我在示例杂志发现了文章 " + articleApis.get(position).getTitle() + "，点击查看:" + articleApis.get(position).getShareLink()
                                , articleApis.get(position).getShareLink(), sns);
                        break;
                    case R.id.fl_share_long_image:
                        if (articleApis.get(position) != null) {
                            // Renders the current page's web view into a Picture to measure its
                            // full content height.
                            Picture picture = ((WebViewFragment) list.get(position)).getWebView().capturePicture();
                            // Long-image sharing needs both a read time of at most 600 and a
                            // content height under 14 device heights. For example, on a screen
                            // 1920 pixels tall the picture must be under 26880 pixels.
                            if (Double.parseDouble(articleApis.get(position).getReadTime()) <= 600 && picture.getHeight() < 14 * DeviceUtil.getDeviceHeight(BookArticleActivity.this)) {
                                Intent intent = new Intent(BookArticleActivity.this, ArticleLongShareActivity.class);
                                intent.putExtra("a", ((WebViewFragment) list.get(position)).getArticleApi());
                                startActivity(intent);
                            } else {
                                Toast.makeText(BookArticleActivity.this, "文章太长，请选择链接分享", Toast.LENGTH_SHORT).show();
                                // Returns before the dismiss below, so the share dialog stays open
                                // for another choice.
                                return;
                            }
                        }
                        break;
                }
                // Reached after each handled target, including a long-image page that passed the
                // checks.
                shareDialog.dismiss();
            }
        }
    };
    /**
     * Share outcomes are ignored: all three callbacks are empty.
     */
    private UMShareListener sns = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {


        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * type is the report category chosen in the warn dialog. The request is keyed by the current
     * article's link.
     */
    private void reportArticle(int type) {
        loadingDialog.show();
        HttpUtil.report(articleApis.get(position).getLink(), type, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // The response body is JSON with code and msg, and code 0 means success.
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
                    // Any parse failure, including a missing code or msg, shows the
                    // connection-error string instead.
                    sendMessage(0, BookArticleActivity.this.getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first forwarded to OauthUtil.shareAPI, whatever its codes.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        // Matched on the result code, not the request code: 19 with a picked magazine under "M".
        if (resultCode == 19) {
            // This branch needs non-null data carrying a MookApi under M.
            reprintMagezine = (MookApi) data.getSerializableExtra("M");
            reprintLink = reprintMagezine.getLink();
            String reprintName = reprintMagezine.getTitle();
            // The main author is appended to the author list, or to a new empty list if the
            // magazine has none, so both kinds of author are checked.
            List<User> users = reprintMagezine.getAuthorList();
            if (users == null) {
                users = new ArrayList<>();
            }
            users.add(reprintMagezine.getMainAuthor());
            isSelectColumn = false;
            for (User user : users) {
                // Needs a logged-in user. An author counts when its link matches the user's,
                // ignoring case, and its status is anything but the string 0.
                if (user.getLink().equalsIgnoreCase(UserDao.LOGIN_USER.getLink()) && !"0".equals(user.getAuthorStatus())) {
                    isSelectColumn = true;
                    break;
                }
            }
            // The confirm dialog is titled with the chosen magazine's name. reprintLink is already
            // set by the time the user confirms.
            reprintTitle.setText(reprintName);
            reprintDialog.show();
        }
        if (resultCode == 26) {
            //login success
            OauthUtil.dismissLoginDialog();
            ((WebViewFragment) list.get(position)).getArticle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These start calls pair with the matching calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart(getLocalClassName()); //手动统计页面(页面名称可自定义)
        MobclickAgent.onResume(this);       //统计时长
        // The helpers are re-initialised with this activity on every resume.
        ClickUtil.init(this);
        HttpUtil.init(this);
        ToastUtil.init(this);
        ColorUtil.init(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        JPushInterface.onPause(this);
        // Ends the page timing begun in onResume, under the same page name.
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }

    private void reprintArticle() {
        loadingDialog.show();
        // Sends the current article's id to the link of the magazine picked in onActivityResult.
        HttpUtil.reprintArticle(reprintLink, articleApis.get(position).getId(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // haveId is saved before the message is sent, so the handler can pass it
                        // to the column page.
                        haveId = resultJson.getJSONObject("data").getString("haveId");
                        sendMessage(3, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, BookArticleActivity.this.getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    private void praiseArticle(final int isLiked) {
        // Without a logged-in user, only the login prompt is shown and nothing changes.
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, pullToNextLayout);
        } else {
            // Optimistic update: the flag flips from 0 to 1 or from 1 to 0, and the count changes
            // at once, before the server answers.
            articleApis.get(position).setIsLiked(1 - articleApis.get(position).getIsLiked());
            sendMessage(6, null);
            // The article object is captured so the callback updates it even if the user has
            // swiped to another page.
            final ArticleApi praisedArticle = articleApis.get(position);
            HttpUtil.articlePraise(praisedArticle.getLink(), isLiked, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            // On success the article, with its new flag, is stored as JSON under
                            // its id.
                            new ArticleDao(BookArticleActivity.this).setArticle(praisedArticle.getId(), JSON.toJSONString(praisedArticle));
                        } else {
                            // A nonzero code undoes the optimistic change, as a parse failure does
                            // below.
                            revertPraise(praisedArticle, isLiked);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        revertPraise(praisedArticle, isLiked);
                    }
                }
            });
        }
    }

    /**
     * Posts the undo to the UI thread because it touches views.
     */
    private void revertPraise(final ArticleApi praisedArticle, final int isLiked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the flag from before the click.
                praisedArticle.setIsLiked(isLiked);
                // The shown count is the current chapter's, which may no longer be the praised one.
                if (articleApis.get(position) == praisedArticle) {
                    int count = Integer.parseInt(praiseTextView.getText().toString());
                    // Undoes the change made by message 6. If the article had been liked (isLiked
                    // 1), the optimistic unlike removed one, so one is added back. Example: 11
                    // shown after a failed like with isLiked 0 becomes 10.
                    praiseTextView.setText((isLiked == 1 ? count + 1 : count - 1) + "");
                }
            }
        });
    }

    /**
     * Wraps a code and a payload in a pooled Message and queues it for MyHandler on the handler's
     * looper.
     */
    private void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }
}
