/*
 * Holds an article's received status, its reserved time as a long, a list of StatusRecord entries
 * and an int haveId. handlerReceArticle updates an instance in place for a new status.
 */
package com.orange.maichong.bean;

import com.orange.maichong.settings.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ReceiveArticle {
    private ArticleApi article;
    private int status;
    private long reservedTime;
    private List<StatusRecord> statusRecord;
    private int haveId;

    public long getReservedTime() {
        return reservedTime;
    }

    public void setReservedTime(long reservedTime) {
        this.reservedTime = reservedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArticleApi getArticle() {
        return article;
    }

    public void setArticle(ArticleApi article) {
        this.article = article;
    }

    public List<StatusRecord> getStatusRecord() {
        return statusRecord;
    }

    public void setStatusRecord(List<StatusRecord> statusRecord) {
        this.statusRecord = statusRecord;
    }

    public int getHaveId() {
        return haveId;
    }

    public void setHaveId(int haveId) {
        this.haveId = haveId;
    }

    /**
     * Mutates and returns the same instance. It sets status, then replaces statusRecord with a new
     * one-element list holding that status, UserSession.LOGIN_USER as read at call time, and the
     * current epoch milliseconds as a decimal string. Earlier records are discarded, and a null
     * article throws NullPointerException.
     */
    public static ReceiveArticle handlerReceArticle(ReceiveArticle article, int status) {
        article.setStatus(status);
        List<StatusRecord> statusRecords = new ArrayList<>();
        StatusRecord statusRecord = new StatusRecord();
        statusRecord.setStatus(status);
        statusRecord.setUser(UserSession.LOGIN_USER);
        statusRecord.setTime("" + System.currentTimeMillis());
        statusRecords.add(statusRecord);
        article.setStatusRecord(statusRecords);
        return article;
    }

}
