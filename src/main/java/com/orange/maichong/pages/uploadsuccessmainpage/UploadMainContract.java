package com.orange.maichong.pages.uploadsuccessmainpage;

/**
 * Submitting an article to the main feed under a category.
 */
public interface UploadMainContract {

    interface UploadMainView {
        void setPresenter(UploadMainPresenter presenter);
    }

    interface UploadMainPresenter {
        void submit(String category);
    }
}
