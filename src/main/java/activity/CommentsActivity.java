/*
 * Shows the user's comments in a pull-to-refresh list that loads them page by page from the
 * server. Pulling down requests page 1, and pulling up requests the page after the last one
 * received. The HTTP callback parses the JSON, then either replaces or appends to dataList and
 * stores the new pagination. It then posts numbered messages to MyHandler, which refreshes the
 * adapter, toggles the load-more footer, shows error toasts and ends the refresh animation. Each
 * row uses one of two layouts, depending on whether the item has a remark. Avatar and article taps
 * open their tagged link through a VIEW intent, while tapping a row opens CommentActivity.
 */
package activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.MarkApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.MsgCountDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class CommentsActivity extends BaseActivity {

    private View left;
    private PullToRefreshListView list;
    /**
     * Holds the activity only through a weak reference, so queued messages do not keep it alive.
     * Messages are handled on the looper of the thread that constructed the activity.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Stays null until the first successful response. While null, the adapter shows no
     * empty-placeholder row and pull-up does nothing.
     */
    private Pagination pagination;
    private List<MarkApi> dataList;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The clicked position is shifted down by one before indexing, so position 1 maps to
            // dataList index 0. The size check keeps that shifted index below the list size.
            if (dataList != null && dataList.size() > i - 1) {
                MarkApi m = dataList.get(i - 1);
                Intent intent = new Intent(CommentsActivity.this, CommentActivity.class);
                // Hands CommentActivity the article link, the commenter's nickname, the mark id
                // and the commenter's link under the keys shown.
                intent.putExtra("url", m.getArticle().getLink());
                intent.putExtra("a", true);
                intent.putExtra("body", m.getUser().getNickname());
                intent.putExtra("ai", m.getMarkId());
                intent.putExtra("link", m.getUser().getLink());
                startActivity(intent);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2 reListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Always reloads from page 1, which makes the callback replace dataList instead of
            // appending to it.
            getComments(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Before any successful load there is no pagination, so the pull is ignored. Otherwise
            // the next page is requested, e.g. page 3 after page 2, and its items are appended.
            if (pagination != null) {
                getComments(pagination.getPage() + 1);
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Once a response has arrived but returned no items, one row is reported so getView
            // can draw the empty placeholder. Before any response, the count is 0.
            if (dataList.size() == 0 && pagination != null)
                return 1;
            else
                return dataList.size();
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
            // Standard view-holder reuse: inflate and look up child views only for a new row, then
            // recover them from the tag on a recycled row.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_comment, parent, false);
                holder.imageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_head);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_message_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
                holder.comment = (TextView) convertView.findViewById(R.id.tv_comment_content);
                holder.articleTitle = (TextView) convertView.findViewById(R.id.tv_comment_title);
                holder.articleContent = (TextView) convertView.findViewById(R.id.tv_comment_contents);
                holder.articleBg = (SimpleImageView) convertView.findViewById(R.id.iv_comment_article);
                holder.commentView = convertView.findViewById(R.id.ll_comment);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);

                holder.comment1 = convertView.findViewById(R.id.item_comment);
                holder.comment2 = convertView.findViewById(R.id.item_comment_comment);
                holder.imageViewComment = (SimpleCircleImageView) convertView.findViewById(R.id.iv_message_head_comment);
                holder.userNameComment = (TextView) convertView.findViewById(R.id.tv_message_name_comment);
                holder.timeComment = (TextView) convertView.findViewById(R.id.tv_message_time_comment);
                holder.commentComment = (TextView) convertView.findViewById(R.id.tv_comment_content_comment);
                holder.articleTitleComment = (TextView) convertView.findViewById(R.id.tv_comment_title_comment);
                holder.articleContentComment = (TextView) convertView.findViewById(R.id.tv_comment_contents_comment);
                holder.articleBgComment = (SimpleImageView) convertView.findViewById(R.id.iv_comment_article_comment);
                holder.commentViewComment = convertView.findViewById(R.id.ll_comment_comment);
                holder.comment2Comment = (TextView) convertView.findViewById(R.id.tv_comment_content_comment2);

                // The click listeners are attached once at inflation. The link they open is read
                // from the view's tag, which is reset on every bind.
                holder.imageViewComment.setOnClickListener(listener);
                holder.imageView.setOnClickListener(listener);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Draws the single placeholder row that getCount reports for an empty, already-loaded
            // list.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_comment);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                MarkApi markApi = dataList.get(position);
                // Both sub-layouts are hidden first because a recycled row may still show
                // whichever one it displayed before.
                holder.comment1.setVisibility(View.GONE);
                holder.comment2.setVisibility(View.GONE);
                // A null remark selects the plain comment layout. Otherwise the second layout is
                // used, which also shows the remark's body.
                if (markApi.getRemark() == null) {
                    holder.comment1.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(holder.imageView, markApi.getUser().getAvatar());
                    if (StringUtil.stringNotNullAndEmpty(markApi.getArticle().getImage())) {
                        holder.articleBg.setVisibility(View.VISIBLE);
                        ImageUtil.setImage(holder.articleBg, markApi.getArticle().getImage());
                    } else
                        holder.articleBg.setVisibility(View.GONE);
                    holder.imageView.setTag(markApi.getUser().getLink());
                    holder.userName.setText(markApi.getUser().getNickname());
                    holder.time.setText(TimeUtil.getTime(markApi.getCreatedAt(), "yyyy.MM.dd"));
                    String body = markApi.getBody();
                    // A body that starts with "[{" and contains "}]" is shown only from after the
                    // first "}]". For example, "[{x}]nice" gives indexOf = 3, so substring(5)
                    // shows "nice".
                    if (body != null && body.startsWith("[{") && body.contains("}]")) {
                        holder.comment.setText(body.substring(body.indexOf("}]") + 2));
                    } else {
                        holder.comment.setText(markApi.getBody());
                    }
                    holder.articleTitle.setText(markApi.getArticle().getTitle());
                    holder.articleContent.setText(markApi.getArticle().getDesc());
                    // The article link is stored as the tag so the shared click listener knows
                    // what to open.
                    holder.commentView.setTag(markApi.getArticle().getLink());
                    holder.commentView.setOnClickListener(listener);
                } else {
                    holder.comment2.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(holder.imageViewComment, markApi.getUser().getAvatar());
                    holder.imageViewComment.setTag(markApi.getUser().getLink());
                    if (StringUtil.stringNotNullAndEmpty(markApi.getArticle().getImage())) {
                        holder.articleBgComment.setVisibility(View.VISIBLE);
                        ImageUtil.setImage(holder.articleBgComment, markApi.getArticle().getImage());
                    } else
                        holder.articleBgComment.setVisibility(View.GONE);
                    holder.userNameComment.setText(markApi.getUser().getNickname());
                    holder.timeComment.setText(TimeUtil.getTime(markApi.getCreatedAt(), "yyyy.MM.dd"));
                    String body = markApi.getBody();
                    if (body != null && body.startsWith("[{") && body.contains("}]")) {
                        holder.commentComment.setText(body.substring(body.indexOf("}]") + 2));
                    } else {
                        holder.commentComment.setText(markApi.getBody());
                    }
                    holder.articleTitleComment.setText(markApi.getArticle().getTitle());
                    holder.articleContentComment.setText(markApi.getArticle().getDesc());
                    holder.commentViewComment.setTag(markApi.getArticle().getLink());
                    holder.commentViewComment.setOnClickListener(listener);
                    // Applies the same prefix stripping to the remark's body as to the main body.
                    if (markApi.getRemark().getBody() != null && markApi.getRemark().getBody().startsWith("[{") && markApi.getRemark().getBody().contains("}]")) {
                        holder.comment2Comment.setText(markApi.getRemark().getBody().substring(markApi.getRemark().getBody().indexOf("}]") + 2));
                    } else {
                        holder.comment2Comment.setText(markApi.getRemark().getBody());
                    }
                }
            }

            return convertView;
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The link comes from the tapped view's tag, set in getView. Any exception, such
                // as no app being able to handle the intent, is only printed.
                String link = (String) v.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                // This string is the value of Intent.ACTION_VIEW.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps references to the child views of both row layouts and of the empty placeholder, so
     * getView can rebind recycled rows without new lookups.
     */
    private class Holder {
        SimpleCircleImageView imageView,imageViewComment;
        TextView userName, time, comment, articleTitle, articleContent,
                userNameComment, timeComment, commentComment, articleTitleComment, articleContentComment,comment2Comment;
        SimpleImageView articleBg,articleBgComment;
        View commentView, commentViewComment;
        View empty, notEmpty, comment1, comment2;
        TextView emptyTv;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // The order matters: setAction and init use the views found here, and init must create
        // dataList and register the adapter and listener before refreshing starts.
        findViews();
        setAction();
        init();
        list.setRefreshing();
        MsgCountDao.cleanComment(this);
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.ll_message_comments_left);
        list = (PullToRefreshListView) findViewById(R.id.lv_comments);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // When MeizuUtil.hasSmartBar is set, the back view is made INVISIBLE, which keeps its
        // layout space, and its finish click stays attached.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // Created before the adapter is attached, because getCount reads dataList.size() from the
        // first layout pass onward.
        dataList = new ArrayList<>();
        // BOTH enables pull-down (reload page 1) as well as pull-up (next page).
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(adapter);
        list.getRefreshableView().setDividerHeight(0);
        list.setOnRefreshListener(reListener);
        list.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Message.obtain takes a message from the shared pool instead of allocating a new one each
     * time.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Requests one page and turns its outcome into handler messages: 1 when data changed, 0 with
     * text for an error, then always 3.
     */
    private void getComments(int page) {
        HttpUtil.getComments(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // Pagination is replaced on every successful response. Page 1 swaps in a
                        // freshly parsed list, and any later page is appended to the current one.
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1)
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MarkApi.class);
                        else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), MarkApi.class));
                        }
                        sendMessage(1, null);
                    } else {
                        // A non-zero code shows the server's msg text as an error toast.
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure or missing field shows the connect_err string instead.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after success, server error or exception alike, so the refresh animation
                // always ends.
                sendMessage(3, null);
            }
        });
    }

    private static class MyHandler extends Handler {
        WeakReference<CommentsActivity> reference;

        MyHandler(CommentsActivity activity) {
            reference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            try {
                // If the activity has been collected, get() returns null, and the exception that
                // follows is caught below.
                CommentsActivity activity = reference.get();
                // obj holds text only for code 0. It is null for codes 1 and 3.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd value of 1 hides the load-more footer, and any other value
                        // shows it.
                        if (activity.pagination.getIsEnd() == 1)
                            activity.list.setCanShowFooter(false);
                        else
                            activity.list.setCanShowFooter(true);
                        break;
                    case 3:
                        activity.list.onRefreshComplete();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
