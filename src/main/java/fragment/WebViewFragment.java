/*
 * Displays one article in an ArticleWebView: a theme-specific HTML template is loaded from assets,
 * and the article HTML is injected by script calls. Article data comes from the constructor, from
 * the ArticleDao cache through getDataFromDb, or from the network through getArticle. The
 * DOM-ready callback from the page and a successful fetch both send message 1 to MyHandler, which
 * calls setArticle; getDataFromDb calls setArticle directly. Selecting text shows a popup whose
 * buttons start annotation or sharing with the selected text. The host is assumed to be
 * BookArticleActivity, whose bottom bar, counters and position are used directly, and onDestroy
 * writes reading progress to HistoryDao.
 */
package fragment;

import activity.BookArticleActivity;
import activity.MarkArticleActivity;
import activity.MarkShareActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.pages.webpage.WebActivity;

import com.alibaba.fastjson.JSON;
import com.brivovo.webviewmarker.TextSelectionSupport;
import com.orange.garlalor.R;

import config.Config;

import db.ArticleDao;
import db.HistoryDao;
import db.ThemeDao;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.DeviceUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.StringUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.JsReceiver;
import utils.OnJsChangedListener;
import utils.StringUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.ArticleWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * 文章详情webView
 */

@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment implements OnJsChangedListener {

    /**
     * Name under which init registers the JsReceiver for the page's JavaScript; the template
     * script must use this exact name to reach the native side.
     */
    private static final String JS_CALLBACK_HANDLER = "nativeCallbackHandler";

    /**
     * Every later step reads this article; when it is null, loading, caching, marking and history
     * saving all do nothing.
     */
    public WebViewFragment(ArticleApi articleApi) {
        this.articleApi = articleApi;
    }

    /**
     * Cleared after a load error and set again by setReload; onPageFinished reveals the page only
     * while it is true.
     */
    private boolean loadStatus = true;
    private ArticleApi articleApi; //文章内容
    private ArticleWebView webView; //文章内容展示
    private View rootView;
    private View loadErr;

    private PopupWindow popupWindow;
    private TextSelectionSupport textSelectionSupport;
    private String markText;

    private Dialog loadingDialog;
    private ArticleDao articleDao;
    /**
     * Last vertical scroll offset reported by onScroll; onDestroy uses it to compute reading
     * progress.
     */
    private int top;
    private ProgressWheel webDialog;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the fragment, and results from callbacks are handled on that thread.
     */
    private MyHandler handler = new MyHandler(WebViewFragment.this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article, container, false);
        // findViews must run before init, because init uses webView, loadErr and the other views
        // looked up there.
        findViews();
        init();
        return rootView;
    }

    @Override
    public void init() {
        textSelectionSupport = TextSelectionSupport.support(getActivity(), webView);
        webView.getSettings().setJavaScriptEnabled(true);
        textSelectionSupport.setSelectionListener(new TextSelectionSupport.SelectionListener() {
            @Override
            public void startSelection() {
            }

            @Override
            public void selectionChanged(String text, final int x, final int y) {
                try {
                    // The selection is stored so the popup buttons can read it later. The popup is
                    // shown through runOnUiThread, and any exception, such as getActivity
                    // returning null after detach, is swallowed.
                    markText = text;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.showAtLocation(webView, Gravity.LEFT | Gravity.TOP, x, y);
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void endSelection() {
            }
        });
        String htmlEditor;
        // The theme decides which template is loaded: dark gets android_dark.html and all others
        // get android.html.
        if (ThemeDao.getTheme(getActivity()).equals(Theme.DARK)) {
            htmlEditor = StringUtils.readAsset(getActivity(), "android_dark.html");
        } else {
            htmlEditor = StringUtils.readAsset(getActivity(), "android.html");
        }
        webView.addJavascriptInterface(new JsReceiver(this), JS_CALLBACK_HANDLER);
        // With the asset base URL, relative references inside the template resolve to files in the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlEditor, "text/html", "utf-8", "");
        webView.setWebViewClient(new MyWebViewClient());
        //标记
        View popView = getActivity().getLayoutInflater().inflate(R.layout.pop_mark_layout, null, false);
        // The popup is sized at 147 by 50 dp, converted to pixels for the current screen density.
        popupWindow = new PopupWindow(popView, DeviceUtil.dp2px(getActivity(), 147), DeviceUtil.dp2px(getActivity(), 50));
        // A background drawable is set so that setOutsideTouchable can dismiss the popup when the
        // user touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        View markShare = popView.findViewById(R.id.iv_share);
        View markView = popView.findViewById(R.id.iv_notation);
        markView.setOnClickListener(notationListener);
        markShare.setOnClickListener(notationListener);
        //loadErr
        loadErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReload();
            }
        });
        //设置滚动监听
        webView.setOnCustomScroolChangeListener(new ArticleWebView.OnScrollChangedListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Scrolling up (t smaller than oldt, for example 300 after 320) fades in the
                // host's bottom bar if it is hidden. Scrolling down or an unchanged offset fades
                // it out.
                top = t;
                if (t < oldt) {
                    if (((BookArticleActivity) getActivity()).bottom.getVisibility() != View.VISIBLE) {
                        ((BookArticleActivity) getActivity()).bottom.setVisibility(View.VISIBLE);
                        ((BookArticleActivity) getActivity()).bottom.clearAnimation();
                        ((BookArticleActivity) getActivity()).bottom.startAnimation(((BookArticleActivity) getActivity()).alphaIn);
                    }
                } else {
                    if (((BookArticleActivity) getActivity()).bottom.getVisibility() == View.VISIBLE) {
                        // The fade-out starts only if it has not started or has already ended, so
                        // each scroll event does not restart it.
                        if (!((BookArticleActivity) getActivity()).alphaOut.hasStarted() || ((BookArticleActivity) getActivity()).alphaOut.hasEnded()) {
                            ((BookArticleActivity) getActivity()).bottom.clearAnimation();
                            ((BookArticleActivity) getActivity()).bottom.startAnimation(((BookArticleActivity) getActivity()).alphaOut);
                        }

                    }
                }
            }
        });
    }


    @Override
    public void findViews() {
        webView = (ArticleWebView) rootView.findViewById(R.id.web_view);
        loadErr = rootView.findViewById(R.id.fl_web_err);
        webDialog = (ProgressWheel) rootView.findViewById(R.id.cp_article);
        // This dialog is dismissed by handler messages 0 and 4.
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        articleDao = new ArticleDao(getActivity());
    }

    @Override
    public void onDomLoaded() {
        // JavaScript interface calls arrive on a WebView background thread, so the message is sent
        // from a runnable posted to the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Article content is injected only after the page reports that its DOM is ready,
                // so the ZSSEditor functions called in addContent exist.
                sendMessage(1, null);
            }
        });
    }

    @Override
    public void onImageClick(String id) {

        // The image viewer is opened by a VIEW intent on the app's garlalor scheme; the clicked
        // image id is appended as the src query value without encoding.
        Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + id);

        Intent intent = new Intent();
        intent.putExtra(Config.URL_COMMENT, "分享自@脉冲书志");
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 设置重加载
     */
    private void setReload() {
        // Shows the progress wheel and resets loadStatus, so a later successful page finish can
        // reveal the view again, then fetches the article again.
        webDialog.setVisibility(View.VISIBLE);
        loadStatus = true;
        getArticle();
    }

    /**
     * 设置文章标题等
     */
    private void setArticle() {
        // The host's praise and comment counters are updated only when the host's current position
        // holds an article with this article's link, so another page's data does not overwrite
        // them.
        if (articleApi != null) {
            BookArticleActivity.mooks = articleApi.getMooks();
            if (((BookArticleActivity) getActivity()).articleApis.get(((BookArticleActivity) getActivity()).position).getLink().equals(articleApi.getLink())) {
                ((BookArticleActivity) getActivity()).praiseTextView.setText(articleApi.getPraiseCount() + "");
                ((BookArticleActivity) getActivity()).commentTextView.setText(articleApi.getCommentCount() + "");
            }
            webDialog.setVisibility(View.GONE);
            addContent();
            getImages();
            // Message 4 dismisses the loading dialog once content has been injected.
            sendMessage(4, null);
        }
    }

    public ArticleApi getArticleApi() {
        return articleApi;
    }

    /**
     * Only replaces the reference; nothing is shown again until setArticle runs through
     * getArticle, getDataFromDb or a DOM-ready message.
     */
    public void setArticleApi(ArticleApi articleApi) {
        this.articleApi = articleApi;
    }

    private void getImages() {
        // Runs after addContent in setArticle, so the page script sees the injected images.
        webView.evaluateScript("ZSSEditor.allImages();");
    }

    public void getDataFromDb() {
        if (articleApi != null) {
            String article = articleDao.getArticle(articleApi.getId());
            // Only a non-empty cached JSON string replaces the current article; otherwise the
            // existing object is kept and nothing is redrawn.
            if (article != null && !article.equals("")) {
                articleApi = JSON.parseObject(article, ArticleApi.class);
                setArticle();
            }
        }
    }

    private void addContent() {
        // The HTML is escaped because it is embedded in a single-quoted JavaScript string literal;
        // an unescaped quote or newline would break the script call.
        if (articleApi != null && StringUtil.stringNotNullAndEmpty(articleApi.getArticleHtml())) {
            webView.evaluateScript("ZSSEditor.addContent('" + StringUtils.escapeJs(articleApi.getArticleHtml()) + "');");
            webView.evaluateScript("ZSSEditor.addClick();");
            webView.evaluateScript("ZSSEditor.resizeImage();");
            // In the dark theme the web view is shown 700 ms after injection; in other themes it
            // is shown at once.
            if (Theme.DARK.equals(ThemeDao.getTheme(getActivity()))) {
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

    //*************************************************getArticle***********************************************

    /**
     * 获取文章信息
     */
    public void getArticle() {
        if (articleApi != null) {
            // The progress wheel is shown only when the article already has HTML.
            if (webDialog != null && articleApi != null && StringUtil.stringNotNullAndEmpty(articleApi.getArticleHtml())) {
                webDialog.setVisibility(View.VISIBLE);
            }
            // The callback's results go through sendMessage, so view updates run on the handler's
            // thread and not inside the HTTP callback.
            HttpUtil.getArticleInfo(articleApi.getId(), new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            articleApi = JSON.parseObject(resultJson.getString("data"), ArticleApi.class);
                            // The raw data JSON is cached under the article id, so getDataFromDb
                            // can later rebuild the same ArticleApi without a request.
                            articleDao.setArticle(articleApi.getId(), resultJson.getString("data"));
                            sendMessage(1, null);
                        } else {
                            // A non-zero code sends the server message with code 7, and a parse
                            // failure sends code 7 with null, so the handler can tell them apart.
                            sendMessage(7, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(7, null);
                    }
                }
            });
        }
    }

    //*************************************************handler***********************************************

    private void sendMessage(int what, Object o) {
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static, holding only a weak reference, so pending messages do not keep the fragment alive.
     * If the fragment is gone, get returns null, and the resulting exception is caught at the end
     * of handleMessage.
     */
    private static class MyHandler extends Handler {
        WeakReference<WebViewFragment> reference;

        MyHandler(WebViewFragment activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                WebViewFragment activity = reference.get();
                String msgString = (String) msg.obj;
                // Message codes: 0 dismisses the dialog and shows an error toast, 1 shows the
                // article, 4 dismisses the dialog, and 7 reports a failed fetch.
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity.getActivity());
                        if (msgString != null && msgString.contains("文章") && msgString.contains("删除")) {
                        }
                        break;
                    case 1:
                        activity.setArticle();
                        break;
                    case 4:
                        activity.loadingDialog.dismiss();
                        break;
                    case 7:
                        // A failure message that mentions both 文章 and 删除 (the article was deleted)
                        // is shown as a toast. Other failures switch to the error panel only when
                        // there is no article at all.
                        if (msgString != null && msgString.contains("文章") && msgString.contains("删除")) {
                            ToastUtil.getToastError(msgString, activity.getActivity());
                        } else {
                            if (null == activity.articleApi) {
                                activity.webView.setVisibility(View.GONE);
                                activity.loadErr.setVisibility(View.VISIBLE);
                                activity.loadStatus = false;
                                activity.webDialog.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both popup buttons share this listener and are told apart by view id. The annotation button
     * passes the text and the article link and then closes the popup; the share button passes the
     * text and the whole ArticleApi as an extra.
     */
    private View.OnClickListener notationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (articleApi != null) {
                if (v.getId() == R.id.iv_notation) {
                    // A selection that is empty after trimming is rejected with a toast and no
                    // activity is started.
                    if (markText.trim().equals("")) {
                        Toast.makeText(getActivity(), "批注内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), MarkArticleActivity.class);
                        intent.putExtra("body", markText);
                        intent.putExtra("link", articleApi.getLink());
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                } else {
                    if (markText.trim().equals("")) {
                        Toast.makeText(getActivity(), "批注内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), MarkShareActivity.class);
                        intent.putExtra("body", markText);
                        intent.putExtra("ma", articleApi);
                        startActivity(intent);
                    }
                }
            }
        }
    };


    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only an http page, with no error recorded since the last reload, reveals the web
            // view and hides the error panel.
            if (url.startsWith("http") && loadStatus) {
                webView.setVisibility(View.VISIBLE);
                loadErr.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is intercepted so the article page itself never navigates. http
            // links open WebActivity, the garlalor scheme goes out as a VIEW intent, and any other
            // scheme is dropped.
            if (url.startsWith("http")) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (url.startsWith("garlalor")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
            return true;
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed http URL shows the error panel and clears loadStatus, so a later
            // onPageFinished does not reveal the broken page until setReload runs.
            if (failingUrl.startsWith("http")) {
                webView.setVisibility(View.GONE);
                loadErr.setVisibility(View.VISIBLE);
                loadStatus = false;
                webDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the host access to the article's web view.
     */
    public ArticleWebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroy() {
        if (articleApi != null) {
            // The captured picture's height is used as the full content height for the progress
            // ratio.
            Picture snapShot = webView.capturePicture();
            // The HTML body is cleared before serialization, so the history entry stores the
            // article's metadata without its content.
            articleApi.setArticleHtml("");
            // Progress is the bottom edge of the visible area as a percentage of content height.
            // For example, top 1200 with screen height 1920 over picture height 6240 gives 3120 ×
            // 100 / 6240 = 50.0, stored as the string "50.0".
            new HistoryDao(getActivity()).setHistory(articleApi.getId(), JSON.toJSONString(articleApi), "" + (top + DeviceUtil.getHeight(getActivity())) * 100d / snapShot.getHeight());
        }
        super.onDestroy();
    }
}
