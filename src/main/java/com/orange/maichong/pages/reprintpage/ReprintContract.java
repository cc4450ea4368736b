/*
 * Declares the view and presenter of the reprint screen: the presenter fetches which magazines
 * already hold or process the article and pages through the user's magazines, and the view
 * receives both lists together with paging state.
 */
package com.orange.maichong.pages.reprintpage;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Reprinting an article into a magazine the user runs or edits.
 */
public interface ReprintContract {

    interface ReprintContractView {
        /**
         * Takes Object, not the presenter type; ReprintPresenterImpl passes itself.
         */
        void attachPresenter(Object presenter);

        // 已收录或处理中这篇文章的杂志（mookId, status）
        void setStatusMagazines(List<MookApi> magazines);

        void setTotalCount(int totalCount);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void setPageIndex(int pageIndex);

        void finishRefresh();

        /**
         * The shown presenter calls this only on the last page, with the total count.
         */
        void finishLoadMore(int totalCount);

        void showMagazines(List<MookApi> magazines);

        void updateMagazines(List<MookApi> magazines);

        void updateEmptyView();
    }

    interface ReprintContractPresenter {
        void loadStatus();

        void loadMagazines(int page);
    }
}
