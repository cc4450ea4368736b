/*
 * Holds one element's type, its texts and its link, with no logic. Nothing checks that the fields
 * agree with the type, so a BR element can still carry text or a link.
 */
package com.orange.maichong.bean;

/**
 * One inline piece of an article paragraph: plain, bold or linked text, or a line break.
 */
public class ArticleContentElement {
    public enum ElementType {
        TEXT, BOLD, LINK, BR
    }

    /**
     * Null until setType is called, so code switching on it must handle null.
     */
    private ElementType type;
    private String contentText;
    private String originText;
    private String link;

    public ElementType getType() {
        return type;
    }

    public void setType(ElementType type) {
        this.type = type;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
