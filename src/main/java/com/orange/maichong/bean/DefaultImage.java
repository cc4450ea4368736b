package com.orange.maichong.bean;

/**
 * A default cover image the user can pick.
 */
public class DefaultImage {
    private String realImage;

    public String getRealImage() {
        return realImage;
    }

    public void setRealImage(String realImage) {
        this.realImage = realImage;
    }
}
