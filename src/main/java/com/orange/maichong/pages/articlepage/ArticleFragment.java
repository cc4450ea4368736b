/*
 * Renders one article in a WebView for a host activity that implements ArticleReaderHost. The
 * fragment is built either from a URL and source, from which the article id is derived, or from a
 * serialized article. It creates an ArticlePresenter to load the article, and the result arrives
 * through onArticleLoaded. That method picks an HTML template by style and injects the article
 * JSON into the page. Page events arrive through the JsBridge named "garlalor" and are posted to
 * the UI thread before touching views or the host. The fragment also tracks the article's place in
 * its category list for next/previous navigation, and saves and restores reading progress as a
 * fraction of the scaled page height.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ArticleFragmentBinding;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ArticleEditChecker;
import com.orange.maichong.util.ArticleViewCallback;
import com.orange.maichong.util.ArticleWebClient;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.JsBridge;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import utils.SchemeUtil;
import com.orange.maichong.pages.articlereprintedmagazinepage.ArticleMagazineActivity;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.widget.LoginDialog;

import java.io.Serializable;
import java.util.List;

public class ArticleFragment extends BaseFragment implements View.OnClickListener,ArticleViewCallback, RecommendPresenterImpl.View {

    /**
     * 工具类
     * 1.webClient-网页加载对象
     * 2.loadingDialog-加载中对话框
     * 3.host-阅读器引用
     * 4.Presenter
     */
    private ArticleWebClient webClient;
    private Dialog loadingDialog;
    private ArticleReaderHost host;
    private RecommendPresenterImpl.Presenter presenter;

    /**
     * DataBinding
     */
    private ArticleFragmentBinding binding;

    /**
     * Model
     * 1.article-文章实体
     * 2.htmlTemplate-文章模板内容
     * 3.imageUrls-文章图片链接列表
     */
    private ArticleApi article;
    private String htmlTemplate;
    private List<String> imageUrls;

    /**
     * 初始化字段
     */
    private String url;
    private String source;
    private int pageType;
    /**
     * -1 marks that no template has been loaded yet, so a real style value differs from it and
     * loadArticleHtml runs on the first article.
     */
    private int lastStyle = -1;
    /**
     * Remembered so reloadTheme can apply it again after each render.
     */
    private boolean nightMode;

    /**
     * Position of the current article within its category list; used to pick neighbour ids and to
     * set the nav flags.
     */
    private int currentIndex;
    private String articleId;
    private boolean hasNext = false;
    private boolean hasPrevious = false;
    /**
     * Set by initView and passed to recordReadTime when progress is saved.
     */
    private long startTime;

    /**
     * 绑定宿主Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ArticleReaderHost, or this cast throws
        // ClassCastException at attach.
        host= (ArticleReaderHost)getActivity();

    }

    /**
     * 读取参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A url argument takes precedence over an article argument. With neither present, both url
        // and article stay null.
        if (arguments != null && arguments.containsKey("url")) {
            url = arguments.getString("url");
            source = arguments.getString("sd");
        } else if (arguments != null && arguments.containsKey("article")){
            article = (ArticleApi) arguments.getSerializable("article");
        }
    }

    /**
     * initView replaces the presenter, start time, loading dialog and articleId, the latter
     * derived from the new url. The arguments are rewritten so a recreated fragment uses the new
     * url and source, then the article is loaded again.
     */
    public void updateSource(String url,String source){
        this.url=url;
        this.source=source;
        initView();
        Bundle arguments = getArguments();
        if(arguments!=null){
            arguments.putString("url",url);
            arguments.putString("sd",source);
        }
        if(presenter!=null){
            presenter.loadArticle(articleId);
            presenter.loadArticleFromSource(articleId, source);
        }
    }

    public static ArticleFragment newInstanceByUrl(String url, String source) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("sd", source);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static ArticleFragment newInstanceByArticle(ArticleApi articleApi) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", articleApi);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化view
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must precede the loads because it creates the presenter. With an article
        // argument, articleId is replaced by the article's own id and only loadArticle runs.
        // Otherwise the url-derived id is used and the source-specific load runs as well.
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        binding = DataBindingUtil.bind(view);
        initData();
        initView();
        if (article == null) {
            presenter.loadArticle(articleId);
            presenter.loadArticleFromSource(articleId, source);
        } else {
            articleId = article.getId();
            presenter.loadArticle(articleId);
        }
        return view;
    }

    @Override
    public void initData() {

    }

    /**
     * The mode is stored even before the view exists. Once the binding is set, dark() or light()
     * is run in the page immediately.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if(binding!=null){
            if(nightMode){
                binding.webView.evaluateScript("dark()");
            }else {
                binding.webView.evaluateScript("light()");
            }
        }
    }

    /**
     * Linear search by id through the category list; for example, ids [a, b, c] with current
     * article b gives 1. Only a missing article or category resets the index to 0. A null or empty
     * list, or no matching id, leaves the previous value in place.
     */
    private void findCurrentIndex(){
        if(article==null||article.getCategoryData()==null){
            currentIndex=0;
            return;
        }
        List<ArticleApi> articles = article.getCategoryData().getList();
        if(articles!=null&&articles.size()>0){
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getId().equals(article.getId())){
                    currentIndex=i;
                    return;
                }
            }
        }
    }
    /**
     * hasNext holds when the index is before the last entry, e.g. index 1 in a list of 3.
     * hasPrevious only needs an index above 0. Both flags go to the host's updateNavigation.
     */
    private void updateNavButtons(){
        if(article==null||article.getCategoryData()==null||article.getCategoryData().getList()==null){
            this.hasNext=false;
        }else {
            this.hasNext=currentIndex<article.getCategoryData().getList().size()-1;
        }
        this.hasPrevious=currentIndex>0;
        host.updateNavigation(hasPrevious,hasNext);
    }
    @Override
    public void onNextArticle() {
        // Only the id changes here; article, index and nav flags are refreshed when
        // onArticleLoaded receives the neighbour. runOnUiThread lets this be called from a non-UI
        // thread.
        if (hasNext) {
            articleId = article.getCategoryData().getList().get(currentIndex + 1).getId();
            getActivity().runOnUiThread(() -> showLoadingForNext());
            presenter.loadArticle(articleId);
            presenter.loadArticleFromSource(articleId, source);
        }
    }
    final void showLoadingForNext() {
        loadingDialog.show();
    }
    @Override
    public void onPreviousArticle() {
        if (hasPrevious) {
            articleId = article.getCategoryData().getList().get(currentIndex - 1).getId();
            getActivity().runOnUiThread(() -> showLoadingForPrevious());
            presenter.loadArticle(articleId);
            presenter.loadArticleFromSource(articleId, source);
        } else {
            ToastUtil.getToastError("没有上一篇", getActivity());
        }
    }
    final void showLoadingForPrevious() {
        loadingDialog.show();
    }



    @Override
    public void onDismiss() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onPageReady() {

    }


    /**
     * Reports the read time measured from startTime and clears the static editArticleApi slot that
     * onEditArticle fills.
     */
    public void saveProgress(){
        presenter.recordReadTime(articleId, startTime);
        ArticleApi.editArticleApi = null;
    }

    @Override
    public void initView() {
        /**
         * 1.create presenter
         * 2.record start time
         */
        presenter=new ArticlePresenter(getActivity(),this);
        startTime = System.currentTimeMillis();
        articleId = SchemeUtil.getId(url);
        loadingDialog=DialogUtils.createLoadingDialog(getContext());

    }
    /**
     * Requires a non-null article. The scroll position is restored at once from the presenter's
     * stored progress and the current content height.
     */
    public void setArticle(ArticleApi article) {
        this.article = article;
        this.articleId=article.getId();
        if(presenter!=null){
            presenter.loadArticle(articleId);
        }
        restoreScrollPosition();
    }
    /**
     * Only runs while htmlTemplate is empty; onArticleLoaded clears it on a style change so the
     * matching template is read. Style 2 picks the poem template. In dark theme every occurrence
     * of "light" in the template text becomes "dark". Each run also installs a new
     * ArticleWebClient with the current page type, source and article, plus the scroll listener.
     */
    private void loadArticleHtml() {
        if (TextUtils.isEmpty(htmlTemplate)) {
            if (article != null && article.getStyle() == 2) {
                htmlTemplate = StringUtils.readAsset(getActivity(), "shige.html");
            } else {
                htmlTemplate = StringUtils.readAsset(getActivity(), "article.html");
            }
            if (Theme.DARK.equals(ThemeUtils.getTheme(getActivity()))) {
                htmlTemplate = htmlTemplate.replace("light", "dark");
            }
            binding.webView.getSettings().setJavaScriptEnabled(true);
            binding.webView.addJavascriptInterface(new JsBridge(this), "garlalor");
            binding.webView.loadDataWithBaseURL("file:///android_asset/", htmlTemplate, "text/html", "utf-8", "");

            webClient = new ArticleWebClient(getActivity(), pageType, source, article);
            binding.webView.setWebViewClient(webClient);
            binding.webView.setOnCustomScroolChangeListener((x, y, oldX, oldY) -> onScrollChanged(x, y, oldX, oldY));
        }
    }

    /**
     * Moving back toward the top by more than 10 pixels shows the host chrome, and moving down by
     * more than 10 hides it. Smaller moves change nothing; for example, oldY 200 to y 195 fails
     * both tests.
     */
    private void onScrollChanged(int x, int y, int oldX, int oldY){
        if(oldY> y +10){
            host.showChrome();
        }else if(oldY< y -10){
            host.hideChrome();
        }
    }

    @Override
    public void onImageClick(String src) {
        // Opens whichever activity handles a VIEW intent for the garlalor imageSlideShow uri. The
        // clicked src goes in the query, and the full image list from onImageUrls goes in the
        // extra "url".
        Uri uri = Uri.parse("garlalor://imageSlideShow?src=" + src);
        Intent intent = new Intent();
        intent.putExtra("url", (Serializable) imageUrls);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onImageUrls(List<String> imageUrls) {
     this.imageUrls= imageUrls;
    }

    @Override
    public void onRenderReady() {
        if(getActivity()==null){
            return;
        }
        // getActivity is checked because the page can report readiness after the fragment has
        // detached.
        getActivity().runOnUiThread(() -> reloadTheme());
    }

    final void restoreScroll() {
        restoreScrollPosition();
    }

    /**
     * Applies night mode again, then injects the article, so a freshly loaded template gets both
     * the theme and the content.
     */
    final void reloadTheme() {
        setNightMode(nightMode);
        renderArticle();
    }
    @Override
    public void onEditArticle() {

        // ArticleEditChecker decides whether editing is allowed. If so, the article is parked in
        // the static editArticleApi and the editor is started with the id as extra "a" and request
        // code 10.
        if (ArticleEditChecker.canEdit(article)) {
            ArticleApi.editArticleApi = article;
            Intent editIntent = new Intent(getContext(), ArticleEditActivity.class);
            editIntent.putExtra("a", article.getId());
            startActivityForResult(editIntent, 10);
        } else {
            ToastUtil.getToastError("文艺新生活动期间，参赛作品无法编辑或删除哦~", getActivity());
        }
    }
    public void saveReadProgress() {
        if(article!=null){
            // Progress is the viewport top plus the status bar height, divided by the scaled
            // content height. For example, status bar 60, scrollY 940, scale 1 and content 5000
            // give (60 + 940) / 5000 = 0.2.
            double y = DensityUtil.statusBarHeight + binding.webView.getScrollY() * 1.0;
            double height = binding.webView.getScale() * binding.webView.getContentHeight();
            double p = y / height;
            presenter.saveReadProgress(articleId, p);
        }
    }

    @Override
    public void onPageTitle(final String title) {
        if(getActivity()==null){
            return;
        }
        // The page title is shown as the host's tip text, on the UI thread.
        getActivity().runOnUiThread(() -> sendToHost(title));
    }
    private void sendToHost(String command){
        host.setTipText(command);
    }

    @Override
    public void onProgressChanged(int newProgress) {
        if(getActivity()==null){
            return;
        }
        // Each loading-progress report reapplies the saved scroll position, so it is retried as
        // the content grows.
        getActivity().runOnUiThread(() -> restoreScroll());


    }

    private void restoreScrollPosition() {
        float default_webview_scale = binding.webView.getScale();
        double progress = presenter.getReadProgress();
        // The inverse of saveReadProgress, without the status bar offset. For example, progress
        // 0.2, scale 1.5 and content height 4000 scroll to (int)(0.2 * 6000) = 1200.
        int webViewScrollY = (int) (progress * (default_webview_scale * binding.webView.getContentHeight()));
        binding.webView.scrollTo(0, webViewScrollY);
    }

    @Override
    public void onHideToolbar() {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(() -> hideToolbar());
    }

    final void hideToolbar() {
        host.hideChrome();
    }

    @Override
    public void onTapToolbar() {
        host.toggleChrome();
    }

    @Override
    public void onShowToolbar() {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(() -> showToolbar());

    }

    final void showToolbar() {
        host.showChrome();
    }

    @Override
    public void onOpenMagazine() {
        Intent intent = new Intent(getActivity(), ArticleMagazineActivity.class);
        // The article's mooks list is passed to the magazine screen under the extra "M".
        intent.putExtra("M", (Serializable) article.getMooks());
        startActivity(intent);
    }

    @Override
    public void onOpenUrl(String url) {
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(() -> runJsWithCallback(url));
    }

    /**
     * The string received is used as the name of a page JS function, which is called with the
     * session token as its only argument. When not logged in, the same call is handed to the login
     * dialog as its callback.
     */
    private void runJsWithCallback(String script) {
        if (UserSession.isLogin()) {
            binding.webView.evaluateScript("javascript:" + script + "(\'" + UserSession.TOKEN + "\');");
        } else {
            LoginDialog.show(getActivity(), () -> runJs(script));
        }
    }

    private void runJs(String script) {
        binding.webView.evaluateScript("javascript:" + script + "(\'" + UserSession.TOKEN + "\');");
    }

    @Override
    public void onClick(View v) {

    }
    public void updatePraise(int staredCount, int starCount) {
        // Calls the page's star button update with the stared value and the count.
        binding.webView.evaluateScript("updateStarButton(" + staredCount + "," + starCount + ")");
    }

    @Override
    public void onArticleLoaded(ArticleApi article) {
        // Set before the null check, so a null result also clears the field after dismissing the
        // loading dialog.
        this.article=article;

        if(getActivity()!=null){
            getActivity().runOnUiThread(() -> dismissLoading());
        }

        if(article==null||binding.webView==null){
            return;
        }
        binding.setArticle(article);


        host.showArticle(article, pageType);

        if (lastStyle != article.getStyle()) {
            // Clearing htmlTemplate makes loadArticleHtml read the template for the new style and
            // reload the page.
            htmlTemplate = null;
            lastStyle = article.getStyle();
            loadArticleHtml();
        }

        // An existing web client is given the new article, page type and source instead of being
        // rebuilt.
        if (webClient != null) {
            webClient.setArticle(article);
            webClient.setPageType(pageType);
            webClient.setSource(source);
        }
        findCurrentIndex();
        updateNavButtons();
        lastStyle = article.getStyle();
        renderArticle();

    }
    final void dismissLoading() {

        loadingDialog.dismiss();
    }

    @Override
    public void onPageTypeChanged(int pageType) {
        this.pageType=pageType;
    }

    private void renderArticle() {
        // An empty html body or title becomes a single space before serialization, so the page
        // always receives non-empty strings for both.
        if (TextUtils.isEmpty(article.getArticleHtml())) {
            article.setArticleHtml(" ");
        }
        if (TextUtils.isEmpty(article.getTitle())) {
            article.setTitle(" ");
        }
        String articleJson = StringUtils.escapeJs(JSON.toJSONString(article));
        // The JSON is built now, and the scripts run later from the WebView's message queue.
        binding.webView.post(() -> applyArticleScript(articleJson));

    }
    private void applyArticleScript(String articleJson){
        // For style 1, bans() runs before compileArticle. Then articleImages() runs, and the star
        // button gets the stared flag and praise count.
        if (article.getStyle() == 1) {
            binding.webView.evaluateScript("bans()");
        }
        binding.webView.evaluateScript("compileArticle(JSON.parse(" + articleJson + "));");
        binding.webView.evaluateScript("articleImages()");
        binding.webView.evaluateScript("updateStarButton(" + article.getStared() + "," + article.getPraiseCount() + ")");

    }

    public boolean isShortArticle() {
        // Short means a read time of at most 600 and a content height under five widths, using
        // integer division. For example, content 4999 at width 1000 gives 4, so it is short; 5000
        // gives 5, so it is not.
        return article!=null&&Double.parseDouble(article.getReadTime())<=600.0&&binding.webView.getContentHeight()/binding.webView.getWidth()<5;
    }

    @Override
    public void setPresenter(RecommendPresenterImpl.Presenter presenter) {

    }
}
