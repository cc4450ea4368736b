package com.orange.maichong.bean;

/**
 * A default cover image the user can pick, or a category of them: its title and the link of its
 * images (garlalor://defaultImage?tag=T).
 */
public class DefaultImage {
    private String realImage;
    private String title;
    private String link;

    public String getRealImage() {
        return realImage;
    }

    public void setRealImage(String realImage) {
        this.realImage = realImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
