/*
 * Lets the user edit and post a Weibo status with an optional image. The text and a local image
 * path come from the launching Intent. The image is loaded from that path through ImageLoader when
 * one is given, and otherwise is the static shareBitmap of ArticleLongShareActivity. The bitmap
 * field holds what send will upload, and it is null when the image was removed or is still
 * loading. On a successful post the activity deletes the image file and finishes.
 */
package activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orange.garlalor.R;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;

import java.io.File;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.OauthUtil;
import utils.StringUtil;

public class WeiboShareActivity extends BaseActivity {

    private EditText editText ;
    private View imageDelete ;
    private ImageView imageView ;
    private View left ;
    private View sendView ;
    private String imageUrl ;
    /**
     * Image to upload; null means there is none, or, while imageView is still visible, that it has
     * not finished loading.
     */
    private Bitmap bitmap ;
    private String content ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        editText = (EditText) findViewById(R.id.et_weibo_share);
        imageDelete = findViewById(R.id.iv_image_delete);
        imageView = (ImageView) findViewById(R.id.iv_weibo_share);
        left = findViewById(R.id.iv_left);
        sendView = findViewById(R.id.tv_right);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    public void init() {
        // The extras wsc and wss carry the status text and the local image path.
        content = getIntent().getStringExtra("wsc");
        imageUrl = getIntent().getStringExtra("wss");
        editText.setText(content);
        // The shared bitmap is shown first and is replaced when an image path is given.
        bitmap = ArticleLongShareActivity.shareBitmap;
        imageView.setImageBitmap(bitmap);
        if(StringUtil.stringNotNullAndEmpty(imageUrl)){
            // Cleared so that send refuses to post until the file has loaded; the listener then
            // stores the loaded bitmap.
            bitmap = null ;
            ImageLoader.getInstance().displayImage("file://" + imageUrl, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Skips storing the loaded image if the user already removed it, so a late
                    // load cannot bring it back into the upload.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        bitmap = loadedImage ;
                    }
                }
            });
        }
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the image hides both views and nulls bitmap, so send then posts the
                // text alone.
                imageDelete.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                bitmap = null ;
            }
        });
    }
    private void send(){
        // A visible image with no bitmap means loading has not finished, so sending is refused
        // with a toast instead of posting without the image.
        if (imageView.getVisibility()==View.VISIBLE){
            if(bitmap==null){
                Toast.makeText(this, "图片没有加载完成，请稍后", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String status = editText.getText().toString();
        HttpUtil.weiboShare(this,status,bitmap,new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    if(result== HTTPConfig.HttpResult.CONNECT_SUCCESS){
                        JSONObject jsonObject = new JSONObject(resultString);
                        // getLong throws when id is missing, and the catch turns that into a
                        // failure toast. An id of 0 shows no toast and keeps the screen open.
                        long id = jsonObject.getLong("id");
                        if(id!=0){
                            Toast.makeText(WeiboShareActivity.this, "微博分享成功", Toast.LENGTH_SHORT).show();
                            if(StringUtil.stringNotNullAndEmpty(imageUrl)){
                                // The image file is deleted only after a post succeeds.
                                File file = new File(imageUrl) ;
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                            finish();
                        }
                    }else{
                        Toast.makeText(WeiboShareActivity.this, "微博分享失败", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(WeiboShareActivity.this, "微博分享失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
