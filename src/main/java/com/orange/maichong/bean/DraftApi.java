/*
 * Serializable holder for one draft, with plain getters and setters and no logic. The static
 * editDraft is a single process-wide slot, so only one draft can be held at a time and a later
 * assignment replaces the earlier one.
 */
package com.orange.maichong.bean;

import java.io.Serializable;

/**
 * An article draft, kept locally and on the server; uniqueDraft ties the two copies together.
 */
public class DraftApi implements Serializable {
    /**
     * The draft handed from the draft list to the editor.
     */
    public static DraftApi editDraft;

    /**
     * Nothing in this class generates or checks this key; it is stored as given.
     */
    private String uniqueDraft;
    private String title;
    private String subTitle;
    private String desc;
    private String image;
    private String articleHtml;
    /**
     * Kept as text; nothing here compares or parses it.
     */
    private String updatedAt;
    /**
     * Stored as given rather than counted from articleHtml.
     */
    private int wordsCount;
    /**
     * An int that is 0 when never set; the class gives no meaning to any other value.
     */
    private int hasSync;

    public String getUniqueDraft() {
        return uniqueDraft;
    }

    public void setUniqueDraft(String uniqueDraft) {
        this.uniqueDraft = uniqueDraft;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getArticleHtml() {
        return articleHtml;
    }

    public void setArticleHtml(String articleHtml) {
        this.articleHtml = articleHtml;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public int getHasSync() {
        return hasSync;
    }

    public void setHasSync(int hasSync) {
        this.hasSync = hasSync;
    }
}
