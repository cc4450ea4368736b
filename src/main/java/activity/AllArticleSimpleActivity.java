/*
 * Android screen that lists the logged-in user's articles page by page in a pull-to-refresh list.
 * A search field in the list header filters the list by keyword, and each row has a button that
 * reposts that article into the mook passed in the intent. Each HttpUtil callback parses the JSON
 * reply, updates dataList, pagination and loadedKeyWord, and posts numbered messages to MyHandler.
 * MyHandler then refreshes the adapter, ends the refresh animation, shows toasts or opens
 * SelectColumnActivity. onCreate must call findViews, setAction and init in that order, because
 * init reads views that findViews created.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.MookApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.NumUtil;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.NormalListView;

/**
 * Description:全部稿件管理的详情页
 */
public class AllArticleSimpleActivity extends BaseActivity {

    /**
     * Back button; ClickUtil wires it to finish this activity, and setAction hides it on devices
     * with a smart bar.
     */
    private View left;

    /**
     * Runs in Mode.BOTH: pulling down reloads page 1 and pulling up requests the next page.
     */
    private PullToRefreshListView listView;

    /**
     * reprintDialog is built by DialogUtil; findViews looks up its cancel, confirm and title
     * children.
     */
    private Dialog loadingDialog, reprintDialog;

    private View reprintCancel, reprintSure;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity reachable.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Backing list for the adapter; a page-1 reply replaces it outright, and any later page is
     * appended to it.
     */
    private List<ArticleApi> dataList;

    /**
     * reprintName and reprintLink describe the target mook from the intent; articleId and haveId
     * are filled during a repost and forwarded to SelectColumnActivity.
     */
    private String reprintName, reprintLink, articleId, haveId;

    private TextView reprintTitle;

    /**
     * Added to the list as a header row, which shifts the positions reported to the item click
     * listener.
     */
    private View header;

    private EditText editText;

    //搜索类型,按关键字搜索时为TYPE_OTHER
    private SearchType type;

    /**
     * The int passed to each constant is discarded by the constructor, so only the identity of the
     * constant matters. In the code shown, type is only ever set to TYPE_OTHER, and it stays null
     * until the first Enter search.
     */
    private enum SearchType {
        TYPE_MY(0), TYPE_OTHER(1);

        SearchType(int value) {
        }
    }

    //为了分页请求所以保存分页信息
    private Pagination pagination;
    /**
     * Keyword of the last successful search, or null after a successful all-articles load; pull-up
     * uses it to continue the same listing.
     */
    private String loadedKeyWord;

    /**
     * Target mook read from the "art" extra; it is forwarded unchanged to SelectColumnActivity as
     * "M".
     */
    private MookApi mookApi;

    //判断是否是从转载状态到选择专栏的过度
    private boolean isSelectColumn = false;

    /**
     * Link of the row whose repost button was tapped; reprintClick sets it and reprintArticle
     * reads it.
     */
    private String articleLink;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_article_simple);
        findViews();
        setAction();
        init();
        // Called last, so the adapter and refresh listener that init installs exist when the list
        // enters its refreshing state.
        listView.setRefreshing();
    }


    @Override
    public void findViews() {
        left = findViewById(R.id.iv_all_article_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_all_article);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        reprintDialog = DialogUtil.createArticleReprintDialog(this);
        reprintCancel = reprintDialog.findViewById(R.id.tv_article_reprint_cancel);
        reprintSure = reprintDialog.findViewById(R.id.tv_article_reprint_sure);
        reprintTitle = (TextView) reprintDialog.findViewById(R.id.tv_article_reprint_title);
        // Inflated against the list for layout parameters but not attached, because addHeaderView
        // attaches it below.
        header = getLayoutInflater().inflate(R.layout.header_all_article, listView.getRefreshableView(), false);
        editText = (EditText) header.findViewById(R.id.et_article_search);
        listView.getRefreshableView().addHeaderView(header);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        if (MeizuUtil.hasSmartBar) {
            // INVISIBLE rather than GONE, so the header layout keeps the button's space.
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // init requires the "art" extra: mookApi is dereferenced two lines below, so a missing
        // extra throws here.
        mookApi = (MookApi) getIntent().getSerializableExtra("art");
        // When true, a successful repost goes on to SelectColumnActivity instead of only showing a
        // toast.
        isSelectColumn = getIntent().getBooleanExtra("MM", false);
        reprintLink = mookApi.getLink();
        reprintName = mookApi.getTitle();
        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clicked positions count header rows, and subtracting 2 maps them to
                    // dataList, so the first article arrives as position 2. Clicking the empty
                    // placeholder, or a link that no app can open, throws and is caught below.
                    Uri uri = Uri.parse(dataList.get(position - 2).getLink());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        reprintCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reprintDialog.dismiss();
            }
        });
        reprintSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts; reprintArticle then shows the
                // loading dialog.
                reprintDialog.dismiss();
                reprintArticle();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                String keyWord = editText.getText().toString();
                // Text in the box causes a page-1 search whenever type is null or TYPE_OTHER, even
                // if the text was never submitted with Enter. Otherwise page 1 of all articles is
                // loaded.
                if (type != SearchType.TYPE_MY && StringUtil.stringNotNullAndEmpty(keyWord)) {
                    search(1, keyWord);
                } else {
                    getAllArticle(1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // With no page loaded yet there is nothing to continue, so only message 4 is sent
                // to end the pull animation.
                if (pagination != null) {
                    if (loadedKeyWord != null) {
                        search(pagination.getPage() + 1, loadedKeyWord);
                    } else {
                        getAllArticle(pagination.getPage() + 1);
                    }
                } else {
                    sendMessage(4, null);
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is matched, so a single Enter press starts one search rather
                // than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = editText.getText().toString();
                    // Only an exactly empty string is rejected; whitespace-only text is sent as a
                    // keyword.
                    if (keyWord.equals("")) {
                        Toast.makeText(AllArticleSimpleActivity.this, "输入不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        //根据关键字进行搜索
                        loadingDialog.show();
                        type = SearchType.TYPE_OTHER;
                        search(1, keyWord);
                    }
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false;
            }
        });
    }

    /**
     * 根据关键字搜索文章
     *
     * @param pageNum 页码
     * @param key     关键字
     */
    private void search(int pageNum, final String key) {
        // The reply replaces or extends dataList according to the page number the server reports,
        // not the pageNum requested. It then records the keyword for pull-up paging. Message 4 is
        // sent after every reply, success or failure, so the refresh indicator always stops.
        HttpUtil.searchMyArticles(key, pageNum, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // Expects data.list as an array of ArticleApi and data.pagination as a
                        // Pagination object.
                        List<ArticleApi> articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        loadedKeyWord = key;
                        if (pagination.getPage() == 1) {
                            dataList = articleApis;
                        } else {
                            dataList.addAll(articleApis);
                        }

                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing field or malformed JSON is reported as the generic
                    // connection-error string.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(4, null);
            }
        });
    }

    /**
     * 根据页码获取全部文章
     *
     * @param pageNum 页码
     */
    private void getAllArticle(int pageNum) {
        // Without a logged-in user id no request is made and no message is sent.
        if (UserDao.LOGIN_USER != null && UserDao.LOGIN_USER.getId() != null) {
            HttpUtil.getAllArticle(UserDao.LOGIN_USER.getId(), pageNum, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            List<ArticleApi> articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                            pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                            // Clearing the keyword makes the next pull-up page through all
                            // articles instead of the last search.
                            loadedKeyWord = null;
                            if (pagination.getPage() == 1) {
                                dataList = articleApis;
                            } else {
                                dataList.addAll(articleApis);
                            }

                            sendMessage(1, null);
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                    sendMessage(4, null);
                }
            });
        }
    }


    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns one row for the empty placeholder once a reply has arrived (pagination set)
            // with no articles. Before the first reply, pagination is null and the count is 0.
            return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are never fetched through getItem; getView and the click handler read dataList
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class Holder {
            TextView titleView, createTime, readNum, commentNum, fromNum, author, emptyTv;
            View reprint, empty, notEmpty;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows keep their Holder in the tag, so findViewById runs only once per
            // inflated view.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_all_article_reprint, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_article_title);
                holder.createTime = (TextView) convertView.findViewById(R.id.tv_article_time);
                holder.reprint = convertView.findViewById(R.id.tv_item_all_article_reprint);
                holder.fromNum = (TextView) convertView.findViewById(R.id.tv_magazine_original);
                holder.readNum = (TextView) convertView.findViewById(R.id.tv_article_read_num);
                holder.commentNum = (TextView) convertView.findViewById(R.id.tv_article_comment_num);
                holder.author = (TextView) convertView.findViewById(R.id.tv_article_author);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            //已加载过但没有数据时显示空页面
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_all_article);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                // Adapter positions here exclude header rows, so the position indexes dataList
                // directly.
                final ArticleApi articleApi = dataList.get(position);
                holder.titleView.setText(articleApi.getTitle());
                holder.createTime.setText(TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
                // Requires every ArticleApi to carry a non-null author.
                holder.author.setText(articleApi.getAuthor().getNickname());
                holder.fromNum.setText(articleApi.getOriginMookName());
                holder.commentNum.setText(NumUtil.getNum(articleApi.getCommentCount()));
                holder.readNum.setText(NumUtil.getNum(articleApi.getViews()));
                // One shared listener serves every row; the tag tells it which article was tapped.
                holder.reprint.setTag(articleApi);
                holder.reprint.setOnClickListener(reprintClick);
            }

            return convertView;
        }
    };


    /**
     * Dispatches on msg.what: 0 shows an error toast, 1 refreshes the adapter and footer, 3
     * handles repost success, 4 ends the pull-to-refresh, and 5 shows a success toast. If the
     * activity has been collected, reference.get() returns null and the resulting exception is
     * caught.
     */
    private static class MyHandler extends Handler {
        WeakReference<AllArticleSimpleActivity> reference;

        MyHandler(AllArticleSimpleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AllArticleSimpleActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // isEnd == 1 marks the last page, and hiding the footer signals that no
                        // more pages will load.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 3:
                        activity.loadingDialog.dismiss();
                        // Forwards the mook, the reposted article id and the haveId returned by
                        // the server to SelectColumnActivity.
                        if (activity.isSelectColumn) {
                            ToastUtil.getToastSuccess("转载成功", activity);
                            Intent intent = new Intent(activity, SelectColumnActivity.class);
                            intent.putExtra("M", activity.mookApi);
                            intent.putExtra("a", activity.articleId);
                            intent.putExtra("ai", activity.haveId);
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.getToastSuccess(activity.getResources().getString(R.string.reprint_success), activity);
                        }
                        break;
                    case 4:
                        activity.listView.onRefreshComplete();
                        break;
                    case 5:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message.obtain takes a message from the shared pool. The handler was created with the
     * activity, so handleMessage runs on that thread's looper.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Only records the tapped article and shows the confirm dialog; the request runs when the
     * dialog's confirm button is pressed.
     */
    private View.OnClickListener reprintClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleApi article = (ArticleApi) v.getTag();
            articleLink = article.getLink();
            reprintTitle.setText(reprintName);
            reprintDialog.show();
        }
    };

    private void reprintArticle() {
        loadingDialog.show();
        // Requires articleLink to carry an "id" query parameter, parsed by SchemeUtil before any
        // request is sent.
        articleId = SchemeUtil.getUrlMap(articleLink).get("id").toString();
        // Sends the target mook link and the article link. On code 0 it stores haveId and posts
        // message 3, and any other code or a parse error posts message 0. No message 4 is sent,
        // because the list itself is not reloaded.
        HttpUtil.reprintArticle(reprintLink, articleLink, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {

                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        haveId = resultJson.getJSONObject("data").getString("haveId");
                        sendMessage(3, null);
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
