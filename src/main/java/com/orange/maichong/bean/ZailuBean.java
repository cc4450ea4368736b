package com.orange.maichong.bean;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * An excerpt selected in the reader: its text and the rects it covers.
 */
public class ZailuBean {
    private String text = "";
    private final List<Rect> rectList = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Rect> getRectList() {
        return rectList;
    }

    public void addRect(Rect rect) {
        rectList.add(rect);
    }
}
