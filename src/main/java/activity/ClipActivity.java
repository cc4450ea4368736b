/*
 * Loads the image file named by the "CP" extra, scales it, and hands it to ClipImageLayout with
 * the crop ratio from "CPo". On confirm, a background thread clips and saves the image, and the
 * handler returns the saved path with result code 14. The saving and destroyed flags, guarded by
 * the activity's monitor, decide whether the worker thread or onDestroy recycles the three
 * bitmaps, so they are not recycled while the clip still uses them.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import clip.ClipImageLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;

import utils.BitmapUtil;
import utils.ClickUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.ToastUtil;

/**
 * 图片剪辑页面
 */
public class ClipActivity extends BaseActivity {
    private ClipImageLayout mClipImageLayout;
    private View clipView, cancelView;
    private String path;
    private String key;
    private Dialog dialog;
    private double proportion;
    private Bitmap bitmap;
    private Bitmap clippedBitmap;
    private Bitmap scaledBitmap;
    private boolean saving, destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViews();
        setAction();
        // If init fails, for example because the image cannot be decoded, only a toast is shown
        // and the page stays open.
        try {
            init();
        } catch (Exception e) {
            ToastUtil.getToastError("图片解析错误", ClipActivity.this);
        }
    }

    @Override
    public void findViews() {
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipView = findViewById(R.id.tv_clip_sure);
        cancelView = findViewById(R.id.tv_clip_cancel);
        dialog = DialogUtil.createLoadingDialog(ClipActivity.this);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(cancelView, ClipActivity.this);
    }

    @Override
    public void init() {
        // The millisecond time is appended to the source path to name the output file, so repeated
        // saves get distinct files.
        key = System.currentTimeMillis() + "";
        path = getIntent().getStringExtra("CP");
        proportion = getIntent().getDoubleExtra("CPo", 1.0d);
        bitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
        // Estimates the height at a width of 640. For 1000x8000 that is 5120, which is over 4000,
        // so the height-limited call is used; for 1000x1500 it is 960, so the width becomes 640.
        if (bitmap.getHeight() * 1.0 / bitmap.getWidth() * 640 > 4000) {
            scaledBitmap = BitmapUtil.zoomImage(bitmap, 0.0, 4000.0);
        } else {
            scaledBitmap = BitmapUtil.zoomImage(bitmap, 640.0, 0);
        }
        mClipImageLayout.mZoomImageView.imageWidth = scaledBitmap.getWidth();
        mClipImageLayout.setBitmap(scaledBitmap);
        mClipImageLayout.setProportion(proportion);
        clipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();
                // Set under the lock before the thread starts, so an onDestroy racing with the
                // save sees it in progress.
                synchronized (ClipActivity.this) {
                    saving = true;
                }
                new Thread(new Runnable() {
                    public void run() {
                        clippedBitmap = mClipImageLayout.clip();
                        BitmapUtil.saveBitmap2file(clippedBitmap, path + key);
                        synchronized (ClipActivity.this) {
                            saving = false;
                            // onDestroy skipped recycling because saving was true, so the worker
                            // recycles here instead of posting to a finished activity.
                            if (destroyed) {
                                recycleBitmap(bitmap);
                                recycleBitmap(clippedBitmap);
                                recycleBitmap(scaledBitmap);
                                return;
                            }
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();

            }
        });
    }

    /**
     * Runs on the main thread after a save and returns the saved file's path under "cl" before
     * closing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra("cl", FileUtil.getImgPath(path + key));
            setResult(14, intent);
            dialog.dismiss();
            finish();
        }
    };

    private void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            destroyed = true;
            // Drops any pending save-complete message so it cannot call finish on a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
            // While a save runs, recycling is left to the worker thread, which checks destroyed
            // under the same lock.
            if (saving) {
                return;
            }
        }
        recycleBitmap(bitmap);
        recycleBitmap(clippedBitmap);
        recycleBitmap(scaledBitmap);
    }
}
