/*
 * Collects the ArticleContent blocks of one page in order, along with the layout profile and an
 * optional source text. addArticleContent ignores null and folds runs of plain text blocks
 * together, so a page never holds two TEXTCONTENT entries in a row.
 */
package com.orange.maichong.bean;

import java.util.ArrayList;
import java.util.List;

public class ArticlePage {
    private List<ArticleContent> articleContents;
    private String originalText;
    private ArticleReaderInfo articleReaderInfo;

    public ArticlePage(ArticleReaderInfo articleReaderInfo) {
        this.articleContents = new ArrayList<>();
        this.articleReaderInfo = articleReaderInfo;
    }

    public ArticleReaderInfo getArticleReaderInfo() {
        return articleReaderInfo;
    }

    public void setArticleReaderInfo(ArticleReaderInfo articleReaderInfo) {
        this.articleReaderInfo = articleReaderInfo;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public List<ArticleContent> getArticleContents() {
        return articleContents;
    }

    public void setArticleContents(List<ArticleContent> articleContents) {
        this.articleContents = articleContents;
    }

    public void addArticleContent(ArticleContent articleContent) {
        if (articleContent != null) {
            // When both this block and the last stored one are TEXTCONTENT, only the new block's
            // section list is appended to the stored block. The new block's originText and
            // contentText are not carried over, and the block itself is dropped. Every other type,
            // including null, is added as a new entry.
            if (articleContent.getType() == ArticleContent.ContentType.TEXTCONTENT && articleContents.size() > 0 && articleContents.get(articleContents.size() - 1).getType() == ArticleContent.ContentType.TEXTCONTENT) {
                articleContents.get(articleContents.size() - 1).getParagraohs().addAll(articleContent.getParagraohs());
            } else {
                articleContents.add(articleContent);
            }
        }
    }
}
