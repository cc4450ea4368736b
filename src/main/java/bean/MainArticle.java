/*
 * Serializable holder that links an ArticleApi to two MookApi references, a reservation time kept
 * as a string, and the User tied to that reservation; every accessor only stores or returns a
 * reference.
 */
package bean;

import java.io.Serializable;

public class MainArticle implements Serializable{
    /**
     * A fixed version id lets previously serialized instances be read after compatible changes;
     * changing it makes reading those older streams fail.
     */
    private static final long serialVersionUID = 7638776483631277892L;
    private ArticleApi article;

    private MookApi originMook; // 来源
    private MookApi reservedMook; // 归属
    private String reservedTime; // 归属时间
    /**
     * Set separately from reservedMook and reservedTime; nothing here keeps the three consistent
     * with each other.
     */
    private User reservedUser;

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
