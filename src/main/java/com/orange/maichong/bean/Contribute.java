/*
 * Plain data holder linking an article, a mook and the contributing User, with an id, a status, a
 * reason and a reserved time all kept as strings. It has no logic: each getter returns its field
 * as last set, and every field is null until set.
 */
package com.orange.maichong.bean;

public class Contribute {

    private String reservedTime;
    private String reason;
    private User contributor;
    private String id;
    private MookApi mook;
    /**
     * status is free text; nothing in this class checks the values it receives.
     */
    private String status;
    private ArticleApi article;

    public String getReservedTime() {
        return reservedTime;
    }

    public void setReservedTime(String reservedTime) {
        this.reservedTime = reservedTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public User getContributor() {
        return contributor;
    }

    public void setContributor(User contributor) {
        this.contributor = contributor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
