package com.orange.maichong.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.Talk;

import java.util.ArrayList;
import java.util.List;

import db.DbHelper;

/**
 * Private-chat messages received or sent, kept per logged-in user (uid) in the app's database.
 */
public class TalkDao {

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS talk"
            + "(_id TEXT,uid TEXT,conId TEXT,time TEXT,value TEXT,PRIMARY KEY(_id,uid))";

    private DbHelper dbHelper;

    public TalkDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * A message with the same id for the same user replaces the stored one.
     */
    public void insert(Talk talk, String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("replace into talk (_id,uid,conId,time,value) values(?,?,?,?,?)",
                new Object[]{talk.getId(), uid, talk.getConId(), talk.getTime(), JSON.toJSONString(talk)});
        db.close();
    }

    /**
     * The stored message, or null.
     */
    public Talk find(String id, String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select value from talk where _id=? and uid=?", new String[]{id, uid});
        Talk talk = cursor.moveToFirst() ? JSON.parseObject(cursor.getString(0), Talk.class) : null;
        cursor.close();
        db.close();
        return talk;
    }

    /**
     * Up to limit messages of the conversation sent before time (epoch milliseconds), newest
     * first.
     */
    public List<Talk> findBefore(String conId, String uid, String time, int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select value from talk where conId=? and uid=? and cast(time as integer)<cast(? as integer)"
                + " order by cast(time as integer) desc limit ?", new String[]{conId, uid, time, String.valueOf(limit)});
        List<Talk> talks = new ArrayList<>();
        while (cursor.moveToNext()) {
            talks.add(JSON.parseObject(cursor.getString(0), Talk.class));
        }
        cursor.close();
        db.close();
        return talks;
    }

    public void delete(String id, String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from talk where _id=? and uid=?", new Object[]{id, uid});
        db.close();
    }
}
