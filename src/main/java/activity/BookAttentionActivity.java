/*
 * Shows a paged list of users fetched for the id in the launching intent's "url" extra, and opens
 * a row's link through a VIEW intent when it is tapped. Pull-down requests page 1 and pull-up
 * requests the page after the last pagination received. Network callbacks parse the JSON reply,
 * replace or extend list, and post integer codes through sendMessage to a weak-referenced Handler,
 * which updates the adapter, footer and refresh state on the main thread. The callbacks write
 * list, pagination and dialog, and the adapter and handler read them, so init must run before the
 * first refresh.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Pagination;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;
import widget.SimpleCircleImageView;

/**
 * 关注列表页面
 */
public class BookAttentionActivity extends BaseActivity {
	private View left;
	private TextView title;
	private PullToRefreshListView listView;
	private HashMap<String, Object> map;
	private String key;
	private List<User> list;
	private Dialog dialog;
	private Pagination pagination;
	private String scheme;
	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive after it is gone.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		findViews();
		setAction();
		init();
		// Comes after init because the refresh relies on the listener and adapter that init
		// installs.
		listView.setRefreshing();
	}

	public void findViews() {
		left = findViewById(R.id.ll_message_second_left);
		title = (TextView) findViewById(R.id.tv_message_second_title);
		listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
		// Only pull-down is allowed at first; handler case 1 switches to BOTH after a successful
		// load, so paging starts only once a pagination exists.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	public void setAction() {
		ClickUtil.finishActivity(left, BookAttentionActivity.this);
		title.setText("订阅");
		// On devices with a smart bar, the back area is hidden but still takes its space.
		if (MeizuUtil.hasSmartBar) {
			left.setVisibility(View.INVISIBLE);
		}
	}

	public void init() {
		list = new ArrayList<>();
		scheme = getIntent().getStringExtra("url");
		// getAttends calls toString on map.get("id"), so the scheme must carry an id.
		map = SchemeUtil.getUrlMap(scheme);
		key = UserDao.getToken(BookAttentionActivity.this);
		dialog = DialogUtils.createLoadingDialog(BookAttentionActivity.this);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<NormalListView> refreshView) {
				getAttends(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<NormalListView> refreshView) {
				// pagination stays null until the first successful reply, so an earlier pull-up
				// requests nothing.
				if (pagination != null)
					getAttends(pagination.getPage() + 1);
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the clicked position before indexing list, so row 1 maps
				// to the first user.
				Uri uri = Uri.parse(list.get(position - 1).getLink());
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(uri);
				startActivity(intent);
			}

		});
	}

	/**
	 * Requests one page for the id from the scheme and merges the reply into list; all UI work is
	 * handed to the handler through sendMessage.
	 */
	private void getAttends(final int page) {
		List<Object> follows = new ArrayList<Object>();
		follows.add(map.get("id"));
		follows.add(key);
		follows.add(page);
		follows.add(20);
		HttpUtil.getBookAttention(map.get("id").toString(), page, new HttpUtil.HttpRespond() {
					@Override
					public void respond(HTTPConfig.HttpResult result,
							String json) {
						dialog.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							String value = jsonObject.getString("msg");
							if (code == 0) {
								pagination = JSON.parseObject(jsonObject
										.getJSONObject("data").getString(
												"pagination"), Pagination.class);
								// Page 1 replaces list with a freshly parsed list, while later
								// pages are appended. For example, after pages 1 and 2 of 20 users
								// each, list holds 40.
								if (pagination.getPage() == 1) {
									list = JSON
											.parseArray( jsonObject
											.getJSONObject("data").getString(
											"list"), User.class);
								} else {
									list.addAll(JSON.parseArray(jsonObject
											.getJSONObject("data").getString(
											"list"), User.class));
								}
								// Marks every user in the whole list as followed, including ones
								// kept from earlier pages.
								for (User user : list) {
									user.setFollowed(true);
								}
								sendMessage(1, null);
							} else {
								sendMessage(0, value);
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendMessage(0, getResources().getString(R.string.connect_err));
						}
						// Code 3 is posted after success, server error and parse failure alike, so
						// the refresh indicator always stops.
						sendMessage(3, null);
					}
				});
	}

	/**
	 * Follows the user and redraws on code 0. Any other code or an exception only dismisses the
	 * dialog, with no message shown.
	 */
	private void follow(final User user) {
		dialog.show();
		HttpUtil.addFollow(user.getId(), "user", new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String json) {
				try {
					dialog.dismiss();
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						user.setFollowed(true);
						sendMessage(2, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mirrors follow, but also shows the server's msg on a non-zero code and a connection error on
	 * an exception.
	 */
	private void unFollow(final User user) {
		dialog.show();
		HttpUtil.cancelFollow(user.getId(), "user", new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String json) {
				try {
					dialog.dismiss();
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					String value = jsonObject.getString("msg");
					if (code == 0) {
						user.setFollowed(false);
						sendMessage(2, null);
					} else {
						sendMessage(0, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
			}
		});
	}

	/**
	 * Reads list directly, so a list replaced by getAttends is picked up on the next
	 * notifyDataSetChanged. getItem and getItemId return no data, and rows are recycled through
	 * Holder tags.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_message_second2, parent, false);
				holder = new Holder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_message_content_second2);
				holder.noteTextView = (TextView) convertView
						.findViewById(R.id.tv_message_note_second2);
				holder.iconImageView = (SimpleCircleImageView) convertView
						.findViewById(R.id.iv_message_second1);
				holder.genderImageView = (ImageView) convertView
						.findViewById(R.id.tv_message_gender_second2);
				holder.rzView = (ImageView) convertView
						.findViewById(R.id.iv_attention_gou);
				holder.attentionView = (TextView) convertView
						.findViewById(R.id.tv_message_attention);
				holder.empty = convertView.findViewById(R.id.empty);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			holder.empty.setVisibility(View.GONE);
			final User user = list.get(position);
			holder.nameTextView.setText(user.getNickname());
			holder.noteTextView.setText(user.getSignature());
			ImageUtil.setImage(holder.iconImageView, user.getAvatar());
			// Recycled rows may have had the gender icon hidden, so visibility is reset before the
			// checks below.
			holder.genderImageView.setVisibility(View.VISIBLE);
			// A null or "0" gender hides the icon, "1" shows the male label, and any other value
			// shows the female label.
			if (user.getGender() == null || user.getGender().equals("0")) {
				holder.genderImageView.setVisibility(View.GONE);
			} else if (user.getGender().equals("1")) {
				holder.genderImageView.setImageResource(R.mipmap.male_label);
			} else {
				holder.genderImageView.setImageResource(R.mipmap.female_label);
			}
			// Only users of type 2 show the rzView mark.
			if (user.getType() == 2) {
				holder.rzView.setVisibility(View.VISIBLE);
			} else {
				holder.rzView.setVisibility(View.GONE);
			}
			holder.attentionView.setText("进入主页");
			return convertView;
		}

	};

	/**
	 * Acts only when the scheme equals the logged-in user's link. It reads the row index from the
	 * view's tag and toggles that user between follow and unFollow.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (scheme.equals(
					UserDao.getLoginUser(BookAttentionActivity.this).getLink())) {
				int position = (Integer) view.getTag();
				User user = list.get(position);
				if (user.isFollowed()) {
					unFollow(user);
				} else {
					follow(user);
				}
			}
		}
	};

	private class Holder {
		SimpleCircleImageView iconImageView;
		TextView nameTextView, noteTextView, attentionView;
		ImageView genderImageView, rzView;
		View empty;
	}

	/**
	 * Takes a Message from the pool so the handler can act on it on the thread it was created on.
	 */
	private void sendMessage(int message, Object content) {
		Message msg = Message.obtain();
		msg.what = message;
		msg.obj = content;
		handler.sendMessage(msg);
	}

	private static class MyHandler extends Handler {
		WeakReference<BookAttentionActivity> reference;

		MyHandler(BookAttentionActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				BookAttentionActivity activity = reference.get();
				String msgString = (String) msg.obj;
				// Code 0 shows an error, 1 means a page was loaded, 2 means follow state changed,
				// and 3 ends the refresh. If the activity has been collected, reference.get() is
				// null and the try block swallows the resulting exception.
				switch (msg.what) {
					case 0:
						activity.dialog.dismiss();
						ToastUtil.getToastError(msgString, activity);
						break;
					case 1:
						activity.listView.setMode(PullToRefreshBase.Mode.BOTH);
						activity.adapter.notifyDataSetChanged();
						// An isEnd of 1 hides the load-more footer; any other value shows it.
						if (activity.pagination.getIsEnd() == 1) {
							activity.listView.setCanShowFooter(false);
						} else {
							activity.listView.setCanShowFooter(true);
						}
						break;
					case 2:
						activity.adapter.notifyDataSetChanged();
						break;
					case 3:
						activity.listView.onRefreshComplete();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
