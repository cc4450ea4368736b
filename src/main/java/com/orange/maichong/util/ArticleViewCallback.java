package com.orange.maichong.util;

import java.util.List;

/**
 * What an article page in a WebView reports through {@link JsBridge}: the reader page
 * (ArticleFragment) and the long-image page (ArticleLongShareActivity). Calls come on the
 * WebView's JavaScript thread.
 */
public interface ArticleViewCallback {

    /** The template has loaded and waits for the article (compileArticle). */
    void onRenderReady();

    /** The article is laid out in the page. */
    void onPageReady();

    /** The page's images are loaded. */
    void onLoadFinished();

    /** The srcs of the article's images, in order. */
    void onImageUrls(List<String> imageUrls);

    void onImageClick(String src);

    /** The page's reading progress, in percent. */
    void onProgressChanged(int progress);

    /** The text selected in the page (an excerpt); empty when the selection ends. */
    void onPageTitle(String title);

    void onHideToolbar();

    void onShowToolbar();

    /** A tap on the text. */
    void onTapToolbar();

    /** The page closed a popup it had opened. */
    void onDismiss();

    /** The author's edit button. */
    void onEditArticle();

    /** The row of the magazines that hold the article. */
    void onOpenMagazine();

    /** A button whose page function (name) wants the session token. */
    void onOpenUrl(String function);

    void onNextArticle();

    void onPreviousArticle();
}
