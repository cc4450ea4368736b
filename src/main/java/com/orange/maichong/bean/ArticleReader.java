/*
 * Pairs one ArticlePage with the ArticleApi it belongs to, plus position, total and title fields
 * that callers set. getListArticle builds one reader per page, in page order.
 */
package com.orange.maichong.bean;

import java.util.ArrayList;
import java.util.List;

public class ArticleReader {
    private ArticlePage articlePage;
    private ArticleApi articleApi;
    private int position;
    private int total;

    public ArticleApi getArticleApi() {
        return articleApi;
    }

    public void setArticleApi(ArticleApi articleApi) {
        this.articleApi = articleApi;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public ArticlePage getArticlePage() {
        return articlePage;
    }

    public void setArticlePage(ArticlePage articlePage) {
        this.articlePage = articlePage;
    }

    /**
     * Every reader gets the same ArticleApi instance. A null api, or a null or empty page list,
     * gives an empty list rather than null. Position, total and title stay at 0, 0 and null for
     * the caller to fill in.
     */
    public static List<ArticleReader> getListArticle(ArticleApi articleApi, List<ArticlePage> pages) {
        List<ArticleReader> articleReaders = new ArrayList<>();
        if (articleApi != null && pages != null && pages.size() > 0) {
            for (ArticlePage articlePage : pages) {
                ArticleReader articleReader = new ArticleReader();
                articleReader.setArticleApi(articleApi);
                articleReader.setArticlePage(articlePage);
                articleReaders.add(articleReader);
            }
        }
        return articleReaders;
    }
}
