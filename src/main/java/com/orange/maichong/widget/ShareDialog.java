/*
 * Full-screen share sheet with six platform buttons. The constructor inflates the layout and sends
 * every button's clicks to onClick. onClick hands the stored share content, together with the
 * SHARE_MEDIA value of the tapped button, to ShareUtil.shareSimple. Call setShareContent before a
 * button is tapped, because the content fields stay null until then and are passed on as they are.
 * The result listener given to ShareUtil dismisses the dialog by default, and setSns can swap it
 * out.
 */
package com.orange.maichong.widget;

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
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Set by casting the constructor's context, so that context must be an Activity or the cast
     * throws ClassCastException; ShareUtil.shareSimple receives it on every share.
     */
    private Activity activity;

    private View qqShare;
    private View qzoneShare;
    private View wxShare;
    private View circleShare;
    private View sinaShare;
    private View dbShare;

    /**
     * Typed Object, so it is passed to ShareUtil.shareSimple in whatever form the caller supplied.
     * sinaContent and dbContent below go out with every platform's share, not only Weibo or
     * Douban.
     */
    private Object bitmapUrl;
    private String link;
    private String title;
    private String desc;
    private String sinaContent;
    private String dbContent;


    public ShareDialog(Context context) {
        super(context, R.style.umeng_socialize_popup_dialog);
        this.activity = (Activity) context;
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_normal_share, null);
        super.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = this.getWindow();

        // The width and height on the window's attributes are set to MATCH_PARENT and passed to
        // onWindowAttributesChanged, so the popup spans the screen instead of wrapping the
        // inflated view.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(wl);
        this.setCanceledOnTouchOutside(true);
        qqShare = findViewById(R.id.fl_share_qq);
        qzoneShare = findViewById(R.id.fl_share_qq_zone);
        wxShare = findViewById(R.id.fl_share_wechat);
        circleShare = findViewById(R.id.fl_share_circle);
        sinaShare = findViewById(R.id.fl_share_weibo);
        dbShare = findViewById(R.id.fl_share_db);
        qqShare.setOnClickListener(this);
        qzoneShare.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        circleShare.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        dbShare.setOnClickListener(this);
    }

    /**
     * Replaces the default dismissing listener below. onClick still dismisses right after starting
     * a share, whatever the replacement does.
     */
    public void setSns(UMShareListener snsPostListener) {
        sns = snsPostListener;
    }

    public void setShareContent(String link, String title, String content, Object bitmapUrl, String sinaContent, String dbContent) {

        this.bitmapUrl = bitmapUrl;
        this.link = link;
        this.title = title;
        this.desc = content;
        this.sinaContent = sinaContent;
        this.dbContent = dbContent;
    }

    /**
     * Default callback: the dialog is dismissed whether the share succeeds, fails or is cancelled.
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
        // The cases differ only in the SHARE_MEDIA value. Every platform receives the same image,
        // title, desc, sinaContent, dbContent and link.
        switch (v.getId()) {
            case R.id.fl_share_qq:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.QQ, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
                break;
            case R.id.fl_share_qq_zone:
                ShareUtil.shareSimple(activity, SHARE_MEDIA.QZONE, bitmapUrl, title, desc, sinaContent, dbContent, link, sns);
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
        // Runs after every click, including an id that matches no case, so the sheet closes as
        // soon as a share is started rather than waiting for the listener.
        dismiss();
    }
}
