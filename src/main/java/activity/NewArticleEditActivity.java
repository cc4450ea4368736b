/*
 * Hosts a rich-text article editor fragment and saves its content as a draft (locally and on the
 * server) or publishes it, after uploading the background and inline images to cloud storage with
 * the Qiniu upload library. A save starts in checkTitle, which asks the fragment for the title;
 * setTitle, setSubTitle and setContent each store one value and request the next. setContent then
 * either shows the exit dialog, shows the missing-background dialog, or calls upload. Image
 * uploads first fetch a storage token from the server, then put the file and record their state in
 * imageUrls, so upload can wait for pending images and refuse failed ones. Dialog changes and
 * toasts go through MyHandler message codes, and the shared flags type, keyCode, isExit, isAuto
 * and isPublishing decide what each pass of the chain does.
 */
package activity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.DraftApi;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.brivovo.webviewmarker.DeviceUtil;
import com.orange.garlalor.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import config.Config;

import db.DraftDao;
import db.UserDao;

import editor.EditorFragmentAbstract;
import editor.EditorWebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.ToastUtil;

public class NewArticleEditActivity extends BaseActivity implements EditorFragmentAbstract.EditorFragmentListener {
    private EditorWebView webView;
    /**
     * Created on the main thread with the activity, so messages sent from network and upload
     * callbacks run their dialog and toast work on the UI thread.
     */
    private Handler handler = new MyHandler(this);
    private Dialog loadingDialog, dialog, exitDialog, noBgDialog, addContentImageDialog, imageDeleteClickDialog, headImageDeleteClickDialog;
    private TextView saveView, uploadView;
    private View left, cancelView, contentDialogCancel, cameraView, contentDialogCamera, contentDialogGallery, photoView, defaultView, imageClickCancel, imageClickDelete, headImageClickCancel, headImageClickDelete, headImageClickReload, headImageClickReplace, exitLeft, exitRight, uloadView, addView, noBgDialogCancelView;
    private View top;
    private ArticleApi articleApi;
    private DraftApi draftApi;
    /**
     * bgUrl is the remote background URL sent to the server: empty after a deletion and null when
     * never set. articleBgUrl is the local cropped file, kept so the reload option can retry its
     * upload.
     */
    private String bgUrl, articleBgUrl;
    /**
     * time is the unique draft key: the opened draft's or article's key, or epoch seconds for a
     * new article. It stays fixed so every save in this session overwrites the same local draft
     * row.
     */
    private String time, secondTitle, title;
    /**
     * type is 0 for a draft save and 1 for publishing or modifying. keyCode is non-zero only when
     * the pass came from an exit request, which makes setContent show the exit dialog instead of
     * saving.
     */
    private int type, keyCode;
    private String token, imageId;
    private DraftDao draftDao;
    /**
     * When true, a successful draft save finishes the activity; together with a non-zero keyCode
     * it sends setContent to the exit dialog.
     */
    private boolean isExit = false;
    private EditorFragmentAbstract mEditorFragment;
    /**
     * Highest upload progress seen per content image id, used to drop progress callbacks that
     * would move a bar backwards.
     */
    private Map<String, Double> progressMap;
    /**
     * Maps a local image path to its uploaded URL; setContent rewrites the article HTML with it so
     * saved HTML points at remote images.
     */
    private Map<String, String> map;
    private String articleHtml;
    private UploadManager uploadManager;

    /**
     * Chosen again on each upload call; draft saves always use the notify URL, even for a new
     * article.
     */
    private static String UPLOAD_URL;
    /**
     * Local path the camera writes the background photo to; replaced with a fresh timestamped path
     * before each capture.
     */
    private String pic;

    /**
     * Query parameters parsed from the logged-in user's link; its "id" entry is stored with every
     * local draft save.
     */
    private HashMap<String, Object> hashMap;

    /**
     * Holds the content image path across the camera round trip, and the picked path for album
     * results.
     */
    private static String contentFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_write);
        // findViews reads mEditorFragment, so the editor fragment must already be attached through
        // onAttachFragment by the time setContentView returns.
        findViews();
        setAction();
        // init follows setAction because it wires listeners on dialog views built in findViews.
        // contentInit runs last because it pushes the title, subtitle, HTML and background that
        // init loaded into the fragment.
        init();
        contentInit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the editor fragment is kept; every title, content and image call in this class goes
        // through this reference.
        if (fragment instanceof EditorFragmentAbstract) {
            mEditorFragment = (EditorFragmentAbstract) fragment;
        }
    }

    @Override
    public void findViews() {
        // Every dialog is built once here and reused; their buttons get their listeners in init.
        loadingDialog = DialogUtil.createArticleLoadingDialog(NewArticleEditActivity.this);

        addContentImageDialog = DialogUtil.showDialog(NewArticleEditActivity.this);
        contentDialogCancel = addContentImageDialog.findViewById(R.id.tv_dialog_cancel);
        contentDialogCamera = addContentImageDialog.findViewById(R.id.tv_dialog_camera);
        contentDialogGallery = addContentImageDialog.findViewById(R.id.tv_dialog_photo);

        dialog = DialogUtil.showBgDialog(NewArticleEditActivity.this);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        defaultView = dialog.findViewById(R.id.tv_dialog_default);

        left = findViewById(R.id.tv_write_left);
        saveView = (TextView) findViewById(R.id.tv_write_save);
        top = findViewById(R.id.fl_new_write_top);
        uploadView = (TextView) findViewById(R.id.tv_write_create);

        exitDialog = DialogUtil.createExitDialog(NewArticleEditActivity.this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);

        noBgDialog = DialogUtil.createNoBgDialog(NewArticleEditActivity.this);
        uloadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView = noBgDialog.findViewById(R.id.tv_dialog_cancel);

        webView = mEditorFragment.getWebView();
        webView.setOnCustomScroolChangeListener(new EditorWebView.ScrollInterface() {

            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // Shows the top bar while the vertical scroll is under two-thirds of the screen
                // width; on a 1080-pixel-wide device the bar hides once the page has scrolled past
                // 720 pixels.
                if (t < (DeviceUtil.getDeviceWidth(NewArticleEditActivity.this) * 2) / 3) {
                    if (top != null) {
                        top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (top != null) {
                        top.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        imageDeleteClickDialog = DialogUtil.createImageClickDialog(NewArticleEditActivity.this);
        imageClickCancel = imageDeleteClickDialog.findViewById(R.id.tv_dialog_cancel);
        imageClickDelete = imageDeleteClickDialog.findViewById(R.id.tv_dialog_delete);

        headImageDeleteClickDialog = DialogUtil.createWhiteImageClickDialog(NewArticleEditActivity.this);
        headImageClickCancel = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_cancel);
        headImageClickDelete = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_delete);
        headImageClickReload = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_reload);
        headImageClickReplace = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_replace);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key marks an exit attempt, but only the back key starts the title chain. With
        // keyCode set to KEYCODE_BACK, setContent ends by showing the exit dialog rather than
        // saving.
        isExit = true;
        this.keyCode = keyCode;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkTitle();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setAction() {
        left.setOnClickListener(topClick);
        saveView.setOnClickListener(topClick);
        uploadView.setOnClickListener(topClick);
    }


    @Override
    public void init() {
        draftDao = new DraftDao(this);
        progressMap = new HashMap<>();

        map = new HashMap<>();

        // A draft passed under "gt" takes priority over an article under "a"; with neither, a new
        // article gets a fresh draft key.
        draftApi = (DraftApi) getIntent().getSerializableExtra("gt");
        articleApi = (ArticleApi) getIntent().getSerializableExtra("a");

        if (draftApi != null) {
            time = draftApi.getUniqueDraft();
            title = draftApi.getTitle();
            secondTitle = draftApi.getSubTitle();
            bgUrl = draftApi.getImage();
            articleHtml = draftApi.getArticleHtml();
        } else if (articleApi != null) {
            time = articleApi.getUniqueDraft();
            title = articleApi.getTitle();
            secondTitle = articleApi.getSubTitle();
            bgUrl = articleApi.getImage();
            articleHtml = articleApi.getArticleHtml();
            // Editing a published article hides the draft save button and relabels the publish
            // button; exitClick then saves it as type 1.
            saveView.setVisibility(View.GONE);
            uploadView.setText("修改");
        } else {
            // Epoch seconds as text, e.g. 1234567890123 ms becomes "1234567890".
            time = System.currentTimeMillis() / 1000 + "";
        }

        token = UserDao.getToken(this);

        uploadManager = new UploadManager();

        //添加文章内容图片对话框相关监听
        contentDialogCancel.setOnClickListener(listener);
        contentDialogCamera.setOnClickListener(listener);
        contentDialogGallery.setOnClickListener(listener);

        //设置头部对话框相关监听
        cancelView.setOnClickListener(headListener);
        cameraView.setOnClickListener(headListener);
        photoView.setOnClickListener(headListener);
        defaultView.setOnClickListener(headListener);

        headImageClickCancel.setOnClickListener(headListener);
        headImageClickDelete.setOnClickListener(headListener);
        headImageClickReload.setOnClickListener(headListener);
        headImageClickReplace.setOnClickListener(headListener);

        imageClickDelete.setOnClickListener(imageClick);
        imageClickCancel.setOnClickListener(imageClick);

        exitLeft.setOnClickListener(exitClick);
        exitRight.setOnClickListener(exitClick);

        uloadView.setOnClickListener(noBgClick);
        addView.setOnClickListener(noBgClick);
        noBgDialogCancelView.setOnClickListener(noBgClick);

        // Default camera path for the background, overwritten with a timestamped path before each
        // capture.
        pic = FileUtil.getImgPath("image");
        imageUrls = new HashMap<>();

        User user = UserDao.getLoginUser(NewArticleEditActivity.this);
        String link = user.getLink();
        hashMap = SchemeUtil.getUrlMap(link);
    }

    /**
     * Builds a task that only posts message 9, so the auto-save check in MyHandler runs on the
     * handler's thread instead of the timer thread.
     */
    private TimerTask timerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(9);
            }
        };
    }

    /**
     * isAuto marks a silent save: upload skips the image checks and the server post, and MyHandler
     * suppresses the result toasts.
     */
    private boolean isAuto = false;
    /**
     * Set when the publish button starts a chain, and cleared in setTitle on an empty title or in
     * setContent. While it is set, auto saves are skipped.
     */
    private boolean isPublishing = false;

    private View.OnClickListener topClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every manual action clears isAuto so this pass is not treated as a silent save.
            isAuto = false;
            switch (v.getId()) {
                case R.id.tv_write_left:
                    keyCode = KeyEvent.KEYCODE_BACK;
                    isExit = true;
                    checkTitle();
                    break;
                case R.id.tv_write_save:
                    // The loading dialog is shown before the chain because upload only proceeds
                    // while it is showing or the save is automatic.
                    loadingDialog.show();
                    isExit = false;
                    type = 0;
                    keyCode = 0;
                    checkTitle();
                    break;
                case R.id.tv_write_create:
                    // keyCode 0 lets setContent go on to upload; the loading dialog is shown
                    // later, in setContent, once a background is known to exist.
                    isPublishing = true;
                    type = 1;
                    keyCode = 0;
                    isExit = true;
                    checkTitle();
                    break;
            }
        }
    };


    /**
     * Upload state per image: 0 pending, 1 uploaded, 2 failed. The key "headImage" is the
     * background and any other key is an editor image id; upload reads these states to decide
     * whether it may post.
     */
    private Map<String, Integer> imageUrls;

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addContentImageDialog.dismiss();
            switch (v.getId()) {
                case R.id.tv_dialog_camera:
                    // Stored in a static field because onActivityResult for request 16 needs this
                    // path to find the photo.
                    contentFileName = FileUtil.getImgPath(System.currentTimeMillis() + "");
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(contentFileName)));
                    startActivityForResult(getImageByCamera, 16);
                    break;
                case R.id.tv_dialog_photo:
                    // Request 17 marks a content image from the album; onActivityResult checks it
                    // so the image is uploaded instead of cropped.
                    Intent intent = new Intent(NewArticleEditActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 17);
                    break;
            }
        }
    };

    private View.OnClickListener headListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Message 0 closes both background dialogs first, so each option below runs with them
            // dismissed.
            handler.sendEmptyMessage(0);
            switch (v.getId()) {
                case R.id.tv_dialog_delete:
                    deleteHeadImage();
                    break;
                case R.id.tv_dialog_camera:
                    pic = FileUtil.getImgPath(System.currentTimeMillis() + "");
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                    // Request 10: the photo written to pic is sent to cropping in
                    // onActivityResult.
                    startActivityForResult(getImageByCamera, 10);
                    break;
                case R.id.tv_dialog_photo:
                    Intent intent = new Intent(NewArticleEditActivity.this, AlbumActivity.class);
                    // Album result for the background returns with result code 12 and is sent to
                    // cropping.
                    startActivityForResult(intent, 11);
                    break;
                case R.id.tv_dialog_default:
                    Intent i = new Intent(NewArticleEditActivity.this, DefaultImageActivity.class);
                    startActivityForResult(i, 15);
                    break;
                case R.id.tv_dialog_reload:
                    // Retries the upload of the last cropped local file kept in articleBgUrl.
                    uploadImage(articleBgUrl);
                    break;
                case R.id.tv_dialog_replace:
                    // Reopens the background picker through message 1.
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the delete dialog whichever button was pressed.
            handler.sendEmptyMessage(3);
            switch (v.getId()) {
                case R.id.tv_dialog_delete:
                    mEditorFragment.deleteImage(imageId);
                    // Dropping the id from imageUrls keeps a failed or pending image from blocking
                    // the next upload.
                    imageDelete(imageId);
                    break;
            }
        }
    };

    /**
     * Clears the background to an empty string rather than null, so upload still sends an empty
     * background field. It also drops the upload state, so a failed background no longer blocks
     * saving.
     */
    private void deleteHeadImage() {
        bgUrl = "";
        // With the local file forgotten, the reload option has nothing to retry.
        articleBgUrl = null;
        mEditorFragment.setHeadImage(bgUrl);
        imageUrls.remove("headImage");
    }

    private View.OnClickListener exitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Leaves without saving anything.
                case R.id.tv_dialog_exit:
                    exitDialog.dismiss();
                    finish();
                    break;
                case R.id.tv_dialog_save:
                    // Saves as a draft for a new or draft article and as a modification for a
                    // published one. keyCode 0 keeps setContent from reopening this dialog, and
                    // isExit makes a successful draft save finish the activity.
                    isExit = true;
                    isAuto = false;
                    if (articleApi == null) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    keyCode = 0;
                    checkTitle();
                    break;
            }
        }
    };

    private View.OnClickListener noBgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            noBgDialog.dismiss();
            switch (v.getId()) {
                case R.id.tv_dialog_upload:
                    // upload proceeds only while the loading dialog shows, so it is shown first;
                    // the article is then sent without a background.
                    loadingDialog.show();
                    upload();
                    break;
                case R.id.tv_dialog_add_bg:
                    dialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setAutoTitle(String title) {
        // Stores the title without starting the save chain; autoSave relies on these stored
        // values.
        this.title = title;
    }

    @Override
    public void setAutoSubTitle(String subTitle) {
        this.secondTitle = subTitle;
    }

    /**
     * Skipped while the loading dialog is showing or a publish is under way, so an auto save
     * cannot change type or isExit mid-way through a manual save or publish.
     */
    @Override
    public void autoSave(String content) {
        if (!loadingDialog.isShowing() && !noBgDialog.isShowing() && !isPublishing) {
            isExit = false;
            type = 0;
            keyCode = 0;
            isAuto = true;
            // Calls setContent directly, skipping the title and subtitle requests, so the values
            // stored by setAutoTitle and setAutoSubTitle are what gets saved.
            setContent(content);
        }
    }

    @Override
    public void finish() {
        // Result 22 is set on every finish, whether or not anything was saved.
        setResult(22);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked before request codes: 15 carries an image URL under "di" that
        // is sent for cropping, 14 a cropped file path under "cl", and 12 an album path under
        // "Rp".
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            Intent intent = new Intent(NewArticleEditActivity.this, ClipActivity.class);
            intent.putExtra("CP", url);
            // Every cropping request uses request code 12 with the same 0.8 extra.
            intent.putExtra("CPo", 0.8);
            startActivityForResult(intent, 12);
        } else if (resultCode == 14) {
            // The cropped background is uploaded at once, and its path is kept for the reload
            // option.
            articleBgUrl = data.getStringExtra("cl");
            uploadImage(articleBgUrl);
        } else if (resultCode == 12) {
            // Album results for the background go to cropping; album results for request 17 are
            // content images and upload uncropped.
            if (17 != requestCode) {
                String url = data.getStringExtra("Rp");
                Intent intent = new Intent(NewArticleEditActivity.this, ClipActivity.class);
                intent.putExtra("CPo", 0.8);
                intent.putExtra("CP", url);
                startActivityForResult(intent, 12);
            } else {
                contentFileName = data.getStringExtra("Rp");
                uploadContentImage(contentFileName);
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Camera photo for the background goes to cropping before upload.
            Intent intent = new Intent(NewArticleEditActivity.this, ClipActivity.class);
            intent.putExtra("CPo", 0.8);
            intent.putExtra("CP", pic);
            startActivityForResult(intent, 12);
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // Content camera photo uploads directly from the path saved before the capture.
            uploadContentImage(contentFileName);
        }
    }

    /**
     * Posts the current title, subtitle, background and HTML after checking image upload states.
     * It is reached from setContent and, when a manual save is waiting on images, again after each
     * image finishes through message 5.
     */
    private void upload() {
        // Runs only for a manual save whose loading dialog is still showing, or for an automatic
        // save.
        if (loadingDialog.isShowing() || isAuto) {
            if (!isAuto) {
                // For a manual save, each image state decides the outcome in map order: failed
                // stops with an error toast, uploaded continues, and pending returns silently with
                // the loading dialog still up. For example, {headImage:1, img1:0} returns at img1;
                // once img1 reaches 1, message 5 re-runs the chain and this check passes.
                Iterator iterator = imageUrls.keySet().iterator();
                String id;
                while (iterator.hasNext()) {
                    id = (String) iterator.next();
                    if (imageUrls.get(id) == 2 && id.equals("headImage")) {
                        ToastUtil.getToastError("背景图片上传失败，请重新上传图片", NewArticleEditActivity.this);
                        loadingDialog.dismiss();
                        return;
                    }
                    if (imageUrls.get(id) == 2) {
                        ToastUtil.getToastError("正文图片上传失败，请重新上传图片", NewArticleEditActivity.this);
                        loadingDialog.dismiss();
                        return;
                    }
                    if (imageUrls.get(id) == 1) {
                        continue;
                    } else {
                        return;
                    }
                }
            }

            // This local map shadows the field map and holds only the request parameters.
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", token);
            // bgUrl is sent whenever it is not null, so the empty string left after deleting the
            // background is sent as is.
            if (bgUrl != null) {
                map.put("article_background_img", bgUrl);
            }
            if (!StringUtil.stringNotNullAndEmpty(title)) {
                title = "";
            }
            map.put("article_title", title);
            if (StringUtil.stringNotNullAndEmpty(secondTitle)) {
                map.put("article_subtitle", secondTitle);
            }
            map.put("article_type", type);
            map.put("unique_draft", time);
            map.put("article_html", articleHtml);
            String updateTime = System.currentTimeMillis() / 1000 + "";
            if (articleApi != null) {
                UPLOAD_URL = Config.URL_NOTIFY_ARTICLE;
            } else {
                UPLOAD_URL = Config.URL_ARTICLE_ADD;
            }
            // Any draft save uses the notify URL and first writes the draft locally with hasSync
            // 0, so automatic and failed saves still keep a local copy.
            if (type == 0) {
                UPLOAD_URL = Config.URL_NOTIFY_ARTICLE;
                // Replacing draftApi here also makes a new article pass the draftApi check of the
                // timer's auto-save in MyHandler.
                draftApi = new DraftApi();
                draftApi.setUniqueDraft(time);
                draftApi.setHasSync(0);
                draftApi.setImage(bgUrl);
                draftApi.setSubTitle(secondTitle);
                draftApi.setTitle(title);
                draftApi.setArticleHtml(articleHtml);
                draftApi.setUpdatedAt(updateTime);

                draftDao.saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), time);
            }
            // Automatic saves stop after the local write; only manual saves reach the server.
            if (!isAuto) {
                HTTPConfig.postAsync(UPLOAD_URL, map, new HTTPConfig.HttpResultListener() {
                    @Override
                    public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            loadingDialog.dismiss();
                            JSONObject resultJson = new JSONObject(resultString);
                            int code = resultJson.getInt("code");
                            String msg = resultJson.getString("msg");
                            if (code == 0) {
                                // Successful draft: the local copy is rewritten with hasSync 1
                                // before the toast.
                                if (type == 0) {
                                    draftApi.setHasSync(1);
                                    draftDao.saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), time);
                                    if (isExit == true) {
                                        sendMessage(7, getResources().getString(R.string.draft_upload_success));
                                        finish();
                                    } else {
                                        sendMessage(7, getResources().getString(R.string.draft_upload_success));
                                    }
                                } else {
                                    // Published or modified: the local draft is removed, and only
                                    // a new article opens the follow-up screen with the returned
                                    // articleId.
                                    draftDao.deleteDraft(time);
                                    sendMessage(7, msg);
                                    if (articleApi == null) {
                                        Intent intent = new Intent(NewArticleEditActivity.this, ArticleUploadActivity.class);
                                        intent.putExtra("a", resultJson.getJSONObject("data").getString("articleId"));
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            } else {
                                sendMessage(6, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the response cannot be read, a draft save still reports the
                            // draft success string because the local copy was written, while a
                            // publish reports a connection error.
                            if (type == 0) {
                                if (isExit == true) {
                                    sendMessage(7, getResources().getString(R.string.draft_upload_success));
                                    finish();
                                } else {
                                    sendMessage(7, getResources().getString(R.string.draft_upload_success));
                                }
                            } else {
                                sendMessage(6, getResources().getString(R.string.connect_err));
                            }
                        }

                    }
                });
            }

        }
    }

    /**
     * Wraps what and obj into a pooled Message so toasts requested from network callbacks run on
     * the handler's thread.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Starts the save chain by asking the fragment for the title. Every caller sets type, keyCode,
     * isExit and isAuto first, because setContent reads them at the end of the chain.
     */
    private void checkTitle() {
        mEditorFragment.getTitle();
    }

    @Override
    public void onEditorFragmentInitialized() {

    }

    /**
     * Pushes the values loaded in init into the editor; the background is set only when non-empty.
     */
    private void contentInit() {
        mEditorFragment.setTitle(title);
        mEditorFragment.setSecondTitle(secondTitle);
        mEditorFragment.setContent(articleHtml);
        if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
            mEditorFragment.setHeadImage(bgUrl);
        }
    }

    @Override
    public void onAddMediaClicked() {
        addContentImageDialog.show();
    }

    /**
     * With a background, message 11 opens the delete/reload/replace menu; without one, message 1
     * opens the picker.
     */
    @Override
    public void onHeadImageClick() {
        if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
            handler.sendEmptyMessage(11);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onImageClick(String id) {

    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // Publishing requires a non-empty title: the chain stops here with a toast, and
        // isPublishing is cleared so auto saves resume. Draft saves accept an empty title, which
        // upload sends as an empty string.
        if (type != 0 && !StringUtil.stringNotNullAndEmpty(title)) {
            isPublishing = false;
            Toast.makeText(NewArticleEditActivity.this, R.string.err_article_name, Toast.LENGTH_SHORT).show();
        } else {
            if (mEditorFragment != null) {
                mEditorFragment.getSecondTitle();
            }
        }
    }

    @Override
    public void setSubTitle(String subTitle) {
        this.secondTitle = subTitle;
        if (mEditorFragment != null) {
            mEditorFragment.getContent();
        }
    }

    @Override
    public void setContent(String content) {
        // Local image paths in the HTML are swapped for their uploaded URLs from map, so images
        // still uploading keep their local path.
        articleHtml = content;
        articleHtml = StringUtil.getHtmlReplaceUrl(articleHtml, map);
        // Dialog work runs through runOnUiThread, so this method can be entered from autoSave or a
        // fragment callback on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPublishing = false;
                // An exit request from the back key or the left button ends at the exit dialog;
                // its save button restarts the chain with keyCode 0.
                if (isExit && keyCode != 0) {
                    exitDialog.show();
                } else {
                    // Drafts go straight to upload; auto saves skip the loading dialog and pass
                    // upload's guard through isAuto.
                    if (type == 0) {
                        if (!isAuto) {
                            loadingDialog.show();
                        }
                        upload();
                    } else {
                        //noBgDialog
                        if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
                            loadingDialog.show();
                            upload();
                        } else {
                            noBgDialog.show();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void imageDelete(String id) {
        // With the id forgotten, upload no longer waits for or rejects that image.
        imageUrls.remove(id);
    }

    @Override
    public void imageDialog(String id) {
        // Stored for imageClick, which deletes this id when the user confirms.
        imageId = id;
        sendMessage(10, null);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. If it has been collected,
     * the null dereference inside the try is caught and the message is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<NewArticleEditActivity> reference;

        MyHandler(NewArticleEditActivity activity) {
            reference = new WeakReference<NewArticleEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                NewArticleEditActivity activity = reference.get();
                // Only messages 6 and 7 carry a String; for the others obj is null and the cast
                // still succeeds.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        activity.dialog.dismiss();
                        activity.headImageDeleteClickDialog.dismiss();
                        break;
                    case 1:
                        activity.dialog.show();
                        break;
                    case 3:
                        activity.imageDeleteClickDialog.dismiss();
                        break;
                    case 4:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError("图片上传失败", activity);
                        break;
                    case 5:
                        // Arrives after each image upload succeeds. When a manual save is still
                        // waiting behind the loading dialog, asking for the content re-runs
                        // setContent and upload.
                        if (activity.loadingDialog.isShowing() && activity.mEditorFragment != null) {
                            activity.mEditorFragment.getContent();
                        }
                        break;
                    case 6:
                        // Toasts are suppressed for automatic saves.
                        if (!activity.isAuto) {
                            ToastUtil.getToastError(msgString, activity);
                            activity.isAuto = false;
                        }
                        break;
                    case 7:
                        if (!activity.isAuto) {
                            ToastUtil.getToastSuccess(msgString, activity);
                            activity.isAuto = false;
                        }
                        break;
                    // Auto save tick from timerTask. It only runs for an opened draft and never
                    // while a manual save shows the loading dialog or a publish is under way.
                    case 9:
                        if (!activity.loadingDialog.isShowing() && !activity.noBgDialog.isShowing() && !activity.isPublishing && activity.draftApi != null) {
                            activity.isExit = false;
                            activity.type = 0;
                            activity.keyCode = 0;
                            activity.isAuto = true;
                            activity.checkTitle();
                        }
                        break;
                    case 10:
                        activity.imageDeleteClickDialog.show();
                        break;
                    case 11:
                        activity.headImageDeleteClickDialog.show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the uploaded background in the editor; skipped when bgUrl is empty.
     */
    private void setHeadImage() {
        if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
            mEditorFragment.setHeadImage(bgUrl);
        }
    }

    /**
     * 更新图文混排编辑器中图片的src为网络链接
     */
    private void updateImage(String id, String url) {
        // Does nothing until both the id and the remote URL are present and the fragment is
        // attached.
        if (StringUtil.stringNotNullAndEmpty(id) && StringUtil.stringNotNullAndEmpty(url) && mEditorFragment != null) {
            mEditorFragment.updateImage(id, url);
        }
    }

    /**
     * 更新图文混排编辑器中图片的进度
     */
    private void updateImageProgress(String id, double progress) {
        if (StringUtil.stringNotNullAndEmpty(id) && mEditorFragment != null) {
            // new BigDecimal(double) takes the exact binary value before rounding to two places
            // half-up: 0.125 is exact and becomes 0.13, and 0.4567 becomes 0.46.
            BigDecimal b = new BigDecimal(progress);
            double p = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            mEditorFragment.updateProcess(id, p);
        }
    }

    /**
     * Uploads the background in two steps: the server returns a storage token and key for the
     * file's upload key, then the upload manager puts the file. State goes to 0 at once, to 1 with
     * bgUrl set on success, or to 2 with message 4 on a null response or any exception; bgUrl
     * keeps its old value until success.
     */
    private void uploadImage(final String fileName) {
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            // A missing file is ignored without touching any upload state.
            if (file.exists()) {
                String key = StringUtil.getUploadKey(fileName);
                imageUrls.put("headImage", 0);
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String k = resultJson.getJSONObject("data").getString("key");
                            uploadManager.put(file, k, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (response != null) {
                                        // The stored background URL is a fixed image host prefix
                                        // plus the storage key.
                                        bgUrl = "https://images.example/" + key;
                                        setHeadImage();
                                        imageUrls.put("headImage", 1);
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        imageUrls.put("headImage", 2);
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageUrls.put("headImage", 2);
                            handler.sendEmptyMessage(4);
                        }
                    }
                });
            }
        }
    }


    /**
     * The image appears in the editor at once under a generated id with its local path; on success
     * its src is replaced by the remote URL, and map records local to remote so setContent
     * rewrites the saved HTML.
     */
    private void uploadContentImage(final String url) {
        if (StringUtil.stringNotNullAndEmpty(url)) {
            final File file = new File(url);
            if (file.exists()) {
                final String id = "img" + System.currentTimeMillis();
                addImage(url, id);
                // Marked pending before the token request, so a manual save started now waits for
                // this image.
                imageUrls.put(id, 0);
                String key = StringUtil.getUploadKey(url);
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String k = resultJson.getJSONObject("data").getString("key");
                            // Progress starts at 0.0 before the put because the progress callback
                            // unboxes the stored value.
                            progressMap.put(id, 0.0);
                            uploadManager.put(file, k, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (response != null) {
                                        String u = "https://images.example/" + key;
                                        updateImage(id, u);
                                        map.put(url, u);
                                        imageUrls.put(id, 1);
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        imageUrls.put(id, 2);
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }, new UploadOptions(null, null, false,
                                    new UpProgressHandler() {
                                        public void progress(String key, double percent) {
                                            double p = progressMap.get(id);
                                            // Only increases are forwarded; e.g. after 0.5, a
                                            // later 0.4 is ignored.
                                            if (p < percent) {
                                                p = percent;
                                                progressMap.put(id, p);
                                                updateImageProgress(id, percent);
                                            }
                                        }
                                    }, null));
                        } catch (Exception e) {
                            imageUrls.put(id, 2);
                            handler.sendEmptyMessage(4);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void addImage(String url, String id) {
        // A null or empty path adds nothing to the editor.
        if (url != null && !url.equals("")) {
            mEditorFragment.addImage(id, url);
        }
    }
}
