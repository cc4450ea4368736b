/*
 * Shows a paged timeline in a pull-to-refresh sticky-header list. A pull-down loads page 1, and a
 * pull-up loads the page after the last one received. Each reply's list goes through
 * MessageUtil.getDynamics and then either replaces or extends dataList. MyHandler hands the list
 * and pagination to DynamicAdapter and shows the footer only while the server's isEnd is not 1.
 * Message 2 ends the refresh after every reply.
 */
package activity;

import adapter.DynamicAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import bean.Pagination;
import bean.RecommendApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshStickyListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.MessageUtil;
import utils.ToastUtil;

public class DynamicActivity extends BaseActivity {

    private View left;
    private TextView titleTextView;
    private PullToRefreshStickyListView listView;
    private List<RecommendApi> dataList;
    private String token;
    /**
     * Paging info from the latest successful reply; null until the first one arrives.
     */
    private Pagination pagination;
    private DynamicAdapter adapter;
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        findViews();
        setAction();
        init();
        // Puts the list into its refreshing state so the first page loads through the pull-down
        // listener.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
        listView = (PullToRefreshStickyListView) findViewById(R.id.lv_dynamic_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                getTimeLine(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Requests the next page; for example, after page 3 it asks for page 4. Without
                // pagination it only stops the spinner.
                if (pagination != null) {
                    getTimeLine(pagination.getPage() + 1);
                } else {
                    sendMessage(2, null);
                }
            }

        });

    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        titleTextView.setText(getResources().getString(R.string.dynamic));

        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        token = UserDao.getToken(this);
        // The adapter starts with pagination still null; handler case 1 passes the real value
        // later.
        adapter = new DynamicAdapter(this, pagination);
        listView.getRefreshableView().setDrawingListUnderStickyHeader(true);
        listView.getRefreshableView().setAdapter(adapter);
    }


    /**
     * Replace versus append is decided by the page number the server returns, not the one
     * requested. A page-1 reply replaces dataList, and any later page is appended.
     */
    private void getTimeLine(int page) {
        HttpUtil.getTimeLine(token, page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        List<RecommendApi> list = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), RecommendApi.class);
                        // Items are passed through MessageUtil.getDynamics before they are stored.
                        list = MessageUtil.getDynamics(list);
                        if (pagination.getPage() == 1) {
                            dataList = list;
                        } else {
                            dataList.addAll(list);
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after success and failure alike, so the spinner always stops.
                sendMessage(2, null);
            }
        });
    }

    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    /**
     * Applies reply results to the activity: 0 toasts an error, 1 pushes data and paging into the
     * adapter, 2 ends the refresh. A cleared weak reference leads to an exception that the outer
     * catch swallows.
     */
    private static class MyHandler extends Handler {
        WeakReference<DynamicActivity> reference;

        MyHandler(DynamicActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                DynamicActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.setPagination(activity.pagination);
                        activity.adapter.setDataList(activity.dataList);
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 1 marks the last page, so the footer is hidden and no
                        // further pull-up prompt is shown.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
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
