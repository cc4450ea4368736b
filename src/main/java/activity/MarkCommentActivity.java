/*
 * Shows one mark, meaning the quoted article words and the note written on them, above a paged
 * list of replies, and lets the user add a reply. init reads the logged-in user's id and the mark
 * link from the intent data, then wires up the header, adapter and pull-to-refresh. Pulling down
 * loads page 1, and pulling up loads the next page through getMartNotion. Each reply replaces or
 * extends dataList and refreshes markApi and pagination; MyHandler then redraws the list and
 * header and ends the refresh animation. Replies posted in MarkAddComment come back as result code
 * 22, which starts a fresh load.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.MarkApi;
import bean.MarkComment;
import bean.Pagination;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshMainListView;
import com.orange.garlalor.pullTorefresh.internal.MainListView;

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

import widget.SimpleCircleImageView;

public class MarkCommentActivity extends BaseActivity {
    /**
     * Query values of the intent link; its "markId" entry names the mark for every load and for
     * new replies.
     */
    private HashMap<String, Object> hashMap;
    private TextView markName, markContent, articleContent;
    private SimpleCircleImageView markIcon;
    /**
     * Replaced entirely when page 1 arrives and appended to for later pages; the adapter reads
     * this field on every call, so it picks up a replaced list.
     */
    private List<MarkComment> dataList;
    private PullToRefreshMainListView listView;
    private MyHandler handler = new MyHandler(this);
    private View left, headView, add;
    private Dialog loadingDialog;
    private String link;
    private MarkApi markApi;
    /**
     * userLink is the logged-in user's link and id is its "id" query value; id is used to tell the
     * user's own replies from others'.
     */
    private String userLink, id;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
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

        // Reuses the row view and its Holder tag when one is passed in. Each row has two layouts:
        // view1 for replies by other users, and view2 for the logged-in user's own replies or
        // whenever id is null. The unused layout is hidden, so a recycled row never shows both.
        // For example, with id "7", a reply whose user link carries id "9" goes to view1, and one
        // carrying "7" goes to view2.
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder;
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_mark_comment, parent, false);
                holder.view1 = v.findViewById(R.id.ll_mark_comment1);
                holder.view2 = v.findViewById(R.id.ll_mark_comment2);
                holder.content1 = (TextView) v.findViewById(R.id.tv_mark_comment1);
                holder.content2 = (TextView) v.findViewById(R.id.tv_mark_comment2);
                holder.icon2 = (SimpleCircleImageView) v.findViewById(R.id.iv_mark_comment2_user);
                holder.icon1 = (SimpleCircleImageView) v.findViewById(R.id.iv_mark_comment1_user);
                holder.name2 = (TextView) v.findViewById(R.id.tv_mark_comment2_user);
                holder.name1 = (TextView) v.findViewById(R.id.tv_mark_comment1_user);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // An error in one row is logged and the row is still returned, so a bad entry does not
            // stop the rest of the list from drawing.
            try {
                MarkComment markComment = dataList.get(position);
                User u = markComment.getUser();

                HashMap<String, Object> map = SchemeUtil.getUrlMap(markComment.getUser().getLink());
                if (id != null && !id.equals(map.get("id").toString())) {
                    holder.view1.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(holder.icon1, u.getAvatar());
                    holder.name1.setText(u.getNickname());
                    holder.content1.setText(markComment.getComment());
                    holder.view2.setVisibility(View.GONE);
                } else {
                    holder.view2.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(holder.icon2, u.getAvatar());
                    holder.name2.setText(u.getNickname());
                    holder.content2.setText(markComment.getComment());
                    holder.view1.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

    };
    private Pagination pagination;

    private class Holder {
        public View view1, view2;
        public TextView content1, content2, name2, name1;
        public SimpleCircleImageView icon2, icon1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_comment);
        findViews();
        setAction();
        init();
        listView.setRefreshing();

    }

    @Override
    public void findViews() {
        loadingDialog = DialogUtils.createLoadingDialog(this);
        left = findViewById(R.id.iv_mark_left);
        listView = (PullToRefreshMainListView) findViewById(R.id.lv_mark);
        listView.getRefreshableView().setDividerHeight(0);
        // Inflated with the inner list as parent but not attached; init adds it as a header before
        // the adapter is set.
        headView = getLayoutInflater().inflate(R.layout.header_mark_comment, listView.getRefreshableView(), false);
        articleContent = (TextView) headView.findViewById(R.id.tv_mark_comment_article);
        markName = (TextView) headView.findViewById(R.id.tv_mark_user);
        markIcon = (SimpleCircleImageView) headView.findViewById(R.id.iv_mark_user);
        markContent = (TextView) headView.findViewById(R.id.tv_mark_content);

        add = findViewById(R.id.iv_add_comment);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        if (MeizuUtil.hasSmartBar) {
            findViewById(R.id.fl_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        userLink = UserDao.getLoginUser(this).getLink();
        id = SchemeUtil.getUrlMap(userLink).get("id").toString();
        link = getIntent().getDataString();
        // Without a data URI there is no mark to show, so the screen closes before any list setup.
        if (link == null) {
            finish();
            return;
        }
        dataList = new ArrayList<>();
        hashMap = new HashMap<>();
        hashMap = SchemeUtil.getUrlMap(link);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which loads a fresh first page, and pull-up, which loads the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MarkCommentActivity.this, MarkAddComment.class);
                // Passes the mark id to MarkAddComment as "mk"; request code 123 is never checked
                // on return, only the result code.
                i.putExtra("mk", hashMap.get("markId").toString());
                startActivityForResult(i, 123);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MainListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MainListView> refreshView) {
                getMartNotion(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MainListView> refreshView) {
                // The next page is the last loaded page plus one, so after page 2 the request asks
                // for page 3. Before a first page has arrived, page 1 is requested.
                if (pagination != null)
                    getMartNotion(pagination.getPage() + 1);
                else
                    getMartNotion(1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 22 is the code MarkAddComment sets after a successful post; any other result, including
        // a cancel, leaves the list as it is.
        if (resultCode == 22) {
            listView.setRefreshing();
        }
    }

    /**
     * 头部批注详情显示
     */
    private void initMark() {
        // Runs after each successful load; until markApi is set, the header keeps its layout
        // defaults.
        if (markApi != null) {
            markName.setText(markApi.getUser().getNickname());
            markContent.setText(markApi.getBody());
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.qh_h);
            ImageSpan imgSpan = new ImageSpan(this, b);
            // One extra character is appended to give the ImageSpan a position to cover. For words
            // of length 10, desc has length 11 and the span covers index 10 to 11, so the bitmap
            // is drawn right after the words in place of that letter.
            String desc = markApi.getWords() + "a";
            SpannableString spanString = new SpannableString(desc);
            spanString.setSpan(imgSpan, desc.length() - 1, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleContent.setText(spanString);
            ImageUtil.setImage(markIcon, markApi.getUser().getAvatar());
        }
    }

    private static class MyHandler extends Handler {
        WeakReference<MarkCommentActivity> reference;

        MyHandler(MarkCommentActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MarkCommentActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        // Redraws the list and refills the header from markApi. The footer is
                        // hidden when pagination reports isEnd as 1, the last page.
                        activity.adapter.notifyDataSetChanged();
                        activity.initMark();
                        if (activity.pagination.getIsEnd() == 1)
                            activity.listView.setCanShowFooter(false);
                        else
                            activity.listView.setCanShowFooter(true);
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

    /**
     * Message codes are 0 for an error toast with the payload string, 1 for a redraw after new
     * data and 2 for the end of the refresh.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * 获取数据
     */
    private void getMartNotion(int page) {
        // Requests one page of replies for the mark named by markId in the link's query values.
        HttpUtil.getMartNotion(hashMap.get("markId").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {

                        // pagination comes from data.pagination, while markApi is parsed from the
                        // whole data object, so the mark details are refreshed with every page.
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        markApi = JSON.parseObject(resultJson.getString("data"), MarkApi.class);
                        // The page number the server reports decides the merge. Page 1 replaces
                        // dataList, so a pull-down after three loaded pages drops pages 2 and 3;
                        // any other page is appended.
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("commentList"), MarkComment.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("commentList"), MarkComment.class));
                        }
                        sendMessage(1, null);


                    } else {
                        sendMessage(0, msg);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or missing keys end here and are shown as a generic
                    // connection-error toast.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after the try block, so the refresh indicator stops on success and on
                // failure alike.
                sendMessage(2, null);
            }
        });
    }
}
