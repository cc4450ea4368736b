package com.orange.maichong.util;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.settings.UserSession;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads a picture of the logged-in user: the server gives a qiniu upload token and key, qiniu
 * stores the file, and the picture is then at the image host under that key.
 */
public class ImageUploader {

    public static final String IMAGE_HOST = "https://images.example/";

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
}
