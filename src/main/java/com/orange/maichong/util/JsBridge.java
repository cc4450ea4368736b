package com.orange.maichong.util;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

/**
 * The object article and card pages reach as {@code window.garlalor} (addJavascriptInterface):
 * each method is a page event, handed to the screen's callback. An article page (the reader, the
 * long image) has an {@link ArticleViewCallback}, a card page a {@link BaseView}; events the
 * screen has no callback for are dropped.
 */
public class JsBridge {

    private ArticleViewCallback article;
    private BaseView card;

    public JsBridge(ArticleViewCallback callback) {
        this.article = callback;
    }

    public JsBridge(BaseView view) {
        this.card = view;
    }

    @JavascriptInterface
    public void renderReady() {
        if (article != null) {
            article.onRenderReady();
        } else if (card != null) {
            card.showLoading();
        }
    }

    @JavascriptInterface
    public void pageReady() {
        if (article != null) {
            article.onPageReady();
        }
    }

    /**
     * urls: a JSON array of the image srcs.
     */
    @JavascriptInterface
    public void imageUrls(String urls) {
        if (article != null) {
            article.onImageUrls(JSON.parseArray(urls, String.class));
        }
    }

    @JavascriptInterface
    public void imageClick(String src) {
        if (article != null) {
            article.onImageClick(src);
        }
    }

    @JavascriptInterface
    public void select(String text) {
        if (article != null) {
            article.onPageTitle(text);
        }
    }

    @JavascriptInterface
    public void tap() {
        if (article != null) {
            article.onTapToolbar();
        }
    }

    @JavascriptInterface
    public void openMagazine() {
        if (article != null) {
            article.onOpenMagazine();
        }
    }

    @JavascriptInterface
    public void nextArticle() {
        if (article != null) {
            article.onNextArticle();
        }
    }

    @JavascriptInterface
    public void previousArticle() {
        if (article != null) {
            article.onPreviousArticle();
        }
    }

    @JavascriptInterface
    public void star() {
        if (card != null) {
            card.toggleStar();
        }
    }

    @JavascriptInterface
    public void follow() {
        if (card != null) {
            card.updateFollowState();
        }
    }
}
