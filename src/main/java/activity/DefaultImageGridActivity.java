/*
 * Shows a pull-to-refresh list of images fetched for the "pid" found in the launching intent's
 * data URI, and returns the local file path of a tapped image to the caller. init reads the URI
 * parameters and wires the adapter and listeners, and the network callback parses each page into
 * dataList. Results reach the main thread as messages to MyHandler, which refreshes the list,
 * toggles the footer and ends the refresh animation. Binding a row loads its image and saves the
 * bitmap to disk on a new thread, and only a saved image can be picked.
 */
package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.DefaultImage;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.BitmapUtil;
import utils.ClickUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleImageView;

public class DefaultImageGridActivity extends BaseActivity {
	/**
	 * Carries network results to the main thread; MyHandler holds the activity only through a weak
	 * reference.
	 */
	private MyHandler handler = new MyHandler(this);
	private PullToRefreshListView listView;
	/**
	 * Query parameters parsed from the intent's data URI; "title" and "pid" are read from it.
	 */
	private HashMap<String, Object> hashMap;
	/**
	 * getCount and getView read this field on each call, so replacing it for page 1 takes effect
	 * at the next notifyDataSetChanged.
	 */
	private List<DefaultImage> dataList;
	private TextView title;
	private View left;
	private Pagination pagination;
	/**
	 * Maps an image URI to "true" once its bitmap has been written to disk; synchronized because
	 * save threads write it while the click listener reads it.
	 */
	private Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_image_grid);
		findViews();
		setAction();
		init();
		// Runs last so the adapter and refresh listener from init are already attached when the
		// list enters its refreshing state.
		listView.setRefreshing();
	}

	@Override
	public void findViews() {
		left = findViewById(R.id.iv_create_book_left);
		listView = (PullToRefreshListView) findViewById(R.id.lv_default_image);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setCanShowFooter(false);
		title = (TextView) findViewById(R.id.tv_default_title);

	}

	@Override
	public void setAction() {
		ClickUtil.finishActivity(left, this);
		if (MeizuUtil.hasSmartBar) {
			left.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void init() {
		dataList = new ArrayList<>();
		listView.setAdapter(adapter);
		String scheme = getIntent().getDataString();
		hashMap = SchemeUtil.getUrlMap(scheme);
		// The title parameter arrives URL-encoded; a missing key or a decode failure is only
		// logged and the title keeps its layout text.
		try {
			title.setText(URLDecoder.decode(hashMap.get("title").toString(),
					"UTF-8"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs one ahead of the dataList index, so position 1 picks the
				// first image.
				final DefaultImage image = dataList.get(position - 1);
				// only images already cached on disk can be returned
				if ("true".equalsIgnoreCase(map.get(image.getRealImage()))) {
					Intent intent = new Intent();
					intent.putExtra("di", FileUtil.getImgPath(image
							.getRealImage()));
					// Result code 15 with extra "di" hands the image's local file path back to the
					// caller.
					setResult(15, intent);
					finish();
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<NormalListView> refreshView) {
				// Pull-down always reloads page 1; pull-up does nothing, so this screen only ever
				// requests the first page.
				getImageList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<NormalListView> refreshView) {
			}
		});

	}

	/**
	 * Requests one page for the intent's pid; on code 0, page 1 replaces dataList and later pages
	 * append, otherwise the server msg is shown as an error.
	 */
	private void getImageList(int page) {
		HttpUtil.getDefaultImage(hashMap.get("pid").toString(), page,
				new HttpUtil.HttpRespond() {
					@Override
					public void respond(HTTPConfig.HttpResult result, String resultString) {
						try {
							JSONObject resultJson = new JSONObject(resultString);
							int code = resultJson.getInt("code");
							String msg = resultJson.getString("msg");
							if (code == 0) {
								List<DefaultImage> pageDataList = JSON
										.parseArray(resultJson
												.getJSONObject("data").getString(
														"list"),
												DefaultImage.class);
								pagination = JSON.parseObject(resultJson
										.getJSONObject("data").getString(
												"pagination"), Pagination.class);

								// Chooses between replace and append by the page the server
								// reports, not the page that was requested.
								if (pagination.getPage() == 1) {
									dataList = pageDataList;
								} else {
									dataList.addAll(pageDataList);
								}
								sendMessage(1, null);
							} else {
								sendMessage(0, msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							sendMessage(0,
									DefaultImageGridActivity.this.getResources()
											.getString(R.string.connect_err));
						}
						// Sent after both success and failure, so the refresh indicator stops in
						// every case.
						sendMessage(2, null);
					}
				});

	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return dataList.size();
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
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_grid_default, parent, false);
				holder.imageView = (SimpleImageView) convertView
						.findViewById(R.id.iv_grid_default_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each bind loads the real image again; on completion the bitmap is saved on a new
			// thread and the URI is marked selectable only after the save returns.
			final DefaultImage data = dataList.get(position);
			final String imageUri = data.getRealImage();
			ImageLoader.getInstance().loadImage(imageUri,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(final String imageUri,
								View view, final Bitmap bitmap) {
							// save the loaded image to disk and mark it as available
							new Thread(new Runnable() {
								@Override
								public void run() {
									BitmapUtil.saveBitmap2file(bitmap,
											imageUri);
									map.put(imageUri, "true");
								}
							}).start();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			// Puts the image into the cell; the loadImage call above only feeds the disk copy and
			// the map flag.
			ImageUtil.setImageDefault(holder.imageView, data.getRealImage());
			return convertView;
		}
	};

	private class Holder {
		SimpleImageView imageView;
	}

	/**
	 * Codes: 0 shows obj as an error toast, 1 refreshes the list and footer, 2 ends the refresh.
	 */
	private void sendMessage(int type, Object obj) {
		Message msg = Message.obtain();
		msg.what = type;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	private static class MyHandler extends Handler {
		WeakReference<DefaultImageGridActivity> reference;

		MyHandler(DefaultImageGridActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultImageGridActivity activity = reference.get();
				String msgStr = (String) msg.obj;
				switch (msg.what) {
				case 0:
					ToastUtil.getToastError(msgStr, activity);
					break;
				case 1:
					activity.adapter.notifyDataSetChanged();
					// isEnd 0 means more pages remain, so the load-more footer is shown.
					if (activity.pagination.getIsEnd() == 0) {
						activity.listView.setCanShowFooter(true);
					} else {
						activity.listView.setCanShowFooter(false);
					}
					break;
				case 2:
					activity.listView.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
