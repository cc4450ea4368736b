package com.orange.maichong.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.TalkList;

import java.util.ArrayList;
import java.util.List;

import db.DbHelper;

/**
 * The private-chat conversations of each logged-in user (uid): one row per conversation with its
 * last message and whether it has been read.
 */
public class TalkListDao {

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS talk_list"
            + "(_id TEXT,uid TEXT,isRead INTEGER,value TEXT,PRIMARY KEY(_id,uid))";

    private DbHelper dbHelper;

    public TalkListDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * The conversation's row is replaced by this one.
     */
    public void save(TalkList talkList, String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("replace into talk_list (_id,uid,isRead,value) values(?,?,?,?)",
                new Object[]{talkList.getId(), uid, talkList.getIsRead(), JSON.toJSONString(talkList)});
        db.close();
    }

    /**
     * Conversations of the user with an unread last message.
     */
    public int getUnreadCount(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from talk_list where uid=? and isRead=0", new String[]{uid});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * One page (from 1) of the user's conversations, the one with the latest message first.
     */
    public List<TalkList> list(String uid, int page, int pageSize) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select value,isRead from talk_list where uid=? order by rowid desc limit ? offset ?",
                new String[]{uid, String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)});
        List<TalkList> talkLists = new ArrayList<>();
        while (cursor.moveToNext()) {
            TalkList talkList = JSON.parseObject(cursor.getString(0), TalkList.class);
            talkList.setIsRead(cursor.getInt(1));
            talkLists.add(talkList);
        }
        cursor.close();
        db.close();
        return talkLists;
    }

    public void markRead(String id, String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update talk_list set isRead=1 where _id=? and uid=?", new Object[]{id, uid});
        db.close();
    }

    public void delete(String id, String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from talk_list where _id=? and uid=?", new Object[]{id, uid});
        db.close();
    }
}
