/*
 * Serializable pairing of a Column, stored as category, with a list of ArticleApi items. Java
 * serialization of it also needs Column and ArticleApi to be serializable.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryData implements Serializable{
    private Column category;
    private List<ArticleApi> list;

    public Column getCategory() {
        return category;
    }

    public void setCategory(Column category) {
        this.category = category;
    }

    public List<ArticleApi> getList() {
        return list;
    }

    public void setList(List<ArticleApi> list) {
        this.list = list;
    }
}
