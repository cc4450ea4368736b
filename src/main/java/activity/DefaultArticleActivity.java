/*
 * Shows a paged list of default articles with pull-to-refresh in both directions: pulling down
 * loads page 1 and pulling up loads the page after the last one received. Each server reply is
 * parsed on the callback into dataList and pagination, then a numbered message to MyHandler either
 * replaces the adapter's data (first page) or appends to it. The message that ends the refresh
 * animation always follows.
 */
package activity;

import adapter.HotAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.orange.maichong.bean.ArticleApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;

public class DefaultArticleActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private View leftView;
    private MyHandler handler = new MyHandler(this);
    private List<ArticleApi> dataList;
    private HotAdapter adapter;
    private Pagination pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_article);
        findViews();
        setAction();
        init();
        // Called after init so the refresh listener is already attached when the list enters its
        // refreshing state.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        leftView = findViewById(R.id.iv_history_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_default_article);
    }

    @Override
    public void setAction() {
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (MeizuUtil.hasSmartBar) {
            findViewById(R.id.iv_history_left).setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        // BOTH enables pull-down for reloading and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter starts with an empty list; later pages reach it through updateData and
        // addData, not through this list object.
        dataList = new ArrayList<>();
        adapter = new HotAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getDefaultArticle(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Pull-up does nothing until one page has loaded successfully; e.g. after page 2
                // arrives it requests page 3.
                if (pagination != null) {
                    getDefaultArticle(pagination.getPage() + 1);
                }
            }
        });
    }

    private void getDefaultArticle(int page) {
        HttpUtil.getDefaultArticle(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // dataList is replaced by only the page just received, which the handler
                        // then either sets as the whole list or appends.
                        dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // The server's page number decides the message: page 1 replaces the
                        // adapter's contents (3), any later page is appended (4).
                        if (pagination.getPage() == 1) {
                            sendMessage(3, null);
                        } else {
                            sendMessage(4, null);
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                } finally {
                    // Sent in every outcome and after the data or error message, so the handler
                    // applies the data before the refresh indicator is cleared.
                    sendMessage(6, null);
                }
            }
        });
    }

    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static with a weak reference so pending messages do not keep the activity alive; if it is
     * gone, the resulting exception is caught and printed.
     */
    private static class MyHandler extends Handler {
        WeakReference<DefaultArticleActivity> reference;

        MyHandler(DefaultArticleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final DefaultArticleActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 3:
                        activity.adapter.updateData(activity.dataList);
                        // An isEnd of 0 means more pages exist, so the footer may show; any other
                        // value hides it.
                        if (activity.pagination.getIsEnd() == 0) {
                            activity.listView.setCanShowFooter(true);
                        } else {
                            activity.listView.setCanShowFooter(false);
                        }
                        break;
                    case 4:
                        if (activity.pagination.getIsEnd() == 0) {
                            activity.listView.setCanShowFooter(true);
                        } else {
                            activity.listView.setCanShowFooter(false);
                        }
                        // Appends the latest page below the rows already shown.
                        activity.adapter.addData(activity.dataList);
                        break;
                    case 6:
                        // Ends the pull-down or pull-up animation; it is reached whether or not
                        // the request succeeded.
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
