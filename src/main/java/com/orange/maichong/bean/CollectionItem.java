package com.orange.maichong.bean;

/**
 * One serial or collection entry of a Find section or of the serial cache.
 */
public class CollectionItem {
    private int id;
    private String link;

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
}
