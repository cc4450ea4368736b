/*
 * Shows a web page in a WebView and connects it to native features: sharing, login, file picking
 * and match screens. The URL comes from the "url" extra, or from the text after "?" in the
 * launching URI, and any URL the router claims is handed off instead. Pages call back through the
 * JsBridge object exposed as "garlalor", which fills the title, description and first-text fields
 * that build the share dialog. The static lastLoginState is compared on restart, and the page is
 * reloaded with fresh headers when the login state changed meanwhile.
 */
package com.orange.maichong.pages.webpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.WebActivityBinding;
import db.ShareDataDao;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.EventTracker;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.pages.matchpage.MatchListActivity;
import com.orange.maichong.pages.matchpage.MatchLoginActivity;
import com.orange.maichong.widget.CircularProgressBar;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.ShareDialog;

import java.util.HashMap;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used by both file chooser paths and matched in onActivityResult to route the picked file
     * back to the page.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 110;

    /**
     * Reads the content of the page's first description meta tag and returns it through
     * nativeCallback with key "desc". If the page has no such tag, the script throws inside the
     * page and no callback arrives.
     */
    String descScript = "(function(){garlalor.nativeCallback(\"desc\",document.getElementsByName('description')[0].getAttribute('content'));})()";
    /**
     * Reset on each create. While true, a competition callback with any value other than "2" opens
     * the match list, even "0".
     */
    public static boolean pendingRefresh = false;
    private String url;
    private String firstText;
    private String desc;
    private String title;
    private WebActivityBinding binding;
    private CircularProgressBar progressBar;
    private ShareDialog shareDialog;
    private HashMap<String, Object> urlParams;
    private boolean showWebView = true;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Static, so it outlives a single instance; holds the login state at the last page load.
     */
    private static boolean lastLoginState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingRefresh = false;
        binding = DataBindingUtil.setContentView(WebActivity.this, R.layout.activity_web);
        binding.setClick(this);
        // initView must run first because it creates the progress bar and share dialog that the
        // later steps use.
        initView();
        initData();
        initListener();
        setupWebView();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initView() {
        progressBar = (CircularProgressBar) findViewById(R.id.cp_article);
        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.webView.destroy();
    }

    @Override
    public void initListener() {
        showWebView = true;
        lastLoginState = UserSession.isLogin();
        progressBar.setState(true);
        progressBar.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // Fall back to the part after "?" of the launching uri
            String urlData = getIntent().getDataString();
            if (!TextUtils.isEmpty(urlData)) {
                if (urlData.contains("?")) {
                    url = urlData.substring(urlData.indexOf("?") + 1, urlData.length());
                }
            }
        }
        // finish does not stop this method, so the lines below still run and onCreate still calls
        // setupWebView.
        if (IntentUtils.routeUrl(this, url)) {
            finish();
        }
        title = ShareDataDao.getShareTitle();
        urlParams = SchemeUtil.getUrlMap(url);
        // A non-empty "title" query parameter replaces the toolbar title.
        if (urlParams.containsKey("title") && !TextUtils.isEmpty(urlParams.get("title").toString())) {
            binding.titleText.setText(urlParams.get("title").toString());
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_web_share:
                if (Build.VERSION.SDK_INT >= 19) {
                    // The script runs asynchronously, so its description can arrive after the
                    // dialog below is shown; the "desc" callback then updates the dialog's
                    // content.
                    binding.webView.evaluateJavascript(descScript, null);
                } else {
                    binding.webView.loadUrl("javascript:" + descScript);
                }
                if (TextUtils.isEmpty(title)) {
                    title = ShareDataDao.getShareTitle();
                }
                // Description fallback order: value from the page, then the page's first text,
                // then the stored share detail.
                if (TextUtils.isEmpty(desc) && !TextUtils.isEmpty(firstText)) {
                    desc = firstText;
                } else if (TextUtils.isEmpty(desc)) {
                    desc = ShareDataDao.getShareDetail();
                }

                // Without a URL the dialog is not shown.
                if (!TextUtils.isEmpty(url)) {
                    shareDialog.setShareContent(url, title, desc, "", desc + url, desc + url);
                    shareDialog.show();
                }
                break;
            case R.id.fl_web_err:
                reload();
                break;
            default:
        }
    }


    public class JsBridge {
        private static final String DESC_KEY = "desc";
        private static final String LOGIN_KEY = "login";
        private static final String COMPETITION = "competition";

        JsBridge() {
        }

        @JavascriptInterface
        public void getTitle(String title) {
            WebActivity.this.title = title;
            WebActivity.this.runOnUiThread(() -> setTitleText(title));
        }

        final void setTitleText(String title) {
            if (!TextUtils.isEmpty(title)) {
                binding.titleText.setText(title);
            }
        }

        @JavascriptInterface
        public void getDes(String msg) {
            desc = msg;
        }

        @JavascriptInterface
        public void getFirst(String first) {
            firstText = first;
        }

        //login  一个参数 func
        //desc 一个参数 desc

        @JavascriptInterface
        public void nativeCallback(String key, String value) {
            switch (key) {
                case LOGIN_KEY:
                    WebActivity.this.runOnUiThread(() -> callbackOrLogin(value));
                    break;
                case DESC_KEY:
                    desc = value;
                    shareDialog.setShareContent(url, title, desc, "", desc + url, desc + url);
                    break;
                case COMPETITION:
                    EventTracker.onEvent(WebActivity.this, "press_competition");
                    // "2" opens the match list with match set to 2; "1" (or pendingRefresh) opens
                    // the plain list; "0" opens the match login page; other values do nothing.
                    if ("2".equals(value)) {
                        Intent intent = new Intent(WebActivity.this, MatchListActivity.class);
                        intent.putExtra("match", 2);
                        startActivity(intent);
                    } else if ("1".equals(value) || pendingRefresh) {
                        Intent intent = new Intent(WebActivity.this, MatchListActivity.class);
                        startActivity(intent);
                    } else if ("0".equals(value)) {
                        openLoginPage();
                    }
                    break;
                default:
            }

        }

        final void callbackOrLogin(String func) {
            // Only a plain or dotted name such as app.onLogin matches the pattern; "alert(1)"
            // fails because of its parentheses. The current page must also be one
            // ApiClient.isOwnPage accepts, or the call is dropped.
            if (func == null || !func.matches("[A-Za-z_$][A-Za-z0-9_$.]*") || !ApiClient.isOwnPage(binding.webView.getUrl())) {
                return;
            }
            if (!UserSession.isLogin()) {
                // A logged-out user gets the login dialog, and on success the same function is
                // called with the token.
                LoginDialog.show(WebActivity.this, () -> notifyLoginSuccess(func));
            } else {
                binding.webView.loadUrl("javascript:" + func + "('" + UserSession.TOKEN + "');");
            }
        }

        final void notifyLoginSuccess(String event) {
            binding.webView.loadUrl("javascript:" + event + "('" + UserSession.TOKEN + "');");
            // Recording the new state keeps onRestart from reloading the page for this login.
            lastLoginState = true;
        }
    }

    public void openLoginPage() {
        Intent intent = new Intent(this, MatchLoginActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload the page when the login state changed while away
        if (lastLoginState != UserSession.isLogin()) {
            progressBar.setVisibility(View.VISIBLE);
            lastLoginState = UserSession.isLogin();
            binding.webView.loadUrl(binding.webView.getUrl(), ApiClient.getHeaders(binding.webView.getUrl()));
        }
    }

    private void reload() {
        // Re-reads the intent and rebuilds the WebView setup, including a new bridge, before
        // loading the URL again.
        initListener();
        setupWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result first; only the file chooser code is handled here.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The picked file is wrapped in a one-element array; with no data the callback
                // receives null.
                Uri[] results = data == null ? null : new Uri[]{data.getData()};
                uploadMessageAboveL.onReceiveValue(results);
            } else {
                Uri result = data == null ? null : data.getData();
                uploadMessage.onReceiveValue(result);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history and only closes the screen when there is none.
        if (binding.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            binding.webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置 webView 的信息
     */
    public void setupWebView() {
        WebSettings settings = binding.webView.getSettings();
        // JavaScript must be on for the bridge and for descScript to work.
        settings.setJavaScriptEnabled(true);
        binding.webView.addJavascriptInterface(new JsBridge(), "garlalor");
        settings.setLoadsImagesAutomatically(true);
        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 16) {
            // Pages loaded from file URLs may not read other files or other origins.
            binding.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets a secure page load some insecure content, such as images, on newer versions.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Headers are built for this URL and sent with the first load.
        binding.webView.loadUrl(url, ApiClient.getHeaders(url));
        binding.webView.getSettings().setUserAgentString(ApiClient.getHeaders().get("user-agent"));
        binding.webView.setWebViewClient(new WebClient());

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page title replaces the toolbar text and is also used as the share title.
                title = s;
                binding.titleText.setText(title);
            }

            // Not an override; older WebView versions call this method by name, and it stores the
            // single-file callback for onActivityResult.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILE_CHOOSER_REQUEST_CODE);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept for onActivityResult; returning true tells the WebView that
                // the app will deliver the result.
                uploadMessageAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                WebActivity.this.startActivityForResult(
                        Intent.createChooser(intent, "File Browser"),
                        FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        };
        binding.webView.setWebChromeClient(chromeClient);
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The WebView is shown and the error view hidden only while showWebView is true.
            if (showWebView) {
                binding.webView.setVisibility(View.VISIBLE);
                binding.errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a URL the router handled; false lets
            // it load in place.
            return IntentUtils.routeUrl(WebActivity.this, url);
        }
    }
}
