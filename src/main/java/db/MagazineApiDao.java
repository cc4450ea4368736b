/*
 * Caches magazine data as text in the magazine table, keyed by integer id. Reads take an int and
 * writes take a String. Either form is bound as text, which the INTEGER PRIMARY KEY turns into the
 * same key, so setMagazine("7", …) is found by getMagazine(7).
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MagazineApiDao {

    private static final String TABLE_NAME = "magazine";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,value TEXT)";

    private DbHelper dbHelper = null;

    public MagazineApiDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public String getMagazine(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // id + "" turns 7 into "7" before binding.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where _id=?", new String[]{id + ""});
        String mookApi = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // Index 1 is the value column that follows _id.
                mookApi = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return mookApi;
    }

    public void setMagazine(String id, String mook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // replace into keeps one row per id, so the newest save wins.
        db.execSQL("replace into " + TABLE_NAME + "(_id,value) values(?,?)",
                new String[]{id, mook});
        db.close();
    }

    public void delete(){
        // Clears all cached magazines and leaves the table in place.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME,
                new String[]{});
        db.close();
    }

}
