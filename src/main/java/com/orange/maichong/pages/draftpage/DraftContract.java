/*
 * Defines the draft screen's view and presenter: the presenter refreshes and deletes server
 * drafts, uploads device drafts and opens the editor; the view shows counts, refresh state and
 * results, and reloads the device's drafts.
 */
package com.orange.maichong.pages.draftpage;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;

/**
 * My drafts: the device's and the server's, synced both ways.
 */
public interface DraftContract {

    interface DraftView {
        void bindPresenter(Object presenter);

        void setListState(int refreshCode);

        void setRefreshMode(PullToRefreshBase.Mode mode);

        void onPageCountChanged(int pageCount);

        void stopRefresh();

        void onTotalCountChanged(int totalCount);

        // 服务器上的草稿
        void onDraftsLoaded(List<DraftApi> drafts);

        void reloadLocalDrafts();

        void removeDraft(int position);

        // 上传一篇本地草稿后服务器的回答
        void onUploadResult(DraftApi draft, JSONObject response);
    }

    interface DraftPresenter {
        void start();

        void refresh();

        // 编辑 DraftApi.editDraft
        void edit();

        void deleteDraft(DraftApi draft, int position);

        /**
         * params is the request body for one draft; the view gets that same draft back together
         * with the server's answer.
         */
        void submitDraft(HashMap<String, Object> params, DraftApi draft);

        // 从编辑器发布的文章
        void handleArticle(ArticleApi article);
    }
}
