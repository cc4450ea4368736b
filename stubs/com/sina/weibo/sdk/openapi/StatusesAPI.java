// Stand-in for the Sina Weibo SDK 3.x StatusesAPI (not served). Weibo can't be reached from
// here, so posting never succeeds: each call answers onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not reachable"));
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not reachable"));
    }
}
