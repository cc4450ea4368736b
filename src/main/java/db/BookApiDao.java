package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookApiDao {

    private static final String TABLE_NAME = "book";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public BookApiDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns null when no row has this _id. Index 1 is the value column after _id.
     */
    public String getBook(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where _id=?", new String[]{id});
        String value = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                value = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return value;
    }

    public void setBook(String id, String pook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // REPLACE keeps one row per _id, overwriting older content.
        db.execSQL("replace into " + TABLE_NAME + " (_id,value) values(?,?)",
                new String[]{id, pook});
        db.close();
    }

    public void delete() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Empties the table; the table definition stays.
        db.execSQL("delete from " + TABLE_NAME, new String[]{});
        db.close();
    }

}
