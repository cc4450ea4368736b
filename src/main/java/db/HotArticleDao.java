/*
 * Keeps one hot-article string in the private SharedPreferences file "HotArticle", under the key
 * of the same name. Each save overwrites the previous value.
 */
package db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class HotArticleDao {

    private static final String XML_MAIN_SHOW = "HotArticle";

    public static void saveHotArticle(Context context, String hotArticle) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(XML_MAIN_SHOW,
                Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // commit() writes synchronously. The caller's string is stored as is.
        editor.putString("HotArticle", hotArticle);
        editor.commit();

    }

    public static String getHotArticle(Context con){
        SharedPreferences sharedPreferences = con.getSharedPreferences(XML_MAIN_SHOW,
                Activity.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return sharedPreferences.getString("HotArticle",null);

    }

}
