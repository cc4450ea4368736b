package db;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Routes push messages by badge prefix. The three methods repeat the same prefix chains, so a new
 * prefix must be added to each of them. badge must not be null, because startsWith would throw.
 */
public class MessageDao {

	//根据消息的badge保存消息
	public static void saveMessage(Context context,String  badge,String title,String value,String link){
		// Only notice messages are written to the msg table, bound to the logged-in user. The
		// other kinds only bump a counter.
		if( badge.startsWith("garlalor://NotifyScene")){  //消息
			MsgCountDao.addNotice(context);

			//写入消息数据库
			MsgDao msgdao=new MsgDao(context);
			msgdao.saveMsgWithUid("notice", title, value, link, 0, System.currentTimeMillis() + "");

		}else if( badge.startsWith("garlalor://receiveArticle")){   //投稿
			MsgCountDao.addContribute(context);
		}else if( badge.startsWith("garlalor://recommend")){  //赞
			MsgCountDao.addPraise(context);
		}else if( badge.startsWith("garlalor://reprint")){   //转载
			MsgCountDao.addReprint(context);
		}else if( badge.startsWith("garlalor://MarkCommentScene")){  //标签评论
				MsgCountDao.addMark(context);
		}else if( badge.startsWith("garlalor://ArticleCommentScene")){   //文章评论
			MsgCountDao.addComment(context);
		}else if( badge.startsWith("garlalor://MarkListScene")){  //标签点赞、关注
			MsgCountDao.addMark(context);
		}else{
			// An unmatched badge is stored with the badge itself as the link. saveMsg dedupes on
			// link, so a repeated badge updates one row instead of adding another.
			MsgCountDao.addNotice(context);  //默认全部接收到消息
			MsgDao msgdao=new MsgDao(context);
			msgdao.saveMsg("notice", title, value, badge, 0, System.currentTimeMillis() + "");
		}
	}
	
	//根据badge判断是否取消消息通知
	public static void closeNotify(Context context,String badge,int id){
		if( badge.startsWith("garlalor://receiveArticle")){ //投稿 
			if(CancelNoticeDao.isCancelContribute(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else if(badge.startsWith("garlalor://recommend")){   //赞
			if(CancelNoticeDao.isCancelPraise(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else if(badge.startsWith("garlalor://MarkCommentScene")){  //标签评论
			if(CancelNoticeDao.isCancelMark(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else if(badge.startsWith("garlalor://ArticleCommentScene")){  //文章评论
			if(CancelNoticeDao.isCancelComment(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else if(badge.startsWith("garlalor://MarkListScene")){  //标签点赞、关注
			if(CancelNoticeDao.isCancelMark(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else if( badge.startsWith("garlalor://NotifyScene")){  //消息
			if(CancelNoticeDao.isCancelMessage(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}else{   //每日推荐 
			if(CancelNoticeDao.isCancelEveryday(context)){
				JPushInterface.clearNotificationById(context, id);   //清除通知
			}
		}	
	}

	//根据badge判断是否需要保存该消息、显示图标
	public static boolean needCancel(Context context,String badge){
		if( badge.startsWith("garlalor://receiveArticle")){ //投稿 
			return CancelNoticeDao.isCancelContribute(context);
		}else if(badge.startsWith("garlalor://recommend")){   //赞
			return CancelNoticeDao.isCancelPraise(context);
		}else if(badge.startsWith("garlalor://MarkCommentScene")){  //标签评论
			return CancelNoticeDao.isCancelMark(context);
		}else if(badge.startsWith("garlalor://ArticleCommentScene")){  //文章评论
			return CancelNoticeDao.isCancelComment(context);
		}else if(badge.startsWith("garlalor://MarkListScene")){  //标签点赞、关注
			return CancelNoticeDao.isCancelMark(context);
		}else if( badge.startsWith("garlalor://NotifyScene")){  //消息
			return CancelNoticeDao.isCancelMessage(context);
		}else{   //每日推荐
			return CancelNoticeDao.isCancelEveryday(context);
		}
	}
	
}
