/*
 * start sends the card id with the type from the screen's link to the server, and the view's
 * onDataReady receives the card's data string; parseDetail gives that string back to the view with
 * 1 or 0 for whether a user is logged in. Starring and unstarring run only behind the login
 * dialog.
 */
package com.orange.maichong.pages.collectiondetailpage;

import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;

import utils.ToastUtil;

/**
 * Loads a card from the server (the screen first shows the one it cached) and stars it.
 */
class CollectionDetailsPresenter implements CollectionDetailsContract.Presenter {

    private final String id;
    private final CollectionDetailsActivity view;

    CollectionDetailsPresenter(String id, CollectionDetailsActivity view) {
        this.id = id;
        this.view = view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading();
        // The "type" query parameter is read from the intent's URI, so the screen has to be opened
        // with one.
        ResponseParser.request(ApiClient.service.getCollection(id, view.getIntent().getData().getQueryParameter("type"), UserSession.TOKEN),
                json -> view.onDataReady(json.getString("data")),
                msg -> ToastUtil.getToastError(msg, view));
    }

    @Override
    public void parseDetail(String data) {
        view.onDetailLoaded(data, UserSession.isLogin() ? 1 : 0);
    }

    @Override
    public void star(String id) {
        setStared(id, 1);
    }

    @Override
    public void unstar(String id) {
        setStared(id, 0);
    }

    private void setStared(String id, int star) {
        // The star state shown is the "stared" value the server answers, not the one asked for.
        LoginDialog.whenLoggedIn(view, () -> ResponseParser.request(
                ApiClient.service.starCollection(UserSession.TOKEN, id, star),
                json -> view.setStaredState(json.getJSONObject("data").getIntValue("stared")),
                msg -> ToastUtil.getToastError(msg, view)));
    }
}
