/*
 * Shows the page named by the "url" extra in a WebView and links it to native code through a
 * JavaScript object registered as "garlalor". Page scripts call nativeCallback with an action and
 * an argument. These calls set the share description, ask for login and token injection, or open
 * the match list or login screens. The static needsRefresh flag is set after a match save
 * elsewhere and changes how the competition action routes. The login state is remembered across
 * visits, and the page reloads with fresh headers on return if that state changed. Link clicks are
 * never loaded in place; each one goes to IntentUtils.openUrl.
 */
package com.orange.maichong.pages.otherpages;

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
import com.orange.maichong.config.AppConfig;
import com.orange.maichong.config.UserSettings;
import com.orange.maichong.databinding.WebActivityBinding;
import com.orange.maichong.utils.ApiClient;
import com.orange.maichong.utils.IntentUtils;
import com.orange.maichong.utils.ShareUtils;
import com.orange.maichong.utils.ToolbarUtil;
import com.orange.maichong.widget.CircularProgressBar;
import com.orange.maichong.widget.ShareDialog;

public class WebMatchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cleared on each onCreate. While it is true, a competition callback with any argument other
     * than "2" opens the match list, so "0" no longer opens login.
     */
    public static boolean needsRefresh = false;
    /**
     * Static, so it is shared by every instance of this screen and outlives any single one.
     */
    private static boolean lastLoginState = false;
    private CircularProgressBar progressBar;
    private ShareDialog shareDialog;
    private WebActivityBinding binding;
    private String url, shareDesc, pageTitle;
    private boolean showWebOnFinish = true;

    /**
     * Reads the page's meta description and sends it back through the bridge's "desc" action.
     */
    String descScript = "(function(){garlalor.nativeCallback(\"desc\",document.getElementsByName('description')[0].getAttribute('content'));})()";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsRefresh = false;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web);
        binding.setClick(this);
        initViews();
        initTitleBar();
        initData();
        // setupWebView loads url, so it must run after initData has read that value.
        setupWebView();
    }

    @Override
    public void initTitleBar() {
        ToolbarUtil.setup(binding.toolbar, this);
    }

    @Override
    public void initViews() {
        progressBar = (CircularProgressBar) findViewById(R.id.cp_article);
        shareDialog = new ShareDialog(this);
    }

    @Override
    public void initData() {
        showWebOnFinish = true;
        lastLoginState = AppConfig.isLogin();
        progressBar.setState(true);
        progressBar.setVisibility(View.VISIBLE);

        url = getIntent().getStringExtra("url");
        // finish() does not return from this method, so pageTitle is still set and onCreate still
        // goes on to setupWebView.
        if (IntentUtils.handleUrl(this, url)) {
            finish();
        }
        pageTitle = UserSettings.getShareTitle();
    }

    public void openLogin() {
        startActivity(new Intent(this, MatchLoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_web_err:
                retryLoad();
                break;
            case R.id.iv_web_share:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The script's result arrives later through nativeCallback, so the dialog
                    // shown below may use the previous or fallback description until that callback
                    // updates the share content.
                    binding.webView.evaluateJavascript(descScript, null);
                } else {
                    binding.webView.loadUrl("javascript:" + descScript);
                }
                if (TextUtils.isEmpty(pageTitle)) {
                    pageTitle = UserSettings.getShareTitle();
                }
                if (TextUtils.isEmpty(shareDesc)) {
                    shareDesc = UserSettings.getShareDesc();
                }
                if (!TextUtils.isEmpty(url)) {
                    // The last two arguments are the description with the URL appended to it.
                    shareDialog.setShareContent(url, pageTitle, shareDesc, "", shareDesc + url, shareDesc + url);
                    shareDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the current URL with new headers only when the login state has changed since
        // this screen last recorded it.
        if (lastLoginState != AppConfig.isLogin()) {
            progressBar.setVisibility(View.VISIBLE);
            lastLoginState = AppConfig.isLogin();
            binding.webView.loadUrl(binding.webView.getUrl(), ApiClient.getHeaders(binding.webView.getUrl()));
        }
    }

    /**
     * Reruns the whole setup, which registers the bridge and both clients again.
     */
    private void retryLoad() {
        initData();
        setupWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.shareApi.onActivityResult(requestCode, resultCode, data);
    }

    public class JsBridge {
        private static final String descAction = "desc",
                loginAction = "login", competitionAction = "competition";

        JsBridge() {
        }

        /**
         * JS调用APP方法统一入口
         */
        @JavascriptInterface
        public void nativeCallback(String action, String arg) {
            // JavaScript interface methods run on a WebView background thread, so login is posted
            // to the UI thread before it touches the WebView.
            switch (action) {
                case loginAction:
                    WebMatchActivity.this.runOnUiThread(() -> runJsWhenLoggedIn(arg));
                    break;
                case descAction:
                    shareDesc = arg;
                    shareDialog.setShareContent(url, pageTitle, shareDesc, "", shareDesc + url, shareDesc + url);
                    break;
                case competitionAction:
                    if ("2".equals(arg)) {
                        Intent intent = new Intent(WebMatchActivity.this, MatchListActivity.class);
                        intent.putExtra("match", 2);
                        startActivity(intent);
                    } else if ("1".equals(arg) || needsRefresh) {
                        Intent intent = new Intent(WebMatchActivity.this, MatchListActivity.class);
                        startActivity(intent);
                    } else if ("0".equals(arg)) {//未登陆
                        openLogin();
                    }
                    break;
            }
        }

        final void runJsWhenLoggedIn(String method) {
            // The method name must look like a JS identifier or a dotted path, such as
            // "app.onToken"; a name like "alert('x')" fails at the parenthesis. The current page
            // must also pass ApiClient.isOwnPage before the token is passed in.
            if (method == null || !method.matches("[A-Za-z_$][A-Za-z0-9_$.]*") || !ApiClient.isOwnPage(binding.webView.getUrl())) {
                return;
            }
            if (!AppConfig.isLogin()) {
                // When not logged in, login runs first and runJs injects the token from its
                // callback.
                AppConfig.login(WebMatchActivity.this, () -> runJs(method));
            } else {
                binding.webView.loadJs("javascript:" + method + "(\'" + AppConfig.token + "\');");
            }
        }

        final void runJs(String method) {
            binding.webView.loadJs("javascript:" + method + "(\'" + AppConfig.token + "\');");
            // Recording the login here keeps onRestart from reloading the page a second time.
            lastLoginState = true;
        }
    }

    /**
     * Web视图
     */
    public void setupWebView() {
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Chromium, enable HTTPS and HTTP hybrid mode
            webSettings.setMixedContentMode(0x02);
        }
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webView.loadUrl(url, ApiClient.getHeaders(url));
        // The name must match the object that descScript and the page's scripts call.
        binding.webView.addJavascriptInterface(new JsBridge(), "garlalor");
        binding.webView.setWebViewClient(new WebClient());
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is also used as the share title.
                pageTitle = title;
                binding.titleView.setText(pageTitle);
            }
        };
        binding.webView.setWebChromeClient(webChromeClient);
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (showWebOnFinish) {
                binding.webView.setVisibility(View.VISIBLE);
                binding.errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true stops the WebView from loading the link itself; every navigation is
         * handed to IntentUtils.openUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            IntentUtils.openUrl(WebMatchActivity.this, url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. With no history left it finishes the
        // activity and still passes the key to super.
        if (binding.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            binding.webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
