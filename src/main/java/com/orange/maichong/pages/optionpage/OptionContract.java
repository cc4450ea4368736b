package com.orange.maichong.pages.optionpage;

/**
 * Settings: cache, feedback, about, reading interests, accounts, notice switches, logout.
 */
public interface OptionContract {

    interface OptionView {
        void showCacheSize(String cacheSize);

        void closeFeedbackDialog();

        void setPresenter(OptionPresenter presenter);
    }

    interface OptionPresenter {
        void loadCacheSize();

        void clearCache();

        /**
         * Sends the text; empty text is refused with a message and the dialog stays.
         */
        void submitFeedback(String content);

        /**
         * Ends the session and leaves the settings.
         */
        void logout();

        void openAboutUs();

        void openSelect();

        void openAccount();

        void openNoticeSettings();
    }
}
