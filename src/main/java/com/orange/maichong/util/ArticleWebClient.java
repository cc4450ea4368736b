package com.orange.maichong.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orange.maichong.bean.ArticleApi;

/**
 * The reader page's WebView client. The page is the article template loaded from the assets, so
 * every navigation is a link tapped in the article: it opens as the app opens links (the app's
 * screens, web pages in the web screen) and the reader stays on the article.
 */
public class ArticleWebClient extends WebViewClient {

    private final Context context;
    private int pageType;
    private String source;
    private ArticleApi article;

    /**
     * pageType: the article's place in the list it was opened from; source: that list's link.
     */
    public ArticleWebClient(Context context, int pageType, String source, ArticleApi article) {
        this.context = context;
        this.pageType = pageType;
        this.source = source;
        this.article = article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        IntentUtils.openLink(context, url);
        return true;
    }
}
