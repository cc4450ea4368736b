/*
 * Lists themes page by page, with a calendar of months above the list. Pull-down requests page 1
 * and replaces the list; pull-up requests the page after the last pagination received and appends
 * to it. Callbacks pass results to MyHandler by code, and MyHandler redraws the list, decides from
 * the pagination's end flag whether the footer may show, shows error toasts and ends the refresh.
 * Tapping a row opens ThemeActivity with that Product, tapping a month opens ThemesMonthActivity
 * for that year and month, and scrolling hides or shows the calendar.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.Date;
import bean.Pagination;
import bean.Product;

import com.alibaba.fastjson.JSON;
import com.karumi.expandableselector.OnExpandableItemClickListener;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import db.ThemesDao;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.AnimUtil;
import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.CalendarView;
import widget.SimpleImageView;

/**
 * 主题列表的显示
 */
public class ThemesActivity extends BaseActivity {



    private PullToRefreshListView listView;
    private CalendarView calendarView;
    private List<Product>dataList;
    /**
     * Null until the first successful page. It then decides which page a pull-up requests and
     * whether the load-more footer may show.
     */
    private Pagination pagination;
    private AlphaAnimation alphaIn,alphaOut;//动画
    private MyHandler handler=new MyHandler(this);
    /**
     * First visible position at the previous scroll callback, used to tell the scroll direction.
     */
    private int oldFirstVisibleItem;
    /**
     * Taken from ThemesDao's shared dateList and replaced when getDates finishes. Both the
     * calendar and month clicks read it.
     */
    private List<Date>dates;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        findViews();
        setAction();
        init();
        // Puts the list into its refreshing state as the screen opens.
        listView.setRefreshing();
    }



    @Override
    public void findViews() {
        listView= (PullToRefreshListView) findViewById(R.id.lv_theme);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        calendarView= (CalendarView) findViewById(R.id.cv_date);

    }

    @Override
    public void setAction() {
        View left=findViewById(R.id.iv_left);
        ClickUtil.finishActivity(left,this);

    }

    @Override
    public void init() {
        alphaIn=AnimUtil.getInAlphaAnimation();
        alphaOut=AnimUtil.getOutAlphaAnimation();
        dates= ThemesDao.dateList;// 日期列表
        dataList=new ArrayList<>();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ThemesActivity.this,ThemeActivity.class);
                // Row 0 of the refreshable list is a header, so tapping position 1 opens
                // dataList[0]. "HI" is true, so ThemeActivity shows the theme's items at once.
                intent.putExtra("pd", (Serializable) dataList.get(position-1));//封装数据
                intent.putExtra("HI",true);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(reListener);
        calendarView.setDates(dates);//设置数据
        // Nothing loads the months that have themes before this screen: the first time they are
        // asked for here
        if (dates == null) {
            getDates();
        }
        calendarView.setListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int index, View view) {

                // The view tag holds the calendar group's position. Index 0 collapses that group.
                // Any other index opens the month at index-1 in that year's month list; for
                // example, index 2 reads getInteger(1).
                if (index == 0) {
                    calendarView.collapse((Integer) view.getTag());
                } else {
                    Intent intent=new Intent(ThemesActivity.this,ThemesMonthActivity.class);
                    // The year is stored as a string; parseInt throws if it is not a plain number.
                    int year= Integer.parseInt(dates.get((Integer) view.getTag()).getYear());
                    intent.putExtra("YEAR",year);
                    intent.putExtra("MONTH",dates.get((Integer) view.getTag()).getMonth().getInteger(index-1));
                    startActivity(intent);
                }
            }
        });
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling to a higher first position hides the calendar, and scrolling to a
                // lower one shows it again. An unchanged position leaves it as it is.
                if (oldFirstVisibleItem<firstVisibleItem){//上滑
                    calendarView.setVisibility(View.INVISIBLE);
                }else if (oldFirstVisibleItem>firstVisibleItem){//下滑
                    calendarView.setVisibility(View.VISIBLE);
                }
                oldFirstVisibleItem=firstVisibleItem;
            }
        });

    }

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2 reListener=new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down always restarts from page 1, which replaces the list in getData.
            getData(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // More pages load only after a first page has given a pagination, and the request asks
            // for the page after the last one loaded. Before that, the first page is requested.
            if (pagination!=null){
                getData(pagination.getPage()+1);
            } else {
                getData(1);
            }
        }
    };


    private BaseAdapter adapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Shows one row per Product loaded across all pages so far.
            return dataList.size();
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
            if (v==null){
                holder=new Holder();
                v=getLayoutInflater().inflate(R.layout.item_themes,parent,false);
                holder.title= (TextView) v.findViewById(R.id.tv_item_theme_title);
                holder.time= (TextView) v.findViewById(R.id.tv_item_theme_time);
                holder.imageView= (SimpleImageView) v.findViewById(R.id.iv_theme);
                v.setTag(holder);
            }else {
                holder= (Holder) v.getTag();
            }
            Product product=dataList.get(position);
            holder.title.setText(product.getTitle());
            // The creation time is formatted by TimeUtil with a year, month and day pattern.
            holder.time.setText(TimeUtil.getTime(product.getCreatedat(),"yyyy年MM月dd日"));
            ImageUtil.setImage3(holder.imageView,product.getImage());
            return v;
        }
    };



    /**
     * 获取数据
     */
    private void getData(final int p){
        // Dividing by 1000 truncates to whole seconds.
        long end=System.currentTimeMillis()/1000;//当前时间（秒）
        // Requests 10 themes per page.
        HttpUtil.getThemes(p, 10,"0",end+"", new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        pagination=JSON.parseObject(resultJson.getJSONObject("data").getString("pagination"),Pagination.class);
                        // Page 1 replaces the list with a newly parsed one, and any later page is
                        // appended. A pull-down after several pages therefore starts over with a
                        // single page.
                        if (pagination.getPage()==1)
                            dataList=JSON.parseArray(resultJson.getJSONObject("data").getString("list"),Product.class);
                        else
                            dataList.addAll(JSON.parseArray(resultJson.getJSONObject("data").getString("list"),Product.class));
                        // Code 1 is queued before code 3, so the list redraws before the refresh
                        // indicator stops.
                        sendMessage(1, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0,getResources().getString(R.string.connect_err));
                }
                sendMessage(3, null);
            }
        });
    }

    /**
     * The months that have themes, kept in ThemesDao, then shown in the calendar.
     */
    private void getDates() {
        HttpUtil.getDates(new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    if (resultJson.getInt("code") == 0) {
                        // ThemesDao parses and stores the data, and the screen then reads the
                        // stored list back so that the calendar and month clicks use the same
                        // list.
                        ThemesDao.saveDates(ThemesActivity.this, resultJson.getString("data"));
                        dates = ThemesDao.dateList;
                        calendarView.setDates(dates);
                    }
                } catch (Exception e) {
                    // On a failure or a non-zero code, the calendar keeps whatever dates it
                    // already had.
                    e.printStackTrace();
                }
            }
        });
    }

    //handler
    private static class MyHandler extends Handler {
        WeakReference<ThemesActivity> reference;

        MyHandler(ThemesActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                ThemesActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.adapter.notifyDataSetChanged();
                        // pagination is always set before code 1 is sent, so it is not null here.
                        // An end flag of 1 hides the load-more footer; any other value allows it.
                        if (activity.pagination.getIsEnd() == 1)
                            activity.listView.setCanShowFooter(false);
                        else
                            activity.listView.setCanShowFooter(true);
                        break;
                    case 2:
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                    case 3:
                        activity.listView.onRefreshComplete();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called from the network callback thread; the handler delivers messages in order on
     * its looper.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    private class Holder{
        SimpleImageView imageView;
        TextView title,time;
    }
}
