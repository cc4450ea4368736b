/*
 * Declares the view and presenter for submitting an article to magazines: the presenter starts the
 * screen, searches by keyword page by page and submits to one magazine at a list position, while
 * the view receives pages of magazines, paging state, the magazines that already hold the article
 * and the success of each submission.
 */
package com.orange.maichong.pages.uploadsuccessmagazinepage;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Submitting an article to magazines: the user's own, managed and subscribed ones, or those
 * found by title.
 */
public interface UploadMagazineContract {

    interface UploadMagazineView {
        void setPresenter(UploadMagazinePresenter presenter);

        void setRefreshCode(int refreshCode);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPage(int page);

        void stopRefresh();

        void showLoadFailed(int errorCode);

        void setMooks(List<MookApi> mooks);

        void addMooks(List<MookApi> mooks);

        // 首行显示"我的杂志"标题
        void setHeaderVisible(boolean headerVisible);

        // 收录或审稿中这篇文章的杂志（mookId, status）
        void setSelectedMooks(List<MookApi> selectedMooks);

        // 投给别人杂志的次数
        void setSelectedCount(int selectedCount);

        /**
         * position is the row that was submitted, so the view can update just that row.
         */
        void onSubmitSuccess(int position);
    }

    interface UploadMagazinePresenter {
        void start();

        /**
         * page selects which page of the matches for keyword to load.
         */
        void search(String keyword, int page);

        void submit(String mookId, int position);
    }
}
