/*
 * Lists the user's own magazines, or keyword search results, in a pull-to-refresh list with a
 * search box in its header, and returns the tapped magazine to the caller. Pull-down loads page 1
 * and pull-up loads the next page; the field type picks the source. getMyBooks or search parses
 * the response into pagination and dataList, then posts what codes to MyHandler, which updates the
 * list on the looper thread. Every response ends with code 2, which stops the refresh indicator.
 * The adapter reads dataList and pagination directly, showing one placeholder row once a load
 * returns nothing.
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

import bean.MookApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshListView;

import config.Config;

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
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.NormalListView;
import widget.SimpleImageView;

public class MyMagazineActivity extends BaseActivity {
    private View left;
    private PullToRefreshListView listView;
    /**
     * Built while the activity is constructed, so with the no-argument Handler constructor it is
     * bound to that thread's looper and handleMessage runs there.
     */
    private MyHandler handler = new MyHandler(this);
    private List<MookApi> dataList;
    /**
     * Null until the first successful load; getCount, getView and onPullUpToRefresh test it to
     * tell "not loaded yet" from "loaded but empty".
     */
    private Pagination pagination;
    private Dialog dialog;
    private View headView;
    private EditText editText;
    // 判断是显示默认的杂志还是 搜索后的结果
    private int type = 0; // 默认显示全部 搜索显示1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_magazines);
        findViews();
        setAction();
        init();
        // Triggers the refresh listener's pull-down path, so the first page of the user's
        // magazines loads on open.
        listView.setRefreshing();
    }


    @Override
    public void findViews() {
        left = findViewById(R.id.iv_my_magazine_left);
        listView = (PullToRefreshListView) findViewById(R.id.lv_my_magazine);
        // Inflated against the list for layout params but not attached; init adds it as a header,
        // so the search box scrolls with the rows.
        headView = getLayoutInflater().inflate(R.layout.item_my_magazine_head, listView.getRefreshableView(), false);
        dialog = DialogUtil.createLoadingDialog(this);
        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        editText = (EditText) headView.findViewById(R.id.et_find_search);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // With a smart bar present, the back view is hidden but keeps its space because INVISIBLE,
        // not GONE, is used.
        if (MeizuUtil.hasSmartBar)
            left.setVisibility(View.INVISIBLE);
    }

    @Override
    public void init() {
        dataList = new ArrayList<>();
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NormalListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                String keyWord = editText.getText().toString();
                // Search results are only refreshed while in search mode with a non-empty keyword;
                // otherwise the default list is reloaded and search mode is dropped.
                if (0 != type && StringUtil.stringNotNullAndEmpty(keyWord)) {
                    search(1, keyWord, Config.URL_SEARCH_MAGAZINE);
                } else {
                    getMyBooks(1);
                    type = 0;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NormalListView> refreshView) {
                // pagination is null until a load succeeds, so a pull-up before that requests
                // nothing and only stops the refresh indicator.
                if (pagination != null) {
                    String keyWord = editText.getText().toString();
                    if (0 != type && StringUtil.stringNotNullAndEmpty(keyWord)) {
                        // The next page is the last loaded page plus one; after page 3, this
                        // requests page 4 of the same source.
                        search(pagination.getPage() + 1, keyWord, Config.URL_SEARCH_MAGAZINE);
                    } else {
                        getMyBooks(pagination.getPage() + 1);
                        type = 0;
                    }
                } else {
                    sendMessage(2, null);
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN alone runs the search once per press instead of again on
                // key up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = editText.getText().toString();
                    if (keyWord.equals("")) {
                        Toast.makeText(MyMagazineActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.show();
                        // Setting type to 1 here makes later pull-down and pull-up refreshes keep
                        // paging search results instead of the default list.
                        type = 1;
                        search(1, keyWord, Config.URL_SEARCH_MAGAZINE);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText and other
                // handlers still see it.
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
                if (s.length() == 0) {
                    // Clearing the box returns to the default list on the next refresh, even
                    // though type was 1.
                    type = 0;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two list positions precede the first data row; position 2 maps to dataList index
                // 0. Header rows and the empty placeholder fall outside the range and are ignored.
                int index = position - 2;
                if (index < 0 || index >= dataList.size()) {
                    return;
                }
                MookApi mookApi = dataList.get(index);
                Intent intent = new Intent();
                intent.putExtra("M", mookApi);
                // Hands the chosen magazine back under extra "M" with result code 19, then closes.
                setResult(19, intent);
                finish();
            }
        });
    }

    /**
     * 搜索
     *
     * @param page      页数
     * @param keyword   搜索字符串
     * @param searchURL 搜索地址
     */
    private void search(int page, String keyword, String searchURL) {
        // Parses code and msg; on code 0 a page 1 response starts a fresh list and later pages
        // append, e.g. page 2 adds its entries after page 1's. Any non-zero code toasts msg, and a
        // parse failure toasts the connection error.
        HttpUtil.searth(searchURL, keyword, page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String str) {
                try {
                    dialog.dismiss();
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (0 == code) {
                        pagination = JSON.parseObject(object.getJSONObject("data").getString("pagination"), Pagination.class);
                        if (pagination.getPage() == 1) {
                            dataList = new ArrayList<>();
                        }
                        dataList.addAll(JSON.parseArray(object.getJSONObject("data").getString("list"), MookApi.class));
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after success, server error or exception alike, so the refresh indicator
                // always stops.
                sendMessage(2, null);
            }
        });
    }

    /**
     * 获取我的杂志列表
     *
     * @param page 页码
     */
    private void getMyBooks(final int page) {
        HttpUtil.getMyMagazines(page, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String str) {
                // The loading dialog is dismissed before parsing, so it also closes when the
                // response cannot be parsed.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    String msg = object.getString("msg");
                    if (0 == code) {
                        pagination = JSON.parseObject(object.getJSONObject("data").getString("pagination"), Pagination.class);
                        // Page 1 replaces dataList with the parsed list itself, dropping earlier
                        // entries such as search results; later pages append to it.
                        if (pagination.getPage() == 1)
                            dataList = JSON.parseArray(object.getJSONObject("data").getString("list"), MookApi.class);
                        else {
                            dataList.addAll(JSON.parseArray(object.getJSONObject("data").getString("list"), MookApi.class));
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

    /**
     * Posts through the handler so list and view updates happen on the handler's thread instead of
     * in the HTTP callback.
     */
    private void sendMessage(int code, Object obj) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity in memory.
         */
        WeakReference<MyMagazineActivity> reference;

        MyHandler(MyMagazineActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MyMagazineActivity activity = reference.get();
                // Only code 0 carries a String in obj; the other codes carry null.
                String str = (String) msg.obj;
                // 0: error toast, 1: data loaded, 2: refresh finished
                switch (msg.what) {
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 1 means no further pages, so the load-more footer is hidden.
                        if (activity.pagination.getIsEnd() == 1) {
                            activity.listView.setCanShowFooter(false);
                        } else {
                            activity.listView.setCanShowFooter(true);
                        }
                        break;
                    case 0:
                        ToastUtil.getToastError(str, activity);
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
     * Has one row per dataList entry, or a single placeholder row when a load returned no
     * entries. getItem and getItemId are unused, because clicks
     * index dataList directly.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // When a load succeeded with zero entries, one row is reported for the empty-state
            // placeholder; before any load, pagination is null and the count is 0.
            return (dataList.size() == 0 && pagination != null) ? 1 : dataList.size();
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
            // View-holder pattern: the child lookups run once per inflated row and are cached in
            // its tag for recycled rows.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_my_magazine, parent, false);
                holder.imageView = (SimpleImageView) convertView.findViewById(R.id.iv_my_magazine);
                holder.title = (TextView) convertView.findViewById(R.id.tv_my_magazine_title);
                holder.author = (TextView) convertView.findViewById(R.id.tv_my_magazine_author);
                holder.time = (TextView) convertView.findViewById(R.id.tv_my_magazine_time);
                holder.empty = convertView.findViewById(R.id.empty);
                holder.notEmpty = convertView.findViewById(R.id.not_empty);
                holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Matches the placeholder case in getCount, so the only row shows the empty message
            // instead of a magazine.
            if (position == 0 && dataList.size() == 0 && pagination != null) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_my_magazine);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                // A failure while binding one row is printed and skipped, leaving that row with
                // whatever the recycled view already showed.
                try {
                    MookApi magazineApi = dataList.get(position);
                    ImageUtil.setImage(holder.imageView, magazineApi.getBgsrc());
                    holder.title.setText(magazineApi.getTitle());
                    holder.author.setText(magazineApi.getMainAuthor().getNickname());
                    // The creation time is shown after the create_time string, formatted as
                    // year.month.day.
                    holder.time.setText(getResources().getString(R.string.create_time) + TimeUtil.getTime(magazineApi.getCreatedAt(), "yyyy.MM.dd"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    };

    /**
     * Caches one row's child views so getView does not search for them again on reuse.
     */
    private class Holder {
        SimpleImageView imageView;
        TextView title;
        TextView author;
        TextView time;
        View empty;
        View notEmpty;
        TextView emptyTv;
    }
}
