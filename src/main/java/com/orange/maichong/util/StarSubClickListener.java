package com.orange.maichong.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.widget.LoginDialog;

import okhttp3.ResponseBody;
import rx.Observable;
import utils.ToastUtil;

/**
 * Subscribes to, or unsubscribes from, what the clicked view's tag holds: a magazine (MookApi) or a
 * serial or list (CollectionItem). The view then shows the new state: an image view the subscribed
 * or unsubscribed image, a text view 已订阅 or 订阅. Logged-out users log in first.
 */
public class StarSubClickListener implements View.OnClickListener {

    /**
     * For subscribe labels in layouts (text views), which take the screen from the view.
     */
    public static final StarSubClickListener LABEL = new StarSubClickListener(null, 0, 0);

    private final Context context;
    private final int subscribedImage;
    private final int unsubscribedImage;

    public StarSubClickListener(Context context, int subscribedImage, int unsubscribedImage) {
        this.context = context;
        this.subscribedImage = subscribedImage;
        this.unsubscribedImage = unsubscribedImage;
    }

    @Override
    public void onClick(final View v) {
        final Activity activity = (Activity) (context == null ? v.getContext() : context);
        final Object tag = v.getTag();
        if (!(tag instanceof MookApi) && !(tag instanceof CollectionItem)) {
            return;
        }
        if (!UserSession.isLogin()) {
            LoginDialog.show(activity, () -> onClick(v));
            return;
        }
        final boolean subscribe;
        Observable<ResponseBody> request;
        if (tag instanceof MookApi) {
            String id = ((MookApi) tag).getId();
            subscribe = !UserSession.isSubscribed(id);
            request = subscribe ? ApiClient.service.subscribeMook(UserSession.TOKEN, id)
                    : ApiClient.service.unsubscribeMook(UserSession.TOKEN, id);
        } else {
            subscribe = !((CollectionItem) tag).isSubscribed();
            request = ApiClient.service.subscribeSerial(UserSession.TOKEN, ((CollectionItem) tag).getId(), subscribe ? 1 : 0);
        }
        ResponseParser.request(request, json -> {
            if (tag instanceof MookApi && subscribe) {
                UserSession.addSubscribed(((MookApi) tag).getId());
            } else if (tag instanceof MookApi) {
                UserSession.removeSubscribed(((MookApi) tag).getId());
            } else {
                ((CollectionItem) tag).setSubscribed(subscribe);
            }
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(subscribe ? subscribedImage : unsubscribedImage);
            } else if (v instanceof TextView) {
                ((TextView) v).setText(subscribe ? "已订阅" : "订  阅");
            }
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
