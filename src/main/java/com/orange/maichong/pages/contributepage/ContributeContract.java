package com.orange.maichong.pages.contributepage;

import com.orange.maichong.bean.Contribute;
import com.orange.maichong.bean.ReceiveMook;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

/**
 * Two lists: my submissions as the magazines reviewed them, and the magazines I run with the
 * submissions they received.
 */
public interface ContributeContract {

    interface ContributeView {
        void attachPresenter(Object presenter);

        void selectTab(int position);

        void setContributeEmptyType(int type);

        void setContributeMode(PullToRefreshBase.Mode mode);

        void setContributePage(int page);

        void stopContributeRefresh();

        void stopContributeLoadMore(int size);

        void showContributes(List<Contribute> contributes);

        void appendContributes(List<Contribute> contributes);

        void setReceiveEmptyType(int type);

        void setReceiveMode(PullToRefreshBase.Mode mode);

        void setReceivePage(int page);

        void stopReceiveRefresh();

        void stopReceiveLoadMore(int size);

        void showReceiveMooks(List<ReceiveMook> receiveMooks);

        void appendReceiveMooks(List<ReceiveMook> receiveMooks);
    }

    interface ContributePresenter {
        /**
         * First time: opens on the received tab when new submissions came in. After that the
         * lists shown are loaded again.
         */
        void start();

        void loadContributes(int page);

        void loadReceiveMooks(int page);
    }
}
