/*
 * Pairs an ArticleApi with its ArticleExtra in one holder; ARTICLE_TAG_KEY is a shared string
 * constant that other code can use as a key.
 */
package com.orange.maichong.bean;

public class ArticleWithTagData {
    private ArticleApi article;
    private ArticleExtra extra;
    public static final String ARTICLE_TAG_KEY = "article_tag_key";

    public ArticleApi getArticle() {
        return article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public ArticleExtra getExtra() {
        return extra;
    }

    public void setExtra(ArticleExtra extra) {
        this.extra = extra;
    }
}
