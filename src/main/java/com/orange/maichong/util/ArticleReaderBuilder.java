package com.orange.maichong.util;

import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleContent;
import com.orange.maichong.bean.ArticleContentElement;
import com.orange.maichong.bean.ArticlePage;
import com.orange.maichong.bean.ArticleReaderInfo;
import com.orange.maichong.bean.ArticleSection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.List;

import utils.TimeUtil;

/**
 * Lays an article out in pages for the paged reader (ArticlePageView draws them): the header
 * image, the title (the article's own {@code div.title}, else its title), the author, the date,
 * then each block of its HTML, filled into pages of the reader's readable height. Paragraphs are
 * broken into lines with the reader's paints and widths; a paragraph that doesn't fit is cut at a
 * line and goes on on the next page.
 */
public class ArticleReaderBuilder {

    private ArticleReaderInfo info;
    private List<ArticlePage> pages;
    private ArticlePage page;
    private int used;

    public List<ArticlePage> build(ArticleApi article, ArticleReaderInfo info) {
        this.info = info;
        pages = new ArrayList<>();
        if (article == null || info == null) {
            return pages;
        }
        page = null;
        for (ArticleContent content : contents(article)) {
            place(content);
        }
        return pages;
    }

    /**
     * The article's blocks in reading order; blocks of unknown tags are left out.
     */
    private List<ArticleContent> contents(ArticleApi article) {
        Element body = Jsoup.parseBodyFragment(article.getArticleHtml() == null ? "" : article.getArticleHtml()).body();
        Element title = body.selectFirst("div.title");
        if (title != null) {
            title.remove();
        } else {
            title = new Element("div").addClass("title").text(article.getTitle() == null ? "" : article.getTitle());
        }
        List<Element> blocks = new ArrayList<>();
        if (!TextUtils.isEmpty(article.getImage())) {
            blocks.add(new Element("img").addClass("headerImage").attr("src", article.getImage()));
        }
        blocks.add(title);
        if (article.getAuthor() != null && !TextUtils.isEmpty(article.getAuthor().getNickname())) {
            blocks.add(new Element("div").addClass("name").text(article.getAuthor().getNickname()));
        }
        String date = TimeUtil.getTime2(article.getCreatedAt(), "yyyy-MM-dd");
        if (date != null) {
            blocks.add(new Element("div").addClass("time").text(date));
        }
        for (Element block : body.children()) {
            // Images inside a block (the editor's div.img-box, a p around an img) are image blocks of their own.
            Elements images = block.select("img").remove();
            if (block.hasText() || images.isEmpty()) {
                blocks.add(block);
            }
            blocks.addAll(images);
        }
        List<ArticleContent> contents = new ArrayList<>();
        for (Element block : blocks) {
            ArticleContent content = new ArticleContent(block);
            if (content.getType() != null) {
                contents.add(content);
            }
        }
        return contents;
    }

    private void place(ArticleContent content) {
        switch (content.getType()) {
            case TEXTCONTENT:
                for (ArticleSection section : content.getParagraohs()) {
                    placeSection(section, info.getpPaint(), info.getReadableWidth());
                }
                return;
            case QUOTE:
                placeQuote(content);
                return;
            case IMAGE:
                content.addRect(new Rect(0, 0, info.getImgWidth(), info.getImgHeight() + info.getSectionSpacing()));
                add(content, info.getImgHeight() + info.getSectionSpacing());
                return;
            case TITLE:
                add(content, info.getTitleMarginTop() + info.getTitleMarginBottom()
                        + lines(content.getContentText(), info.getTitlePaint(), info.getReadableWidth()).getLineCount() * info.getTitleLineHeight());
                return;
            case HEADERIMAGE:
                add(content, info.getHeaderImageHeight());
                return;
            case AUTHOR:
                add(content, info.getNameLineHeight());
                return;
            case TIME:
                add(content, info.getTimeLineHeight());
                return;
            case IMAGEDESCRIBE:
                add(content, info.getDescriptionHeight());
                return;
            case HR:
                add(content, 3 + info.getLineHeight());
                return;
            default:
        }
    }

    /**
     * A paragraph takes its lines and one line of space after it; what doesn't fit goes on the
     * next page.
     */
    private void placeSection(ArticleSection section, TextPaint paint, int width) {
        layout(section, paint, width);
        while (true) {
            int room = (info.getReadableHeight() - usedOnPage()) / info.getLineHeight() - 1;
            if (section.getLineCount() <= room || (room < 1 && used == 0)) {
                add(textBlock(section), (section.getLineCount() + 1) * info.getLineHeight());
                return;
            }
            if (room >= 1) {
                ArticleSection first = cut(section, 0, room, paint, width);
                add(textBlock(first), (first.getLineCount() + 1) * info.getLineHeight());
                section = cut(section, room, section.getLineCount(), paint, width);
            }
            page = null;
        }
    }

    /**
     * A quote stays whole (it is drawn as one bar).
     */
    private void placeQuote(ArticleContent content) {
        int lines = 0;
        for (ArticleSection section : content.getParagraohs()) {
            layout(section, info.getbPaint(), info.getQuoteReadableWidth());
            lines += section.getLineCount();
        }
        add(content, lines * info.getQuoteLineHeight() + info.getLineHeight());
    }

    private ArticleContent textBlock(ArticleSection section) {
        ArticleContent content = new ArticleContent(null);
        content.setType(ArticleContent.ContentType.TEXTCONTENT);
        content.setContentText(section.getContentText());
        content.getParagraohs().add(section);
        return content;
    }

    /**
     * Puts a block on the current page, or on a new one when it doesn't fit (a block taller than
     * a page gets a page of its own).
     */
    private void add(ArticleContent content, int height) {
        if (page != null && used > 0 && used + height > info.getReadableHeight()) {
            page = null;
        }
        usedOnPage();
        page.addArticleContent(content);
        used += height;
    }

    /**
     * Height already filled on the current page, starting a page when there is none.
     */
    private int usedOnPage() {
        if (page == null) {
            page = new ArticlePage(info);
            pages.add(page);
            used = 0;
        }
        return used;
    }

    /**
     * The section's text is its pieces' texts, in the order ArticleContentView draws them.
     */
    private static String text(List<ArticleContentElement> elements) {
        StringBuilder text = new StringBuilder();
        for (ArticleContentElement element : elements) {
            if (element.getContentText() != null) {
                text.append(element.getContentText());
            }
        }
        return text.toString();
    }

    private static void layout(ArticleSection section, TextPaint paint, int width) {
        StaticLayout layout = lines(text(section.getElements()), paint, width);
        section.setLayout(layout);
        section.setLineCount(layout.getLineCount());
    }

    private static StaticLayout lines(String text, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
    }

    /**
     * Lines [from, to) of a laid-out section as a section of their own.
     */
    private static ArticleSection cut(ArticleSection section, int from, int to, TextPaint paint, int width) {
        int start = section.getLayout().getLineStart(from);
        int end = section.getLayout().getLineEnd(to - 1);
        List<ArticleContentElement> pieces = new ArrayList<>();
        int offset = 0;
        for (ArticleContentElement element : section.getElements()) {
            String text = element.getContentText() == null ? "" : element.getContentText();
            int a = Math.max(start - offset, 0);
            int b = Math.min(end - offset, text.length());
            if (a < b) {
                ArticleContentElement piece = new ArticleContentElement();
                piece.setType(element.getType());
                piece.setLink(element.getLink());
                piece.setContentText(text.substring(a, b));
                pieces.add(piece);
            }
            offset += text.length();
        }
        ArticleSection part = new ArticleSection(null);
        part.setElements(pieces);
        part.setContentText(text(pieces));
        layout(part, paint, width);
        return part;
    }
}
