/*
 * Shows one theme: a header with its image, title, date and description, a list of its items, and
 * a footer that opens the theme list. The theme comes from a serialized Product in the "pd" extra,
 * or, when that extra is missing, from the intent's data string, whose "id" query parameter is
 * used to fetch the theme from the server. A pull-down repeats that fetch. Network callbacks and
 * the save thread report back through sendMessage, and MyHandler's codes then redraw the header
 * and list, show toasts or end the refresh. The save and share buttons load the theme image on a
 * background thread into the shared capture field, then either write it to storage or pass it to
 * the share dialog.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bean.Product;
import bean.ProductItem;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import com.orange.maichong.util.BitmapSaveUtils;
import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.FzTextView;
import widget.ShareDialog2;
import widget.SimpleSquareImageView;

/**
 * 主题模块
 */
public class ThemeActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private View headView;
    private View footerView;
    private View saveView,shareView;
    /**
     * Built with the activity, so it runs handleMessage on the looper of the thread that creates
     * the activity. The view updates in its cases depend on that.
     */
    private MyHandler handler=new MyHandler(this);
    /**
     * While false, the adapter reports zero rows even if the product has items. It comes from the
     * "HI" extra and is forced to true when the theme arrives by link.
     */
    private boolean hasDate;
    private Product product;
    /**
     * This is where getData reads the theme id. It is the Product's link or, for a screen opened
     * by link, the intent data string.
     */
    private String link;
    private TextView themeTime;
    private FzTextView themeTitle;
    private TextView themeContent;
    private SimpleSquareImageView imageView;
    private Dialog loadingDialog;
    private String path;//图片保存的路径
    private ShareDialog2 shareDialog;
    /**
     * Written by both the save thread and the share thread; it holds whichever image was loaded
     * last.
     */
    private Bitmap capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        findViews();
        setAction();
        init();
        // For a Product passed in, this refetches the theme when its link carries an id, so the
        // screen is filled twice: once from the extra and once from the server.
        getData();
    }

    @Override
    public void findViews() {
        listView= (PullToRefreshListView) findViewById(R.id.lv_theme);
        // Both pull directions are enabled, but only pull-down fetches; the pull-up callback below
        // is empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        headView=getLayoutInflater().inflate(R.layout.header_theme, listView.getRefreshableView(),false);
        footerView=getLayoutInflater().inflate(R.layout.footer_theme, listView.getRefreshableView(),false);
        listView.getRefreshableView().addHeaderView(headView);
        listView.getRefreshableView().addFooterView(footerView);
        saveView=findViewById(R.id.iv_save);
        shareView=findViewById(R.id.iv_share);
        loadingDialog= DialogUtils.createLoadingDialog(this);
        shareDialog=new ShareDialog2(this);


    }

    @Override
    public void setAction() {
        View left=findViewById(R.id.iv_left);
        ClickUtil.finishActivity(left,this);
    }

    @Override
    public void init() {
        // Defaults to false, which keeps the list empty for a Product passed without this flag.
        hasDate=getIntent().getBooleanExtra("HI",false);
        listView.setOnRefreshListener(reListener);
        product= (Product) getIntent().getSerializableExtra("pd");
        // With no Product extra, the screen was opened from a link. An empty Product fills the
        // header until the fetch replaces it, and hasDate is set so that fetched items show at
        // once.
        if (product==null){
            product=new Product();
            link=getIntent().getDataString();
            hasDate=true;
        }else {
            link=product.getLink();
        }
        // The adapter is attached before setHeader, so an empty Product simply gives an empty
        // header and no rows.
        listView.setAdapter(adapter);
        setHeader();
        setFooter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from 2 on are theme items. For example, with 3 items, positions 2, 3
                // and 4 map to items 0, 1 and 2. Position 5 is the footer, which handles its own
                // clicks.
                if (position>1&&position<product.getItems().size()+2){
                    try {
                        // A failure while reading the link or starting the VIEW intent, such as
                        // having no app to handle the link, is caught and only logged.
                        String link=product.getItems().get(position-2).getDetail().getLink();
                        Uri uri = Uri.parse(link);
                        Intent intent=new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        saveView.setOnClickListener(saveClick);
        shareView.setOnClickListener(shareClick);
    }



    /**
     * 初始化header
     */
    private void setHeader() {
        // Called again from MyHandler after each successful fetch, so every view is re-read from
        // the Product that replaced the old one.
        if (product!=null){
            imageView= (SimpleSquareImageView) headView.findViewById(R.id.iv_theme_header);
            ImageUtil.setImage3(imageView,product.getImage());
            themeTitle= (FzTextView) headView.findViewById(R.id.tv_header_theme_title);
            themeTitle.setText(product.getTitle());
            themeTime= (TextView) headView.findViewById(R.id.tv_header_theme_time);
            // The creation time is formatted by TimeUtil as year.month.day.
            themeTime.setText(TimeUtil.getTime(product.getCreatedat(),"yyyy.MM.dd"));
            themeContent= (TextView) headView.findViewById(R.id.tv_header_theme_content);
            themeContent.setText(product.getDesc());
        }
    }

    /**
     * 初始化Footer
     */
    private void setFooter() {
        // Opens the theme list as a new screen on top of this one; this activity is not finished.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ThemeActivity.this, ThemesActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2 reListener=new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down only refetches the same theme id from link; it does not page.
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    };

    //保存主题图片
    private void saveThemeImage(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first so that a load that throws leaves null and takes the error
                    // branch, instead of saving an image from an earlier load.
                    capture=null;
                    ImageLoader imageLoader=ImageLoader.getInstance();
                    // loadImageSync blocks until the image is ready, which is why this runs on a
                    // worker thread.
                    capture=imageLoader.loadImageSync(product.getImage());
                }  catch (Exception e2) {
                    e2.printStackTrace();
                }
                finally {
                    // Because this sits in finally, path is set whether or not the load worked.
                    // Millisecond names keep successive saves from overwriting each other.
                    String fileName = System.currentTimeMillis() + ".png";// 图片名字（时间戳）防止重复
                    path = FileUtil.getSdCardPath() + "/garlalor/pic/" + fileName;
                }
                // On failure, the loading dialog is closed on the UI thread and code 0 shows the
                // connect_err text as an error toast.
                if (capture==null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    sendMessage(0,getResources().getString(R.string.connect_err));
                    return;
                }
                BitmapSaveUtils.save(capture, path);
                // Sent after the file is written so that the media scan finds it.
                sendBroadcast();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // The dialog is closed and the toast shown on the UI thread, because this
                        // code runs on the worker thread.
                        Toast.makeText(ThemeActivity.this,"图片已保存到"+path,Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).start();
    }
    //通知相册更新
    private void sendBroadcast(){
        // On KitKat and later, only the saved file is scanned. Older versions get an
        // ACTION_MEDIA_MOUNTED broadcast for the whole external storage directory instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    /**
     * 点击保存的监听
     */
    private View.OnClickListener saveClick=new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The dialog is dismissed on the UI thread once saveThemeImage finishes saving.
            loadingDialog.show();
            saveThemeImage();

        }
    };


    /**
     * ClickShare分享
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The image loads off the UI thread, and the dialog is filled and shown back on the UI
            // thread. If loading throws, nothing is shown and no message is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageLoader imageLoader=ImageLoader.getInstance();
                        capture=imageLoader.loadImageSync(product.getImage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The share carries the freshly loaded bitmap plus fixed hashtag
                                // and title text.
                                shareDialog.setShareDetail("","","", capture,"#脉冲书志今日主题#","脉冲书志今日主题");//设置要分享的数据
                                // All three callbacks are empty, so a share that succeeds, fails
                                // or is cancelled gives the user no feedback here.
                                shareDialog.setSns(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {

                                    }
                                });
                                shareDialog.show();
                            }
                        });
                    }  catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }).start();

        }
    };



    private BaseAdapter adapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Zero when hasDate is false or the items list is null, so getView is never asked for
            // a row in those cases.
            return hasDate&&product.getItems()!=null?product.getItems().size():0;
        }

        @Override
        public Object getItem(int position) {
            // Item clicks read product directly, so neither this method nor getItemId is used for
            // lookups.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. A new row is inflated and its views cached in a Holder tag; a
            // reused row takes its views from that tag.
            if (v==null){
                holder=new Holder();
                v=getLayoutInflater().inflate(R.layout.item_theme,parent,false);
                holder.id= (TextView) v.findViewById(R.id.tv_theme_item_id);
                holder.title= (TextView) v.findViewById(R.id.tv_theme_item_title);
                holder.author= (TextView) v.findViewById(R.id.tv_theme_item_author);
                holder.deliverLong= v.findViewById(R.id.v_theme_deliver_long);
                holder.deliver= v.findViewById(R.id.v_theme_deliver_short);
                v.setTag(holder);
            }else {
                holder= (Holder) v.getTag();
            }
            List<ProductItem> productItemList=product.getItems();
            ProductItem productItem=productItemList.get(position);
            // Rows are numbered from 1. Position 0 passes "1" to TimeUtil.num2ChineseG for the
            // label.
            holder.id.setText(TimeUtil.num2ChineseG(""+(position+1)));
            // Type "1" and type "2" each select their own role suffix after the owner's name; any
            // other type gets a third suffix.
            if (productItem.getType().equals("1")){
                holder.author.setText(productItem.getDetail().getOwner().getName()+"/"+"编");
            }else if (productItem.getType().equals("2")){
                holder.author.setText(productItem.getDetail().getOwner().getName()+"/"+"著");
            }else {
                holder.author.setText(productItem.getDetail().getOwner().getName()+"/"+"文");
            }
            holder.title.setText(productItem.getDetail().getName());
            // Both dividers are hidden first, because a recycled row may still show either one.
            // Then the last row shows the long divider and every other row the short one; with 3
            // items, rows 0 and 1 get the short divider and row 2 the long one.
            holder.deliverLong.setVisibility(View.GONE);
            holder.deliver.setVisibility(View.GONE);
            if (position==product.getItems().size()-1){
                    holder.deliverLong.setVisibility(View.VISIBLE);
            }else {
                holder.deliver.setVisibility(View.VISIBLE);
            }
            return v;
        }
    };



    /**
     * 获取数据
     */
    private void getData(){
        // A request is made only with a non-empty link that carries an "id" parameter; otherwise
        // the refresh is ended.
        if (product!=null&&StringUtil.stringNotNullAndEmpty(link)&&SchemeUtil.getUrlMap(link).get("id")!=null){
            //拿到主题id
            HttpUtil.getThemeById(SchemeUtil.getUrlMap(link).get("id").toString(), new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            // A successful response replaces the whole Product with data.subject.
                            // Code 1 then redraws both the header and the list from it.
                            product=JSON.parseObject(resultJson.getJSONObject("data").getString("subject"),Product.class);
                            sendMessage(1, null);
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(0,getResources().getString(R.string.connect_err));
                    }
                    // Sent once the callback has handled success, a server error or a parse
                    // failure, so the refresh indicator stops in each of those cases.
                    sendMessage(3, null);
                }
            });}else {
            sendMessage(3, null);
        }
    }

    //handler
    private static class MyHandler extends Handler {
        /**
         * Held weakly, so queued messages do not keep a closed activity alive.
         */
        WeakReference<ThemeActivity> reference;

        MyHandler(ThemeActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                // If the activity is gone, this is null. It is passed to the toast helpers as is,
                // and cases 1 and 3 throw on it, which the catch below logs.
                ThemeActivity activity = reference.get();
                // Every obj sent in this file is either null or a String, so the cast holds.
                String msgString = (String) msg.obj;
                // Codes: 0 shows an error toast, 1 redraws the header and rows, 2 shows a success
                // toast, and 3 ends the pull-to-refresh.
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        activity.setHeader();
                        activity.adapter.notifyDataSetChanged();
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
     * Can be called from network or worker threads. Message.obtain reuses a pooled message, and
     * delivery happens in order on the handler's looper.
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
        TextView author,title,id;
        View deliverLong,deliver;
    }
}
