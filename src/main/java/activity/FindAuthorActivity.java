/*
 * Shows a paged list of authors for one discovery topic under a zoomable header that holds the
 * topic's title, description and image. The topic id comes from the launching intent's data URL;
 * background and font colors come first from intent extras and later from the server's party
 * object. getAuthorList fetches a page and parses it into pagination, party and users, then posts
 * messages to MyHandler, which updates the header, adapter and footer and ends the refresh. Loads
 * start on create, on pull-up for the next page, and when a header pull-zoom past 1.3 is released.
 * A scroll listener fades the top bar in once the list scrolls past the header and out again near
 * the top.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Pagination;
import bean.Party;
import com.orange.maichong.bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ColorUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleCircleImageView;
import widget.SimpleImageView;

/**
 * 发现页——作者
 *
 */
public class FindAuthorActivity extends BaseActivity {

    private PullToRefreshPullZoomListView pullListView;//可下拉的ListView

    private View headView;//可下拉的ListView的头部

    private TextView titleView, //发现页标题
            contentView;//发现页内容

    private SimpleImageView background;//头部背景图

    private Dialog loadingDialog;//加载提示框

    /**
     * Created empty in init, then replaced by the server list on page 1 and appended to on later
     * pages; the adapter reads it directly for count and rows.
     */
    private List<User> dateList;//作者列表

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so replies posted through sendMessage are handled there.
     */
    private MyHandler handler = new MyHandler(this);//handler

    /**
     * Must hold an "id" key: getAuthorList calls toString on it for every request.
     */
    private HashMap<String, Object> hashMap; // Url所有参数的Hash

    /**
     * Start as the intent extras "color" and "f_color" and are overwritten by the party's colors
     * whenever a successful reply carries a party.
     */
    private String color,//派对页背景色
            fontColor

    ;//派对页字体颜色

    private Party party;//发现页

    /**
     * Stays null until the first successful reply, which is why pull-up loading checks it before
     * asking for the next page.
     */
    private Pagination pagination;//分页对象

    private TextView leftTv;//返回文字

    private ImageView leftView;//返回键

    private View topView,//顶部栏
            left;//左侧点击

    private AlphaAnimation alphaIn, //渐变动画
            alphaOut; //渐变动画

    private CircularProgressBar bar; //加载进度条

    /**
     * Last pull scale recorded while the bar is idle; backScale reads it to decide whether to
     * reload, then sets it back to 0.
     */
    private float zoomScale;//可下拉ListView下拉比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_acticle);
        // findViews must run before init, because init wires listeners onto the views it looks up.
        findViews();
        setAction();
        init();
        // Marks the bar busy before the first load so zoom events do not move it while that load
        // runs.
        bar.setState(true);
        getAuthorList(1);
    }

    @Override
    public void findViews() {
        pullListView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_party_article);
        pullListView.getRefreshableView().setDividerHeight(0);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        pullListView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_find_article, R.id.iv_find_article_bg);
        // Only pulling from the list's end triggers the refresh listener; refreshing from the top
        // is handled by the header zoom listener.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The footer starts hidden and is shown only after a reply whose pagination says more
        // pages remain.
        pullListView.setCanShowFooter(false);
        headView = pullListView.getRefreshableView().getHeadView();
        titleView = (TextView) headView.findViewById(R.id.tv_find_article_title);
        contentView = (TextView) headView.findViewById(R.id.tv_find_article_content);
        background = (SimpleImageView) headView.findViewById(R.id.iv_find_article_bg);
        leftView = (ImageView) findViewById(R.id.iv_find_article_left);
        bar = (CircularProgressBar) headView.findViewById(R.id.cp_article);
        topView = findViewById(R.id.fl_article_top);
        left = findViewById(R.id.ll_party_left);
        leftTv = (TextView) findViewById(R.id.tv_left_back);
        alphaIn = new AlphaAnimation(0f, 1.0f);
        alphaIn.setDuration(1000);
        alphaOut = new AlphaAnimation(1.0f, 0f);
        alphaOut.setDuration(1000);
    }

    @Override
    public void setAction() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void init() {
        color = getIntent().getStringExtra("color");
        fontColor = getIntent().getStringExtra("f_color");
        String dataString = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(dataString);
        dateList = new ArrayList<User>();
        pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));

        // The adapter is set after dateList is created, since getCount reads dateList as soon as
        // the list asks.
        pullListView.setAdapter(adapter);

        //刷新监听
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                getAuthorList(1);
            }

            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                // Asks for the page after the last one received, e.g. page 3 after a reply for
                // page 2.
                if (pagination != null)
                    getAuthorList(pagination.getPage() + 1);
            }
        });

        pullListView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
            @Override
            public void zoomScale(float scale) {
                // Zoom updates are ignored while the bar is busy, so a pull during a load neither
                // moves the bar nor arms a reload.
                if (!bar.getState()) {
                    zoomScale = scale;
                    // The bar value grows with the pull beyond scale 1: a scale of 1.5 gives (0.5
                    // * 2.7 * 300), truncated to 405.
                    bar.setEndRangle((int) ((scale - 1) * 2.7 * 300));
                }
            }

            @Override
            public void backScale() {
                // A release reloads page 1 only if the last recorded pull reached 1.3; resetting
                // zoomScale to 0 keeps a later release without a new pull from reloading again.
                if (zoomScale >= 1.3) {
                    bar.setState(true);
                    getAuthorList(1);
                    zoomScale = 0;
                }
            }
        });

        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar's visibility changes only when a fade finishes, so the scroll listener's
                // visibility checks describe the last completed fade.
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pullListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions 0 and 1 count as still near the header: the bar fades out and the back
                // icon and text turn white to sit on the header image.
                if (firstVisibleItem <= 1) {
                    if (topView.getVisibility() == View.VISIBLE
                            && (!alphaOut.hasStarted() || alphaOut.hasEnded())) {
                        leftView.setImageResource(R.mipmap.magazine_back);
                        leftTv.setTextColor(getResources().getColor(R.color.white));
                        topView.clearAnimation();
                        topView.startAnimation(alphaOut);
                    }
                } else {
                    if (topView.getVisibility() != View.VISIBLE
                            && (!alphaIn.hasStarted() || alphaIn.hasEnded())) {
                        // Once scrolled past the header, the bar fades in and the back controls
                        // switch to dark colors.
                        leftView.setImageResource(R.mipmap.back_black);
                        leftTv.setTextColor(getResources().getColor(R.color.font_main_top_black));
                        topView.clearAnimation();
                        topView.startAnimation(alphaIn);
                    }
                }
            }
        });
    }

    /**
     * 设置发现页信息
     */
    private void setParty() {
        // Header text and image are filled only from a first-page reply that carries a party, so
        // appended pages leave the header as it is.
        if (pagination.getPage() == 1 && party != null) {
            titleView.setText(party.getTitle());
            contentView.setText(party.getDesc());
            ImageUtil.setImage(background, party.getImage());
        }
    }

    /**
     * 获取派对作者列表
     *
     * @param page 第几页
     */
    private void getAuthorList(int page) {
        // Reply JSON is expected as code, msg and data holding list, pagination and party; msg is
        // read before code is checked, so a reply without msg goes to the catch branch.
        HttpUtil.getFindAuthor(page, hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        List<User> users = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), User.class);
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"), Pagination.class);
                        party = JSON.parseObject(resultJson.getJSONObject("data").getString("party"), Party.class);
                        if (party != null) {
                            // Party colors replace the intent colors; the handler and each row
                            // read color and fontColor again when they next draw.
                            color = party.getColor();
                            fontColor = party.getFontColor();
                        }
                        // Page 1 replaces the whole list (as on pull-to-zoom refresh); any other
                        // page is appended to what is already shown.
                        if (pagination.getPage() == 1)
                            dateList = users;
                        else
                            dateList.addAll(users);
                        sendMessage(1, null);
                    } else
                        sendMessage(0, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or lookup failure, including a missing data field, is shown to the
                    // user as the generic connection error text.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after success or failure alike, so the handler always ends the
                // pull-to-refresh state after the success or error message.
                sendMessage(3, null);
            }
        });
    }

    /**
     * 发送消息到主线程（使用handler）
     *
     * @param what 0-获取数据失败，1-主要信息获取成功，3-完成信息获取
     * @param obj  发送数据
     */
    private void sendMessage(int what, Object obj) {
        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 消息handler内部类（防止内存泄漏）
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; the
         * try/catch in handleMessage absorbs the failure if it is gone.
         */
        WeakReference<FindAuthorActivity> reference;

        MyHandler(FindAuthorActivity activity) {
            reference = new WeakReference<FindAuthorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                FindAuthorActivity activity = reference.get();
                String msgString = (String) msg.obj;
                // Every message, whatever its code, resets the bar and reapplies the background,
                // so party colors from the reply take effect here.
                activity.bar.reset();
                activity.pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(activity.color));

                switch (msg.what) {
                    case 0://获取数据失败
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1://主要信息获取成功
                        activity.setParty();
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 0 means more pages exist, so the footer for loading more is
                        // shown; any other value hides it.
                        if (activity.pagination.getIsEnd() == 0)
                            activity.pullListView.setCanShowFooter(true);
                        else
                            activity.pullListView.setCanShowFooter(false);
                        break;
                    case 3://信息获取完成
                        activity.pullListView.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows are built from dateList by position; getItem and getItemId return placeholders, and
     * clicks go through the position tag instead.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return dateList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder = null;
            // A new row inflates the layout once and keeps its child views in a Holder on the
            // row's tag; a recycled row reuses that Holder.
            if (view == null) {
                holder = new Holder();
                view = getLayoutInflater().inflate(R.layout.item_party_author, parent, false);
                holder.ageTextView = (TextView) view.findViewById(R.id.tv_find_author_title);
                holder.nameTextView = (TextView) view.findViewById(R.id.tv_find_author_name);
                holder.contentTextView = (TextView) view.findViewById(R.id.tv_find_author_note);
                holder.iconView = (SimpleCircleImageView) view.findViewById(R.id.iv_find_author_head);
                holder.genderView = (ImageView) view.findViewById(R.id.iv_find_author_gender);
                holder.onclick = view.findViewById(R.id.ll_article_author_click);
                view.setTag(holder);
            } else
                holder = (Holder) view.getTag();
            // The position is tagged on every bind, not just at inflation, because recycled rows
            // move to new positions.
            holder.onclick.setTag(position);
            holder.onclick.setOnClickListener(listener);
            view.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
            User user = dateList.get(position);
            ImageUtil.setImage(holder.iconView, user.getAvatar());
            // A null location becomes an empty string so the summary line does not show "null".
            if (user.getLocation() == null)
                user.setLocation("");
            holder.nameTextView.setText(user.getNickname());
            holder.contentTextView.setText(user.getSignature());
            // Builds one summary line: age tag, age unit, location, fans label and the formatted
            // fan count, joined with spaces around the location.
            holder.ageTextView.setText(user.getAgeTag()
                    + getResources().getString(R.string.sui)
                    + " " + user.getLocation() + " "
                    + getResources().getString(R.string.fans_number)
                    + NumUtil.getNum(user.getFansCount()));
            // Text colors change only when fontColor is non-empty; otherwise a row keeps whatever
            // colors its views already have.
            if (fontColor != null && !fontColor.equals("")) {
                holder.nameTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.contentTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.ageTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            }
            // Visibility is set back to visible first, because a recycled row may have hidden the
            // icon for a user of unknown gender.
            holder.genderView.setVisibility(View.VISIBLE);
            // Gender "1" shows the male label, "2" the female label, and any other value hides the
            // icon.
            if (user.getGender().equals("1"))
                holder.genderView.setImageResource(R.mipmap.male_label);
            else if (user.getGender().equals("2"))
                holder.genderView.setImageResource(R.mipmap.female_label);
            else
                holder.genderView.setVisibility(View.GONE);
            return view;
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in getView gives the row's position, used to find the user whose link is
            // opened with an ACTION_VIEW intent.
            int position = (int) view.getTag();
            User user = dateList.get(position);
            Uri uri = Uri.parse(user.getLink());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    };

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private class Holder {

        SimpleCircleImageView iconView;

        /**
         * ageTextView shows the whole age, location and fan-count line, not only the age.
         */
        TextView nameTextView,

                contentTextView,

                ageTextView;

        ImageView genderView;

        View onclick;
    }
}
