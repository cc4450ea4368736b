package com.orange.maichong.pages.commentspage;

import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Comments the logged-in user received (on the user's articles, and replies to the user's
 * comments), a page at a time, with a reply to each.
 */
public interface PageContract {

    interface PageView {
        void attachPresenter(Object presenter);

        /**
         * The empty state of the list (EmptyHolder's status).
         */
        void setTotal(int total);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPage(int page);

        void stopRefreshing();

        void stopLoadMore(int total);

        void showComments(List<MarkApi> comments);

        void appendComments(List<MarkApi> comments);

        void onReplySent();
    }

    interface PagePresenter {
        void start();

        void loadPage(int page);

        void sendReply(String articleId, String markId, String content);
    }
}
