/*
 * String helpers for display and sharing: an emptiness check, upload key naming, line-feed
 * replacement and bulk substring replacement.
 */
package utils;

import java.util.Map;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean stringNotNullAndEmpty(String key) {
        return (key != null && !key.equals(""));
    }

    /**
     * Identical fileData always yields the same key, which is the MD5Util string with ".JPEG"
     * appended.
     */
    public static String getUploadKey(String fileData) {
        String keyName = MD5Util.getMD5String(fileData);
        return keyName + ".JPEG";
    }

    /**
     * \x0a matches the line-feed character.
     */
    private static final Pattern HTML_SPCAE_PATTERN = Pattern.compile("\\x0a");

    public static String getHtmlString(String l) {
        return HTML_SPCAE_PATTERN.matcher(l).replaceAll("<br>");
    }
    private static final Pattern SHARE_SPCAE_PATTERN = Pattern.compile("\\x0a");

    public static String getShareString(String l) {
        // In a replacement string a backslash escapes the next character, so each line feed
        // becomes a plain "/".
        return SHARE_SPCAE_PATTERN.matcher(l).replaceAll("\\/");
    }

    private static final Pattern SHARE_SPCAE_PATTERN_N =Pattern.compile("\n\n");

    public static String getShareStringN(String l){
        return SHARE_SPCAE_PATTERN_N.matcher(l).replaceAll("cccc");
    }


    //按映射把 html 中的每个键替换为对应的值
    public static String getHtmlReplaceUrl(String htmlData, Map<String, String> urlKeys) {
        for (String urlKey : urlKeys.keySet()) {
            try {
                // A null value makes replace throw; the exception is caught and printed, and that
                // key stays in the text.
                htmlData = htmlData.replace(urlKey, urlKeys.get(urlKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return htmlData;
    }


}
