/*
 * Extends MookApi with one int count of unverified articles, which is 0 until set.
 */
package com.orange.maichong.bean;

public class ReceiveMook extends MookApi {

    private int unverifiedArticleCount;

    public int getUnverifiedArticleCount() {
        return unverifiedArticleCount;
    }

    public void setUnverifiedArticleCount(int unverifiedArticleCount) {
        this.unverifiedArticleCount = unverifiedArticleCount;
    }
}
