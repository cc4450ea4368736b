/*
 * Shows a two-column grid of default images loaded page by page. Pull-down reloads from page 1 and
 * pull-up requests the next page. getImageList parses each response into dataList, replacing it
 * for page 1 and appending otherwise, then posts numbered messages to MyHandler. The handler
 * refreshes the adapter, sets the footer and ends the refresh. Tapping an image opens its link
 * with ACTION_VIEW, and a result code of 15 from that activity is passed back to this activity's
 * caller before it finishes.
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
import android.widget.GridView;
import android.widget.TextView;

import bean.DefaultImage;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

import widget.SimpleRadiusSquareImageView;

public class DefaultImageActivity extends BaseActivity {

    private View left;

    private PullToRefreshGridView listView;

    private List<DefaultImage> dataList;

    /**
     * Pagination of the last successful response; null until one arrives, which blocks pull-up
     * paging.
     */
    private Pagination pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_image);
        findViews();
        setAction();
        init();
        // Starts the first load once init has registered the refresh listener.
        listView.setRefreshing();
    }

    /**
     * The first argument is passed as the fixed string "0" on every request.
     */
    private void getImageList(int page) {
        HttpUtil.getDefaultImage("0", page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<DefaultImage> defaultImages = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), DefaultImage.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // For example, if page 2 returns 10 images, they are appended after page
                        // 1's rows; a page-1 response discards everything loaded before.
                        if (pagination.getPage() == 1) {
                            dataList = defaultImages;
                        } else {
                            dataList.addAll(defaultImages);
                        }
                        // Success sends 1 so the handler redraws the grid, a server error or parse
                        // failure sends 0 with a message, and 2 always follows to stop the
                        // refresh.
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(2, null);
            }

        });

    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_create_book_left);
        listView = (PullToRefreshGridView) findViewById(R.id.gv_default_image);
        // Both pull directions are enabled from the start; pull-up does nothing until a pagination
        // has been stored.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // dataList must exist before setAdapter, because the adapter's getCount reads it directly.
        dataList = new ArrayList<>();
        listView.getRefreshableView().setHorizontalSpacing(4);
        listView.getRefreshableView().setNumColumns(2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes straight into dataList.
                DefaultImage api = dataList.get(position);
                Uri uri = Uri.parse(api.getLink());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivityForResult(intent, 15);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getImageList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (pagination != null) getImageList(pagination.getPage() + 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Any result of 15 is forwarded with its data, and this
        // screen closes.
        if (resultCode == 15) {
            setResult(15, data);
            this.finish();
        }
    }

    /**
     * Reads the dataList field on every call, so replacing the list on page 1 takes effect at the
     * next notifyDataSetChanged.
     */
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
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled cells reuse the Holder stored in their tag instead of looking up their
            // child views again.
            Holder holder = null;
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_default_image, parent, false);
                holder.imageView = (SimpleRadiusSquareImageView) v.findViewById(R.id.iv_default);
                holder.textView = (TextView) v.findViewById(R.id.tv_default_title);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            DefaultImage defaultImage = dataList.get(position);
            ImageUtil.setImageDefault(holder.imageView, defaultImage.getImage());
            holder.textView.setText(defaultImage.getTitle());
            return v;
        }
    };

    private class Holder {
        SimpleRadiusSquareImageView imageView;
        TextView textView;
    }

    /**
     * Applies fetch results: 0 shows a toast error, 1 redraws the grid and sets the footer from
     * isEnd (0 means more pages), and 2 ends the refresh. The activity is held through a weak
     * reference.
     */
    private static class MyHandler extends Handler {
        WeakReference<DefaultImageActivity> reference;

        MyHandler(DefaultImageActivity activity) {
            reference = new WeakReference<DefaultImageActivity>(activity);
        }

        public void handleMessage(Message msg) {
            try {
                DefaultImageActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        if (activity.pagination.getIsEnd() == 0)
                            activity.listView.setCanShowFooter(true);
                        else
                            activity.listView.setCanShowFooter(false);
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

    /**
     * Created with the activity, so fetch callbacks can post to it.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Wraps a code and an optional object in a pooled Message for the handler.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
