/*
 * Renders one article into a long image that can be saved or shared. The activity loads a bundled
 * HTML page into a hidden WebView. Once the page reports its DOM is ready, onDomLoaded injects the
 * article body and byline, shows the view, and only then arms the save and share buttons. Either
 * button snapshots the WebView on the UI thread into the static capture bitmap, writes it to a PNG
 * at path on a worker thread, then returns to the UI thread. Saving also asks the media scanner to
 * index the file; sharing opens a dialog whose QQ and Weibo entries send that same file.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import bean.ArticleApi;

import com.orange.garlalor.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import editor.Utils;

import java.io.File;

import utils.BitmapUtil;
import utils.ClickUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.JsReceiver;
import utils.OnJsChangedListener;
import utils.ShareUtil;
import utils.TimeUtil;

import widget.ArticleWebView;

public class ArticleShareActivity extends BaseActivity implements OnJsChangedListener {

    private ArticleWebView webView;
    private ArticleApi articleApi;
    private View saveView;
    private View shareView;
    /**
     * Name under which the JsReceiver bridge is exposed to the page's JavaScript; the HTML must
     * call it by this exact name.
     */
    private static final String JS_CALLBACK_HANDLER = "nativeCallbackHandler";
    /**
     * Static, so the snapshot is shared by every instance; saveCapture and recycleImage guard it
     * with the class lock.
     */
    protected static Bitmap capture;
    /**
     * Target PNG file. Each captureWebView call sets it anew, and the save thread, the media
     * broadcast and both share buttons then read it.
     */
    private String path;
    private Picture snapShot;
    private Dialog loadingDialog;
    private Dialog shareDialog;
    private View qqShare;
    private View sinaShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_article);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        // The share dialog must exist before its QQ and Weibo entries are looked up below.
        shareDialog = DialogUtil.createLongShareDialog(this);
        webView = (ArticleWebView) findViewById(R.id.wb_article);
        // Kept hidden until onDomLoaded has injected the article, so the bare template is never
        // shown.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        saveView = findViewById(R.id.iv_save_image);
        shareView = findViewById(R.id.iv_share_image);
        loadingDialog = DialogUtil.createSaveDialog(this);
        qqShare = shareDialog.findViewById(R.id.fl_share_qq);
        sinaShare = shareDialog.findViewById(R.id.fl_share_sina);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(findViewById(R.id.iv_article_back), this);
    }

    @Override
    public void init() {
        // The article arrives as a Serializable extra under key "a"; onDomLoaded and the Weibo
        // text both read from it.
        articleApi = (ArticleApi) getIntent().getSerializableExtra("a");
        webView.setWebViewClient(new MyWebViewClient());
        String htmlEditor = Utils.getHtmlFromFile(this, "android_share.html");
        // The bridge is registered before the page loads so the page's script can reach it once it
        // runs. The asset base URL lets the HTML resolve relative scripts and styles from the
        // app's assets.
        webView.addJavascriptInterface(new JsReceiver(this), JS_CALLBACK_HANDLER);
        webView.loadDataWithBaseURL("file:///android_asset/", htmlEditor, "text/html", "utf-8", "");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        qqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the PNG at path; this dialog only opens after shareClick has captured and
                // written it.
                ShareUtil.shareSimple(ArticleShareActivity.this, SHARE_MEDIA.QQ, new File(path), null, null, "", "", "", sns);
                shareDialog.dismiss();
            }
        });
        sinaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo takes the file path plus a text built from the article title and share
                // link.
                ShareUtil.shareWeibo(ArticleShareActivity.this, path, "我在@示例阅读 发现了文章 " + articleApi.getTitle() + "，点击查看:" + articleApi.getShareLink());
                shareDialog.dismiss();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * Returning true keeps any link inside the rendered article from navigating this WebView
         * away from the share template.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    /**
     * The snapshot is taken on the UI thread because the WebView may only be touched there. The
     * PNG write runs on a new thread, and the share dialog opens only after the file is written.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingDialog.show();
            captureWebView();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveCapture();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            shareDialog.show();
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Every outcome of a share, whether success, error or cancel, just closes the dialog.
     */
    private UMShareListener sns = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            shareDialog.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            shareDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            shareDialog.dismiss();
        }
    };

    /**
     * Matches shareClick, but after the write it sends a media-scanner broadcast so the image
     * reaches the gallery, then shows a toast with the saved path.
     */
    private View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingDialog.show();
            captureWebView();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveCapture();
                    sendBroadcast();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(ArticleShareActivity.this, "图片以保存到" + path, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * On API 19 and later only the new file is scanned. Older versions get a media-mounted
     * broadcast for the whole external storage root, which triggers a full rescan.
     */
    private void sendBroadcast() {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        }
    }

    /**
     * For example, a clock of 123456 ms yields <sd card>/garlalor/pic/123456.png.
     */
    private void captureWebView() {
        final String fileName = System.currentTimeMillis() + ".png";
        path = FileUtil.getSdCardPath() + "/garlalor/pic/" + fileName;
        try {
            // capturePicture records the full page, not just the visible part, so the bitmap can
            // be far taller than the screen. At 4 bytes per ARGB_8888 pixel, a 1080 by 10000 page
            // needs about 43 MB.
            snapShot = webView.capturePicture();
            capture = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(capture);
            snapShot.draw(canvas);
        } catch (Throwable e) {
            webView.setDrawingCacheEnabled(true);
            capture = webView.getDrawingCache();
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts to the UI thread because WebView methods must run there, while this callback can
     * arrive on another thread. The button listeners are attached only here, so nothing can be
     * captured before the content exists.
     */
    @Override
    public void onDomLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The article HTML goes through Utils.escapeHtml, and the avatar and nickname
                // through escapeJs, before being placed between single quotes in the script. The
                // date is formatted as yyyy.MM.dd, and the read time is converted by
                // TimeUtil.getMinutes.
                webView.execJavaScriptFromString("ZSSEditor.addContent('" +
                        Utils.escapeHtml(articleApi.getArticleHtml()) + "');");
                webView.execJavaScriptFromString("ZSSEditor.removeAuthorBottom();");
                webView.execJavaScriptFromString("ZSSEditor.setShareCreateTime('"
                        + TimeUtil.getTime(articleApi.getCreatedAt()
                        , "yyyy.MM.dd") + "','" + TimeUtil.getMinutes(articleApi.getReadTime())
                        + "','" + escapeJs(articleApi.getAuthor().getAvatar()) + "','" + escapeJs(articleApi.getAuthor().getNickname()) + "');");
                // Shown only after the content calls are queued, so the template is not seen
                // empty.
                webView.setVisibility(View.VISIBLE);
            }
        });
        saveView.setOnClickListener(saveClick);
        shareView.setOnClickListener(shareClick);
    }

    // Escapes a value for use inside a single-quoted JavaScript string; null stays null.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onImageClick(String s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared bitmap under the same lock as saveCapture, so a write still in progress
        // finishes first.
        recycleImage();
    }

    /** Under the lock that recycleImage takes, so capture is not recycled while it is written. */
    private void saveCapture() {
        synchronized (ArticleShareActivity.class) {
            if (capture != null && !capture.isRecycled()) {
                BitmapUtil.save(capture, path);
            }
        }
    }

    private void recycleImage() {
        synchronized (ArticleShareActivity.class) {
            if (capture != null && !capture.isRecycled()) {
                capture.recycle();
                // Nulling after recycle lets later checks skip the bitmap without touching a
                // recycled one.
                capture = null;
            }
        }
    }
}
