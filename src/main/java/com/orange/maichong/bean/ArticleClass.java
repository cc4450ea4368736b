/*
 * Serializable holder of a category's id, name and article count, with plain accessors and no
 * logic.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

/**
 * A category (class) of a user's articles.
 */
public class ArticleClass implements Serializable {
    private int id;
    private String name;
    /**
     * Set from outside; nothing here keeps it in step with any actual articles.
     */
    private int articleCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }
}
