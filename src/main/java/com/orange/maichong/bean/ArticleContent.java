/*
 * Turns one parsed HTML element into a typed block of article content, choosing the block kind
 * from the tag name and, for divs and images, from CSS classes. Text elements (p, b, strong,
 * blockquote) append to originText (inner HTML) and contentText (plain text) and add one
 * ArticleSection each, while div, img and hr replace the two strings. ArticlePage later merges the
 * section lists of consecutive text blocks, and getLineCount sums those sections. The rects list
 * is filled only from outside, through addRect.
 */
package com.orange.maichong.bean;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class ArticleContent {
    /**
     * Left null when the constructor meets an unmatched tag, or a div with none of the known
     * classes.
     */
    private ContentType type;
    private String originText = "";
    private String contentText = "";
    /**
     * Holds one ArticleSection per p, b, strong or blockquote element; ArticlePage can append
     * further sections taken from a following text block.
     */
    private List<ArticleSection> paragraohs = new ArrayList<>();
    private List<Rect> rects = new ArrayList<>();

    /**
     * Chooses the handler by exact tag name; "strong" and "b" share one handler, and any other tag
     * leaves every field at its default with type null.
     */
    public ArticleContent(@NonNull Element element) {
        if (element != null) {
            String tagName = element.tagName();
            switch (tagName) {
                case "div":
                    setArticleContentByDiv(element);
                    break;
                case "img":
                    setArticleContentByImage(element);
                    break;
                case "hr":
                    setArticleContentByHR(element);
                    break;
                case "p":
                    setArticleContentByP(element);
                    break;
                case "blockquote":
                    setArticleContentByBlock(element);
                    break;
                case "strong":
                    setArticleContentByB(element);
                    break;
                case "b":
                    setArticleContentByB(element);
                    break;
                default:
                    break;
            }
        }
    }

    public enum ContentType {
        TITLE, AUTHOR, TIME, HEADERIMAGE, TEXTCONTENT, IMAGEDESCRIBE, IMAGE, HR, QUOTE
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    /**
     * Appends to both strings rather than replacing them, so repeated calls on one object
     * concatenate text, the same as the p handler.
     */
    private void setArticleContentByB(Element element) {
        this.type = ContentType.TEXTCONTENT;
        this.originText += element.html();
        this.contentText += element.text();
        ArticleSection articleSection = new ArticleSection(element);
        this.paragraohs.add(articleSection);
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public List<ArticleSection> getParagraohs() {
        return paragraohs;
    }

    public void setParagraohs(List<ArticleSection> paragraohs) {
        this.paragraohs = paragraohs;
    }

    public List<Rect> getRects() {
        return rects;
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
    }

    public void addRect(Rect r) {
        rects.add(r);
    }

    /**
     * Classes are tested in this order and the first match wins, so a div with both "title" and
     * "name" becomes TITLE. A div with no known class and empty text returns before any text is
     * stored; one with no known class but some text stores its text and keeps whatever type it
     * had, null for a new object.
     */
    public void setArticleContentByDiv(@NonNull Element element) {
        if (element.hasClass("title")) {
            this.type = ContentType.TITLE;
        } else if (element.hasClass("name")) {
            this.type = ContentType.AUTHOR;
        } else if (element.hasClass("time")) {
            this.type = ContentType.TIME;
        } else if (element.hasClass("image_description")) {
            this.type = ContentType.IMAGEDESCRIBE;
        } else if (TextUtils.isEmpty(element.text())) {
            return;
        }
        // Replaces rather than appends, unlike the text-element handlers.
        originText = element.html();
        contentText = element.text();
    }

    public void setArticleContentByImage(@NonNull Element element) {
        if (element.hasClass("headerImage")) {
            this.type = ContentType.HEADERIMAGE;
        } else {
            this.type = ContentType.IMAGE;
        }
        // outerHtml keeps the img tag itself, since an img has no inner HTML; jsoup's
        // Attributes.get returns an empty string when src is absent.
        originText = element.outerHtml();
        contentText = element.attributes().get("src");
    }

    public void setArticleContentByHR(@NonNull Element element) {
        this.type = ContentType.HR;
        originText = element.html();
        contentText = element.html();
    }

    /**
     * Adds one separator line after each section and then removes the last one. For sections of 3
     * and 2 lines that gives (4 + 3) - 1 = 6; with no sections the result is -1.
     */
    public int getLineCount() {
        int count = 0;
        for (ArticleSection paragraoh : paragraohs) {
            count += (paragraoh.getLineCount() + 1);
        }
        return count - 1;
    }

    public void setArticleContentByP(@NonNull Element element) {
        this.type = ContentType.TEXTCONTENT;
        this.originText += element.html();
        this.contentText += element.text();
        ArticleSection articleSection = new ArticleSection(element);
        this.paragraohs.add(articleSection);
    }

    /**
     * Same steps as the p handler, but typed QUOTE, so ArticlePage never merges it with a
     * neighbouring TEXTCONTENT block.
     */
    public void setArticleContentByBlock(@NonNull Element element) {
        this.type = ContentType.QUOTE;
        this.originText += element.html();
        this.contentText += element.text();
        ArticleSection articleSection = new ArticleSection(element);
        this.paragraohs.add(articleSection);
    }
}
