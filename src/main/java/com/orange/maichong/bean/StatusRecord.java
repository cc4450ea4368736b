package com.orange.maichong.bean;

/**
 * One step of a contribution's history: its status, when, and by whom.
 */
public class StatusRecord {
    private int status;
    private String time;
    private User user;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
