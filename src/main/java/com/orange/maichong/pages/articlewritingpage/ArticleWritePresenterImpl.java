package com.orange.maichong.pages.articlewritingpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.pages.uploadsuccesspage.UploadSuccessActivity;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.CacheUtils;


import utils.ToastUtil;

/**
 * Writing a new article: images and cover uploaded as they are picked, the draft kept on the
 * device on every change and on the server when saved, the article published to the published
 * screen.
 */
public class ArticleWritePresenterImpl implements ArticleWriteContract.ArticleWritePresenter,
        ArticleUploads.ImageListener {

    /**
     * The draft being written; the editor resets it to "0" when it closes, so a draft still named
     * here at the next start was left unclosed.
     */
    static final String CURRENT_DRAFT = "uniquedraft";

    private final ArticleWriteContract.ArticleWriteView view;
    private final Activity activity;
    private final ArticleUploads uploads;
    private boolean started;

    public ArticleWritePresenterImpl(ArticleWriteContract.ArticleWriteView view) {
        this.view = view;
        this.activity = (Activity) view;
        this.uploads = new ArticleUploads(activity);
        view.attachPresenter(this);
    }

    /**
     * Once: the first of the user's classes as the category, and the draft an unclosed editor
     * left.
     */
    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        String userId = UserSession.LOGIN_USER.getId();
        uploads.loadClasses(classes -> view.setCategory(classes.get(0).getName(), classes.get(0).getId()));
        String left = CacheUtils.get(CURRENT_DRAFT);
        String json = left == null || "0".equals(left) ? null : new DraftCache(activity).getDraft(left, userId);
        if (json != null) {
            DraftApi draft = JSON.parseObject(json, DraftApi.class);
            view.showDraft(draft.getTitle(), draft.getArticleHtml());
        }
    }

    @Override
    public void importUrl(String url) {
        uploads.importArticle(url, view::setContent, view::dismissLoading);
    }

    @Override
    public void uploadCover(String path) {
        uploads.crop(path);
    }

    @Override
    public void uploadImage(String path) {
        uploads.uploadImage(path, view::insertImage, this);
    }

    @Override
    public void uploadCroppedImage(String path) {
        uploads.uploadCover(path, view::onCoverUploaded);
    }

    /**
     * Publishing goes to the server only, then to the published screen. A draft is kept on the
     * device first; an automatic save stops there, the others save it on the server too, and
     * the one from the exit dialog closes the editor.
     */
    @Override
    public void saveArticle(String uniqueId, String title, int allowReprint, int classId, String content, int style,
                            String cover, ArticleWritingActivity.UploadMode mode) {
        if (mode == ArticleWritingActivity.UploadMode.UPLOAD_ARTICLE) {
            uploads.save(ArticleUploads.fields(uniqueId, null, 1, title, content, cover, allowReprint, classId, style,
                    null), this::onPublished, view::dismissLoading);
            return;
        }
        DraftApi draft = uploads.keepDraft(uniqueId, title, content, cover);
        CacheUtils.put(CURRENT_DRAFT, uniqueId);
        if (mode == ArticleWritingActivity.UploadMode.UPLOAD_DRAFT_AUTO) {
            return;
        }
        boolean exit = mode == ArticleWritingActivity.UploadMode.UPLOAD_DRAFT_EXIT;
        uploads.save(ArticleUploads.fields(uniqueId, null, 0, title, content, cover, allowReprint, classId, style,
                null), data -> {
            uploads.draftSaved(draft, data);
            ToastUtil.getToastSuccess("草稿保存成功", activity);
            if (exit) {
                activity.finish();
            }
        }, view::dismissLoading);
    }

    private void onPublished(JSONObject data) {
        ArticleApi article = JSON.parseObject(data.getString("article"), ArticleApi.class);
        new DraftCache(activity).deleteDraft(article.getUniqueDraft());
        Intent intent = new Intent(activity, UploadSuccessActivity.class);
        intent.putExtra("a", article);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Only the device kept it: a draft the user never saved goes when the editor is left.
     */
    @Override
    public void deleteDraft(String uniqueId) {
        new DraftCache(activity).deleteDraft(uniqueId);
    }

    @Override
    public void retryUpload(String localId) {
        uploads.upload(localId, this);
    }

    @Override
    public void onProgress(String localId, double percent) {
        view.updateUploadProgress(localId, percent);
    }

    @Override
    public void onUploaded(String localId, String url) {
        view.onImageUploaded(url, localId);
    }
}
