/*
 * Holds one entry's int type, action text, title, image, link, time string and User. Unlike the
 * other beans here it is not Serializable, so it cannot be placed in an intent as a Serializable.
 */
package bean;

import com.orange.maichong.bean.User;

/**
 * A timeline entry: a user's action (type) on an article, book or magazine.
 */
public class RecommendApi {
    /**
     * A plain int code; no values are defined or checked here.
     */
    private int type;
    private String action;
    private String title;
    private String image;
    private String link;
    private String createdAt;
    private User recommendUser;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public User getRecommendUser() {
        return recommendUser;
    }

    public void setRecommendUser(User recommendUser) {
        this.recommendUser = recommendUser;
    }
}
