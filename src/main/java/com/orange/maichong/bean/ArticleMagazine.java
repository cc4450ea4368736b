/*
 * Holds a mook id string and an integer status, with plain getters and setters.
 */
package com.orange.maichong.bean;

public class ArticleMagazine {
    private String mookId;
    private int status;

    public String getMookId() {
        return mookId;
    }

    public void setMookId(String mookId) {
        this.mookId = mookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
