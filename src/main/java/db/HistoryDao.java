/*
 * Keeps per-article reading history in the history table. Each row holds the article as ArticleApi
 * JSON (value), a progress value (schedule) and the last save time in epoch seconds (time).
 * setHistory normalises progress and stamps the time before a replace. findHistory and
 * getHistories parse rows back into History objects with fastjson.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.History;

import com.alibaba.fastjson.JSON;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao {


    /**
     * Columns in order are _id, value, schedule and time. The reads below rely on these positions.
     */
    public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  history"
            + "(_id INTEGER PRIMARY KEY,value TEXT,schedule TEXT,time TEXT)";

    private static final String TABLE_NAME = "history";
    private DbHelper dbHelper = null;

    public HistoryDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * Returns the stored article JSON without parsing it, or null when the id has no row.
     */
    public String getHistory(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from history where _id=?",
                new String[]{id});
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

    /**
     * The history of one article, or null.
     */
    public History findHistory(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select _id,value,schedule from history where _id=?", new String[]{id});
        History history = null;
        // Only the first matching row is read, and _id is unique, so there is at most one. If the
        // article JSON fails to parse, the partly filled History is discarded.
        if (cursor.moveToNext()) {
            try {
                history = new History();
                history.setId(cursor.getString(0));
                history.setArticle(JSON.parseObject(cursor.getString(1), ArticleApi.class));
                history.setSchedule(cursor.getString(2));
            } catch (Exception e) {
                e.printStackTrace();
                history = null;
            }
        }
        cursor.close();
        db.close();
        return history;
    }

    /**
     * Returns null, not an empty list, when the table is empty. A row whose JSON fails to parse is
     * printed and skipped, so the list can be shorter than the table.
     */
    public List<History> getHistories() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from history order by time desc", new String[]{});
        List<History> histories = null;
        if (cursor != null && cursor.getCount() > 0) {
            histories = new ArrayList<History>();
            while (cursor.moveToNext()) {
                try {
                    History history = new History();
                    history.setId(cursor.getString(0));
                    history.setArticle(JSON.parseObject(cursor.getString(1), ArticleApi.class));
                    history.setSchedule(cursor.getString(2));
                    histories.add(history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        db.close();
        return histories;
    }

    public void setHistory(String id, String history, String schedule) {
        try {
            // Seconds since the epoch, stored as text, such as "1700000000".
            String time = System.currentTimeMillis()/1000 + "";
            DecimalFormat df = new DecimalFormat("0.0");
            // Values above 100 are clamped to "100", and DecimalFormat then gives "100.0". A value
            // of "37.46" becomes "37.5" and "-5" becomes "-5.0", because there is no lower clamp.
            schedule = Double.parseDouble(schedule)> 100 ? "100" : schedule;
            // If schedule is null or not a number, parseDouble throws. The catch below then prints
            // the error and no row is written.
            schedule = df.format(Double.parseDouble(schedule));

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL("replace into " + TABLE_NAME + " (_id,value,schedule,time) values(?,?,?,?)",
                    new String[]{id, history, schedule, time});
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void deleteHistory(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " where _id=?",
                new String[]{id});
        db.close();
    }


}
