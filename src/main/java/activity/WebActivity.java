/*
 * Shows a web page in a WebView with a title bar, a back control, a share button and an error
 * panel that reloads the page when tapped. The URL comes from the saved instance state, or else
 * from the launching Intent, and its query map may supply a first title. After each page finishes,
 * injected scripts read the document title, meta description and first paragraph and pass them
 * back through the garlalor bridge into the title, description and firstSection fields. The share
 * button builds its text from these fields. onCreate runs findViews before init and setWeb,
 * because both use the views it looks up.
 */
package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.orange.garlalor.R;

import db.ShareDataDao;

import editor.StringUtil;

import java.util.HashMap;

import utils.ClickUtil;
import utils.MeizuUtil;
import utils.OauthUtil;
import utils.SchemeUtil;

import widget.CircularProgressBar;
import widget.ShareDialog;

public class WebActivity extends BaseActivity{
    private WebView webView ;
    private View left ;
    private View right ;
    private TextView titleView ;
    private String url ;
    /**
     * Parameters parsed from url by SchemeUtil; only its title entry is read, to preset the title
     * bar.
     */
    private HashMap<String, Object> hashMap ;
    private ShareDialog shareDialog ;
    private String title ;
    private String description ;
    private String firstSection;
    private CircularProgressBar webDialog ;
    private View loadErr ;
    /**
     * Cleared by onReceivedError and set back to true by init; onPageFinished reveals the WebView
     * only while it is true, so a failed load keeps the error panel showing.
     */
    private boolean loadStatus = true ;
    /**
     * Holds the script text built in onPageFinished and is reassigned for each of its two
     * injections.
     */
    String js ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // On recreation the URL saved by onSaveInstanceState is restored here, and init then skips
        // the Intent extra because url is already non-empty.
        if(savedInstanceState!=null){
            url = savedInstanceState.getString("url");
        }
        findViews();
        setAction();
        init();
        setWeb();
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);

        // The back view is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if(MeizuUtil.hasSmartBar){
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void findViews() {
        loadErr = findViewById(R.id.fl_web_err);
        webView = (WebView) findViewById(R.id.wv_web);
        left = findViewById(R.id.ll_web_back);
        titleView = (TextView) findViewById(R.id.tv_web_title);
        right = findViewById(R.id.iv_web_share);

        webDialog = (CircularProgressBar) findViewById(R.id.cp_article);

        shareDialog = new ShareDialog(this);
    }

    @Override
    public void init() {
        // init also runs on each reload, so it resets the error flag and shows the spinner again
        // before setWeb loads the page.
        loadStatus = true ;

        webDialog.setState(true);
        webDialog.setVisibility(View.VISIBLE);

        if(!utils.StringUtil.stringNotNullAndEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }

        // Seeds title from stored share data; the Chrome client and the JS bridge overwrite it
        // once the page reports its own title.
        title = ShareDataDao.getShareTitle();
        try {
            // Any exception while parsing the URL or reading its title is caught and printed,
            // which leaves the title bar unchanged.
            hashMap = SchemeUtil.getUrlMap(url);
            if(hashMap.get("title")!=null&&!"".equals(hashMap.get("title"))){
                titleView.setText(hashMap.get("title").toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the URL the WebView is showing, which can differ from url after in-page
                // navigation; url is used only when getUrl gives null or empty.
                String currentUrl = webView.getUrl() ;
                if (!StringUtil.stringNotNullAndEmpty(title)){
                    title = ShareDataDao.getShareTitle() ;
                }
                // Description fallback order is the page meta description, then the first
                // paragraph, then the stored share detail. For example, with description null and
                // firstSection "Hello", the share text becomes "Hello" followed directly by the
                // URL.
                if(!StringUtil.stringNotNullAndEmpty(description)&&StringUtil.stringNotNullAndEmpty(firstSection)){
                    description = firstSection ;
                    } else if(!StringUtil.stringNotNullAndEmpty(description)){
                        description = ShareDataDao.getShareDetail() ;
                }
                if(StringUtil.stringNotNullAndEmpty(currentUrl)){
                    shareDialog.setShareDetail(currentUrl,title, description, "",
                            description + currentUrl,
                            description + currentUrl);
                } else {
                    shareDialog.setShareDetail(url,title, description, "",
                            description + url,
                            description + url);
                }

                shareDialog.show();
            }
        });
        loadErr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReload();
            }
        });
    }
    /**
     * Reruns init and setWeb, which reread the URL, reinstall the click listeners and web clients,
     * and load the page again.
     */
    private void setReload(){
        init();
        setWeb();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the shared OauthUtil.shareAPI so that a share flow started from the
        // dialog can complete.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and consumes the key; only when there is no
        // history does it finish the activity. Other keys go to the superclass.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
        } else {
            if(keyCode==KeyEvent.KEYCODE_BACK){
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",url);
    }
    public void setWeb(){
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
        // The bridge is registered under the name garlalor, which the injected scripts call as
        // window.garlalor.
        webView.addJavascriptInterface(new DemoJavaScriptInterface(), "garlalor");
        webView.setWebViewClient(new myWebViewClient());
        WebChromeClient wvcc = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                // Only stores the title; unlike the bridge's getTitle it posts nothing to the
                // handler, so the title bar is not updated from here.
                title = t ;
            }
        };
        webView.setWebChromeClient(wvcc);
    }
    /**
     * Message 0 copies the current title into titleView when it is non-empty. Bridge methods do
     * not run on the UI thread, so they reach the view through this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (StringUtil.stringNotNullAndEmpty(title)){
                        titleView.setText(title);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each method only stores the string it gets into an activity field; getTitle also asks the
     * handler to refresh the title bar.
     */
    public class DemoJavaScriptInterface {

        DemoJavaScriptInterface() {
        }

        @JavascriptInterface
        public void getTitle(String title) {
            WebActivity.this.title = title;
            handler.sendEmptyMessage(0);
        }
        @JavascriptInterface
        public void getDes(String des){
            WebActivity.this.description = des;
        }
        @JavascriptInterface
        public void getFirst(String des){
            WebActivity.this.firstSection = des;
        }
    }
    private class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first script lower-cases the document title and the content of the first meta
            // element named description, then passes both to the bridge. If that meta element is
            // missing, the script throws before it calls getDes.
            js = "(function(){var title=document.title;window.garlalor.getTitle(title.toLowerCase());" +
                    "var des=document.getElementsByName('description')[0].getAttribute('content');" +
                    "window.garlalor.getDes(des.toLowerCase());})()";
            webView.loadUrl("javascript:"+js);
            // The second script sends the text of the first p element inside the element with id
            // js_content; this is the firstSection fallback for sharing.
            js = "(function(){var firstP=document.getElementById('js_content').getElementsByTagName('p')[0].innerText;" +
                    "window.garlalor.getFirst(firstP);})()";
            webView.loadUrl("javascript:"+js);
            if(webDialog!=null){
                webDialog.setVisibility(View.GONE);
            }
            if (loadStatus){
                webView.setVisibility(View.VISIBLE);
                loadErr.setVisibility(View.GONE);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears the page-derived share text so a new page cannot share the previous page's
            // description or first paragraph.
            description = null ;
            firstSection = null ;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Marks the load as failed and swaps the WebView for the error panel, whose click
            // calls setReload.
            loadStatus = false ;
            webView.setVisibility(View.INVISIBLE);
            loadErr.setVisibility(View.VISIBLE);
        }
    }
}
