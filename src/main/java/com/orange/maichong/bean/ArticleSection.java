/*
 * Splits a jsoup paragraph-like element into an ordered list of ArticleContentElement pieces typed
 * TEXT, BOLD or LINK, each keeping its plain text and its HTML. The constructor sends p, b and
 * strong elements to setArticleContentByP, and blockquote elements through setArticleContentByB to
 * the same method. Any other tag, or null, leaves the defaults: empty strings and an empty list.
 * Text nodes lying between child elements are wrapped in a throwaway p element by
 * getElementByNode, so their text and HTML can be read the same way as an element's. The layout
 * and lineCount fields are only stored here; callers set them.
 */
package com.orange.maichong.bean;

import android.support.annotation.NonNull;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleSection {
    private StaticLayout layout;
    private int lineCount;
    private String originText = "";
    private String contentText = "";
    private List<ArticleContentElement> elements = new ArrayList<>();

    public ArticleSection(Element element) {
        if (element != null && (element.tagName().equals("p") || element.tagName().equals("b") || element.tagName().equals("strong"))) {
            setArticleContentByP(element);
        } else if (element != null && element.tagName().equals("blockquote")) {
            setArticleContentByB(element);
        }
    }

    public StaticLayout getLayout() {
        return layout;
    }

    public void setLayout(StaticLayout layout) {
        this.layout = layout;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public String getOriginText() {
        return originText;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public List<ArticleContentElement> getElements() {
        return elements;
    }

    public void setElements(List<ArticleContentElement> elements) {
        this.elements = elements;
    }

    public void setArticleContentByB(@NonNull Element element) {
        setArticleContentByP(element);
    }

    /**
     * Appends to elements rather than replacing them. originText and contentText are set to the
     * element's own; a recursive call sets them before its caller does, so they end as the
     * outermost element's.
     */
    public void setArticleContentByP(@NonNull Element element) {
        Elements elements = element.children();
        if (elements.size() > 0) {
            for (Element child : elements) {
                // Only the text node directly before each child element is captured here. For
                // example, with "a<b>x</b>c<a>y</a>d", "a" is added before the b piece and "c"
                // before the link. "d" is added only by the trailing check below, giving the order
                // a, x, c, y, d.
                if (child.previousSibling() != null && child.previousSibling().nodeName().equals("#text")) {
                    Element text = getElementByNode(child.previousSibling());
                    ArticleContentElement ace = new ArticleContentElement();
                    ace.setContentText(text.text());
                    ace.setOriginText(text.outerHtml());
                    ace.setType(ArticleContentElement.ElementType.TEXT);
                    this.elements.add(ace);
                }

                ArticleContentElement ace = new ArticleContentElement();
                ace.setContentText(child.text());
                ace.setOriginText(child.outerHtml());

                // The piece built just above is dropped in this branch; the trailing-text check
                // below still runs.
                if (child.children().size() > 0) {
                    // nested elements are handled recursively
                    setArticleContentByP(child);
                } else {
                    // A leaf child with any other tag, such as i or span, gets no type from this
                    // chain. A br contributes a single space as a TEXT piece.
                    if (child.tagName().equals("b") || child.tagName().equals("strong")) {
                        ace.setType(ArticleContentElement.ElementType.BOLD);
                    } else if (child.tagName().equals("a")) {
                        ace.setType(ArticleContentElement.ElementType.LINK);
                        // Attributes.get returns an empty string when there is no href, so the
                        // link is never null from this line.
                        ace.setLink(child.attributes().get("href"));
                    } else if (child.tagName().equals("br")) {
                        ace.setType(ArticleContentElement.ElementType.TEXT);
                        ace.setContentText(" ");
                    }
                    this.elements.add(ace);
                }
                // The identity check with last() limits this to the text after the final child
                // element. Text after earlier children is picked up instead as the previous
                // sibling of the next child.
                if (elements.last() == child && child.nextSibling() != null && child.nextSibling().nodeName().equals("#text")) {
                    Element text = getElementByNode(child.nextSibling());
                    ArticleContentElement ace1 = new ArticleContentElement();
                    ace1.setContentText(text.text());
                    ace1.setOriginText(text.outerHtml());
                    ace1.setType(ArticleContentElement.ElementType.TEXT);
                    this.elements.add(ace1);
                }
            }

        } else {
            // With no child elements, the whole element becomes one TEXT piece whose originText is
            // outerHtml, so it includes the element's own tag.
            ArticleContentElement ace = new ArticleContentElement();
            ace.setContentText(element.text());
            ace.setOriginText(element.outerHtml());
            ace.setType(ArticleContentElement.ElementType.TEXT);
            this.elements.add(ace);
        }

        // Unlike the pieces, which use outerHtml, the section's originText is the element's inner
        // HTML.
        setOriginText(element.html());
        setContentText(element.text());
    }

    /**
     * Returns null for a null node, though both callers check for a non-null sibling first. The
     * node's HTML is parsed into a new p element, so text() gives its text and outerHtml() gives
     * it wrapped in p tags.
     */
    private Element getElementByNode(Node node) {
        Element element = null;
        if (null != node) {
            element = new Element(Tag.valueOf("p"), "");
            element.append(node.outerHtml());
        }
        return element;
    }
}
