/*
 * Shows a column's articles in a pull-zoom list whose header holds the column image, title, a
 * circular progress bar and an add-article button. onCreate reads the intent extras, wires the
 * views and listeners, then fetches page 1. getArticles parses each network reply into dataList
 * and articlePagination and posts a message to MyHandler. MyHandler calls setArticle to refresh
 * the adapter and header, shows or hides the list footer and resets the bar. Pulling the header
 * past a zoom threshold reloads page 1, and pulling up from the end loads the next page, while a
 * top bar fades in or out as the list scrolls.
 */
package activity;

import adapter.MagazineArticleAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Column;
import com.orange.maichong.bean.MookApi;
import bean.Pagination;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshPullZoomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.CircularProgressBar;
import widget.ExpendImageView;
import widget.ImgListView;

public class ColumnActivity extends BaseActivity {

    private ImageView leftView;

    private PullToRefreshPullZoomListView listView;
    private MagazineArticleAdapter magazineArticleAdapter;

    private Pagination articlePagination;
    private Dialog loadingDialog;

    /**
     * Last zoom scale seen while the bar was idle; backScale compares it with 1.3 and sets it back
     * to 0 after starting a reload.
     */
    private float lastZoomScale;
    private CircularProgressBar bar;

    private List<ArticleApi> dataList;

    private View headView;
    private View top;

    /**
     * Holds only a weak reference to this activity, so queued messages do not keep it reachable.
     */
    private MyHandler handler = new MyHandler(this);
    private ImageView addArticle;
    private ExpendImageView columnBg;

    private Column column;
    private TextView columnTitle;
    private boolean isMyself;
    private MookApi mookApi;
    private AlphaAnimation alphaIn, alphaOut;

    /**
     * findViews must run before init and setColumn, which use the views; init must run before
     * setColumn because it reads the column from the intent. The bar is put into its loading state
     * before the first fetch.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_column);
        findViews();
        setAction();
        init();
        setColumn();
        bar.setState(true);
        getArticles(1);
    }

    @Override public void findViews() {
        findViewById(R.id.iv_magazine_right).setVisibility(View.GONE);
        leftView = (ImageView)findViewById(R.id.iv_magazine_left);
        listView = (PullToRefreshPullZoomListView)findViewById(R.id.lv_mook);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setCanShowFooter(false);
        // Installs the header layout and its zoomable image; headView and the header children
        // below can only be looked up after this call.
        listView.getRefreshableView().setHeaderViewAndImageView(R.layout.header_column,R.id.iv_column_bg);
        headView = listView.getRefreshableView().getHeadView();
        bar = (CircularProgressBar)headView.findViewById(R.id.cp_column);
        columnBg = (ExpendImageView)headView.findViewById(R.id.iv_column_bg);
        columnTitle = (TextView)headView.findViewById(R.id.tv_column_title);
        addArticle = (ImageView)headView.findViewById(R.id.iv_column_add_article);
        top = findViewById(R.id.fl_magazine_top);
        alphaIn = AnimUtil.getInAlphaAnimation();
        alphaOut = AnimUtil.getOutAlphaAnimation();
    }

    @Override public void setAction() {
        ClickUtil.finishActivity(leftView,this);
    }

    /**
     * Reads the extras "CL" (column), "M" and "au"; isMyself chooses the label icon and decides
     * whether tapping it opens the add-article screen.
     */
    @Override public void init() {
        loadingDialog = DialogUtils.createLoadingDialog(this);
        dataList = new ArrayList<>();
        column = (Column)getIntent().getSerializableExtra("CL");
        magazineArticleAdapter = new MagazineArticleAdapter(this,articlePagination);
        mookApi = (MookApi)getIntent().getSerializableExtra("M");
        isMyself = getIntent().getBooleanExtra("au",false);
        if(isMyself){
            addArticle.setImageResource(R.mipmap.column_label);
        } else {
            addArticle.setImageResource(R.mipmap.column_label_);
        }

        listView.setAdapter(magazineArticleAdapter);
        listView.getRefreshableView().setDividerHeight(0);
        listView.getRefreshableView().setOnZoomListener(new ImgListView.OnZoomListener() {
            @Override public void zoomScale(float zoomScale) {
                // Zoom is tracked only while the bar is not loading. The arc grows with the pull:
                // a scale of 1.2 gives about (0.2 * 900) = 180, and a scale of 1.3 gives about
                // 270.
                if(!bar.getState()){
                    lastZoomScale = zoomScale;
                    bar.setEndRangle((int)((zoomScale - 1) * 3 * 300));
                }
            }

            @Override public void backScale() {
                // On release, a pull that reached a scale of 1.3 or more starts a page-1 reload;
                // shorter pulls just spring back.
                if(lastZoomScale >= 1.3){
                    bar.setState(true);
                    getArticles(1);
                    if(listView.getRefreshableView().getAdapter() instanceof MagazineArticleAdapter )getArticles(1);
                    lastZoomScale = 0;
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ImgListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ImgListView> refreshView) {

            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ImgListView> refreshView) {
                // articlePagination stays null until the first successful reply, so pulling up
                // before then does nothing.
                if(articlePagination != null){
                    getArticles(articlePagination.getPage() + 1);
                }
            }
        });

        alphaIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only when the fade ends, so the scroll checks below see the
                // finished state.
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

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header and the first row have scrolled away, the top bar fades in and
                // the back icon switches to the dark variant. Nearer the top it fades out again.
                if(firstVisibleItem > 1){
                    if(top.getVisibility() != View.VISIBLE){
                        leftView.setImageResource(R.mipmap.back_black);
                        top.clearAnimation();
                        top.startAnimation(alphaIn);
                    }
                } else {
                    if(top.getVisibility() == View.VISIBLE){
                       // Starts the fade-out only if it is not already running, so repeated scroll
                       // events do not restart it.
                       if(!alphaOut.hasStarted() || alphaOut.hasEnded()) {
                           leftView.setImageResource(R.mipmap.magazine_back);
                           top.clearAnimation();
                           top.startAnimation(alphaOut);
                       }
                    }
                }
            }
        });

        addArticle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // For other users the label is display-only; the column and the "M" object are
                // passed on to the add-article screen.
                if(isMyself){
                    Intent intent = new Intent(ColumnActivity.this,ColumnAddArticleActivity.class);
                    intent.putExtra("M",mookApi);
                    intent.putExtra("CL",column);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Calls the column-articles API with the given page. A code of 0 stores the list and
     * pagination and posts message 1. Any other code posts message 0 with the server's msg, and a
     * parse failure posts message 0 with the connection-error text. onRefreshComplete runs at the
     * end in every case to stop the pull-up indicator.
     */
    private void getArticles(final int page){
        HttpUtil.getColumnArticles(column.getId(),page, new HttpUtil.HttpRespond() {
            @Override public void respond(HTTPConfig.HttpResult res, String respondString) {
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(respondString);
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    if(code == 0){
                        // Page 1 replaces dataList; later pages are appended to it.
                        List<ArticleApi> list = JSON.parseArray(json.getJSONObject("data").getString("list"),ArticleApi.class);
                        if(page == 1){
                            dataList = list;
                        } else {
                            dataList.addAll(list);
                        }
                        // The pagination is replaced on every success, so the next pull-up
                        // requests its page plus one.
                        articlePagination = JSON.parseObject(json.getJSONObject("data").getString("pagination"),Pagination.class);
                        sendMessage(1,null);
                    } else {
                        sendMessage(0,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0,getResources().getString(R.string.connect_err));
                }
                listView.onRefreshComplete();
            }
        });
    }

    // 设置专栏
    private void setColumn() {
        // Leaves the header untouched when no column was passed in.
        if(column != null){
            ImageUtil.setImage(columnBg,column.getImage());
            columnTitle.setText(column.getTitle());
        }
    }

    // 设置文章
    private void setArticle(){
        // The adapter always gets the current list. When articles exist, a non-empty image on the
        // first article becomes the column's header background, and setColumn redraws the header.
        magazineArticleAdapter.setData(dataList);
        if(dataList != null && dataList.size() > 0 && column != null){
            if(StringUtil.stringNotNullAndEmpty(dataList.get(0).getImage()))
                column.setImage(dataList.get(0).getImage());
            setColumn();
        }
        magazineArticleAdapter.setColumnTitle(column.getTitle());
        magazineArticleAdapter.notifyDataSetChanged();
    }

    /**
     * Routes the result through the handler so view updates run on the thread that created the
     * activity, not in the HTTP callback.
     */
    private void sendMessage(int what,Object obj){
        Message msg = Message.obtain();
        msg.what = what;msg.obj = obj;handler.sendMessage(msg);
    }

    private static class MyHandler extends Handler{
        WeakReference<ColumnActivity> reference;
        MyHandler(ColumnActivity activity){
            reference = new WeakReference<>(activity);
        }
        /**
         * Message 0 carries error text in obj, and message 1 carries null. Any exception here is
         * printed instead of being thrown.
         */
        @Override public void handleMessage(Message msg) {
            try {
                ColumnActivity activity = reference.get();
                String err = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(err,activity);
                        activity.bar.reset();
                        break;
                    case 1:
                        activity.setArticle();
                        // The footer for loading more is shown only while the server's isEnd flag
                        // is 0.
                        if (activity.articlePagination.getIsEnd() == 0) {
                            activity.listView.setCanShowFooter(true);
                        } else {
                            activity.listView.setCanShowFooter(false);
                        }
                        activity.bar.reset();
                        break;
                }
            } catch (Exception e){e.printStackTrace();}
        }
    }
}
