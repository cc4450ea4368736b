package com.orange.maichong.pages.articlelongsharepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.orange.maichong.util.BitmapSaveUtils;

import java.io.File;

import utils.FileUtil;
import utils.ToastUtil;

/**
 * Draws the article page into one bitmap and writes it: to garlalor/pic on the storage (then
 * announced to the gallery), or to the cache to hand to a share.
 */
class ArticleLongSharePresenter implements ArticleShareContract.Presenter {

    private final ArticleLongShareActivity view;
    private Bitmap image;
    private File shareFile;

    ArticleLongSharePresenter(ArticleLongShareActivity view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public Bitmap captureWebView(WebView webView) {
        int height = Math.max((int) (webView.getContentHeight() * webView.getScale()), webView.getHeight());
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(Math.max(webView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // The full height does not fit in memory: only what the view shows now is drawn.
            bitmap = Bitmap.createBitmap(Math.max(webView.getWidth(), 1), Math.max(webView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        release();
        image = bitmap;
        return bitmap;
    }

    @Override
    public void saveImage() {
        Bitmap bitmap = image;
        String path = FileUtil.getSdCardPath() + "/garlalor/pic/" + System.currentTimeMillis() + ".jpg";
        new Thread(() -> {
            save(bitmap, path);
            view.runOnUiThread(() -> {
                view.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                view.hideLoading();
                ToastUtil.getToastSuccess("图片已保存到" + path, view);
            });
        }).start();
    }

    @Override
    public void prepareShare() {
        Bitmap bitmap = image;
        File file = new File(view.getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        new Thread(() -> {
            save(bitmap, file.getPath());
            view.runOnUiThread(() -> {
                shareFile = file;
                view.setShareImages(file.getPath(), file.getPath());
                view.showShareDialog();
            });
        }).start();
    }

    /** Under the lock that release takes, so the image is not recycled while it is written. */
    private synchronized void save(Bitmap bitmap, String path) {
        if (!bitmap.isRecycled()) {
            BitmapSaveUtils.save(bitmap, path);
        }
    }

    @Override
    public void onShareFinished() {
        if (shareFile != null) {
            shareFile.delete();
            shareFile = null;
        }
    }

    @Override
    public synchronized void release() {
        if (image != null) {
            image.recycle();
        }
        image = null;
    }
}
