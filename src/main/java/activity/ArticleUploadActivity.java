/*
 * Lets the user place one article, given by id in the "a" extra, either into a magazine by
 * reprinting it or into one of their own books by moving it. A header row offers both: the reprint
 * entry opens MyMagazineActivity for a pick, and the upload entry toggles a paged list of the
 * user's books fetched with HttpUtil.myBooks. Picking a magazine or a book cover fills targetLink,
 * records the mode in type and opens a confirm dialog, whose confirm button calls reprintArticle
 * or moveArticle. Every network callback reports through sendMessage to MyHandler, which updates
 * the list, shows toasts or moves on to the next screen.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MookApi;
import bean.Pagination;
import bean.PookApi;
import bean.User;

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
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;
import utils.UserUtil;

import widget.NormalListView;
import widget.SimpleImageView;
import widget.VerticalTextView;

public class ArticleUploadActivity extends BaseActivity {

    private View left;
    private User loginUser;
    private String articleId;
    private PullToRefreshListView recyclerView;
    View uploadView;
    View reprintView;
    private MookApi reprintMagezine;
    /**
     * True when the picked magazine passed UserUtil.isMagazineYourself; it decides whether a
     * successful reprint continues to SelectColumnActivity.
     */
    private boolean isSelectColumn;
    /**
     * Id returned by a successful reprint, forwarded to SelectColumnActivity as the "ai" extra.
     */
    private String haveId;
    /**
     * Page to request next, while pagination holds what the server last returned.
     */
    private int page = 1;
    private Pagination pagination;
    /**
     * Starts empty; a page-1 response replaces it and later pages append to it.
     */
    private List<PookApi> dataList;
    /**
     * Set by whichever picker last opened the confirm dialog, and read by its confirm button.
     */
    private int type = 0;//0 转载，1 移动
    /**
     * Link of the chosen magazine or book, which is the destination for both requests; cleared
     * when the confirm dialog is cancelled.
     */
    private String targetLink;
    private String token;
    /**
     * Whether the book list is expanded. The adapter reports zero rows while it is false, so
     * collapsing hides the books without discarding them.
     */
    private boolean show = false;
    private Dialog loadingDialog;
    private Dialog uploadSureDialog;
    private TextView uploadTitle;
    private View uploadSure;
    private View uploadCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_article);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        recyclerView = (PullToRefreshListView) findViewById(R.id.rv_upload_article);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        uploadSureDialog = DialogUtil.createArticleSureDialog(this);
        uploadSure = uploadSureDialog.findViewById(R.id.tv_article_upload_sure);
        uploadTitle = (TextView) uploadSureDialog.findViewById(R.id.tv_article_title);
        uploadCancel = uploadSureDialog.findViewById(R.id.tv_article_upload_cancel);

        // Only pulling up from the end is enabled, so the list loads further pages but has no
        // pull-down refresh, matching the empty onPullDownToRefresh below.
        recyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The header holds both entry points and scrolls with the list. It is inflated against the
        // list view so its layout params fit, but attached through addHeaderView rather than by
        // inflate.
        View headView = getLayoutInflater().inflate(R.layout.item_upload_top, recyclerView.getRefreshableView(), false);
        uploadView = headView.findViewById(R.id.ll_upload_book_article);
        reprintView = headView.findViewById(R.id.tv_reprint_article);
        recyclerView.getRefreshableView().addHeaderView(headView);
    }


    @Override
    public void setAction() {
        left = findViewById(R.id.ll_left);
        ClickUtil.finishActivity(left, this);
    }

    @Override
    public void finish() {
        // Every exit, the back button included, returns result code 22 to the caller with no data
        // intent.
        setResult(22);
        super.finish();
    }

    @Override
    public void init() {
        loginUser = UserDao.getLoginUser(this);
        articleId = getIntent().getStringExtra("a");
        token = UserDao.getToken(this);
        dataList = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        // Cancelling clears the chosen target.
        uploadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetLink = "";
                uploadSureDialog.dismiss();
            }
        });
        // The loading dialog stays up until the request's callback dismisses it; type picks which
        // request runs.
        uploadSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSureDialog.dismiss();
                loadingDialog.show();
                if (type == 0) {
                    reprintArticle();
                } else {
                    moveArticle();
                }
            }
        });
        reprintView.setOnClickListener(reprintListener);
        uploadView.setOnClickListener(uploadListener);
        recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                return;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Requests the page after the last one that loaded.
                page = (pagination == null ? 0 : pagination.getPage()) + 1;
                // For example, with pagination still null this fetches page 1, and after page 3
                // has loaded it fetches page 4.
                getBooks();
            }
        });
    }

    private View.OnClickListener reprintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ArticleUploadActivity.this, MyMagazineActivity.class);
            startActivityForResult(intent, 19);
        }
    };

    private View.OnClickListener uploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips show. Expanding resets to page 1 and refetches; collapsing only swaps
            // the arrow icon and hides the rows through getCount.
            ImageView i = (ImageView) v.findViewById(R.id.iv_upload_book_article);
            show = !show;
            if (show) {
                page = 1;
                getBooks();
                i.setImageResource(R.mipmap.gotop);
            } else {
                i.setImageResource(R.mipmap.gobottom);
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the picker closes without a choice, so nothing happens. A magazine
        // with an empty link is also ignored, and no dialog is shown.
        if (requestCode == 19 && data != null) {
            reprintMagezine = (MookApi) data.getSerializableExtra("M");
            isSelectColumn = UserUtil.isMagazineYourself(reprintMagezine, loginUser);
            targetLink = reprintMagezine.getLink();
            if (StringUtil.stringNotNullAndEmpty(targetLink)) {
                uploadTitle.setText(reprintMagezine.getTitle());
                type = 0;
                uploadSureDialog.show();
            }
        }
    }

    /**
     * getItem and getItemId return placeholders; the tapped book is found instead through the
     * PookApi stored as the cover's view tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return !show ? 0 : dataList.size();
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
            Holder holder;
            // Holder pattern: a recycled row keeps its child views in its tag, so findViewById
            // runs only when a row is first inflated.
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_book, parent, false);
                holder.titleView = (VerticalTextView) v.findViewById(R.id.tv_book_title);
                holder.bg = (SimpleImageView) v.findViewById(R.id.iv_book_bg);
                holder.yearView = (TextView) v.findViewById(R.id.tv_book_year);
                holder.monthView = (TextView) v.findViewById(R.id.tv_book_month);
                holder.authorView = (TextView) v.findViewById(R.id.tv_book_author);
                holder.bookInfo = v.findViewById(R.id.ll_book_info);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            PookApi pookApi = dataList.get(position);
            holder.titleView.setText(pookApi.getTitle());
            ImageUtil.setImage(holder.bg, pookApi.getBgsrc());
            // Tagging the cover with its book lets the shared clickListener know which one was
            // tapped.
            holder.bg.setTag(pookApi);
            holder.bg.setOnClickListener(clickListener);
            // The creation time is split into a year label and a month/day label.
            holder.yearView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy年"));
            holder.monthView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "MM月/dd日创建"));
            holder.authorView.setText(pookApi.getAuthor().getNickname() + "/著");
            // A title that fits in a single vertical column gets a 15dp left inset on the info
            // block. Recycled rows must reset it to zero, or a previous row's padding would
            // remain.
            if (holder.titleView.getContentListSize() == 1) {
                holder.bookInfo.setPadding(DeviceUtil.dp2px(ArticleUploadActivity.this, 15), 0, 0, 0);
            } else {
                holder.bookInfo.setPadding(0, 0, 0, 0);
            }
            return v;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as a magazine pick, but type 1 makes the confirm button move the article
            // instead of reprinting it.
            PookApi pookApi = (PookApi) v.getTag();
            targetLink = pookApi.getLink();
            String title = pookApi.getTitle();
            if (StringUtil.stringNotNullAndEmpty(targetLink)) {
                uploadTitle.setText(title);
                type = 1;
                uploadSureDialog.show();
            }
        }
    };

    private class Holder {
        VerticalTextView titleView;
        SimpleImageView bg;
        TextView yearView;
        TextView monthView;
        TextView authorView;
        View bookInfo;
    }


    /**
     * Responses are JSON with code, msg and data. Code 0 is success, any other code shows msg, and
     * a body that fails to parse shows the generic connection error. Page 1 replaces dataList;
     * later pages append to it.
     */
    private void getBooks() {
        HttpUtil.myBooks(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Dismissing here also ends the pull-up spinner, whatever the outcome.
                loadingDialog.dismiss();
                recyclerView.onRefreshComplete();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), PookApi.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"), PookApi.class));
                        }
                        sendMessage(1, null);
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

    private void reprintArticle() {
        // Sends the target magazine link and the article as an app-scheme link built from
        // articleId. On success, the returned haveId is kept for the column picker.
        HttpUtil.reprintArticle(targetLink, "garlalor://article?id=" + articleId, new HttpUtil.HttpRespond() {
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

    private void moveArticle() {
        List<String> l = new ArrayList<>();
        l.add("garlalor://article?id=" + articleId);
        String articleLink = JSON.toJSONString(l);
        HttpUtil.moveArticle(token, targetLink, articleLink, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        sendMessage(4, null);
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
     * Routes a result to MyHandler; obj carries the error text for what 0 and is null otherwise.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    /**
     * Created during field initialisation on the main thread, so it uses the main looper and its
     * messages update views there.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<ArticleUploadActivity> reference;

        MyHandler(ArticleUploadActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Any exception, including one from an activity already collected, is printed and the
            // message dropped.
            try {
                final ArticleUploadActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    //书籍列表加载成功
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 1 marks the last page, so the load-more footer is hidden.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.recyclerView.setCanShowFooter(false);
                        } else {
                            activity.recyclerView.setCanShowFooter(true);
                        }
                        break;
                    case 2:
                        activity.loadingDialog.dismiss();
                        break;
                    case 3:
                        // When isSelectColumn is true, the user goes on to pick a column in
                        // SelectColumnActivity, given the magazine, article id and haveId;
                        // otherwise only a toast is shown.
                        if (!activity.isSelectColumn) {
                            ToastUtil.getToastSuccess(activity.getResources().getString(R.string.reprint_success), activity);
                        } else {
                            ToastUtil.getToastSuccess("转载成功", activity);
                            Intent intent = new Intent(activity, SelectColumnActivity.class);
                            intent.putExtra("M", activity.reprintMagezine);
                            intent.putExtra("a", activity.articleId);
                            intent.putExtra("ai", activity.haveId);
                            activity.startActivity(intent);
                        }
                        break;
                    // A successful move closes this screen, which also sets result 22 through
                    // finish.
                    case 4:
                        ToastUtil.getToastSuccess("文章移动成功", activity);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
