/*
 * Holds one notification as plain properties, each with a getter and a setter, so it can be filled
 * entirely through its setters. No method reads or checks another field, and no property depends
 * on another.
 */
package com.orange.maichong.bean;

/**
 * A notice: who did what (type) to which article or magazine, and whether it was read.
 */
public class NotifyApi {
    private String id;
    /**
     * Kept as free text; nothing here limits it to a fixed set of kinds.
     */
    private String type;
    private String title;
    private String msg;
    private String link;
    private String time;
    private String createdAt;
    private String updatedAt;
    /**
     * An int flag rather than a boolean, so an instance whose flag was never set reads as 0.
     */
    private int isRead;
    /**
     * The acting user, the article and the magazine are nested beans, and each stays null until
     * its setter is called.
     */
    private User user;
    private ArticleApi article;
    private MookApi mook;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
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

    public MookApi getMook() {
        return mook;
    }

    public void setMook(MookApi mook) {
        this.mook = mook;
    }
}
