/*
 * Loads and changes one article's comments through the API and tells the activity what to redraw.
 * loadComments is the only fetch path. Page 1 replaces the list and ends a refresh, later pages
 * append, and every success advances the view's next page and decides whether pull-up stays on.
 * Posting reloads page 1, while liking and deleting only report the position affected. All three
 * writes pass through LoginDialog.whenLoggedIn first.
 */
package com.orange.maichong.pages.articlecommentpage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import utils.ToastUtil;

/**
 * Comments of one article through the server; posting, liking and deleting need a login.
 */
class ArticleCommentPresenterImpl implements ArticleCommentContract.ArticleCommentPresenter {

    /** Comments the server sends a page. */
    static final int PAGE_SIZE = 20;

    private final ArticleCommentActivity view;
    private final String articleId;

    ArticleCommentPresenterImpl(ArticleCommentActivity view, String articleId) {
        this.view = view;
        this.articleId = articleId;
        // The presenter hands itself to the activity in the constructor, so the view already holds
        // it before start can be called.
        view.onDataReceived(this);
    }

    @Override
    public void start() {
        loadComments(1);
    }

    @Override
    public void loadComments(int page) {
        ResponseParser.request(ApiClient.service.getComments(articleId, page, UserSession.TOKEN), json -> {
            JSONObject data = json.getJSONObject("data");
            List<MarkApi> comments = JSON.parseArray(data.getString("list"), MarkApi.class);
            // Writes the activity's refreshCode directly: 1001 for an empty page, 0 otherwise, and
            // 1000 in the failure branch below.
            view.refreshCode = comments.isEmpty() ? 1001 : 0;
            view.onLikeCountChanged(data.getIntValue("count"));
            if (page == 1) {
                view.showComments(comments);
                view.finishRefresh();
            } else {
                view.appendComments(comments);
                // Index of the first new row. Loading page 3 gives (3 - 1) * 20 = 40, the position
                // just after the 40 rows already shown; this holds when the earlier pages were
                // full.
                view.finishLoadMore((page - 1) * PAGE_SIZE);
            }
            view.setPage(page + 1);
            // A page shorter than PAGE_SIZE is taken as the last one. For example, 12 comments
            // give PULL_FROM_START, 20 give BOTH, and an empty later page then turns pull-up off.
            view.setRefreshMode(comments.size() < PAGE_SIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        }, msg -> {
            view.refreshCode = 1000;
            view.finishRefresh();
            ToastUtil.getToastError(msg, view);
        });
    }

    @Override
    public void postComment(String body, String replyTo) {
        LoginDialog.whenLoggedIn(view, () -> ResponseParser.request(
                ApiClient.service.postComment(UserSession.TOKEN, articleId, body, replyTo), json -> {
            view.onCommentPosted(replyTo);
            // Reloads from page 1 so the new comment appears where the server places it; any
            // further pages the view had loaded are replaced.
            loadComments(1);
        }, msg -> ToastUtil.getToastError(msg, view)));
    }

    @Override
    public void toggleLike(MarkApi comment, int position) {
        LoginDialog.whenLoggedIn(view, () -> {
            // liked means the user's id is in the comment's like list; the request sends 0 to
            // unlike and 1 to like. liked is fixed before the call, so the callback reports the
            // change that matches the request.
            boolean liked = comment.getMarkStars() != null && comment.getMarkStars().contains(UserSession.LOGIN_USER.getId());
            ResponseParser.request(ApiClient.service.likeComment(UserSession.TOKEN, comment.getMarkId(), liked ? 0 : 1), json -> {
                if (liked) {
                    view.onCommentUnliked(position);
                } else {
                    view.onCommentLiked(position);
                }
            }, msg -> ToastUtil.getToastError(msg, view));
        });
    }

    @Override
    public void deleteComment(String markId, int position) {
        // Only the position is reported back and nothing is refetched, so the position must still
        // match the view's row when the answer arrives.
        LoginDialog.whenLoggedIn(view, () -> ResponseParser.request(
                ApiClient.service.deleteComment(UserSession.TOKEN, markId),
                json -> view.onCommentDeleted(position), msg -> ToastUtil.getToastError(msg, view)));
    }
}
