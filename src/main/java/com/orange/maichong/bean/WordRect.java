/*
 * Records one laid-out word: its text, its bounding Rect, the ArticleContentElement type it came
 * from and, for links, the link target. createWordRect builds one from coordinates and the source
 * element.
 */
package com.orange.maichong.bean;

import android.graphics.Rect;

public class WordRect {

    private String link;
    private String word;
    /**
     * Each instance starts with its own empty Rect, so createWordRect can fill it in place with
     * set; setRect replaces the reference instead.
     */
    private Rect rect = new Rect();
    private ArticleContentElement.ElementType wordType;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public ArticleContentElement.ElementType getWordType() {
        return wordType;
    }

    public void setWordType(ArticleContentElement.ElementType wordType) {
        this.wordType = wordType;
    }

    /**
     * element must be non-null, because its type is read unconditionally. Only LINK elements copy
     * their link; other types leave link null.
     */
    public static WordRect createWordRect(String word, int left, int top, int right, int bottom, ArticleContentElement element) {
        WordRect wordRect = new WordRect();
        wordRect.getRect().set(left, top, right, bottom);
        wordRect.setWord(word);
        wordRect.setWordType(element.getType());
        if (element.getType() == ArticleContentElement.ElementType.LINK) {
            wordRect.setLink(element.getLink());
        }
        return wordRect;
    }
}
