package com.orange.maichong.bean;

/**
 * A contest shown on the Find page: its picture and the page it opens.
 */
public class FindMatch {
    private String image;
    private String link;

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
}
