package db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *维护各类消息条数
 */
public class MsgCountDao {
	/**
	 * All six counters live in this one preferences file. A missing key reads as 0, so every count
	 * starts at zero on a fresh install.
	 */
	private final static String  XML_MSG_COUNT="msg_count";  //记录各类消息的条数
	private final static String  PRAISE_COUNT="praise_count";   //赞消息
	private final static String  COMMENT_COUNT="comment_count";
	private final static String  MARK_COUNT="mark_count";
	private final static String  NOTICE_COUNT="notice_count";
	private final static String  CONTRIBUTE_COUNT="contribute_count";
	private final static String  REPRINT_COUNT="reprint_count";
	
	/**对各类消息的保存**/
	public static void addPraise(Context context){  //点赞
		// commit writes synchronously before returning, so the next getter call sees the new
		// count.
		int  count=getPraiseCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		// The pre-increment stores the new value, so a stored 4 becomes 5. Using count++ here
		// would write back the unchanged 4.
		editor.putInt(PRAISE_COUNT, ++count); //赞+1		
		editor.commit();
	}
	
	public static void addComment(Context context){   //文章评论数+1
		int  count=getCommentCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(COMMENT_COUNT, ++count);
		editor.commit();
	}
	
	/**
	 * Mark-comment and mark-list badges both land here, so this counter covers both kinds.
	 */
	public static void addMark(Context context){   //标签数+1
		int  count=getMarkCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(MARK_COUNT ,++count);
		editor.commit();
	}
	
	public static void addNotice(Context context){ //通知+1
		int  count=getNoticeCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(NOTICE_COUNT, ++count);
		editor.commit();
	}
	
	public static void addContribute(Context context){   //投稿+1
		int  count=getContributeCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(CONTRIBUTE_COUNT, ++count);
		editor.commit();
	}
	public static void addReprint(Context context){   //转载+1
		int  count=getReprintCount(context);
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(REPRINT_COUNT, ++count);
		editor.commit();
	}
	
	/**清除各类消息的数目**/
	public static void cleanPraise(Context context){
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=preference.edit();
		edit.putInt(PRAISE_COUNT, 0);
		edit.commit();
	}
	
	public static void cleanComment(Context context){   //文章评论数清零
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(COMMENT_COUNT, 0);
		editor.commit();
	}
	
	public static void cleanMark(Context context){   //标签数清零
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(MARK_COUNT ,0);
		editor.commit();
	}
	
	public static void cleanNotice(Context context){ //通知清零
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(NOTICE_COUNT, 0);
		editor.commit();
	}
	
	public static void cleanContribute(Context context){   //投稿清零
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(CONTRIBUTE_COUNT, 0);
		editor.commit();
	}
	public static void cleanReprint(Context context){   //转载清零
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preference.edit();
		editor.putInt(REPRINT_COUNT, 0);
		editor.commit();
	}
	
	
	/**获取各类消息的数目**/
	public static int getPraiseCount(Context context){
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return preference.getInt(PRAISE_COUNT, 0);
	}
	
	public static int getCommentCount(Context context){   //文章评论数
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return  preference.getInt(COMMENT_COUNT, 0);
	}
	
	public static int getMarkCount(Context context){   //标签数
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return preference.getInt(MARK_COUNT, 0);
	}
	
	public static int getNoticeCount(Context context){ //通知数
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return preference.getInt(NOTICE_COUNT, 0);
	}
	
	public static int getContributeCount(Context context){   //投稿数
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return preference.getInt(CONTRIBUTE_COUNT, 0);
	}
	
	public static int getReprintCount(Context context){    //转载数
		SharedPreferences preference=context.getSharedPreferences(XML_MSG_COUNT, Context.MODE_PRIVATE);
		return preference.getInt(REPRINT_COUNT, 0);
	}

	/**获取全部消息的数目**/
	public static int getTotalCount(Context context){
		// The badge total is the sum of all six counters: 2 praise, 1 comment and 3 notices give
		// 6. A new counter must be added both here and to cleanAll. Otherwise it is either counted
		// but never cleared, or cleared but never shown.
		int count=0;
		
		count+=getPraiseCount(context);
		count+=getCommentCount(context);
		count+=getContributeCount(context);
		count+=getMarkCount(context);
		count+=getNoticeCount(context);
		count+=getReprintCount(context);
		
		return count;
	}
	
	//清除所有消息
	public static void cleanAll(Context context){
		// Each counter is reset with its own commit, so six separate writes happen. A reader in
		// between can see a partly cleared total.
		cleanMark(context);
		cleanPraise(context);
		cleanContribute(context);
		cleanReprint(context);
		cleanComment(context);
		cleanNotice(context);
	}
}
