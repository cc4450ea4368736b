/*
 * Holds one mark with plain accessors and no logic, and it does not implement Serializable.
 * Because remark is itself a MarkApi, a reply can carry its own remark in turn.
 */
package com.orange.maichong.bean;

import java.util.List;

/**
 * A mark: a comment on an article (with its reply remark and the ids of users who starred it), or
 * a text excerpt.
 */
public class MarkApi {
    private String markId;
    private String body;
    private String createdAt;
    private User user;
    private ArticleApi article;
    /**
     * Null when there is no reply.
     */
    private MarkApi remark;
    /**
     * User ids held as strings; the list is stored as given.
     */
    private List<String> markStars;
    /**
     * A string, with no link to body kept here.
     */
    private String words;
    /**
     * Set on its own; nothing here keeps it equal to the size of markStars.
     */
    private int count;
    private String link;

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArticleApi getArticle() {
        return article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public MarkApi getRemark() {
        return remark;
    }

    public void setRemark(MarkApi remark) {
        this.remark = remark;
    }

    public List<String> getMarkStars() {
        return markStars;
    }

    public void setMarkStars(List<String> markStars) {
        this.markStars = markStars;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
