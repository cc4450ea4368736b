/*
 * Serializable holder for one live session, with plain getters and setters and no logic. The three
 * user lists default to null, not empty. The setters store the caller's lists themselves, so later
 * changes to a passed list show through this object. Serializing it succeeds only when its nested
 * User objects can be serialized too.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An author's live session: hosts (major), admins, blocked users and its IM conversation.
 */
public class Live implements Serializable {
    private int id;
    private String title;
    private String desc;
    private String image;
    /**
     * Three separate links are kept exactly as given; nothing derives one from another.
     */
    private String link;
    private String infoLink;
    private String shareLink;
    /**
     * Stored as a string; nothing here opens or checks the conversation.
     */
    private String convId;
    /**
     * Text, not a parsed time.
     */
    private String time;
    /**
     * A plain int; this class defines no constants for its values.
     */
    private int status;
    private int views;
    private List<User> major;
    private List<User> admin;
    private List<User> block;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getInfoLink() {
        return infoLink;
    }

    public void setInfoLink(String infoLink) {
        this.infoLink = infoLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public List<User> getMajor() {
        return major;
    }

    /**
     * Keeps the passed list itself, and null clears the hosts.
     */
    public void setMajor(List<User> major) {
        this.major = major;
    }

    public List<User> getAdmin() {
        return admin;
    }

    public void setAdmin(List<User> admin) {
        this.admin = admin;
    }

    public List<User> getBlock() {
        return block;
    }

    public void setBlock(List<User> block) {
        this.block = block;
    }
}
