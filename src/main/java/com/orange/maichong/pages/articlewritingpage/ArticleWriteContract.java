/*
 * Declares two pairs of editor view and presenter interfaces that offer much the same steps:
 * importing a page from a URL, uploading a cover and body images, saving, dropping a draft and
 * retrying an image upload. Each body image is tied to the page by a localId given when its local
 * file is inserted. Progress updates, the uploaded address and retries all refer to that id.
 */
package com.orange.maichong.pages.articlewritingpage;

import com.orange.maichong.bean.ArticleClass;

import java.util.List;

/**
 * The editor pages: writing a new article (ArticleWritingActivity) and editing a draft or a
 * published article (ArticleEditActivity).
 */
public interface ArticleWriteContract {

    interface ArticleWriteView {
        /**
         * Takes Object, so callers may pass either presenter type.
         */
        void attachPresenter(Object presenter);

        // 默认分类
        void setCategory(String name, int id);

        // 恢复未正常退出时的草稿
        void showDraft(String title, String content);

        // 正文图片上传完成：远程地址和页面里的图片id
        void onImageUploaded(String url, String localId);

        // 导入的正文
        void setContent(String content);

        // 上传前把本地图片插入页面
        void insertImage(String path, String localId);

        /**
         * localId is the id that insertImage gave the image, so the page can show progress on the
         * right one.
         */
        void updateUploadProgress(String localId, double percent);

        void onCoverUploaded(String url);

        // 文章风格
        void setStyle(int style);

        void dismissLoading();
    }

    interface ArticleWritePresenter {
        void start();

        void importUrl(String url);

        // 先裁剪，裁剪结果回到 uploadCroppedImage
        void uploadCover(String path);

        void uploadImage(String path);

        void uploadCroppedImage(String path);

        void saveArticle(String uniqueId, String title, int allowReprint, int classId, String content, int style,
                         String cover, ArticleWritingActivity.UploadMode mode);

        void deleteDraft(String uniqueId);

        /**
         * localId is the id given with insertImage, so a failed body image can be sent again
         * without being picked anew.
         */
        void retryUpload(String localId);
    }

    interface View {
        void onSelectResult(Object presenter);

        void onClassesLoaded(List<ArticleClass> list);

        void onArticleLoaded(String title, String content);

        void onImageAdded(String url, String localId);

        void onSetContent(String content);

        void onInsertImage(String path, String localId);

        void onUploadProgress(String localId, double progress);

        void onCoverChanged(String url);

        void onSetEditorMode(int style);

        void onClassIdChanged(int classId);

        void onUploadFinished();
    }

    interface Presenter {
        void start();

        void importUrl(String url);

        void uploadCover(String path);

        void uploadImage(String path);

        // 裁剪后的题图
        void uploadAudio(String path);

        /**
         * Like saveArticle, but the kind of save is an ArticleEditActivity.UploadType, and it also
         * carries wordCount.
         */
        void upload(String uniqueId, String title, int allowReprint, int classId, String content, int style,
                    String cover, ArticleEditActivity.UploadType type, String wordCount);

        void clearDraft(String uniqueId, String articleId);

        void retryUpload(String localId);

        void loadArticle(String articleId);
    }
}
