/*
 * Lists the articles of the magazine passed in the intent under "M", with paging and keyword
 * search, and lets the user add a chosen article to the column passed under "CL". onCreate builds
 * the views, wires the listeners and then starts a refresh, which calls onPullDownToRefresh to
 * load page 1. The HTTP callbacks parse the JSON reply, then either replace or extend dataList and
 * store pagination and loadedKeyWord. Those three fields decide what the adapter shows and what
 * the next pull-up asks for. The callbacks post numeric codes through sendMessage to MyHandler,
 * which updates the list, its footer, the dialogs and the toasts. Adding an article takes two
 * steps: tapping a row's reprint view records the article and opens a confirm dialog, and
 * confirming calls reprintArticle.
 */
package activity;

import android.app.Dialog;
import android.content.Context;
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

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Column;
import com.orange.maichong.bean.MookApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.NumUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import com.orange.maichong.widget.NormalListView;

/**
 * 管理专栏文章  增加文章
 */

public class ColumnAddArticleActivity extends BaseActivity {
    /**
     * Records which list is shown; only the Enter-key search sets it, to TYPE_OTHER, and pull-down
     * reads it to choose between listing and searching.
     */
    private enum SearchType {
        TYPE_MY, TYPE_OTHER
    }

    private SearchType type;
    /**
     * Receives the message codes posted by sendMessage from the HTTP callbacks.
     */
    private MyHandler handler = new MyHandler(this);
    private PullToRefreshListView listView;
    private Column column;
    private MookApi magazine;
    private View header, left;
    private EditText editText;
    private Dialog loadingDialog, reprintDialog;
    private View reprintCancel, reprintSure;
    private TextView reprintTitle;
    /**
     * The first page of a result replaces this list and later pages are appended; the adapter
     * reads it directly.
     */
    private List<ArticleApi> dataList;
    /**
     * Paging data from the last successful reply; it stays null until then, which lets the adapter
     * tell "not loaded yet" from "loaded but empty".
     */
    private Pagination pagination;
    /**
     * articleId is set by reprintClick and read by reprintArticle; reprintName is the column title
     * shown in the confirm dialog.
     */
    private String articleId, reprintName;
    /**
     * Keyword of the last successful search, or null after a successful full listing; pull-up uses
     * it to continue the same kind of list.
     */
    private String loadedKeyWord;

    /**
     * Holds the activity weakly so queued messages do not keep it alive; if it is gone, the null
     * dereference below is caught by the handler's catch block.
     */
    private static class MyHandler extends Handler {
        WeakReference<ColumnAddArticleActivity> reference;

        MyHandler(ColumnAddArticleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                ColumnAddArticleActivity activity = reference.get();
                String msgString = (String) msg.obj;
                // Codes: 0 shows an error toast with the text in obj, 1 refreshes the rows and
                // footer, 3 shows a fixed success toast, 4 ends the refresh animation, 5 shows a
                // success toast with the text in obj.
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // A getIsEnd of 1 marks the last page, so the footer is hidden and further
                        // pull-ups show no loading row.
                        if (activity.pagination.getIsEnd() == 1)
                            activity.listView.setCanShowFooter(false);
                        else
                            activity.listView.setCanShowFooter(true);
                        break;
                    case 3:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastSuccess("移动成功", activity);
                        break;
                    case 4:
                        activity.listView.onRefreshComplete();
                        break;
                    case 5:
                        activity.loadingDialog.dismiss();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_article_simple);
        findViews();
        setAction();
        init();
        // Starting a refresh runs onPullDownToRefresh, which performs the first load.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_all_article_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_all_article);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        reprintDialog = DialogUtils.createArticleReprintDialog(this);
        reprintCancel = reprintDialog.findViewById(R.id.tv_article_reprint_cancel);
        reprintSure = reprintDialog.findViewById(R.id.tv_article_reprint_sure);
        reprintTitle = (TextView) reprintDialog.findViewById(R.id.tv_article_reprint_title);
        // The search header is inflated with the list as its parent but not attached, then added
        // as a list header; it holds the search box.
        header = getLayoutInflater().inflate(R.layout.header_all_article, listView.getRefreshableView(), false);
        editText = (EditText) header.findViewById(R.id.et_article_search);
        listView.getRefreshableView().addHeaderView(header);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        if (MeizuUtil.hasSmartBar) left.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init() {
        // Both extras are expected; getTitle is called on the column right away.
        column = (Column) getIntent().getSerializableExtra("CL");
        magazine = (MookApi) getIntent().getSerializableExtra("M");
        reprintName = column.getTitle();
        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);
        // adapter is a field initializer, so it already exists here; its getCount reads dataList,
        // which is created just above.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Two rows come before the articles (the pull-to-refresh row and the search
                    // header), so a row's article sits two indexes lower in dataList.
                    Uri uri = Uri.parse(dataList.get(position - 2).getLink());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    ColumnAddArticleActivity.this.startActivity(intent);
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
                // The dialog is closed first; reprintArticle shows the loading dialog itself.
                reprintDialog.dismiss();
                reprintArticle();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Example: with "abc" typed, pull-down searches page 1 for "abc"; with an empty
                // box, or when type is TYPE_MY, it reloads page 1 of all articles.
                String keyWord = editText.getText().toString();
                if (type == SearchType.TYPE_MY || !StringUtil.stringNotNullAndEmpty(keyWord))
                    getAllArticle(1);
                else
                    search(1, keyWord);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // With no successful load yet there is no page number to continue from, so only
                // the refresh animation is stopped.
                if (pagination == null) {
                    sendMessage(4, null);
                    return;
                }
                // Example: after a search for "abc" returns page 2, pull-up calls search(3,
                // "abc"); after listing page 1, it calls getAllArticle(2). The stored keyword is
                // used, not the box text, so typing without pressing Enter does not mix results.
                if (loadedKeyWord == null)
                    getAllArticle(pagination.getPage() + 1);
                else
                    search(pagination.getPage() + 1, loadedKeyWord);
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event is handled, so one press triggers one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = editText.getText().toString();
                    // An empty query only shows a toast and sends no request; returning false
                    // below lets the key event continue to default handling.
                    if (keyWord.equals("")) {
                        Toast.makeText(ColumnAddArticleActivity.this, "输入不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog.show();
                        // Marks the list as a search result before the request goes out.
                        type = SearchType.TYPE_OTHER;
                        search(1, keyWord);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Searches within the current magazine and does nothing if no magazine was passed.
     */
    private void search(int page, final String keyWord) {
        if (magazine == null) return;
        HttpUtil.searchMagazineArticles(keyWord, page, magazine.getId(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Dismissed for every reply, since the Enter-key search shows it before calling.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<ArticleApi> articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        loadedKeyWord = keyWord;
                        // Branches on the page the server reports, not on the page requested.
                        // Example: a reply for page 1 replaces dataList with the parsed list,
                        // while a reply for page 3 appends to it.
                        if (pagination.getPage() == 1) {
                            dataList = articleApis;
                        } else {
                            dataList.addAll(articleApis);
                        }
                        // Only the adapter refresh goes through the handler as code 1; dataList
                        // has already been swapped here.
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including missing fields, is reported with the generic
                    // connection error string.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Code 4 ends the refresh animation after both success and failure.
                sendMessage(4, null);
            }
        });
    }

    /**
     * Parses the reply the same way as search, but clears loadedKeyWord so the next pull-up
     * continues the full listing. It ends the refresh by calling onRefreshComplete directly
     * instead of posting code 4.
     */
    private void getAllArticle(int page) {
        HttpUtil.getArticlesByMagazine(magazine.getId(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<ArticleApi> articles = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        loadedKeyWord = null;
                        if (pagination.getPage() == 1) {
                            dataList = articles;
                        } else {
                            dataList.addAll(articles);
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Message.obtain takes a message from the platform pool; obj carries the toast text for codes
     * 0 and 5.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Adds the article stored in articleId to the column through setColumn; success posts code 3
     * for the success toast, and failure posts code 0 with the server message.
     */
    private void reprintArticle() {
        loadingDialog.show();
        HttpUtil.setColumn(column.getId(), articleId, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        sendMessage(3, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Also posted after this request, so any refresh still running is stopped.
                sendMessage(4, null);
            }
        });
    }

    /**
     * Positions here start at 0 for the first article; the refresh row and the search header are
     * added by the list view, not by this adapter.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Example: after a load returns no articles, the count is 1 and a placeholder row
            // appears; before any load, pagination is null and the count is 0.
            return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null here and 0 from getItemId; the click handler reads dataList directly
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
            // findViewById.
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
            // Uses the same test as getCount, so the single row in the empty case shows the
            // message and never reads dataList.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_all_article);
            } else {
                // Both visibilities are reset because a recycled row may last have shown the
                // placeholder.
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                ArticleApi articleApi = dataList.get(position);
                holder.titleView.setText(articleApi.getTitle());
                holder.createTime.setText(TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
                holder.author.setText(articleApi.getAuthor().getNickname());
                holder.fromNum.setText(articleApi.getOriginMookName());
                holder.commentNum.setText(NumUtil.getNum(articleApi.getCommentCount()));
                holder.readNum.setText(NumUtil.getNum(articleApi.getViews()));
                // The article is stored on the reprint view so the shared listener knows which row
                // was tapped.
                holder.reprint.setTag(articleApi);
                holder.reprint.setOnClickListener(reprintClick);
            }
            return convertView;
        }
    };
    /**
     * One listener for all rows: it records the article id and asks for confirmation; the request
     * is sent only when the user confirms.
     */
    private View.OnClickListener reprintClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleApi article = (ArticleApi) v.getTag();
            articleId = article.getId();
            reprintTitle.setText(reprintName);
            reprintDialog.show();
        }
    };

    /**
     * Cached child views of one row, kept in that row's tag.
     */
    private class Holder {
        View reprint, empty, notEmpty;
        TextView titleView, createTime, fromNum, readNum, commentNum, author, emptyTv;
    }
}
