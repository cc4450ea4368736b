/*
 * Full-screen share sheet whose five buttons map to SHARE_MEDIA QQ, WEIXIN, WEIXIN_CIRCLE, SINA
 * and DOUBAN. The constructor wires each button to onClick. onClick passes the content stored by
 * setShareDetail to ShareUtil.shareSimple, with the tapped button's platform. setShareDetail must
 * run before a tap, since the fields stay null until then. The listener given to ShareUtil
 * dismisses the dialog by default, and setSns replaces it.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.orange.garlalor.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import utils.ShareUtil;

/* 通用分享dialog */
public class ShareDialog2 extends Dialog implements View.OnClickListener {
    /**
     * Set by casting the constructor's context, so that context must be an Activity or the cast
     * throws ClassCastException.
     */
    private Activity activity;

    private View qqShare;
    private View wxShare;
    private View circleShare;
    private View sinaShare;
    private View dbShare;

    /**
     * Typed Object and forwarded to ShareUtil.shareSimple as supplied. The Weibo and Douban texts
     * below accompany every platform's share.
     */
    private Object bitmapUrl;
    private String link;
    private String title;
    private String desc;
    private String sinaContent;
    private String dbContent;


    public ShareDialog2(Context context) {
        super(context, R.style.umeng_socialize_popup_dialog);
        this.activity = (Activity) context;
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_normal_share2, null);
        super.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = this.getWindow();

        // The attributes are set to MATCH_PARENT and handed to onWindowAttributesChanged so the
        // popup covers the screen.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(wl);
        this.setCanceledOnTouchOutside(true);
        qqShare = findViewById(R.id.fl_share_qq);
        wxShare = findViewById(R.id.fl_share_wechat);
        circleShare = findViewById(R.id.fl_share_circle);
        sinaShare = findViewById(R.id.fl_share_weibo);
        dbShare = findViewById(R.id.fl_share_db);
        qqShare.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        circleShare.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        dbShare.setOnClickListener(this);
    }

    /**
     * Replaces the default dismissing listener, though onClick still dismisses right after each
     * share starts.
     */
    public void setSns(UMShareListener snsPostListener) {
        sns = snsPostListener;
    }

    public void setShareDetail(String link, String title, String content, Object bitmapUrl, String sinaContent, String dbContent) {

        this.bitmapUrl = bitmapUrl;
        this.link = link;
        this.title = title;
        this.desc = content;
        this.sinaContent = sinaContent;
        this.dbContent = dbContent;
    }

    /**
     * Default callback that dismisses the dialog on success, error or cancel alike.
     */
    private UMShareListener sns = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Only the SHARE_MEDIA value differs between cases. An id outside the five falls to
        // default and just dismisses.
        switch (v.getId()) {
            case R.id.fl_share_qq:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.QQ, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            case R.id.fl_share_wechat:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.WEIXIN, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            case R.id.fl_share_circle:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.WEIXIN_CIRCLE, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            case R.id.fl_share_weibo:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.SINA, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            case R.id.fl_share_db:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.DOUBAN, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            default:

                break;
        }
        // Runs after every click, so the sheet closes as soon as a share is started.
        dismiss();
    }
}
