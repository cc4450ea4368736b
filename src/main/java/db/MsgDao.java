package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orange.maichong.bean.NotifyApi;

import java.util.ArrayList;
import java.util.List;

public class MsgDao {
	/**
	 * This field is static and reassigned by every constructor, so all instances share the helper
	 * of the most recently constructed MsgDao.
	 */
	private static DbHelper dbHelper=null;
	private static final String  TABLE_NAME="msg";
	
	public static  String  CREATE_TABLE="CREATE TABLE IF NOT EXISTS  "  
			   +TABLE_NAME+"(_id INTEGER PRIMARY KEY,_type TEXT,title TEXT,value TEXT,link TEXT,_isRead INTEGER,updateTime TEXT,uid TEXT)";
	
	public MsgDao(Context context) {
		dbHelper =new DbHelper(context);
	}
	
	//根据类型得到消息列表
	public List<NotifyApi> getMsgByType(String _type){
		List<NotifyApi> list=new ArrayList<NotifyApi>();
		
		if(UserDao.LOGIN_USER!=null){
			SQLiteDatabase db=dbHelper.getWritableDatabase();
		    // Rows with updateTime "0" are the ones delete() hid. Rows with a null uid show for
		    // every user. updateTime holds millisecond text, so text order matches time order only
		    // while all values have the same digit count. The list is empty when nobody is logged
		    // in.
		    Cursor cursor=db.rawQuery("select * from msg where _type=? and updateTime!=? and (uid=? or uid is null) order by updateTime desc",new String[]{_type,"0",UserDao.LOGIN_USER.getId() });
		    if(cursor!=null && cursor.getCount()>0){
		    	while(cursor.moveToNext()){
		    		NotifyApi  n=new NotifyApi();
		    		// Column indexes follow CREATE_TABLE order: 0 _id, 2 title, 3 value, 4 link, 5
		    		// _isRead, 6 updateTime.
		    		n.setId(cursor.getString(0));
		    		n.setTitle(cursor.getString(2));
		    		n.setMsg(cursor.getString(3));
		    		n.setIsRead(cursor.getInt(5));
		    		n.setUpdatedAt(cursor.getString(6));
		    		n.setLink(cursor.getString(4));
		    		list.add(n);
		    	}
		    }
			cursor.close();
			db.close();
		  }
		return list;
	}
	
	//根据消息的类型，消息内容等保存消息
		public void saveMsg(String _type,String title,String value,String link,int isRead,String updateTime){
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			
			// Link is the dedupe key, and an existing row with this link is overwritten in place.
			// uid is not written, so a new row keeps uid null and is visible to every user.
			Cursor cursor=db.rawQuery("select * from msg where link=?", new String[]{link});
			if(cursor.getCount()==0){  //没有该消息，保存
				db.execSQL("replace into msg (_type,title,value,link,_isRead,updateTime) values(?,?,?,?,?,?)", new String[]{_type,title,value,link,isRead+"",updateTime});
			}else
				db.execSQL("update msg set _type=?,title=?,value=?,link=?,_isRead=?,updateTime=? where link = ?", new String[]{_type,title,value,link,isRead+"",updateTime,link});

			cursor.close();
			db.close();
		}
		
		//保存消息，同时绑定用户id 
		public void saveMsgWithUid(String _type,String title,String value,String link,int isRead,String updateTime){
			String uid=null;
			if(UserDao.LOGIN_USER!=null){
				uid=UserDao.LOGIN_USER.getId();
				}
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			
			Cursor cursor=db.rawQuery("select * from msg where link=?", new String[]{link});
			if(cursor.getCount()==0){  //没有该消息，保存
				db.execSQL("replace into msg (_type,title,value,link,_isRead,updateTime,uid) values(?,?,?,?,?,?,?)", new String[]{_type,title,value,link,isRead+"",updateTime,uid});
			}else{
				db.execSQL("update msg set _type=?,title=?,value=?,link=?,_isRead=?,updateTime=?,uid=? where link = ?", new String[]{_type,title,value,link,isRead+"",updateTime,uid,link});
				}
			cursor.close();
			db.close();
		}
			

		//保存多条消息
		public void saveMsgs(List<NotifyApi> notifyApis){
			String uid="";
			if(UserDao.LOGIN_USER!=null){
				uid=UserDao.LOGIN_USER.getId();
			}
			   
			if(notifyApis!=null){
				SQLiteDatabase  db=dbHelper.getWritableDatabase();
				Cursor  cursor=null;
				for(NotifyApi n:notifyApis){
					cursor=db.rawQuery("select * from msg where link=?", new String[]{n.getLink()});
					// Unlike saveMsg, an existing row with the same link is left unchanged. New
					// rows are typed "notice" and marked unread.
					if(cursor.getCount()==0){  //没有该消息，保存
						db.execSQL("replace into msg (_type,title,value,link,_isRead,updateTime,uid) values(?,?,?,?,?,?,?)", new String[]{"notice",n.getTitle(),n.getMsg(),n.getLink(),"0",n.getCreatedAt(),uid});
					}
					cursor.close();
				}
				db.close();
			}
		}
		
		
	//根据消息类型更新已读标识
	public void  updateRead(String _type,String uid){
		try {
			SQLiteDatabase db=dbHelper.getWritableDatabase();
			db.execSQL("update msg set _isRead=1 where _type=? and( uid=? or uid is null ) ", new String[]{_type,uid});
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	//删除该用户的所有消息（将updateTime置为0，不再显示）
	public void delete(String uid){
		SQLiteDatabase  db=dbHelper.getWritableDatabase();
		db.execSQL("update msg set updateTime=? where uid=?", new String[]{"0",uid});
		db.close();
	}
	//根据id删除消息
	public void deleteById(String id){
		SQLiteDatabase  db=dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM msg where _id=?", new String[]{id});
		db.close();
	}
	
}
