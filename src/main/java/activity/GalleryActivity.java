/*
 * Full-screen image pager with a dot indicator, a save button and a share button. init takes the
 * image list from the "url" extra, else from ImageUtil.images, else it builds a one-item list from
 * the data URL decoded after its first "=". It then selects the page that matches that URL. Save
 * and share each load the current image synchronously on a new thread, then return to the UI
 * thread, where the destroyed flag gates any UI work. Saving writes a timestamped png under the SD
 * card path and triggers a media scan; sharing gives the bitmap and the comment text to
 * ShareDialog2. onDestroy recycles capture while holding the same monitor that saving holds while
 * it writes.
 */
package activity;

import GalleryWidget.BitmapPagerAdapter;
import GalleryWidget.GalleryViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import config.Config;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.orange.maichong.util.BitmapSaveUtils;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;

import widget.DotView;
import widget.ShareDialog2;

/**
 * 查看图片详情页
 */
public class GalleryActivity extends Activity {
    //内容
    private List<String> images;
    /**
     * Index of the page whose URL matches the opened one; stays 0 when nothing matches.
     */
    private int currentIndex;
    //加载框
    private Dialog loadingDialog;
    private GalleryViewPager mViewPager;
    private View saveView;
    private View shareView;
    /**
     * Target file of the latest save; it is set on the worker thread and read afterwards by
     * sendBroadcast and by the toast.
     */
    private String path;
    private DotView dotView;
    /**
     * Bitmap last handed to the share dialog; recycled in onDestroy.
     */
    private Bitmap capture;
    private ShareDialog2 shareDialog;
    private String content;
    /**
     * Set in onDestroy. Read only on the UI thread.
     */
    private boolean destroyed;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();
        setAction();
        init();
    }

    /**
     * 初始化组件
     */
    public void findViews() {
        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        dotView = (DotView) findViewById(R.id.dot_view);
        saveView = findViewById(R.id.iv_save_image);
        shareView = findViewById(R.id.iv_share_image);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        shareDialog = new ShareDialog2(this);
    }

    /**
     * 设置组件监听事件
     */
    public void setAction() {
        mViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {//设置图集点击事件
                // Tapping an image closes the gallery.
                onBackPressed();
            }
        });
    }


    public void init() {
        String url = getIntent().getDataString();
        content = getIntent().getStringExtra(Config.URL_COMMENT);
        try {
            // Keeps the text after the first "=", URL-decoded as UTF-8, e.g. "x?img=a%2Fb.png"
            // becomes "a/b.png"; a null data string throws here, the catch swallows it, and url
            // stays null.
            url = URLDecoder.decode(url.substring(url.indexOf("=") + 1), "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        //获取图片集合: the list the caller passes ("url"), else the one old screens leave in ImageUtil.images
        images = (List<String>) getIntent().getSerializableExtra("url");
        if (images == null) {
            images = ImageUtil.images;
        }
        if (images==null || images.isEmpty()){
            // a caller that passes no list (the paged reader) shows the one image tapped
            images = new ArrayList<>();
            if (url != null) {
                images.add(url);
            }
        }
        final BitmapPagerAdapter pagerAdapter = new BitmapPagerAdapter(this,
                images);
        // Keeps three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        addDotView();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                dotView.setCurIndex(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //寻找当前的下标
        for (int i=0;i<images.size();i++){
            if (url!=null&&url.equals(images.get(i))){
                currentIndex = i;
                mViewPager.setCurrentItem(currentIndex);
                dotView.setCurIndex(currentIndex);
            }
        }
        saveView.setOnClickListener(saveClick);
        shareView.setOnClickListener(shareClick);
        //防止出错
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms, a gallery with exactly one image gets the same adapter set again.
                if(images.size()==1){
                    mViewPager.setAdapter(pagerAdapter);
                }
            }
        },500);

    }
    //保存图片点击事件
    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog shown here is dismissed by captureWebView's UI-thread callback, whether
            // the save worked or not.
            loadingDialog.show();
            captureWebView();
        }
    };

    //分享事件监听
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap loaded = null;
                        try {
                            // Loads the current page's image off the UI thread; if loading fails,
                            // loaded stays null and the dialog receives a null bitmap.
                            loaded = ImageLoader.getInstance().loadImageSync(images.get(mViewPager.getCurrentItem()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        final Bitmap bitmap = loaded;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                capture = bitmap;
                                // Of the share details, only the bitmap and the comment text are
                                // non-empty.
                                shareDialog.setShareDetail("", "", "", capture, content, "");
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

                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void captureWebView(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageLoader.getInstance().loadImageSync(images.get(mViewPager.getCurrentItem()));
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // In finally, so path is set even when the load failed; the file name is the
                    // current time in milliseconds plus ".png".
                    String name = System.currentTimeMillis()+".png";
                    path = FileUtil.getSdCardPath()+"/garlalor/pic/"+name;
                }
                boolean saved = false;
                try {
                    // Locks the activity, as onDestroy does around recycling, and checks
                    // isRecycled inside the lock before writing.
                    synchronized (GalleryActivity.this) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            BitmapSaveUtils.save(bitmap, path);
                            saved = true;
                        }
                    }
                    // The media scan runs only after a successful write.
                    if (saved) {
                        sendBroadcast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // The toast shows the saved path, or the failure text when nothing was
                        // written.
                        Toast.makeText(GalleryActivity.this, ok ? "图片已保存到" + path : "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI so the share SDK can finish its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 增加图库中的数据
     */
    private void sendBroadcast(){
        // From KitKat on, only the new file is scanned; older versions broadcast
        // ACTION_MEDIA_MOUNTED for the whole external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
        }
    }


    private void addDotView() {
        // One dot per image, gray for the default and blue for the selected dot.
        dotView.set(
                images.size(),
                getResources().getColor(R.color.gray), // default color
                getResources().getColor(R.color.blue), // selected color
                3,
                2
        );
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so UI-thread runnables that run later return without touching
        // views.
        destroyed = true;
        try {
            ImageLoader.getInstance().clearMemoryCache();
            // If capture was never set, recycle throws and the empty catch ignores it.
            synchronized (this) {
                capture.recycle();
            }
        }catch (Exception e){
        }
    }
}
