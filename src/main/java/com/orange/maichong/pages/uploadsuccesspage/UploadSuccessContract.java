package com.orange.maichong.pages.uploadsuccesspage;

import com.orange.maichong.bean.ArticleApi;

/**
 * The published screen: where the new article goes next.
 */
public interface UploadSuccessContract {

    interface UploadView {
        void attachPresenter(Object presenter);

        void setArticle(ArticleApi article);
    }

    interface UploadPresenter {
        void start();

        void uploadToMagazine();

        void uploadToMain();

        void onBack();
    }
}
