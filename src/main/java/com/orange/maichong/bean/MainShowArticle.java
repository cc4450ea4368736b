/*
 * Has the same fields as MainArticle plus the haveId and haveStatus strings, but it is a separate
 * class. It does not extend MainArticle, so neither can be passed where the other is expected.
 * Only getters and setters are defined.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

public class MainShowArticle implements Serializable {

    /**
     * This class has its own serialVersionUID, distinct from MainArticle's, so streams of one
     * cannot be read as the other.
     */
    private static final long serialVersionUID = 7821090530420753914L;

    private String reservedTime;
    private MookApi originMook;
    private MookApi reservedMook;
    private User reservedUser;
    private ArticleApi article;
    /**
     * haveId is a String here, while ReceiveArticle holds an int haveId. Copying between the two
     * needs a conversion.
     */
    private String haveId;
    private String haveStatus;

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

    public String getHaveId() {
        return haveId;
    }

    public void setHaveId(String haveId) {
        this.haveId = haveId;
    }

    public String getHaveStatus() {
        return haveStatus;
    }

    public void setHaveStatus(String haveStatus) {
        this.haveStatus = haveStatus;
    }
}
