/*
 * Caches magazine article data as text in the magazine_article table, keyed by integer id. The get
 * and set calls both take an int id, which is converted to a string for binding. Each call opens
 * and closes the database through this object's DbHelper.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MagazineArticleDao {

    private static final String TABLE_NAME = "magazine_article";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public MagazineArticleDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public String getMagazineArticle(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An id of 12 is bound as "12". The INTEGER key column converts it back, so it matches the
        // row stored by setMagazineArticle(12, …).
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where _id=?", new String[]{id + ""});
        String mookApi = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // Reads value, the second column, from the first and only matching row.
                mookApi = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return mookApi;
    }

    public void setMagazineArticle(int id, String mook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A second save for the same id replaces the earlier text and doesn't add a row.
        db.execSQL("replace into " + TABLE_NAME + "(_id,value) values(?,?)",
                new String[]{id + "", mook});
        db.close();
    }

    public void delete(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row in the table.
        db.execSQL("delete from " + TABLE_NAME,
                new String[]{});
        db.close();
    }

}
