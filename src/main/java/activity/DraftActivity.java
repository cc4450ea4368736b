/*
 * Shows the logged-in user's article drafts in a pull-to-refresh swipe list and keeps the local
 * draft store in step with the server copy. A pull-down fetches the server list into webArticles,
 * and handler message 2 then runs sycDraft. sycDraft compares updatedAt per unique draft id, saves
 * server drafts that are not older into DraftDao, and uploads local drafts that are missing on the
 * server or newer there. Upload replies update the store and dataList, and message 4 rebuilds
 * dataList from the store. Network replies post numbered messages to MyHandler, which dismisses
 * the dialog, shows toasts and ends the refresh.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.DraftApi;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.garlalor.R;
import com.orange.garlalor.pullTorefresh.PullToRefreshBase;
import com.orange.garlalor.pullTorefresh.PullToRefreshSwipeListView;

import db.DraftApiDao;
import db.DraftDao;
import db.UserDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.StringUtil;
import utils.TimeUtil;
import utils.ToastUtil;

import widget.SimpleImageView;
import widget.swipelistview.SwipeListView;
import widget.swipelistview.SwipeListViewListener;

public class DraftActivity extends BaseActivity {

    private View left;
    private Dialog loadingDialog;
    private PullToRefreshSwipeListView listView;
    /**
     * The handler holds only a weak reference back to this activity.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Rows shown by newsAdapter, indexed from 0, while swipe click positions are one higher.
     */
    private List<DraftApi> dataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        findViews();
        setAction();
        init();
        // Puts the list into its refreshing state on open, so the first load goes through the
        // pull-down listener set in init.
        listView.setRefreshing();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_draft_left);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        listView = (PullToRefreshSwipeListView) findViewById(R.id.lv_draft);
        listView.getRefreshableView().setDividerHeight(0);
        // Both pull directions are enabled, but the pull-up listener in init does nothing, and the
        // footer stays hidden.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setCanShowFooter(false);
        // The delete dialog and its two buttons are looked up here and wired in init, so findViews
        // must run before init.
        draftDeleteDialog = DialogUtil.createArticleDeleteDialog(this);
        draftDeleteCancel = draftDeleteDialog.findViewById(R.id.tv_article_delete_cancel);
        draftDeleteSure = draftDeleteDialog.findViewById(R.id.tv_article_delete_sure);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);

        // On devices with a SmartBar the in-page back view is hidden.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    HashMap<String, Object> map;
    /**
     * Id of the draft being deleted or removed after publishing; showDeleteDialog, deleteDraft,
     * deleteDrafts and the upload reply all read or write it.
     */
    private String uniqueDraft;
    private DraftDao draftDao;
    private Dialog draftDeleteDialog;
    private View draftDeleteCancel;
    private View draftDeleteSure;
    /**
     * Gets one entry per successful upload; its size is compared with uploadDraft's size to tell
     * when the last reply of a sync round has arrived.
     */
    private List<Integer> okUpload;
    /**
     * Server drafts from the latest successful fetch, replaced on every fetch.
     */
    private List<DraftApi> webArticles;
    private String token;
    /**
     * Local drafts to upload (uploadDraft) and server drafts to store locally (saveDraft), both
     * refilled by each sycDraft run.
     */
    private List<DraftApi> uploadDraft;
    private List<DraftApi> saveDraft;

    @Override
    public void init() {
        webArticles = new ArrayList<>();
        okUpload = new ArrayList<>();
        dataList = new ArrayList<>();
        uploadDraft = new ArrayList<>();
        // The token is read once here and reused for every upload request.
        token = UserDao.getToken(this);
        draftDao = new DraftDao(this);
        saveDraft = new ArrayList<>();

        listView.setAdapter(newsAdapter);

        draftDeleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draftDeleteDialog.dismiss();
            }
        });
        // Dismisses first, then deletes the draft whose id showDeleteDialog stored.
        draftDeleteSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draftDeleteDialog.dismiss();
                deleteDraft();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Only fetches the server list; the merge runs later, when the handler receives
                // message 2.
                getDraftArticle();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {

            }

        });

        listView.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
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
            public void onClickFrontView(int position) {
                // Maps the one-based click position to a dataList index; for example, position 1
                // opens dataList.get(0).
                if (dataList != null && dataList.size() > (position - 1)) {

                    DraftApi draftApi = dataList.get(position - 1);
                    // Drafts without article HTML open EditArticleActivity, and those with HTML
                    // open NewArticleEditActivity; both get the draft as extra "gt" and request
                    // code 22.
                    if (draftApi.getArticleHtml() == null) {
                        Intent intent = new Intent(DraftActivity.this, EditArticleActivity.class);
                        intent.putExtra("gt", draftApi);
                        startActivityForResult(intent, 22);
                    } else {
                        Intent intent = new Intent(DraftActivity.this, NewArticleEditActivity.class);
                        intent.putExtra("gt", draftApi);
                        startActivityForResult(intent, 22);
                    }
                }
            }


            @Override
            public void onClickBackView(int position) {
                // Swiping an item open and tapping its back view asks for delete confirmation for
                // that draft's id.
                if (dataList != null && dataList.size() > (position - 1)) {
                    DraftApi draftApi = dataList.get(position - 1);
                    showDeleteDialog(draftApi.getUniqueDraft());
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
            public void onChoiceStarted() {
            }

            @Override
            public void onChoiceEnded() {
            }

            @Override
            public void onFirstListItem() {
            }

            @Override
            public void onLastListItem() {
            }
        });
    }

    /**
     * Merges local and server drafts by unique id, case-insensitively, using updatedAt parsed as a
     * long. Example: local A at 200 and server A at 100 means A is uploaded and not saved; equal
     * times of 150 mean A is saved and not uploaded; a local-only B is uploaded; a server-only C
     * is saved. A non-numeric updatedAt throws, and handler case 2 turns that into an error toast
     * and a list reload.
     */
    private void sycDraft() {
        List<DraftApi> draftApis = new ArrayList<>();
        // Local drafts are stored as JSON strings keyed by the logged-in user's id.
        List<String> drafts = draftDao.getDrafts(UserDao.LOGIN_USER.getId());
        // Both result lists are cleared so repeated refreshes do not pile up entries from earlier
        // rounds.
        uploadDraft.clear();
        saveDraft.clear();
        for (String value : drafts) {
            DraftApi draftApi = JSON.parseObject(value, DraftApi.class);
            draftApis.add(draftApi);
        }

        //本地草稿在网络端没有，或比网络端新，需要上传
        for (DraftApi draftApi : draftApis) {
            boolean upToDate = false;
            for (DraftApi draft : webArticles) {
                if (draftApi.getUniqueDraft().equalsIgnoreCase(draft.getUniqueDraft())) {
                    long localUpdateTime = Long.parseLong(draftApi.getUpdatedAt());
                    long webUpdateTime = Long.parseLong(draft.getUpdatedAt());
                    if (localUpdateTime <= webUpdateTime) {
                        upToDate = true;
                        break;
                    }
                }
            }
            if (!upToDate) {
                uploadDraft.add(draftApi);
            }
        }
        //网络端草稿在本地没有，或不比本地旧，保存到本地
        for (DraftApi draft : webArticles) {
            boolean localNewer = false;
            for (DraftApi draftApi : draftApis) {
                if (draft.getUniqueDraft().equalsIgnoreCase(draftApi.getUniqueDraft())) {
                    long webUpdateTime = Long.parseLong(draft.getUpdatedAt());
                    long localUpdateTime = Long.parseLong(draftApi.getUpdatedAt());
                    if (webUpdateTime < localUpdateTime) {
                        localNewer = true;
                        break;
                    }
                }
            }
            if (!localNewer) {
                saveDraft.add(draft);
            }
        }
        // Resets the success counter so this round's count starts at zero.
        okUpload = new ArrayList<>();
        // Server drafts are written to the store before any upload starts.
        for (DraftApi draftApi : saveDraft) {
            draftDao.saveDraft(draftApi.getUniqueDraft(), UserDao.LOGIN_USER.getId(), JSON.toJSONString(draftApi), draftApi.getUpdatedAt());

        }
        // With nothing to upload no reply will arrive, so the round is finished here with message
        // 4.
        if (uploadDraft.size() == 0) {
            loadingDialog.dismiss();
            sendMessage(4, null);
        }

        for (final DraftApi draft : uploadDraft) {
            upload(draft);
        }
    }


    /**
     * A draft with an image first loads it through ImageLoader. The upload is sent when loading
     * fails or completes, and the bitmap is recycled afterwards. When loading is cancelled, no
     * upload is sent for that draft. Each draft gets its own request map, so drafts do not share
     * fields.
     */
    private void upload(final DraftApi draftApi) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        if (draftApi.getImage() != null && !draftApi.getImage().equals("")) {
            ImageLoader.getInstance().loadImage(draftApi.getImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    uploadDraft(draftApi, map);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        uploadDraft(draftApi, map);
                        recycle(bitmap);
                    } else {
                        uploadDraft(draftApi, map);
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });

        } else {
            uploadDraft(draftApi, map);
        }
    }

    /**
     * Skips null or already recycled bitmaps; if recycling throws, it checks and tries once more.
     */
    private void recycle(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Sends one draft. The title falls back to an empty string, while subtitle and background
     * image are only sent when present, and article_type is always 0. On code 0 the reply decides
     * two things: a data.articleType of "1" removes the draft from dataList, DraftDao and
     * DraftApiDao; otherwise the server's updatedAt and hasSync 1 are stored locally and the draft
     * is added to dataList if it is missing.
     */
    private void uploadDraft(final DraftApi draftApi, HashMap<String, Object> map) {
        if (draftApi.getTitle() != null) {
            map.put("article_title", draftApi.getTitle());
        } else {
            map.put("article_title", "");
        }
        if (draftApi.getSubTitle() != null) {
            map.put("article_subtitle", draftApi.getSubTitle());
        }
        map.put("article_type", 0);
        map.put("unique_draft", draftApi.getUniqueDraft());
        map.put("article_html", draftApi.getArticleHtml());
        if (StringUtil.stringNotNullAndEmpty(draftApi.getImage())) {
            map.put("article_background_img", draftApi.getImage());
        }
        HttpUtil.uploadDraft(map, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {

                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    resultJson.getString("msg");
                    if (code == 0) {
                        // Only the list's size matters; for example, with 3 uploads the third
                        // success makes the size 3 and triggers message 4.
                        okUpload.add(0);
                        //上传成功
                        if (resultJson.getJSONObject("data").getString("articleType").equalsIgnoreCase("1")) {
                            //标识已经发表,删除数据
                            uniqueDraft = draftApi.getUniqueDraft();
                            // deleteDrafts matches on the uniqueDraft field, so the field must be
                            // set on the line before.
                            deleteDrafts();
                            draftDao.deleteDraft(uniqueDraft);
                            DraftApiDao draftApiDao = new DraftApiDao(DraftActivity.this);
                            draftApiDao.deleteDraft(uniqueDraft, UserDao.LOGIN_USER.getId());
                            if (okUpload.size() == uploadDraft.size()) {
                                sendMessage(4, null);
                            }
                        } else {
                            // Taking the server's updatedAt makes the next sync see equal times,
                            // so this draft is neither uploaded again nor treated as newer.
                            draftApi.setUpdatedAt(resultJson.getJSONObject("data").getString("updatedAt"));
                            draftApi.setHasSync(1);
                            draftDao.saveDraft(draftApi.getUniqueDraft(), UserDao.LOGIN_USER.getId(), JSON.toJSONString(draftApi), draftApi.getUpdatedAt());
                            updateDataList(draftApi);
                            if (okUpload.size() == uploadDraft.size()) {
                                sendMessage(4, null);
                            }

                        }
                    } else {
                        // A non-zero code ends the round at once with a reload from the store.
                        sendMessage(4, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(4, null);
                }
                // Sent for every reply, so the pull-to-refresh spinner stops even after a failure.
                sendMessage(5, null);
            }
        });
    }

    /**
     * Removes only the first row whose id equals uniqueDraft, ignoring case. It closes any opened
     * swipe item and posts message 1 to redraw; when nothing matches, nothing is posted.
     */
    private void deleteDrafts() { //删除dataList中的uniqueDraft
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getUniqueDraft().equalsIgnoreCase(uniqueDraft)) {
                dataList.remove(i);
                listView.getRefreshableView().closeOpenedItems();
                sendMessage(1, null);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: 22 re-runs the refresh and sync, and the request code
        // is ignored.
        if (resultCode == 22) {
            listView.setRefreshing();
        }
    }

    /**
     * Shows the loading dialog and asks the server to delete the draft with the stored id. On code
     * 0 the local copy is deleted and message 3 removes the row. Otherwise message 0 shows the
     * server's msg or a connection error and reloads the list from the store.
     */
    private void deleteDraft() {
        loadingDialog.show();
        HttpUtil.deleteDraft(uniqueDraft, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        draftDao.deleteDraft(uniqueDraft);
                        sendMessage(3, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Stores the id before showing the dialog, because the confirm button reads it.
     */
    public void showDeleteDialog(String uniqueDraft) {
        this.uniqueDraft = uniqueDraft;
        draftDeleteDialog.show();
    }


    /**
     * Fetches the server draft list and replaces webArticles with data.list, then posts 2 to start
     * the merge. Message 5 follows in the same reply, so the handler runs sycDraft before the
     * spinner ends. On failure message 0 toasts and shows the local drafts instead.
     */
    private void getDraftArticle() {
        List<Object> list = new ArrayList<>();
        list.add(token);
        HttpUtil.getSyncDraft(new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        webArticles = JSON.parseArray(resultJson.getJSONObject("data").getString("list"), DraftApi.class);
                        sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
                sendMessage(5, null);
            }
        });
    }

    /**
     * Appends the draft unless a row with the same id exists; unlike the other id checks, this
     * match is case-sensitive.
     */
    private void updateDataList(DraftApi draftApi) {
        for (DraftApi dataListApi : dataList) {
            if (dataListApi.getUniqueDraft().equals(draftApi.getUniqueDraft())) {
                return;
            }
        }
        dataList.add(draftApi);
    }

    /**
     * Message.obtain takes a pooled message instead of allocating a new one each time.
     */
    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    /**
     * Applies the numbered messages to the activity: 0 toast and reload, 1 redraw, 2 merge, 3
     * remove the deleted row, 4 reload after sync, 5 end refresh, 6 toast only. If the weak
     * reference has been cleared, the null activity makes the first field access throw, and the
     * outer catch swallows it.
     */
    private static class MyHandler extends Handler {
        WeakReference<DraftActivity> reference;

        MyHandler(DraftActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                DraftActivity activity = reference.get();
                // Every sender passes either a String or null as obj, so the cast holds.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        activity.setDataList();
                        break;
                    case 1: //删除本地草稿后，更新adapter
                        activity.newsAdapter.notifyDataSetChanged();
                        activity.loadingDialog.dismiss();
                        break;
                    case 2://同步草稿箱
                        // Merge errors, such as a bad updatedAt, are caught here so the user still
                        // gets a toast and the locally stored drafts.
                        try {
                            activity.sycDraft();
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.loadingDialog.dismiss();
                            ToastUtil.getToastError("网络连接错误", activity);
                            activity.setDataList();
                        }


                        break;
                    case 3://删除草稿箱
                        activity.deleteDrafts();
                        break;
                    case 4: //同步结束，刷新列表
                        activity.loadingDialog.dismiss();
                        activity.setDataList();
                        break;
                    case 5:
                        activity.listView.onRefreshComplete();
                        break;
                    case 6:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds the visible rows from the local store in stored order, so after a sync the store,
     * not webArticles, decides what is listed.
     */
    private void setDataList() {
        dataList.clear();
        List<String> drafts = draftDao.getDrafts(UserDao.LOGIN_USER.getId());
        for (String value : drafts) {
            DraftApi draftApi = JSON.parseObject(value, DraftApi.class);
            dataList.add(draftApi);
        }
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses row views through a Holder kept in each view's tag.
     */
    private BaseAdapter newsAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = getLayoutInflater().inflate(R.layout.item_draft, viewGroup, false);
                holder.title = (TextView) view.findViewById(R.id.tv_item_draft_title);
                holder.time = (TextView) view.findViewById(R.id.tv_item_draft_time);
                holder.fontNum = (TextView) view.findViewById(R.id.tv_item_draft_font_num);
                holder.bgImage = (SimpleImageView) view.findViewById(R.id.iv_item_draft);
                holder.tb = view.findViewById(R.id.tb);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            DraftApi draftApi = dataList.get(position);
            holder.title.setText(draftApi.getTitle());
            // The tb marker is shown only for drafts whose hasSync is 1, which uploadDraft sets
            // after a successful upload.
            if (draftApi.getHasSync() == 1) {
                holder.tb.setVisibility(View.VISIBLE);
            } else {
                holder.tb.setVisibility(View.GONE);
            }
            holder.time.setText(TimeUtil.getTime(draftApi.getUpdatedAt(), "yyyy年MM月dd日 HH:mm:ss"));
            holder.fontNum.setText(getResources().getString(R.string.font_num) + draftApi.getWordsCount());

            // Drafts without an image get a plain blue background instead.
            if (draftApi.getImage() != null && !draftApi.getImage().equals("")) {
                ImageUtil.setImage(holder.bgImage, draftApi.getImage());
            } else {
                holder.bgImage.setImageResource(R.color.blue);
            }
            return view;
        }

        private class Holder {
            TextView title;
            TextView time;
            TextView fontNum;
            SimpleImageView bgImage;
            View tb;
        }

        @Override
        public Object getItem(int i) {
            // Returns null items and 0 ids; click handling reads dataList directly instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }
    };
}
