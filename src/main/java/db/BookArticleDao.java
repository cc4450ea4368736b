package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookArticleDao {

    private static final String TABLE_NAME = "pook";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public BookArticleDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * The int id is bound as text. The INTEGER affinity of _id lets "5" still match a stored 5.
     * Returns null if absent.
     */
    public String getPook(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where _id=?",
                new String[]{id + ""});
        String pookApi = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                pookApi = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return pookApi;
    }

    public void setPook(int id, String pook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Overwrites any existing row with the same id.
        db.execSQL("replace into " + TABLE_NAME + " (_id,value) values(?,?)",
                new String[]{id + "", pook});
        db.close();
    }

    public void delete(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row; the table remains.
        db.execSQL("delete from " + TABLE_NAME,
                new String[]{});
        db.close();
    }

}
