/*
 * Holds a book's text fields, counters, viewer flags, author and article list as plain values,
 * with no checks. Because it is Serializable, serializing it also serializes author and
 * articleList, so their contents must be serializable for that to succeed.
 */
package bean;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.User;

import java.io.Serializable;
import java.util.List;

/**
 * A book ("pook"): its chapters (articles), author and the viewer's flags.
 */
public class PookApi implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String bgsrc;
    private String color;
    private String link;
    private String tags;
    /**
     * The three time fields are kept as unparsed strings, so any ordering or formatting is done by
     * the caller.
     */
    private String createdAt;
    private String updatedAt;
    private String reflashTime;
    /**
     * articleCount is set on its own, and nothing here keeps it equal to the size of articleList.
     */
    private int articleCount;
    private int followCount;
    /**
     * Both viewer flags are ints rather than booleans, and no values are defined or checked here.
     */
    private int isFollowed;
    private int isLiked;
    private User author;
    /**
     * Stored by reference as given, and null until set.
     */
    private List<ArticleApi> articleList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getBgsrc() {
        return bgsrc;
    }

    public void setBgsrc(String bgsrc) {
        this.bgsrc = bgsrc;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getReflashTime() {
        return reflashTime;
    }

    public void setReflashTime(String reflashTime) {
        this.reflashTime = reflashTime;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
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

    public List<ArticleApi> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleApi> articleList) {
        this.articleList = articleList;
    }
}
