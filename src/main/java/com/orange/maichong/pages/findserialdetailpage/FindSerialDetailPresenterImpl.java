/*
 * Presenter for one serial that fetches everything in a single request and pushes the serial, the
 * progress and the article list to the view in that order. refresh simply repeats that request,
 * share opens a share dialog, and cache stores the serial on the server for the logged-in user.
 */
package com.orange.maichong.pages.findserialdetailpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.CollectionItem;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;

import utils.SchemeUtil;
import utils.ToastUtil;
import com.orange.maichong.widget.ShareDialog;

/**
 * Loads the serial of the link the page was opened with (garlalor://serial?id=N): the serial, its
 * articles in order, and the logged-in user's reading progress in it (the article last read).
 */
public class FindSerialDetailPresenterImpl implements FindSerialDetailContract.FindSerialDetailPresenter {

    private final FindSerialDetailContract.FindSerialDetailView view;
    private final Activity activity;
    private final String serialId;

    public FindSerialDetailPresenterImpl(FindSerialDetailContract.FindSerialDetailView view, String serialUrl) {
        this.view = view;
        // The view must be the hosting Activity; it is cast and used for requests, dialogs and
        // toasts.
        this.activity = (Activity) view;
        this.serialId = SchemeUtil.getId(serialUrl);
        view.attachPresenter(this);
    }

    @Override
    public void loadData() {
        ApiClient.request(activity, ApiClient.service.getSerial(serialId, UserSession.TOKEN), data -> {
            // Refreshing stops on success before anything is shown, and on failure through the
            // second callback.
            view.stopRefreshing();
            view.showCollection(data.getObject("collection", CollectionItem.class));
            view.showProgress(data.getObject("progress", CollectionItem.class));
            view.showArticles(JSON.parseArray(data.getString("articles"), ArticleApi.class));
        }, () -> view.stopRefreshing());
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void share(CollectionItem collectionItem) {
        // With no serial loaded yet there is nothing to share, so the call does nothing.
        if (collectionItem == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(activity);
        // The title fills three slots of the share content, alongside the link, description and
        // image.
        dialog.setShareContent(collectionItem.getLink(), collectionItem.getTitle(), collectionItem.getDesc(),
                collectionItem.getImage(), collectionItem.getTitle(), collectionItem.getTitle());
        dialog.show();
    }

    /**
     * Puts the serial in the user's serial cache; asks to log in first.
     */
    @Override
    public void cache() {
        if (!UserSession.isLogin()) {
            // cache itself is given to the login dialog as the action to carry on with.
            LoginDialog.show(activity, this::cache);
            return;
        }
        ResponseParser.request(ApiClient.service.cacheSerial(UserSession.TOKEN, serialId), json -> {
            ToastUtil.getToastSuccess("已加入缓存", activity);
            view.updateItem(0);
        }, msg -> ToastUtil.getToastError(msg, activity));
    }
}
