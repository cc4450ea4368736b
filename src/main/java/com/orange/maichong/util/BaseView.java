package com.orange.maichong.util;

/**
 * A screen that shows server data in a WebView page (CollectionDetailsActivity): its presenter
 * hands it the data, and the page reports its buttons through {@link JsBridge} (on the WebView's
 * JavaScript thread).
 */
public interface BaseView {

    /** The template has loaded: show what is known (the cached card). */
    void showLoading();

    /** The server's answer (JSON), as the presenter received it. */
    void onDataReady(String data);

    /** The star (collect) button. */
    void toggleStar();

    /** The follow button of the card's author. */
    void updateFollowState();

    /** A button that needs the user logged in; function is the page function to call after. */
    void showMessage(String function);
}
