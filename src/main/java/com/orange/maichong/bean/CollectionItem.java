/*
 * Plain holder for one entry, with a getter and setter per field and no logic. The ints and the
 * boolean default to 0 and false, and the strings and author to null. Unlike ArticleApi it does
 * not implement Serializable, so Java serialization refuses it as it stands.
 */
package com.orange.maichong.bean;

/**
 * One serial or collection entry of a Find section or of the serial cache.
 */
public class CollectionItem {
    private int id;
    private String link;
    private String title;
    private String desc;
    private String image;
    private String label;
    /**
     * A string; nothing in this class parses it as a time.
     */
    private String updatedAt;
    private int articleCount;
    /**
     * A boolean, unlike the int flags of ArticleApi, so it is read with isSubscribed.
     */
    private boolean subscribed;
    /**
     * Null when the entry carries no author.
     */
    private User author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Changes only this object; nothing here tells the server or any list.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
