/*
 * Serializable record of an article together with its origin mook, the mook it is reserved into,
 * the reserving user and the reservation time as a string. It has no behaviour beyond getters and
 * setters.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

public class MainArticle implements Serializable {

    /**
     * The fixed serialVersionUID keeps streams written earlier readable after compatible field
     * changes. Changing the value makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7638776483631277892L;

    private String reservedTime;
    private MookApi originMook;
    private MookApi reservedMook;
    private User reservedUser;
    private ArticleApi article;

    public ArticleApi getArticle() {
        return article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public User getReservedUser() {
        return reservedUser;
    }

    public void setReservedUser(User reservedUser) {
        this.reservedUser = reservedUser;
    }

    public MookApi getReservedMook() {
        return reservedMook;
    }

    public void setReservedMook(MookApi reservedMook) {
        this.reservedMook = reservedMook;
    }

    public MookApi getOriginMook() {
        return originMook;
    }

    public void setOriginMook(MookApi originMook) {
        this.originMook = originMook;
    }

    public String getReservedTime() {
        return reservedTime;
    }

    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
    }

}
