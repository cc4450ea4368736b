/*
 * Shows the locally stored notices in a pull-to-refresh swipe list and lets the user open, act on
 * or delete each one. Notices are read from MsgDao when the screen opens and on each pull-down,
 * and they are marked read for the logged-in user. Tapping a row follows its link in one of three
 * ways: in WebActivity, through a confirm dialog that sends an HTTP request, or through an
 * ACTION_VIEW intent. Tapping the back view deletes the notice. Results of the async request reach
 * the UI through MyHandler, which is keyed by message codes, and case 4 relies on selectedPosition
 * having been set by the earlier alert click.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.NotifyApi;
import bean.Theme;

import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshSwipeListView;

import db.MsgCountDao;
import db.MsgDao;
import db.ThemeDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.MeizuUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.swipelistview.SwipeListView;
import widget.swipelistview.SwipeListViewListener;

/**
 * 通知中心页
 *
 */
public class NoticeActivity extends BaseActivity {

    /** 列表控件 */
    private PullToRefreshSwipeListView listView;
    /** 返回按钮 */
    private View left;
    /** 列表数据 */
    private List<NotifyApi> dataList;
    /** 上次被点击的 */
    private int selectedPosition;
    /** 提示框 */
    private Dialog alertDialog;
    /** loading框 */
    private Dialog loadingDialog;
    /** 提示框上标题 */
    private TextView dialogTitle;
    /** 提示框上内容 */
    private TextView dialogContent;
    /** 提示框上取消按钮 */
    private View dialogCancel;
    /** 提示框上确定按钮 */
    private View dialogSure;
    /** 请求地址 */
    private String url;
    /** 消息处理 */
    private MyHandler handler = new MyHandler(this);

    /**
     * Dispatches UI work by msg.what: 0 shows an error toast, 2 shows the confirm dialog, 3 ends
     * the refresh animation, and 4 deletes the selected notice and shows a success toast. The
     * activity is held weakly so that queued messages do not keep it alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<NoticeActivity> reference;

        MyHandler(NoticeActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // After the activity is collected this is null, and the resulting exception is
                // caught below, so a late message does nothing further.
                NoticeActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 2:// 提示
                        activity.alertDialog.show();
                        break;
                    case 3:
                        activity.listView.onRefreshComplete();
                        break;
                    case 4: // 操作成功，删除该条通知
                        // Reads the id before removing the entry, because removal shifts the list.
                        // selectedPosition must still point at the row whose alert link was
                        // confirmed.
                        MsgDao msgDao = new MsgDao(activity);
                        msgDao.deleteById(activity.dataList.get(activity.selectedPosition).getId());
                        activity.dataList.remove(activity.selectedPosition);
                        activity.adapter.notifyDataSetChanged();
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * findViews must run first because init uses the views it creates. init must precede
     * getNotices so that the adapter is attached before data is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        findViews();
        setAction();
        init();
        getNotices();
        MsgCountDao.cleanNotice(this);
    }

    @Override
    public void findViews() {
        this.left = this.findViewById(R.id.ll_message_second_left);
        this.listView = (PullToRefreshSwipeListView) this.findViewById(R.id.lv_messgae_second);
        // Both directions are enabled, but only pull-down does any work; the pull-up callback is
        // empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        alertDialog = DialogUtil.createAlertDialog(this);
        dialogCancel = alertDialog.findViewById(R.id.tv_dialog_cancel);
        dialogSure = alertDialog.findViewById(R.id.tv_dialog_sure);
        dialogTitle = (TextView) alertDialog.findViewById(R.id.tv_alert_title);
        dialogContent = (TextView) alertDialog.findViewById(R.id.tv_alert_content);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // On devices with a smart bar, the on-screen back button is hidden but stays in place.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        loadingDialog = DialogUtil.createLoadingDialog(this);
        // Starts with an empty list so that getCount works before getNotices replaces it.
        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);

        listView.setAdapter(adapter);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes to the url that was captured when the alert link was tapped.
                alertDialog.dismiss();
                upload();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Loading is a synchronous database read, so the refresh can be closed at once.
                // Posting code 3 lets the close run after this callback returns.
                getNotices();
                sendMessage(3, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {

            }

        });
        listView.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position) {
                // 空列表时显示的是占位项，没有对应数据
                if (dataList.isEmpty()) {
                    return;
                }
                // The click position is one ahead of the dataList index, so 1 is subtracted here
                // and when storing selectedPosition.
                NotifyApi o = dataList.get(position - 1);
                if (o.getLink() != null) {
                    try {
                        if (o.getLink().startsWith("http")) {
                            Intent intent = new Intent(NoticeActivity.this, WebActivity.class);
                            intent.putExtra("url", o.getLink());
                            startActivity(intent);
                        } else if (o.getLink().startsWith("alert")) {
                            dialogTitle.setText(o.getTitle());
                            dialogContent.setText(o.getMsg());
                            url = o.getLink().substring(o.getLink().indexOf("http"));
                            url = URLDecoder.decode(url, "UTF-8");
                            // Remembered so that handler case 4 can delete this notice once the
                            // server reports success.
                            selectedPosition = position - 1;
                            sendMessage(2, null);
                        } else if (StringUtil.stringNotNullAndEmpty(o.getLink())) {
                            Uri uri = Uri.parse(o.getLink());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent after every row tap, whether or not a link was followed.
                sendMessage(3, null);
            }

            @Override
            public void onClickBackView(int position) {
                if (dataList.isEmpty()) {
                    return;
                }
                // Deletes locally without contacting the server, then closes the swiped row so
                // that no other row is left open after the list shifts.
                selectedPosition = position - 1;
                MsgDao dao = new MsgDao(NoticeActivity.this);
                dao.deleteById(dataList.get(selectedPosition).getId());
                dataList.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                listView.getRefreshableView().closeOpenedItems();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                return -1;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }

            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }
        });
    }

    /**
     * Sends a GET to url with no parameters. A JSON reply with code 0 posts code 4, and any other
     * code posts code 0 with the server's msg. A failure to parse, or a missing code or msg key,
     * posts the connection-error string instead.
     */
    private void upload() {
        loadingDialog.show();
        HTTPConfig.getAsync(url, null, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        sendMessage(4, "操作成功");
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
     * Replaces dataList with a fresh query for type "notice". The adapter reads the field on every
     * call, so notifying it is enough to show the new list. The list footer is turned off.
     */
    private void getNotices() {
        MsgDao msgDao = new MsgDao(this);
        dataList = msgDao.getMsgByType("notice");
        listView.setCanShowFooter(false);
        adapter.notifyDataSetChanged();
        // Notices are marked read only when a user is logged in.
        if (!(UserDao.LOGIN_USER == null || UserDao.LOGIN_USER == null)) {

            // 更新为已读
            msgDao.updateRead("notice", UserDao.LOGIN_USER.getId());
        }
    }

    /**
     * Routes every UI update through the handler; Message.obtain takes a pooled message rather
     * than allocating a new one.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Item ids and items are not used. Rows are built straight from dataList by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {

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
            // An empty list still yields one row, the placeholder. For example, 0 notices gives a
            // count of 1 and 3 notices gives 3.
            return dataList.size() == 0 ? 1 : dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_notice, parent, false);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_notice_content);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_notice_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_notice_time);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Position 0 of an empty list is the placeholder row, so its real content is hidden
            // and the empty-notice text is shown.
            if (position == 0 && dataList.size() == 0) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_notice);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                NotifyApi notifyApi = dataList.get(position);
                holder.contentView.setText(notifyApi.getMsg());
                holder.titleView.setText(notifyApi.getTitle());
                holder.timeView.setText(TimeUtil.getTime2(notifyApi.getUpdatedAt(),
                        "yyyy年MM月dd日 HH:mm:ss"));
                // Unread titles use a theme-dependent highlight color, and read titles always use
                // the plain content color.
                if (notifyApi.getIsRead() == 0) {
                    if (ThemeDao.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                        holder.titleView.setTextColor(getResources().getColor(R.color.title_dark));
                    } else {
                        holder.titleView.setTextColor(getResources().getColor(R.color.font_main_mook_title));
                    }
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.font_main_book_content));
                }
            }
            return convertView;
        }
    };

    /**
     * Caches the row's views in the convertView tag so that recycled rows skip the findViewById
     * lookups.
     */
    private class Holder {
        TextView contentView;

        TextView titleView;

        TextView timeView;

        View empty;

        View notEmpty;

        TextView emptyTv;
    }

}
