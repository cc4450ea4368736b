/*
 * Renders an article in a WebView from a local share template, then captures the rendered page as
 * an image and either saves it or sends it to QQ, QZone, WeChat or Sina. The activity is the view
 * side of a share presenter. A save or share click shows a loading dialog, captures the WebView
 * into the static shareBitmap and hands off to the presenter. The presenter reports back through
 * the contract methods setShareImages, showShareDialog and hideLoading. Page scripts reach the
 * activity through the JsBridge registered as "garlalor", and onRenderReady is the point where the
 * article JSON is injected.
 */
package com.orange.maichong.pages.articlelongsharepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ArticleShareActivityBinding;
import com.orange.maichong.util.ArticleViewCallback;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.JsBridge;
import utils.ShareUtil;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.util.WebViewUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.List;

public class ArticleLongShareActivity extends Activity implements View.OnClickListener,ArticleViewCallback,ArticleShareContract.View {
    private Dialog shareDialog;
    private Dialog loadingDialog;
    private String imagePath;
    private String filePath;
    private ArticleApi article;

    private ArticleShareActivityBinding binding;
    private View sinaButton;
    private View qqZoneButton;
    private View qqButton;
    private View wechatButton;
    private ArticleShareContract.Presenter presenter;

    /**
     * Holds the most recent WebView capture; being static it outlives this instance. The WeChat
     * button sends this bitmap directly instead of a file path.
     */
    public static Bitmap shareBitmap;



    //分享结果回调
    private UMShareListener shareListener=new UMShareListener() {

        // Success, error and cancel all end the same way: close the share dialog, tell the
        // presenter the share is over, then release it.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            shareDialog.dismiss();
            presenter.onShareFinished();
            presenter.release();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            shareDialog.dismiss();
            presenter.onShareFinished();
            presenter.release();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareDialog.dismiss();
            presenter.onShareFinished();
            presenter.release();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must be called before any WebView is created in the process,
        // so it runs before setContentView inflates the layout. On API 21 and above it lets a
        // capture draw the whole page, not only the visible part.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        binding= DataBindingUtil.setContentView(this, R.layout.activity_share_article);
        // The layout's click variable points at this activity, so the save and share image buttons
        // arrive in onClick.
        binding.setClick(this);
        initViews();
        setupShareBar();
        // initWebView creates the presenter, so clicks and destroy only work once it has run.
        initWebView();
    }
    /**
     * 初始化dialog view
     */
    public void initViews(){
        //初始化分享dialog
        shareDialog = DialogUtils.createLongShareDialog(this);
        //初始化loading dialog
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
        //注册分享组件点击事件
        qqButton=shareDialog.findViewById(R.id.fl_share_qq);
        sinaButton=shareDialog.findViewById(R.id.fl_share_sina);
        qqZoneButton=shareDialog.findViewById(R.id.fl_share_qq_zone);
        wechatButton=shareDialog.findViewById(R.id.fl_share_wechat);
        // The four platform buttons live in the share dialog's layout, not the activity's, so they
        // are looked up on the dialog and routed to the same onClick.
        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }
    /**
     * 设置分享toolbar
     */
    public void setupShareBar(){
        ToolbarUtils.setup(binding.toolbar,this);
    }
    /**
     * 初始化webview
     */
    public void initWebView(){
        // The article arrives serialized under the extra key "a"; a null article falls through to
        // the general template below.
        article = (ArticleApi) getIntent().getSerializableExtra("a");
        binding.webView.setWebViewClient(new ShareWebViewClient());
        presenter=new ArticleLongSharePresenter(this);
        // Style 2 uses the poem share template; any other style uses articlefx.html.
        String htmlTemplate;
        //根据文章类型选择模板
        if (article != null && article.getStyle() == 2) {
            htmlTemplate = StringUtils.readAsset(this, "shige_share.html");
        } else {
            htmlTemplate = StringUtils.readAsset(this, "articlefx.html");
        }
        binding.webView.getSettings().setJavaScriptEnabled(true);

        // JsBridge receives this activity as its ArticleViewCallback, and the page sees it as the
        // global object garlalor.
        binding.webView.addJavascriptInterface(new JsBridge(this), "garlalor");

        // The asset base URL lets relative CSS, script and image paths in the template resolve
        // from the packaged assets.
        binding.webView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", "");

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onPageTitle(String title) {
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onHideToolbar() {

    }

    @Override
    public void onTapToolbar() {

    }

    @Override
    public void onShowToolbar() {

    }

    @Override
    public void onOpenMagazine() {

    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void onNextArticle() {

    }

    @Override
    public void onPreviousArticle() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onPageReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }


    @Override
    public void onImageClick(String src) {

    }

    @Override
    public void onImageUrls(List<String> imageUrls) {

    }

    @Override
    public void onRenderReady() {

        // JavaScript interface callbacks run off the UI thread, while WebView script calls must
        // run on it, hence runOnUiThread.
        runOnUiThread(() -> applyArticleStyle());

    }

    /**
     * 应用文章本体的格式
     */
    final void applyArticleStyle() {
        // fastjson serializes the article and escapeJs turns it into a JS literal that the page
        // parses and passes to compileArticle. Style 1 then runs bans(), style 2 runs
        // removeFontSize(), and other styles get no extra script.
        String articleJson = StringUtils.escapeJs(JSON.toJSONString(article));
        WebViewUtils.runScript(binding.webView, "compileArticle(JSON.parse(" + articleJson + "));");
        if (article.getStyle() == 1) {
            WebViewUtils.runScript(binding.webView, "bans()");
        } else if(article.getStyle() == 2) {
            WebViewUtils.runScript(binding.webView, "removeFontSize()");
        }
    }



    @Override
    public void onEditArticle() {

    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        // Save and share both show the loading dialog and capture the WebView first, so the bitmap
        // reflects the page at click time. The platform buttons use whatever imagePath, filePath
        // or shareBitmap the last preparation left.
        switch (view.getId()){
            case R.id.iv_save_image:
                loadingDialog.show();
                shareBitmap = presenter.captureWebView(binding.webView);
                presenter.saveImage();

                break;

            case R.id.iv_share_image:
                loadingDialog.show();
                shareBitmap = presenter.captureWebView(binding.webView);
                presenter.prepareShare();
                break;

            case R.id.fl_share_qq:

                // QQ and QZone send the image by path, WeChat sends the captured bitmap, and Sina
                // sends the file at filePath. WeChat and Sina also include text naming the article
                // with its share link. Each passes shareListener.
                ShareUtil.shareSimple(this, SHARE_MEDIA.QQ, imagePath, null, null, "", "", "", shareListener);
                shareDialog.dismiss();
                break;

            case R.id.fl_share_qq_zone:

                ShareUtil.shareSimple(this, SHARE_MEDIA.QZONE, imagePath, null, null, "", "", "", shareListener);
                shareDialog.dismiss();
                break;

            case R.id.fl_share_wechat:

                ShareUtil.shareSimple(this, SHARE_MEDIA.WEIXIN, shareBitmap, null, null, "我在@示例书屋 发现了文章 " + article.getTitle() + "，点击查看:" + article.getShareLink(), "", "", shareListener);
                shareDialog.dismiss();
                break;

            case R.id.fl_share_sina:

                ShareUtil.shareSimple(this, SHARE_MEDIA.SINA, new File(filePath), null, null, "我在@示例书屋 发现了文章 " +  article.getTitle() + "，点击查看:" + article.getShareLink(), "", "", shareListener);
                shareDialog.dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void setShareImages(String imagePath, String filePath) {
        // Stores the two image locations produced during share preparation; QQ and QZone read
        // imagePath, Sina reads filePath.
        this.imagePath=imagePath;
        this.filePath=filePath;
    }

    @Override
    public void setPresenter(ArticleShareContract.Presenter presenter) {

    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showShareDialog() {
        // The loading dialog shown at click time closes once the share dialog is up.
        shareDialog.show();
        loadingDialog.dismiss();
    }

    private class ShareWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        /**
         * Returning true stops the WebView from loading any link clicked inside the template, so
         * it stays on the share layout.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return true;
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }
    }
}
