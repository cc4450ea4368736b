package com.orange.maichong.bean;

import java.util.List;

/**
 * A section of the Find page: a collection of items of one type.
 */
public class Collection {
    private int type;
    private String title;
    private List<CollectionItem> items;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CollectionItem> getItems() {
        return items;
    }

    public void setItems(List<CollectionItem> items) {
        this.items = items;
    }
}
