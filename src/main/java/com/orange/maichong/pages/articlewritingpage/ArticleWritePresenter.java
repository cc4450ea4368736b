package com.orange.maichong.pages.articlewritingpage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.DraftSyncHelper;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;


import utils.ToastUtil;

/**
 * Editing a draft or a published article. A draft is kept on the device on every change and on
 * the server when saved; edits of an article are kept on the device until it is saved again.
 * Publishing answers the caller with result 65 and the article under "a".
 */
public class ArticleWritePresenter implements ArticleWriteContract.Presenter, ArticleUploads.ImageListener {

    /**
     * Result of a published or saved article; the draft list, the reader and the contest editor
     * read the article under "a".
     */
    static final int RESULT_PUBLISHED = 65;

    /**
     * Result of a draft saved on leaving: the draft list reloads.
     */
    static final int RESULT_DRAFT_SAVED = 210;

    private final ArticleWriteContract.View view;
    private final Activity activity;
    private final ArticleUploads uploads;
    private boolean started;
    private String articleId;

    public ArticleWritePresenter(ArticleWriteContract.View view) {
        this.view = view;
        this.activity = (Activity) view;
        this.uploads = new ArticleUploads(activity);
        view.onSelectResult(this);
    }

    /**
     * Once: the user's classes.
     */
    @Override
    public void start() {
        if (started) {
            return;
        }
        started = true;
        uploads.loadClasses(view::onClassesLoaded);
    }

    /**
     * The article as the server has it now: text, style and class.
     */
    @Override
    public void loadArticle(String articleId) {
        this.articleId = articleId;
        ResponseParser.request(ApiClient.service.getArticle(articleId, null, UserSession.TOKEN), answer -> {
            JSONObject article = answer.getJSONObject("data");
            view.onArticleLoaded(article.getString("title"), article.getString("articleHtml"));
            view.onSetEditorMode(article.getIntValue("style"));
            view.onClassIdChanged(article.getIntValue("classId"));
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void importUrl(String url) {
        uploads.importArticle(url, view::onSetContent, view::onUploadFinished);
    }

    @Override
    public void uploadCover(String path) {
        uploads.crop(path);
    }

    @Override
    public void uploadImage(String path) {
        uploads.uploadImage(path, view::onInsertImage, this);
    }

    @Override
    public void uploadAudio(String path) {
        uploads.uploadCover(path, view::onCoverChanged);
    }

    /**
     * Automatic saves stay on the device: a draft in the draft store, an article's edit in the
     * edit store. A draft saved by hand goes to the server too, and closes the editor when saved
     * on leaving. An article is saved on the server, and, unless only saved, the editor closes
     * with it.
     */
    @Override
    public void upload(String uniqueId, String title, int allowReprint, int classId, String content, int style,
                       String cover, ArticleEditActivity.UploadType type, String wordCount) {
        String unique = uniqueId != null ? uniqueId : articleId;
        switch (type) {
            case UPLOAD_ARTICLE_AUTO:
                keepEdit(unique, title, content, cover);
                break;
            case UPLOAD_DRAFT_AUTO:
                uploads.keepDraft(unique, title, content, cover);
                break;
            case UPLOAD_DRAFT:
            case UPLOAD_DRAFT_EXIT:
                DraftApi draft = uploads.keepDraft(unique, title, content, cover);
                boolean exit = type == ArticleEditActivity.UploadType.UPLOAD_DRAFT_EXIT;
                uploads.save(ArticleUploads.fields(unique, null, 0, title, content, cover, allowReprint, classId,
                        style, wordCount), data -> {
                    uploads.draftSaved(draft, data);
                    ToastUtil.getToastSuccess("草稿保存成功", activity);
                    if (exit) {
                        activity.setResult(RESULT_DRAFT_SAVED);
                        activity.finish();
                    }
                }, view::onUploadFinished);
                break;
            default:
                boolean stay = type == ArticleEditActivity.UploadType.UPLOAD_ARTICLE_NOT_EXIT;
                uploads.save(ArticleUploads.fields(unique, articleId, 1, title, content, cover, allowReprint,
                        classId, style, wordCount), data -> onSaved(unique, data, stay), view::onUploadFinished);
                break;
        }
    }

    private void keepEdit(String unique, String title, String content, String cover) {
        ArticleApi edit = new ArticleApi();
        edit.setId(articleId);
        edit.setUniqueDraft(unique);
        edit.setTitle(title);
        edit.setArticleHtml(content);
        edit.setImage(cover);
        new DraftSyncHelper(activity).saveDraft(unique, UserSession.LOGIN_USER.getId(), JSON.toJSONString(edit));
    }

    private void onSaved(String unique, JSONObject data, boolean stay) {
        ArticleApi article = JSON.parseObject(data.getString("article"), ArticleApi.class);
        articleId = article.getId();
        new DraftSyncHelper(activity).deleteDraft(unique, UserSession.LOGIN_USER.getId());
        new DraftCache(activity).deleteDraft(unique);
        if (stay) {
            ToastUtil.getToastSuccess("保存成功", activity);
            return;
        }
        Intent result = new Intent();
        result.putExtra("a", article);
        activity.setResult(RESULT_PUBLISHED, result);
        activity.finish();
    }

    /**
     * Drops the article's kept edit.
     */
    @Override
    public void clearDraft(String uniqueId, String articleId) {
        String unique = uniqueId != null ? uniqueId : articleId;
        new DraftSyncHelper(activity).deleteDraft(unique, UserSession.LOGIN_USER.getId());
    }

    @Override
    public void retryUpload(String localId) {
        uploads.upload(localId, this);
    }

    @Override
    public void onProgress(String localId, double percent) {
        view.onUploadProgress(localId, percent);
    }

    @Override
    public void onUploaded(String localId, String url) {
        view.onImageAdded(url, localId);
    }
}
