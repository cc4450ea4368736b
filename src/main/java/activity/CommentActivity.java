package activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.MarkApi;
import bean.Pagination;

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
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleCircleImageView;

/**
 * Displays a paged list of comments for the item whose link arrives in the intent, and sends new
 * comments or replies to it. Network callbacks post numbered messages to MyHandler, which updates
 * the views: 0 shows an error toast, 1 redraws the list and footer, 2 resets the input after a
 * send and reloads, and 3 ends the refresh animation.
 */
public class CommentActivity extends BaseActivity {

    private TextView right;
    private View left;
    private PullToRefreshListView listView;
    private Dialog loadingDialog;
    /**
     * Query parameters parsed from link in init; getComments reads its "id" entry, so init must
     * run before any refresh starts.
     */
    private HashMap<String, Object> hashMap;
    private EditText editText;
    /**
     * Taken from the "a" extra; when true and name is set, the first successful load focuses the
     * input with a reply hint to name, then the flag is cleared so this happens once.
     */
    private boolean isShow = false;
    /**
     * name, id and ulink together form the reply target: the nickname used in the hint, the mark
     * id and the user link passed to sendComment. They start from intent extras, are replaced when
     * a row's reply icon is tapped, and name and id are cleared after a send or a cancel.
     */
    private String name;
    private String id;
    private String ulink;
    private String link;
    private MyHandler handler = new MyHandler(this);
    /**
     * Replaced on page 1 and appended to on later pages, inside the network callback.
     */
    private List<MarkApi> dataList;
    /**
     * Null until the first successful load; once set, it lets the adapter show the empty row and
     * lets pull-up request the next page.
     */
    private Pagination pagination;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Adds one placeholder row when a load has succeeded with no comments, so the empty
            // message has a row to appear in; before any load the list has no rows. For example,
            // size 0 with pagination set gives 1, and size 5 gives 5.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard holder reuse: child views are looked up once per inflated row and cached in
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_article_comment, parent, false);
                holder.imageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_head);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_message_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_comment_content);
                holder.addComment = convertView.findViewById(R.id.iv_comment_right);
                holder.middle = convertView.findViewById(R.id.tv_message_name_middle);
                holder.toName = (TextView) convertView.findViewById(R.id.tv_message_name_right);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                holder.empty = convertView.findViewById(R.id.empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Matches the placeholder condition in getCount, so the single extra row shows the
            // empty text instead of reading dataList.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_article_comment);
            } else {
                // Both visibilities are reset on every bind because a recycled row may last have
                // shown the empty state or been hidden.
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                MarkApi markApi = dataList.get(position);
                if (markApi != null && markApi.getUser() != null) {
                    ImageUtil.setImage(holder.imageView, markApi.getUser().getAvatar());
                    holder.userName.setText(markApi.getUser().getNickname());
                    // The reply icon carries its MarkApi so onClickListener can read the target's
                    // nickname, link and mark id.
                    holder.addComment.setTag(markApi);
                    holder.addComment.setOnClickListener(onClickListener);
                    holder.time.setText(TimeUtil.getTime(markApi.getCreatedAt(), "yyyy.MM.dd HH:mm"));
                    // A remark is the comment being replied to; its author's nickname is shown
                    // after the middle separator.
                    if (markApi.getRemark() != null) {
                        holder.middle.setVisibility(View.VISIBLE);
                        holder.toName.setVisibility(View.VISIBLE);
                        // A remark with no user hides the row content and returns early, so the
                        // name and avatar click tags below are not set for this row.
                        if (markApi.getRemark().getUser() == null) {
                            holder.notEmpty.setVisibility(View.GONE);
                            return convertView;
                        }
                        holder.toName.setText(markApi.getRemark().getUser().getNickname());
                        holder.comment.setText(markApi.getBody());
                    }else{
                        // a body of the form "[{name}]text" is a reply to name
                        if (markApi.getBody().startsWith("[{") && markApi.getBody().contains("}]")) {
                            // Worked example: for the body "[{x}]hi", indexOf("}]") is 3, so the
                            // shown text is substring(5) = "hi" and the name is substring(2, 3) =
                            // "x".
                            holder.comment.setText(markApi.getBody().substring(markApi.getBody().indexOf("}]") + 2));
                            holder.middle.setVisibility(View.VISIBLE);
                            holder.toName.setVisibility(View.VISIBLE);
                            holder.toName.setText(markApi.getBody().substring(markApi.getBody().indexOf("[{") + 2, markApi.getBody().indexOf("}]")));
                        } else {
                            // Plain comment: hiding the separator and name also clears them on a
                            // recycled row that last showed a reply.
                            holder.comment.setText(markApi.getBody());
                            holder.middle.setVisibility(View.GONE);
                            holder.toName.setVisibility(View.GONE);
                        }
                    }
                    // Name and avatar both open the author's link through nameClick.
                    holder.userName.setTag(markApi.getUser().getLink());
                    holder.imageView.setTag(markApi.getUser().getLink());
                    holder.userName.setOnClickListener(nameClick);
                    holder.imageView.setOnClickListener(nameClick);
                }else{
                    holder.notEmpty.setVisibility(View.GONE);
                }


            }

            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findViews();
        setAction();
        init();
        // Starts the pull-down refresh from code, so the first page loads through getComments(1)
        // after init has set the adapter and hashMap.
        listView.setRefreshing();
    }

    /**
     * Opens the view's tag string as a URI with ACTION_VIEW; any exception from the tag or from
     * starting the activity is caught and printed, so the tap has no effect.
     */
    private View.OnClickListener nameClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String l = (String) v.getTag();
                Uri uri = Uri.parse(l);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Makes the tapped comment's author the reply target and raises the keyboard; the next send
     * uses this id and ulink.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MarkApi markApi = (MarkApi) v.getTag();
            name = markApi.getUser().getNickname();
            ulink = markApi.getUser().getLink();
            id = markApi.getMarkId();
            // Clearing the text fires afterTextChanged, which sets the button back to the cancel
            // label.
            editText.setText("");
            editText.setHint("回复 " + name + ":");
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, 0);
        }
    };

    @Override
    public void findViews() {
        right = (TextView) findViewById(R.id.tv_comment_send);
        left = findViewById(R.id.iv_comment_left);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_article_comment);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        editText = (EditText) findViewById(R.id.et_bottom_comment);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // With the hasSmartBar flag set, the back view keeps its layout space but is not shown.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // Extras "a", "body", "url", "link" and "ai" seed isShow, the reply target and the item
        // link.
        isShow = getIntent().getBooleanExtra("a", false);
        name = getIntent().getStringExtra("body");
        link = getIntent().getStringExtra("url");
        ulink = getIntent().getStringExtra("link");
        id = getIntent().getStringExtra("ai");
        hashMap = SchemeUtil.getUrlMap(link);
        dataList = new ArrayList<>();
        listView.setAdapter(adapter);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                getComments(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Pull-up before any successful load makes no request, since there is no page
                // number to advance from.
                if (pagination != null) {
                    getComments(pagination.getPage() + 1);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: with text typed it sends; with an empty input
                // it cancels the reply by clearing id and name, resetting the hint and hiding the
                // keyboard.
                if (right.getText().toString().equals("发送")) {
                    sendComment();
                } else {
                    editText.setText("");
                    id = null;
                    name = null;
                    editText.setHint("回复:");
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }

            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button label in step with the input: any text gives the send label and
                // empty text gives the cancel label that the click handler checks.
                if (s != null && s.length() > 0) {
                    right.setText("发送");
                } else if (s != null) {
                    right.setText("取消");
                }

            }
        });
    }

    /**
     * Without a logged-in user it shows the login dialog; empty text shows a toast. Otherwise it
     * posts link, text, ulink and id; a response code of 0 sends message 2, any other code sends
     * its msg as message 0, and a parse failure sends the connection error string.
     */
    private void sendComment() {
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, listView);
        } else {
            String comment = editText.getText().toString();
            if (comment.equals("")) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                loadingDialog.show();
                HttpUtil.sendComment(link, comment, ulink, id, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        // Dismissed before parsing, so the dialog closes whatever the response
                        // holds.
                        loadingDialog.dismiss();
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            int code = resultJson.getInt("code");
                            String msg = resultJson.getString("msg");
                            if (code == 0) {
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
        }
    }

    /**
     * Loads one page for the "id" from the link's query. Whether to replace or append is decided
     * by the page number in the returned pagination, not by the argument. Message 3 is posted
     * after the outcome message on every path through the try, so the refresh indicator stops on
     * success and failure.
     */
    private void getComments(int page) {
        HttpUtil.getArticleComment(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // Set before message 1 is sent, because the handler reads getIsEnd from
                        // it.
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MarkApi.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MarkApi.class));
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(3, null);
            }
        });

    }

    /**
     * Routes results to MyHandler so view changes run on the handler's thread; what selects the
     * action and obj carries an optional error string.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets OauthUtil.shareAPI finish a login started from sendComment's dialog; a result code
        // of 26 also closes that dialog.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 26) {
            OauthUtil.dismissLoginDialog();
        }
    }

    /**
     * Cached child views of one comment row, kept as the row's tag.
     */
    private class Holder {
        SimpleCircleImageView imageView;
        TextView userName;
        TextView time;
        TextView comment;
        View addComment;
        View middle;
        TextView toName;
        View notEmpty;
        TextView emptyTv;
        View empty;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable; any
     * exception while handling a message, including one caused by a collected activity, is caught
     * and printed.
     */
    private static class MyHandler extends Handler {
        WeakReference<CommentActivity> reference;

        MyHandler(CommentActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                CommentActivity activity = reference.get();
                // Only message 0 carries a string; the others carry null, which casts without
                // error.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd value of 1 hides the load-more footer; any other value shows
                        // it.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        // Reply target passed in the intent: raised only after the first
                        // successful load, then isShow is cleared so later pages do not raise it
                        // again.
                        if(activity.name!=null && activity.isShow){
                            activity.editText.setText("");
                            activity.editText.setHint("回复 "+activity.name+":");
                            activity.isShow=false;
                            activity.editText.setFocusable(true);
                            activity.editText.setFocusableInTouchMode(true);
                            activity.editText.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) activity.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(activity.editText, 0);
                        }
                        break;
                    case 2:
                        // After a successful send, clears the input and reply target and restarts
                        // the pull-down refresh so page 1 reloads with the new comment.
                        activity.editText.setText("");
                        activity.listView.setRefreshing();
                        activity.id=null;
                        activity.name=null;
                        activity.isShow=false;
                        activity.editText.setHint("回复:");
                        break;
                    case 3:
                        // Ends the refresh indicator for either pull direction once a load has
                        // finished.
                        activity.listView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
