package com.orange.maichong.util;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.settings.UserSession;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

/**
 * Uploads a picture of the logged-in user: the server gives a qiniu upload token and key, qiniu
 * stores the file, and the picture is then at the image host under that key. The user's own
 * pictures (avatar, profile background) are cropped first, then uploaded and saved on the profile.
 */
public class ImageUploader {

    public static final String IMAGE_HOST = "https://images.example/";
    /**
     * Request code of the crop; ClipActivity answers result 14 with the cropped file under "cl".
     */
    public static final int REQUEST_CLIP = 12;

    /**
     * Why an upload did not happen, as the user is told it.
     */
    public static class UploadError extends RuntimeException {
        UploadError(String message) {
            super(message);
        }
    }

    /**
     * The address of the uploaded file at path, delivered on an io thread; an UploadError when
     * the server or qiniu refused.
     */
    public static Observable<String> upload(String path) {
        return upload(path, null);
    }

    /**
     * The same, telling progress (0 to 1, on the main thread) to progress when it is not null.
     */
    public static Observable<String> upload(String path, UpProgressHandler progress) {
        return Observable.defer(() -> ApiClient.service.getUploadToken(UserSession.TOKEN, null))
                .map(ResponseParser::parse)
                .flatMap(answer -> put(path, answer, progress));
    }

    private static Observable<String> put(String path, JSONObject answer, UpProgressHandler progress) {
        if (answer.getIntValue("code") != 0) {
            return Observable.error(new UploadError(answer.getString("msg")));
        }
        JSONObject data = answer.getJSONObject("data");
        // qiniu answers on the main thread
        return Observable.<String>create(subscriber -> new UploadManager().put(path, data.getString("key"), data.getString("token"),
                (key, info, response) -> {
                    if (info.isOK()) {
                        subscriber.onNext(IMAGE_HOST + key);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new UploadError("上传图片失败"));
                    }
                }, progress == null ? null : new UploadOptions(null, null, false, progress, null)))
                .observeOn(Schedulers.io());
    }

    /**
     * Crops the picked picture at path to height / width = proportion first.
     */
    public static void crop(Activity activity, String path, double proportion) {
        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("CP", path);
        intent.putExtra("CPo", proportion);
        activity.startActivityForResult(intent, REQUEST_CLIP);
    }

    /**
     * The cropped picture at path becomes the user's "avatar" or "backgroundImage": the user as
     * saved is the session's and goes to onSaved; a refusal or failure is told.
     */
    public static void setUserImage(Activity activity, String path, String type, Action1<User> onSaved) {
        upload(path)
                .flatMap(url -> ApiClient.service.modifyImage(UserSession.TOKEN, url, type))
                .map(ResponseParser::parse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (answer.getIntValue("code") == 0) {
                        User user = JSON.parseObject(answer.getString("data"), User.class);
                        UserSession.saveLoginUser(activity, user);
                        onSaved.call(user);
                    } else {
                        ToastUtil.getToastError(answer.getString("msg"), activity);
                    }
                }, error -> {
                    if (error instanceof UploadError) {
                        ToastUtil.getToastError(error.getMessage(), activity);
                    } else {
                        ToastUtil.showError(activity);
                    }
                });
    }
}
