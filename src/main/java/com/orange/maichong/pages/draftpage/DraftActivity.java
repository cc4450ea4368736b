/*
 * Shows the logged-in user's drafts in a swipeable list and keeps the local DraftCache in step
 * with the server. The DraftPresenterImpl, started on each resume and refreshed on pull-down,
 * hands the server's drafts to onDraftsLoaded, which runs syncDrafts. Cached drafts newer than the
 * server's are submitted one by one; server drafts that are newer, tied or missing locally are
 * written into the cache. Each submit answer arrives at onUploadResult, and once every upload has
 * answered, or at once if none was needed, reloadLocalDrafts rebuilds the visible list from the
 * cache. A swipe reveals a delete button that opens a confirmation dialog.
 */
package com.orange.maichong.pages.draftpage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.databinding.ActivityDraftBinding;
import com.orange.maichong.databinding.ItemDraftBinding;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.DraftSyncHelper;
import com.orange.maichong.settings.UserSession;
import utils.TimeUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DraftActivity extends BaseActivity implements DraftContract.DraftView {

    private class DraftHolder extends RecyclerView.ViewHolder {
        private ItemDraftBinding binding;

        public DraftHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private List<DraftApi> drafts;
    private DraftContract.DraftPresenter presenter;

    /**
     * Position remembered between the tap on the swipe menu's delete button and the confirm button
     * in the dialog.
     */
    private int deletePosition;

    private Dialog deleteDialog;
    private View sureView;
    private View cancelView;

    /**
     * Replaced by each onDraftsLoaded and read by syncDrafts.
     */
    private List<DraftApi> remoteDrafts;

    /**
     * Its size is the number of answers onUploadResult waits for before reloading the list.
     */
    private List<DraftApi> toUpload;
    private DraftCache draftCache;
    private List<DraftApi> toSaveLocal;
    /**
     * One entry is appended per upload answer; only its size is ever read.
     */
    private List<Integer> syncResults;

    private HashMap<String, Object> requestParams;

    private ActivityDraftBinding binding;

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 101 is the view type getItemViewType returns in the empty state, so that case gets a
            // single placeholder row.
            if (viewType == 101) {
                return EmptyHolder.create(DraftActivity.this, parent);
            }
            return new DraftHolder(LayoutInflater.from(DraftActivity.this)
                    .inflate(R.layout.item_draft, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有草稿...", refreshCode);
            } else {
                DraftApi draft = drafts.get(position);
                // updatedAt is formatted through TimeUtil before it is bound.
                String time = TimeUtil.formatTime(draft.getUpdatedAt());
                ((DraftHolder) holder).binding.setTime(time);
                ((DraftHolder) holder).binding.setDraft(draft);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Whether the list is empty is decided from both refreshCode and drafts, not from
            // drafts alone.
            if (EmptyHolder.isEmptyState(refreshCode, drafts)) {
                return 101;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Reports one row in the empty state so that the placeholder is shown.
            return EmptyHolder.isEmptyState(refreshCode, drafts) ? 1 : drafts.size();
        }
    };

    @Override
    public void bindPresenter(Object presenter) {
        attachPresenter((DraftContract.DraftPresenter) presenter);
    }

    public void attachPresenter(DraftContract.DraftPresenter presenter) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_draft);

        initView();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void initView() {
        // The dialog and its two buttons are created here, before initListener attaches click
        // handlers to those buttons.
        deleteDialog = DialogUtils.createDeleteDialog(this);

        cancelView = deleteDialog.findViewById(R.id.tv_cancel);

        sureView = deleteDialog.findViewById(R.id.tv_sure);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {

        remoteDrafts = new ArrayList<>();
        syncResults = new ArrayList<>();
        drafts = new ArrayList<>();
        toUpload=new ArrayList<>();
        draftCache = new DraftCache(this);
        toSaveLocal = new ArrayList<>();
        // Created last, after the lists it works with; onResume calls start on it.
        presenter = new DraftPresenterImpl(this);

        cancelView.setOnClickListener(this::onCancelDelete);

        sureView.setOnClickListener(this::onConfirmDelete);

        binding.refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));

        binding.refreshView.getRefreshableView().setAdapter(adapter);

        binding.refreshView.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position, int viewID) {
                // The chosen draft is put in the static DraftApi.editDraft before edit() is
                // called, so whatever handles the edit must read it from there.
                DraftApi.editDraft = drafts.get(position);
                presenter.edit();
            }

            @Override
            public void onClickBackView(int position, int viewID) {
                // Only the delete button in the back view does anything; its position is kept for
                // the dialog.
                if (viewID == R.id.tv_delete) {
                    deletePosition = position;
                    deleteDialog.show();
                }
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                return -1;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {

            }

            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }
        });

        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {

            }
        });

    }

    private void onCancelDelete(View v) {
        deleteDialog.dismiss();
    }

    private void onConfirmDelete(View v) {
        deleteDialog.dismiss();
        // Passes both the draft and its position so that removeDraft can later take the same row
        // out.
        presenter.deleteDraft(drafts.get(deletePosition), deletePosition);
    }

    // Compares cached drafts with the server's: newer local ones get uploaded, newer remote ones get cached.
    private void syncDrafts() {

        List<DraftApi> caches = new ArrayList<>();

        // Each cached entry is a DraftApi stored as a JSON string under the logged-in user's id.
        List<String> draftStrings = draftCache.getDrafts(UserSession.LOGIN_USER.getId());

        // Cleared so that nothing from an earlier sync carries over, since toUpload's size also
        // decides when reloading happens.
        toUpload.clear(); toSaveLocal.clear();

        for (String draftString : draftStrings) {
            caches.add(JSON.parseObject(draftString, DraftApi.class));
        }

        // A cached draft is skipped only when some remote draft has the same uniqueDraft (ignoring
        // case) and an updatedAt that is not older. Otherwise it is uploaded, including drafts the
        // server lacks. Example: cache 1500 vs remote 1200 is uploaded; 1200 vs 1200 is skipped.
        cacheloop:
        for (DraftApi cache : caches) {

            for (DraftApi remote : remoteDrafts) {

                // Runs once per cached draft for each remote draft. With an empty cache this line
                // never runs.
                remote.setHasSync(1);

                if (cache.getUniqueDraft().equalsIgnoreCase(remote.getUniqueDraft())) {

                    // Both updatedAt values must be numeric strings, or parseLong throws
                    // NumberFormatException.
                    if (Long.parseLong(cache.getUpdatedAt()) <= Long.parseLong(remote.getUpdatedAt())) {
                        continue cacheloop;
                    }

                }

            }

            toUpload.add(cache);

        }

        // The test here is strict, so a tie goes to the server. Example: 1200 vs 1200 is skipped
        // above and saved here; remote 1200 vs cache 1500 is skipped here; a remote draft missing
        // locally is saved.
        remoteloop:
        for (DraftApi remote : remoteDrafts) {

            for (DraftApi cache : caches) {

                if (remote.getUniqueDraft().equalsIgnoreCase(cache.getUniqueDraft())) {

                    if (Long.parseLong(remote.getUpdatedAt()) < Long.parseLong(cache.getUpdatedAt())) {
                        continue remoteloop;
                    }

                }


            }

            toSaveLocal.add(remote);

        }

        // Reset so that answers are counted from zero for this round.
        syncResults = new ArrayList<>();

        for (DraftApi draft : toSaveLocal) {
            draftCache.saveDraft(draft.getUniqueDraft(), UserSession.LOGIN_USER.getId(), JSON.toJSONString(draft), draft.getUpdatedAt());
        }

        // With nothing to upload, no onUploadResult will arrive, so the list is rebuilt right
        // away.
        if(toUpload.size()==0){
            reloadLocalDrafts();
        }

        // Each draft is sent as its own request, and the list is rebuilt only after the last
        // answer.
        for (DraftApi havePicture : toUpload) {
            uploadDraft(havePicture);
        }

    }

    private void uploadDraft(DraftApi draft) {

        // A new map is built for each draft, so every submitDraft call gets its own parameters.
        requestParams = new HashMap<>();

        requestParams.put("token", UserSession.TOKEN);

        // A missing title is sent as an empty string. The subtitle is left out when null, and the
        // background image is left out when empty.
        if (draft.getTitle() != null) {
            requestParams.put("article_title", draft.getTitle());
        } else {
            requestParams.put("article_title", "");//无标题
        }

        if (draft.getSubTitle() != null) {
            requestParams.put("article_subtitle", draft.getSubTitle());
        }

        requestParams.put("article_type", "0");
        requestParams.put("article_allow_reprint", "1");
        requestParams.put("bm_id", "0");
        requestParams.put("unique_draft", draft.getUniqueDraft());
        requestParams.put("article_html", draft.getArticleHtml());

        if (StringUtils.isNotEmpty(draft.getImage())) {
            requestParams.put("article_background_img", draft.getImage());
        }

        presenter.submitDraft(requestParams, draft);

    }

    @Override
    public void finish() {
        // Every exit through finish(), including the back button, reports result code 20.
        setResult(20);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both 210 and 65 trigger a refresh. For 65, data must be non-null, since the ArticleApi
        // is read from its "a" extra.
        if (resultCode == 210) {
            presenter.refresh();
        } else if (resultCode == 65) {
            presenter.refresh();
            ArticleApi article = (ArticleApi) data.getSerializableExtra("a");
            presenter.handleArticle(article);
        }
    }

    /**
     * Matches on uniqueDraft with case-sensitive equals, unlike the case-insensitive matching in
     * syncDrafts.
     */
    private void addDraftIfAbsent(DraftApi draftApi) {

        for (DraftApi draft : drafts) {
            if (draft.getUniqueDraft().equals(draftApi.getUniqueDraft())) {
                return;
            }
        }

        drafts.add(draftApi);

    }

    @Override
    public void setListState(int refreshCode) {
        // No redraw happens here; the adapter sees the new value at its next notify.
        this.refreshCode = refreshCode;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void onPageCountChanged(int pageCount) {

    }

    @Override
    public void stopRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void onTotalCountChanged(int totalCount) {

    }

    @Override
    public void onDraftsLoaded(List<DraftApi> drafts) {
        remoteDrafts = drafts;
        syncDrafts();
    }

    @Override
    public void reloadLocalDrafts() {

        // The list state is set to 1001 before the rebuild; the adapter passes it to EmptyHolder.
        refreshCode = 1001;

        // The list is rebuilt entirely from the cache, which replaces anything addDraftIfAbsent
        // added earlier.
        drafts.clear();

        for (String draft : draftCache.getDrafts(UserSession.LOGIN_USER.getId())) {

            DraftApi draftApi = JSON.parseObject(draft, DraftApi.class);
            // desc is derived from the text of the draft's HTML.
            draftApi.setDesc(StringUtils.extractText(draftApi.getArticleHtml()));
            drafts.add(draftApi);

        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void removeDraft(int deletePosition) {

        // The cache entry is deleted while the row is still in the list, because its key is read
        // from that position.
        draftCache.deleteDraft(drafts.get(deletePosition).getUniqueDraft());
        drafts.remove(deletePosition);

        adapter.notifyItemRemoved(deletePosition);

        // Closes any row left swiped open, so a row showing its delete button does not remain.
        binding.refreshView.getRefreshableView().closeOpenedItems();

    }

    @Override
    public void onUploadResult(DraftApi draft, JSONObject response) {

        // Counted before any branch, so every kind of answer moves the round toward completion.
        // Example: with 3 uploads, only the third answer reloads.
        syncResults.add(0);

        // An articleType of "1" removes the draft from both the cache and DraftSyncHelper, then
        // returns early.
        if (response.getJSONObject("data").getString("articleType").equalsIgnoreCase("1")) {

            String uniqueDraft = draft.getUniqueDraft();

            draftCache.deleteDraft(uniqueDraft);
            new DraftSyncHelper(DraftActivity.this).deleteDraft(uniqueDraft, UserSession.LOGIN_USER.getId());

            if (syncResults.size() == toUpload.size()) {
                reloadLocalDrafts();
            }
            return;
        }

        // A non-null deletedAt from the server removes the draft locally in the same way.
        if (response.getJSONObject("data").getString("deletedAt") != null) {

            String uniqueDraft = draft.getUniqueDraft();

            draftCache.deleteDraft(uniqueDraft);
            new DraftSyncHelper(DraftActivity.this).deleteDraft(uniqueDraft, UserSession.LOGIN_USER.getId());

            if (syncResults.size() == toUpload.size()) {
                reloadLocalDrafts();
            }

        } else {
            // Otherwise the server's updatedAt is taken, the draft is marked as synced and saved
            // again, and added to the list if it is absent.
            draft.setUpdatedAt(response.getJSONObject("data").getString("updatedAt"));
            draft.setHasSync(1);
            draftCache.saveDraft(draft.getUniqueDraft(), UserSession.LOGIN_USER.getId(), JSON.toJSONString(draft), draft.getUpdatedAt());

            addDraftIfAbsent(draft);

            if (syncResults.size() == toUpload.size()) {
                reloadLocalDrafts();
            }

        }
    }
}
