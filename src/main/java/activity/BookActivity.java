/*
 * Shows one book: a zoomable header with cover, title, author, description and follow controls,
 * above a list of the book's articles that can switch between detailed cards and a numbered list.
 * onCreate first renders any JSON cached in BookApiDao under the "id" parsed from the intent's
 * data URI, then fetches the book over HTTP. Every HTTP callback posts a numbered Message through
 * sendMessage to MyHandler, which updates the views on the UI thread. The book's author gets edit
 * and reorder controls, while other users get follow, praise and report actions. In reorder mode
 * the numbered list is draggable: drag callbacks move items inside dataList, confirming sends the
 * new order to the server, and cancelling restores a JSON snapshot taken on entry.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.bean.ArticleApi;
import bean.PookApi;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;

import db.BookApiDao;
import db.UserDao;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ColorUtil;
import utils.DeviceUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.BlurUtils;
import utils.FontUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.OauthUtil;
import utils.SchemeUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ExpendImageView;
import widget.GragImgFooterListView;

/**
 * onCreate relies on the three overridden hooks findViews, setAction and init running in that
 * order, because the later two attach listeners to views that findViews looks up.
 */
public class BookActivity extends BaseActivity {

    private View headView;//listview头部
    private CircularProgressBar bar;//自定义进度条
    private ImageView warnView;//更多按钮
    private TextView bookTitleTextView;//书的标题Tv
    private TextView bookAuthorTextView;//书的作者tv
    private TextView bookContentTextView;//书的简介tv
    private TextView bookFollowTextView;//关注按钮Tv
    private TextView fontCountView;//总字数Tv
    private ExpendImageView bookBg;//书列表的背景图片
    private View subView;//订阅ll
    private View rootSub;//根布局订阅ll
    private TextView rbookFollowNumTextView;//右上角关注人数Tv
    private TextView rbookFollowTextView;//右上角关注Tv
    private ImageView rGouView;//右上角的订阅图片
    private GragImgFooterListView listView;//有拖动效果的listview
    /**
     * Both adapters read this list. setArticle clears and refills it, dragEnd reorders it in
     * place, and cancelling reorder mode replaces it with a new list parsed from pxListString,
     * which the adapters pick up because they read the field on every call.
     */
    private List<ArticleApi> dataList;//listview的数据

    /**
     * Options dialog opened from warnView for logged-in users. It holds the praise toggle, the
     * entry to the report dialog and a cancel button.
     */
    private Dialog praiseDialog;
    private TextView praiseView;//点赞Tv
    private View warnPView;//点赞举报Tv
    private View cancelView;//点赞取消Tv

    /**
     * Stores the raw book JSON keyed by the scheme "id". It is read once at startup and
     * overwritten after each successful fetch and each follow change.
     */
    private BookApiDao bookApiDao;//数据库的书籍Dao

    private PookApi pookApi;//书籍

    /**
     * Parsed from the intent's data string by SchemeUtil. Only its "id" entry is read, and every
     * fetch, follow and cache call uses it.
     */
    private HashMap<String, Object> hashMap;//schme中的一些数据

    private Dialog warnDialog;//举报的Dialog
    private View warnCancel;//取消举报的按钮
    private View sexView;//举报类型按钮
    private TextView pxView;//排序按钮
    private TextView mlView;//目录按钮
    private ImageView ilView;//目录按钮在右上角显示
    private ImageView leftView;//返回按钮
    private TextView subNum;//关注人数
    private View editView;//编辑按钮
    private View subTop;//订阅白线上
    private View subBottom;//订阅白线下
    private View subNumView;
    private ImageView shang;//上箭头
    private ImageView gouView;//根据是否订阅切换的勾
    private TextView subNumTv;//关注人数tv
    private View falseView;//举报类型按钮
    private View copyView;//copy
    private View garbageView;//垃圾信息
    private View zzView;//举报类型按钮
    private ImageView text;//模糊图片
    private View fg;//展开时不让滑动的fg
    private View top;//顶部的渐变黑背景根根id
    private AlphaAnimation alphaIn;
    private AlphaAnimation alphaOut;
    /**
     * Sum of word counts of the loaded articles. It is kept so the word-count label can be
     * restored after reorder mode, which reuses fontCountView as its cancel button.
     */
    private int fontCount;//总字数
    /**
     * Set to true only after a successful fetch. Until then an empty dataList shows no rows at
     * all, instead of the empty-book placeholder row.
     */
    private boolean has=false;//判断网络是否有数据,即200空数据问题
    /**
     * True between drags. drag() records fromPosition only on the first callback of a drag, so the
     * start position is not overwritten while the finger moves.
     */
    private boolean dragEnd=true;//标记是否拖动已经结束

    /**
     * Holds an index into dataList, not a position in the visible list. The drag callbacks convert
     * between the two because the numbered list shows dataList in reverse.
     */
    private int fromPosition;//被移动的item
    private int toPosition;//被覆盖的item

    /**
     * True while the numbered list is in reorder mode. While it is set, article taps are ignored
     * and each numbered row shows its px view.
     */
    private boolean isPx = false;//是否在排序中
    /**
     * Set while a collapse is below 80 percent, so that once the collapse passes 0.8 the full
     * description text is rebound exactly once.
     */
    private boolean toBitmap=false;//是否在生成bitmap中
    /**
     * The article list from the latest successful fetch. Cached data alone does not fill it, so
     * the numbered list refuses to open until a fetch has succeeded.
     */
    private List<ArticleApi> articleApis;//文章列表
    /**
     * Becomes true after the blurred copy of the cover has been drawn into text. Later expansions
     * reuse that image instead of blurring again.
     */
    private boolean hasS=false;//已经截取图生成过模糊图片

    private View topView;//item的头部
    private View footerView;//item的底部

    private Dialog loadingDialog;//加载中的Dialog

    /**
     * Last zoom scale seen while the progress bar was idle. backScale compares it with 1.3 to
     * decide whether a pull-to-refresh happened.
     */
    private float sc;
    /**
     * JSON snapshot of dataList taken when reorder mode starts. The cancel button parses it back
     * to undo any drags.
     */
    private String pxListString;

    /**
     * Adapter for the detailed card list. When a fetch has succeeded but the book has no articles,
     * getCount reports one row, and getView turns that row 0 into the empty placeholder.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            Holder holder;
            // Views are inflated and looked up only when no recycled row is passed in. The holder
            // stored as the tag saves repeated findViewById calls.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_book_articles, parent, false);
                holder = new Holder();
                holder.idTextView = (TextView) v.findViewById(R.id.tv_book_article_id);
                holder.titleTextView = (TextView) v.findViewById(R.id.tv_book_chapter_name);
                holder.contentTextView = (TextView) v.findViewById(R.id.tv_book_chapter_content);
                holder.timeTextView = (TextView) v.findViewById(R.id.tv_book_chapter_time);
                holder.praiseTextView=(TextView) v.findViewById(R.id.tv_book_chapter_praise);
                holder.commentTextView=(TextView) v.findViewById(R.id.tv_book_chapter_comment);
                holder.commentView=(ImageView) v.findViewById(R.id.iv_book_comment);
                holder.praiseView=(ImageView) v.findViewById(R.id.iv_book_praise);
                holder.clickView = v.findViewById(R.id.ll_pook_click);
                holder.bottom = v.findViewById(R.id.v_bottom);
                holder.readTimeView = (TextView) v.findViewById(R.id.tv_book_chapter_readTime);
                holder.empty = v.findViewById(R.id.empty);
                holder.contentTextView.setTypeface(FontUtil.hyFace);
                holder.notEmpty = v.findViewById(R.id.not_empty);
                holder.emptyTv= (TextView) v.findViewById(R.id.tv_empty);
                // The number badge's stroke colour is set once at inflation from the book colour.
                // Recycled rows keep that stroke.
                GradientDrawable myGrad1 = (GradientDrawable) holder.idTextView.getBackground();
                myGrad1.setStroke(2, ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            // This branch runs only for the single placeholder row that getCount adds when has is
            // true and the list is empty.
            if (i == 0 && dataList.size() == 0 && has) {
                holder.empty.setVisibility(View.VISIBLE);
                holder.notEmpty.setVisibility(View.GONE);
                holder.emptyTv.setText(R.string.empty_book);
            } else {
                holder.empty.setVisibility(View.GONE);
                holder.notEmpty.setVisibility(View.VISIBLE);
                ArticleApi articleApi = dataList.get(i);
                // Rows are numbered downward from the list size. With 5 articles, row 0 shows
                // getDoubleNum(5) and row 4 shows getDoubleNum(1).
                holder.idTextView.setText(NumUtil.getDoubleNum(dataList.size() - i));
                holder.idTextView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                holder.timeTextView.setText(TimeUtil.getTime(articleApi.getCreatedAt(),"yyyy.MM.dd"));
                holder.titleTextView.setText(articleApi.getTitle());
                holder.contentTextView.setText(articleApi.getDesc());
                holder.commentView.setImageResource(ColorUtil.getColorComment(pookApi.getColor()));
                holder.praiseView.setImageResource(ColorUtil.getColorPriase(pookApi.getColor()));
                holder.readTimeView.setText(TimeUtil.getMinutes(articleApi.getReadTime()));
                // The article rides on the click area's tag so that the shared
                // articleClickListener knows which article to open.
                holder.clickView.setTag(articleApi);
                holder.clickView.setOnClickListener(articleClickListener);
                holder.praiseTextView.setText(""+articleApi.getPraiseCount());
                holder.commentTextView.setText(""+articleApi.getCommentCount());
                // Only the last row shows its bottom line. The else branch is needed because
                // recycled rows may have had it visible.
                if (i == dataList.size() - 1) {
                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom.setVisibility(View.GONE);
                }
            }
            return v;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            // Example: after a fetch returns zero articles, has is true and the size is 0, so the
            // count is 1 (the placeholder). Before any fetch it is 0.
            return dataList.size() == 0 && has ? 1 : dataList.size();
        }

    };
    /**
     * Adapter for the numbered list, which shows dataList in reverse. Row i reads index size-1-i
     * and is labelled i+1. With 3 articles, row 0 shows dataList[2] labelled getDoubleNum(1), the
     * same number that article gets in the card list (3-2).
     */
    private BaseAdapter adapterMl = new BaseAdapter() {

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            HolderMl holder;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_book_articles_ml, parent, false);
                holder = new HolderMl();
                holder.idTextView = (TextView) v.findViewById(R.id.tv_book_article_id);
                holder.clickView = v.findViewById(R.id.ll_pook_click);
                holder.articleTitle = (TextView) v.findViewById(R.id.tv_book_article_title);
                holder.px=v.findViewById(R.id.frag);
                GradientDrawable myGrad1 = (GradientDrawable) holder.idTextView.getBackground();
                myGrad1.setStroke(2, ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                holder.idTextView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                // The click listener is attached once at inflation, and the tag set on each bind
                // tells it which article the row now holds.
                holder.articleTitle.setOnClickListener(articleClickListener);
                v.setTag(holder);
            } else {
                holder = (HolderMl) v.getTag();
            }
            // Rebound on every getView, so a notifyDataSetChanged after isPx flips shows or hides
            // px on all visible rows.
            if (isPx){
                holder.px.setVisibility(View.VISIBLE);
            }else{
                holder.px.setVisibility(View.GONE);
            }
            ArticleApi articleApi = dataList.get(dataList.size() - 1 - i);
            holder.articleTitle.setTag(articleApi);
            holder.idTextView.setText(NumUtil.getDoubleNum(i+1));
            holder.articleTitle.setText(articleApi.getTitle());
            return v;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

    };

    private OnClickListener articleClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored in reorder mode so that touching a row while dragging never leaves
            // the screen. Otherwise the article link and the book's article list are passed on.
            if (!isPx) {
                ArticleApi api = (ArticleApi) v.getTag();
                Intent intent = new Intent(BookActivity.this, BookArticleActivity.class);
                intent.putExtra("bal",api.getLink());
                intent.putExtra("ba", (Serializable) pookApi.getArticleList());
                intent.putExtra("a", (Serializable) pookApi.getArticleList());
                startActivity(intent);
            }
        }
    };

    /**
     * Created together with the activity, so it is bound to the UI thread's Looper. Network
     * callbacks reach the views only through it.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        UserDao.init(this);
        findViews();
        setAction();
        init();
        getDataFromDb();
        // Puts the progress bar in its busy state for the first fetch. The zoom listener ignores
        // pulls while the bar is busy, and MyHandler resets the bar when the fetch finishes.
        bar.setState(true);
        getBook();
    }

    //找到控件
    @Override
    public void findViews() {
        rootSub = findViewById(R.id.ll_book_root_sub);
        rbookFollowTextView = (TextView) findViewById(R.id.tv_book_follow);
        rbookFollowNumTextView = (TextView) findViewById(R.id.tv_book_follow_num);
        rGouView = (ImageView) findViewById(R.id.iv_book_gou);
        warnDialog = DialogUtils.createWarnDialog(BookActivity.this);
        leftView = (ImageView) findViewById(R.id.tv_book_left);
        listView = (GragImgFooterListView) findViewById(R.id.lv_pook);
        // initHead must run before getHeadView, because every header lookup below goes through the
        // view it creates.
        listView.initHead(R.layout.header_book, R.id.iv_book_bg);
        // The header is the full device width and 325dp tall. The fg touch handler reuses the same
        // 325dp to collapse the cover.
        listView.setSize(DeviceUtil.getDeviceWidth(this), DeviceUtil.dp2px(this, 325));
        headView = listView.getHeadView();
        bar = (CircularProgressBar) headView.findViewById(R.id.cp_book);
        bookTitleTextView = (TextView) headView.findViewById(R.id.tv_book_title);
        bookContentTextView = (TextView) headView.findViewById(R.id.tv_book_top_content);
        bookContentTextView.setTypeface(FontUtil.hyFace);
        bookAuthorTextView = (TextView) headView.findViewById(R.id.tv_book_author);
        bookFollowTextView = (TextView) headView.findViewById(R.id.tv_book_follow);
        fontCountView = (TextView) headView.findViewById(R.id.tv_book_font_count);
        bookBg = (ExpendImageView) headView.findViewById(R.id.iv_book_bg);
        subView = headView.findViewById(R.id.ll_book_sub);
        editView = headView.findViewById(R.id.tv_book_edit);
        pxView = (TextView) headView.findViewById(R.id.tv_book_px);
        mlView = (TextView) headView.findViewById(R.id.tv_book_ml);
        ilView = (ImageView) headView.findViewById(R.id.iv_book_ml);
        subNum = (TextView) headView.findViewById(R.id.tv_book_sub_num);
        subNumView = headView.findViewById(R.id.ll_book_sub_num);
        subTop = headView.findViewById(R.id.v_book_top);
        subBottom = headView.findViewById(R.id.v_book_bottom);
        shang = (ImageView) headView.findViewById(R.id.iv_book_jt);
        gouView = (ImageView) headView.findViewById(R.id.iv_book_gou);
        subNumTv = (TextView) headView.findViewById(R.id.tv_book_follow_num);
        listView.setDividerHeight(0);
        warnDialog = DialogUtils.createWarnDialog(BookActivity.this);
        warnView = (ImageView) findViewById(R.id.iv_book_right);
        sexView = warnDialog.findViewById(R.id.tv_warn_sex);
        zzView = warnDialog.findViewById(R.id.tv_warn_zz);
        copyView = warnDialog.findViewById(R.id.tv_warn_copy);
        falseView = warnDialog.findViewById(R.id.tv_warn_f);
        garbageView = warnDialog.findViewById(R.id.tv_warn_garbage);
        warnCancel = warnDialog.findViewById(R.id.tv_dialog_cancel);
        top = findViewById(R.id.fl_article_book_top);
        praiseDialog = DialogUtils.createPraiseDialog(BookActivity.this);
        praiseView = (TextView) praiseDialog.findViewById(R.id.tv_praise);
        warnPView = praiseDialog.findViewById(R.id.tv_warn);
        cancelView = praiseDialog.findViewById(R.id.tv_dialog_cancel);
        fg = findViewById(R.id.view_fg);
        text = (ImageView) headView.findViewById(R.id.text);
        // The numbered list's header and footer are inflated once but not attached. setMlAdapter
        // adds them and setAdapter removes them.
        topView = getLayoutInflater().inflate(R.layout.item_book_articles_ml_header, listView, false);
        footerView = getLayoutInflater().inflate(R.layout.item_book_articles_ml_footer, listView, false);
        alphaIn = AnimUtil.getInAlphaAnimation();
        alphaOut = AnimUtil.getOutAlphaAnimation();
    }

    //设置控件动作
    @Override
    public void setAction() {
        // The back button in the top bar behaves like the system back key.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    //初始化基本参数
    @Override
    public void init() {
        // Shared by every request: each HTTP callback dismisses it, though only some callers show
        // it first.
        loadingDialog=DialogUtils.createLoadingDialog(this);
        bookApiDao = new BookApiDao(this);
        dataList = new ArrayList<>();
        // The book id comes only from the intent's data URI through SchemeUtil. Without an "id"
        // entry no data can load.
        String string = getIntent().getDataString();
        hashMap = SchemeUtil.getUrlMap(string);
        // The card adapter is attached before any data arrives, so later notifyDataSetChanged
        // calls have a list to refresh.
        listView.setAdapter(adapter);
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookActivity.this, EditPookActivity.class);
                intent.putExtra("p", pookApi);
                // onActivityResult switches on result codes, not on this request code 18, so the
                // editor signals through the code it returns.
                startActivityForResult(intent, 18);
            }
        });
        warnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog instead of the options dialog.
                if (UserDao.LOGIN_USER == null) {
                    OauthUtil.showLoginDialog(BookActivity.this, listView);
                } else {
                    praiseDialog.show();
                }

            }
        });
        warnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
            }
        });
        // Each report button closes the dialog and sends its own fixed type code, 0 to 4, to
        // reportArticle.
        sexView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(0);
            }
        });
        zzView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(1);
            }
        });
        copyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(2);
            }
        });
        falseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(3);
            }
        });
        garbageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                reportArticle(4);
            }
        });
        // Sends the current liked state. The label flips only after the server confirms, in
        // MyHandler case 6.
        praiseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseBook();
                praiseDialog.dismiss();
            }
        });
        // Opens the report dialog and closes the options dialog.
        warnPView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.show();
                praiseDialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseDialog.dismiss();
            }
        });
        listView.setOnZoomListener(new GragImgFooterListView.OnZoomListener() {
            @Override
            public void zoomScale(float scale) {
                // Pulls only drive the progress arc while no fetch is running. The arc is
                // (scale-1)*900, so a scale of 1.5 draws 450.
                if (!bar.getState()){
                    sc=scale;
                    bar.setEndRangle((int) ((scale-1)*3*300));
                }
            }

            @Override
            public void backScale() {
                // A release after pulling to at least 1.3 starts a refetch. sc is then zeroed so a
                // later release without a new pull does not refetch.
                if (sc>=1.3){
                    bar.setState(true);
                    getBook();
                    sc=0;
                }
            }
        });
        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only at the end of each fade. onScroll therefore uses the
                // hasStarted and hasEnded checks to avoid restarting a fade already under way.
                top.setVisibility(View.VISIBLE);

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
                top.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the description is expanded this overlay consumes every touch. A press
                // collapses the cover by the screen height minus the 325dp header.
                if (event.getAction() == MotionEvent.ACTION_DOWN&& bookBg.canExpend()){
                    int h=DeviceUtil.getHeight(BookActivity.this);
                    bookBg.resetUp(h-DeviceUtil.dp2px(BookActivity.this,325));
                }
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is at the top again: the fade-out starts, white icons return and the
                // floating subscribe button is hidden.
                if (firstVisibleItem < 1) {
                    if (top.getVisibility() == View.VISIBLE) {
                        if (!alphaOut.hasStarted() || alphaOut.hasEnded()) {
                            leftView.setImageResource(R.mipmap.magazine_back);
                            warnView.setImageResource(R.mipmap.book_option);
                            top.clearAnimation();
                            top.startAnimation(alphaOut);
                            subNumTv.setTextColor(getResources().getColor(R.color.white));
                            rootSub.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Once the header has scrolled away, the top bar fades in. The floating
                    // subscribe button is shown only to non-owners if the book is not yet followed.
                    if (top.getVisibility() != View.VISIBLE && (!alphaIn.hasStarted() || alphaIn.hasEnded())) {
                        leftView.setImageResource(R.mipmap.back_black);
                        warnView.setImageResource(R.mipmap.dian_black);
                        top.clearAnimation();
                        top.startAnimation(alphaIn);
                        subNumTv.setTextColor(getResources().getColor(R.color.font_a_content));
                        if (pookApi.getIsFollowed() != 1 && (UserDao.LOGIN_USER == null || !pookApi.getAuthor().getLink().equals(UserDao.LOGIN_USER.getLink()))) {
                            rootSub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        bookBg.setOnExpendListener(new ExpendImageView.OnExpendListener() {
            @Override
            public void onExPendEnd() {
                // The fg check keeps this from running unless the overlay is up. It then removes
                // the overlay and blur, rebinds the description and resets the arrow.
                if (fg.getVisibility()==View.VISIBLE){
                    fg.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    bookContentTextView.setText(pookApi.getDesc());
                    shang.setImageResource(R.mipmap.magazine_xia);
                }
            }

            @Override
            public void onExpendStart() {

            }

            @Override
            public void onExpendUp(float p) {
                // The description grows with the expansion fraction but never below 2 lines. For
                // example p=0.5 gives 10 lines, and any p up to 0.1 gives 2.
                if (20*p<=2){
                    bookContentTextView.setMaxLines(2);
                }else{
                    bookContentTextView.setMaxLines((int)(20*p));
                    shang.setImageResource(R.mipmap.magazine_shang);
                }
                // The text block fades in as the cover expands, tracking p directly.
                findViewById(R.id.fl_text).setAlpha(p);
            }

            @Override
            public void onExpendDown(float p) {
                // Above 0.8 the text is back to 2 lines. Below it the lines shrink as 20-20p, so
                // p=0.25 gives 15, and toBitmap is set so the text is rebound once when the
                // threshold is crossed.
                if (p>0.8){
                    bookContentTextView.setMaxLines(2);
                    if (toBitmap){
                        toBitmap=false;
                        bookContentTextView.setText(pookApi.getDesc());
                    }

                }else {
                    bookContentTextView.setMaxLines((int)(20-20*p));
                    toBitmap=true;
                }
                findViewById(R.id.fl_text).setAlpha(1-p);
            }
        });
        listView.setDragListener(new GragImgFooterListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                // Visible positions are mirrored into dataList indexes. With 4 articles, dragging
                // from row 0 to row 2 gives fromPosition 3 and toPosition 1.
                if (dragEnd){
                    fromPosition=dataList.size()-1-from;
                }
                toPosition=dataList.size()-1-to;
                dragEnd=false;
            }

            @Override
            public void dragEnd() {
                // The moved article is removed and reinserted at the target index, and both
                // adapters refresh. Using the example above, dataList[3] ends up at index 1.
                if (fromPosition!=toPosition){
                    ArticleApi movedArticle= dataList.get(fromPosition);
                    dataList.remove(movedArticle);
                    dataList.add(toPosition,movedArticle);
                    adapter.notifyDataSetChanged();
                    adapterMl.notifyDataSetChanged();
                    fromPosition=0;
                    toPosition=0;
                }
                // Marks the drag as finished so the next drag captures a fresh start position.
                dragEnd=true;

            }
        });
        pxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least two articles are needed. The first tap enters reorder mode, and a
                // second tap sends dataList's order to the server.
                if (dataList==null || dataList.size()<2){
                    Toast.makeText(BookActivity.this,"您还没有足够的文章进行排序",Toast.LENGTH_SHORT).show();
                }else {
                    if (isPx){
                        loadingDialog.show();
                        HttpUtil.modifyOrder(dataList, pookApi, new HttpUtil.HttpRespond() {
                            @Override
                            public void respond(HTTPConfig.HttpResult result, String resultString) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject resultJson = new JSONObject(resultString);
                                    int code = resultJson.getInt("code");
                                    if (code == 0) {
                                        // Success goes through message 7, which leaves reorder
                                        // mode. On an error code or bad JSON the list stays in
                                        // reorder mode with the dragged order.
                                        sendMessage(7,null);
                                    } else {
                                        String msg = resultJson.getString("msg");
                                        sendMessage(0, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendMessage(0, getResources().getString(R.string.connect_err));
                                }
                            }
                        });
                    }else {
                        // Always sets isPx to true here, because this branch runs only when it was
                        // false.
                        isPx = !isPx ? true : false;
                        listView.isPx=true;
                        setMlAdapter();
                        listView.setDragEnabled(true);
                        pxView.setText("确定");
                        // The word-count label becomes the cancel button, and its click listener
                        // recognises reorder mode by this exact text.
                        fontCountView.setText("取消");
                        // Snapshot taken before any drag, so cancelling restores the order from
                        // the start of this session.
                        pxListString=JSON.toJSONString(dataList);
                    }
                }
            }
        });
        mlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The divider's INVISIBLE state is the flag that the numbered list is showing.
                // Only then does this switch back to the card list and show the list icon.
                if (headView.findViewById(R.id.v_book_head_deliver).getVisibility()==View.INVISIBLE){
                    setAdapter();
                    mlView.setVisibility(View.GONE);
                    ilView.setVisibility(View.VISIBLE);
                }
            }
        });
        ilView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on articleApis from a successful fetch. Before that, or for a book
                // without articles, it only shows a toast.
                if (articleApis==null || articleApis.size()==0){
                    Toast.makeText(BookActivity.this,"该书籍还没有文章",Toast.LENGTH_SHORT).show();
                }else {
                    setMlAdapter();
                    ilView.setVisibility(View.GONE);
                    mlView.setVisibility(View.VISIBLE);
                }
            }
        });
        fontCountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the label reads the cancel text. It restores the snapshot,
                // refreshes both adapters, returns to the card list and restores the word count.
                if (fontCountView.getText().toString().equals("取消")){
                    dataList=JSON.parseArray(pxListString, ArticleApi.class);
                    isPx=!isPx;
                    adapter.notifyDataSetChanged();
                    adapterMl.notifyDataSetChanged();
                    setAdapter();
                    pxView.setText("排序");
                    listView.setDragEnabled(false);
                    listView.isPx=false;
                    fontCountView.setText(NumUtil.getNum(fontCount)+"字");
                }
            }
        });
        subNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the subscriber list for this book. This view is shown only to the author.
                Intent intent = new Intent(BookActivity.this, BookAttentionActivity.class);
                intent.putExtra("url", pookApi.getLink());
                startActivity(intent);
            }
        });
    }

    //设置书籍的adapter
    private void setAdapter(){
        // A VISIBLE divider marks the card list as active, which mlView's listener checks. The
        // numbered list's header and footer are detached before the card adapter is reattached.
        headView.findViewById(R.id.v_book_head_deliver).setVisibility(View.VISIBLE);
        adapter.unregisterDataSetObserver(listView.mObserver);
        listView.removeHeaderView(topView);
        listView.removeFooterView(footerView);
        listView.setAdapter(adapter);
    }

    //设置目录的adapter
    private void setMlAdapter(){
        headView.findViewById(R.id.v_book_head_deliver).setVisibility(View.INVISIBLE);
        // unregisterDataSetObserver throws when the observer is not registered with adapterMl, as
        // the first time the numbered list is shown, so the exception is caught.
        try{
            adapterMl.unregisterDataSetObserver(listView.mObserver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The header and footer go on before setAdapter so that they wrap the numbered rows.
        listView.addHeaderView(topView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapterMl);
    }

    //点赞或取消赞
    private void praiseBook() {
        if (pookApi != null) {
            loadingDialog.show();
            // The current liked flag goes with the request. On success message 6 flips it locally,
            // so isLiked 0 becomes 1 and the label changes to cancel_praise.
            HttpUtil.praise(pookApi.getLink(), pookApi.getIsLiked(), new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code==0){
                            sendMessage(6,null);
                        }else{
                            sendMessage(0,msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0,getResources().getString(R.string.connect_err));
                    }
                }
            });
        }
    }

    //举报
    private void reportArticle(int type) {
        if (pookApi != null) {
            loadingDialog.show();
            // The type code chosen in the report dialog is sent with the book link. Success is
            // acknowledged through message 5.
            HttpUtil.report(pookApi.getLink(), type, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code==0){
                            sendMessage(5,null);
                        }else{
                            sendMessage(0,msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0,getResources().getString(R.string.connect_err));
                    }
                }
            });
        }
    }

    //从数据库中取出数据
    private void getDataFromDb() {
        String book;
        try {
            // Any failure, including a missing id, a missing cache entry or unparseable JSON, is
            // caught and leaves the screen empty until getBook answers. has stays false, so no
            // placeholder row appears.
            book = bookApiDao.getBook(hashMap.get("id").toString());
            if (book != null && !book.equals("")) {
                pookApi = JSON.parseObject(book, PookApi.class);
                setBook();
                setArticle(pookApi.getArticleList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called for the cached copy and again after each fetch. Every listener is reattached with the
     * current pookApi, and setAdapter switches back to the card list on each reload.
     */
    public void setBook() {
        if (pookApi != null) {
            headView.setVisibility(View.VISIBLE);
            ImageUtil.setImage(bookBg, pookApi.getBgsrc());
            bookTitleTextView.setText(pookApi.getTitle());
            bookContentTextView.setText(pookApi.getDesc());
            bookAuthorTextView.setText(pookApi.getAuthor().getNickname());
            mlView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
            setFollow();
            setPraise();
            setAdapter();
            subView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pookApi.getIsFollowed() == 1) {
                        unFollow();
                    } else {
                        follow();
                    }
                }
            });
            rootSub.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pookApi.getIsFollowed() == 1) {
                        unFollow();
                    } else {
                        follow();
                    }
                }
            });
            bookAuthorTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(pookApi.getAuthor().getLink());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            // Tapping the description while the cover can expand scrolls to the top, grows the
            // cover to fill the rest of the screen and shows the overlay. The blur is taken from
            // the cover's drawing cache on the next pre-draw, only once.
            headView.findViewById(R.id.ll_book_content).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookBg.canExpend()){
                        listView.setSelection(0);
                        int h=DeviceUtil.getHeight(BookActivity.this);
                        bookBg.expendUp(h-bookBg.getHeight());
                        fg.setVisibility(View.VISIBLE);
                        bookContentTextView.setText(pookApi.getDesc());
                        text.setVisibility(View.VISIBLE);
                        if (!hasS){
                            bookBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // The listener removes itself first so the blur runs once
                                    // rather than on every frame.
                                    bookBg.getViewTreeObserver().removeOnPreDrawListener(this);
                                    bookBg.buildDrawingCache();
                                    Bitmap bmp = bookBg.getDrawingCache();
                                    BlurUtils.blur(bmp,text,BookActivity.this);
                                    hasS=true;
                                    return true;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    //按照书籍属性设置关注或者订阅
    private void setFollow() {
        bookAuthorTextView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
        // The author is recognised by comparing author and logged-in user links. The author gets
        // edit, subscriber count and reorder. Everyone else gets the subscribe button, the list
        // icon and the options button.
        if (UserDao.LOGIN_USER != null && pookApi.getAuthor().getLink().equals(UserDao.LOGIN_USER.getLink())) {
            editView.setVisibility(View.VISIBLE);
            subNumView.setVisibility(View.VISIBLE);
            subNum.setText(pookApi.getFollowCount() + "订阅");
            subView.setVisibility(View.INVISIBLE);
            warnView.setVisibility(View.GONE);
            pxView.setVisibility(View.VISIBLE);
            mlView.setVisibility(View.GONE);
            GradientDrawable myGrad1 = (GradientDrawable) editView.getBackground();
            myGrad1.setColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
            subBottom.setBackgroundColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
            subTop.setBackgroundColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
        } else {
            pxView.setVisibility(View.GONE);
            mlView.setVisibility(View.GONE);
            ilView.setVisibility(View.VISIBLE);
            subView.setVisibility(View.VISIBLE);
            subNumView.setVisibility(View.GONE);
            warnView.setVisibility(View.VISIBLE);
            subView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
            // A followed book gets a tick icon with an outlined background and coloured text.
            // Otherwise it gets a plus icon with a filled background and white text.
            if (pookApi.getIsFollowed() == 1) {
                gouView.setImageResource(R.mipmap.m_gou);
                bookFollowTextView.setText("已订阅");
                subView.setBackgroundResource(R.drawable.bg_main_find_book_desc_rad);
                GradientDrawable myGrad = (GradientDrawable) subView.getBackground();
                myGrad.setStroke(2, ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                myGrad.setColor(getResources().getColor(R.color.tm));
                rbookFollowNumTextView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                rbookFollowTextView.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
            } else {
                bookFollowTextView.setText("订阅");
                gouView.setImageResource(R.mipmap.m_add);
                subView.setBackgroundResource(R.drawable.book_subscribe_bg);
                GradientDrawable myGrad = (GradientDrawable) subView.getBackground();
                myGrad.setStroke(2, ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                myGrad.setColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
                rbookFollowNumTextView.setTextColor(getResources().getColor(R.color.white));
                rbookFollowTextView.setTextColor(getResources().getColor(R.color.white));
            }
        }
        // The floating subscribe view at the root copies the header button's icon, background and
        // texts, so both always show the same state.
        subNumTv.setText(NumUtil.getNum(pookApi.getFollowCount()));
        rGouView.setImageDrawable(gouView.getDrawable());
        rootSub.setBackgroundDrawable(subView.getBackground());
        rbookFollowNumTextView.setText(subNumTv.getText());
        rbookFollowTextView.setText(bookFollowTextView.getText());
        // Both subscribe views get the same centred wrap-content parameters after their contents
        // change.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        subView.setLayoutParams(params);
        rootSub.setLayoutParams(params);
    }

    //设置点赞或取消赞
    private void setPraise() {
        if (pookApi.getIsLiked() == 1) {
            praiseView.setText(getResources().getString(R.string.cancel_praise));
        } else {
            praiseView.setText(getResources().getString(R.string.prise));
        }
    }

    //关注
    private void follow() {
        // Guests are sent to login. On success the local copy is marked followed, its count goes
        // up by one and the cache is rewritten before message 4 redraws the buttons.
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, listView);
        } else {
            HttpUtil.addFollow(hashMap.get("id").toString(), "pook", new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        if (code == 0) {
                            pookApi.setIsFollowed(1);
                            pookApi.setFollowCount(pookApi.getFollowCount() + 1);
                            bookApiDao.setBook(hashMap.get("id").toString(), JSON.toJSONString(pookApi));
                            sendMessage(4,null);
                        } else {
                            String msg = resultJson.getString("msg");
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, "网络连接错误");
                    }
                }
            });
        }
    }

    //取消关注
    private void unFollow() {
        // Mirror of follow: on success it clears the followed flag, lowers the count by one,
        // rewrites the cache and redraws through message 4.
        if (UserDao.LOGIN_USER == null) {
            OauthUtil.showLoginDialog(this, listView);
        } else {
            HttpUtil.cancelFollow(hashMap.get("id").toString(), "pook", new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        if (code == 0) {
                            pookApi.setIsFollowed(0);
                            pookApi.setFollowCount(pookApi.getFollowCount() - 1);
                            bookApiDao.setBook(hashMap.get("id").toString(), JSON.toJSONString(pookApi));
                            sendMessage(4,null);
                        } else {
                            String msg = resultJson.getString("msg");
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0, "网络连接错误");
                    }
                }
            });
        }
    }

    private void setArticle(List<ArticleApi> articleApis) {
        // The local sum shadows the field until the end. With word counts 1200 and 800 the label
        // reads NumUtil.getNum(2000) followed by the word-count suffix.
        int fontCount = 0;
        dataList.clear();
        // With no book, or a null or empty list, dataList stays cleared and the total is 0.
        if (pookApi != null) {
            if (articleApis != null) {
                if (articleApis.size() > 0) {
                    for (int i = 0; i < articleApis.size(); i++) {
                        dataList.add(articleApis.get(i));
                        fontCount += articleApis.get(i).getWordsCount();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        this.fontCount=fontCount;
        fontCountView.setText(NumUtil.getNum(fontCount)+"字");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the sharing API first, whatever its code.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        // Code 19 closes this screen and passes the code on. Code 18 reloads the cover and
        // refetches. Code 26 closes the login dialog and refetches.
        if (resultCode == 19) {
            setResult(19);
            finish();
        } else if (resultCode == 18) {
            ImageUtil.setImage(bookBg, pookApi.getBgsrc());
            getBook();
        }
        if (resultCode == 26) {
            OauthUtil.dismissLoginDialog();
            getBook();
        }
    }

    public void getBook() {
        // On success the parsed book replaces pookApi, articleApis is refreshed, the raw data
        // string is cached and has is set before message 1 renders everything. Errors go to
        // message 0.
        HttpUtil.getBook(hashMap.get("id").toString(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String message = resultJson.getString("msg");
                    if (code == 0) {
                        pookApi = JSON.parseObject(resultJson.getString("data"), PookApi.class);
                        articleApis = pookApi.getArticleList();
                        bookApiDao.setBook(hashMap.get("id").toString(), resultJson.getString("data"));
                        has=true;
                        sendMessage(1,null);
                    } else {
                        sendMessage(0,message);
                    }
                } catch (Exception e) {
                    sendMessage(0,getResources().getString(R.string.connect_err));
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendMessage(int what,Object o){
        // Message.obtain reuses pooled messages. Every network callback funnels through here, so
        // views are touched only by MyHandler.
        Message message=Message.obtain();
        message.what=what;
        message.obj=o;
        handler.sendMessage(message);
    }

    /**
     * Static with a weak reference so that queued messages do not keep a finished activity alive.
     * If the activity is gone, the first field access throws and the catch absorbs it.
     */
    private static class MyHandler extends Handler {

        WeakReference<BookActivity> reference;

        MyHandler(BookActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                BookActivity activity = reference.get();
                // obj holds a String only for code 0. The other codes pass null, which the cast
                // accepts.
                String msgString=(String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        // An error also resets the progress bar so another pull can start. A
                        // message containing 删除 closes the screen.
                        activity.bar.reset();
                        if (msgString.contains("删除")){
                            activity.finish();
                        }
                        break;
                    case 1:
                        activity.setBook();
                        activity.setArticle(activity.articleApis);
                        activity.bar.reset();
                        break;
                    case 4:
                        activity.setFollow();
                        break;
                    case 5:
                        ToastUtil.getToastSuccess("举报成功",activity);
                        break;
                    case 6:
                        // Flips the local liked flag between 0 and 1, then refreshes the dialog
                        // label.
                        activity.pookApi.setIsLiked(1-activity.pookApi.getIsLiked());
                        activity.setPraise();
                        ToastUtil.getToastPraise(activity);
                        break;
                    case 7:
                        // Confirmed reorder: isPx goes back to false, both adapters rebind so px
                        // hides, the card list returns and the word-count label replaces the
                        // cancel text.
                        activity.loadingDialog.dismiss();
                        activity.isPx = !activity.isPx ? true : false;
                        activity.adapter.notifyDataSetChanged();
                        activity.adapterMl.notifyDataSetChanged();
                        activity.setAdapter();
                        activity.pxView.setText("排序");
                        activity.listView.setDragEnabled(false);
                        activity.listView.isPx=false;
                        activity.fontCountView.setText(NumUtil.getNum(activity.fontCount)+"字");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached row views for the card list. empty and notEmpty are alternate halves of one row, and
     * getView shows exactly one of them.
     */
    private class Holder {
        TextView idTextView;//文章序号
        TextView timeTextView;//发布文章时间tv
        TextView readTimeView;
        TextView titleTextView;//文章标题tv
        TextView contentTextView;//文章内容tv
        TextView praiseTextView;//赞数
        TextView commentTextView;//评论数
        ImageView commentView;
        ImageView praiseView;
        View clickView;//整个item点击区域
        View notEmpty;//不是空白时出现
        View empty;//空白出现
        View bottom;//item底部灰线
        TextView emptyTv;
    }

    /**
     * Cached row views for the numbered list. px is visible only while isPx is true.
     */
    private class HolderMl{
        TextView idTextView;
        View clickView;
        TextView articleTitle;
        View px;
    }
}
