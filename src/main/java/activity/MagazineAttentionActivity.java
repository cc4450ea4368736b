/*
 * Shows a paged list of users fetched from the server for the "id" parameter of the launching
 * intent's "url" extra, inside a pull-to-refresh list. Pull-down asks for page 1 and replaces the
 * list, while pull-up asks for the next page and appends to it. Network callbacks report results
 * through sendMessage as numbered messages to MyHandler, which refreshes the adapter, toggles the
 * footer, shows errors and ends the refresh animation. Tapping a row opens that user's link as a
 * view intent, and the follow and unfollow requests flip a user's followed flag before redrawing
 * the list.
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
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleCircleImageView;

public class MagazineAttentionActivity extends BaseActivity {
    // 頂部的返回按鈕
    private View left;
    // 頂部的標題
    private TextView titleTextView;
    // 下拉刷新的ListView
    private PullToRefreshListView listView;
    // 跳轉連結
    private String link;
    // 數據實體
    private List<User> dataList;
    // 連結參數的集合
    private HashMap<String, Object> hashMap;
    // 加載提示框
    private Dialog loadingDialog;
    // 分頁信息
    private Pagination pagination;
    /**
     * Reads dataList directly, so replacing or appending to dataList only shows on screen after
     * the handler calls notifyDataSetChanged.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Holder holder;

            // A row is inflated and its child views are cached in a Holder only when no recycled
            // view is passed in; a recycled row reuses the Holder stored in its tag.
            if (null == convertView) {
                convertView = MagazineAttentionActivity.this.getLayoutInflater().inflate(
                        R.layout.item_attention, parent, false);

                holder = new Holder();

                holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_message_content_second2);
                holder.noteTextView = (TextView) convertView.findViewById(R.id.tv_message_note_second2);
                holder.iconImageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_second1);
                holder.genderImageView = (ImageView) convertView.findViewById(R.id.tv_message_gender_second2);
                holder.rzView = (ImageView) convertView.findViewById(R.id.iv_attention_gou);
                holder.attentionView = (TextView) convertView.findViewById(R.id.tv_message_attention);
                holder.empty = convertView.findViewById(R.id.empty);


                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.empty.setVisibility(View.GONE);

            final User user = dataList.get(position);

            holder.nameTextView.setText(user.getNickname());
            holder.noteTextView.setText(user.getSignature());
            ImageUtil.setImage(holder.iconImageView, user.getAvatar());

            // The label is made visible again first because a recycled row may have been hidden by
            // an earlier user with no gender.
            holder.genderImageView.setVisibility(View.VISIBLE);

            // Gender codes: null or "0" hides the label, "1" shows the male label, and any other
            // value shows the female label.
            if (user.getGender() == null || user.getGender().equals("0")) {
                holder.genderImageView.setVisibility(View.GONE);
            } else if (user.getGender().equals("1")) {
                holder.genderImageView.setImageResource(R.mipmap.male_label);
            } else {
                holder.genderImageView.setImageResource(R.mipmap.female_label);
            }

            // Only type "2" shows the rzView badge; a null type would throw here.
            if (user.getType().equals("2")) {
                holder.rzView.setVisibility(View.VISIBLE);
            } else {
                holder.rzView.setVisibility(View.GONE);
            }

            holder.attentionView.setText("\u8fdb\u5165\u4e3b\u9875");

            return convertView;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // init creates dataList before setAdapter, so the count is 0 rather than failing before
        // the first load.
        public int getCount() {
            return dataList.size();
        }
    };

    /**
     * Holds the activity only weakly so queued messages don't keep a finished activity alive; if
     * it was collected, get returns null and the resulting exception is caught and printed below.
     */
    private static class MyHandler extends Handler {
        WeakReference<MagazineAttentionActivity> reference;

        MyHandler(MagazineAttentionActivity activity) {
            reference = new WeakReference<MagazineAttentionActivity>(activity);
        }

        public void handleMessage(Message msg) {

            try {
                MagazineAttentionActivity activity = reference.get();

                String msgString = (String) msg.obj;

                // Codes: 0 is a failure carrying a message string, 1 is a page loaded, 2 is a
                // follow state change, and 3 is the end of a list request.
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 1 hides the footer so no further page is offered; any other
                        // value shows it again.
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
                        // Message 3 is sent after every list response, success or failure, so the
                        // refresh indicator always stops.
                        activity.listView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private MyHandler handler = new MyHandler(this);

    /**
     * Views must be found before setAction and init use them; setRefreshing is relied on to start
     * the first load through the refresh listener, since only the listeners call getAttends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        findViews();
        setAction();
        init();

        listView.setRefreshing();
    }

    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
    }

    public void setAction() {
        ClickUtil.finishActivity(left, this);
        titleTextView.setText("\u8ba2\u9605");
        // 魅族有smartbar時隱藏返回按鈕
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    public void init() {
        dataList = new ArrayList<>();
        // 获取url
        link = getIntent().getStringExtra("url");
        // 获取url中的参数
        hashMap = SchemeUtil.getUrlMap(link);
        // loading提示框
        loadingDialog = DialogUtil.createLoadingDialog(this);
        // Removes the divider lines between rows.
        listView.getRefreshableView().setDividerHeight(0);
        listView.setAdapter(adapter);
        // 开启上拉和下拉刷新
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down always restarts from page 1; pull-up asks for the page after the last one
        // received.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getAttends(1);
            }

            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // pagination stays null until the first successful response, so a pull-up before
                // that sends no request.
                if (pagination != null) {
                    getAttends(pagination.getPage() + 1);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of dataList, so position 1 opens the user at
                // index 0.
                Uri uri = Uri.parse(dataList.get(position - 1).getLink());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * The link must carry an "id" parameter; without it toString throws before any request is
     * sent.
     */
    private void getAttends(int page) {
        HttpUtil.getMagazineAttention(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {

            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Dismissed on every response, covering a dialog left showing by follow or
                // unFollow.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    // 返回码
                    int code = resultJson.getInt("code");
                    // 返回描述
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"),
                                Pagination.class);
                        // The page number in the server's answer decides: for page 1 dataList is
                        // replaced by a new list, so pulling down after three pages leaves only
                        // the first; any later page is appended.
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"),
                                    User.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"),
                                    User.class));
                        }

                        // Marks every user in the whole list as followed, including those from
                        // earlier pages.
                        for (User user : dataList) {
                            user.setFollowed(true);
                        }

                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Bad JSON or a missing field is reported with the generic connect error
                    // string instead of the server's message.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }


                // Queued after message 0 or 1, so the handler applies the result before ending the
                // refresh.
                sendMessage(3, null);
            }
        });
    }

    /**
     * Shows the loading dialog, which the callback dismisses first; on code 0 the user is marked
     * followed and message 2 redraws the rows, otherwise the server's message is shown.
     */
    private void follow(final User user) {
        loadingDialog.show();

        HttpUtil.addFollow(user.getId(), "user", new HttpUtil.HttpRespond() {

            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {

                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    // 返回码
                    int code = resultJson.getInt("code");
                    // 返回描述
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        user.setFollowed(true);

                        sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Mirrors follow, but clears the followed flag on success.
     */
    private void unFollow(final User user) {
        loadingDialog.show();

        HttpUtil.cancelFollow(user.getId(), "user", new HttpUtil.HttpRespond() {

            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {

                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    // 返回码
                    int code = resultJson.getInt("code");
                    // 返回描述
                    String msg = resultJson.getString("msg");

                    if (code == 0) {
                        user.setFollowed(false);

                        sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Wraps the code and payload in a pooled Message; the handler casts obj to String, so only
     * strings or null are passed.
     */
    private void sendMessage(int what, Object o) {
        Message m = Message.obtain();
        m.what = what;
        m.obj = o;
        handler.sendMessage(m);
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    private class Holder {
        SimpleCircleImageView iconImageView;
        ImageView genderImageView;
        TextView nameTextView;
        TextView noteTextView;
        ImageView rzView;
        TextView attentionView;
        View empty;
    }

    /**
     * Acts only when the opened link equals the logged-in user's link; it expects the clicked
     * view's tag to hold an Integer index into dataList and toggles follow based on the user's
     * current flag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            // 判断是否是个人中心
            if (link.equals(UserDao.getLoginUser(MagazineAttentionActivity.this).getLink())) {
                int position = (Integer) v.getTag();

                User user = dataList.get(position);

                if (user.isFollowed()) {
                    unFollow(user);
                } else {
                    follow(user);
                }
            }
        }
    };

}
