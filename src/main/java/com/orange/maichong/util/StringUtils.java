package com.orange.maichong.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.orange.maichong.bean.MookApi;

import org.jsoup.Jsoup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers of the new pages: assets, JavaScript strings, links, HTML and tag lists.
 */
public class StringUtils {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    /**
     * Null and "" are empty; whitespace is not.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Escapes s for use inside a quoted JavaScript string: backslash, both quotes, line breaks
     * and "</" (which would end a script block). null gives "".
     */
    public static String escapeJs(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                case '/':
                    out.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * s as a single-quoted JavaScript string literal.
     */
    public static String toJsLiteral(String s) {
        return "'" + escapeJs(s) + "'";
    }

    /**
     * True when s holds an HTML tag.
     */
    public static boolean isHtml(String s) {
        return s != null && HTML_TAG.matcher(s).find();
    }

    /**
     * True for an http or https address.
     */
    public static boolean isUrl(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim().toLowerCase();
        return (t.startsWith("http://") || t.startsWith("https://")) && t.length() > 8;
    }

    /**
     * The text on the clipboard, or "" when it holds none.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
        CharSequence text = item.getText();
        return text == null ? "" : text.toString();
    }

    /**
     * What a subscription feed item reports, by its type: 0 and 1 articles, 2 a user, 3 a
     * magazine created, 4 a magazine subscribed.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case 0:
                return "发表了文章";
            case 1:
                return "转载了文章";
            case 2:
                return "关注了";
            case 3:
                return "创建了杂志";
            case 4:
                return "订阅了杂志";
            default:
                return "";
        }
    }

    /**
     * The parts of s between separators, trimmed and without surrounding double quotes; empty
     * parts are dropped. "1, \"2\",,3" with "," gives [1, 2, 3].
     */
    public static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return parts;
        }
        for (String part : s.split(Pattern.quote(separator))) {
            part = part.trim();
            if (part.length() > 1 && part.startsWith("\"") && part.endsWith("\"")) {
                part = part.substring(1, part.length() - 1).trim();
            }
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * True when the two separated lists share a part, so "3,7" matches "7".
     */
    public static boolean matches(String a, String b, String separator) {
        List<String> bParts = split(b, separator);
        for (String part : split(a, separator)) {
            if (bParts.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The items joined by separator, in list order.
     */
    public static String join(List<String> items, String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(items.get(i));
        }
        return out.toString();
    }

    /**
     * Excerpt text for a share card: trimmed, blank lines and the spaces around line breaks
     * removed. Formatting twice gives the same text.
     */
    public static String formatText(String s) {
        return s == null ? null : s.trim().replaceAll("[ \\t\\x0B\\f\\r]*\\n\\s*", "\n");
    }

    /**
     * A chat message as the chat view shows it: HTML keeps its line breaks as {@code <br>}, plain
     * text is unchanged.
     */
    public static String toDisplayText(CharSequence text) {
        String s = text.toString();
        return isHtml(s) ? s.replace("\n", "<br>") : s;
    }

    /**
     * The plain text of an HTML fragment, whitespace collapsed. null gives "".
     */
    public static String extractText(String html) {
        return html == null ? "" : Jsoup.parse(html).text();
    }

    /**
     * True for the first char of a surrogate pair, which is drawn together with the next one.
     */
    public static boolean isHighSurrogate(char c) {
        return Character.isHighSurrogate(c);
    }

    /**
     * The owner's summary line under a magazine header: its article count.
     */
    public static String formatMagazineInfo(MookApi magazine) {
        return "共" + magazine.getArticleCount() + "篇文章";
    }
}
