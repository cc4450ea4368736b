/*
 * Serializable holder of a column's id, title, image and count with plain accessors. Its id is a
 * String, unlike ArticleClass's int id.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

/**
 * A column of a magazine.
 */
public class Column implements Serializable {
    private String id;
    private String title;
    private String image;
    /**
     * A plain int that stays 0 until set.
     */
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
