/*
 * Represents one chat-list row and builds it from a single Talk message through createTalkList.
 * The conversation id and last text are copied straight from the message. The other party's id,
 * name and avatar are read out of the message's user map, which is also kept whole as a JSON
 * string in user.
 */
package com.orange.maichong.bean;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * One conversation of the chat list: the other user, the last message and whether it was read.
 */
public class TalkList {
    private String id;
    private String userId;
    private String userName;
    private String userAvatar;
    private String authorId;
    /**
     * The sender map serialised with fastjson, so the full map can be parsed back later; it stays
     * null when the message had no user map.
     */
    private String user;
    private String value;
    /**
     * createTalkList never sets this, so a row built there starts at 0.
     */
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * A row for the conversation of the given message, with the sender from its user map.
     */
    public static TalkList createTalkList(Talk talk) {
        TalkList talkList = new TalkList();
        talkList.setId(talk.getConId());
        talkList.setValue(talk.getValue());
        // A null map leaves userId, userName, userAvatar and user all null instead of failing.
        Map<String, String> user = talk.getUser();
        if (user != null) {
            // Map.get gives null for a missing key, so a map without "avatar" still builds a row,
            // with a null avatar.
            talkList.setUserId(user.get("id"));
            talkList.setUserName(user.get("nickname"));
            talkList.setUserAvatar(user.get("avatar"));
            talkList.setUser(JSON.toJSONString(user));
        }
        return talkList;
    }
}
