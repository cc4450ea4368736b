/*
 * Shows a full-screen splash image, then opens the main screen or the login screen once the
 * image's scaling animation ends. The image is a previously downloaded welcome picture if its file
 * exists and decodes, and otherwise a bundled background. On Wi-Fi it fetches the start
 * configuration, stores it through ShareDataDao and downloads the welcome image if no file exists
 * for it, so a later launch can show it. Tapping the image opens the stored link, in WebActivity
 * for http links or through a VIEW intent otherwise.
 */
package activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.pages.webpage.WebActivity;

import config.Config;

import db.ShareDataDao;
import db.UserDao;

import java.io.File;

import org.json.JSONObject;

import utils.DeviceUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.StringUtil;

import widget.ChangingImageView;

public class WelcomeActivity extends StartActivity {
    private View font ;
    private String link ;
    private ChangingImageView changingImageView ;
    private Bitmap bitmap ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wecome);
        setPush();
        findViews();
        init();
        Config.getBaseUrl(this);
    }
    private void setPush(){
        // Without a logged-in user the push alias is set to a fixed value; for a logged-in user
        // the alias is left as it is.
        if (UserDao.getLoginUser(this) == null) {
            JPushInterface.setAlias(this, "m0", null);
        }
    }
    @Override
    public void findViews() {
        changingImageView = (ChangingImageView) findViewById(R.id.changingImageView);
        font = findViewById(R.id.iv_welcome_font);

    }

    @Override
    public void setAction() {

    }
    private void recycleBitmap(){
        try{
            // The null and isRecycled checks make a repeat call do nothing, and any exception from
            // recycle is ignored.
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
        }catch(Exception e){
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled and the image memory cache cleared before the superclass
        // teardown, which releases the splash image's memory.
        recycleBitmap();
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void init() {
        String image = ShareDataDao.getWelcomeImage() ;
        changingImageView.setScaleInterface(new ChangingImageView.ScaleInterface() {
            @Override
            public void scaleEnd() {
                // The find-mask flag works once: when it is set it is cleared and the user goes to
                // login, otherwise to MainActivity. Both paths finish the splash.
                if(!UserDao.getFindMask(WelcomeActivity.this)) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else{
                    UserDao.saveFindMask(WelcomeActivity.this,false);
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        File f = new File(FileUtil.getImgPath2(image)) ;
        if(f.exists()){
            // loadImageSync decodes on the calling thread, so the bitmap is ready before
            // setBitmap, which also receives the device width.
            bitmap = ImageLoader.getInstance().loadImageSync("file:///"+FileUtil.getImgPath(image));
            if(bitmap!=null){
                changingImageView.setBitmap(bitmap,DeviceUtil.getDeviceWidth(this));
            } else {
                // fall back to the bundled default image resource
                bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.mipmap.background);
                changingImageView.setBitmap(bitmap,DeviceUtil.getDeviceWidth(this));
                // A stored file that fails to decode is deleted after the bundled image is used,
                // so the next fetch on Wi-Fi downloads it again.
                f.delete() ;
            }
        } else{
            bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.mipmap.background);
            changingImageView.setBitmap(bitmap,DeviceUtil.getDeviceWidth(this));
        }

        // A stored word-show value of "1" shows the text overlay; any other value hides it.
        if(ShareDataDao.getWordShow().equals("1")){
            font.setVisibility(View.VISIBLE);
        } else {
            font.setVisibility(View.GONE);
        }

        // Read before startDownload, so configuration fetched during this launch does not change
        // the link that this tap opens.
        link = ShareDataDao.getClickLink() ;
        startDownload();
        changingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 try {
                     if(StringUtil.stringNotNullAndEmpty(link)){
                         // Links starting with http, which also matches https, open in
                         // WebActivity; anything else goes to whichever app handles the URI.
                         // Failures such as having no handler are caught and printed, and the
                         // splash stays up.
                         if(link.startsWith("http")){
                             Intent intent =new Intent(WelcomeActivity.this,WebActivity.class);
                             intent.putExtra("url",link);
                             startActivity(intent);
                             finish() ;
                         }else {

                             Uri uri = Uri.parse(link);
                             Intent it = new Intent();
                             it.setAction("android.intent.action.VIEW");
                             it.setData(uri);
                             startActivity(it);
                             finish();
                         }

                     }
                 }catch (Exception e){
                     e.printStackTrace();
                 }

            }
        });
    }

    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Returns true only when an active network exists and its type is Wi-Fi; with no
        // connection the result is false.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    private void startDownload() {
        // Off Wi-Fi nothing is fetched, and the stored configuration and image stay as they are.
        if (isWifi()) {
            HTTPConfig.getAsync(Config.URL_START, null, new HTTPConfig.HttpResultListener() {
                @Override
                public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        // Only code 0 updates the stored data; any other code, or a parse error,
                        // leaves it unchanged.
                        if (code == 0) {
                            ShareDataDao.setShareData(resultJson.getString("data"));
                            File f = new File(FileUtil.getImgPath2(ShareDataDao.getWelcomeImage())) ;
                            // The image is downloaded only when no file exists at that path. The
                            // file is created first, and the result of the download is ignored.
                            if(!f.exists()){
                                FileUtil.createFile(FileUtil.getImgPath2(ShareDataDao.getWelcomeImage())) ;
                                HTTPConfig.downloadFileAsync(ShareDataDao.getWelcomeImage(), FileUtil.getImgPath(ShareDataDao.getWelcomeImage()), new HTTPConfig.HttpResultListener() {
                                    @Override
                                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {

                                    }
                                });
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key, back included, skips the default handling, so back does
        // not leave the splash.
        return false ;
    }
}
