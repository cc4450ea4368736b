/*
 * Stores draft text in the draft table, with an _id and an owning _uid for each draft. Reads and
 * deletes match on both columns. The primary key is _id alone, so a save replaces any row with
 * that _id whatever its _uid. For example, saving id 5 for uid 2 removes id 5 stored under uid 1.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DraftApiDao {

    private static final String TABLE_NAME = "draft";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,_uid INTEGER,value TEXT)";

    private DbHelper dbHelper = null;

    public DraftApiDao(Context context) {
        dbHelper = new DbHelper(context);
    }


    public String getDraft(String id,String _uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A row saved under a different _uid is not returned, and the method gives null.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where _id=? and _uid=?", new String[]{id,_uid});
        String value = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                // Index 2 is value, because the columns come in the order _id, _uid, value.
                value = cursor.getString(2);
            }
        }
        cursor.close();
        db.close();
        return value;
    }


    public void saveDraft(String id,String _uid,String draft) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("replace into " + TABLE_NAME + " (_id,_uid,value) values(?,?,?)",
                new String[]{id, _uid,draft});
        db.close();
    }

    public void deleteDraft(String id,String _uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes nothing when the pair doesn't match, for instance when the id exists under
        // another uid.
        db.execSQL("delete from " + TABLE_NAME+" where _id=? and _uid=?",
                new String[]{id,_uid});
        db.close();
    }


}
