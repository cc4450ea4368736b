/*
 * Stores the chosen theme's string value in preferences and keeps it in a static cache. getTheme
 * reads preferences only while that cache is null or empty, then maps the value to a Theme.
 */
package db;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.maichong.bean.Theme;

import utils.StringUtil;

public class ThemeDao {

    private static final String XML_THEME = "theme";

    public static String theme;

    public static void saveTheme(Context with,Theme theme){
        SharedPreferences xml=with.getSharedPreferences(XML_THEME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= xml.edit();
        editor.putString(XML_THEME,theme.getValue());
        editor.commit();
        ThemeDao.theme = theme.getValue();
    }

    public static Theme getTheme(Context with){
        if(StringUtil.stringNotNullAndEmpty(theme)==false){
            SharedPreferences xml = with.getSharedPreferences(XML_THEME, Context.MODE_PRIVATE);
            theme = xml.getString(XML_THEME,"normal");
        }
        // Only "dark" maps to DARK. "normal" and every other value fall through to NORMAL.
        switch (theme){
            case "dark":
                return Theme.DARK;
        }
        return Theme.NORMAL;

    }

}
