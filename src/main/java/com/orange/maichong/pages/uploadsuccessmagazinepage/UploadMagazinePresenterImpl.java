/*
 * Loads, through one server call, the magazines the article can go to and where it already went,
 * and submits it to one of them. start and search share load, which marks the list loaded or
 * failed on the view before handing on the response's data object. start fills the header and the
 * full list, and search pages through results for a keyword. The started flag lets later start
 * calls refresh only the submitted part. The view must be the Activity, since it is cast for
 * toasts.
 */
package com.orange.maichong.pages.uploadsuccessmagazinepage;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import rx.functions.Action1;

import utils.ToastUtil;

/**
 * The magazines to submit the article to, with where it already went; submits it to one.
 */
public class UploadMagazinePresenterImpl implements UploadMagazineContract.UploadMagazinePresenter {

    /**
     * List states: 1000 the server could not be read, 1001 loaded.
     */
    static final int STATE_FAILED = 1000;
    static final int STATE_LOADED = 1001;

    private final UploadMagazineContract.UploadMagazineView view;
    private final Activity activity;
    private final ArticleApi article;
    private boolean started;

    public UploadMagazinePresenterImpl(UploadMagazineContract.UploadMagazineView view, ArticleApi article) {
        this.view = view;
        this.activity = (Activity) view;
        this.article = article;
        view.setPresenter(this);
    }

    /**
     * The user's magazines until they have loaded once; after that only where the article is now.
     */
    @Override
    public void start() {
        // Read before the request, so a second start sent before the first answer arrives still
        // counts as first and sets the full list again.
        boolean first = !started;
        load(null, 1, data -> {
            if (first) {
                // Set only on success, so a start after a failed load asks for the full list
                // again.
                started = true;
                view.setHeaderVisible(true);
                view.setMooks(data.getJSONArray("list").toJavaList(MookApi.class));
            }
            // Runs on every start, so coming back to the screen refreshes the submitted magazines
            // and the count of others.
            view.setSelectedMooks(data.getJSONArray("submitted").toJavaList(MookApi.class));
            view.setSelectedCount(data.getIntValue("othersCount"));
        });
    }

    @Override
    public void search(String keyword, int page) {
        load(keyword, page, data -> {
            List<MookApi> mooks = data.getJSONArray("list").toJavaList(MookApi.class);
            view.stopRefresh();
            view.setHeaderVisible(false);
            // Page 1 replaces the list, and later pages append to it.
            if (page == 1) {
                view.setMooks(mooks);
            } else {
                view.addMooks(mooks);
            }
            view.setPage(page + 1);
            // Example: page 2, pageSize 20, count 45 gives 40 < 45, so pulling from the end loads
            // page 3; with count 40 it is 40 < 40, and paging stops.
            boolean more = page * data.getIntValue("pageSize") < data.getIntValue("count");
            view.setRefreshMode(more ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
        });
    }

    private void load(String keyword, int page, Action1<JSONObject> done) {
        ResponseParser.request(ApiClient.service.getSubmitMooks(UserSession.TOKEN, article.getId(), keyword, page),
                answer -> {
                    // The loaded state is set before the callback runs, so the view already has it
                    // when the lists arrive.
                    view.setRefreshCode(STATE_LOADED);
                    done.call(answer.getJSONObject("data"));
                }, msg -> {
                    view.stopRefresh();
                    view.setRefreshCode(STATE_FAILED);
                    view.showLoadFailed(STATE_FAILED);
                    ToastUtil.getToastError(msg, activity);
                });
    }

    @Override
    public void submit(String mookId, int position) {
        // On success only the position goes back, for the view to mark that row; a failure only
        // shows a toast.
        ResponseParser.request(ApiClient.service.submitMook(UserSession.TOKEN, mookId, null, article.getId()),
                answer -> view.onSubmitSuccess(position), msg -> ToastUtil.getToastError(msg, activity));
    }
}
