/*
 * Shows a paged, pull-to-refresh list of reprint notices, where each row reads as a user having
 * reprinted an article into a mook, and the nickname, article title and mook title are colored and
 * open their links when tapped. onCreate wires the views and the refresh listener, then puts the
 * list into its refreshing state; each refresh calls getReprints. The HTTP callback parses the
 * JSON, replaces or extends dataList, updates pagination, and posts numbered messages to MyHandler
 * instead of touching views itself. The handler shows error toasts (0), redraws the adapter and
 * footer (1) and ends the refresh animation (2). dataList and pagination are shared by the
 * callback, the adapter and the handler.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.MainShowArticle;
import bean.Pagination;
import com.orange.maichong.bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.ThemeDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.ClickSpan;
import widget.SimpleCircleImageView;

/**
 * 转载提醒
 */

public class ReprintActivity extends BaseActivity {
    private View left;
    private PullToRefreshListView listView;

    //数据
    private List<MainShowArticle> dataList;//数据集合
    private Pagination pagination;//分页
    private String token;//token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprint_notice);
        findViews();
        setAction();
        init();
        // Called last, so the adapter and the refresh listener that init sets are already attached
        // when refreshing starts.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
        // BOTH enables pulling down as well as pulling up, which the listener maps to reloading
        // page 1 or loading the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//刷新模式
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);

        if (MeizuUtil.hasSmartBar) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the header
            // does not shift on these devices.
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        // The token is read once here, so a later change of user is not picked up until the
        // activity is recreated.
        token = UserDao.getToken(this);
        // adapter and onRefreshListener are field initializers, which run when the activity is
        // constructed, so they are non-null by the time init uses them.
        listView.setAdapter(adapter);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down always asks for page 1, and the callback replaces the whole list when page
            // 1 comes back.
            getReprints(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Loading more needs the page number from an earlier response, so the first page is
            // requested instead until one has arrived.
            if (pagination != null) {
                getReprints(pagination.getPage() + 1);
            } else {
                getReprints(1);
            }
        }
    };

    /**
     * 获取转载列表
     */
    private void getReprints(int page) {
        List<Object> list = new ArrayList<>();
        list.add(token);
        list.add(page);
        list.add(20);//一页数量固定多少

        // Only the page number goes to the request, and the callback below handles both success
        // and failure.
        HttpUtil.getReprints(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {

                    // Expected shape: an object with "code", "msg" and "data", where "data" holds
                    // a "pagination" object and a "list" array; a missing key throws and ends in
                    // the catch block.
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // The branch follows the page in the response, not the page that was
                        // requested: if page 3 is requested but the reply says page 1, the list is
                        // replaced instead of appended to.
                        if (pagination.getPage() == 1) {
                            // This swaps in a new list object; the adapter reads the dataList
                            // field on every call, so it sees the replacement after the next
                            // notifyDataSetChanged.
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowArticle.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowArticle.class));
                        }
                        // Sent only after pagination is assigned, because the handler reads
                        // pagination.getIsEnd() for this message.
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, not only network trouble, is reported with the same
                    // connection-error text.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }

                // Sent on every path, after any 0 or 1 message; the handler processes them in
                // order, so the refresh indicator stops after the list or the error has been
                // handled.
                sendMessage(2, null);
            }
        });

    }

    /**
     * adapter
     */
    private BaseAdapter adapter = new BaseAdapter() {
        //点击杂志标题的点击事件
        private ClickSpan magazineClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                // The three click spans are shared by all rows, so each one finds its item through
                // the row position that getView stores as the text view's tag.
                int p = (int) widget.getTag();
                String link = dataList.get(p).getReservedMook().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                // The link is opened with the generic VIEW action, leaving it to whichever app
                // handles the URI.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        //点击一次文章标题的点击事件
        private ClickSpan articleClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (int) widget.getTag();
                String link = dataList.get(p).getArticle().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        //点击一次名字的点击事件
        private ClickSpan nameClick = new ClickSpan() {
            @Override
            public void onClick(View widget) {
                int p = (int) widget.getTag();
                String link = dataList.get(p).getReservedUser().getLink();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {
            // Before the first response pagination is null and the list shows no rows; once a
            // response has arrived with no items, a single placeholder row is shown instead.
            if (dataList.size() == 0 && pagination != null) {
                return 1;
            } else {
                return dataList.size();
            }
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
            Holder holder;
            // Rows are recycled: a fresh view gets a Holder stored in its tag, and a reused view
            // gets its Holder back without repeated findViewById calls.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_reprint, parent, false);
                holder = new Holder();
                holder.contentView = (TextView) v.findViewById(R.id.tv_reprint);
                holder.iconView = (SimpleCircleImageView) v.findViewById(R.id.iv_reprint_icon);
                holder.timeView = (TextView) v.findViewById(R.id.tv_reprint_time);
                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            // Same test as in getCount, so the placeholder appears only as the single row of an
            // empty, already-loaded list.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_reprint);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                MainShowArticle mainShowArticle = dataList.get(position);
                // Text is "nickname reprint_le title to mookTitle". The nickname span starts at 0
                // and the mook span is counted back from the end: with a 20-character content and
                // mook title "Cup", it covers 17 to 20.
                String content = mainShowArticle.getReservedUser().getNickname() +
                        " " + getResources().getString(R.string.reprint_le) +
                        " " + mainShowArticle.getArticle().getTitle() +
                        " " + getResources().getString(R.string.to) + " " +
                        mainShowArticle.getReservedMook().getTitle();
                SpannableString ss = new SpannableString(content);

                // Both branches color the same three ranges; only the color differs with the
                // stored theme.
                if (ThemeDao.getTheme(ReprintActivity.this).equals(Theme.DARK)) {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)),
                            0, mainShowArticle.getReservedUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    // indexOf finds the first occurrence of the article title in content, so the
                    // span lands on the earliest match of that text.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)),
                            content.indexOf(mainShowArticle.getArticle().getTitle()),
                            content.indexOf(mainShowArticle.getArticle().getTitle()) + mainShowArticle.getArticle().getTitle().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)),
                            content.length() - mainShowArticle.getReservedMook().getTitle().length(),
                            content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                } else {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)),
                            0, mainShowArticle.getReservedUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)),
                            content.indexOf(mainShowArticle.getArticle().getTitle()),
                            content.indexOf(mainShowArticle.getArticle().getTitle()) + mainShowArticle.getArticle().getTitle().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)),
                            content.length() - mainShowArticle.getReservedMook().getTitle().length(),
                            content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                }

                // The click spans use the same ranges as the color spans, so exactly the colored
                // words are the tappable ones.
                ss.setSpan(nameClick, 0, mainShowArticle.getReservedUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(articleClick, content.indexOf(mainShowArticle.getArticle().getTitle()),
                        content.indexOf(mainShowArticle.getArticle().getTitle()) + mainShowArticle.getArticle().getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(magazineClick, content.length() - mainShowArticle.getReservedMook().getTitle().length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(ss);
                // Read back by the click spans to pick this row's item from dataList.
                holder.contentView.setTag(position);
                // LinkMovementMethod routes taps on the text to its clickable spans; the spans
                // alone do not react to touches.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

                // Shown as year, month and day separated by dots.
                holder.timeView.setText(TimeUtil.getTime(mainShowArticle.getReservedTime(), "yyyy.MM.dd"));

                ImageUtil.setImage(holder.iconView, mainShowArticle.getReservedUser().getAvatar());
            }

            return v;
        }

    };

    /**
     * holder
     */
    private class Holder {
        /**
         * Caches the row's child views; empty and notEmpty are alternated so one layout serves
         * both the placeholder and a normal notice.
         */
        View empty, notEmpty;
        TextView emptyTv;
        TextView contentView, timeView;
        SimpleCircleImageView iconView;
    }

    /**
     * handler
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Message.obtain reuses a pooled message; what selects the case in MyHandler and obj carries
     * the toast text for case 0.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static and holding only a weak reference, so messages still in the queue do not keep a
     * finished activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<ReprintActivity> reference;

        MyHandler(ReprintActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The activity may already be collected; the resulting exception is caught and
                // printed below rather than crashing.
                ReprintActivity activity = reference.get();
                // obj is a String only for case 0; for cases 1 and 2 it is null, which the cast
                // allows.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 1 hides the footer on the last page; any other value keeps
                        // it so a further pull-up can load the next page.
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
