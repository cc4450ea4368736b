/*
 * Shows an article for review in a WebView and lets the reviewer pass or reject it, or select text
 * to annotate or share. onCreate loads a themed local HTML template into the WebView and,
 * separately, fetches the article JSON by id. Both the template's DOM-loaded callback and a
 * successful fetch post message 1 to a weakly-referencing handler, and setArticle only injects
 * content once articleApi is set. Pass and reject go through verify, whose server reply updates
 * the local status and drives setVerify and the follow-up screen through handler messages 0, 3 and
 * 4. Load failures switch to a tappable error view that refetches.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import bean.ArticleApi;
import bean.MainShowArticle;
import bean.Theme;

import com.alibaba.fastjson.JSON;
import com.brivovo.webviewmarker.TextSelectionSupport;
import com.orange.garlalor.R;

import config.Config;

import db.ThemeDao;

import editor.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.JsReceiver;
import utils.MeizuUtil;
import utils.OnJsChangedListener;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.ArticleWebView;
import widget.CircularProgressBar;

public class ArticleVerifyActivity extends BaseActivity implements OnJsChangedListener {
    /**
     * Name under which the JsReceiver, built with this activity as its OnJsChangedListener, is
     * exposed to the page script.
     */
    private static final String JS_CALLBACK_HANDLER = "nativeCallbackHandler";
    private ArticleWebView webView;
    private ArticleApi articleApi;
    private Dialog rejectDialog;
    /**
     * Stays true until a load error; onPageFinished only reveals the WebView while it is true, and
     * onReceivedError or message 5 clear it until setReload sets it again.
     */
    private boolean loadStatus = true;
    private View loadErr;
    /**
     * Reason text read from the reject dialog on every verify call, including a pass, so a pass
     * sends whatever is currently in that field.
     */
    private String desc = "";

    //popupWindow
    private TextSelectionSupport textSelectionSupport;
    private PopupWindow popupWindow;
    /**
     * Most recent selected text reported by the selection listener; the popup buttons read it.
     */
    private String markText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_verify);
        // findViews must run first because every later step uses the views it assigns; setVerify
        // and getArticle need mainShowArticle from init, and initPop creates the popup that
        // selectionChanged shows.
        findViews();
        setAction();
        init();
        setVerify();
        getArticle();
        initPop();
    }

    @Override
    public void findViews() {
        loadErr = findViewById(R.id.fl_web_err);
        webView = (ArticleWebView) findViewById(R.id.wb_article);
        // JavaScript is required both for the ZSSEditor calls and for the callback interface
        // registered in init.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // Selection support is attached to the WebView here; its listener reports the selected
        // text and a position used to place the popup.
        textSelectionSupport = TextSelectionSupport.support(this, webView);
        textSelectionSupport.setSelectionListener(selectionListener);
        webDialog = (CircularProgressBar) findViewById(R.id.cp_article);
        leftView = findViewById(R.id.iv_article_back);
        bView = findViewById(R.id.fl_bottom);
        passBottom = (ImageView) findViewById(R.id.iv_verify_pass_bottom);
        rejectBottom = (ImageView) findViewById(R.id.iv_verify_reject_bottom);
        alphaIn = AnimUtil.getInAlphaAnimation();
        alphaOut = AnimUtil.getOutAlphaAnimation();
        // The reject dialog is built once and reused, so its buttons and reason field are looked
        // up a single time here.
        rejectDialog = DialogUtil.createRejectReasonDialog(this);
        dialogLeft = rejectDialog.findViewById(R.id.tv_cancel);
        dialogRight = rejectDialog.findViewById(R.id.tv_sure);
        dialogEd = (EditText) rejectDialog.findViewById(R.id.et_reject_reason);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(leftView, this);
        // When MeizuUtil.hasSmartBar is set the back view is hidden, but its finish click handler
        // stays attached.
        if (MeizuUtil.hasSmartBar) {
            leftView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // The progress indicator stays visible until onPageFinished, an error, or setArticle hides
        // it.
        webDialog.setState(true);
        webDialog.setVisibility(View.VISIBLE);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        mainShowArticle = (MainShowArticle) getIntent().getSerializableExtra("ma");
        mainShowArticle.getArticle().getLink();
        passBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass sends recommend type 0 and state 1; state 1 later leads to message 4 and
                // the column picker.
                verify(0, 1);
            }
        });
        rejectBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.show();
            }
        });

        // The fade-out leaves the bar VISIBLE while it runs, so hiding it only at the end makes
        // the fade visible and lets the scroll handler detect a running fade-out.
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        webView.setOnCustomScroolChangeListener(new ArticleWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Scrolling up (top offset decreasing, for example oldt 300 to t 250) shows the
                // bar with a fade-in; any other change fades it out, but only if no fade-out is in
                // progress, since the bar is still VISIBLE during one and each scroll event would
                // otherwise restart it.
                if (t < oldt) {
                    if (bView.getVisibility() != View.VISIBLE) {
                        bView.setVisibility(View.VISIBLE);
                        bView.clearAnimation();
                        bView.startAnimation(alphaIn);
                    }
                } else {
                    if (bView.getVisibility() == View.VISIBLE && (!alphaOut.hasStarted() || alphaOut.hasEnded())) {
                        bView.clearAnimation();
                        bView.startAnimation(alphaOut);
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

        dialogLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
            }
        });
        dialogRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the reject dialog sends state 2 with the typed reason.
                rejectDialog.dismiss();
                verify(0, 2);
            }
        });
        String htmlEditor;
        // Dark and light themes use different template files; both load with the asset folder as
        // base URL so relative references inside the template resolve from assets.
        if (ThemeDao.getTheme(this).equals(Theme.DARK)) {
            htmlEditor = Utils.getHtmlFromFile(this, "android_dark.html");
        } else {
            htmlEditor = Utils.getHtmlFromFile(this, "android.html");
        }
        // The interface is registered before the template loads so the page can call back as soon
        // as its DOM is ready.
        webView.addJavascriptInterface(new JsReceiver(this), JS_CALLBACK_HANDLER);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlEditor, "text/html", "utf-8", "");
    }

    private void setReload() {
        // Reload only clears the error flag and refetches the article data; the template already
        // in the WebView is kept.
        loadStatus = true;
        webDialog.setVisibility(View.VISIBLE);
        mainShowArticle.getArticle().getLink();
        getArticle();
    }

    private void getImages() {
        // Runs the template's image collection script after content injection.
        webView.execJavaScriptFromString("ZSSEditor.allImages();");
    }


    @Override
    public void onDomLoaded() {
        // WebView JavaScript interface calls arrive on a background thread, so the message is
        // posted through the view's UI thread queue.
        webView.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(1, null);
            }
        });

    }

    @Override
    public void onImageClick(String url) {
        // The clicked image URL is appended to the custom-scheme URI as is, and a fixed share
        // caption travels under Config.URL_COMMENT.
        Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + url);
        Intent it = new Intent();
        it.putExtra(Config.URL_COMMENT, "分享自@脉冲书志");
        it.setAction(Intent.ACTION_VIEW);
        it.setData(uri);
        startActivity(it);
    }

    private void getArticle() {
        // Code 0 parses the data field into articleApi and posts message 1; any other code posts 5
        // with the server message; a parse failure posts 5 with null. Message 5 ignores the text
        // and shows the error view.
        HttpUtil.getArticleInfo(mainShowArticle.getArticle().getId(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult httpResult, String str) {
                try {
                    JSONObject resultJson = new JSONObject(str);
                    int status = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (status == 0) {
                        articleApi = JSON.parseObject(resultJson.getString("data"), ArticleApi.class);
                        sendMessage(1, null);
                    } else {
                        sendMessage(5, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(5, null);
                }
            }
        });
    }

    /**
     * Shared by both popup buttons and told apart by view id; any view other than the notation
     * button is handled as share. Notation passes the text and article link and closes the popup,
     * while share passes the text and the whole ArticleApi and leaves the popup open.
     */
    private View.OnClickListener notationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_notation) {
                if (markText.trim().equals("")) {
                    Toast.makeText(ArticleVerifyActivity.this, "批注内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ArticleVerifyActivity.this, MarkArticleActivity.class);
                    intent.putExtra("body", markText);
                    intent.putExtra("link", articleApi.getLink());
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            } else {
                if (markText.trim().equals("")) {
                    Toast.makeText(ArticleVerifyActivity.this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ArticleVerifyActivity.this, MarkShareActivity.class);
                    intent.putExtra("body", markText);
                    intent.putExtra("ma", articleApi);
                    startActivity(intent);
                }
            }
        }
    };


    private void initPop() {
        View popView = getLayoutInflater().inflate(R.layout.pop_mark_layout, null, false);
        // Popup size is 147 by 50 dp converted to pixels; a background drawable is set so touches
        // outside the popup can dismiss it.
        popupWindow = new PopupWindow(popView, DeviceUtil.dp2px(this, 147), DeviceUtil.dp2px(this, 50));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        View markShare = popView.findViewById(R.id.iv_share);
        View markView = popView.findViewById(R.id.iv_notation);
        markView.setOnClickListener(notationListener);
        markShare.setOnClickListener(notationListener);
    }

    private TextSelectionSupport.SelectionListener selectionListener = new TextSelectionSupport.SelectionListener() {
        @Override
        public void startSelection() {

        }

        @Override
        public void selectionChanged(String text, int x, int y) {
            // Each selection change stores the text and shows the popup at the reported
            // coordinates from the WebView's top-left.
            markText = text;
            popupWindow.showAtLocation(webView, Gravity.TOP | Gravity.LEFT, x, y);
        }

        @Override
        public void endSelection() {

        }
    };


    private void setVerify() {
        // Resets both buttons to their normal images before choosing pressed images from the
        // stored status.
        passBottom.setImageResource(R.mipmap.verify_pass_normal_bottom);
        rejectBottom.setImageResource(R.mipmap.verify_reject_normal_bottom);
        // Status "1" with recommend type "2" gives the same images as plain status "1"; status "0"
        // uses the pass and reject drawables; any other status, such as "2" after a reject, marks
        // reject as pressed.
        if (mainShowArticle.getHaveStatus().equalsIgnoreCase("1") && mainShowArticle.getArticle().getReCommendType() != null
                && mainShowArticle.getArticle().getReCommendType().equalsIgnoreCase("2")) {
            passBottom.setImageResource(R.mipmap.verify_pass_press_bottom);
            rejectBottom.setImageResource(R.mipmap.verify_reject_normal_bottom);
        } else {
            if (mainShowArticle.getHaveStatus().equalsIgnoreCase("0")) {
                passBottom.setImageResource(R.drawable.bg_article_verify_pass_bottom);
                rejectBottom.setImageResource(R.drawable.bg_article_verify_reject_bottom);
            } else if (mainShowArticle.getHaveStatus().equalsIgnoreCase("1")) {
                passBottom.setImageResource(R.mipmap.verify_pass_press_bottom);
                rejectBottom.setImageResource(R.mipmap.verify_reject_normal_bottom);
            } else {
                passBottom.setImageResource(R.mipmap.verify_pass_normal_bottom);
                rejectBottom.setImageResource(R.mipmap.verify_reject_press_bottom);
            }
        }
    }

    private void verify(final int type, final int state) {
        // Once the stored status is "2" no further pass or reject is sent and only a toast is
        // shown.
        if (mainShowArticle.getHaveStatus().equalsIgnoreCase("2")) {
            ToastUtil.getToastSuccess("文章已退稿", this);
        } else {
            desc = dialogEd.getText().toString();
            loadingDialog.show();
            HttpUtil.verify(mainShowArticle.getHaveId(), state, desc, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult httpResult, String str) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(str);
                        int status = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (status == 0) {
                            // The local copy is updated on success so setVerify and the "2" check
                            // above see the new state; recommend type becomes "0" because both
                            // buttons pass type 0.
                            mainShowArticle.setHaveStatus("" + state);
                            mainShowArticle.getArticle().setReCommendType("" + type);
                            if (state == 1) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            // A nonzero code routes the server message to message 0, which toasts
                            // it and may close the screen.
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

    private void setArticle() {
        // Runs for both message 1 senders, but only injects once the fetch has stored articleApi;
        // message 2 then dismisses the loading dialog.
        if (articleApi != null) {
            webDialog.setVisibility(View.GONE);
            loadErr.setVisibility(View.GONE);
            addContent();
            getImages();
            sendMessage(2, null);
        }
    }

    private void addContent() {
        if (StringUtil.stringNotNullAndEmpty(articleApi.getArticleHtml())) {
            // The article HTML is passed through Utils.escapeHtml and embedded in a single-quoted
            // script string, then the template's click, image resize and removal scripts run on
            // the injected content.
            webView.execJavaScriptFromString("ZSSEditor.addContent('" + Utils.escapeHtml(articleApi.getArticleHtml()) + "');");
            webView.execJavaScriptFromString("ZSSEditor.addClick();");
            webView.execJavaScriptFromString("ZSSEditor.resizeImage();");
            webView.execJavaScriptFromString("ZSSEditor.removeMagazine();");
            // With the dark theme the WebView is revealed after 700 ms; with any other theme
            // immediately. When the HTML is empty nothing is injected and visibility is left as it
            // was.
            if (Theme.DARK.equals(ThemeDao.getTheme(this))) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 700);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webDialog != null)
                webDialog.setVisibility(View.GONE);
            // Reveals the WebView only if no error has been recorded since the last reload.
            if (loadStatus) {
                webView.setVisibility(View.VISIBLE);
                loadErr.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            // Other http and https links keep the default handling. Every non-http URL is
            // consumed, and only the garlalor scheme is forwarded as an ACTION_VIEW intent.
            if (url.startsWith("http")) {
                override = super.shouldOverrideUrlLoading(view, url);
            } else {
                if (url.startsWith("garlalor")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(uri);
                    startActivity(it);
                }
                override = true;
            }
            return override;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // garlalor URLs are handled as intents, so their failures do not switch to the error
            // view.
            if (!failingUrl.startsWith("garlalor")) {
                webView.setVisibility(View.INVISIBLE);
                loadErr.setVisibility(View.VISIBLE);
                loadStatus = false;
                webDialog.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uses a pooled Message; obj is cast to String in the handler, so callers pass a String or
     * null.
     */
    private void sendMessage(int what, Object str) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = str;
        handler.sendMessage(msg);
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; every case
     * runs inside the try block, so any exception is printed rather than thrown.
     */
    private static class MyHandler extends Handler {
        WeakReference<ArticleVerifyActivity> reference;

        MyHandler(ArticleVerifyActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ArticleVerifyActivity activity = reference.get();
                String obj = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        activity.setArticle();
                        break;
                    case 0:
                        ToastUtil.getToastError(obj, activity);
                        activity.loadingDialog.dismiss();
                        // Besides toasting, message 0 closes the screen when the error text
                        // contains both fixed substrings.
                        if (obj.contains("文章") && obj.contains("删除"))
                            activity.finish();
                        break;
                    case 2:
                        activity.loadingDialog.dismiss();
                        break;
                    case 5:
                        activity.webView.setVisibility(View.INVISIBLE);
                        activity.loadErr.setVisibility(View.VISIBLE);
                        activity.loadStatus = false;
                        activity.webDialog.setVisibility(View.GONE);
                        break;
                    case 3:
                        ToastUtil.getToastSuccess("退稿成功", activity);
                        activity.setVerify();
                        break;
                    case 4:
                        activity.setVerify();
                        ToastUtil.getToastSuccess("操作成功", activity);
                        Intent intent = new Intent(activity, SelectColumnActivity.class);
                        intent.putExtra("M", activity.mainShowArticle.getReservedMook());
                        // The article id for the column picker is the "id" query value taken from
                        // the article link by SchemeUtil.getUrlMap.
                        intent.putExtra("a", SchemeUtil.getUrlMap(activity.articleApi.getLink()).get("id").toString());
                        intent.putExtra("ai", activity.mainShowArticle.getHaveId());
                        activity.startActivity(intent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MainShowArticle mainShowArticle;
    /**
     * Created during construction on the thread that builds the activity, so the no-argument
     * Handler constructor binds it to that thread's looper and all messages are handled there.
     */
    private MyHandler handler = new MyHandler(this);
    private View bView;
    private ImageView passBottom;
    private ImageView rejectBottom;
    private CircularProgressBar webDialog;
    private View leftView;
    private Dialog loadingDialog;
    private View dialogLeft;
    private View dialogRight;
    private EditText dialogEd;
    private AlphaAnimation alphaIn;
    private AlphaAnimation alphaOut;
}
