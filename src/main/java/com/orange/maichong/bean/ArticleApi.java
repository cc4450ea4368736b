/*
 * Serializable holder for one article: every field has a getter and a setter, and there is no
 * logic, so each value is exactly what was last set or deserialized. The int counts and flags
 * default to 0 when absent, while strings and nested objects default to null. The nested User,
 * Column, MookApi and CategoryData objects travel with the article under Java serialization, so
 * each non-null one must itself be serializable for that to succeed. The static editArticleApi is
 * one slot shared by the whole process, not by any instance, and a new assignment replaces the
 * article it held.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An article as the server sends it, with the reader's flags (stared, faved, isLiked) and its
 * magazine data.
 */
public class ArticleApi implements Serializable {
    /**
     * The article handed from the reader to the editor; the editor reads it and clears it.
     */
    public static ArticleApi editArticleApi;

    /**
     * Two identifiers are kept, the string id and the int articleId, and this class does not tie
     * them together.
     */
    private String id;
    private int articleId;
    private String title;
    private String desc;
    private String image;
    private String link;
    private String shareLink;
    /**
     * Stored as given; nothing in this class parses or checks the HTML.
     */
    private String articleHtml;
    /**
     * Kept as text rather than a number.
     */
    private String readTime;
    /**
     * A string; ArticleListAdapter parses it with Long.parseLong and treats a parse failure as
     * having no time.
     */
    private String createdAt;
    /**
     * Carries the same name as the draft key in DraftApi; nothing in this class links the two.
     */
    private String uniqueDraft;
    private int status;
    private int style;
    private int allowReprint;
    private int mookArticleType;
    private int praiseCount;
    private int commentCount;
    private int views;
    private int wordsCount;
    private int publishedCount;
    /**
     * These flags are ints that stay 0 when the server omits them; the class gives no meaning to
     * any other value.
     */
    private int stared;
    private int faved;
    private int isLiked;
    /**
     * The whole User object is nested and serialized along with the article.
     */
    private User author;
    private Column column;
    private String originMookName;
    private String originMookColor;
    /**
     * Null rather than empty when absent, so callers must check before iterating.
     */
    private List<MookApi> mooks;
    private CategoryData categoryData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getArticleHtml() {
        return articleHtml;
    }

    public void setArticleHtml(String articleHtml) {
        this.articleHtml = articleHtml;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUniqueDraft() {
        return uniqueDraft;
    }

    public void setUniqueDraft(String uniqueDraft) {
        this.uniqueDraft = uniqueDraft;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getAllowReprint() {
        return allowReprint;
    }

    public void setAllowReprint(int allowReprint) {
        this.allowReprint = allowReprint;
    }

    public int getMookArticleType() {
        return mookArticleType;
    }

    public void setMookArticleType(int mookArticleType) {
        this.mookArticleType = mookArticleType;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public int getPublishedCount() {
        return publishedCount;
    }

    public void setPublishedCount(int publishedCount) {
        this.publishedCount = publishedCount;
    }

    public int getStared() {
        return stared;
    }

    public void setStared(int stared) {
        this.stared = stared;
    }

    public int getFaved() {
        return faved;
    }

    public void setFaved(int faved) {
        this.faved = faved;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public String getOriginMookName() {
        return originMookName;
    }

    public void setOriginMookName(String originMookName) {
        this.originMookName = originMookName;
    }

    public String getOriginMookColor() {
        return originMookColor;
    }

    public void setOriginMookColor(String originMookColor) {
        this.originMookColor = originMookColor;
    }

    public List<MookApi> getMooks() {
        return mooks;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this article.
     */
    public void setMooks(List<MookApi> mooks) {
        this.mooks = mooks;
    }

    public CategoryData getCategoryData() {
        return categoryData;
    }

    /**
     * Stores the reference, so later changes to the passed object show through this article.
     */
    public void setCategoryData(CategoryData categoryData) {
        this.categoryData = categoryData;
    }
}
