/*
 * Serializable holder for one magazine with plain getters and setters and no logic. It carries two
 * string ids, id and mookId, which this class keeps independent. Authors appear twice, as
 * mainAuthor and in authorList, and nothing here makes one part of the other. The lists default to
 * null, and the setters keep the caller's lists themselves rather than copies.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A magazine ("mook"): its editors, columns and the viewer's status for it.
 */
public class MookApi implements Serializable {
    private String id;
    private String mookId;
    private String title;
    private String desc;
    private String bgsrc;
    private String link;
    /**
     * The three time fields here are strings, and none is parsed in this class.
     */
    private String createdAt;
    private String updatedAt;
    private String reflashTime;
    private int status;
    private int mark;
    /**
     * These counts are set from the incoming data, not computed from the lists held here, so
     * articleCount need not match anything in this object.
     */
    private int followCount;
    private int articleCount;
    private User mainAuthor;
    private List<User> authorList;
    private List<Column> columnList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMookId() {
        return mookId;
    }

    public void setMookId(String mookId) {
        this.mookId = mookId;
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

    public String getBgsrc() {
        return bgsrc;
    }

    public void setBgsrc(String bgsrc) {
        this.bgsrc = bgsrc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getReflashTime() {
        return reflashTime;
    }

    public void setReflashTime(String reflashTime) {
        this.reflashTime = reflashTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public User getMainAuthor() {
        return mainAuthor;
    }

    /**
     * Stores the reference; setting it does not add the user to authorList.
     */
    public void setMainAuthor(User mainAuthor) {
        this.mainAuthor = mainAuthor;
    }

    public List<User> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<User> authorList) {
        this.authorList = authorList;
    }

    public List<Column> getColumnList() {
        return columnList;
    }

    /**
     * Stores the passed list itself, and null clears the columns.
     */
    public void setColumnList(List<Column> columnList) {
        this.columnList = columnList;
    }
}
