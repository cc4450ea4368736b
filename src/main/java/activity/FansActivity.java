/*
 * Shows the fans of the user whose link arrives in the "url" intent extra, as a pull-to-refresh
 * list that loads pages from the server. init parses that link into hashMap, whose "id" drives
 * both getFans requests and the empty-state text. getFans runs the request and posts numbered
 * messages to MyHandler, which updates the adapter, footer and refresh indicator. State shared
 * between the callbacks is dataList and pagination. Pagination stays null until the first
 * successful response, and the adapter uses that to tell "not loaded yet" from "loaded but empty".
 */
package activity;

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
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleCircleImageView;

/**
 * 粉丝列表
 */
public class FansActivity extends BaseActivity {

	/**
	 * Null until a page has been parsed; getCount and the pull-up handler both read it to tell
	 * whether anything has loaded.
	 */
	private Pagination pagination;
	private List<User> dataList;
	private String link, myId, myLink;
	private HashMap<String, Object> hashMap;

	private PullToRefreshListView listView;
	private View left;
	private TextView titleTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before setAction and init, which use the views it assigns, and init
		// registers the refresh listener before setRefreshing is called.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		findViews();
		setAction();
		init();
		listView.setRefreshing();
	}

	@Override
	public void findViews() {
		left = findViewById(R.id.ll_message_second_left);
		titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
		listView =  (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	@Override
	public void setAction() {
		ClickUtil.finishActivity(left, this);
		titleTextView.setText(getResources().getString(R.string.fans));

		// On devices with a smart bar the back area is hidden but still takes its space.
		if (MeizuUtil.hasSmartBar) { //适配魅族
			left.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void init() {
		dataList = new ArrayList<>();
		link = getIntent().getStringExtra("url");
		// If no user is logged in or the link lacks an id, the exception is caught and myId stays
		// null, so the empty-state check in getView then picks the other-user text.
		try {
			myLink = UserDao.LOGIN_USER.getLink();
			myId = SchemeUtil.getUrlMap(myLink).get("id").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hashMap = SchemeUtil.getUrlMap(link);

		listView.setAdapter(adapter);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
				getFans(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
				// With no page loaded yet there is no next page to ask for, so only the refresh
				// indicator is stopped.
				if (pagination != null) {
					getFans(pagination.getPage() + 1);
				} else {
					sendMessage(3, null);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of dataList indices, so position 1 opens the first
				// user; the size check stops a click past the data.
				if (dataList != null && dataList.size() > position - 1) {
					Uri uri = Uri.parse(dataList.get(position - 1).getLink());
					Intent intent =  new Intent () ;
					intent.setAction("android.intent.action.VIEW");
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_attention, parent, false);
				holder = new Holder();
				holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_message_content_second2);
				holder.noteTextView = (TextView) convertView.findViewById(R.id.tv_message_note_second2);
				holder.iconImageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_second1);
				holder.genderImageView = (ImageView) convertView.findViewById(R.id.tv_message_gender_second2);
				holder.rzView = (ImageView) convertView.findViewById(R.id.iv_attention_gou);
				holder.newView = (ImageView) convertView.findViewById(R.id.iv_attention_new);
				holder.attentionView = (TextView) convertView.findViewById(R.id.tv_message_attention);
				holder.empty = convertView.findViewById(R.id.empty);
				holder.notEmpty = convertView.findViewById(R.id.not_empty);
				holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
				convertView.setTag(holder);
			} else holder = (Holder) convertView.getTag();

			// One placeholder row is shown only after a page has loaded and it held no users,
			// because getCount returns 1 in exactly that case.
			if (position == 0 && dataList.size() == 0 && pagination != null){
				holder.empty.setVisibility(View.VISIBLE);
				holder.notEmpty.setVisibility(View.GONE);
				// Compares the profile id from the intent link with the logged-in user's id to
				// choose between "my fans" and "their fans" wording.
				if (hashMap.get("id").toString().equals(myId)) {
					holder.emptyTv.setText(R.string.empty_my_fans);
				}else {
					holder.emptyTv.setText(R.string.empty_other_fans);
				}

			}else {
				holder.empty.setVisibility(View.GONE);
				holder.notEmpty.setVisibility(View.VISIBLE);
				User user = dataList.get(position);
				holder.nameTextView.setText(user.getNickname());
				holder.noteTextView.setText(user.getSignature());
				ImageUtil.setImage(holder.iconImageView, user.getAvatar());
				// Visibility is reset first because recycled rows may have had the icon hidden by
				// a previous user.
				holder.genderImageView.setVisibility(View.VISIBLE);
				// A null gender hides the icon, "1" shows the male label and any other value shows
				// the female label.
				if (user.getGender() == null) holder.genderImageView.setVisibility(View.GONE);
				else if (user.getGender().equals("1")) holder.genderImageView.setImageResource(R.mipmap.male_label);
				else holder.genderImageView.setImageResource(R.mipmap.female_label);
				if (user.isFollowed()) {
				}
				// A type of "2" shows the check-mark view; all other types, including null, hide
				// it.
				if (user.getType() != null && user.getType().equals("2")) {
					holder.rzView.setVisibility(View.VISIBLE);
				} else holder.rzView.setVisibility(View.GONE);
				holder.attentionView.setText("进入主页");
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// For example, before any load this is 0, after an empty first page it is 1 (the
			// placeholder), and after a page of 20 users it is 20.
			return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
		}
	};

	private class Holder {
		SimpleCircleImageView iconImageView;
		TextView nameTextView;
		TextView noteTextView;
		ImageView genderImageView;
		ImageView rzView;
		ImageView newView;
		TextView attentionView;
		View empty,notEmpty;
		TextView emptyTv;
	}

	/**
	 * Runs the request for the given page of this profile's fans and reports every outcome through
	 * sendMessage.
	 */
	private void getFans(int page){
		HttpUtil.getFans(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
			@Override
			public void respond(HTTPConfig.HttpResult result, String resultString) {
				try {
					JSONObject resultJson = new JSONObject(resultString);
					int code = resultJson.getInt("code");
					String msg = resultJson.getString("msg");
					if (code == 0) {
						pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
						// Page 1 replaces the list so a pull-down refresh starts over, while later
						// pages are appended to what is already shown.
						if (pagination.getPage() == 1) {
							dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
						}else {
							dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class));
						}
						sendMessage(1,null);
					} else {
						sendMessage(0, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(0, getResources().getString(R.string.connect_err));
				}
				// Sent after success, server error and parse failure alike, so the refresh
				// indicator always stops.
				sendMessage(3, null);
			}
		});
	}

	private MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding the activity alive; if it is gone,
		 * get returns null and the resulting exception is caught below.
		 */
		WeakReference<FansActivity> reference;

		MyHandler(FansActivity activity) {
			reference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			try {
				FansActivity activity = reference.get();
				String msgString = (String) msg.obj;
				switch (msg.what) {
					case 0:
						ToastUtil.getToastError(msgString, activity);
						break;
					// Message 1 redraws the list and shows the load-more footer unless the server
					// marked this page as the last one.
					case 1:
						activity.adapter.notifyDataSetChanged();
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
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Hands a code and optional text to the handler, which was created on the main thread, so the
	 * network callback does not touch views directly.
	 */
	private void sendMessage(int what, Object object) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = object;
		handler.sendMessage(message);
	}

}
