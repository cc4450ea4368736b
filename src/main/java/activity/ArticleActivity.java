/*
 * Shows one article inside a WebView page template and keeps its praise, comment, report, reprint
 * and share actions in step with the server. The article id comes from the query of the intent's
 * data URI. A cached copy from ArticleDao is shown first, then HttpUtil fetches a fresh copy that
 * replaces both the view and the cache. Network callbacks never touch views directly; they post
 * numbered messages through sendMessage to MyHandler, which does the UI work on the main thread.
 * finish stores a reading-progress percentage in HistoryDao, and the "history" extra brings it
 * back so addContent can restore the scroll.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.MookApi;
import bean.Theme;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.brivovo.webviewmarker.TextSelectionSupport;
import com.orange.garlalor.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import config.Config;

import db.ArticleDao;
import db.HistoryDao;
import db.ThemeDao;
import db.UserDao;

import editor.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.JsReceiver;
import utils.OauthUtil;
import utils.OnJsChangedListener;
import utils.SchemeUtil;
import utils.ShareUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.ArticleWebView;
import widget.ProgressWheel;

public class ArticleActivity extends BaseActivity implements OnJsChangedListener {
    /**
     * Global name under which JsReceiver is exposed to the template's scripts; scripts reach the
     * onDomLoaded and onImageClick callbacks through it.
     */
    private static final String JS_CALLBACK_HANDLER = "nativeCallbackHandler";
    /**
     * Created with the activity, which Android builds on the main thread, so every message sent
     * through sendMessage is handled there and may touch views.
     */
    private ArticleActivity.MyHandler handler = new ArticleActivity.MyHandler(this);
    /**
     * The current article. It stays null until either the cache or the network supplies one, which
     * is why most click handlers check it first.
     */
    private ArticleApi articleApi;
    private ArticleWebView webView;
    /**
     * Static, so it outlives this instance and holds the list from the most recently shown
     * article, set in setArticle.
     */
    public static List<MookApi> mooks;
    /**
     * Cleared when a load fails and set again by setReload; onPageFinished only reveals the
     * WebView while it is true.
     */
    private boolean loadStatus = true;
    private View warnCancel;
    private View reprintCancel;
    private View warnView;
    private View dbShareView;
    private View shareView;
    private View leftView;
    private View qqShareView;
    private View longView;
    private View reprintView;
    private View wxCircleShareView;
    private View qqZoneShareView;
    private View sinaShareView;
    private View loadErr;
    private View wxShareView;
    private View bottom;
    private View zzView;
    private View garbageView;
    private View copyView;
    private View falseView;
    private View reprintSure;
    private View sexView;
    private View praiseView;
    private View commentView;
    private TextView reprintTitle;
    private TextView commentTextView;
    private TextView praiseTextView;
    private AlphaAnimation alphaIn;
    private AlphaAnimation alphaOut;
    private Dialog reprintDialog;
    private Dialog shareDialog;
    private PopupWindow popupWindow;
    private ArticleDao articleDao;
    /**
     * Query parameters of the intent's data URI; its "id" entry is the key for the article cache
     * and the server lookup.
     */
    private HashMap<String, Object> hashMap;
    private Dialog warnDialog;
    private ProgressWheel webDialog;
    /**
     * Text of the latest selection, read by notationListener when a popup button is tapped.
     */
    private String markText;
    /**
     * Saved reading percentage as a string, such as "50.0". When it is non-empty, addContent
     * scrolls to it.
     */
    private String schedule;
    private Dialog loadingDialog;   //举报和转载时使用
    /**
     * Id returned by a successful reprint, forwarded to SelectColumnActivity as the "ai" extra.
     */
    private String haveId;
    private String reprintLink;
    /**
     * True only when the logged-in user is one of the chosen magazine's authors with an author
     * status other than "0"; decides whether a successful reprint goes on to SelectColumnActivity.
     */
    private boolean isSelectColumn = false;
    private MookApi reprintMagezine;
    private TextSelectionSupport textSelectionSupport;
    /**
     * Latest vertical scroll offset reported by the WebView, used by finish to compute progress.
     */
    private int top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_article);

        // Runs before the click handlers, all of which read UserDao.LOGIN_USER to decide whether
        // login is needed.
        UserDao.init(this);

        // Order matters: init and the later steps use the views found here, and getDataFromDb and
        // getArticle need the hashMap and articleDao that init sets.
        findViews();
        setAction();
        init();
        // The cached copy is applied first so content can appear before the network reply, which
        // then overwrites both articleApi and the cache.
        getDataFromDb();    //从本地数据库加载数据
        getArticle();   //从网络加载数据并刷新视图
        // The popup only has to exist before the first text selection, which a user can make only
        // after onCreate returns.
        initPop();
    }

    @Override
    public void findViews() {
        // The share, reprint and warn dialogs are built up front; their buttons are looked up on
        // the dialogs because they are not part of the activity layout.
        shareDialog = DialogUtil.createShareDialog(this);
        loadErr = findViewById(R.id.fl_web_err);
        webDialog = (ProgressWheel) findViewById(R.id.cp_article);
        leftView = findViewById(R.id.iv_article_back);
        loadingDialog = DialogUtil.createLoadingDialog(this);   //获取对话框实例
        praiseTextView = (TextView) findViewById(R.id.tv_article_praise_num);
        commentTextView = (TextView) findViewById(R.id.tv_article_comment_num);
        reprintView = findViewById(R.id.ll_article_zz);
        reprintDialog = DialogUtil.createArticleReprintDialog(this);
        reprintCancel = reprintDialog.findViewById(R.id.tv_article_reprint_cancel);
        reprintSure = reprintDialog.findViewById(R.id.tv_article_reprint_sure);
        reprintTitle = (TextView) reprintDialog.findViewById(R.id.tv_article_reprint_title);
        commentView = findViewById(R.id.ll_article_comment);
        warnView = findViewById(R.id.iv_article_point);
        warnDialog = DialogUtil.createWarnDialog(this);
        sexView = warnDialog.findViewById(R.id.tv_warn_sex);
        zzView = warnDialog.findViewById(R.id.tv_warn_zz);
        copyView = warnDialog.findViewById(R.id.tv_warn_copy);
        falseView = warnDialog.findViewById(R.id.tv_warn_f);
        garbageView = warnDialog.findViewById(R.id.tv_warn_garbage);
        warnCancel = warnDialog.findViewById(R.id.tv_dialog_cancel);
        shareView = findViewById(R.id.ll_article_share);
        praiseView = findViewById(R.id.ll_article_praise);
        webView = (ArticleWebView) findViewById(R.id.wb_article);
        // 为webview启用文本选择
        textSelectionSupport = TextSelectionSupport.support(this, webView);

        // Required because all content is injected by calling ZSSEditor functions in the template,
        // and the template calls back through the JS interface.
        webView.getSettings().setJavaScriptEnabled(true);
        bottom = findViewById(R.id.fl_article_bottom);
        // One shared pair of fade animations drives every show and hide of the bottom bar.
        alphaIn = AnimUtil.getInAlphaAnimation();
        alphaOut = AnimUtil.getOutAlphaAnimation();
        qqShareView = shareDialog.findViewById(R.id.fl_share_qq);
        qqZoneShareView = shareDialog.findViewById(R.id.fl_share_qq_zone);
        wxShareView = shareDialog.findViewById(R.id.fl_share_wechat);
        wxCircleShareView = shareDialog.findViewById(R.id.fl_share_circle);
        sinaShareView = shareDialog.findViewById(R.id.fl_share_weibo);
        dbShareView = shareDialog.findViewById(R.id.fl_share_db);
        longView = shareDialog.findViewById(R.id.fl_share_long_image);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(leftView, this);
    }

    @Override
    public void finish() {
        // The captured picture gives the full content height. Progress is the bottom edge of the
        // screen as a share of it: top 1200, screen height 1920 and content height 6240 give 3120
        // * 100 / 6240 = 50.0, stored as "50.0".
        Picture picture = webView.capturePicture();
        if(articleApi != null) {
            // The body is blanked before serializing, so the history record carries only the
            // article's metadata.
            articleApi.setArticleHtml("");
            // 记录阅读进度（百分比）
            new HistoryDao(this).setHistory(articleApi.getId(), JSON.toJSONString(articleApi),
                    "" + (top + DeviceUtil.getHeight(this)) * 100.0 / picture.getHeight());
        }
        super.finish();
    }

    @Override
    public void init() {
        // Null when the screen is not opened from history; addContent then skips the scroll
        // restore.
        schedule = getIntent().getStringExtra("history");
        articleDao = new ArticleDao(this);
        // init also runs again from onKeyDown, so the id, template and listeners are rebuilt each
        // time the WebView returns to the article.
        String dataString = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(dataString);
        // A selection stores the text and shows the mark popup at the reported coordinates.
        // runOnUiThread keeps the popup work on the main thread whichever thread reports the
        // selection.
        textSelectionSupport.setSelectionListener(new TextSelectionSupport.SelectionListener() {
            @Override
            public void startSelection() {
            }

            @Override
            public void selectionChanged(String text, final int x, final int y) {
                try {
                    markText = text;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.showAtLocation(webView, Gravity.LEFT | Gravity.TOP, x, y);
                        }
                    });
                } catch (Exception e) {    //提取失败
                }
            }

            @Override
            public void endSelection() {
            }
        });
        String editHtml;
        // 加载模板
        if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
            editHtml = Utils.getHtmlFromFile(this, "android_dark.html");
        } else {
            editHtml = Utils.getHtmlFromFile(this, "android.html");
        }
        // Registered before the page loads so the template can call back as soon as its scripts
        // run.
        webView.addJavascriptInterface(new JsReceiver(this), JS_CALLBACK_HANDLER);
        // 加载Html
        webView.loadDataWithBaseURL("file:///android_asset/",
                editHtml, "text/html", "utf-8", "");
        // 设置拦截器
        webView.setWebViewClient(new MyWebViewClient());
        // Reprinting needs a logged-in user. MyMagazineActivity is started to pick a target, and
        // its choice comes back through onActivityResult with result code 19.
        reprintView.setOnClickListener(new View.OnClickListener() { //文章转载，并得到response返回值后执行下面的方法
            @Override
            public void onClick(View v) {
                if (UserDao.LOGIN_USER == null) {
                    OauthUtil.showLoginDialog(ArticleActivity.this, webView);
                } else if (articleApi != null) {
                    Intent intent = new Intent(ArticleActivity.this, MyMagazineActivity.class);
                    startActivityForResult(intent, 19);
                }

            }
        });
        // Confirming closes the dialog first, then posts the reprint to reprintLink, which
        // onActivityResult set.
        reprintSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Passes the article link as "url" and the author's link as "link".
        commentView.setOnClickListener(new View.OnClickListener() { //将当前文章的link消息传递到CommentActivity
            @Override
            public void onClick(View v) {
                if (articleApi != null) {
                    Intent intent = new Intent(ArticleActivity.this, CommentActivity.class);
                    intent.putExtra("url", articleApi.getLink());
                    intent.putExtra("link", articleApi.getAuthor().getLink());
                    startActivity(intent);
                }
            }
        });
        warnView.setOnClickListener(new View.OnClickListener() {    //显示举报对话框
            @Override
            public void onClick(View v) {
                if (articleApi != null) {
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
        // The five report options map to types 0 to 4, which are passed unchanged to
        // HttpUtil.report.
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
        shareView.setOnClickListener(new View.OnClickListener() {   //显示分享对话框
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
        // The fade-out only hides the bar visually, so the bar is set to GONE when the animation
        // ends. The fade-in path sets VISIBLE itself before animating.
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.GONE);    //output动画结束后让精选菜单不可见
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {  //当前用户为文章点赞
            @Override
            public void onClick(View v) {
                if (articleApi != null) {
                    praiseArticle(articleApi.getIsLiked());
                }
            }
        });
        // Returning true consumes every touch on the bar, so taps on its blank areas go no
        // further.
        findViewById(R.id.fl_article_bottom).setOnTouchListener(new View.OnTouchListener() {  //防止触摸精选导航条让精选导航条消失
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Scrolling up (t < oldt, for example from 800 to 760) fades the bar in. Any other move
        // fades it out if it is still visible.
        webView.setOnCustomScroolChangeListener(new ArticleWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {   //根据webview的上下滑动与否
                top = t;
                if (t < oldt) {                                   //让精选导航条显示或者隐藏，各有一个动画
                    if (bottom.getVisibility() != View.VISIBLE) {
                        bottom.setVisibility(View.VISIBLE);
                        bottom.clearAnimation();
                        bottom.startAnimation(alphaIn);
                    }
                } else {
                    if (bottom.getVisibility() == View.VISIBLE) {   //以及当前是否可见的状态
                        // A fade-out already running is not restarted, so a stream of scroll
                        // events does not keep resetting it.
                        if (!alphaOut.hasStarted() || alphaOut.hasEnded()) {
                            bottom.clearAnimation();
                            bottom.startAnimation(alphaOut);
                        }
                    }

                }
            }
        });
        loadErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReload();
            }
        });
        // One listener serves every share tile and picks the target from the view id.
        qqShareView.setOnClickListener(shareClick);
        qqZoneShareView.setOnClickListener(shareClick);
        wxShareView.setOnClickListener(shareClick);
        wxCircleShareView.setOnClickListener(shareClick);
        sinaShareView.setOnClickListener(shareClick);
        dbShareView.setOnClickListener(shareClick);
        longView.setOnClickListener(shareClick);
    }

    /**
     * Repeats the first load: shows the progress wheel, re-enables loadStatus so onPageFinished
     * may reveal the page again, re-parses the intent's URI, and fetches from the server.
     */
    private void setReload() {
        webDialog.setVisibility(View.VISIBLE);
        loadStatus = true;
        String dataString = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(dataString);
        getArticle();
    }

    /**
     * Runs ZSSEditor.allImages() inside the page after content has been added.
     */
    private void getImages() {
        webView.execJavaScriptFromString("ZSSEditor.allImages();");
    }

    /**
     * Once the template's DOM is ready, message 1 runs setArticle, so an article that arrived
     * before the page could accept it is injected now.
     */
    @Override
    public void onDomLoaded() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(1, null);
            }
        });
    }

    @Override
    public void onImageClick(String src) {
        Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + src);
        Intent intent = new Intent();
        intent.putExtra(Config.URL_COMMENT, "分享自@示例阅读");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Optimistic toggle: the local flag flips first (0 becomes 1 and 1 becomes 0) and message 6
     * adjusts the count, while the server receives the old value. With isLiked 0 and a count of
     * 12, the view shows 13 and the request sends 0.
     */
    private void praiseArticle(final int isLiked) {
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, webView);   //点赞之前判断当前用户是否没做登陆
        } else {
            articleApi.setIsLiked(1 - articleApi.getIsLiked());
            sendMessage(6, null);
            HttpUtil.articlePraise(articleApi.getLink(), isLiked, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        if (code == 0) {
                            // On success the toggled state is written to the cache under the same
                            // id that getDataFromDb reads.
                            articleDao.setArticle(hashMap.get("id").toString(), JSON.toJSONString(articleApi));
                        } else {
                            // Any non-zero code undoes the optimistic change. A reply that cannot
                            // be parsed does the same in the catch below.
                            revertPraise(isLiked);
                        }
                    } catch (Exception e) {    //点赞失败
                        e.printStackTrace();
                        revertPraise(isLiked);
                    }
                }
            });
        }
    }

    /**
     * Restores the old flag and undoes the count change on the main thread. With old value 0, the
     * count that went from 12 to 13 goes back to 12; with old value 1 it goes up by one again.
     */
    private void revertPraise(final int isLiked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                articleApi.setIsLiked(isLiked);
                int count = Integer.parseInt(praiseTextView.getText().toString());
                praiseTextView.setText((isLiked == 1 ? count + 1 : count - 1) + "");
            }
        });
    }

    /**
     * Reads the cached JSON for the id. A null or empty entry leaves articleApi untouched, and the
     * screen waits for getArticle.
     */
    private void getDataFromDb() {
        String s = articleDao.getArticle(hashMap.get("id").toString());
        if (s != null && !s.equals("")) {
            articleApi = JSON.parseObject(s, ArticleApi.class);
            setArticle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back first walks the WebView's own history. When that step leaves no more history, the
        // template and cached article are reloaded, because navigating back does not re-inject the
        // content.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            if (!webView.canGoBack()) {
                init();
                getDataFromDb();
            }
            handled = true;
        } else {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                // finish runs first so reading progress is stored; super.onKeyDown still receives
                // the key.
                finish();
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Both popup buttons share notationListener, which tells them apart by view id.
     */
    private void initPop() {
        View popView = getLayoutInflater().inflate(R.layout.pop_mark_layout, null, false);
        //pop窗口大小为147dp×50dp
        popupWindow = new PopupWindow(popView, DeviceUtil.dp2px(this, 147),
                DeviceUtil.dp2px(this, 50));
        //点击空白区域时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Lets a tap outside the popup dismiss it; this works together with the background
        // drawable set above.
        popupWindow.setOutsideTouchable(true);
        View markShare = popView.findViewById(R.id.iv_share);
        View markView = popView.findViewById(R.id.iv_notation);
        markView.setOnClickListener(notationListener);
        markShare.setOnClickListener(notationListener);
    }

    //从服务器获取文章信息
    public void getArticle() {
        webDialog.setVisibility(View.VISIBLE);
        //去服务器更新评论等消息
        HttpUtil.getArticleInfo(hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        articleApi = JSON.parseObject(resultJson.getString("data"), ArticleApi.class);
                        articleDao.setArticle(hashMap.get("id").toString(), resultJson.getString("data"));
                        //get完再set一次
                        sendMessage(1, null);
                    } else {
                        sendMessage(7, msg);
                    }
                } catch (Exception e) {    //获取文章失败
                    e.printStackTrace();
                    sendMessage(7, null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed to the share SDK first so its own results are handled whatever else follows.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        // The branches test resultCode, not requestCode: 19 carries the chosen magazine under "M",
        // and 26 marks a finished login.
        if (resultCode == 19) {
            reprintMagezine = (MookApi) data.getSerializableExtra("M");
            reprintLink = reprintMagezine.getLink();
            String reprintName = reprintMagezine.getTitle();
            //转载到合辑，需要判断当前用户是否是目标合辑的工匠
            List<User> authorList = reprintMagezine.getAuthorList();
            // A missing author list becomes empty, so the main author is still checked below.
            if (authorList == null) {
                authorList = new ArrayList<>();
            }
            authorList.add(reprintMagezine.getMainAuthor());
            // Reset before each check so a previous magazine's result does not carry over.
            isSelectColumn = false;
            for (User user : authorList) {
                if (user.getLink().equalsIgnoreCase(UserDao.LOGIN_USER.getLink())) {
                    if (!"0".equals(user.getAuthorStatus())) {
                        isSelectColumn = true;
                        break;
                    }
                }
            }
            // The dialog asks for confirmation, showing the chosen magazine's title;
            // reprintArticle runs only if the user confirms.
            reprintTitle.setText(reprintName);
            reprintDialog.show();
        }
        if (resultCode == 26) {
            OauthUtil.dismissLoginDialog();
            // After login the article is fetched again, so per-user fields such as isLiked reflect
            // the new user.
            getArticle();
        }
    }

    /**
     * The loading dialog stays up until the reply arrives and is dismissed before parsing. Success
     * stores haveId and posts message 3; a server refusal posts message 0 with its message, and a
     * parse failure posts the connect_err string.
     */
    private void reprintArticle() {
        loadingDialog.show();   //显示加载进度的对话框
        HttpUtil.reprintArticle(reprintLink, articleApi.getId(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        haveId = resultJson.getJSONObject("data").getString("haveId");
                        sendMessage(3, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {    //转载文章失败
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Same flow as reprintArticle, with message 5 on success and message 0 on failure.
     */
    private void reportArticle(int type) {
        loadingDialog.show();
        HttpUtil.report(articleApi.getLink(), type, new HttpUtil.HttpRespond() {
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
                } catch (Exception e) {    //文章举报失败
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Does nothing while articleApi is null. It can run twice, from getDataFromDb or getArticle
     * and again from onDomLoaded, so each step must tolerate repetition.
     */
    private void setArticle() {
        if (articleApi != null) {
            mooks = articleApi.getMooks();
            praiseTextView.setText(articleApi.getPraiseCount() + "");
            commentTextView.setText(articleApi.getCommentCount() + "");
            webDialog.setVisibility(View.GONE);
            loadErr.setVisibility(View.GONE);
            addContent();
            getImages();
            // Message 4 closes the loading dialog.
            sendMessage(4, null);
        }
    }

    private void addContent() {
        // An article without a body leaves the WebView as it is, hidden or showing earlier
        // content.
        if (StringUtil.stringNotNullAndEmpty(articleApi.getArticleHtml())) {
            // The body is passed through Utils.escapeHtml before it is placed in a single-quoted
            // script literal, and then click handlers and image sizing are applied in the page.
            webView.execJavaScriptFromString("ZSSEditor.addContent('" + Utils.escapeHtml(articleApi.getArticleHtml()) + "');");
            webView.execJavaScriptFromString("ZSSEditor.addClick();");
            webView.execJavaScriptFromString("ZSSEditor.resizeImage();");
            if (Theme.DARK.equals(ThemeDao.getTheme(this))) {
                // On the dark theme the page is revealed only after 700 ms, while the light theme
                // reveals it at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 700);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
            if (StringUtil.stringNotNullAndEmpty(schedule)) {
                // Waits 700 ms so the injected content has height before scrolling. With a picture
                // height of 6240 and a schedule of "50.0", the page scrolls to y = 3120.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Picture picture = webView.capturePicture();
                        webView.scrollTo(0, (int) (picture.getHeight() * Double.parseDouble(schedule) / 100));
                    }
                }, 700);
            }
        }
    }

    //pop窗口中批注，分享
    private View.OnClickListener notationListener = new View.OnClickListener() {
        // The notation button opens MarkArticleActivity with the text and article link; the other
        // button opens MarkShareActivity with the text and the whole article. Text that is blank
        // after trimming only shows a toast.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_notation) {
                if (markText.trim().equals("")) {   //要批注的内容为空
                    Toast.makeText(ArticleActivity.this, "批注内容不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent;
                    intent = new Intent(ArticleActivity.this, MarkArticleActivity.class);
                    intent.putExtra("body", markText);
                    intent.putExtra("link", articleApi.getLink());
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            } else {
                if (markText.trim().equals("")) {
                    Toast.makeText(ArticleActivity.this, "批注内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ArticleActivity.this, MarkShareActivity.class);
                    intent.putExtra("body", markText);
                    intent.putExtra("ma", articleApi);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Message.obtain takes a message from the shared pool. Whatever thread calls this, MyHandler
     * applies the result on the main thread.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    //自定义handle处理器，具体查看handlerMessage
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished activity alive. Any
         * exception in a branch is caught and printed below.
         */
        WeakReference<ArticleActivity> reference;

        MyHandler(ArticleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            try {
                ArticleActivity articleActivity = reference.get();
                // Every sender passes either a String or null as obj.
                String obj = (String) msg.obj;
                // Codes: 0 reprint or report failure, 1 show article, 3 reprint success, 4 close
                // loading dialog, 5 report success, 6 praise count, 7 fetch failure.
                switch (msg.what) {
                    case 0://转载，举报失败
                        articleActivity.loadingDialog.dismiss();
                        ToastUtil.getToastError(obj, articleActivity);
                        if (obj != null) {
                            // A server message that contains both the word for article and the
                            // word for deleted closes the screen after the toast.
                            if (obj.contains("文章") && obj.contains("删除")) {
                                articleActivity.finish();
                            }
                        }
                        break;
                    case 1://设置文章
                        articleActivity.setArticle();
                        break;
                    case 3://文章转载成功
                        // For a magazine author, the column picker opens with the magazine, the
                        // article id taken from the "id" parameter of the article link, and the
                        // new haveId.
                        if (articleActivity.isSelectColumn) {
                            ToastUtil.getToastSuccess("转载成功", articleActivity);
                            Intent intent = new Intent(articleActivity, SelectColumnActivity.class);
                            intent.putExtra("M", articleActivity.reprintMagezine);
                            intent.putExtra("a", SchemeUtil.getUrlMap(articleActivity.articleApi.getLink()).get("id").toString());
                            intent.putExtra("ai", articleActivity.haveId);
                            articleActivity.startActivity(intent);
                        } else {
                            ToastUtil.getToastSuccess(articleActivity.getResources().getString(R.string.reprint_success), articleActivity);
                        }
                        break;
                    case 4:
                        articleActivity.loadingDialog.dismiss();
                        break;
                    case 5://文章举报成功
                        ToastUtil.getToastSuccess("举报成功", articleActivity);
                        break;
                    case 6://更新点赞数
                        // Follows the flag that praiseArticle already toggled: liked adds one and
                        // shows the praise toast, unliked subtracts one.
                        if (articleActivity.articleApi.getIsLiked() == 1) {
                            articleActivity.praiseTextView.setText(Integer.parseInt(articleActivity.praiseTextView.getText().toString()) + 1 + "");
                            ToastUtil.getToastPraise(articleActivity);
                        } else {
                            articleActivity.praiseTextView.setText(Integer.parseInt(articleActivity.praiseTextView.getText().toString()) - 1 + "");
                        }
                        break;
                    // A deleted article closes the screen. Other failures show the error panel
                    // only when no article has been loaded, so a failed refresh over a cached copy
                    // stays silent.
                    case 7://文章get失败
                        if (obj != null) {
                            if (obj.contains("文章") && obj.contains("删除")) {
                                ToastUtil.getToastError(obj, articleActivity);
                                articleActivity.finish();
                            } else if (articleActivity.articleApi == null) {
                                articleActivity.webView.setVisibility(View.GONE);
                                articleActivity.loadErr.setVisibility(View.VISIBLE);
                                articleActivity.loadStatus = false;
                                articleActivity.webDialog.setVisibility(View.GONE);
                            }
                        } else if (articleActivity.articleApi == null) {
                            articleActivity.webView.setVisibility(View.GONE);
                            articleActivity.loadErr.setVisibility(View.VISIBLE);
                            articleActivity.loadStatus = false;
                            articleActivity.webDialog.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //分享点击监听器，分享回调
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (articleApi != null) {
                switch (v.getId()) {
                    case R.id.fl_share_qq:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.QQ,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "",
                                "",
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_qq_zone:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.QZONE,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "",
                                "",
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_wechat:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.WEIXIN,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "",
                                "",
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_circle:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "",
                                "",
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_weibo:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.SINA,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "我在@示例阅读 发现了文章 " + articleApi.getTitle() + "，点击查看:" + articleApi.getShareLink(),
                                "",
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_db:
                        ShareUtil.shareSimple(ArticleActivity.this,
                                SHARE_MEDIA.DOUBAN,
                                articleApi.getImage(),
                                articleApi.getTitle(),
                                articleApi.getDesc(),
                                "",
                                "我在示例阅读发现了文章 " + articleApi.getTitle() + "，点击查看:" + articleApi.getShareLink(),
                                articleApi.getShareLink(),
                                sns);
                        break;
                    case R.id.fl_share_long_image:
                        if (articleApi != null) {
                            // Long-image sharing is refused when the read time is over 600 or the
                            // content height divided by the width, as an integer, is 5 or more:
                            // 5400 / 1080 = 5 is refused. The early return also leaves the share
                            // dialog open.
                            if (Double.parseDouble(articleApi.getReadTime()) > 600 || webView.getContentHeight() / webView.getWidth() >= 5) {
                                Toast.makeText(ArticleActivity.this, "文章太长，请选择链接分享", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(ArticleActivity.this, ArticleShareActivity.class);
                            intent.putExtra("a", articleApi);
                            startActivity(intent);
                        }
                        break;
                }
                // Closes the share dialog after every other tile.
                shareDialog.dismiss();
            }
        }
    };
    /**
     * Every callback is empty, so share results are not reported back to the user.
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

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only http pages reveal the WebView, and only while no error has cleared loadStatus.
            if (url.startsWith("http") && loadStatus) {
                webView.setVisibility(View.VISIBLE);
                loadErr.setVisibility(View.GONE);
            }
        }

        /**
         * Delegates to WebViewClient.
         */
        @Override
        public void onUnhandledInputEvent(WebView view, InputEvent event) {
            super.onUnhandledInputEvent(view, event);
        }

        /**
         * Delegates to WebViewClient.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every url keeps the WebView from navigating by itself. http links
            // open in WebActivity, garlalor links go out as a VIEW intent, and anything else is
            // dropped.
            if (url.startsWith("http")) {
                Intent intent = new Intent(ArticleActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (url.startsWith("garlalor")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only http failures switch to the error panel; clearing loadStatus keeps a later
            // onPageFinished from showing the WebView again.
            if (failingUrl.startsWith("http")) {
                webView.setVisibility(View.GONE);
                loadErr.setVisibility(View.VISIBLE);
                loadStatus = false;
                webDialog.setVisibility(View.GONE);
            }
        }
    }
}
