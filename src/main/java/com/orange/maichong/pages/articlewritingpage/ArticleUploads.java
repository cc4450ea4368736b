package com.orange.maichong.pages.articlewritingpage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ImageUploader;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

/**
 * The editors' work with the server, shared by both editor presenters: images uploaded through
 * qiniu with a token from the app's server (served back at https://images.example/key), covers
 * cropped first, drafts kept in the device's draft store and saved or published on the server.
 */
class ArticleUploads {

    /**
     * Request code of the cover crop; ClipActivity answers result 14 with the cropped file.
     */
    static final int REQUEST_CLIP = 12;

    /**
     * Height to width of a cover.
     */
    static final double COVER_PROPORTION = 0.8;

    interface ImageListener {
        void onProgress(String localId, double percent);

        void onUploaded(String localId, String url);
    }

    private final Activity activity;

    /**
     * Local file of each body image by its id in the page, kept for a retry.
     */
    private final Map<String, String> paths = new HashMap<>();

    ArticleUploads(Activity activity) {
        this.activity = activity;
    }

    /**
     * The classes the user can put an article in, when there are any.
     */
    void loadClasses(Action1<List<ArticleClass>> done) {
        ResponseParser.request(ApiClient.service.getClassChoices(UserSession.TOKEN), answer -> {
            List<ArticleClass> classes = JSON.parseArray(answer.getString("data"), ArticleClass.class);
            if (!classes.isEmpty()) {
                done.call(classes);
            }
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    /**
     * A body image picked from path: insert puts it into the page under a new id (path, id), then
     * it is uploaded.
     */
    void uploadImage(String path, Action2<String, String> insert, ImageListener listener) {
        String localId = "img" + System.currentTimeMillis();
        paths.put(localId, path);
        insert.call(path, localId);
        upload(localId, listener);
    }

    /**
     * Uploads the body image of this id again, or for the first time.
     */
    void upload(String localId, ImageListener listener) {
        String path = paths.get(localId);
        if (path == null) {
            return;
        }
        put(path, percent -> listener.onProgress(localId, percent), url -> {
            if (url == null) {
                ToastUtil.getToastError("正文图片上传失败，请重新上传图片", activity);
            } else {
                listener.onUploaded(localId, url);
            }
        });
    }

    /**
     * Opens the crop of a cover picked from path.
     */
    void crop(String path) {
        Intent intent = new Intent(activity, ClipActivity.class);
        intent.putExtra("CP", path);
        intent.putExtra("CPo", COVER_PROPORTION);
        activity.startActivityForResult(intent, REQUEST_CLIP);
    }

    /**
     * Uploads a cropped cover; done gets its address.
     */
    void uploadCover(String path, Action1<String> done) {
        put(path, null, url -> {
            if (url == null) {
                ToastUtil.getToastError("文章背景图片上传失败", activity);
            } else {
                done.call(url);
            }
        });
    }

    /**
     * The body of the article page at url; done gets it, finished runs whatever the answer.
     */
    void importArticle(String url, Action1<String> done, Runnable finished) {
        request(ApiClient.service.importArticle(UserSession.TOKEN, url), data -> done.call(data.getString("content")),
                finished);
    }

    /**
     * Keeps the draft on the device, not yet synced, as the draft list shows it.
     */
    DraftApi keepDraft(String uniqueId, String title, String content, String cover) {
        DraftApi draft = new DraftApi();
        draft.setUniqueDraft(uniqueId);
        draft.setTitle(title);
        draft.setArticleHtml(content);
        draft.setImage(cover);
        draft.setUpdatedAt(System.currentTimeMillis() / 1000 + "");
        draft.setHasSync(0);
        new DraftCache(activity).saveDraft(uniqueId, UserSession.LOGIN_USER.getId(), JSON.toJSONString(draft),
                draft.getUpdatedAt());
        return draft;
    }

    /**
     * After the server took the draft: kept again with its time there, synced.
     */
    void draftSaved(DraftApi draft, JSONObject data) {
        draft.setUpdatedAt(data.getString("updatedAt"));
        draft.setHasSync(1);
        new DraftCache(activity).saveDraft(draft.getUniqueDraft(), UserSession.LOGIN_USER.getId(),
                JSON.toJSONString(draft), draft.getUpdatedAt());
    }

    /**
     * The fields of article/save: type 0 saves a draft, 1 publishes.
     */
    static Map<String, Object> fields(String uniqueId, String articleId, int type, String title, String content,
                                      String cover, int allowReprint, int classId, int style, String words) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", UserSession.TOKEN);
        if (!TextUtils.isEmpty(articleId)) {
            fields.put("article_id", articleId);
        }
        fields.put("unique_draft", uniqueId);
        fields.put("article_type", type);
        fields.put("article_title", title == null ? "" : title);
        fields.put("article_html", content == null ? "" : content);
        if (StringUtils.isNotEmpty(cover)) {
            fields.put("article_background_img", cover);
        }
        fields.put("article_allow_reprint", allowReprint);
        fields.put("article_style", style);
        fields.put("class_id", classId);
        fields.put("bm_id", 0);
        if (StringUtils.isNotEmpty(words)) {
            fields.put("article_words", words);
        }
        return fields;
    }

    /**
     * Saves on the server; done gets the answer's data, finished runs whatever the answer. A
     * refusal shows its message.
     */
    void save(Map<String, Object> fields, Action1<JSONObject> done, Runnable finished) {
        request(ApiClient.service.saveArticle(fields), done, finished);
    }

    private void request(Observable<ResponseBody> call, Action1<JSONObject> done, Runnable finished) {
        ResponseParser.request(call, answer -> {
            finished.run();
            done.call(answer.getJSONObject("data"));
        }, msg -> {
            finished.run();
            ToastUtil.getToastError(msg, activity);
        });
    }

    /**
     * Uploads a file (ImageUploader); done gets its address on the main thread, or null when the
     * upload failed.
     */
    private static void put(String path, Action1<Double> progress, Action1<String> done) {
        ImageUploader.upload(path, progress == null ? null : (key, percent) -> progress.call(percent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done, error -> done.call(null));
    }
}
