/*
 * Shows a paged list of Mook entries for one topic, whose id is read from the launching intent's
 * data URL, under a zoomable header that carries the topic's title, description and image.
 * onCreate wires the views, listeners and adapter, then requests page 1. Each HttpUtil response
 * fills dateList, pagination and party, then posts Messages to MyHandler: what 0 is an error, 1 a
 * success and 3 ends the refresh. MyHandler then updates the header, the list and the footer.
 * Pulling the header past a zoom threshold reloads page 1, and pulling from the end loads the next
 * page. Scrolling fades the top bar in or out, and the colour strings are shared by the adapter
 * and the handler.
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

import bean.MookApi;
import bean.Pagination;
import bean.Party;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.ColorUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.SchemeUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ImgListView;
import widget.SimpleImageView;

/**
 * Mook列表页
 *
 */
public class FindMagazineActivity extends BaseActivity{
    //Mook列表
    private List<MookApi> dateList;
    //列表
    private PullToRefreshPullZoomListView pullListView;

    /**
     * Last page info from the server; null until the first successful response, so
     * onPullUpToRefresh ignores pulls until then, while setParty and MyHandler read its page and
     * end flag.
     */
    private Pagination pagination;
    //mook专题
    private Party party;
    //专题顶部背景
    private SimpleImageView background;
    //顶部栏动画
    private AlphaAnimation alphaIn;
    private AlphaAnimation alphaOut;
    //消息处理
    private Handler handler = new MyHandler(this);
    //等待圈
    private CircularProgressBar bar;
    //计算比例
    private float scale;
    //返回按钮
    private ImageView leftView;
    //顶部左侧按钮
    private View left;
    //头布局
    private View headView;
    //顶部栏
    private View topView;
    //标题
    private TextView titleView;
    //顶部返回文字
    private TextView leftTv;
    //内容
    private TextView contentView;
    //等待框
    private Dialog loadingDialog;
    //专题优先主题色
    private String color;
    //专题优先字体色
    private String fontColor;
    /**
     * Query parameters parsed from the intent's data URL; getMagazineList reads "id" from it, so
     * init must run before the first request, as the order in onCreate ensures.
     */
    private HashMap<String,Object> hashMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_acticle);
        findViews();
        setAction();
        init();
        // Marks a load as running so zoomScale stops redrawing the arc until MyHandler resets the
        // bar.
        bar.setState(true);
        getMagazineList(1);
    }

    @Override
    public void findViews() {
        pullListView = (PullToRefreshPullZoomListView) findViewById(R.id.lv_party_article);
        pullListView.getRefreshableView().setDividerHeight(0);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        // Registers the header layout and its zoomable image; getHeadView below depends on this
        // having run first.
        pullListView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_find_article, R.id.iv_find_article_bg);
        // Pulling stays off until the first successful page, when MyHandler switches the mode to
        // PULL_FROM_END.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setCanShowFooter(false);
        headView = pullListView.getRefreshableView().getHeadView();
        titleView = (TextView) headView.findViewById(R.id.tv_find_article_title);
        contentView = (TextView) headView.findViewById(R.id.tv_find_article_content);
        background = (SimpleImageView) headView.findViewById(R.id.iv_find_article_bg);
        leftView = (ImageView)findViewById(R.id.iv_find_article_left);
        bar =(CircularProgressBar) headView.findViewById(R.id.cp_article);
        topView  = findViewById(R.id.fl_article_top);
        left  = findViewById(R.id.ll_party_left);
        leftTv  =(TextView)findViewById(R.id.tv_left_back);
        // Fades run for 1000 ms; the bar's visibility is changed only when an animation ends, in
        // the listeners set in init.
        alphaIn = new AlphaAnimation(0,1);
        alphaIn.setDuration(1000);
        alphaOut = new AlphaAnimation(1,0);
        alphaOut.setDuration(1000);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);
    }

    @Override
    public void init() {
        //获取传入数据
        color = getIntent().getStringExtra("color");
        fontColor = getIntent().getStringExtra("f_color");
        String url = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(url);
        // dateList must exist before setAdapter, because the adapter's getCount reads it straight
        // away.
        dateList = new ArrayList<>();
        pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
        pullListView.setAdapter(adapter);
        //设置刷新监听
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                //下拉刷新
                getMagazineList(1);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                //上拉加载更多
                if(pagination!=null){
                    // Asks for the page after the last one loaded, e.g. page 2 loaded leads to a
                    // request for page 3.
                    getMagazineList(pagination.getPage()+1);
                }
            }
        });
        //实现头部下拉缩放事件
        pullListView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
            @Override
            public void zoomScale(float s) {
                // While no load is running, the arc's end angle is 2.7 × (s − 1) × 300, i.e. 810 ×
                // (s − 1): s = 1.3 gives 243, and s = 1 gives 0.
                if(!bar.getState()) {
                    scale = s;
                    bar.setEndRangle((int) (2.7 * (scale - 1) * 300));
                }
            }
            @Override
            public void backScale() {
                // On release, reloads only if the last zoom reached 1.3; resetting scale to 0
                // stops a later release from reloading again, and setState(true) freezes scale
                // until the load ends.
                if (scale>=1.3){
                    bar.setState(true);
                    //下载数据
                    getMagazineList(1);
                    scale = 0;
                }
            }
        });
        //实现顶部栏渐现动画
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
        //实现顶部栏渐隐动画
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
        //滑动时切换顶部栏显示
        pullListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Near the top (first visible position 0 or 1) the bar fades out, but only while
                // it is visible and no fade-out is already running, so repeated scroll callbacks
                // do not restart the animation.
                if (firstVisibleItem <= 1) {
                    if (topView.getVisibility()==View.VISIBLE) {
                        if(!alphaOut.hasStarted()||alphaOut.hasEnded()) {
                            // With the bar hidden, the back icon and text use their white
                            // variants; when the bar shows, they switch to the black ones.
                            leftView.setImageResource(R.mipmap.magazine_back);
                            leftTv.setTextColor(getResources().getColor(R.color.white));
                            topView.clearAnimation();
                            topView.startAnimation(alphaOut);
                        }
                    }
                } else {
                    // Fades the bar in only when it is not yet visible and no fade-in is running;
                    // during a fade-out the bar is still VISIBLE, so this branch waits until that
                    // fade-out ends.
                    if (topView.getVisibility()!=View.VISIBLE&&(!alphaIn.hasStarted()||alphaIn.hasEnded())) {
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
     * 设置头部组件的信息
     */
    private void setParty(){
        // The header is filled only from a page-1 response that has a party; later pages leave it
        // unchanged.
        if (pagination.getPage()==1&&party!=null) {
            titleView.setText(party.getTitle());
            contentView.setText(party.getDesc());
            ImageUtil.setImage(background,party.getImage());
        }
    }

    /**
     * mook专题下载
     * @param page 第几页
     */
    private void getMagazineList(final int page){
        // For each response the callback dismisses the loading dialog and sends either message 1
        // or message 0, then always message 3, so the handler updates the list before it stops the
        // refresh indicator.
        HttpUtil.getFindMagazine(page, hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    //解析JSONObject对象
                    JSONObject resultJson = new JSONObject(resultString);
                    // A code of 0 means success; any other code shows the server's msg text, and
                    // any parsing failure (bad JSON or a missing field) shows the connect_err
                    // string instead.
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code==0){
                        //解析json
                        List<MookApi> magazineList = JSON.parseArray(resultJson.getJSONObject("data").getString("list"),MookApi.class);
                        //分页组件
                        pagination = JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"),Pagination.class);
                        party = JSON.parseObject(resultJson.getJSONObject("data").getString("party"),Party.class);
                        // The party's colours replace those passed in the intent.
                        if (party!=null) {
                            color = party.getColor();
                            fontColor = party.getFontColor();
                        }
                        // Page 1 replaces the list, as on a refresh, while later pages are
                        // appended; the adapter reads the field, so it sees the new list once
                        // notified.
                        if (pagination.getPage()==1){
                            dateList = magazineList;
                        }else{
                            dateList.addAll(magazineList);
                        }
                        sendMessage(1,null);
                    }else{
                        //否则显示返回的错误信息
                        sendMessage(0,msg);
                    }
                } catch (Exception e) {
                    //否则网络错误
                    e.printStackTrace();
                    sendMessage(0,getResources().getString(R.string.connect_err));
                }
                // Sent on both success and failure, so the pull indicator always stops.
                sendMessage(3,null);
            }
        });
    }

    /**
     * 列表适配器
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
            // Rows are inflated once and their child views cached in the tag, so recycled rows
            // skip findViewById.
            Holder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_find_magazine, parent, false);
                holder = new Holder();
                holder.titleTextView = (TextView)convertView.findViewById(R.id.tv_find_magazine_name);
                holder.authorTextView = (TextView)convertView.findViewById(R.id.tv_find_magazine_author);
                holder.nameTextView = (TextView)convertView.findViewById(R.id.tv_find_magazine_name_in);
                holder.contentTextView = (TextView)convertView.findViewById(R.id.tv_find_magazine_ranking_title);
                holder.mookRankBg = (SimpleImageView)convertView.findViewById(R.id.iv_mook_rank_bg);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            // The row background follows the current topic colour, which the party colour may have
            // replaced.
            convertView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));
            MookApi mookApi = dateList.get(position);
            ImageUtil.setImage(holder.mookRankBg,mookApi.getBgsrc());
            holder.titleTextView.setText(mookApi.getTitle());
            // Builds the main author's nickname, then each co-author's, each followed by three
            // spaces, then the R.string.write text; e.g. "A" with co-authors "B" and "C" gives "A
            // B   C   " plus that text, and a null author list leaves only "A   ".
            String writerText = mookApi.getMainAuthor().getNickname()+"   ";
            for (int i = 0;mookApi.getAuthorList()!=null&&i<mookApi.getAuthorList().size();i++){
                writerText+=mookApi.getAuthorList().get(i).getNickname()+"   ";
            }
            writerText +=getResources().getString(R.string.write);
            holder.authorTextView.setText(writerText);
            holder.nameTextView.setText(mookApi.getTitle());
            // Joins the follow count, the article count and the last update date as yyyy.MM.dd,
            // each after its label string, with three spaces between them.
            String content = getResources().getString(R.string.subscribe)+mookApi.getFollowCount()+"   "+getResources().getString(R.string.pager_number)+mookApi.getArticleCount()+"   "+getResources().getString(R.string.last_update)+TimeUtil.getTime(mookApi.getUpdatedAt(),"yyyy.MM.dd");
            holder.contentTextView.setText(content);
            // Text colours are overridden only when fontColor is non-empty; otherwise the layout's
            // colours stay.
            if (fontColor!=null&&!fontColor.equals("")){
                holder.authorTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.titleTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.nameTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
                holder.contentTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            }
            return  convertView;
        }
    };

    private class Holder{
        TextView titleTextView;
        TextView authorTextView;
        TextView nameTextView;
        TextView contentTextView;
        SimpleImageView mookRankBg;
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive; once it
     * is collected, the field access throws and the catch drops the message.
     */
    private static class MyHandler extends Handler {
        WeakReference<FindMagazineActivity> reference;
        MyHandler(FindMagazineActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try{
                FindMagazineActivity activity = reference.get();
                String msgString = (String)msg.obj;
                // Every message resets the progress arc and reapplies the list background, now
                // possibly in the party colour.
                activity.bar.reset();
                activity.pullListView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(activity.color));
                switch (msg.what){
                    case 0:
                        //显示失败
                        ToastUtil.getToastError(msgString,activity);
                        break;
                    case 1:
                        activity.setParty();
                        //显示成功
                        activity.pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        activity.adapter.notifyDataSetChanged();
                        // An isEnd of 0 means more pages remain, so the footer for loading more is
                        // shown; any other value hides it.
                        if (activity.pagination.getIsEnd()==0){
                            activity.pullListView.setCanShowFooter(true);
                        }else {
                            activity.pullListView.setCanShowFooter(false);
                        }
                        break;
                    case 3:
                        //结束刷新
                        activity.pullListView.onRefreshComplete();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送handler消息
     *
     * @param what    消息类型
     */
    private void sendMessage(int what,Object object) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message= Message.obtain();
        message.what =what ;
        message.obj = object;
        handler.sendMessage(message);
    }
}
