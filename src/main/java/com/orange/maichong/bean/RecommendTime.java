package com.orange.maichong.bean;

/**
 * The time range (newest and oldest) of a loaded page of the recommended list.
 */
public class RecommendTime {
    private long firstTime;
    private long lastTime;

    public long getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
