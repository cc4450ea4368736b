/*
 * Loads a local image named by the intent extra "CP", scales it down and hands it to a crop view
 * whose visible height follows the extra "CPo", then crops and writes the result on a worker
 * thread when the confirm button is tapped. The worker thread and the main thread share the saving
 * and destroyed flags under the activity's lock, so whichever side finishes last recycles both
 * bitmaps. A destroyed activity never receives the save result. When the save completes, the
 * handler returns FileUtil.getImgPath of the saved name under key "cl" with result code 14 and
 * closes the screen.
 */
package com.orange.maichong.pages.clippage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityClipimageBinding;
import com.orange.maichong.util.BitmapSaveUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import com.orange.maichong.util.ToolbarUtils;

public class ClipActivity extends BaseActivity {

    private ActivityClipimageBinding binding;

    private Bitmap sourceBitmap;

    private Bitmap croppedBitmap;

    private Dialog loadingDialog;

    private String imagePath,fileSuffix;

    /**
     * Guarded by synchronized (this): saving is true while the worker thread still uses the
     * bitmaps, and destroyed is set once onDestroy has run.
     */
    private boolean saving, destroyed;

    /**
     * Built with the no-argument constructor while the activity is constructed, so its messages
     * run on the main thread; the returned path uses the same imagePath plus fileSuffix that
     * saveClippedImage wrote.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.putExtra("cl", FileUtil.getImgPath(imagePath+fileSuffix));
            setResult(14, intent);
            loadingDialog.dismiss();
            ClipActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_clipimage);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        try {
            // A timestamp suffix is appended to imagePath, so the saved name always differs from
            // the source path.
            fileSuffix = ""+System.currentTimeMillis();
            imagePath = getIntent().getStringExtra("CP");
            double proportion = getIntent().getDoubleExtra("CPo", 1);
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + imagePath);
            if (bitmap == null) {
                finish();
                return;
            }
            // Compares the height the image would have at 640 wide against 4000. A 1000x8000 image
            // gives 8000/1000*640 = 5120 and takes the 4000 branch, while a 2000x3000 image gives
            // 960 and takes the 640-wide branch.
            if(bitmap.getHeight()*1.0/bitmap.getWidth()*640>4000){
                sourceBitmap = BitmapSaveUtils.scale(bitmap,0,4000);
            }else {
                sourceBitmap = BitmapSaveUtils.scale(bitmap,640,0);
            }
            // A proportion of 0 falls back to 1; the center view is then proportion times the
            // screen width tall, e.g. 0.5 on a 1080-pixel screen gives 540.
            proportion=proportion==0?1:proportion;
            int clipViewHeight = (int) (1 *proportion * DensityUtil.getScreenWidth((Context) this));
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clipViewHeight);
            findViewById(R.id.v_center).setLayoutParams(linearParams);
            binding.clipView.cropArea.width = sourceBitmap.getWidth();
            binding.clipView.setBitmap(sourceBitmap);
            binding.clipView.setProportion(proportion);
            binding.confirmButton.setOnClickListener(view -> startClipping(view));//点击确定
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startClipping(View v) {
        loadingDialog.show();
        // Set before the thread starts, so an onDestroy arriving during the save leaves recycling
        // to the worker.
        synchronized (this) {
            saving = true;
        }
        new Thread(() -> saveClippedImage()).start();
    }

    final void saveClippedImage() {
        croppedBitmap = binding.clipView.getCroppedBitmap();
        BitmapSaveUtils.saveBitmap(croppedBitmap, imagePath+fileSuffix);
        // Sending the message inside the lock means onDestroy either removes it or has already set
        // destroyed, so the handler cannot finish a destroyed activity.
        synchronized (this) {
            saving = false;
            if (destroyed) {
                recycleBitmap(croppedBitmap);
                recycleBitmap(sourceBitmap);
                return;
            }
            saveHandler.sendEmptyMessage(0);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        try {
            if (null != bitmap && !bitmap.isRecycled()) {//如果存在且没有被回收
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        synchronized (this) {
            destroyed = true;
            saveHandler.removeCallbacksAndMessages(null);
            // The worker thread still holds the bitmaps; it recycles them itself once it sees
            // destroyed.
            if (saving) {
                return;
            }
        }
        recycleBitmap(croppedBitmap);
        recycleBitmap(sourceBitmap);
    }


}
