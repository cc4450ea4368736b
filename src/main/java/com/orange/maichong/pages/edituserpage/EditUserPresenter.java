/*
 * Presenter for the profile editor that sends changes to the server and keeps the session user in
 * step. A save stores the returned user in the session and closes the screen with RESULT_SAVED. An
 * avatar is cropped square before ImageUploader sets it.
 */
package com.orange.maichong.pages.edituserpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ImageUploader;
import com.orange.maichong.util.ResponseParser;

import java.util.Map;

import rx.Observable;
import utils.ToastUtil;

public class EditUserPresenter implements EditUserContract.Presenter {

    /**
     * The result the profile reads as "reload".
     */
    static final int RESULT_SAVED = 20;

    private final EditUserContract.View view;
    private final Activity activity;

    public EditUserPresenter(EditUserContract.View view) {
        this.view = view;
        // The view passed in must be the hosting Activity, since it is cast here and used for
        // toasts, results and cropping.
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void updateUserInfo(Map<String, String> info) {
        // defer builds the modifyInfo call only when it is subscribed to. On failure only an error
        // toast shows and the screen stays open.
        ResponseParser.request(Observable.defer(() -> ApiClient.service.modifyInfo(info)), answer -> {
            UserSession.saveLoginUser(activity, JSON.parseObject(answer.getString("data"), User.class));
            ToastUtil.getToastSuccess(activity.getString(R.string.save_success), activity);
            activity.setResult(RESULT_SAVED);
            activity.finish();
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void uploadIcon(String path) {
        ImageUploader.crop(activity, path, 1.0);
    }

    @Override
    public void handleIconResult(String path) {
        ImageUploader.setUserImage(activity, path, "avatar", user -> view.reloadUserInfo());
    }
}
