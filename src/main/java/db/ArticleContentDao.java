/*
 * Caches article body text in the articleContent table of the shared SQLite database, one text
 * value per integer id. Each call opens the database through this object's DbHelper, runs one
 * parameterised statement and closes the database before returning.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ArticleContentDao {

    private static final String TABLE_NAME = "articleContent";

    /**
     * DbHelper.onCreate runs this statement. Because of IF NOT EXISTS it can run again on upgrade
     * without touching rows that are already stored.
     */
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public ArticleContentDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public String getArticleContent(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where _id=?",
                new String[]{id});
        String articleContent = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // Index 1 is value, because select * returns _id and then value.
                articleContent = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return articleContent;
    }

    /**
     * replace into removes any row with the same _id before inserting. Saving id "3" twice
     * therefore keeps only the second text.
     */
    public void setArticleContent(String id, String articleContent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("replace into " + TABLE_NAME
                        + "(_id,value) values(?,?)",
                new String[]{id, articleContent});
        db.close();
    }

    public void delete(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME,
                new String[]{});
        db.close();
    }

}
