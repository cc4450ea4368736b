/*
 * Stores article records as text in the article table, keyed by integer id. A read returns the
 * stored string or null. Writes use replace into, so each id holds at most one row.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ArticleDao {

    private static final String TABLE_NAME = "article";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public ArticleDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public String getArticle(String id) {
        // Any exception during the lookup is printed and ends in the null return below, so a
        // caller can't tell a failure from a missing row.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where _id=?",
                    new String[]{id});
            String articleContent = null;
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    // The value column comes second in select *, after _id.
                    articleContent = cursor.getString(1);
                }
            }
            cursor.close();
            db.close();
            return articleContent;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void setArticle(String id, String article) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is bound as text. The INTEGER PRIMARY KEY column converts a digit string such as
        // "42" to the integer key 42, so a later getArticle("42") finds the row.
        db.execSQL("replace into " + TABLE_NAME
                        + "(_id,value) values(?,?)",
                new String[]{id, article});
        db.close();
    }

    public void delete(){
        // Clears every cached article. The table itself stays in place.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME,
                new String[]{});
        db.close();
    }


}
