package com.orange.maichong.pages.articlelongsharepage;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * The article as one long image: saved to the pictures folder, or written to a file to share.
 */
interface ArticleShareContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** The image file to share, as a path (imagePath) and as a file path (filePath). */
        void setShareImages(String imagePath, String filePath);

        void hideLoading();

        void showShareDialog();
    }

    interface Presenter {
        /** The whole page drawn in one bitmap, kept as the image to save or share. */
        Bitmap captureWebView(WebView webView);

        void saveImage();

        void prepareShare();

        /** The share ended (done, failed or cancelled): its file is no longer needed. */
        void onShareFinished();

        /** Frees the image. */
        void release();
    }
}
