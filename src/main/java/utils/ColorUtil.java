/*
 * Maps theme color strings to drawable resource ids for comment and praise icons, and turns color
 * strings into Android color ints. The static initializer fills two maps once, keying twelve
 * current and twelve older hex strings to mipmap ids. getColorComment and getColorPriase scan
 * those maps ignoring case and fall back to the first icon when nothing matches.
 * getColorsDefaultWhite parses with a white fallback. getColorsDefaultBlue reads the saved theme
 * through the Activity stored by init and, in the dark theme, first swaps the color through
 * getDarkColor, so init must run before it or the call throws and the catch returns the value held
 * at that point.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;

import com.orange.maichong.bean.Theme;

import com.orange.garlalor.R;

import db.ThemeDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ColorUtil {
    /**
     * Held statically so getColorsDefaultBlue can reach resources and the theme store; only init
     * assigns it.
     */
    private static Activity activity;

    /**
     * Current palette; these strings are the keys looked up in commentMap and praiseMap, so
     * editing one changes which icon a given color string finds.
     */
    public static String COLOR1 = "#32e8f4";
    public static String COLOR2 = "#81cdcd";

    public static String COLOR3 = "#5ba845";
    public static String COLOR4 = "#aab564";
    public static String COLOR5 = "#f5dc06";
    public static String COLOR6 = "#f8c932";
    public static String COLOR7 = "#f26432";
    public static String COLOR8 = "#a29060"
    ;
    public static String COLOR9 = "#b6111a";
    public static String COLOR10 = "#da85b8"
    ;
    public static String COLOR11 = "#8077b6";
    public static String COLOR12 = "#4f91cd"
    ;

    /**
     * Replacements returned by getDarkColor; the static initializer puts none of them into either
     * map.
     */
    public static String COLOR1_DARK = "#0D4246";
    public static String COLOR2_DARK = "#12423A";

    public static String COLOR3_DARK = "#234919";
    public static String COLOR4_DARK = "#454A20";
    public static String COLOR5_DARK = "#524C14";
    public static String COLOR6_DARK = "#734817";
    public static String COLOR7_DARK = "#7F3831";
    public static String COLOR8_DARK = "#7B6B42"
    ;
    public static String COLOR9_DARK = "#77171F";
    public static String COLOR10_DARK = "#6F2656"
    ;
    public static String COLOR11_DARK = "#4E3689";
    public static String COLOR12_DARK = "#205F76"
    ;

    /**
     * Older palette, added as extra map keys so these strings still resolve, to the book_ icon
     * sets rather than the new_ ones.
     */
    public static String OLD_COLOR1 = "#00c6ff";
    public static String OLD_COLOR2 = "#00bcd4";

    public static String OLD_COLOR3 = "#00D7BD";
    public static String OLD_COLOR4 = "#4ddd00";
    public static String OLD_COLOR5 = "#259b24";
    public static String OLD_COLOR6 = "#EAD600";
    public static String OLD_COLOR7 = "#ff9100"
    ;
    public static String OLD_COLOR8 = "#ff5722";
    public static String OLD_COLOR9 = "#795548"
    ;
    public static String OLD_COLOR10 = "#e91e63";
    public static String OLD_COLOR11 = "#e735c6"
    ;
    public static String OLD_COLOR12 = "#9c27b0"
    ;


    /**
     * After class loading each map holds 24 distinct keys, one per current and older palette
     * string; lookups ignore case, so callers may pass upper- or lower-case hex.
     */
    public static Map<String, Integer> commentMap = new HashMap<String, Integer>();
    public static Map<String, Integer> praiseMap = new HashMap<String, Integer>();
    static {
        commentMap.put(COLOR1, R.mipmap.new_comment_1);
        commentMap.put(COLOR2, R.mipmap.new_comment_2);
        commentMap.put(COLOR3, R.mipmap.new_comment_3);
        commentMap.put(COLOR4, R.mipmap.new_comment_4);
        commentMap.put(COLOR5, R.mipmap.new_comment_5);
        commentMap.put(COLOR6, R.mipmap.new_comment_6);
        commentMap.put(COLOR7, R.mipmap.new_comment_7);
        commentMap.put(COLOR8, R.mipmap.new_comment_8);
        commentMap.put(COLOR9, R.mipmap.new_comment_9);
        commentMap.put(COLOR10, R.mipmap.new_comment_10);
        commentMap.put(COLOR11, R.mipmap.new_comment_11);
        commentMap.put(COLOR12, R.mipmap.new_comment_12);

        commentMap.put(OLD_COLOR1, R.mipmap.book_comment1);
        commentMap.put(OLD_COLOR2, R.mipmap.book_comment2);
        commentMap.put(OLD_COLOR3, R.mipmap.book_comment3);
        commentMap.put(OLD_COLOR4, R.mipmap.book_comment4);
        commentMap.put(OLD_COLOR5, R.mipmap.book_comment5);
        commentMap.put(OLD_COLOR6, R.mipmap.book_comment6);
        commentMap.put(OLD_COLOR7, R.mipmap.book_comment7);
        commentMap.put(OLD_COLOR8, R.mipmap.book_comment8);
        commentMap.put(OLD_COLOR9, R.mipmap.book_comment9);
        commentMap.put(OLD_COLOR10, R.mipmap.book_comment10);
        commentMap.put(OLD_COLOR11, R.mipmap.book_comment11);
        commentMap.put(OLD_COLOR12, R.mipmap.book_comment12);

        praiseMap.put(COLOR1, R.mipmap.new_praise_1);
        praiseMap.put(COLOR2, R.mipmap.new_praise_2);
        praiseMap.put(COLOR3, R.mipmap.new_praise_3);
        praiseMap.put(COLOR4, R.mipmap.new_praise_4);
        praiseMap.put(COLOR5, R.mipmap.new_praise_5);
        praiseMap.put(COLOR6, R.mipmap.new_praise_6);
        praiseMap.put(COLOR7, R.mipmap.new_praise_7);
        praiseMap.put(COLOR8, R.mipmap.new_praise_8);
        praiseMap.put(COLOR9, R.mipmap.new_praise_9);
        praiseMap.put(COLOR10, R.mipmap.new_praise_10);
        praiseMap.put(COLOR11, R.mipmap.new_praise_11);
        praiseMap.put(COLOR12, R.mipmap.new_praise_12);


        praiseMap.put(OLD_COLOR1, R.mipmap.book_praise1);
        praiseMap.put(OLD_COLOR2, R.mipmap.book_praise2);
        praiseMap.put(OLD_COLOR3, R.mipmap.book_praise3);
        praiseMap.put(OLD_COLOR4, R.mipmap.book_praise4);
        praiseMap.put(OLD_COLOR5, R.mipmap.book_praise5);
        praiseMap.put(OLD_COLOR6, R.mipmap.book_praise6);
        praiseMap.put(OLD_COLOR7, R.mipmap.book_praise7);
        praiseMap.put(OLD_COLOR8, R.mipmap.book_praise8);
        praiseMap.put(OLD_COLOR9, R.mipmap.book_praise10);
        praiseMap.put(OLD_COLOR10, R.mipmap.book_praise9);
        praiseMap.put(OLD_COLOR11, R.mipmap.book_praise11);
        praiseMap.put(OLD_COLOR12, R.mipmap.book_praise12);


    }

    public static void init(Activity activity) {
        ColorUtil.activity = activity;
    }


    /**
     * Walks every key instead of calling get, because matching must ignore case; for example
     * "#32E8F4" matches COLOR1 and returns new_comment_1. A null or unknown color matches nothing,
     * since equalsIgnoreCase returns false, and the book_comment1 default is returned.
     */
    public static int getColorComment(String color) {
        int result = R.mipmap.book_comment1;
        try {
            Iterator keys = commentMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equalsIgnoreCase(color)) {
                    result = commentMap.get(key);
                    break;
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Same case-insensitive linear scan as getColorComment, but over praiseMap and defaulting to
     * book_praise1 when no key matches.
     */
    public static int getColorPriase(String color) {
        int result = R.mipmap.book_praise1;
        try {
            Iterator keys = praiseMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equalsIgnoreCase(color)) {
                    result = praiseMap.get(key);
                    break;
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Accepts hex with or without the leading hash: "5ba845" becomes "#5ba845" before parsing. A
     * null color throws on contains and an unparseable one throws in Color.parseColor; both are
     * swallowed, leaving opaque white.
     */
    public static int getColorsDefaultWhite(String color) {
        int result = Color.parseColor("#ffffff");
        try {
            if (!color.contains("#")) {
                result = Color.parseColor("#" + color);
            } else {
                result = Color.parseColor(color);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Starts from the color1 resource value, then overwrites it with the parsed input, using the
     * dark replacement when ThemeDao reports Theme.DARK. A parse failure is swallowed and returns
     * the color1 value read just before it.
     */
    public static int getColorsDefaultBlue(String color) {
        int result = R.color.color1;
        try {
            result = activity.getResources().getColor(R.color.color1);
            // The theme is read from ThemeDao on every call, so a theme switch takes effect on the
            // next call without calling init again.
            if (ThemeDao.getTheme(activity).equals(Theme.DARK)) {
                String newColor = getDarkColor(color);
                result = Color.parseColor(newColor);
            } else {
                result = Color.parseColor(color);
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Switches on the exact string, so matching here is case-sensitive, unlike the icon lookups.
     * Any color outside the twelve cases is returned unchanged and then parsed as given; a null
     * color throws from the switch, which getColorsDefaultBlue catches.
     */
    private static String getDarkColor(String color) {
        switch (color) {
            case "#0F5B60":
                color = COLOR1_DARK;
                break;
            case "#1C564C":
                color = COLOR2_DARK;
                break;
            case "#2F5923":
                color = COLOR3_DARK;
                break;
            case "#575D2F":
                color = COLOR4_DARK;
                break;
            case "#696013":
                color = COLOR5_DARK;
                break;
            case "#623C11":
                color = COLOR6_DARK;
                break;
            case "#561F0B":
                color = COLOR7_DARK;
                break;
            case "#51472F":
                color = COLOR8_DARK;
                break;
            case "#56080C":
                color = COLOR9_DARK;
                break;
            case "#4B2E40":
                color = COLOR10_DARK;
                break;
            case "#2D2A41":
                color = COLOR11_DARK;
                break;
            case "#1B3044":
                color = COLOR12_DARK;
                break;
        }

        return color;
    }

}
