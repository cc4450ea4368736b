/*
 * Caches main-screen article data as text in the mainArticle table, keyed by integer id. The read
 * returns the stored string or null, and the write replaces any existing row with the same id.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MainArticleDao {

    private static final String TABLE_NAME = "mainArticle";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public MainArticleDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public String getMainArticle(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The int id is bound as text, for example 4 becomes "4", and the INTEGER PRIMARY KEY
        // matches it as the number.
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_NAME + " where _id=?",
                new String[]{id + ""});
        String mainArticle = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // Index 1 is value, because select * returns _id first.
                mainArticle = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return mainArticle;
    }

    public void setMainArticle(int id, String mainArticle) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Saving id 4 twice leaves a single row holding the later text.
        db.execSQL("replace into " + TABLE_NAME + "(_id,value) values(?,?)",
                new String[]{id + "", mainArticle});
        db.close();
    }

}
