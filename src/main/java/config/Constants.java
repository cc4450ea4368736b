/*
 * Holds an app key, a redirect address and SCOPE, one comma-separated string of permission names
 * joined by concatenation.
 */
package config;

public interface Constants {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String REDIRECT_URL = "http://www.baidu.com";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write," +
                    "statuses_to_me_read,follow_app_official_microblog," +
                    "invitation_write";

}
