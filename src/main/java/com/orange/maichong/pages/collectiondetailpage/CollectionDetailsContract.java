package com.orange.maichong.pages.collectiondetailpage;

/**
 * A card of the Find page (a collection of articles) shown in a WebView page; the page's own
 * buttons come through the screen's BaseView.
 */
interface CollectionDetailsContract {

    interface View {
        void attachPresenter(Object presenter);

        /** The card (JSON) to show; login is 1 when a user is logged in. */
        void onDetailLoaded(String json, int login);

        /** 1 when the user has starred the card. */
        void setStaredState(int state);
    }

    interface Presenter {
        void start();

        /** Reads the server's answer (as handed to the view's onDataReady). */
        void parseDetail(String data);

        void star(String id);

        void unstar(String id);
    }
}
