package com.orange.maichong.pages.defaultimagepage;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.DefaultImage;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

/**
 * Default cover images from the server, page by page: without a tag the categories (each with
 * the link of its images), with one the images of that category.
 */
public class DefaultImageFetcher implements DefaultImageContract.DefaultImagePresenter {

    private final DefaultImageContract.DefaultImageView view;
    private final Activity activity;
    private final String tag;
    private boolean started;

    public DefaultImageFetcher(DefaultImageContract.DefaultImageView view) {
        this(view, null);
    }

    DefaultImageFetcher(DefaultImageContract.DefaultImageView view, String tag) {
        this.view = view;
        this.activity = (Activity) view;
        this.tag = tag;
        view.bindPresenter(this);
    }

    /**
     * The first page, the first time only: returning from a category keeps the list.
     */
    @Override
    public void start() {
        if (!started) {
            started = true;
            loadPage(1);
        }
    }

    @Override
    public void loadPage(int page) {
        ResponseParser.request(ApiClient.service.getDefaultImages(tag, page), answer -> {
            JSONObject data = answer.getJSONObject("data");
            List<DefaultImage> images = data.getJSONArray("list").toJavaList(DefaultImage.class);
            view.stopRefresh();
            onLoaded(data);
            if (page == 1) {
                view.setImages(images);
            } else {
                view.appendImages(images);
            }
            view.setPageIndex(page + 1);
            boolean more = page * data.getIntValue("pageSize") < data.getIntValue("count");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }, msg -> {
            view.stopRefresh();
            ToastUtil.getToastError(msg, activity);
        });
    }

    /**
     * A page's answer, before its images are shown.
     */
    void onLoaded(JSONObject data) {
    }
}
