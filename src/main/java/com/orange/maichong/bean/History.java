/*
 * Holds a read article's id, the ArticleApi itself and its schedule string, with plain accessors.
 */
package com.orange.maichong.bean;

/**
 * A read article with the reading progress (schedule) stored for it.
 */
public class History {
    private String id;
    private ArticleApi article;
    /**
     * A string; nothing in this class parses it into a number.
     */
    private String schedule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArticleApi getArticle() {
        return article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
