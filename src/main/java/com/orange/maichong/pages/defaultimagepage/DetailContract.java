package com.orange.maichong.pages.defaultimagepage;

/**
 * The default cover images of one category.
 */
public interface DetailContract {

    interface DetailView extends DefaultImageContract.DefaultImageView {
        void showTitle(String title);
    }

    interface DetailPresenter extends DefaultImageContract.DefaultImagePresenter {
    }
}
