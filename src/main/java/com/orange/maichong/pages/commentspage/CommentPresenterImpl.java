package com.orange.maichong.pages.commentspage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.ToastUtil;

/**
 * Loads the received comments from the server (page 1 on every start, kept in the cache the page
 * shows first) and sends replies.
 */
public class CommentPresenterImpl implements PageContract.PagePresenter {

    /**
     * The empty states of EmptyHolder: the load failed, or there is nothing.
     */
    private static final int NETWORK_ERROR = 1000;
    private static final int EMPTY = 1001;

    private final PageContract.PageView view;
    private final Activity activity;

    public CommentPresenterImpl(PageContract.PageView view) {
        this.view = view;
        activity = (Activity) view;
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        loadPage(1);
    }

    @Override
    public void loadPage(final int page) {
        ApiClient.service.getReceivedComments(UserSession.TOKEN, page)
                .subscribeOn(Schedulers.io())
                .flatMap(CommentPresenterImpl::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onComments(page, result), e -> onError());
    }

    private void onComments(int page, JSONObject result) {
        view.stopRefreshing();
        if (result.getIntValue("code") != 0) {
            view.stopLoadMore(0);
            ToastUtil.getToastError(result.getString("msg"), activity);
            return;
        }
        JSONObject data = result.getJSONObject("data");
        List<MarkApi> comments = JSON.parseArray(data.getString("list"), MarkApi.class);
        view.setTotal(EMPTY);
        if (page == 1) {
            CacheUtils.put("comments", data.getString("list"));
            view.showComments(comments);
        } else {
            view.appendComments(comments);
        }
        view.setPage(page + 1);
        view.setRefreshMode(comments.size() < data.getIntValue("pageSize")
                ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        view.stopLoadMore(data.getIntValue("total"));
    }

    private void onError() {
        view.stopRefreshing();
        view.setTotal(NETWORK_ERROR);
        view.stopLoadMore(0);
        ToastUtil.showError(activity);
    }

    @Override
    public void sendReply(String articleId, String markId, String content) {
        ApiClient.service.postComment(UserSession.TOKEN, articleId, content, markId)
                .subscribeOn(Schedulers.io())
                .flatMap(CommentPresenterImpl::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getIntValue("code") == 0) {
                        ToastUtil.getToastSuccess("回复成功", activity);
                        view.onReplySent();
                    } else {
                        ToastUtil.getToastError(result.getString("msg"), activity);
                    }
                }, e -> ToastUtil.showError(activity));
    }

    private static Observable<JSONObject> parse(ResponseBody response) {
        return Observable.just(ResponseParser.parse(response));
    }
}
