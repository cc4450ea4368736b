package com.orange.maichong.pages.aboutpage;

/**
 * The about screen: the app's version, the beginner guide and rating the app.
 */
public interface AboutContract {

    interface AboutView {
        void onDataReceived(Object data);
    }

    /**
     * What the about screen offers (its presenter).
     */
    interface AboutInfo {
        /**
         * Shows the app's version.
         */
        void start();

        void openBeginnerGuide();

        /**
         * The app's page in the app market.
         */
        void giveScore();
    }
}
