package com.orange.maichong.pages.uploadhistorypage;

import com.orange.maichong.bean.ArticleHistoryMagazine;

import java.util.List;

/**
 * Where an article was submitted: magazines still deciding or refusing it, and those holding it.
 */
public interface UploadHistoryContract {

    interface UploadHistoryView {
        void setPresenter(UploadHistoryPresenter presenter);

        void setPendingList(List<ArticleHistoryMagazine> pendingList);

        void setFinishedList(List<ArticleHistoryMagazine> finishedList);

        // 1000 读取失败，1001 已读取
        void setType(int refreshCode);
    }

    interface UploadHistoryPresenter {
        void refresh();
    }
}
