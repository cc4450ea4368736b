package com.orange.maichong.pages.articlecommentpage;

import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The comments of one article: read them page by page, post, reply, like and delete.
 */
interface ArticleCommentContract {

    interface ArticleCommentView {
        void onDataReceived(Object data);

        /** The article's comment count. */
        void onLikeCountChanged(int count);

        /** The page the next pull-up loads. */
        void setPage(int page);

        void showComments(List<MarkApi> comments);

        void appendComments(List<MarkApi> comments);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        /** A comment was posted; replyTo is the comment it answers, empty for the article. */
        void onCommentPosted(String replyTo);

        void onCommentDeleted(int position);

        void onCommentLiked(int position);

        void onCommentUnliked(int position);

        void finishRefresh();

        void finishLoadMore(int firstNewPosition);
    }

    interface ArticleCommentPresenter {
        void start();

        void loadComments(int page);

        /** replyTo: the markId answered, empty to comment on the article. */
        void postComment(String body, String replyTo);

        void toggleLike(MarkApi comment, int position);

        void deleteComment(String markId, int position);
    }
}
