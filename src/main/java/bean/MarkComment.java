/*
 * Pairs a comment's text with a User; both start null and change only through the setters.
 */
package bean;

import com.orange.maichong.bean.User;

/**
 * A comment on a mark.
 */
public class MarkComment {
    private String comment;
    private User user;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
