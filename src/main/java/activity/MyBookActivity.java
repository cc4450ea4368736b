/*
 * Lists books (PookApi items) fetched page by page through HttpUtil.myBooks, and returns the
 * tapped book's link and title to the caller as extras "p" and "bn" with result code 18. Pull-down
 * loads page 1 and pull-up loads the page after the last one reported. The response callback
 * replaces or appends dataList by the page the server reports, then posts messages to MyHandler,
 * which redraws the list, sets the footer and stops the refresh indicator. pagination stays null
 * until the first successful response; pull-up and the empty placeholder both test for that.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Pagination;
import bean.PookApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;
import widget.SimpleImageView;

public class MyBookActivity extends BaseActivity {
    /**
     * Null until a successful response. While null, getCount falls through to dataList.size() and
     * a pull-up only stops the indicator.
     */
    private Pagination pagination;
    private List<PookApi> dataList;
    private Dialog loadingDialog;
    private PullToRefreshListView listView;
    private View left;
    /**
     * Created during field initialisation on the main thread, so its messages are handled there.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_books);
        findViews();
        setAction();
        init();
        // setRefreshing runs after init, so the refresh listener is already attached when the list
        // enters the refreshing state.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_my_book_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_my_book);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        listView.getRefreshableView().setDividerHeight(0);
        // BOTH turns on pull-down for page 1 and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 turns the list row into a dataList index past one leading row. With
                // no books the placeholder row sits at position 1, and 0 < 0 fails, so tapping it
                // returns nothing.
                if (position - 1 < dataList.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("p", dataList.get(position - 1).getLink());
                    intent.putExtra("bn", dataList.get(position - 1).getTitle());
                    // The caller receives result code 18 with the book link under "p" and its
                    // title under "bn".
                    setResult(18, intent);
                    finish();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getMyBooks(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // With no page known yet, pull-up only stops the refresh indicator.
                if (pagination != null) {
                    getMyBooks(pagination.getPage() + 1);
                } else {
                    // Message 2 ends the refresh animation that the pull started.
                    sendMessage(2, null);
                }
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Before the first response pagination is null, so this gives zero rows and no
            // placeholder. After an empty response it gives one placeholder row.
            return (dataList == null || dataList.size() == 0) && pagination != null ? 1 : dataList.size();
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
                convertView = getLayoutInflater().inflate(R.layout.item_my_book, parent, false);
                holder.imageView = (SimpleImageView) convertView.findViewById(R.id.iv_my_book);
                holder.title = (TextView) convertView.findViewById(R.id.tv_my_book_title);
                holder.author = (TextView) convertView.findViewById(R.id.tv_my_book_author);
                holder.time = (TextView) convertView.findViewById(R.id.tv_my_book_time);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Same condition as the placeholder case in getCount, so that single row shows the
            // empty-books message.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_book);
            } else {
                // Recycled views keep their Holder, so both halves have their visibility set on
                // every call.
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                PookApi book = dataList.get(position);
                ImageUtil.setImage(holder.imageView, book.getBgsrc());
                holder.title.setText(book.getTitle());
                holder.author.setText(book.getAuthor().getNickname());
                // Prefixes the create_time string to the creation time formatted by
                // TimeUtil.getTime as "yyyy.MM.dd".
                holder.time.setText(MyBookActivity.this.getResources().getString(R.string.create_time) +
                        TimeUtil.getTime(book.getCreatedAt(), "yyyy.MM.dd"));
            }
            return convertView;
        }
    };

    /**
     * Page numbers start at 1: pull-down asks for 1 and pull-up for the last reported page + 1.
     * After a response with page 2, for example, pull-up requests 3 and its list is appended.
     */
    private void getMyBooks(int page) {
        HttpUtil.myBooks(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data")
                                .getString("pagination"), Pagination.class);
                        // The page the server reports decides the update: page 1 replaces
                        // dataList, and any other page appends to it.
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), PookApi.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), PookApi.class));
                        }
                        sendMessage(1, null);
                    } else {
                        // A non-zero code shows the server's msg as an error toast.
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or missing-field failure shows the connect_err string instead.
                    sendMessage(0, MyBookActivity.this.getResources().getString(R.string.connect_err));
                }
                // Sent after the result message on every path, so the list is redrawn before the
                // refresh indicator stops.
                sendMessage(2, null);
            }
        });
    }

    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private class Holder {
        SimpleImageView imageView;
        TextView title;
        TextView author;
        TextView time;
        View empty;
        View notEmpty;
        TextView emptyTv;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. If
     * the activity has been collected, the null from reference.get() causes an exception that is
     * caught and logged.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyBookActivity> reference;

        MyHandler(MyBookActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MyBookActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        // Only shows the toast; the response callback has already dismissed the
                        // loading dialog.
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // The load-more footer stays available only while the server's isEnd is
                        // not 1.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 2:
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
