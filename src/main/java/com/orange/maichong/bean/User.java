/*
 * Carries a user profile as the server sends it, with plain accessors and no logic linking one
 * field to another. The nested UserType enum pairs two account kinds with the int codes 1 and 2
 * through getType, while the type field itself stays a bare int. Being Serializable, an instance
 * can be written to an object stream only if its nested values, such as the article list, also
 * serialise.
 */
package com.orange.maichong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it.
 */
public class User implements Serializable {
    /**
     * The kind of account: official and authenticated accounts get a badge.
     */
    public enum UserType {
        /**
         * Each constant's code is fixed here and read only through getType. The enum's ordinal
         * would give 0 and 1 instead, so compare the stored int with getType(), not ordinal().
         */
        OFFICIAL(1), AUTHENTICATION(2);

        private final int type;

        UserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Kept as a String. The comment presenter checks whether this id appears in a comment's like
     * list, so it must match the ids stored there exactly.
     */
    private String id;
    private String nickname;
    private String avatar;
    private String bgsrc;
    private String link;
    private String gender;
    private String ageTag;
    private String location;
    private String provinceTag;
    private String cityTag;
    private String birthday;
    private String signature;
    private String htmlSign;
    /**
     * Both statuses are strings, unlike type, so their values must be compared as text with
     * equals.
     */
    private String status;
    private String authorStatus;
    /**
     * An unset value reads as 0, which matches neither UserType code.
     */
    private int type;
    /**
     * Counts default to 0 when the source leaves them out.
     */
    private int fansCount;
    private int starCount;
    /**
     * Defaults to false when the source omits it.
     */
    private boolean followed;
    /**
     * The setter stores the given list reference and the getter returns that same list, so changes
     * through either one are visible to every holder.
     */
    private List<ArticleApi> articles;
    /**
     * A single string rather than a list; this class does no splitting into separate tags.
     */
    private String tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBgsrc() {
        return bgsrc;
    }

    public void setBgsrc(String bgsrc) {
        this.bgsrc = bgsrc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeTag() {
        return ageTag;
    }

    public void setAgeTag(String ageTag) {
        this.ageTag = ageTag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProvinceTag() {
        return provinceTag;
    }

    public void setProvinceTag(String provinceTag) {
        this.provinceTag = provinceTag;
    }

    public String getCityTag() {
        return cityTag;
    }

    public void setCityTag(String cityTag) {
        this.cityTag = cityTag;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHtmlSign() {
        return htmlSign;
    }

    public void setHtmlSign(String htmlSign) {
        this.htmlSign = htmlSign;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuthorStatus() {
        return authorStatus;
    }

    public void setAuthorStatus(String authorStatus) {
        this.authorStatus = authorStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public List<ArticleApi> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleApi> articles) {
        this.articles = articles;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
