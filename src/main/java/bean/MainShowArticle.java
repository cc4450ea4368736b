/*
 * Serializable record with the same article, origin and reservation fields as MainArticle, plus
 * two strings, haveId and haveStatus. It does not extend MainArticle, so neither type can stand in
 * for the other. Every accessor only stores or returns the value.
 */
package bean;

import java.io.Serializable;

public class MainShowArticle implements Serializable{
    /**
     * Fixed version id; changing it stops instances written before the change from being read
     * back.
     */
    private static final long serialVersionUID = 7821090530420753914L;
    private ArticleApi article;

    private MookApi originMook; // 来源
    private MookApi reservedMook; // 归属
    private String reservedTime; // 归属时间
    private User reservedUser;
    /**
     * haveId and haveStatus are plain strings with no format checked here; both stay null until
     * they are set.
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
