/*
 * Builds a shareable excerpt card from an article passage passed in the launching intent, shown in
 * two layouts on a two-page ViewPager over a background chosen from four bundled images or from a
 * camera or album photo that is then cropped. init fills both cards with title, author nickname
 * and today's date, and picks the starting card from the excerpt length. Radio buttons and page
 * swipes are kept in step through setStyle. Save and share both snapshot rootView's drawing cache
 * into the shared bitmap field; save writes it to external storage on a worker thread and asks the
 * media scanner to index it, while share hands it to the share dialog.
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
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.clippage.ClipActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import com.orange.maichong.util.BitmapSaveUtils;
import utils.DeviceUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.StringUtil;
import utils.TimeUtil;

import com.orange.maichong.widget.JustifyTextView;
import widget.ShareDialog2;

/**
 * Function: 摘取图片分享页
 */
public class MarkShareActivity extends BaseActivity {
    /**
     * Region whose drawing cache becomes the saved or shared image.
     */
    private View rootView;
    private View left;
    private View save;
    private View share;
    /**
     * Inflated with no parent so the pager adapter can add them itself.
     */
    private View shareView1;
    private View shareView2;
    private ImageView bgImage;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    /**
     * Selection markers for the four bundled backgrounds: at most one is visible after
     * setImageUrl, and none after a custom picture is applied.
     */
    private ImageView type1Image;
    private ImageView type2Image;
    private ImageView type3Image;
    private ImageView type4Image;
    private TextView shareTitleView1;
    private JustifyTextView shareContentView1;
    private TextView shareNameView1;
    private TextView shareYearView1;
    private TextView shareMonthView1;
    private TextView shareDayView1;
    private TextView shareTitleView2;
    private JustifyTextView shareContentView2;
    private TextView shareNameView2;
    private TextView shareYearView2;
    private TextView shareMonthView2;
    private TextView shareDayView2;
    private RadioButton markShareButton1;
    private RadioButton markShareButton2;
    private View addImage;
    /**
     * Overlay shown only while a custom picture is the background.
     */
    private View bgMb;
    private Dialog imageDialog;
    private View cameraView;
    private View galleryView;
    private View cancelView;
    private ViewPager viewPager;
    /**
     * Camera output path, kept here because onActivityResult for request 10 must pass it on to the
     * crop screen.
     */
    private String pic;
    private ArticleApi articleApi;
    private String title;
    private String name;
    /**
     * Seconds since the epoch as a string, computed once so year, month and day come from the same
     * instant.
     */
    private String time;
    private String year;
    private String month;
    private String day;
    private String content;
    /**
     * File URL of the cropped picture; stays null until a crop result arrives, which keeps
     * setImage a no-op.
     */
    private String bgUrl;
    /**
     * Decoded once at 11dp square, given to both excerpt views, and recycled in onDestroy.
     */
    private Bitmap decorBitmap;
    private ShareDialog2 shareDialog;
    /**
     * Latest drawing-cache snapshot, overwritten by each save or share.
     */
    private Bitmap bitmap;
    /**
     * 适配器
     */
    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is the short card, 1 the long one.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so identity is the match test.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            switch (position) {
                // Any position other than 0, which in practice means page 1, gets the long card.
                default:
                    container.addView(shareView2);
                    view = shareView2;
                    break;
                case 0:
                    container.addView(shareView1);
                    view = shareView1;
                    break;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };
    /**
     * 背景图选择及相册、相机点击事件
     */
    private View.OnClickListener imageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs first for every click; the cancel button falls through to default, so this
            // dismiss is its only effect, and the add-image case reopens the dialog right after.
            imageDialog.dismiss();
            switch (v.getId()) {
                case R.id.iv_share_type1_bg:
                    setImageUrl(R.mipmap.mark_share0, 0);
                    break;
                case R.id.iv_share_type2_bg:
                    setImageUrl(R.mipmap.mark_share1, 1);
                    break;
                // The second argument picks the marker, not the drawable: 3 shows type4Image and 2
                // shows type3Image, so the fourth thumbnail gets mark_share2 with the fourth
                // marker.
                case R.id.iv_share_type4_bg:
                    setImageUrl(R.mipmap.mark_share2, 3);
                    break;
                case R.id.iv_share_type3_bg:
                    setImageUrl(R.mipmap.mark_share3, 2);
                    break;
                case R.id.iv_share_type_add:
                    imageDialog.show();
                    break;
                case R.id.tv_dialog_camera:
                    // File name from the current millisecond; the path is stored in pic because
                    // the camera writes to EXTRA_OUTPUT and the result intent is not read for it.
                    pic = FileUtil.getImgPath(System.currentTimeMillis() + "");
                    Intent getImageByCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(pic)));
                    // 照相
                    startActivityForResult(getImageByCamera, 10);
                    break;
                case R.id.tv_dialog_photo:
                    Intent intent = new Intent(MarkShareActivity.this,
                            AlbumActivity.class);
                    // The album's reply is handled by resultCode 12 with the picked path under
                    // "Rp", not by this request code.
                    startActivityForResult(intent, 11);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 头部点击事件
     */
    private View.OnClickListener topClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_share:
                    share();
                    break;
                case R.id.tv_save:
                    save();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 处理图片保存完成
     */
    private Handler handler = new Handler() {
        // Runs on the thread that created the handler, the activity's main thread, so the toast is
        // safe to show here; only what 0, sent at the end of save, is handled.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MarkShareActivity.this, "图片已保存", Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 进入界面
     */
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setAction and init, since both use the fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_share);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        rootView = findViewById(R.id.sf_root);
        left = findViewById(R.id.tv_left);
        save = findViewById(R.id.tv_save);
        share = findViewById(R.id.tv_share);
        shareView1 = getLayoutInflater().inflate(R.layout.item_mark_share_type1, null);
        shareView2 = getLayoutInflater().inflate(R.layout.item_mark_share_type2, null);
        bgImage = (ImageView) findViewById(R.id.iv_share_bg);
        imageView1 = (ImageView) findViewById(R.id.iv_share_type1_bg);
        imageView2 = (ImageView) findViewById(R.id.iv_share_type2_bg);
        imageView3 = (ImageView) findViewById(R.id.iv_share_type3_bg);
        imageView4 = (ImageView) findViewById(R.id.iv_share_type4_bg);
        type1Image = (ImageView) findViewById(R.id.iv_type1_b_g);
        type2Image = (ImageView) findViewById(R.id.iv_type2_b_g);
        type3Image = (ImageView) findViewById(R.id.iv_type3_b_g);
        type4Image = (ImageView) findViewById(R.id.iv_type4_b_g);
        shareTitleView1 = (TextView) shareView1.findViewById(R.id.tv_title);
        shareContentView1 = (JustifyTextView) shareView1.findViewById(R.id.tv_mark);
        shareNameView1 = (TextView) shareView1.findViewById(R.id.tv_author);
        shareYearView1 = (TextView) shareView1.findViewById(R.id.tv_share_type_year1);
        shareMonthView1 = (TextView) shareView1.findViewById(R.id.tv_share_type_month1);
        shareDayView1 = (TextView) shareView1.findViewById(R.id.tv_share_type_day1);
        shareTitleView2 = (TextView) shareView2.findViewById(R.id.tv_title);
        shareContentView2 = (JustifyTextView) shareView2.findViewById(R.id.tv_mark);
        shareNameView2 = (TextView) shareView2.findViewById(R.id.tv_author);
        shareYearView2 = (TextView) shareView2.findViewById(R.id.tv_share_type_year2);
        shareMonthView2 = (TextView) shareView2.findViewById(R.id.tv_share_type_month2);
        shareDayView2 = (TextView) shareView2.findViewById(R.id.tv_share_type_day2);
        markShareButton1 = (RadioButton) findViewById(R.id.rb_mark_share1);
        markShareButton2 = (RadioButton) findViewById(R.id.rb_mark_share2);
        addImage = findViewById(R.id.iv_share_type_add);
        // Created here so its camera, album and cancel views can be looked up; their listeners are
        // attached in init.
        imageDialog = DialogUtils.createPhotoDialog(this);
        cameraView = imageDialog.findViewById(R.id.tv_dialog_camera);
        galleryView = imageDialog.findViewById(R.id.tv_dialog_photo);
        cancelView = imageDialog.findViewById(R.id.tv_dialog_cancel);
        viewPager = (ViewPager) findViewById(R.id.vp_share);
        bgMb = findViewById(R.id.iv_share_mb);
        shareDialog = new ShareDialog2(this);
    }

    @Override
    public void setAction() {
        left.setOnClickListener(topClick);
        save.setOnClickListener(topClick);
        share.setOnClickListener(topClick);
    }

    @Override
    public void init() {
        // Starts on the first bundled background with its marker showing, before any text is
        // filled.
        setImageUrl(R.mipmap.mark_share0, 0);
        decorBitmap = BitmapSaveUtils.decodeScaledBitmap(this, R.mipmap.share_hy, DeviceUtil.dp2px(this, 11), DeviceUtil.dp2px(this, 11));
        shareContentView1.setBitmap(decorBitmap);
        shareContentView2.setBitmap(decorBitmap);
        // Reads the article under "ma" and the passage under "body"; the passage goes through
        // getShareString here and again in setContent.
        articleApi = (ArticleApi) getIntent().getSerializableExtra("ma");
        content = getIntent().getStringExtra("body");
        content = StringUtil.getShareString(content);
        // With no article, the cards keep their layout text and setContent is skipped, yet content
        // still decides the starting card below.
        if (articleApi != null) {
            title = articleApi.getTitle();
            name = articleApi.getAuthor().getNickname();
            time = "" + System.currentTimeMillis() / 1000;
            year = TimeUtil.getTime(time, "yyyy");
            month = TimeUtil.getTime(time, "MM");
            day = TimeUtil.getTime(time, "dd");
            shareTitleView1.setText(title);
            shareNameView1.setText(name);
            shareYearView1.setText(year);
            shareMonthView1.setText(month);
            shareDayView1.setText(day);
            shareTitleView2.setText(title);
            shareNameView2.setText(name);
            shareYearView2.setText(year);
            shareMonthView2.setText(month);
            shareDayView2.setText(day);
            // The "from" label on the long card is hidden when StringUtil.stringNotNullAndEmpty
            // reports false for the origin name.
            if (!StringUtil.stringNotNullAndEmpty(articleApi.getOriginMookName())) {
                shareView2.findViewById(R.id.tv_share_type_from_2).setVisibility(View.GONE);
            }
            setContent();
        }
        addImage.setOnClickListener(imageClick);
        cancelView.setOnClickListener(imageClick);
        galleryView.setOnClickListener(imageClick);
        cameraView.setOnClickListener(imageClick);
        // Hidden at start because a bundled background is showing.
        bgMb.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
        // Example: a 40-character passage opens on card 0; a 55-character or longer passage, or a
        // null one, opens on card 1.
        if (content != null && content.length() < 55) {
            setStyle(0);
        } else {
            setStyle(1);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Keeps the radio buttons in step with swipes; the round trip through the checked
            // listeners stops because the page already matches and re-checking a checked button
            // fires no change.
            public void onPageSelected(int position) {
                setStyle(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        markShareButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        markShareButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        imageView1.setOnClickListener(imageClick);
        imageView2.setOnClickListener(imageClick);
        imageView3.setOnClickListener(imageClick);
        imageView4.setOnClickListener(imageClick);
    }

    /**
     * 设置背景图
     */
    private void setImage() {
        // Nothing happens until a crop result has set bgUrl.
        if (bgUrl == null) {
            return;
        }
        // ImageLoader fetches and sets the picture asynchronously, so the text recoloring below
        // happens before it appears.
        ImageLoader.getInstance().displayImage(bgUrl, bgImage);
        // Photo backgrounds get the overlay and white title, date and origin text, and no bundled
        // marker; author and excerpt colors are left as they are.
        bgMb.setVisibility(View.VISIBLE);
        shareTitleView1.setTextColor(getResources().getColor(R.color.white));
        shareYearView1.setTextColor(getResources().getColor(R.color.white));
        shareMonthView1.setTextColor(getResources().getColor(R.color.white));
        shareDayView1.setTextColor(getResources().getColor(R.color.white));
        shareTitleView2.setTextColor(getResources().getColor(R.color.white));
        shareYearView2.setTextColor(getResources().getColor(R.color.white));
        shareMonthView2.setTextColor(getResources().getColor(R.color.white));
        shareDayView2.setTextColor(getResources().getColor(R.color.white));
        type1Image.setVisibility(View.GONE);
        type2Image.setVisibility(View.GONE);
        type3Image.setVisibility(View.GONE);
        type4Image.setVisibility(View.GONE);
        TextView tv = (TextView) shareView2.findViewById(R.id.tv_share_type_from_2);
        tv.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 设置背景图
     */
    private void setImageUrl(int id, int i) {
        // id is the drawable to show; i chooses the marker 0 to 3, and any other value leaves all
        // four hidden.
        bgImage.setImageResource(id);
        // Undoes every change made by setImage, so switching back from a custom picture restores
        // the dark text.
        bgMb.setVisibility(View.GONE);
        shareTitleView1.setTextColor(getResources().getColor(R.color.font_share_title));
        shareYearView1.setTextColor(getResources().getColor(R.color.font_share_title));
        shareMonthView1.setTextColor(getResources().getColor(R.color.font_share_title));
        shareDayView1.setTextColor(getResources().getColor(R.color.font_share_title));
        shareTitleView2.setTextColor(getResources().getColor(R.color.font_share_title));
        shareYearView2.setTextColor(getResources().getColor(R.color.font_share_title));
        shareMonthView2.setTextColor(getResources().getColor(R.color.font_share_title));
        shareDayView2.setTextColor(getResources().getColor(R.color.font_share_title));
        TextView tv = (TextView) shareView2.findViewById(R.id.tv_share_type_from_2);
        tv.setTextColor(getResources().getColor(R.color.font_share_title));
        type1Image.setVisibility(View.GONE);
        type2Image.setVisibility(View.GONE);
        type3Image.setVisibility(View.GONE);
        type4Image.setVisibility(View.GONE);
        switch (i) {
            case 0:
                type1Image.setVisibility(View.VISIBLE);
                break;
            case 1:
                type2Image.setVisibility(View.VISIBLE);
                break;
            case 2:
                type3Image.setVisibility(View.VISIBLE);
                break;
            case 3:
                type4Image.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 处理选图及剪切后的返回
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode before requestCode; the crop screen answers with 14 and the
        // cropped path under "cl", prefixed here into a file URL for ImageLoader. data must be
        // non-null for 14 and 12.
        if (resultCode == 14) {
            bgUrl = "file:///" + data.getStringExtra("cl");
            setImage();
        } else if (resultCode == 12) {
            String url = data.getStringExtra("Rp");
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CPo", 1);
            intent.putExtra("CP", url);
            intent.putExtra("IC", true);
            this.startActivityForResult(intent, 12);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CPo", 1);
            intent.putExtra("CP", pic);
            this.startActivityForResult(intent, 12);
        }
    }

    /**
     * Type 0 selects the first card; any other value selects the second.
     */
    private void setStyle(int type) {
        if (type == 0) {
            markShareButton1.setChecked(true);
            viewPager.setCurrentItem(0);
        } else {
            markShareButton2.setChecked(true);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * 设置摘取段落
     */
    private void setContent() {
        // Cleans the passage again, so init's earlier call has run on it once already.
        content = StringUtil.getShareString(content);
        String c1 = content;
        // Example: a 60-character passage becomes its first 52 characters plus "..." for card 1,
        // 55 in all; exactly 55 stays whole. Card 2 cuts above 101 characters to 101 plus "...".
        if (content != null && content.length() > 55) {
            c1 = content.substring(0, 52) + "...";
        }
        shareContentView1.setText(c1 + "a");
        String c2 = content;
        if (content != null && content.length() > 101) {
            c2 = content.substring(0, 101) + "...";
        }
        shareContentView2.setText(c2 + "a");
    }

    /**
     * The snapshot is taken on the main thread; only the file write runs on the worker, then
     * drawing cache is turned off back on the UI thread and the toast is requested through
     * handler.
     */
    private void save() {
        getRootViewBitmap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Millisecond timestamp keeps successive saves from sharing a name.
                String name = System.currentTimeMillis() + ".png";
                BitmapSaveUtils.save(bitmap, FileUtil.getSdCardPath() + "/examplereader/pic/" + name);
                // Calls the private String overload below, not Context.sendBroadcast, because the
                // argument is a String.
                sendBroadcast(name);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setDrawingCacheEnabled(false);
                    }
                });
                handler.sendEmptyMessage(0);
            }
        }).start();
    }


    /**
     * Takes a fresh snapshot; drawing cache is turned off again only when the share listener
     * reports a result.
     */
    private void share() {
        getRootViewBitmap();
        shareDialog.setShareDetail("", "", "", bitmap, "@ExampleReader 摘录分享", "ExampleReader 摘录分享");
        //设置分享监听
        shareDialog.setSns(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                rootView.setDrawingCacheEnabled(false);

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

    /**
     * From KitKat on, only the one saved file is scanned, at the same path save wrote to; older
     * versions broadcast a media-mounted event for the whole external storage root.
     */
    private void sendBroadcast(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(FileUtil.getSdCardPath() + "/examplereader/pic/" + name));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Turning the cache off then on drops any stale cache, so getDrawingCache rebuilds from the
     * current background and card.
     */
    private void getRootViewBitmap() {
        rootView.setDrawingCacheEnabled(false);
        rootView.setDrawingCacheEnabled(true);
        bitmap = rootView.getDrawingCache();
    }

    /**
     * Skips null or already recycled bitmaps, and any exception is printed rather than thrown.
     */
    private void recycle(Bitmap bitmap){
        try {
            if(bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the decoration bitmap and the last snapshot.
        super.onDestroy();
        recycle(decorBitmap);
        recycle(bitmap);
    }
}
