/*
 * Shows one month's themes in a pinned-header list with an index bar, fetched from the server
 * between that month's first and last second. Pulling down calls getDataByMonth, whose response
 * callback swaps in a new dataList and posts numbered messages to MyHandler. MyHandler updates the
 * adapter, index bar, section positions and refresh state on the thread that created it. The view
 * fields set in findViews and the section list built in init are shared by these steps, so
 * findViews must run before init.
 */
package activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bean.Product;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPinnedHeaderListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.listviewfilter.PinnedHeaderAdapter;
import widget.listviewfilter.ui.IndexBarView;

/**
 * 月主题
 */
public class ThemesMonthActivity extends BaseActivity {

	private PullToRefreshPinnedHeaderListView listView;
	private IndexBarView indexBarView;
	private PinnedHeaderAdapter adapter;
	private List<Product> dataList;
	private TextView title;

	private MyHandler handler = new MyHandler(this);
	private int month, year;

	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity alive; any
	 * exception while handling is printed, not thrown.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ThemesMonthActivity> reference;

		MyHandler(ThemesMonthActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			try {
				ThemesMonthActivity activity = reference.get();
				String msgString = (String) msg.obj;
				switch (msg.what) {
				case 0:// error toast
					ToastUtil.getToastError(msgString, activity);
					break;
				// dataList is replaced rather than filled by the callback, so the adapter and
				// index bar must be handed the new list here.
				case 1:// setData
					activity.adapter.setDataList(activity.dataList);
					activity.indexBarView.setmListItems(activity.dataList);
					activity.adapter.notifyDataSetChanged();
					// Every item becomes its own section: three items give positions 0, 1 and 2.
					activity.mListSectionPos.clear();
					for (int i = 0; i < activity.dataList.size(); i++) {
						activity.mListSectionPos.add(i);
					}
					break;
				case 2:// ok
					ToastUtil.getToastSuccess(msgString, activity);
					break;
				case 3: // refresh done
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

	private List<Integer> mListSectionPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes_month);
		findViews();
		setAction();
		init();
		// Puts the list into its refreshing state on open; data itself is loaded by the pull-down
		// listener set in init.
		listView.setRefreshing();
	}

	@Override
	public void findViews() {
		listView = (PullToRefreshPinnedHeaderListView) findViewById(R.id.lv_theme);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setCanShowFooter(false);
		title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void setAction() {
		View left = findViewById(R.id.iv_left);
		ClickUtil.finishActivity(left, this);
	}

	@Override
	public void init() { 
		// A missing extra leaves 0 for the year or month.
		year = getIntent().getIntExtra("YEAR", 0);
		month = getIntent().getIntExtra("MONTH", 0);

		title.setText(TimeUtil.num2Chinese(month) + "月主题");

		mListSectionPos = new ArrayList<Integer>();
		dataList = new ArrayList<Product>();
		adapter = new PinnedHeaderAdapter(this, dataList, mListSectionPos);
		listView.setAdapter(adapter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, listView.getRefreshableView(), false);
		indexBarView.setData(listView.getRefreshableView(), dataList, mListSectionPos);

		View previewTextView = inflater.inflate(R.layout.preview_view, listView.getRefreshableView(), false);
		listView.getRefreshableView().setPreviewView(previewTextView);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setOnScrollListener(adapter);
		listView.setOnRefreshListener(reListener);
	}

	/**
	 * Only pull-down loads data; pull-up does nothing.
	 */
	private PullToRefreshBase.OnRefreshListener2 reListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) { 
			getDataByMonth(year, month);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			 
		}
	};
	
	private void getDataByMonth(int year2, int month2) {
		Calendar calendar = Calendar.getInstance();
		// from the first second of the month to the last second of its last day
		calendar.set(year2, month2-1, 1, 0, 0, 0);
		String startTime = calendar.getTime().getTime() / 1000 + "";
		// Day 0 of the next month rolls back to the last day of this month, so month2 = 2 gives
		// the last day of February at 23:59:59 in either leap case.
		calendar.set(year2, month2, 0, 23, 59, 59);
		// Dividing by 1000 turns milliseconds into whole seconds, dropping the millisecond field
		// that set leaves untouched.
		String endTime = calendar.getTimeInMillis() / 1000 + "";

		HttpUtil.getThemes(1, 31, startTime, endTime, 
				new HttpUtil.HttpRespond() {
					@Override
					public void respond(HTTPConfig.HttpResult result, String resultString) {
						try {
							JSONObject resultJson = new JSONObject(resultString);
							int code = resultJson.getInt("code");
							String msg = resultJson.getString("msg");
							// A code of 0 means success; the items are read from data.list, and
							// any other code shows the server's msg as an error toast.
							if (code == 0) {
								dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), Product.class);
								sendMessage(1, null);
							} else {
								sendMessage(0, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendMessage(0, getResources().getString(R.string.connect_err));
						}
						// Runs after success, server error or parse failure alike, so the refresh
						// indicator always stops.
						sendMessage(3, null);
					}
				});
	}

	/**
	 * Routes callback results through the handler, so views are only changed on the thread that
	 * created it.
	 */
	private void sendMessage(int what, Object o) {
		Message message = Message.obtain();
		message.what = what;
		message.obj = o;
		handler.sendMessage(message);
	}

}
