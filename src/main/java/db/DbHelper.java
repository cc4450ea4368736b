/*
 * Opens the app's SQLite database "garlalor" at schema version 3. onCreate runs the CREATE_TABLE
 * strings of the table DAOs. Each DAO builds its own DbHelper, but all of them reach the same
 * database file by name, so every table lives in one file.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orange.maichong.settings.TalkDao;
import com.orange.maichong.settings.TalkListDao;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "garlalor";
    public static int DB_VERSION = 3;


    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DAO statements shown here all use IF NOT EXISTS, which lets onUpgrade call this
        // method again to add missing tables while keeping existing ones.
        db.execSQL(MagazineApiDao.CREATE_TABLE);
        db.execSQL(MagazineArticleDao.CREATE_TABLE);
        db.execSQL(ArticleContentDao.CREATE_TABLE);
        db.execSQL(ArticleDao.CREATE_TABLE);
        db.execSQL(BookApiDao.CREATE_TABLE);
        db.execSQL(BookArticleDao.CREATE_TABLE);
        db.execSQL(DraftApiDao.CREATE_TABLE);
        db.execSQL(DraftDao.CREATE_TABLE);
        db.execSQL(HistoryDao.CREATE_TABLE);
        db.execSQL(MsgDao.CREATE_TABLE);
        db.execSQL(TalkDao.CREATE_TABLE);
        db.execSQL(TalkListDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Coming from version 1, the old news table is dropped and onCreate then adds whatever
        // tables are missing.
        if(oldVersion == 1){
            db.execSQL("drop table if exists news");
            onCreate(db);
        }else if(oldVersion == 2){//消息里面添加用户ID
            // Coming from version 2, msg gains a uid TEXT column. Rows already in msg get null
            // there, and onCreate then adds any missing tables.
            String upgradeSql = "ALTER TABLE msg ADD COLUMN uid TEXT";
            db.execSQL(upgradeSql);
            onCreate(db);
        }
    }

}
