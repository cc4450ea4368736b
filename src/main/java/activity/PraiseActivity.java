/*
 * Shows a paged list of RecommendApi entries fetched through HttpUtil.getPraise. Pull-down reloads
 * page 1, and pull-up asks for the page after the last one received. Each response is parsed into
 * the shared dataList and pagination fields, and the callback posts numbered messages to
 * MyHandler, which refreshes the list, toggles the load-more footer and ends the pull animation.
 * Each row builds one tappable line from the user's nickname, the action and the title. A tap on
 * the avatar, the name or the title opens the matching link through an ACTION_VIEW intent.
 * onCreate puts the list into its refreshing state only after views, listeners and adapter are in
 * place.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Pagination;
import bean.RecommendApi;
import com.orange.maichong.bean.Theme;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.MsgCountDao;
import db.ThemeDao;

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
import com.orange.maichong.widget.NormalListView;
import widget.SimpleCircleImageView;

public class PraiseActivity extends BaseActivity {

    private View left;
    private TextView titleTextView;
    /**
     * Pull-to-refresh wrapper. getRefreshableView gives the inner list that holds the rows.
     */
    private PullToRefreshListView listView;
    /**
     * Every entry loaded so far, in page order. A page-1 response replaces the whole list object,
     * and later pages append to it.
     */
    private List<RecommendApi> dataList;
    /**
     * Last pagination block the server returned. It is null until the first successful response,
     * so until then pull-up loads nothing and the empty placeholder stays hidden.
     */
    private Pagination pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        findViews();
        setAction();
        init();
        // init has already attached the adapter and the refresh listener, so the list enters its
        // refreshing state with both in place.
        listView.setRefreshing();
        MsgCountDao.cleanPraise(this);
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
        // A divider height of 0 removes the lines between rows. Mode.BOTH enables both the
        // pull-down and the pull-up gestures.
        listView.getRefreshableView().setDividerHeight(0);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);
        titleTextView.setText(getResources().getString(R.string.prise));
        // When hasSmartBar is set, the back view is hidden but keeps its space, because it is made
        // INVISIBLE rather than GONE.
        if (MeizuUtil.hasSmartBar){
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // An empty list with a null pagination makes getCount return 0, so nothing shows before
        // the first response.
        dataList = new ArrayList<>();
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Pull-down always restarts at page 1, which makes the callback replace dataList
                // instead of appending.
                getPraise(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // The next page number follows the last response, so after page 3 a pull-up
                // requests page 4. Before any response there is no page to follow, and the gesture
                // loads nothing.
                if (pagination != null) {
                    getPraise(pagination.getPage()+1);
                }
            }
        });
    }

    /**
     * Whether a response replaces or extends dataList depends on the page number inside the
     * response's pagination, not on the page argument passed here.
     */
    private void getPraise(int page){
        // This callback runs on the main thread. It tells the adapter of new data as it sets it,
        // so a layout before the handler's turn shows no stale rows. Handler messages: 0 shows an
        // error toast, 1 refreshes the data, 2 ends the refresh.
        HttpUtil.getPraise(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {

                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // Any code other than 0 sends the server's msg on to be shown as an error
                    // toast.
                    if (code == 0) {
                        // pagination is stored before message 1 is sent, because handling that
                        // message reads isEnd from it.
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);

                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), RecommendApi.class);
                            sendMessage(1, null);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), RecommendApi.class));
                            sendMessage(1, null);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        sendMessage(0,msg);
                    }
                } catch (Exception e) {
                    sendMessage(0,getResources().getString(R.string.connect_err));
                    e.printStackTrace();
                }
                // Message 2 is sent after success and after both error paths, so the pull
                // animation ends every time.
                sendMessage(2,null);
            }
        });
    }

    @Override
    public void finish() {
        // Any call to finish on this activity reports result code 0 before closing, whatever
        // triggered it.
        setResult(0);
        super.finish();
    }

    /**
     * Takes a pooled Message from Message.obtain and queues it on handler, whose handleMessage
     * does the UI steps. o is the toast text or null.
     */
    private void sendMessage(int what, Object o){
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // one placeholder row once loaded with no results
            return dataList.size() == 0&&pagination != null? 1 : dataList.size();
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
            // Each row shows either the empty placeholder or an entry. Both use one layout whose
            // empty and not_empty sections are toggled every time, since views are recycled.
            Holder holder;
            if (v == null){
                v = getLayoutInflater().inflate(R.layout.item_message_second1,parent,false);
                holder = new Holder();
                holder.contentTextView = (TextView) v.findViewById(R.id.tv_message_content);
                holder.iconImageView = (SimpleCircleImageView) v.findViewById(R.id.iv_message_second1);
                holder.timeTextView = (TextView) v.findViewById(R.id.tv_message_time_second1);

                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);

                v.setTag(holder);
            }else{
                holder = (Holder) v.getTag();
            }

            // This matches getCount: the placeholder appears only as row 0, after a response that
            // carried no entries.
            if (position == 0 && dataList.size() == 0&&pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_praise);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                RecommendApi recommendApi = dataList.get(position);
                ImageUtil.setImage(holder.iconImageView,recommendApi.getRecommendUser().getAvatar());
                holder.timeTextView.setText(TimeUtil.getTime(recommendApi.getCreatedAt(),"yyyy.MM.dd"));
                // The avatar and the content text both carry the row position as their tag. The
                // click handlers use it to look up the entry in dataList.
                holder.iconImageView.setTag(position);
                holder.iconImageView.setOnClickListener(onClickListener);

                // Nickname, action and title are joined with spaces. For example, "Ann", "liked"
                // and "Tea" give "Ann liked Tea". The name span covers 0–3 and the title span
                // covers 10–13.
                String content = recommendApi.getRecommendUser().getNickname() + " " + recommendApi.getAction() + " " + recommendApi.getTitle();
                SpannableString ss = new SpannableString(content);
                // The highlight colour follows the stored theme: darkBlue for the dark theme,
                // color1 otherwise. The colour spans cover the same ranges as the click spans set
                // below.
                if (ThemeDao.getTheme(PraiseActivity.this).equals(Theme.DARK)){
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)), 0, recommendApi.getRecommendUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The title range is counted back from the end of content, so it stays correct
                    // whatever the length of the action text.
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkBlue)), content.length() - recommendApi.getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)), 0, recommendApi.getRecommendUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color1)), content.length() - recommendApi.getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // nameClick and articleClick are single objects shared by all rows. They tell rows
                // apart by the tag of the view passed to onClick, which is set just below.
                ss.setSpan(nameClick, 0, recommendApi.getRecommendUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(articleClick, content.length() - recommendApi.getTitle().length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.contentTextView.setText(ss);
                holder.contentTextView.setTag(position);
                // LinkMovementMethod routes touches on the text to its clickable spans; without it
                // the name and the title would not react.
                holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            return v;
        }
    };

    /**
     * Avatar taps open the user's link. The position from the tag picks the entry, and the link is
     * parsed into a Uri for an ACTION_VIEW intent.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int p = (int) v.getTag();
            String link = dataList.get(p).getRecommendUser().getLink();
            Uri uri = Uri.parse(link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }
    };

    /**
     * Title taps open the entry's own link rather than the user's.
     */
    private ClickSpan articleClick = new ClickSpan() {
        @Override
        public void onClick(View widget) {
            int p = (int) widget.getTag();
            String link = dataList.get(p).getLink();
            Uri uri = Uri.parse(link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }
    };

    /**
     * Name taps open the same user link as an avatar tap.
     */
    private ClickSpan nameClick = new ClickSpan() {
        @Override
        public void onClick(View widget) {
            int p = (int) widget.getTag();
            String link = dataList.get(p).getRecommendUser().getLink();
            Uri uri = Uri.parse(link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            startActivity(intent);
        }
    };

    private class Holder{
        SimpleCircleImageView iconImageView;
        TextView timeTextView;
        TextView contentTextView;
        View empty;
        View notEmpty;
        TextView emptyTv;
    }

    /**
     * Created during field initialisation of the activity, so the handler is bound to the main
     * thread's looper and handleMessage runs there.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a closed activity
     * in memory. If the activity is gone, get returns null, and the resulting exception is caught
     * below, dropping the message.
     */
    private static class MyHandler extends Handler {
        WeakReference<PraiseActivity> reference;

        MyHandler(PraiseActivity activity) {
            this.reference = new WeakReference<PraiseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                PraiseActivity activity = reference.get();
                // obj is a String or null for every message this class sends, so the cast holds.
                String msgString = (String) msg.obj;

                switch (msg.what) {

                    case 0:
                        ToastUtil.getToastError(msgString,activity);
                        break;
                    case 1:
                        // The callback always sets pagination before sending message 1, so
                        // pagination is not null here.
                        activity.adapter.notifyDataSetChanged();
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 2:
                        // Ends the pull animation for both pull-down and pull-up.
                        activity.listView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
