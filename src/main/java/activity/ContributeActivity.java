/*
 * Shows a pull-to-refresh list of submitted articles, one row per submission, and lets the user
 * pass or reject each submission. getContribute fetches a page from the server and fills dataList
 * and pagination, and verify posts a pass or reject decision. Both network callbacks report back
 * only through numbered messages to MyHandler, which refreshes the adapter, ends the refresh
 * state, shows errors or opens the next screen. The adapter reads dataList and pagination
 * directly, and row clicks pass the row index through view tags to the listeners, the reject
 * dialog and the handler.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ArticleApi;
import bean.MainShowArticle;
import bean.MookApi;
import bean.Pagination;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.MyClickableSpan;
import widget.NormalListView;
import widget.SimpleCircleImageView;

public class ContributeActivity extends BaseActivity {

    private View         left;
    private TextView     titleTextView;
    private PullToRefreshListView listView;

    private Dialog       loadingDialog;
    private Dialog       rejectDialog;
    /**
     * Holds this activity through a weak reference, so a pending message does not keep a finished
     * activity alive.
     */
    private MyHandler    handler        = new MyHandler(this);

    /**
     * Replaced wholesale when page 1 arrives and appended to for later pages; every click handler
     * and the adapter index into it by row position.
     */
    private List<MainShowArticle> dataList;
    /**
     * Stays null until the first successful load, which getCount and the pull-up handler both rely
     * on.
     */
    private Pagination   pagination;
    private View         dialogLeft;
    private View         dialogRight;
    /**
     * Rejection reason last read from the dialog's text field and sent with the verify request.
     */
    private String       desc           = "";
    /**
     * Set on each pass or reject click and read later by handler case 2 to pick the row whose data
     * is sent on.
     */
    private int          clickPosition;
    private EditText     dialogEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with a message screen, which is why the view ids carry message
        // names.
        setContentView(R.layout.activity_message);
        findViews();
        setAction();
        init();
        // Comes after init so the refresh listener and adapter are already in place when the list
        // enters its refreshing state.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_second_left);
        titleTextView = (TextView) findViewById(R.id.tv_message_second_title);
        listView = (PullToRefreshListView) findViewById(R.id.lv_messgae_second);
        listView.getRefreshableView().setDividerHeight(0);
        // Only pull-down is allowed at first, so pull-up cannot run before pagination exists;
        // handler case 1 switches to BOTH after a page loads.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The reject dialog is built once here and reused; its cancel and confirm views and text
        // field are kept for the listeners in init.
        rejectDialog = DialogUtil.createRejectReasonDialog(this);
        dialogLeft = rejectDialog.findViewById(R.id.tv_cancel);
        dialogRight = rejectDialog.findViewById(R.id.tv_sure);
        dialogEd = (EditText) rejectDialog.findViewById(R.id.et_reject_reason);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        titleTextView.setText(getResources().getString(R.string.contribution));
        // When this flag is set, the back view is hidden but still takes up its space.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        loadingDialog = DialogUtil.createLoadingDialog(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // A pull-down always reloads from page 1, which replaces the whole list in
                // getContribute.
                getContribute(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Asks for the page after the last one received; for example, after page 2 loads
                // this requests page 3.
                if (pagination != null) {
                    getContribute(pagination.getPage() + 1);
                }
            }
        });

        // 拒绝对话框的监听
        dialogLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
            }
        });
        // The confirm button carries the row index in its tag, set by the pass or reject listener
        // just before the dialog is shown.
        dialogRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectDialog.dismiss();
                int i = (int) v.getTag();
                // State 2 means reject; the text typed into the dialog becomes the reason that
                // verify sends.
                verify(i, 2);
            }
        });
    }

    /**
     * Parses the response JSON and, when code is 0, stores pagination and the article list before
     * posting message 1; any other code posts message 0 with the server text.
     */
    private void getContribute(int page) {
        HttpUtil.getContribute(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        // The page number in the response, not the requested page, decides whether
                        // the list is replaced or appended to.
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowArticle.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MainShowArticle.class));
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after every response, success or failure, so the pull-to-refresh indicator
                // always stops.
                sendMessage(3, null);
            }
        });
    }

    // Handler
    private void sendMessage(int what, Object o) {
        // Message.obtain reuses a pooled Message instead of allocating one per call.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    // Adapter
    private BaseAdapter adapter      = new BaseAdapter() {
        // One span object serves every row; it finds its row from the position stored in the text
        // view's tag.
        private MyClickableSpan articleClick = new MyClickableSpan() {
                                          @Override
                                          public void onClick(View widget) {
                                              int p = (Integer) widget.getTag();
                                              String link = dataList.get(p).getReservedMook().getLink();
                                              Uri uri = Uri.parse(link);
                                              Intent intent = new Intent();
                                              intent.setAction(Intent.ACTION_VIEW);
                                              intent.setData(uri);
                                              startActivity(intent);
                                          }
                                      };
        private MyClickableSpan nameClick    = new MyClickableSpan() {
                                          @Override
                                          public void onClick(final View widget) {

                                          }
                                      };

        @Override
        public int getCount() {
            // Returns 1 when a load has succeeded with no items, so a single placeholder row can
            // show the empty text; before any load it returns 0.
            return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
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
        public View getView(final int position, View v, ViewGroup parent) {
            Holder holder;
            // Row views are recycled, so every field used below is looked up once and kept in a
            // Holder in the view's tag.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_contribute, parent, false);
                holder = new Holder();
                holder.contentTextView = (TextView) v.findViewById(R.id.tv_message_content_second3);
                holder.timeTextView = (TextView) v.findViewById(R.id.tv_contribute_time);
                holder.passTextView = (ImageView) v.findViewById(R.id.iv_message_through);
                holder.noPassTextView = (ImageView) v.findViewById(R.id.iv_message_not_through);
                holder.mookTextView = (TextView) v.findViewById(R.id.tv_contribute);
                holder.iconView = (SimpleCircleImageView) v.findViewById(R.id.iv_message_head_second3);
                holder.click = v.findViewById(R.id.ll_contribute_click);

                // The avatar's tag is set to the user's link in each bind, and this shared
                // listener reads it.
                holder.iconView.setOnClickListener(ClickUtil.linkClick);
                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);

                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // Same condition as getCount, so the single placeholder row in the empty case never
            // indexes into the empty list.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_contribute);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                final MainShowArticle mainShowArticle = dataList.get(position);
                final ArticleApi articleApi = mainShowArticle.getArticle();
                MookApi mookApi = mainShowArticle.getReservedMook();

                // The tag is the row position that rootListener uses to open the verify screen for
                // this row.
                holder.click.setTag(position);
                holder.click.setOnClickListener(rootListener);
                // The shown user is the reserved user when one is present, and otherwise the
                // article's author.
                User u;
                if (mainShowArticle.getReservedUser() != null) {// 主动收集
                    u = mainShowArticle.getReservedUser();
                } else {// 被动收集
                    u = articleApi.getAuthor();
                }
                holder.iconView.setTag(u.getLink());
                String name = u.getNickname();
                ImageUtil.setImage(holder.iconView, u.getAvatar());

                // Built as name, a localized phrase and the mook title joined by single spaces, so
                // the spans below can be placed from the two ends of the string.
                String content = name + " " + getResources().getString(R.string.uoload_you) + " " + mookApi.getTitle();
                SpannableString ss = new SpannableString(content);
                // The name span covers the first name-length characters; with the name "Ann" it
                // spans indexes 0 to 3.
                ss.setSpan(nameClick, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The title ends the content, so the link span covers its last title-length
                // characters.
                ss.setSpan(articleClick, content.length() - mookApi.getTitle().length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mookTextView.setText(ss);
                // The position tag is what articleClick reads to find this row's mook link.
                holder.mookTextView.setTag(position);
                // Without LinkMovementMethod the clickable spans would not receive taps.
                holder.mookTextView.setMovementMethod(LinkMovementMethod.getInstance());

                holder.contentTextView.setText("《" + articleApi.getTitle() + "》");
                // The reserved time is formatted as year.month.day with dots.
                holder.timeTextView.setText(TimeUtil.getTime(mainShowArticle.getReservedTime(), "yyyy.MM.dd"));

                // 通过与不通过的监听
                holder.passTextView.setTag(position);
                holder.noPassTextView.setTag(position);
                holder.passTextView.setOnClickListener(listener);
                holder.noPassTextView.setOnClickListener(listener);
                // Both buttons are made visible again first because a recycled row may have had
                // one hidden by a previous bind.
                holder.passTextView.setVisibility(View.VISIBLE);
                holder.noPassTextView.setVisibility(View.VISIBLE);
                // Status "0" shows both action images; "1" keeps only the passed image and "2"
                // keeps only the rejected image.
                if (mainShowArticle.getHaveStatus().equals("0")) {
                    holder.passTextView.setImageResource(R.drawable.bg_contribute_pass);
                    holder.noPassTextView.setImageResource(R.drawable.bg_contribute_no_pass);
                } else if (mainShowArticle.getHaveStatus().equals("1")) {
                    holder.passTextView.setImageResource(R.mipmap.has_pass);
                    holder.noPassTextView.setVisibility(View.GONE);
                } else if (mainShowArticle.getHaveStatus().equals("2")) {
                    holder.noPassTextView.setImageResource(R.mipmap.no_pass);
                    holder.passTextView.setVisibility(View.GONE);
                }
            }
            return v;
        }
    };
    private View.OnClickListener listener     = new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The text field is cleared on every click, so a
                                                     // pass sends an empty reason and a reject dialog
                                                     // opens blank.
                                                     dialogEd.setText("");
                                                     int i = (int) v.getTag();
                                                     clickPosition = i;
                                                     if (!dataList.get(i).getHaveStatus().equals(0)) {
                                                         // The pass image starts verification at once with
                                                         // state 1; the other image only opens the reject
                                                         // dialog, which finishes the action.
                                                         if (v.getId() == R.id.iv_message_through) {// 通过了
                                                             verify(i, 1);
                                                         } else {
                                                             dialogRight.setTag(i);
                                                             rejectDialog.show();
                                                         }
                                                     }
                                                 }
                                             };
    /**
     * Opens the verify screen for the tapped row, passing the whole article object as a
     * serializable extra with request code 24.
     */
    private View.OnClickListener rootListener = new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     int i = (int) v.getTag();
                                                     Intent intent = new Intent(ContributeActivity.this, ArticleVerifyActivity.class);
                                                     intent.putExtra("ma", (Serializable) dataList.get(i));
                                                     startActivityForResult(intent, 24);
                                                 }
                                             };

    // 审核
    private void verify(final int i, final int state) {
        if (!dataList.get(i).getHaveStatus().equals("2")) {
            // The reason is read when the request starts, so it is whatever the dialog holds at
            // that moment.
            desc = dialogEd.getText().toString();
            loadingDialog.show();
            HttpUtil.verify(dataList.get(i).getHaveId(), state, desc, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            // The local status is updated only after the server accepts, so the
                            // row's image matches the server after the next redraw.
                            dataList.get(i).setHaveStatus(state + "");
                            // A pass goes on to message 2, which opens the column selection; a
                            // reject only redraws the list via message 4.
                            if (state == 1) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                    // Posted even after a verify, where it only ends any refresh that happens to
                    // be showing.
                    sendMessage(3, null);
                }
            });
        }
    }

    // handller回调(防止内存泄漏)
    private static class MyHandler extends Handler {
        WeakReference<ContributeActivity> reference;

        MyHandler(ContributeActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Exceptions from any case are caught and printed below, so a failure here never
                // reaches the message loop.
                ContributeActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.listView.setMode(PullToRefreshBase.Mode.BOTH);
                        activity.adapter.notifyDataSetChanged();
                        // An end flag of 1 hides the load-more footer; any other value shows it.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 3:
                        activity.listView.onRefreshComplete();
                        break;
                    case 2:// 关联杂志
                        activity.adapter.notifyDataSetChanged();

                        Intent intent = new Intent(activity, SelectColumnActivity.class);
                        // Uses clickPosition saved by the click listener, because the message
                        // itself carries no row index.
                        intent.putExtra("M", activity.dataList.get(activity.clickPosition).getReservedMook());
                        // The article id is taken from the id parameter of the article's link.
                        intent.putExtra("a", SchemeUtil.getUrlMap(activity.dataList.get(activity.clickPosition).getArticle().getLink()).get("id").toString());
                        intent.putExtra("ai", activity.dataList.get(activity.clickPosition).getHaveId());
                        activity.startActivity(intent);
                        break;
                    case 4:
                        activity.adapter.notifyDataSetChanged();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches one row's views; pass and no-pass are image views that act as the action buttons.
     */
    private class Holder {
        TextView                  contentTextView;
        ImageView                 passTextView;
        TextView                  timeTextView;
        ImageView                 noPassTextView;
        TextView                  mookTextView;
        SimpleCircleImageView     iconView;
        View                      click;
        /**
         * The empty and notEmpty containers are switched so one row layout serves both the
         * placeholder and the normal item.
         */
        View                      empty;
        View                      notEmpty;
        TextView                  emptyTv;
    }
}
