package com.orange.maichong.bean;

/**
 * A banner of the home and Find pages.
 */
public class Spotlight {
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
