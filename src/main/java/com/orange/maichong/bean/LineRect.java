package com.orange.maichong.bean;

import android.graphics.Rect;

import java.util.List;

/**
 * One laid-out line of the reader: its bounds and its words.
 */
public class LineRect {
    private final Rect rect = new Rect();
    private List<WordRect> wordRexts;

    public Rect getRect() {
        return rect;
    }

    public List<WordRect> getWordRexts() {
        return wordRexts;
    }

    public void setWordRexts(List<WordRect> wordRexts) {
        this.wordRexts = wordRexts;
    }

    /**
     * The words of the line joined in order; empty when it holds none.
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        if (wordRexts != null) {
            for (WordRect wordRect : wordRexts) {
                text.append(wordRect.getWord());
            }
        }
        return text.toString();
    }
}
