/*
 * Shows a card's detail page in a WebView: the id and type come from the query of the launching
 * URI, the type picks one of four HTML templates from the assets, and the detail JSON is pushed
 * into the page by calling its JavaScript functions. Cached JSON stored under "collection_detail_"
 * plus the id lets showLoading render at once. onDetailLoaded then replaces that JSON with fresh
 * data from the presenter and rewrites the cache. The presenter is started in onResume and drives
 * the view through the contract callbacks, while star, follow and login actions go back to the
 * presenter, HttpUtil or LoginDialog. Links clicked inside the page either open WebActivity or are
 * dispatched as app URIs.
 */
package com.orange.maichong.pages.collectiondetailpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityCreateThemeDetailsBinding;
import com.orange.maichong.pages.webpage.WebActivity;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.BaseView;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.JsBridge;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import utils.HttpUtil;
import utils.SchemeUtil;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.ShareDialog;

import java.util.Map;

/**
 * 卡片详情页面
 */
public class CollectionDetailsActivity extends BaseActivity implements View.OnClickListener, BaseView,CollectionDetailsContract.View {

    private ActivityCreateThemeDetailsBinding binding;

    private String themeId;

    private String themeType;

    private String htmlContent;

    private JSONObject detailJson;

    private ShareDialog shareDialog;

    /**
     * Copied from the "stared" field of the detail JSON; 0 makes toggleStar star the card, and any
     * other value unstars it.
     */
    private int staredState;

    private String cachedJson;

    private CollectionDetailsContract.Presenter presenter ;

    @Override
    public void attachPresenter(Object presenter) {
        bindPresenter((CollectionDetailsContract.Presenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_theme_details);
        initView();
        initData();
        initListener();
        // Runs after initListener because the template choice reads themeType, which is taken from
        // the intent there.
        loadHtmlTemplate();
    }

    @Override
    public void initView() {}

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // Both id and type must be present; otherwise both stay null and the cache key below
        // becomes "collection_detail_null" through string concatenation.
        String link = getIntent().getDataString();
        Map<String, Object> params = SchemeUtil.getUrlMap(link);
        if (params != null) {
            if (params.containsKey("id") && params.containsKey("type")) {
                themeId = (String) params.get("id");
                themeType = (String) params.get("type");
            }
        }
        cachedJson = CacheUtils.get("collection_detail_" + themeId);
        presenter = new CollectionDetailsPresenter(themeId,this);
        if (!TextUtils.isEmpty(cachedJson)) {
            detailJson = JSON.parseObject(cachedJson);
            if (detailJson.containsKey("stared")) {
                staredState = detailJson.getInteger("stared");
            }
        }
        shareDialog=new ShareDialog(this);
        binding.setClick(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling start here means the presenter runs again each time the page returns to the
        // foreground.
        presenter.start();
    }

    @Override
    public void showLoading() {
        // Posts to the main thread, where the cached JSON is rendered and the WebView is shown
        // after a delay.
        runOnUiThread(() -> loadCachedDetailDelayed());
    }

    @Override
    public void onDataReady(String data) {
        presenter.parseDetail(data);
    }

    @Override
    public void toggleStar() {//收藏或取消
        if (staredState == 0) {
            presenter.star(detailJson.getString("id"));
        } else{
            presenter.unstar(detailJson.getString("id"));
        }
    }

    @Override
    public void updateFollowState() {
        runOnUiThread(() -> onUserFollowClick());
    }

    /**
     * Unfollows when already following; otherwise follows directly if logged in, or from
     * LoginDialog's callback if not.
     */
    final void onUserFollowClick() {
        if (detailJson.getJSONObject("user") != null) {
            if (detailJson.getJSONObject("user").getString("id")!=null) {
                final String userId = detailJson.getJSONObject("user").getString("id");
                if (UserSession.isFollowing(userId)) {
                    HttpUtil.cancelFollow(userId, "user", null);
                } else {//未关注，点击关注
                    if (UserSession.isLogin()) {
                        HttpUtil.addFollow(userId, "user", null);
                    } else {
                        LoginDialog.show(this, () -> followUser());
                    }
                }
            }
        }
    }

    final void followUser() {
        HttpUtil.addFollow(detailJson.getJSONObject("user").getString("id"), "user", null);
    }

    final void loginAndOpen(final String link) {
        LoginDialog.show(this, () -> callJsFunction(link));
    }

    /**
     * Builds a javascript: URL that calls the named page function with argument 1, e.g. the name
     * "buy" gives "javascript:buy(1);".
     */
    final void callJsFunction(String name) {
        binding.webView.evaluateScript("javascript:"+name+"(1);");
    }

    @Override
    public void showMessage(String msg) {
        // The message is treated as a page function name, which is called with 1 from the login
        // dialog's callback.
        runOnUiThread(() -> loginAndOpen(msg));
    }

    private void renderOnUiThread(final String json) {
        runOnUiThread(() -> renderData(json));
    }

    private void renderData(final String json) {
        // The JSON text passes through StringUtils.toJsLiteral and is handed to the page's dd
        // function via JSON.parse.
        String jsonData = StringUtils.toJsLiteral(json);
        binding.webView.evaluateScript("javascript:dd(JSON.parse(" + jsonData + "));");
        // Only type "1" pages get the follow state through guanzhu (1 when following, 0
        // otherwise), and they call hide when the author is the logged-in user.
        if ("1".equals(themeType)) {
            if (detailJson == null) {
                return;
            }
            if (detailJson.getJSONObject("user") == null) {
                return;
            }
            String userId = detailJson.getJSONObject("user").getString("id");
            int subscribeState = UserSession.isFollowing(userId) ? 1 : 0;//已关注
            binding.webView.evaluateScript("javascript:guanzhu(" + subscribeState + ");");
            if (UserSession.LOGIN_USER!=null&&UserSession.LOGIN_USER.getId().equals(userId)) {//自己
                binding.webView.evaluateScript("javascript:hide();");
            }
        }
    }

    private void loadHtmlTemplate() {
        // Loads the template only once per activity instance; types 5, 0 and 1 have their own
        // files, and any other type, including null, uses jxj.html.
        if (TextUtils.isEmpty(htmlContent)) {
            //加载不同的html文件
            if("5".equals(themeType)) {
                htmlContent = StringUtils.readAsset(this, "ztcz.html");
            }else if("0".equals(themeType)){
                htmlContent = StringUtils.readAsset(this, "jrzd.html");
            }else if("1".equals(themeType)) {
                htmlContent = StringUtils.readAsset(this, "zjzj.html");
            }else{
                htmlContent = StringUtils.readAsset(this, "jxj.html");
            }
            if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
                // Each "light" in the template text becomes "dark" when the app theme is
                // Theme.DARK.
                htmlContent = htmlContent.replace("light", "dark");
            }
            binding.webView.getSettings().setJavaScriptEnabled(true);
            // Exposes JsBridge to page scripts under the name "garlalor", the same string
            // DetailWebViewClient checks as a URL prefix.
            binding.webView.addJavascriptInterface(new JsBridge(this), "garlalor");
            binding.webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", "");
            binding.webView.setWebViewClient(new DetailWebViewClient());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                   // Sharing needs a shareLink; desc followed by the link fills the last two share
                   // text arguments.
                   if(detailJson!=null&&detailJson.containsKey("shareLink")) {//分享
                       shareDialog.setShareContent(detailJson.getString("shareLink"),
                               detailJson.getString("title"),
                               detailJson.getString("desc"),
                               detailJson.getString("image")
                               ,detailJson.getString("desc")
                               + detailJson.getString("shareLink"),
                               detailJson.getString("desc")
                                       + detailJson.getString("shareLink"));
                       shareDialog.show();
                   }
                break;
        }
    }

    @Override
    public void onDetailLoaded(String json,int login) {
        detailJson = JSON.parseObject(json);
        // Adds the login flag before the JSON is re-serialized, so both the page and the cache see
        // it.
        detailJson.put("login",login);
        json = detailJson.toJSONString();
        if (detailJson.containsKey("stared")) {//是否被收藏
            staredState = detailJson.getInteger("stared");
        }
        cachedJson = json;
        renderOnUiThread(json);
        CacheUtils.put("collection_detail_" + themeId, json);//缓存
    }

    @Override
    public void setStaredState(int state) {
        staredState = state;
    }

    final void showContent() {
        binding.webView.setVisibility(View.VISIBLE);
    }

    final void loadCachedDetailDelayed() {
        renderOnUiThread(cachedJson);
        // The WebView is made visible 400 ms after the cached render is queued.
        new Handler().postDelayed(() -> showContent(), 400);//延迟
    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true for every URL, so the WebView itself never navigates. Links starting
            // with http open WebActivity, garlalor-prefixed URIs go out as ACTION_VIEW intents,
            // and anything else is dropped.
            if (url.startsWith("http")) {
                Intent intent = new Intent(CollectionDetailsActivity.this, WebActivity.class);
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
    }



    public void bindPresenter(CollectionDetailsContract.Presenter presenter) {

    }
}
