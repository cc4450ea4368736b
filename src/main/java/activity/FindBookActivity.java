/*
 * Shows a scrolling list of book entries for one party, under a zoomable header that holds the
 * party's title, description and image. Colors arrive as intent extras and an id comes from the
 * data URI. getBookList asks HttpUtil for one page, and its callback parses the JSON reply,
 * replaces or extends dateList, and posts what codes to MyHandler, which updates the header,
 * adapter and footer. Pulling from the end loads the next page, while zooming the header past a
 * threshold and releasing reloads page one. Scrolling past the first rows fades in a top bar and
 * switches the back control to dark styling.
 */
package activity;

import android.app.Dialog;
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
import bean.PookApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.ColorUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.SchemeUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleImageView;

public class FindBookActivity extends BaseActivity {

    private PullToRefreshPullZoomListView pullListView;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity, normally the main thread; the network callback reaches the views only through
     * messages to it.
     */
    private MyHandler handler = new MyHandler(this);
    private String color, fontColor;
    private HashMap<String, Object> hashMap;
    /**
     * Rows shown by the adapter; the reply for page 1 replaces the list and replies for later
     * pages append to it.
     */
    private List<PookApi> dateList;
    private Party party;
    private Dialog loadingDialog;
    /**
     * Paging state from the latest successful reply; it stays null until one arrives, so a pull-up
     * before then does nothing.
     */
    private Pagination pagination;
    private CircularProgressBar bar;
    /**
     * Last header zoom scale seen while the bar was not in its loading state; backScale compares
     * it with 1.3.
     */
    private float sc;


    private View headView;
    private TextView titleView, contentView;
    private SimpleImageView background;


    private View topView, left;
    private AlphaAnimation alphaIn, alphaOut;
    private ImageView leftView;
    private TextView leftTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setAction and init, since both use the views and animations it
        // creates; the bar enters its loading state before the first request, and while getState()
        // is true zoomScale skips updating its arc.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_acticle);
        findViews();
        setAction();
        init();
        bar.setState(true);
        getBookList(1);
    }


    @Override
    public void findViews() {
        pullListView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_party_article);
        pullListView.getRefreshableView().setDividerHeight(0);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        pullListView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_find_article, R.id.iv_find_article_bg);
        // Only a pull from the end of the list reaches the refresh listener, and the footer stays
        // hidden until a reply reports more pages.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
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
        // Both fades last one second; their listeners in init set topView's final visibility only
        // when each fade ends.
        alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(1000);
        alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(1000);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);
    }

    @Override
    public void init() {
        // The URI map must hold an "id" entry, because getBookList calls toString on it for every
        // request.
        color = getIntent().getStringExtra("color");
        fontColor = getIntent().getStringExtra("f_color");
        String dataString = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(dataString);
        dateList = new ArrayList<>();
        pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                getBookList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                // The next page number comes from the last reply, for example a reply for page 2
                // leads to a request for page 3.
                if (pagination!=null){
                    getBookList(pagination.getPage() + 1);
                }
            }
        });
        pullListView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
            @Override
            public void zoomScale(float scale) {
                // Maps the zoom scale to the bar's end angle: scale 1.3 gives (0.3 × 2.7 × 300) =
                // 243, and scale 1.0 gives 0.
                if (!bar.getState()) {

                    sc = scale;
                    bar.setEndRangle((int) ((scale - 1) * 2.7 * 300));
                }

            }

            @Override
            public void backScale() {
                // Releasing after a zoom of at least 1.3 reloads page one; resetting sc to 0 keeps
                // a later release without a new zoom from reloading again.
                if (sc >= 1.3) {
                    bar.setState(true);
                    getBookList(1);
                    sc = 0;
                }
            }
        });

        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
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
                // Near the top (first visible item 0 or 1) the bar fades out and the back control
                // turns white; further down it fades in with dark styling. The hasStarted/hasEnded
                // checks keep a running fade from being restarted by every scroll event.
                if (firstVisibleItem <= 1) {
                    if (topView.getVisibility() == View.VISIBLE) {
                        if (!alphaOut.hasStarted() || alphaOut.hasEnded()) {
                            leftView.setImageResource(R.mipmap.magazine_back);
                            leftTv.setTextColor(getResources().getColor(R.color.white));
                            topView.clearAnimation();
                            topView.startAnimation(alphaOut);
                        }

                    }
                } else {
                    // topView becomes VISIBLE only when alphaIn ends, so during the fade it still
                    // fails the visibility test and the animation check alone stops repeated
                    // starts.
                    if (topView.getVisibility() != View.VISIBLE
                            && (!alphaIn.hasStarted() || alphaIn.hasEnded())) {
                        leftView.setImageResource(R.mipmap.back_black);
                        leftTv.setTextColor(getResources().getColor(R.color.font_main_top_black));
                        topView.clearAnimation();
                        topView.startAnimation(alphaIn);
                    }
                }
            }
        });
    }

    private void setParty() {
        // Header text and image change only for page 1, so loading later pages leaves them as they
        // are; a null party leaves the previous header in place.
        if (pagination.getPage() == 1) {
            if (party != null) {
                titleView.setText(party.getTitle());
                contentView.setText(party.getDesc());
                ImageUtil.setImage(background, party.getImage());
            }
        }
    }

    private void getBookList(int page) {
        HttpUtil.getFindBook(page, hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult status, String result) {
                // The loading dialog is dismissed on every reply, whether it succeeds or fails.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Code 0 means success; any other code sends msg on to be shown as an error
                    // toast.
                    if (code == 0) {
                        List<PookApi> tempDateList = JSON.parseArray(jsonObject.getJSONObject("data").getString("list"), PookApi.class);
                        pagination = JSON.parseObject(jsonObject.getJSONObject("data").getString("pagination"), Pagination.class);
                        party = JSON.parseObject(jsonObject.getJSONObject("data").getString("party"), Party.class);
                        // A party in the reply overrides the launch colors; the handler and
                        // adapter read these fields the next time they run.
                        if (party != null) {
                            color = party.getColor();
                            fontColor = party.getFontColor();
                        }
                        // Page 1 replaces the list, as after a zoom reload, so earlier rows are
                        // not kept alongside the new ones.
                        if (pagination.getPage() == 1) {
                            dateList = tempDateList;
                        } else {
                            dateList.addAll(tempDateList);
                        }
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                // Sent after the success or error message on every path, so the handler processes
                // it last and the refresh indicator stops whatever the outcome.
                sendMessage(3, null);
            }
        });
    }


    private static class MyHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity reachable.
         */
        WeakReference<FindBookActivity> reference;

        MyHandler(FindBookActivity findBookActivity) {
            reference = new WeakReference<>(findBookActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                FindBookActivity activity = reference.get();
                String result = (String) msg.obj;
                // Every message, whatever its code, resets the progress bar and reapplies the
                // background from color, which a reply may have changed.
                activity.bar.reset();
                activity.pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(activity.color));
                switch (msg.what) {
                    case 1:
                        activity.setParty();
                        activity.adapter.notifyDataSetChanged();
                        // isEnd 0 means more pages exist, so the footer for loading them is shown;
                        // any other value hides it.
                        if (activity.pagination.getIsEnd() == 0) {
                            activity.pullListView.setCanShowFooter(true);
                        } else {
                            activity.pullListView.setCanShowFooter(false);
                        }
                        break;
                    case 0:
                        ToastUtil.getToastError(result, activity);
                        break;
                    case 3:
                        activity.pullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads dateList through the field on each call, so a list replaced in getBookList is picked
     * up by notifyDataSetChanged.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its cached views when one is offered, inflating and
            // tagging a new row only otherwise.
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_find_magazine, parent, false);
                holder = new Holder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_author);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_find_magazine_name_in);
                holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.pookRankBg = (SimpleImageView) convertView.findViewById(R.id.iv_cover);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            convertView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
            PookApi pookApi = dateList.get(position);
            ImageUtil.setImage(holder.pookRankBg, pookApi.getBgsrc());
            holder.titleTextView.setText(pookApi.getTitle());
            holder.authorTextView.setText(pookApi.getAuthor().getNickname() + getResources().getString(R.string.zhu));
            holder.nameTextView.setText(pookApi.getTitle());
            // Builds one line of follower count, article count and last update date formatted as
            // yyyy.MM.dd, separated by three spaces.
            holder.contentTextView.setText(getResources().getString(R.string.subscribe) + pookApi.getFollowCount() + "   " +
                    getResources().getString(R.string.pager_number) + pookApi.getArticleCount() + "   " +
                    getResources().getString(R.string.last_update) + TimeUtil.getTime(pookApi.getUpdatedAt(), "yyyy.MM.dd"));
            //设置字体颜色
            if (fontColor != null && !fontColor.equals("")) {
                // Applied only when fontColor is non-empty; otherwise a recycled row keeps the
                // text colors it already had.
                holder.titleTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.authorTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.nameTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.contentTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            }
            return convertView;
        }
    };

    //列表项视图缓存, 用于复用
    private class Holder {
        TextView titleTextView;
        TextView authorTextView;
        TextView nameTextView;
        TextView contentTextView;
        SimpleImageView pookRankBg;
    }


    private void sendMessage(int what, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating one; what
        // carries 1 for success, 0 for an error with its text in obj, or 3 when the refresh has
        // finished.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
