package com.orange.maichong.pages.mainpage;

/**
 * The 我 tab: the logged-in user, kept fresh from the server, and the entries to the user's own
 * screens.
 */
public interface PersonContract {

    interface View {
        void setPresenter(Presenter presenter);

        void updateRefreshMode();

        void stopRefreshing();
    }

    interface Presenter {
        void loadData();

        void resume();

        void openMyCollections();

        void openMyMagazines();

        void openSerialCache();

        void openMatchPage();

        void openMyArticles();

        void openMyDrafts();

        void openTimeline();

        void openWeb();

        void openOptions();
    }
}
