/*
 * Serializable holder for one contest entry with plain accessors. Its status is a plain int, and
 * nothing in the class ties that int to the TYPE_ constants.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A contest entry (draft or submitted) with the articles it holds.
 */
public class MatchList implements Serializable {
    /**
     * Public int values 1 through 4. The default status of 0 matches none of them.
     */
    public static final int TYPE_NOT_UPLOUD = 1;
    public static final int TYPE_WAITING_AUDITING = 2;
    public static final int TYPE_AUDITING = 3;
    public static final int TYPE_FIRST_AUDITING_NOT_PASS = 4;

    private int id;
    private String title;
    private String desc;
    private String tagName;
    private int status;
    /**
     * Ids and full articles are stored separately; nothing here keeps them matching in order or
     * length.
     */
    private List<Integer> articleIds;
    private List<ArticleApi> articles;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Integer> getArticleIds() {
        return articleIds;
    }

    public void setArticleIds(List<Integer> articleIds) {
        this.articleIds = articleIds;
    }

    public List<ArticleApi> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleApi> articles) {
        this.articles = articles;
    }
}
