package utils;

import java.util.HashMap;

public class SchemeUtil {

    public static HashMap<String, Object> getUrlMap(String scheme) {
        HashMap<String, Object> map = new HashMap<>();
        // Without "?", indexOf gives -1, so the whole string is parsed.
        String queryString = scheme.substring(scheme.indexOf("?") + 1);
        try {
            while (!queryString.equals("")) {
                // A pair without "=" throws here, and the catch returns the pairs read so far.
                String key = queryString.substring(0, queryString.indexOf("="));
                String value = "";
                if (queryString.contains("&")) {
                    value = queryString.substring(queryString.indexOf("=") + 1, queryString.indexOf("&"));
                    queryString = queryString.substring(queryString.indexOf("&") + 1);
                } else {
                    value = queryString.substring(queryString.indexOf("=") + 1);
                    queryString = "";
                }
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * The "id" parameter of a link, e.g. "garlalor://user?id=12" gives "12"; null when absent.
     */
    public static String getId(String link) {
        if (link == null) {
            return null;
        }
        Object id = getUrlMap(link).get("id");
        return id == null ? null : id.toString();
    }

    /**
     * The plain article link of an article link that carries more parameters (such as the
     * collection it was opened from): "garlalor://article/get?id=7&cl=3" gives
     * "garlalor://article/get?id=7".
     */
    public static String toArticleUrl(String link) {
        return "garlalor://article/get?id=" + getId(link);
    }
}
