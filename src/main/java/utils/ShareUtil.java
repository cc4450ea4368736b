/*
 * Starts sharing content to social platforms. shareWeibo passes text and an image path to
 * WeiboShareActivity. shareSimple instead builds an Umeng ShareAction for the chosen platform. QQ,
 * QZone, WeChat and WeChat Moments receive the title, content, link and image. Sina Weibo receives
 * sinaContent with the image, and Douban receives dbContent with the image; any other platform
 * starts nothing.
 */
package utils;

import activity.WeiboShareActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.orange.garlalor.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareUtil {

    public static void shareWeibo(Activity activity, String imgPath, String words) {
        Intent intent = new Intent(activity, WeiboShareActivity.class);
        // The text goes under "wsc" and the image path under "wss", and the receiving screen must
        // read the same keys.
        intent.putExtra("wsc", words);
        intent.putExtra("wss", imgPath);
        activity.startActivity(intent);
    }

    public static void shareSimple(final Activity activity, SHARE_MEDIA type, Object img, String title, String content, String sinaContent, String dbContent, String linkUrl, UMShareListener umShareListener) {
        UMImage image = null;
        // The image source is chosen by the runtime type of img: a non-empty String, a Bitmap, or
        // an existing File. Anything else, including null, an empty string or a missing file,
        // falls back to the app icon resource.
        if (img instanceof String && StringUtil.stringNotNullAndEmpty((String) img)) {
            image = new UMImage(activity, (String) img);
        } else if (img instanceof Bitmap && img != null) {
            image = new UMImage(activity, (Bitmap) img);
        } else if (img instanceof File && ((File) img).exists()) {
            image = new UMImage(activity, (File) img);
        } else {
            if (type == SHARE_MEDIA.WEIXIN || type == SHARE_MEDIA.WEIXIN_CIRCLE) {
                image = new UMImage(activity, R.mipmap.app_icon_sq);
            } else {
                image = new UMImage(activity, R.mipmap.app_icon_sq);
            }
        }

        // umShareListener gets the outcome from the SDK. For a platform outside these six cases no
        // share starts, so this method never hands the listener over.
        switch (type) {
            case QQ:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkUrl)
                        .withMedia(image)
                        .share();
                break;
            case QZONE:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkUrl)
                        .withMedia(image)
                        .share();
                break;
            case WEIXIN:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkUrl)
                        .withMedia(image)
                        .share();
                break;
            case WEIXIN_CIRCLE:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkUrl)
                        .withMedia(image)
                        .share();
                break;
            // Sina receives neither the title nor the link, so a link reaches Sina only if
            // sinaContent contains it.
            case SINA:
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                        .withText(sinaContent).withMedia(image)
                        .share();
                break;
            // Douban likewise receives only dbContent and the image.
            case DOUBAN:
                new ShareAction(activity).setPlatform(SHARE_MEDIA.DOUBAN)
                        .setCallback(umShareListener)
                        .withText(dbContent)
                        .withMedia(image)
                        .share();
                break;
            default:
                break;
        }
    }

}
