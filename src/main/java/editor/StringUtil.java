/*
 * Static string helpers that turn line feeds into HTML breaks or slashes, and apply a map of
 * literal substitutions to a text.
 */
package editor;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static boolean stringNotNullAndEmpty(String s) {
        // True only for a non-null string that is not exactly empty, so a string of spaces counts
        // as filled.
        return s != null && !s.equals("");
    }

    //    将/n转换为html换行标签<br>
    public static String getHtmlString(String s) {
        Pattern p = Pattern.compile("\\x0a");
        Matcher m = p.matcher(s);
        return m.replaceAll("<br>");
    }

    //    分享时不需要br，回车转换/
    public static String getShareString(String string) {
        Pattern p = Pattern.compile("\\x0a");
        Matcher m = p.matcher(string);
        // In a regex replacement the backslash escapes the next character, so each line feed
        // becomes a single "/".
        return m.replaceAll("\\/");
    }

    //分享标题文本，回车转换为<br>
    public static String getShareStringN(String string) {
        // Double line feeds are replaced first so they become one break: "a\n\nb" gives "a<br>b",
        // and any single feeds left become breaks in the second pass.
        Pattern p = Pattern.compile("\n\n");
        Matcher m = p.matcher(string);
        String rv = m.replaceAll("<br>");

        Pattern px = Pattern.compile("\n");
        Matcher mx = px.matcher(rv);
        rv = mx.replaceAll("<br>");
        return rv;
    }


    //根据map中的匹配规则批量替换内容中的指定字符串
    public static String getHtmlReplaceUrl(String content, Map<String, String> matchMap) {

        for (String key : matchMap.keySet()) {
            try {
                // Keys are applied in map iteration order, so text produced by one replacement can
                // be matched by a later key; a null value or content throws here, is printed, and
                // that key is skipped.
                content = content.replace(key, matchMap.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }


}
