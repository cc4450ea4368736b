/*
 * Lets the user pick an account from the users they follow or from a keyword search, and returns
 * the pick to the calling screen as the "au" extra with result code 21. A search box in a list
 * header and the pull-to-refresh listeners use the shared type flag and loadedKeyWord to choose
 * between the followed-users request and the search request, and to pick the page to ask for. Both
 * request callbacks parse the same response shape into the shared pagination and dataList. They
 * then post message 1 (or 0 on error) and then 2 to MyHandler, which redraws the list, sets the
 * footer and stops the refresh indicator.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.Pagination;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import config.Config;

import db.UserDao;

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
import utils.NumUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleCircleImageView;

public class MyAttentionUserActivity extends BaseActivity {
    /**
     * Search mode flag: 0 loads the followed list, and any other value lets a refresh search for
     * the box text. The text watcher keeps it at 1 whenever the box has text, and the
     * followed-list branch of a refresh resets it to 0.
     */
    private int type = 0;
    private EditText editText;
    private View left, headView;
    /**
     * Starts non-null, so before the first response getCount already reports one row and the empty
     * placeholder shows. Each successful response replaces it with the pagination the server sent.
     */
    private Pagination pagination = new Pagination();
    /**
     * Rows the adapter shows, indexed from 0. The response callbacks replace it on page 1 and
     * append to it on later pages.
     */
    private List<User> dataList;
    /**
     * Keyword of the last search requested, or null when the followed list was requested last.
     */
    private String loadedKeyWord;
    private Dialog loadingDialog;
    private PullToRefreshListView listView;
    /**
     * Created during field initialisation while the activity is built on the main thread, so its
     * messages are handled there.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_author);
        findViews();
        setAction();
        // setRefreshing runs after init, so the refresh listener is already attached when the list
        // enters the refreshing state.
        init();
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_my_author_left);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_my_author);
        // Inflated with the inner list as parent but not attached, so it gets list layout params;
        // init adds it as a header.
        headView = getLayoutInflater().inflate(R.layout.item_my_magazine_head, listView.getRefreshableView(), false);
        editText = (EditText) headView.findViewById(R.id.et_find_search);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // INVISIBLE hides the back view and its click but keeps its space in the layout.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);
        // The header is added before setAdapter, the order that older ListView versions require
        // for header views.
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down (reload page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // Text in the box with type set means a search for that text. Otherwise the
                // followed list is reloaded from page 1 and search mode is switched off.
                String keyWord = editText.getText().toString();
                if (!keyWord.equals("") && type != 0) {
                    search(1, keyWord, Config.URL_SEARCH_AUTHOR);
                } else {
                    getMyAttentionAuthors(1);
                    type = 0;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                String keyWord = editText.getText().toString();
                if (!keyWord.equals("") && type != 0) {
                    // Pages on only while the box still holds the keyword of the last search. With
                    // loadedKeyWord "cat" at page 2, pulling up with "cat" asks for page 3, while
                    // "dog" restarts at page 1, so results for two keywords are never appended
                    // together.
                    search(keyWord.equals(loadedKeyWord) ? pagination.getPage() + 1 : 1, keyWord, Config.URL_SEARCH_AUTHOR);
                } else {
                    // Asks for the page after the one the last response reported.
                    getMyAttentionAuthors(pagination.getPage() + 1);
                    type = 0;
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key starts a search, and the soft keyboard is hidden before the
                // text is read.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = editText.getText().toString();
                    // Empty input only shows a toast asking for text; no request is sent.
                    if (keyWord.equals("")) {
                        Toast.makeText(MyAttentionUserActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // This is the only path that shows the loading dialog; the response
                        // callbacks dismiss it.
                        loadingDialog.show();
                        type = 1;
                        search(1, keyWord, Config.URL_SEARCH_AUTHOR);
                    }
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false;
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
                // Keeps type in step with the box: clearing the text turns search mode off, so the
                // next refresh loads the followed list again.
                if (s.length() == 0) {
                    type = 0;
                } else {
                    type = 1;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position - 2 maps the list row onto its dataList index past two leading
                    // rows. A tap on a leading row or on the empty placeholder gives an index
                    // outside dataList, and the exception is caught, so nothing is returned. The
                    // logged-in user cannot be picked.
                    if (dataList.get(position - 2).getId().equals(UserDao.LOGIN_USER.getId())) {
                        Toast.makeText(MyAttentionUserActivity.this, "对不起,不能添加自己为助理编辑", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("au", (Serializable) dataList.get(position - 2));
                        // The caller receives result code 21 with the chosen User as a
                        // Serializable under "au".
                        setResult(21, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void search(int page, String keyword, String url) {
        // Set before the request goes out, so the next pull-up compares the box text with the
        // keyword last asked for, even if this request fails.
        loadedKeyWord = keyword;
        HttpUtil.searth(url, keyword, page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // The page number the server reports, not the one requested, decides the
                        // update: page 1 replaces dataList, and any other page appends to it.
                        pagination = JSON.parseObject(resultJson.getJSONObject("data")
                                .getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), User.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), User.class));
                        }
                        sendMessage(1, null);
                    } else {
                        // A non-zero code shows the server's msg as an error toast.
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or missing-field failure shows the connect_err string instead.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after the result message on every path, so the handler redraws the list
                // before it stops the refresh indicator.
                sendMessage(2, null);
            }
        });
    }

    private void getMyAttentionAuthors(int page) {
        // null marks that the followed list was requested last. A later search pull-up then never
        // matches the keyword and starts at page 1.
        loadedKeyWord = null;
        HttpUtil.getMyAttentionAuthors(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // Same code/msg/data handling as search, with the same rule of replacing on
                    // page 1 and appending otherwise.
                    if (code == 0) {
                        pagination = JSON.parseObject(resultJson.getJSONObject("data")
                                .getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1) {
                            dataList = JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), User.class);
                        } else {
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data")
                                    .getString("list"), User.class));
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(2, null);
            }
        });
    }

    private void sendMessage(int what, Object o) {
        // Message.obtain takes a message from the shared pool; what selects the handler case, and
        // obj carries the error text for case 0.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // With no users but a pagination present, reports a single row so getView can draw the
            // empty placeholder; otherwise one row per user.
            return (dataList == null || dataList.size() == 0) && pagination != null ? 1 : dataList.size();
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
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_party_author, parent, false);
                holder.ageTextView = (TextView) convertView.findViewById(R.id.tv_find_author_title);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_find_author_name);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_find_author_note);
                holder.iconView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_find_author_head);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Same condition as the placeholder case in getCount, so that single row shows the
            // empty message rather than a user.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_attention);
            } else {
                // Recycled views keep their Holder, so both halves have their visibility set on
                // every call.
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);

                User user = dataList.get(position);

                ImageUtil.setImage(holder.iconView, user.getAvatar());
                holder.nameTextView.setText(user.getNickname());
                holder.contentTextView.setText(user.getSignature());
                // Replacing a null location with an empty string stops the concatenation below
                // from printing "null"; this changes the User in dataList itself.
                if (user.getLocation() == null) {
                    user.setLocation("");
                }
                // Builds one line from the age tag, the sui string, the location, and the
                // fans_number label followed by the count formatted by NumUtil.getNum.
                holder.ageTextView.setText(user.getAgeTag() + getResources().getString(R.string.sui) +
                        " " + user.getLocation() + " " + getResources().getString(R.string.fans_number) +
                        NumUtil.getNum(user.getFansCount()));
            }
            return convertView;
        }
    };

    private class Holder {
        SimpleCircleImageView iconView;
        TextView nameTextView;
        TextView contentTextView;
        TextView ageTextView;
        View empty;
        View notEmpty;
        TextView emptyTv;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. If
     * the activity has been collected, reference.get() gives null, and the resulting exception is
     * caught and logged.
     */
    private static class MyHandler extends Handler {
        WeakReference<MyAttentionUserActivity> reference;

        MyHandler(MyAttentionUserActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MyAttentionUserActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    // Error case: closes the loading dialog and shows the text from obj as an
                    // error toast.
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // The load-more footer stays available only while the server's isEnd is
                        // not 1.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    // Ends the refresh animation; it is always the last message of a response.
                    case 2:
                        activity.listView.onRefreshComplete();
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
