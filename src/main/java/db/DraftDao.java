/*
 * Stores draft text per user in the draftApi table, together with an updateTime string used for
 * ordering. getDrafts lists all of one user's drafts, newest first. saveDraft replaces by _id, and
 * deleteDraft removes by _id without checking the user.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {

    private static final String TABLE_NAME = "draftApi";

    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  "
            + TABLE_NAME
            + "(_id INTEGER PRIMARY KEY,_uid INTEGER,value TEXT,updateTime TEXT)";

    private DbHelper dbHelper = null;

    public DraftDao(Context context) {
        dbHelper = new DbHelper(context);
    }


    public String getDraft(String id,String _uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where _id=? and _uid=?", new String[]{id,_uid});
        String value = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                value = cursor.getString(2);
            }
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Returns an empty list, never null, when the user has no drafts.
     */
    public List<String> getDrafts(String _uid){
        List<String> drafts = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting text descending compares character by character, so "999" comes before "1700".
        // Numeric order only holds for timestamps with the same number of digits.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where  _uid=?  order by updateTime desc", new String[]{_uid});
        if(cursor != null && cursor.getCount() > 0){
            while (cursor.moveToNext()){
                // Only the value column reaches the list. Ids and times are dropped, so the caller
                // gets just the stored draft text.
                String value = cursor.getString(2);
                drafts.add(value);
            }
        }
        cursor.close();
        db.close();
        return drafts;
    }


    public void saveDraft(String id,String _uid,String draft,String updateTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Because _id is the primary key, this also moves a draft to a new _uid when the same id
        // is saved under another user.
        db.execSQL("replace into " + TABLE_NAME + " (_id,_uid,value,updateTime) values(?,?,?,?)",
                new String[]{id, _uid,draft,updateTime});
        db.close();
    }

    public void deleteDraft(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches on _id only, so the draft is removed whatever user owns it.
        db.execSQL("delete from " + TABLE_NAME+" where _id=?",
                new String[]{id});
        db.close();
    }


}
