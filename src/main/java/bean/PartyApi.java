/*
 * Holds one row's int type, title, image, link and four separate lists of books, magazines,
 * articles and users. Nothing here ties the type to which list is filled, so any of the lists may
 * be null.
 */
package bean;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;

import java.util.List;

/**
 * A Find row: a topic of a given type with its books, magazines, articles or users.
 */
public class PartyApi {
    /**
     * A plain int code; no values are defined or checked here.
     */
    private int type;
    private String title;
    private String image;
    private String link;
    /**
     * Each setter stores the list it is given by reference, so later changes to that list show
     * through the getter.
     */
    private List<PookApi> pookList;
    private List<MookApi> mookList;
    private List<ArticleApi> articleList;
    private List<User> userList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public List<PookApi> getPookList() {
        return pookList;
    }

    public void setPookList(List<PookApi> pookList) {
        this.pookList = pookList;
    }

    public List<MookApi> getMookList() {
        return mookList;
    }

    public void setMookList(List<MookApi> mookList) {
        this.mookList = mookList;
    }

    public List<ArticleApi> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleApi> articleList) {
        this.articleList = articleList;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
