/*
 * Shows a match web page in a WebView. The URL comes from the "url" intent extra and is loaded
 * with ApiClient headers, unless IntentUtils.routeUrl handles it first, in which case the activity
 * finishes. Scripts on the page call back through a JsBridge object exposed as "garlalor". The
 * bridge supplies the share description, asks for a login token to pass to a named JS callback, or
 * opens the match list or login screen. Links the page follows go to IntentUtils.openLink instead.
 * The static wasLoggedIn keeps the login state from the last load, and onRestart compares it with
 * the current state to decide whether to reload.
 */
package com.orange.maichong.pages.matchpage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.orange.maichong.widget.CircularProgressBar;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.ShareDialog;

public class WebMatchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public static flag, reset in onCreate; the JsBridge competition branch treats true like data
     * "1" and opens the match list.
     */
    public static boolean matchRunning = false;
    private static boolean wasLoggedIn;
    //是否显示webview
    private boolean showWebView = true;
    private String url;
    private String title;
    private String description;
    private ShareDialog shareDialog;
    private CircularProgressBar progressBar;
    private WebActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchRunning = false;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web);
        binding.setClick(this);
        // initView must run before initListener, because initListener uses the progressBar that
        // initView looks up.
        initView();
        initData();
        initListener();
        initWebView();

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
    public void initListener() {
        showWebView = true;
        wasLoggedIn = UserSession.isLogin();
        progressBar.setState(true);
        progressBar.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("url");
        // When routeUrl returns true, the activity finishes because the URL was handled elsewhere.
        if (IntentUtils.routeUrl(this, url)) {
            finish();
        }
        // Starts with the stored share title; WebChromeClient.onReceivedTitle replaces it once the
        // page reports its own title.
        title = ShareDataDao.getShareTitle();
    }

    public void startLogin() {
        Intent intent = new Intent(WebMatchActivity.this, MatchLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_web_share:
                // evaluateJavascript exists from KITKAT on; older releases run the same script as
                // a javascript: URL.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    binding.webView.evaluateJavascript(descriptionScript, null);
                } else {
                    binding.webView.loadUrl("javascript:" + descriptionScript);
                }
                // The script above answers asynchronously through nativeCallback, so description
                // may still be empty here. For example, on the first tap with no callback yet,
                // ShareDataDao.getShareDetail() is used and the share text becomes that detail
                // followed by url.
                if (TextUtils.isEmpty(title)) {
                    title = ShareDataDao.getShareTitle();
                }
                if (TextUtils.isEmpty(description)) {
                    description = ShareDataDao.getShareDetail();
                }
                if (!TextUtils.isEmpty(url)) {
                    shareDialog.setShareContent(url, title, description, "", description + url, description + url);
                    shareDialog.show();
                }
                break;
            case R.id.fl_web_err:
                reloadPage();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the user logged in or out while away, such as in MatchLoginActivity, the current page
        // is reloaded with fresh headers and the snapshot is updated so it reloads only once.
        if (wasLoggedIn != UserSession.isLogin()) {
            progressBar.setVisibility(View.VISIBLE);
            wasLoggedIn = UserSession.isLogin();
            binding.webView.loadUrl(binding.webView.getUrl(), ApiClient.getHeaders(binding.webView.getUrl()));
        }
    }

    /**
     * Used by the error view: rerunning initListener resets the progress bar, URL and login
     * snapshot before initWebView loads again.
     */
    private void reloadPage() {
        initListener();
        initWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to OauthUtil.shareAPI unchanged.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
    }


    // 读取页面的 description 并通过 nativeCallback 回传
    String descriptionScript = "(function(){"
            + "garlalor.nativeCallback(\"desc\",document.getElementsByName('description')[0].getAttribute('content'));"
            + "})()";


    /**
     * Back first walks the WebView history; only with no page to go back to does it finish the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (binding.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            binding.webView.goBack();// goBack()表示返回WebView的上一页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    public void initWebView() {
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From LOLLIPOP on, mixed http/https content uses compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // LOAD_NO_CACHE makes each load fetch from the network, so login-dependent content is
        // never served stale.
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webView.loadUrl(url, ApiClient.getHeaders(url));
        binding.webView.getSettings().setUserAgentString(ApiClient.getHeaders().get("user-agent"));
        // The name "garlalor" is the object the page scripts and descriptionScript call
        // nativeCallback on.
        binding.webView.addJavascriptInterface(new JsBridge(), "garlalor");
        binding.webView.setWebViewClient(new PageWebViewClient());
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title overwrites the stored share title and also fills the toolbar
                // text.
                WebMatchActivity.this.title = title;
                binding.titleText.setText(WebMatchActivity.this.title);
            }

        };
        binding.webView.setWebChromeClient(webChromeClient);

    }

    public class JsBridge {

        private static final String TYPE_COMPETITION = "competition";
        private static final String TYPE_DESC = "desc";
        private static final String TYPE_LOGIN = "login";

        /**
         * For "desc", data is the description and the share dialog is refreshed with it. For
         * "login", data is a JS function name, and handling moves to the UI thread. For
         * "competition", "2" opens MatchListActivity with match=2; "1" or matchRunning opens it
         * with no extra; "0" opens login. For example, data "0" while matchRunning is true opens
         * the list, not login. Unknown types do nothing.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void nativeCallback(String type, String data) {
            switch (type) {
                case TYPE_DESC:
                    description = data;
                    shareDialog.setShareContent(url, title, description, "", description + url, description + url);
                    break;
                case TYPE_LOGIN:
                    runOnUiThread(() -> callJsWithToken(data));
                    break;
                case TYPE_COMPETITION:
                    EventTracker.onEvent(WebMatchActivity.this, "press_competition");
                    if ("2".equals(data)) {
                        Intent intent = new Intent(WebMatchActivity.this, MatchListActivity.class);
                        intent.putExtra("match", 2);
                        startActivity(intent);
                    } else if ("1".equals(data) || matchRunning) {
                        Intent intent = new Intent(WebMatchActivity.this, MatchListActivity.class);
                        startActivity(intent);
                    } else if ("0".equals(data)) {
                        startLogin();
                    }
                    break;
            }
        }

        /**
         * Returns silently unless the name looks like an identifier path (for example
         * "app.onToken" passes, "f()" fails) and the WebView is on a page ApiClient.isOwnPage
         * accepts. Otherwise it calls callBack('TOKEN') at once, or after login via LoginDialog.
         */
        final void callJsWithToken(String callBack) {
            if (callBack == null || !callBack.matches("[A-Za-z_$][A-Za-z0-9_$.]*") || !ApiClient.isOwnPage(binding.webView.getUrl())) {
                return;
            }
            if (!UserSession.isLogin()) {
                LoginDialog.show(WebMatchActivity.this, () -> callJsAfterLogin(callBack));
            } else {
                WebMatchActivity.this.binding.webView.loadUrl("javascript:" + callBack + "('" + UserSession.TOKEN + "');");
            }
        }

        final void callJsAfterLogin(String callBack) {
            WebMatchActivity.this.binding.webView.loadUrl("javascript:" + callBack + "('" + UserSession.TOKEN + "');");
            // Setting wasLoggedIn stops onRestart from treating this login as a change and
            // reloading the page.
            wasLoggedIn = true;
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The WebView is shown and the error view hidden only while showWebView is set.
            if (showWebView) {
                binding.webView.setVisibility(View.VISIBLE);
                binding.errorView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts goes to IntentUtils.openLink; returning true stops
            // the WebView from loading it itself.
            IntentUtils.openLink((Context) WebMatchActivity.this, url);
            return true;
        }
    }
}
