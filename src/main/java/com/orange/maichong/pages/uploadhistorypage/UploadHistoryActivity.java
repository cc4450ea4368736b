/*
 * Shows a user's submission history as two sections in one RecyclerView: pending entries first,
 * then finished ones. A row position maps into pendingList when it is below pendingList.size();
 * otherwise it maps into finishedList at position minus that size. The presenter fills both lists.
 * setPendingList first moves every entry whose mook the session owns or manages to the front of
 * finishedList. Tapping a pending row's status icon opens a popup listing that entry's status
 * records. Tapping resubmit either opens ColumnActivity for an owned or managed mook, with the
 * outcome handled in onActivityResult, or submits the mook directly through ApiClient.
 */
package com.orange.maichong.pages.uploadhistorypage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleHistoryMagazine;
import com.orange.maichong.databinding.ActivityUploadHistoryBinding;
import com.orange.maichong.databinding.ItemUploadHistoryBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import utils.TimeUtil;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.columnpage.ColumnActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadHistoryActivity extends BaseActivity implements View.OnClickListener, UploadHistoryContract.UploadHistoryView {

    private ActivityUploadHistoryBinding binding;

    private UploadHistoryContract.UploadHistoryPresenter presenter;

    /**
     * Read from the "history" extra with a default of 0. It is bound to the first pending row, a
     * value of 5 hides the resubmit button, and it is incremented after a successful submit or a
     * result code of 210.
     */
    private int historyType;

    /**
     * Read from the "a" extra and passed on to the presenter, to submitMook and to ColumnActivity.
     */
    private String channel;

    /**
     * The two lists form one index space: with 2 pending and 3 finished entries, position 3 is
     * finishedList index 1.
     */
    private List<ArticleHistoryMagazine> pendingList;
    private List<ArticleHistoryMagazine> finishedList;

    private PopupWindow statusPopup;
    private ListView popupList;
    private StatusPopupAdapter statusAdapter;
    /**
     * Combined position of the row last sent to ColumnActivity. onActivityResult reads it to
     * update that entry.
     */
    private int clickedPosition;
    /**
     * Time the popup was last dismissed. showStatusPopup ignores taps within 500 ms of it, so a
     * tap on the icon that also dismisses the popup does not reopen it at once.
     */
    private long lastClickTime;

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // 101 is the view type getItemViewType returns when both lists are empty, so this
            // branch builds the single empty row.
            if (viewType == 101) {
                holder = EmptyHolder.create(UploadHistoryActivity.this, parent);
            } else {
                View v = LayoutInflater.from(UploadHistoryActivity.this).inflate(R.layout.item_upload_history, parent, false);
                holder = new HistoryHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolder) {
                // The empty row receives refreshCode so EmptyHolder can decide what to display.
                EmptyHolder.bind(holder, "您还未投过稿", refreshCode);
            } else {
                if (position < pendingList.size()) {
                    ((HistoryHolder) holder).binding.setMook(pendingList.get(position).getMook());
                } else {
                    ((HistoryHolder) holder).binding.setMook(finishedList.get(position - pendingList.size()).getMook());
                }
                ((HistoryHolder) holder).binding.setPosition(position);

                // Four cases. The first pending row shows the pending header. Other pending rows
                // show no header. The row at pendingList.size() starts the finished section and
                // shows its header. Later finished rows are bound with historyType 3. Only pending
                // rows get the status icon listener. When pendingList is empty, position 0 falls
                // into the third case.
                if (position == 0 && pendingList.size() > 0) {
                    ((HistoryHolder) holder).binding.pendingHeader.setVisibility(View.VISIBLE);
                    ((HistoryHolder) holder).binding.setHistoryType(historyType);
                    ((HistoryHolder) holder).binding.finishedHeader.setVisibility(View.GONE);
                    ((HistoryHolder) holder).binding.ivUploadStatus.setOnClickListener(clickListener);
                    //如果是待投稿列表
                    updateItemStatus(((HistoryHolder) holder).binding, position);
                } else if (position > 0 && position < pendingList.size()) {
                    ((HistoryHolder) holder).binding.pendingHeader.setVisibility(View.GONE);
                    ((HistoryHolder) holder).binding.finishedHeader.setVisibility(View.GONE);
                    ((HistoryHolder) holder).binding.ivUploadStatus.setOnClickListener(clickListener);
                    //如果是待投稿列表
                    updateItemStatus(((HistoryHolder) holder).binding, position);
                } else if (position == pendingList.size()) {
                    //如果是已投稿列表的第一条
                    ((HistoryHolder) holder).binding.pendingHeader.setVisibility(View.GONE);
                    ((HistoryHolder) holder).binding.finishedHeader.setVisibility(View.VISIBLE);
                    showHaveState(((HistoryHolder) holder).binding);
                } else {
                    //如果是已投稿列表
                    ((HistoryHolder) holder).binding.pendingHeader.setVisibility(View.GONE);
                    ((HistoryHolder) holder).binding.setHistoryType(3);
                    ((HistoryHolder) holder).binding.finishedHeader.setVisibility(View.GONE);
                    showHaveState(((HistoryHolder) holder).binding);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Besides counting rows, this toggles the separate emptyView. It returns 1 so that the
            // empty row is laid out.
            if (EmptyHolder.isBothEmpty(refreshCode, finishedList, pendingList)) {
                binding.emptyView.setVisibility(View.VISIBLE);
                return 1;
            }
            binding.emptyView.setVisibility(View.GONE);
            return pendingList.size() + finishedList.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (EmptyHolder.isBothEmpty(refreshCode, finishedList, pendingList)) {

                return 101;
            }

            // The default type, 0, makes onCreateViewHolder build a HistoryHolder.
            return super.getItemViewType(position);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload_history);

        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // The popup content is inflated without a parent. The width is fixed at 125dp, while the
        // height is set on each show in showStatusPopup.
        View parentView = LayoutInflater.from(this).inflate(R.layout.pop_upload_history, null, false);
        statusPopup = new PopupWindow();

        statusPopup.setContentView(parentView);
        statusPopup.setWidth(DensityUtil.toPixel(this, 125));
        // Outside touches dismiss the popup, and each dismissal is recorded by recordClickTime
        // through the listener set below.
        statusPopup.setOutsideTouchable(true);
        statusPopup.setBackgroundDrawable(new BitmapDrawable());

        popupList = (ListView) parentView.findViewById(R.id.lv_history);
        statusAdapter = new StatusPopupAdapter();
        popupList.setAdapter(statusAdapter);
        // consumeTouch returns true, so the ListView never handles touches itself; its rows cannot
        // be clicked or scrolled.
        popupList.setOnTouchListener(UploadHistoryActivity::consumeTouch);

        statusPopup.setOnDismissListener(this::recordClickTime);
    }


    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    final void recordClickTime() {
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // Both lists start empty before the adapter is attached, so getItemCount can run before
        // the presenter delivers any data.
        pendingList = new ArrayList<>();
        finishedList = new ArrayList<>();
        historyType = getIntent().getIntExtra("history", 0);
        channel = getIntent().getStringExtra("a");

        presenter = new UploadHistoryPresenterImpl(this, channel);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The history is reloaded on every resume, including when returning from ColumnActivity.
        presenter.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_again:
                // The tag is read as a combined row position, using the same indexing as the
                // adapter.
                int position = (int) v.getTag();
                String mookId;
                if (position < pendingList.size()) {
                    mookId = pendingList.get(position).getMook().getId();
                } else {
                    mookId = finishedList.get(position - pendingList.size()).getMook().getId();
                }

                // An owned mook opens ColumnActivity with tag 1, a managed one with tag 2, and any
                // other mook is submitted directly. Only the ColumnActivity paths record
                // clickedPosition for onActivityResult.
                if (UserSession.isOwnMook(mookId)) {
                    Intent intent = new Intent(this, ColumnActivity.class);
                    intent.putExtra("M", mookId);
                    intent.putExtra("tag", 1);
                    intent.putExtra("a", channel);
                    startActivityForResult(intent, 0);

                    clickedPosition = position;
                } else if (UserSession.isManagedMook(mookId)) {
                    Intent intent = new Intent(this, ColumnActivity.class);
                    intent.putExtra("M", mookId);
                    intent.putExtra("tag", 2);
                    intent.putExtra("a", channel);
                    startActivityForResult(intent, 0);

                    clickedPosition = position;
                } else {
                    uploadMook(mookId, position);
                }

                break;
        }
    }

    private void onStatusIconClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload_status:
                // The popup adapter must know the row before it is refreshed and sized;
                // showStatusPopup then computes the height from that same row's records.
                int position = (int) v.getTag();
                statusAdapter.setPosition(position);
                statusAdapter.notifyDataSetChanged();
                showStatusPopup(v, position);
                break;
        }
    }

    /**
     * 展示待投稿的期刊的投稿状态
     */
    private void showStatusPopup(View v, int position) {
        // A tap within 500 ms of the last dismissal is dropped.
        if (System.currentTimeMillis() - lastClickTime <= 500) {
            return;
        }

        if (pendingList == null) {
            return;
        }

        // An entry without status records shows no popup.
        if (pendingList.get(position).getStatusRecord() == null) {
            return;
        }

        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        int dp12 = DensityUtil.toPixel(this, 12);

        // The height is 12dp per record plus 20dp. For example, 3 records at density 2 give
        // 3*24+40 = 112px. If that exceeds the space between the icon's window y and the screen
        // height, the height is cut to the window height minus that y.
        int limit = pendingList.get(position).getStatusRecord().size();
        int height = limit * dp12 + DensityUtil.toPixel(this, 20);

        if (height > (DensityUtil.getScreenHeight(this) - xy[1])) {
            height = DensityUtil.getWindowHeight(this) - xy[1];
        }

        statusPopup.setHeight(height);
        // The popup is anchored to the top-right of the window, 10dp from the right edge and 30dp
        // below the icon's top.
        statusPopup.showAtLocation(binding.recyclerView, Gravity.TOP | Gravity.RIGHT, DensityUtil.toPixel(this, 10), xy[1] + DensityUtil.toPixel(this, 30));
    }

    /**
     * 根据投稿状态显示状态图标、状态文字和按钮
     */
    private void updateItemStatus(ItemUploadHistoryBinding p, int position) {
        if (p == null) {
            return;
        }

        // Rows beyond the pending list keep status 0 and so display as under review.
        int status = 0;

        if (position < pendingList.size()) {
            status = pendingList.get(position).getStatus();
        }

        p.ivUploadStatus.setVisibility(View.VISIBLE);

        // Status 0 shows the under-review icon and text, and 1 shows the accepted icon and text.
        // Any other value shows the failed hint and hides the status text. In that case the
        // resubmit button is shown unless historyType is 5.
        if (status == 0) {//待审核状态
            p.ivUploadStatus.setImageResource(R.mipmap.upload_history_waiting);
            p.failedHint.setVisibility(View.GONE);
            p.tvUploadAgain.setVisibility(View.GONE);
            p.tvStatus.setVisibility(View.VISIBLE);
            p.tvStatus.setText("审核中");
            p.tvStatus.setTextColor(getResources().getColor(R.color.article_history_gone));
        } else if (status == 1) {//已被收录状态
            p.ivUploadStatus.setImageResource(R.mipmap.upload_history_have);
            p.failedHint.setVisibility(View.GONE);
            p.tvUploadAgain.setVisibility(View.GONE);
            p.tvStatus.setVisibility(View.VISIBLE);
            p.tvStatus.setText("已收录");
            p.tvStatus.setTextColor(getResources().getColor(R.color.article_history_have));
        } else {
            p.ivUploadStatus.setImageResource(R.mipmap.upload_history_gone);
            p.failedHint.setVisibility(View.VISIBLE);
            if (historyType == 5) {
                p.tvUploadAgain.setVisibility(View.GONE);
            } else {
                p.tvUploadAgain.setVisibility(View.VISIBLE);//显示重新投稿按钮
            }
            p.tvStatus.setVisibility(View.GONE);
        }
    }

    /**
     * 已投稿列表项：隐藏状态图标和按钮，只显示状态文字
     */
    private void showHaveState(ItemUploadHistoryBinding p) {
        if (p == null) {
            return;
        }

        p.ivUploadStatus.setVisibility(View.GONE);
        p.failedHint.setVisibility(View.GONE);
        p.tvUploadAgain.setVisibility(View.GONE);
        p.tvStatus.setVisibility(View.VISIBLE);
        // Only the color is set here; the status text itself comes from the layout's binding.
        p.tvStatus.setTextColor(getResources().getColor(R.color.article_history_have));
    }

    private void uploadMook(String mookId, final int position) {

        // The request and the JSON parse in flatMap run on the io scheduler. Results return on the
        // main thread because handleUploadResponse changes the lists and the adapter. Completion
        // does nothing.
        ApiClient.service.submitMook(UserSession.TOKEN, mookId, null, channel)
                .subscribeOn(Schedulers.io())
                .flatMap(UploadHistoryActivity::toJson)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> onUploadResult(position, json),
                        this::onUploadError,
                        UploadHistoryActivity::noop);
    }

    /**
     * 把响应体解析为 JSON
     */
    private static Observable<JSONObject> toJson(ResponseBody body) {
        // Parsing synchronously inside flatMap keeps the work on the io thread chosen upstream.
        return Observable.just(ResponseParser.parse(body));
    }

    /**
     * Moves each pending entry whose mook is owned or managed to the front of finishedList, and
     * skips entries with no mook. After each move the method recurses and rescans from the start.
     * Example: pending [A(own), B, C(managed)] ends as pending [B], with finishedList starting
     * with C, then A.
     */
    private void moveFinishedItems() {
        if (pendingList != null && pendingList.size() > 0) {
            for (int i = 0; i < pendingList.size(); i++) {
                ArticleHistoryMagazine magazine = pendingList.get(i);

                if (magazine.getMook() == null) {
                    continue;
                }

                if (UserSession.isOwnMook(magazine.getMook()
                        .getId()) || UserSession.isManagedMook(magazine.getMook().getId())) {
                    finishedList.add(0, magazine);
                    pendingList.remove(magazine);
                    moveFinishedItems();
                }
            }
        }
    }

    @Override
    public void setPendingList(List<ArticleHistoryMagazine> pendingList) {
        this.pendingList = pendingList;
        // The list passed in is modified in place before the adapter is notified.
        moveFinishedItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setFinishedList(List<ArticleHistoryMagazine> finishedList) {
        this.finishedList = finishedList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setType(int refreshCode) {
        this.refreshCode = refreshCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 210 marks the entry at clickedPosition with status 1 and increments
        // historyType. Other results leave everything unchanged.
        if (resultCode == 210) {
            historyType = historyType + 1;
            if (clickedPosition < pendingList.size()) {
                pendingList.get(clickedPosition).setStatus(1);
            } else {
                finishedList.get(clickedPosition - pendingList.size()).setStatus(1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private static void noop() {
    }

    private void onUploadResult(int position, JSONObject json) {
        handleUploadResponse(json, position);
    }

    private void onUploadError(Throwable e) {
        ToastUtil.showError(this);
    }

    private void handleUploadResponse(JSONObject json, int position) {
        // Code 0 means success: the entry is set back to status 0 (under review), historyType is
        // incremented and a success toast is shown. Any other code shows the server's msg.
        int code = json.getInteger("code");
        String msg = json.getString("msg");
        if (code == 0) {
            historyType++;
            if (position < pendingList.size()) {
                pendingList.get(position).setStatus(0);
            } else {
                finishedList.get(position - pendingList.size()).setStatus(0);
            }
            ToastUtil.getToastSuccess("投稿成功", this);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    @Override
    public void setPresenter(UploadHistoryContract.UploadHistoryPresenter presenter) {

    }


    /**
     * Assigned during construction, before any row is bound, so the adapter can attach it to
     * status icons.
     */
    private View.OnClickListener clickListener = this::onStatusIconClick;

    private class HistoryHolder extends RecyclerView.ViewHolder {

        ItemUploadHistoryBinding binding;

        public HistoryHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Each row's resubmit button is routed to the activity's onClick.
            binding.tvUploadAgain.setOnClickListener(UploadHistoryActivity.this);
        }
    }

    /**
     * Lists the status records of the pending entry at position, one row per record.
     */
    class StatusPopupAdapter extends BaseAdapter {

        private int position;

        public int getSelectedPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int getCount() {
            // The count is 0 when the pending list is empty or the selected entry has no status
            // records.
            return (pendingList != null && pendingList.size() > 0
                    && pendingList.get(position).getStatusRecord() != null)
                    ? pendingList.get(position).getStatusRecord().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The row's TextViews are cached in a holder stored as the view's tag, so recycled
            // rows skip findViewById.
            StatusPopupHolder holder;
            if (convertView == null) {
                holder = new StatusPopupHolder();
                convertView = LayoutInflater.from(UploadHistoryActivity.this).inflate(R.layout.item_upload_history_pop, parent, false);

                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);

                convertView.setTag(holder);
            } else {
                holder = (StatusPopupHolder) convertView.getTag();
            }

            holder.timeView.setText(TimeUtil.formatTime(pendingList.get(this.position).getStatusRecord()
                    .get(position).getTime()));
            holder.actionView.setText(getStatusText(position));

            return convertView;
        }

        private String getStatusText(int position) {
            // Record status 2 reads as rejected and 1 as passed. Any other status reads as a
            // resubmission, except the first record, which reads as the original submission.
            return pendingList.get(this.position).getStatusRecord()
                    .get(position).getStatus() == 2 ? "被拒绝" :
                    pendingList.get(this.position).getStatusRecord().get(position)
                            .getStatus() == 1 ? "被通过" : position > 0 ? "再投稿" : "投稿";
        }
    }


    /**
     * Caches the time and action TextViews of one popup row.
     */
    private class StatusPopupHolder {
        TextView timeView;
        TextView actionView;
    }

}
