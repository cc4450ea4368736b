package com.orange.maichong.pages.defaultimagepage;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

/**
 * The images of the category the page's link names (garlalor://defaultImage?tag=T), with the
 * category's name as the title.
 */
public class DetailPresenterImpl extends DefaultImageFetcher implements DetailContract.DetailPresenter {

    private final DetailContract.DetailView view;

    public DetailPresenterImpl(DetailContract.DetailView view, String link) {
        super(view, link == null ? null : Uri.parse(link).getQueryParameter("tag"));
        this.view = view;
    }

    @Override
    void onLoaded(JSONObject data) {
        view.showTitle(data.getString("title"));
    }
}
