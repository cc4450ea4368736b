package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.garlalor.R;

import db.MsgCountDao;

import utils.AccountUtil;
import utils.ClickUtil;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity {
	private View				dynamicView;			// 我的动态
	private View				praiseView;				// 收到的点赞
	private View				commentView;			// 评论(我的文章收到的评论)
	private View				notationView;			// 标注(我的文章被标注)
	private View				reprintView;			// 转载
	private View				noticeView;				// 通知
	private View				contributionView;		// 投稿
	private View				historyView;			// 历史消息
	private TextView			recommendNum;			// 收到的点赞数
	private TextView			reserveNum;				// 转载数量
	private TextView			markNotifyNum;			// 标注通知数量
	private TextView			markNewArticleNum;		// 投稿数量
	private TextView			commonNotifyNum;		// 通用通知数量
	private TextView			commentArticleCommentNum; // 文章评论数量
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message);
		findViews();
		setAction();
		init();
		setBales();
		setReceive();
	}

	@Override
	public void findViews() {
		dynamicView = findViewById(R.id.ll_messsage_dynamic);
		praiseView = findViewById(R.id.ll_messsage_praise);
		commentView = findViewById(R.id.ll_messsage_comment);
		notationView = findViewById(R.id.ll_messsage_notation);
		reprintView = findViewById(R.id.ll_message_reprint);
		noticeView = findViewById(R.id.ll_messsage_notice);
		contributionView = findViewById(R.id.ll_messsage_contribution);
		recommendNum = (TextView) findViewById(R.id.tv_message_praise);
		reserveNum = (TextView) findViewById(R.id.tv_message_reprint);
		markNotifyNum = (TextView) findViewById(R.id.tv_message_notation);
		markNewArticleNum = (TextView) findViewById(R.id.tv_message_contribute);
		commonNotifyNum = (TextView) findViewById(R.id.tv_message_notice);
		commentArticleCommentNum = (TextView) findViewById(R.id.tv_message_comment);
		historyView = findViewById(R.id.ll_messsage_history);
	}

	@Override
	public void setAction() {
		ClickUtil.finishActivity(findViewById(R.id.iv_back), this);
	}

	@Override
	public void init() {
		dynamicView.setOnClickListener(clickListener);
		praiseView.setOnClickListener(clickListener);
		commentView.setOnClickListener(clickListener);
		notationView.setOnClickListener(clickListener);
		reprintView.setOnClickListener(clickListener);
		noticeView.setOnClickListener(clickListener);
		contributionView.setOnClickListener(clickListener);
		historyView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_messsage_dynamic:
				intent.setClass(MessageActivity.this, DynamicActivity.class);
				break;
			case R.id.ll_messsage_praise:
				intent.setClass(MessageActivity.this, PraiseActivity.class);
				MsgCountDao.cleanPraise(MessageActivity.this);
				break;
			case R.id.ll_messsage_comment:
				intent.setClass(MessageActivity.this, CommentsActivity.class);
				MsgCountDao.cleanComment(MessageActivity.this);
				break;
			case R.id.ll_messsage_notation:
				intent.setClass(MessageActivity.this, MarkActivity.class);
				MsgCountDao.cleanMark(MessageActivity.this);
				break;
			case R.id.ll_message_reprint:
				intent.setClass(MessageActivity.this, ReprintActivity.class);
				MsgCountDao.cleanReprint(MessageActivity.this);
				break;
			case R.id.ll_messsage_notice:
				intent.setClass(MessageActivity.this, NoticeActivity.class);
				MsgCountDao.cleanNotice(MessageActivity.this);
				break;
			case R.id.ll_messsage_history:
				intent.setClass(MessageActivity.this, HistoryActivity.class);
				break;
			case R.id.ll_message_logout:
				AccountUtil.logout(MessageActivity.this);
				MessageActivity.this.setResult(210);
				finish();
				return;
			default:
				intent.setClass(MessageActivity.this, ContributeActivity.class);
				MsgCountDao.cleanContribute(MessageActivity.this);
				break;
			}
			MessageActivity.this.startActivityForResult(intent, 0);
		}
	};

	private void setReceive() {
		try {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("message");
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBales() {
		commentArticleCommentNum.setVisibility(View.GONE);
		commonNotifyNum.setVisibility(View.GONE);
		markNewArticleNum.setVisibility(View.GONE);
		markNotifyNum.setVisibility(View.GONE);
		reserveNum.setVisibility(View.GONE);
		recommendNum.setVisibility(View.GONE);
		int commentCount = MsgCountDao.getCommentCount(this);
		if (commentCount > 0) {
			commentArticleCommentNum.setVisibility(View.VISIBLE);
			commentArticleCommentNum.setText(commentCount + "");
		}
		int noticeCount = MsgCountDao.getNoticeCount(this);
		if (noticeCount > 0) {
			commonNotifyNum.setVisibility(View.VISIBLE);
			commonNotifyNum.setText(noticeCount + "");
		}
		int contributeCount = MsgCountDao.getContributeCount(this);
		if (contributeCount > 0) {
			markNewArticleNum.setVisibility(View.VISIBLE);
			markNewArticleNum.setText(contributeCount + "");
		}
		int markCount = MsgCountDao.getMarkCount(this);
		if (markCount > 0) {
			markNotifyNum.setVisibility(View.VISIBLE);
			markNotifyNum.setText(markCount + "");
		}
		int praiseCount = MsgCountDao.getPraiseCount(this);
		if (praiseCount > 0) {
			recommendNum.setVisibility(View.VISIBLE);
			recommendNum.setText(praiseCount + "");
		}
		int reprintCount = MsgCountDao.getReprintCount(this);
		if (reprintCount > 0) {
			reserveNum.setVisibility(View.VISIBLE);
			reserveNum.setText(reprintCount + "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setBales();
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("message")) {
				setBales();
			}
		}

	}
}
