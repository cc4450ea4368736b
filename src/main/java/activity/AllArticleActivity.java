/*
 * Shows one user's articles in a paginated pull-to-refresh list, where the user is named by the
 * "id" parameter of the launching "url" extra. Pull-down reloads page 1 and pull-up asks for the
 * page after the last one loaded. Each HTTP callback parses the JSON reply and posts a numbered
 * message to MyHandler, which refreshes the adapter, shows a toast or ends the refresh. When the
 * logged-in user owns the list, the right button toggles a selection mode. In that mode checked
 * articles are collected by link, then moved into a book picked in MyBookActivity or deleted after
 * a confirm dialog; setShowSelect keeps the mode, bottom bar, pull mode and selection in step.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshMainListView;
import com.orange.garlalor.pullTorefresh.internal.MainListView;

import db.UserDao;

import java.io.Serializable;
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
import utils.TimeUtil;
import utils.ToastUtil;

import widget.SimpleImageView;

public class AllArticleActivity extends BaseActivity {

    /**
     * Replaced wholesale when page 1 arrives and appended to for later pages; the adapter reads
     * this field on every call, so swapping the reference before notifying is enough.
     */
    private List<ArticleApi> dataList;

    /**
     * Holds only a weak reference to this activity; every network outcome reaches the UI through
     * it as message codes 0 to 5.
     */
    private MyHandler handler = new MyHandler(this);

    private PullToRefreshMainListView listView;

    private Dialog loadingDialog;

    /**
     * Stays null until the first successful load; while null the list shows no empty placeholder
     * and pull-up requests nothing.
     */
    private Pagination pagination;

    //书籍移动所用
    private Dialog articleMoveDialog;

    private Dialog articleDeleteDialog;

    private View articleMoveCancel;

    private View articleDeleteCancel;

    private View articleMoveSure;

    private View articleDeleteSure;

    private TextView bookNameTextView;

    private View delete;

    private View move;

    private View bottom;

    private View left;

    private Typeface face;

    private TextView right;

    //显示多选框
    private boolean showSelect;

    /**
     * Despite the name, holds article links rather than row positions; these links are what
     * moveArticle and deleteArticle send, and addSelect keeps them free of duplicates.
     */
    private List<String> selectPositions;

    /**
     * Link of the target book returned by MyBookActivity, read later by moveArticle.
     */
    private String bookLink;

    private String bookName;

    //传入的数据
    private HashMap<String, Object> hashMap;

    /**
     * Yields one row per article, or a single placeholder row once a load has succeeded with no
     * articles.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Example: before any load dataList is empty and pagination null, giving 0 rows; after
            // a load returning an empty list pagination is set, giving 1 placeholder row; with 7
            // articles it gives 7.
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
            if (v == null) {
                holder = new Holder();
                v = getLayoutInflater().inflate(R.layout.item_all_article_left, parent, false);
                holder.image = (SimpleImageView) v.findViewById(R.id.iv_item_all_article);
                holder.titleView = (TextView) v.findViewById(R.id.tv_item_all_article_title);
                holder.createTime = (TextView) v.findViewById(R.id.tv_item_all_article_time);
                holder.edit = v.findViewById(R.id.tv_item_all_article_edit);
                holder.select = (CheckBox) v.findViewById(R.id.cb_select);
                holder.select1 = (CheckBox) v.findViewById(R.id.cb_select1);
                holder.leftTitle = (TextView) v.findViewById(R.id.tv_all_article_left_title);
                holder.content = (TextView) v.findViewById(R.id.tv_all_article_content);
                holder.empty = v.findViewById(R.id.empty);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            // Placeholder row; its text depends on whether the logged-in user's id equals the "id"
            // parameter, that is, whether the viewer owns the list.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                if (UserDao.LOGIN_USER != null && UserDao.LOGIN_USER.getId().equals(hashMap.get("id").toString())) {
                    holder.emptyTv.setText(R.string.empty_my_all_article);
                } else {
                    holder.emptyTv.setText(R.string.empty_other_all_article);
                }
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                ArticleApi articleApi = dataList.get(position);
                ImageUtil.setImage(holder.image, articleApi.getImage());
                holder.titleView.setText(articleApi.getTitle());
                holder.createTime.setText(TimeUtil.getTime(articleApi.getCreatedAt(), "创建时间:yyyy年MM月dd日"));
                // The row position is stored on the visible checkbox so checkedChangeListener can
                // find the article; it is set before setChecked below, so a change fired on a
                // recycled row goes to this row's article.
                holder.select.setTag(position);
                holder.edit.setTag(position);
                holder.edit.setOnClickListener(editClick);
                holder.leftTitle.setText(articleApi.getTitle());
                if (face != null) {
                    holder.leftTitle.setTypeface(face);
                }
                // select1 carries select as its tag, so listener mirrors every change of select1
                // onto select, and select's own listener then updates selectPositions.
                holder.select1.setTag(holder.select);

                // Joins the read-time label, the minutes from TimeUtil, the view-count label, the
                // view count and a unit string into one line.
                holder.content.setText(getResources().getString(R.string.read_time) + ":" + TimeUtil.getMinutes(articleApi.getReadTime()) + " " + getResources().getString(R.string.read_number) + ":" + articleApi.getViews() + getResources().getString(R.string.time));

                //判断是否需要显示选择框
                if (showSelect) {
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select1.setVisibility(View.VISIBLE);
                    // Checked state is rebuilt from the stored links, since a recycled row would
                    // otherwise keep another article's check mark.
                    if (selectPositions.contains(articleApi.getLink())) {
                        holder.select1.setChecked(true);
                    } else {
                        holder.select1.setChecked(false);
                    }
                } else {
                    holder.select.setVisibility(View.GONE);
                    holder.select1.setVisibility(View.GONE);
                }

                // The edit button appears only for the owner and only outside selection mode.
                if (UserDao.LOGIN_USER != null && UserDao.LOGIN_USER.getId().equals(hashMap.get("id").toString()) && !showSelect) {
                    holder.edit.setVisibility(View.VISIBLE);
                } else {
                    holder.edit.setVisibility(View.GONE);
                }

                // Listeners are attached after the checked state is set; on a reused row the
                // previous bind's listeners are still attached, and addSelect and removeSelect
                // ignore repeated adds or absent links.
                holder.select.setOnCheckedChangeListener(checkedChangeListener);
                holder.select1.setOnCheckedChangeListener(listener);
            }
            return v;
        }
    };

    private View.OnClickListener editClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position tag is set in getView; the article itself travels as the Serializable
            // extra "a" with request code 23.
            int p = (Integer) v.getTag();
            Intent intent = new Intent(AllArticleActivity.this, NewArticleEditActivity.class);
            intent.putExtra("a", (Serializable) dataList.get(p));
            startActivityForResult(intent, 23);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the row position, which maps through dataList to the article link that
            // is added or removed.
            int p = (Integer) buttonView.getTag();
            if (isChecked) {
                addSelect(p);
            } else {
                removeSelect(p);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                // The tag of select1 is its paired select checkbox; setting that box triggers
                // checkedChangeListener when the state actually changes.
                CheckBox checkBox = (CheckBox) buttonView.getTag();
                checkBox.setChecked(isChecked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_article);

        findViews();
        setAction();
        init();

        // Runs after init so the adapter and refresh listener are attached before the list enters
        // its refreshing state.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_all_article_left);
        right = (TextView) findViewById(R.id.iv_all_article_right);
        listView = (PullToRefreshMainListView) findViewById(R.id.lv_all_article);
        // BOTH lets the list be pulled down to reload and up to fetch more; setShowSelect later
        // narrows or disables this.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Both dialogs are created once here and reused; their buttons are looked up now and wired
        // in init.
        articleMoveDialog = DialogUtil.createArticleMoveDialog(this);
        bookNameTextView = (TextView) articleMoveDialog.findViewById(R.id.tv_all_article_title);
        articleMoveCancel = articleMoveDialog.findViewById(R.id.tv_article_move_cancel);
        articleMoveSure = articleMoveDialog.findViewById(R.id.tv_article_move_sure);
        articleDeleteDialog = DialogUtil.createArticleDeleteDialog(this);
        articleDeleteCancel = articleDeleteDialog.findViewById(R.id.tv_article_delete_cancel);
        articleDeleteSure = articleDeleteDialog.findViewById(R.id.tv_article_delete_sure);
        bottom = findViewById(R.id.fl_all_article_bottom);
        delete = findViewById(R.id.tv_all_article_delete);
        move = findViewById(R.id.tv_all_article_move);
        loadingDialog = DialogUtil.createLoadingDialog(this);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);

        //针对魅族有底部返回键的手机,隐藏顶部返回按钮
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        showSelect = false;
        selectPositions = new ArrayList<>();

        String url = getIntent().getStringExtra("url");
        // The "id" entry of this map is the user whose articles are listed; the ownership checks
        // and getAllArticle all call toString on it, so the URL must carry it.
        hashMap = SchemeUtil.getUrlMap(url);

        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);
        try {
            face = Typeface.createFromAsset(getAssets(), "font1.ttf");
        } catch (Exception e) {
            // the custom font is optional; titles fall back to the default typeface
        }
        listView.setAdapter(adapter);

        articleMoveCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleMoveDialog.dismiss();
            }
        });

        articleMoveSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleMoveDialog.dismiss();
                moveArticle();
            }
        });

        // Non-owners lose the edit button, and setShowSelect runs once to set the normal button
        // text and pull mode.
        if (UserDao.LOGIN_USER == null || !UserDao.LOGIN_USER.getId().equals(hashMap.get("id").toString())) {
            right.setVisibility(View.GONE);
            showSelect = false;
            setShowSelect();
        }

        articleDeleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleDeleteDialog.dismiss();
            }
        });

        articleDeleteSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articleDeleteDialog.dismiss();
                deleteArticle();
            }
        });


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection mode is never entered on an empty list.
                if (dataList.size() == 0) return;
                showSelect = !showSelect;
                setShowSelect();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses position - 1 because the list counts one leading row before the
                    // articles; any failure, such as a click on the empty placeholder or no app to
                    // open the link, is caught and only printed.
                    Uri uri = Uri.parse(dataList.get(position - 1).getLink());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MainListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MainListView> refreshView) {
                getAllArticle(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MainListView> refreshView) {
                if (pagination != null) {
                    // Example: with page 2 loaded, pull-up requests page 3; before any successful
                    // load nothing is requested.
                    getAllArticle(pagination.getPage() + 1);
                }
            }
        });

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A move needs at least one selected link; the book picker's answer arrives in
                // onActivityResult with result code 18.
                if (selectPositions.size() == 0) return;
                Intent intent = new Intent(AllArticleActivity.this, MyBookActivity.class);
                startActivityForResult(intent, 18);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPositions.size() == 0) return;
                articleDeleteDialog.show();
            }
        });

    }

    private void getAllArticle(int page) {
        HttpUtil.getAllArticle(hashMap.get("id").toString(), page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                // Code 0 means success and takes the list and pagination from "data"; any other
                // code shows msg as an error toast, and a parse failure shows the connect error
                // text.
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<ArticleApi> articleApis = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), ArticleApi.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);

                        // Page 1 replaces the list and later pages append: after pages 1 and 2 the
                        // list holds both in order, and a pull-down then leaves only page 1.
                        if (pagination.getPage() == 1) dataList = articleApis;
                        else dataList.addAll(articleApis);
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent whatever the outcome, so the refresh indicator ends even after an error.
                sendMessage(4, null);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code, not the request code: 18 carries the chosen book's link
        // "p" and name "bn" and opens the move confirm dialog, and 22 reloads the list.
        if (resultCode == 18) {
            bookLink = data.getStringExtra("p");
            bookName = data.getStringExtra("bn");
            bookNameTextView.setText(bookName);
            articleMoveDialog.show();
        } else if (resultCode == 22) {
            listView.setRefreshing();
        }
    }


    private static class MyHandler extends Handler {

        /**
         * Weak so a pending message does not keep a finished activity alive; if it has been
         * cleared, get returns null and the resulting exception is caught below.
         */
        WeakReference<AllArticleActivity> reference;

        MyHandler(AllArticleActivity activity) {
            reference = new WeakReference<AllArticleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                AllArticleActivity activity = reference.get();
                String msgString = (String) msg.obj;
                // Codes: 0 error toast, 1 data changed, 2 move done, 3 delete done, 4 refresh
                // done, 5 success toast with the message text.
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // On the last page (isEnd 1) the load-more footer is hidden.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 2:
                        Toast.makeText(activity, "移动成功", Toast.LENGTH_SHORT).show();
                        // After a move the list is not changed locally; leaving selection mode
                        // clears the selected links.
                        activity.showSelect = false;
                        activity.setShowSelect();
                        break;
                    case 3:
                        Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                        activity.showSelect = false;
                        // deleteArticles must run before setShowSelect, because setShowSelect
                        // clears selectPositions and deleteArticles reads it to find the removed
                        // articles.
                        activity.deleteArticles();
                        activity.setShowSelect();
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
     * Applies showSelect to the UI and always clears the selection, so entering or leaving
     * selection mode starts with nothing selected.
     */
    private void setShowSelect() {
        selectPositions.clear();
        if (showSelect) {
            bottom.setVisibility(View.VISIBLE);
            right.setText(getResources().getString(R.string.cancel));
            // While selecting, pulling is disabled, so the list cannot be reloaded under the
            // checked rows.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            bottom.setVisibility(View.GONE);
            right.setText(getResources().getString(R.string.edit));
            // Leaving selection mode restores load-more only when more pages may exist: with
            // pagination null or isEnd not 1 both directions are allowed, otherwise only
            // pull-down.
            if (pagination == null || pagination.getIsEnd() != 1) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode, back leaves selection mode and skips super, so the press does not
        // reach the default back handling that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && showSelect) {
            showSelect = !showSelect;
            setShowSelect();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cached in each row's tag so findViewById runs only when a row is inflated.
     */
    private class Holder {
        SimpleImageView image;
        TextView titleView;
        TextView createTime;
        View edit;
        CheckBox select;
        CheckBox select1;
        TextView leftTitle;
        TextView content;
        View empty;
        View notEmpty;
        TextView emptyTv;
    }

    private void moveArticle() {
        loadingDialog.show();
        // Sends the target book link and all selected article links in one request; success posts
        // message 2, anything else an error toast.
        HttpUtil.moveArticle(bookLink, selectPositions, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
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

    private void deleteArticle() {
        loadingDialog.show();
        // Sends the selected links; on success, message 3 removes the same articles from dataList
        // and leaves selection mode.
        HttpUtil.deleteArticle(selectPositions, new HttpUtil.HttpRespond() {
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
            }
        });
    }

    private void deleteArticles() {
        // For each selected link, removes the first article with that link; the break leaves the
        // inner loop right after remove, so iteration never continues over the changed list.
        for (String selectedLink : selectPositions) {
            for (ArticleApi article : dataList) {
                if (article.getLink().equals(selectedLink)) {
                    dataList.remove(article);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void sendMessage(int what, Object o) {
        // Message.obtain reuses a pooled message rather than allocating a new one each time.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private void removeSelect(int p) {
        // Removes the article's link if present; unchecking a row whose link was never added does
        // nothing.
        if (selectPositions.contains(dataList.get(p).getLink())) {
            selectPositions.remove(dataList.get(p).getLink());
        }
    }

    private void addSelect(int p) {
        // Adds only if absent, so repeated check events on the same row never duplicate a link in
        // the request.
        if (!selectPositions.contains(dataList.get(p).getLink())) {
            selectPositions.add(dataList.get(p).getLink());
        }
    }
}
