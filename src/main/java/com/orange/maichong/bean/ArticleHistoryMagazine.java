/*
 * Holds a MookApi, a list of StatusRecord and an integer status, exposed only through getters and
 * setters, with no logic.
 */
package com.orange.maichong.bean;

import java.util.List;

public class ArticleHistoryMagazine {
    private MookApi mook;

    public MookApi getMook() {
        return mook;
    }

    private List<StatusRecord> statusRecord;

    private int status;

    public void setMook(MookApi mook) {
        this.mook = mook;
    }

    public List<StatusRecord> getStatusRecord() {
        return statusRecord;
    }

    public void setStatusRecord(List<StatusRecord> statusRecord) {
        this.statusRecord = statusRecord;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
