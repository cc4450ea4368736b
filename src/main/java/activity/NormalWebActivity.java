/*
 * Shows the web page given by the intent's "url" extra in a WebView with JavaScript on, titled by
 * the url's "title" parameter until the page reports its own title. myWebViewClient hides the
 * progress view when loading ends and, through loadStatus, keeps the error overlay up once an
 * error is reported. Tapping the overlay reruns init, which resets loadStatus, shows the progress
 * view and loads the url again. The back key steps back through WebView history before finishing.
 */
package activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.orange.garlalor.R;

import java.util.HashMap;

import utils.ClickUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;

import widget.CircularProgressBar;

/**
 * 普通网页
 */
public class NormalWebActivity extends BaseActivity {

    private View left, loadErr;
    private TextView titleView;
    private WebView webView;
    /**
     * Cleared by onReceivedError and reset only by init, so a failed load keeps the error overlay
     * visible after onPageFinished.
     */
    private boolean loadStatus = true;
    private String url;
    private HashMap<String, Object> hashMap;
    private CircularProgressBar webDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViews();
        setAction();
        init();
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        if(MeizuUtil.hasSmartBar)
            left.setVisibility(View.INVISIBLE);
    }

    @Override
    public void findViews() {
        loadErr = findViewById(R.id.fl_web_err);
        webView = (WebView) findViewById(R.id.wv_web);
        left = findViewById(R.id.ll_web_back);
        titleView = (TextView) findViewById(R.id.tv_web_title);
        // Sharing is not offered on this screen, so the share button is hidden.
        findViewById(R.id.iv_web_share).setVisibility(View.GONE);
        webDialog = (CircularProgressBar) findViewById(R.id.cp_article);
    }

    @Override
    public void init() {
        loadStatus = true;
        webDialog.setState(true);
        webDialog.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("url");
        try {
            // Any failure while parsing the url is printed and ignored, leaving the default title
            // until the page sends one.
            hashMap = SchemeUtil.getUrlMap(url);
            // Only a non-empty "title" parameter replaces the title text.
            if (hashMap.get("title") != null && !"".equals(hashMap.get("title"))) {
                titleView.setText(hashMap.get("title").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReload();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
        webView.setWebViewClient(new myWebViewClient());
        WebChromeClient wc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        };
        webView.setWebChromeClient(wc);
    }

    private void setReload() {
        // Reload repeats the whole init: progress view, title parsing, settings, clients and
        // loadUrl.
        init();
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webDialog != null)
                webDialog.setVisibility(View.GONE);
            // After an error, the page stays hidden and the overlay stays shown even though
            // loading finished.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadStatus = false;
            webView.setVisibility(View.INVISIBLE);
            loadErr.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks back through pages visited in this WebView; only when there is no
        // history does it close the activity.
        if (webView.canGoBack()
                && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
