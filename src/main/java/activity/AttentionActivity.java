/*
 * Shows the list of users that one user follows, taken from the "url" intent extra, and lets the
 * signed-in owner of that list follow or unfollow each entry. A pull-to-refresh list loads pages
 * through getAttends: pulling down asks for page 1 and pulling up asks for the page after the
 * stored pagination. Network callbacks change the shared attentions list and pagination, then post
 * numbered messages to MyHandler. MyHandler redraws the adapter, shows errors and ends the
 * refresh. findViews, setAction and init must run before the first refresh, because the list,
 * adapter and listeners they set are used by it.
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
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;
import widget.SimpleCircleImageView;

public class AttentionActivity extends BaseActivity {

    private View                     left;
    private TextView                 titleTextView;
    private PullToRefreshListView    listView;
    private Dialog                   loadingDialog;
    /**
     * Data behind the adapter. A page-1 response replaces this list and later pages are appended
     * to it; the adapter reads the field on every call, so a replacement shows up after the next
     * notifyDataSetChanged.
     */
    private List<User>               attentions;

    /**
     * The "url" extra. It is parsed into hashMap and compared with the signed-in user's link
     * before a follow change is allowed.
     */
    private String                   link;
    /**
     * Stays null until the first successful response. Whether it is null decides if an empty list
     * shows a placeholder row or no rows at all.
     */
    private Pagination               pagination;
    /**
     * Query values parsed from link. Its "id" entry names the user whose list is fetched and is
     * compared with the signed-in user's id.
     */
    private HashMap<String, Object>  hashMap;

    /**
     * Draws either one placeholder row, when a load returned no users, or one row per user. Row
     * content depends on whether the list belongs to the signed-in user.
     */
    private BaseAdapter              adapter = new BaseAdapter() {

                                                 @Override
                                                 public View getView(int position, View convertView, ViewGroup parent) {
                                                     Holder holder;
                                                     // Rows are recycled, so each branch below sets
                                                     // visibility and text explicitly; otherwise a reused
                                                     // row would keep the last user's state.
                                                     if (convertView == null) {
                                                         convertView = getLayoutInflater().inflate(R.layout.item_message_second2, parent, false);
                                                         holder = new Holder();
                                                         holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_message_content_second2);
                                                         holder.noteTextView = (TextView) convertView.findViewById(R.id.tv_message_note_second2);
                                                         holder.iconImageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_second1);
                                                         holder.genderImageView = (ImageView) convertView.findViewById(R.id.tv_message_gender_second2);
                                                         holder.rzView = (ImageView) convertView.findViewById(R.id.iv_attention_gou);
                                                         holder.attentionView = (TextView) convertView.findViewById(R.id.tv_message_attention);
                                                         holder.empty = convertView.findViewById(R.id.empty);
                                                         holder.notEmpty = convertView.findViewById(R.id.not_empty);
                                                         holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);

                                                         convertView.setTag(holder);
                                                     } else {
                                                         holder = (Holder) convertView.getTag();
                                                     }

                                                     // getCount returns 1 in this case, so position 0 is
                                                     // the only row and it shows the empty message
                                                     // instead of a user.
                                                     if (position == 0 && attentions.size() == 0 && pagination != null) {
                                                         holder.empty.setVisibility(View.VISIBLE);
                                                         holder.notEmpty.setVisibility(View.GONE);
                                                         // The empty text differs for the signed-in user's
                                                         // own list and for someone else's list, judged by
                                                         // comparing the "id" value with the login user's id.
                                                         if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
                                                             holder.emptyTv.setText(R.string.empty_my_attention);
                                                         } else {
                                                             holder.emptyTv.setText(R.string.empty_other_attention);
                                                         }
                                                     } else {
                                                         holder.empty.setVisibility(View.GONE);
                                                         holder.notEmpty.setVisibility(View.VISIBLE);
                                                         User user = attentions.get(position);
                                                         holder.nameTextView.setText(user.getNickname());
                                                         holder.noteTextView.setText(user.getSignature());
                                                         ImageUtil.setImage(holder.iconImageView, user.getAvatar());
                                                         holder.genderImageView.setVisibility(View.VISIBLE);
                                                         // Gender null or "0" hides the icon, "1" shows the
                                                         // male label, and any other value shows the female
                                                         // label.
                                                         if (user.getGender() == null || user.getGender().equals("0")) {
                                                             holder.genderImageView.setVisibility(View.GONE);
                                                         } else {
                                                             if (user.getGender().equals("1")) {
                                                                 holder.genderImageView.setImageResource(R.mipmap.male_label);
                                                             } else {
                                                                 holder.genderImageView.setImageResource(R.mipmap.female_label);
                                                             }
                                                         }
                                                         // Only users of type 2 get the rzView mark.
                                                         if (user != null && user.getType() == 2) {
                                                             holder.rzView.setVisibility(View.VISIBLE);
                                                         } else {
                                                             holder.rzView.setVisibility(View.GONE);
                                                         }
                                                         // Follow toggling is offered only on the signed-in
                                                         // user's own list; other lists show a plain label
                                                         // with no listener attached here.
                                                         if (UserDao.LOGIN_USER != null && hashMap.get("id").toString().equals(UserDao.LOGIN_USER.getId())) {
                                                             // The row position is stored on the button so the
                                                             // shared listener can find which user was tapped.
                                                             holder.attentionView.setTag(position);
                                                             holder.attentionView.setOnClickListener(listener);
                                                             if (user.isFollowed())
                                                                 holder.attentionView.setText(R.string.attention_already);
                                                             else
                                                                 holder.attentionView.setText(R.string.add_attention);
                                                         } else {
                                                             holder.attentionView.setText("进入主页");
                                                         }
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
                                                     // Before any load, pagination is null and the count
                                                     // is 0. After a load with no users it is 1, the
                                                     // placeholder row. With 5 users it is 5.
                                                     return attentions.size() == 0 && pagination != null ? 1 : attentions.size();
                                                 }
                                             };

    /**
     * Shared by every follow button. It reads the row position from the view tag and sends the
     * opposite of the user's current follow state to the server.
     */
    private View.OnClickListener  listener   = new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     // Acts only when the opened link is the signed-in
                                                     // user's own link, which repeats the ownership check
                                                     // made when the button was drawn.
                                                     if (link.equals(UserDao.getLoginUser(AttentionActivity.this).getLink())) {
                                                         int position = (Integer) v.getTag();
                                                         User attention = attentions.get(position);
                                                         if (attention.isFollowed()) {// 取消关注
                                                             unFollow(attention);
                                                         } else {// 关注
                                                             follow(attention);
                                                         }
                                                     }
                                                 }

                                             };

    /**
     * Created along with the activity, so its messages run on the main thread. Network callbacks
     * change the views only through it.
     */
    private MyHandler        handler         = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // These must run in this order: init needs the views found by findViews, and the refresh
        // below needs the adapter and refresh listener set by init.
        findViews();
        setAction();
        init();

        // 加载数据
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        titleTextView.setText(getResources().getString(R.string.attention));

        // On devices with a smart bar, the back control is hidden but still takes up its space.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        attentions = new ArrayList<User>();

        // The list owner is identified only through this link's parsed query, so a link without an
        // "id" value leaves nothing to request.
        link = getIntent().getStringExtra("url");
        hashMap = SchemeUtil.getUrlMap(link);

        loadingDialog = DialogUtils.createLoadingDialog(this);

        listView.getRefreshableView().setDividerHeight(0);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getAttends(1);
            }

            // Nothing is requested until a first load has set pagination. With page 2 stored, this
            // asks for page 3.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                if (pagination != null)
                    getAttends(pagination.getPage() + 1);
            }

        });

        /**
         * 点击条目打开用户链接（position 减去列表头）
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list has only the placeholder row, so taps on it open nothing.
                if (attentions == null || attentions.size() == 0) {
                    return;
                } else {
                    String url = attentions.get(position - 1).getLink();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches one page of the owner's followed users and merges it into attentions. It then posts
     * 1 on success or 0 with a message on failure, and 3 in every case so the refresh indicator
     * stops.
     */
    private void getAttends(int page) {
        HttpUtil.getAttention(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // start is where this response's users begin. For page 1 it is 0; for page
                        // 3 with 40 users already loaded it is 40, so the loop below touches only
                        // indexes 40 and up.
                        int start = pagination.getPage() == 1 ? 0 : attentions.size();
                        if (pagination.getPage() == 1) {
                            attentions = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                        } else {
                            attentions.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class));
                        }
                        // Only the entries from this response are set to followed. Entries from
                        // earlier pages keep the state changed on this screen.
                        for (User user : attentions.subList(start, attentions.size())) {
                            user.setFollowed(true);
                        }
                        // Message 1 is posted before message 3, so the handler redraws and sets
                        // the footer before it ends the refresh.
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or missing fields land here and are shown as a connection
                    // error, leaving the current list and pagination as they were.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after both success and failure, so the pull indicator always finishes for a
                // response that reached this callback.
                sendMessage(3, null);
            }
        });
    }

    /**
     * Asks the server to follow the user. Only on code 0 does it change the local flag and post 2,
     * which redraws the row so it shows "already followed".
     */
    private void follow(final User attention) {
        HttpUtil.addFollow(attention.getId(), "user", new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // The same User object sits in attentions, so changing it here is enough
                        // for the redraw to show the new state.
                        attention.setFollowed(true);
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
     * Mirror of follow: on code 0 it clears the local flag and posts 2 so the button text switches
     * back to the add label.
     */
    private void unFollow(final User attention) {
        HttpUtil.cancelFollow(attention.getId(), "user", new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        attention.setFollowed(false);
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
     * Holds the activity weakly so that queued messages do not keep a closed screen in memory. Any
     * exception during handling, including from a cleared reference, is printed and dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<AttentionActivity> reference;

        public MyHandler(AttentionActivity attentionActivity) {
            reference = new WeakReference<AttentionActivity>(attentionActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AttentionActivity fragment = reference.get();
                String msgString = (String) msg.obj;
                // Codes: 0 shows an error toast, 1 redraws after a page load and sets the footer,
                // 2 redraws after a follow change, and 3 ends the pull-to-refresh state.
                switch (msg.what) {
                    case 0:
                        fragment.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, fragment);
                        break;
                    case 1:
                        fragment.adapter.notifyDataSetChanged();
                        // An isEnd value of 1 marks the last page, so the load-more footer is
                        // hidden; any other value keeps it available for pulling up.
                        if (fragment.pagination.getIsEnd() == 1) {
                            fragment.listView.setCanShowFooter(false);
                        } else {
                            fragment.listView.setCanShowFooter(true);
                        }
                        break;

                    case 2:
                        fragment.adapter.notifyDataSetChanged();
                        break;

                    case 3:
                        fragment.listView.onRefreshComplete();
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reuses a pooled Message and queues it on the handler, so callers never touch views directly.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Caches the row's child views in the convertView tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class Holder {
        TextView           nameTextView;
        TextView           noteTextView;
        SimpleCircleImageView iconImageView;
        ImageView          genderImageView;
        ImageView          rzView;
        TextView           attentionView;
        TextView           emptyTv;
        View               empty;
        View               notEmpty;
    }

}
