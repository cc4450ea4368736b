/*
 * Serializable bean naming who caused a feed item: a nickname for a user or a title for a
 * magazine, plus a link; it only stores values.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

/**
 * Who caused a subscription-feed item: a user (nickname) or a magazine (title).
 */
public class SubscribeOperator implements Serializable {
    private String nickname;
    private String title;
    private String link;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
