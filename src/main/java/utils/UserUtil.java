/*
 * Decides whether a user is one of a magazine's authors by comparing links, ignoring case, against
 * the author list plus the main author.
 */
package utils;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;

import java.util.ArrayList;
import java.util.List;

public class UserUtil {
    public static boolean isMagazineYourself(MookApi mookApi, User u) {
        List<User> users = mookApi.getAuthorList();
        if (users == null) {
            users = new ArrayList<>();
        } else {
            // Copied so that adding the main author below leaves the list held by mookApi
            // untouched. A null list yields just the main author.
            users = new ArrayList<>(users);
        }
        users.add(mookApi.getMainAuthor());
        for (User user : users) {
            if (user.getLink().equalsIgnoreCase(u.getLink())) {
                return true;
            }

        }

        return false;
    }
}
