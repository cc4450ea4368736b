/*
 * Hosts a rich-text article editor, uploads its images, and saves drafts or publishes the article.
 * A Save or Publish request starts a callback chain: checkTitle asks the editor fragment for the
 * title, setTitle asks for the subtitle, setSubTitle asks for the content, and setContent decides
 * whether to finish, ask before exiting, or call upload. Body and head images are sent in two
 * steps: a token is fetched from the server, then the file goes to the upload manager. Results
 * come back through a Handler as numbered messages. The flags isExit, isAuto, isPublishing, type
 * and keyCode are shared by the whole chain, so each entry point sets them before calling
 * checkTitle.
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
import android.widget.Toast;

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
import editor.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.ToastUtil;

/**
 * Implements the editor fragment's listener, so most of the public overrides below are callbacks
 * from the editor rather than calls made from this class.
 */
public class NewWritingActivity extends BaseActivity implements EditorFragmentAbstract.EditorFragmentListener {

    private EditorFragmentAbstract mEditorFragment; // 富文本编辑器
    private Dialog loadingDialog; // 上传的等待对话框
    private Dialog addContentImageDialog; // 添加正文图片
    private Dialog exitDialog; // 退出对话框
    private Dialog noBgDialog; // 没有背景图的弹出框
    private Dialog imageDeleteClickDialog; // 弹出删除对话框
    private Dialog dialog; // 更换背景图的弹出框
    private Dialog headImageDeleteClickDialog;
    private View photoView, cameraView, cancelView, defaultView; // 更换背景图的选项
    private View contentDialogCancel, contentDialogCamera, contentDialogGallery;
    private View left, saveView, uploadView, top; // 顶部选项
    private View noBgDialogCancelView;
    private View exitLeft, exitRight; // 退出对话框
    private View imageClickDelete, imageClickCancel;
    private View headImageClickCancel, headImageClickReplace, headImageClickReload, headImageClickDelete;
    private View uloadView, addView; // 没有背景图的弹出框
    /**
     * The web view inside the editor fragment; its scroll position decides whether the top bar is
     * shown.
     */
    private EditorWebView webView;
    private UploadManager uploadManager; // 七牛上传的管理器
    /**
     * Remote URL of the uploaded head image. null means none was set, and upload then leaves it
     * out of the request. An empty string means it was deleted, and it is still sent.
     */
    private String bgUrl; // 上传之后背景的路径
    /**
     * Local path of the last cropped head image; the reload option uploads this path again.
     */
    private String articleBgUrl; // 封面图片
    private String title; // 文章标题
    private String secondTitle; // 文章副标题
    private String token; // TokenTOken
    /**
     * Draft id: seconds since the epoch, as a string, taken in init and restored across
     * recreation. The same value is used as the unique_draft parameter and as the local draft key.
     */
    private String time; // 草稿的id
    private String articleHtml; // 文章内容的html
    /**
     * Static, so the camera output path for a body image outlives the instance that started the
     * camera and is read back in onActivityResult.
     */
    private static String contentFileName;
    private String pic; // 拍照背景图的路径
    private boolean isExit = false; // 是否退出
    private boolean isAuto = false; // 是否自动保存
    /**
     * Set while a publish chain runs, so autoSave does not overwrite its flags. Cleared when the
     * chain reaches setContent or fails on an empty title.
     */
    private boolean isPublishing = false; // 发布的检查链是否进行中
    /**
     * A nonzero value means the chain was started as an exit (Back key or left button); setContent
     * then finishes or shows the exit dialog instead of saving.
     */
    private int keyCode; // 监听手机键盘返回值
    private DraftApi draftApi;
    private DraftDao draftDao; // 草稿的管理器
    /**
     * Upload state of each body image id: 0 while uploading, 1 when done, 2 when failed. upload
     * waits on 0 and aborts on 2.
     */
    private Map<String, Integer> imageUrls; // 正文中图片的回调状态
    /**
     * Maps a local image file path to its uploaded URL; setContent uses it to swap local paths in
     * the HTML for remote ones.
     */
    private Map<String, String> map; // 图片的url
    /**
     * Highest progress reported so far for each body image id, so progress shown in the editor
     * never moves backwards.
     */
    private Map<String, Double> progressMap; // 照片上传的进度
    /**
     * Parameters parsed from the logged-in user's link; its "id" entry is the user key under which
     * drafts are stored.
     */
    private HashMap<String, Object> hashMap; //用户信息的请求
    private String imageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_write);
        findViews();
        setAction();
        init();
        // Runs after init, which has already assigned a fresh time, so a restored id overrides it
        // and the recreated screen keeps writing to the same draft.
        if(savedInstanceState != null && savedInstanceState.getString("time") != null){
            time = savedInstanceState.getString("time");
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the editor fragment is kept; findViews reads its web view, so the fragment must
        // attach before findViews runs.
        if(fragment instanceof EditorFragmentAbstract){
            mEditorFragment = (EditorFragmentAbstract) fragment;
        }
    }

    /**
     * Builds every dialog up front and caches the views that its buttons use. init later attaches
     * listeners to these views, so this method must run before init.
     */
    @Override
    public void findViews() {
        // 创建等待弹出框
        loadingDialog = DialogUtil.createArticleLoadingDialog(this);
        // 添加正文图片
        addContentImageDialog = DialogUtil.showDialog(this);
        contentDialogCancel = addContentImageDialog.findViewById(R.id.tv_dialog_cancel);
        contentDialogCamera = addContentImageDialog.findViewById(R.id.tv_dialog_camera);
        contentDialogGallery = addContentImageDialog.findViewById(R.id.tv_dialog_photo);
        // 创建背景弹出框
        dialog = DialogUtil.showBgDialog(this);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        defaultView = dialog.findViewById(R.id.tv_dialog_default);
        // 获取顶部View
        left = findViewById(R.id.tv_write_left);
        top = findViewById(R.id.fl_new_write_top);
        saveView = findViewById(R.id.tv_write_save);
        uploadView = findViewById(R.id.tv_write_create);
        // 创建退出对话框
        exitDialog = DialogUtil.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        // 创建图片不存在弹出框
        noBgDialog = DialogUtil.createNoBgDialog(this);
        uloadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView = noBgDialog.findViewById(R.id.tv_dialog_cancel);
        // 获取WebView
        webView = mEditorFragment.getWebView();

        webView.setOnCustomScroolChangeListener(new EditorWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // The top bar shows only while the page is scrolled less than two thirds of the
                // device width. For example, a width of 1080 gives 1080*2/3 = 720 in integer math,
                // so t = 719 shows the bar and t = 720 hides it.
                if(t < DeviceUtil.getDeviceWidth(NewWritingActivity.this)*2/3){
                    if(top != null){
                        top.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(top != null){
                        top.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // 创建图片delete
        imageDeleteClickDialog = DialogUtil.createImageClickDialog(this);
        imageClickCancel = imageDeleteClickDialog.findViewById(R.id.tv_dialog_cancel);
        imageClickDelete = imageDeleteClickDialog.findViewById(R.id.tv_dialog_delete);
        // 创建头图delete
        headImageDeleteClickDialog = DialogUtil.createWhiteImageClickDialog(this);
        headImageClickCancel = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_cancel);
        headImageClickDelete = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_delete);
        headImageClickReload = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_reload);
        headImageClickReplace = headImageDeleteClickDialog.findViewById(R.id.tv_dialog_replace);
    }

    @Override
    public void setAction() {
        left.setOnClickListener(topClick);
        saveView.setOnClickListener(topClick);
        uploadView.setOnClickListener(topClick);
    }

    /**
     * Creates the draft store, maps, draft id and upload manager, then wires the dialog buttons.
     * It needs the views found by findViews. It reads the login user's link; a null user would
     * throw here.
     */
    @Override
    public void init() {
        draftDao = new DraftDao(this);
        map = new HashMap<>();
        progressMap = new HashMap<>();
        // For example, 1700000000123 ms gives "1700000000"; whole seconds make the string both the
        // draft id and its key.
        time = System.currentTimeMillis() / 1000 + "";
        token = UserDao.getToken(this);
        uploadManager = new UploadManager();

        contentDialogCancel.setOnClickListener(listener);
        contentDialogCamera.setOnClickListener(listener);
        contentDialogGallery.setOnClickListener(listener);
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
        // The fixed camera output path for head images; every head photo overwrites the same file.
        pic = FileUtil.getImgPath("image");
        imageUrls = new HashMap<>();

        // 解析登录用户链接中的参数
        User user = UserDao.getLoginUser(this);
        String link = user.getLink();
        hashMap = SchemeUtil.getUrlMap(link);
    }

    /**
     * 头图的直接删除
     */
    private void deleteHeadImage(){
        bgUrl = "";
        articleBgUrl = null;
        mEditorFragment.setHeadImage(bgUrl);
        // Removes any head-image entry from the upload-state map, so upload does not wait on it or
        // fail because of it.
        imageUrls.remove("headImage");
    }

    /**
     * Buttons of the add-body-image dialog. The dialog is dismissed first for every button,
     * including Cancel, which has no case of its own.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addContentImageDialog.dismiss();
            switch (v.getId()){
                case R.id.tv_dialog_camera:
                    // Each camera shot gets a new file named after the current millis. The path is
                    // kept in the static field so that request 16 can upload it.
                    contentFileName = FileUtil.getImgPath(System.currentTimeMillis()+"");
                    Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(contentFileName)));
                    // Request 16 means a body image from the camera; onActivityResult uploads it
                    // directly, without cropping.
                    startActivityForResult(getImageByCamera, 16);
                    break;
                case R.id.tv_dialog_photo:
                    Intent intent = new Intent(NewWritingActivity.this, AlbumActivity.class);
                    // Request 17 means a body image from the album. onActivityResult checks for it
                    // so that album results skip the crop step used for head images.
                    startActivityForResult(intent, 17);
                    break;
            }
        }
    };

    @Override
    public void onAddMediaClicked() {
        addContentImageDialog.show();
    }

    /**
     * Buttons of the background chooser and the head-image options dialog. Message 0 first closes
     * both dialogs for any button; Replace then reopens the chooser through message 1.
     */
    private View.OnClickListener headListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(0);
            Intent intent;
            switch (v.getId()){

                case R.id.tv_dialog_delete:
                    deleteHeadImage();
                    break;
                case R.id.tv_dialog_camera:
                    Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                    // Request 10 means a head image from the camera, written to pic.
                    // onActivityResult sends it to the crop screen with request 12.
                    startActivityForResult(getImageByCamera, 10);
                    break;
                case R.id.tv_dialog_photo:
                    intent = new Intent(NewWritingActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 11);
                    break;
                case R.id.tv_dialog_default:
                    intent = new Intent(NewWritingActivity.this, DefaultImageActivity.class);
                    startActivityForResult(intent, 15);
                    break;
                case R.id.tv_dialog_reload:
                    // Uploads the last cropped head image file again; uploadImage does nothing if
                    // the path is empty or the file is gone.
                    uploadImage(articleBgUrl);
                    break;
                case R.id.tv_dialog_replace:
                    handler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    /**
     * Called from the editor when the head image is tapped. With a background already uploaded it
     * offers the delete/reload/replace options (message 11); otherwise it opens the background
     * chooser (message 1).
     */
    @Override
    public void onHeadImageClick() {
        if(StringUtil.stringNotNullAndEmpty(bgUrl)){
            handler.sendEmptyMessage(11);
        }else{
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onImageClick(String id) {
    }

    /**
     * Buttons of the body-image delete dialog. Delete removes the image from the editor and from
     * the upload-state map, so a pending save no longer waits on that image.
     */
    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessage(3);
            switch (v.getId()){
                case R.id.tv_dialog_delete:
                    // imageId was stored by imageDialog when the dialog was opened.
                    mEditorFragment.deleteImage(imageId);
                    imageDelete(imageId);
                    break;
            }
        }
    };

    @Override
    public void imageDelete(String id) {
        imageUrls.remove(id);
    }

    /**
     * Keeps the tapped image id for the delete button, then shows the dialog through the handler
     * (message 10).
     */
    @Override
    public void imageDialog(String id) {
        imageId = id;
        sendMessage(10, null);
    }

    /**
     * Top bar actions. Each one resets isAuto and sets the flags that setContent reads, then
     * starts the chain. The left button sets keyCode to Back so it behaves exactly like the Back
     * key.
     */
    private View.OnClickListener topClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAuto = false;
            switch (v.getId()){
                case R.id.tv_write_left:
                    keyCode = KeyEvent.KEYCODE_BACK;
                    isExit = true;
                    checkTitle();
                    break;
                case R.id.tv_write_save:
                    // Save shows the loading dialog before the chain, because upload returns early
                    // unless that dialog is showing or the save is automatic.
                    loadingDialog.show();
                    isExit = false;
                    type = 0;
                    keyCode = 0;
                    checkTitle();
                    break;
                case R.id.tv_write_create:
                    // Publish sets isPublishing so an auto save cannot reset type to 0 while the
                    // chain runs; a missing title is checked in setTitle.
                    isPublishing = true;
                    type = 1;
                    keyCode = 0;
                    isExit = false;
                    checkTitle();
                    break;
            }
        }
    };

    /**
     * Sends the article to the server, or stores the draft locally for an auto save. It runs again
     * each time a body image finishes (message 5 leads to getContent, then setContent, then here),
     * so it returns quietly while any image is still uploading.
     */
    private void upload(){
        // A user-started save keeps the loading dialog open until it finishes; if the dialog was
        // closed (for example by an image failure), the pending request is dropped.
        if(!loadingDialog.isShowing() && !isAuto){
            return;
        }
        if(!isAuto){
            // Only manual saves check image states. The first failed image stops the save with an
            // error naming the head or body image. The first image still at 0 returns without
            // closing the dialog, and the save resumes when that image completes.
            for(String id : imageUrls.keySet()){
                if(imageUrls.get(id) == 2){
                    if(id.equals("headImage")){
                        ToastUtil.getToastError("背景图片上传失败，请重新上传图片", this);
                    }else{
                        ToastUtil.getToastError("正文图片上传失败，请重新上传图片", this);
                    }
                    loadingDialog.dismiss();
                    return;
                }else if(imageUrls.get(id) == 1){
                    // 已上传完成，继续检查下一张
                }else{
                    // 仍在上传中，等待上传完成
                    return;
                }
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        if(bgUrl != null){
            map.put("article_background_img", bgUrl);
        }
        // A null or empty title is sent as an empty string. The subtitle is left out when it is
        // empty.
        if(!StringUtil.stringNotNullAndEmpty(title)){
            title = "";
        }
        map.put("article_title", title);
        if(StringUtil.stringNotNullAndEmpty(secondTitle)){
            map.put("article_subtitle", secondTitle);
        }
        map.put("article_type", type);
        map.put("unique_draft", time);
        map.put("article_html", articleHtml);

        // Drafts are written locally with hasSync 0 before any request, so an auto save, or a post
        // that then fails, still leaves a local copy.
        if (type == 0){
            draftApi = new DraftApi();
            draftApi.setUniqueDraft(time);
            draftApi.setHasSync(0);
            draftApi.setImage(bgUrl);
            draftApi.setSubTitle(secondTitle);
            draftApi.setTitle(title);
            draftApi.setArticleHtml(articleHtml);
            draftApi.setUpdatedAt((System.currentTimeMillis() / 1000 + ""));
            draftDao.saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), time);
        }

        // Auto saves stop after the local write; only user-started actions post to the server.
        if(!isAuto){
            HTTPConfig.postAsync(Config.URL_ARTICLE_ADD, map, new HTTPConfig.HttpResultListener() {
                @Override
                public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        // code 0 is success. For a draft, the server's updatedAt is written into
                        // the local copy and the copy is marked synced. For a publish, the
                        // returned articleId is passed as extra "a" to the next screen and this
                        // screen closes.
                        if(code == 0){
                            if(type == 0){
                                String updatedAt = resultJson.getJSONObject("data").getString("updatedAt");
                                draftApi.setUpdatedAt(updatedAt);
                                draftApi.setHasSync(1);
                                draftDao.saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), time);

                                // When the save was started from the exit dialog, the activity
                                // closes once the draft is synced.
                                if(isExit){
                                    sendMessage(8, getResources().getString(R.string.draft_upload_success));
                                    finish();
                                }else{
                                    sendMessage(8, getResources().getString(R.string.draft_upload_success));
                                }
                            }else{
                                sendMessage(8, msg);
                                Intent intent = new Intent(NewWritingActivity.this, ArticleUploadActivity.class);
                                intent.putExtra("a", resultJson.getJSONObject("data").getString("articleId"));
                                startActivity(intent);
                                finish();
                            }
                        }else{
                            sendMessage(6, msg);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        if(type == 0){
                            if(isExit){
                                sendMessage(8, getResources().getString(R.string.draft_upload_success));
                                finish();
                            }else{
                                sendMessage(8, getResources().getString(R.string.draft_upload_success));
                            }
                        }else{
                            sendMessage(6, getResources().getString(R.string.connect_err));
                        }
                    }
                }
            });
        }

    }

    /**
     * Sends a numbered message with an optional payload to the main-thread handler; cases 6 and 8
     * read the payload as the toast text.
     */
    private void sendMessage(int what, Object o){
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Starts the chain; the fragment answers asynchronously through setTitle.
     */
    private void checkTitle(){
        mEditorFragment.getTitle();
    }

    @Override
    public void onEditorFragmentInitialized() {
        // Loads the asset example-content.html into the editor as its initial body, with an empty
        // title.
        String demoHtml = Utils.getHtmlFromFile(this, "example-content.html");
        String demoTitle = "";
        mEditorFragment.setTitle(demoTitle);
        mEditorFragment.setContent(demoHtml);
    }

    /**
     * First step of the chain. A publish with an empty title stops here with a toast, unless the
     * user is exiting; every other case asks the fragment for the subtitle.
     */
    @Override
    public void setTitle(String title){
        this.title = title;
        if(type != 0 && !StringUtil.stringNotNullAndEmpty(title) && !isExit){
            isPublishing = false;
            Toast.makeText(this, R.string.err_article_name, Toast.LENGTH_SHORT).show();
        }else{
            if(mEditorFragment != null){
                mEditorFragment.getSecondTitle();
            }
        }
    }

    @Override
    public void setSubTitle(String subTitle){
        secondTitle = subTitle;
        if(mEditorFragment != null){
            mEditorFragment.getContent();
        }

    }

    /**
     * Called by the editor with the current content. It sets flags for a silent local draft save
     * and skips straight to setContent, so the title and subtitle come from setAutoTitle and
     * setAutoSubTitle instead of the chain.
     */
    @Override
    public void autoSave(String content) {
        // Skipped while a user-started save or publish is under way, so its flags are not
        // overwritten.
        if(!loadingDialog.isShowing() && !noBgDialog.isShowing() && !isPublishing){
            isExit = false;
            type = 0;
            keyCode = 0;
            isAuto = true;
            setContent(content);
        }
    }

    @Override
    public void setAutoTitle(String title) {
        this.title = title;
    }

    @Override
    public void setAutoSubTitle(String subtitle) {
        secondTitle = subtitle;
    }

    /**
     * Last step of the chain. Local image paths in the HTML are replaced with uploaded URLs from
     * map, then the decision runs on the UI thread, because it shows dialogs or finishes the
     * activity.
     */
    @Override
    public void setContent(String content) {
        articleHtml = content;
        articleHtml = StringUtil.getHtmlReplaceUrl(articleHtml, map);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPublishing = false;
                // Exiting with no title, subtitle or body closes the screen without asking;
                // exiting with anything written shows the exit dialog instead.
                if(keyCode != 0 && isExit && !StringUtil.stringNotNullAndEmpty(title)
                        && !StringUtil.stringNotNullAndEmpty(secondTitle)
                        && ! StringUtil.stringNotNullAndEmpty(articleHtml)){
                    finish();
                }else if(isExit && keyCode != 0){
                    exitDialog.show();
                }else{
                    if(type == 0){
                        if(!isAuto){
                            loadingDialog.show();
                        }
                        upload();
                    }else{
                        // A publish with no uploaded background first asks through noBgDialog;
                        // that dialog's upload button calls upload without a background.
                        if(!StringUtil.stringNotNullAndEmpty(bgUrl)){
                            noBgDialog.show();
                        }else{
                            loadingDialog.show();
                            upload();
                        }
                    }
                }
            }
        });
    }

    /**
     * Records isExit and the key code for every key before dispatching. Back runs the chain, so
     * setContent can choose between finishing and the exit dialog. Enter inserts a line break in
     * the editor, and both keys are reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        isExit = true;
        this.keyCode = keyCode;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkTitle();
            ret = false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && mEditorFragment != null) {
            mEditorFragment.addBr();
            ret = false;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Exit dialog buttons. Save sets isExit with keyCode 0, so setContent takes the save path, and
     * upload closes the screen once the server confirms the draft.
     */
    private View.OnClickListener exitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_dialog_exit:
                    exitDialog.dismiss();
                    finish();
                    break;
                case R.id.tv_dialog_save:
                    isAuto = false;
                    isExit = true;
                    type = 0;
                    keyCode = 0;
                    checkTitle();
                    break;
            }
        }
    };

    /**
     * Buttons of the no-background dialog. Upload publishes without a background, Add opens the
     * background chooser, and Cancel only dismisses the dialog.
     */
    private View.OnClickListener noBgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            noBgDialog.dismiss();
            switch (v.getId()){
                case R.id.tv_dialog_upload:
                    loadingDialog.show();
                    upload();
                    break;
                case R.id.tv_dialog_add_bg:
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Handles the numbered messages on the main thread. It holds the activity through a
     * WeakReference, so queued messages do not keep a closed screen alive. A collected activity
     * makes the field access throw, which the catch block absorbs.
     */
    private static class MyHandler extends Handler{
        WeakReference<NewWritingActivity> reference;

        MyHandler(NewWritingActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            try{
                NewWritingActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what){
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
                    // A body image finished. Re-running the content step resumes a save that was
                    // waiting for it, but only while a user save holds the loading dialog open.
                    case 5:
                        if(activity.loadingDialog.isShowing() && activity.mEditorFragment != null){
                            activity.mEditorFragment.getContent();
                        }
                        break;
                    case 6:
                        if(!activity.isAuto){
                            ToastUtil.getToastError(msgString, activity);
                            activity.isAuto = false;
                        }
                        break;
                    case 7:
                        activity.loadingDialog.dismiss();
                        break;
                    case 8:
                        if(!activity.isAuto){
                            ToastUtil.getToastSuccess(msgString, activity);
                            activity.isAuto = false;
                        }
                        break;
                    // Starts an auto-save chain through checkTitle, but only when no user save is
                    // in progress.
                    case 9:
                        if(!activity.loadingDialog.isShowing()){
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
            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }
    /**
     * Created once per activity and bound to the main looper, so upload callbacks can post to it
     * from any thread.
     */
    private Handler handler = new MyHandler(this);

    /**
     * 更新背景图的处理
     */
    private void setHeadImage(){
        if(StringUtil.stringNotNullAndEmpty(bgUrl)){
            mEditorFragment.setHeadImage(bgUrl);
        }
    }

    /**
     * 更新正文图片
     * @param id
     * @param imageUrl
     */
    private void updateImage(String id, String imageUrl){
        if(StringUtil.stringNotNullAndEmpty(id) && StringUtil.stringNotNullAndEmpty(imageUrl)){
            if(mEditorFragment != null){
                mEditorFragment.updateImage(id, imageUrl);
            }
        }

    }

    /**
     * 更新正文图片的process
     * @param id
     * @param process
     */
    private void updateImageProgress(String id, double process){
        if(StringUtil.stringNotNullAndEmpty(id)){
            if(mEditorFragment != null) {
                BigDecimal bigDecimal = new BigDecimal(process);
                double round = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                mEditorFragment.updateProcess(id, round);
            }
        }

    }

    /**
     * 上传背景图
     * @param file
     */
    private void uploadImage(String file){
        // 判断文件是否存在
        if(StringUtil.stringNotNullAndEmpty(file)) {
            final File pic = new File(file);
            if (pic.exists()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", UserDao.getToken(this));
                // The key request is made unique by prefixing the current millis to the path; the
                // key actually used is the one the server returns.
                String key = StringUtil.getUploadKey(System.currentTimeMillis() + file);
                map.put("key", key);
                loadingDialog.show();
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            org.json.JSONObject resultJson = new org.json.JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String key = resultJson.getJSONObject("data").getString("key");
                            uploadManager.put(pic, key, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if(response != null){
                                        bgUrl = "https://images.example/" + key;
                                        setHeadImage();
                                        handler.sendEmptyMessage(7);
                                    }else{
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }, null);
                        } catch (Exception e){
                            e.printStackTrace();
                            handler.sendEmptyMessage(4);
                        }

                    }
                });
            }
        }

    }

    private int type; // 上传的类型

    /**
     * 上传正文图片
     * @param file
     */
    private void uploadContentImage(String file){
        if(StringUtil.stringNotNullAndEmpty(file)){
            final String fileName = file;
            final File pic = new File(file);
            if(pic.exists()){
                // Ids are "img" plus the current millis, for example "img1700000000123"; two
                // images added in the same millisecond would share an id.
                final String id = "img" + System.currentTimeMillis();
                // add image
                addImage(file, id);
                imageUrls.put(id, 0);
                final String key = StringUtil.getUploadKey(System.currentTimeMillis() + file);
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try{
                            org.json.JSONObject resultJson = new org.json.JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String key = resultJson.getJSONObject("data").getString("key");
                            // Seeds the progress map before the upload starts, because the
                            // progress callback unboxes this entry.
                            progressMap.put(id, 0.);
                            // upload image
                            uploadManager.put(pic, key, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if(response != null){
                                        String url = "https://images.example/" + key;
                                        updateImage(id, url);
                                        map.put(fileName, url);
                                        imageUrls.put(id, 1);
                                        handler.sendEmptyMessage(5);
                                    }else{
                                        imageUrls.put(id, 2);
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                @Override
                                public void progress(String key, double percent) {
                                    double progress = progressMap.get(id);
                                    // Only rising values are forwarded: after 0.5, a later 0.4 is
                                    // ignored, so the bar in the editor never goes backwards.
                                    if(progress < percent) {
                                        progress = percent;
                                        progressMap.put(id, progress);
                                        updateImageProgress(id, percent);
                                    }
                                }
                            }, null));

                        } catch (Exception e){
                            imageUrls.put(id, 2);
                            handler.sendEmptyMessage(4);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 向WebView中添加图片
     * @param path
     */
    private void addImage(String path, String id){
        if(path != null && !path.equals("")){
            mEditorFragment.addImage(id, path);
        }
    }

    /**
     * Results are matched mostly on resultCode, which the app's own picker and crop screens set.
     * Code 15 is a default image, sent to cropping. Code 14 is a cropped head image, which is
     * uploaded. Code 12 is an album pick, which is cropped unless it came from request 17. Camera
     * results use requestCode with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 15){
            String image = data.getStringExtra("di");
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CP", image);
            // Each crop request passes 0.8 as extra "CPo" and the image path as "CP", and uses
            // request 12.
            intent.putExtra("CPo", .8);
            startActivityForResult(intent, 12);
        }else if(resultCode == 14){
            articleBgUrl = data.getStringExtra("cl");
            uploadImage(articleBgUrl);
        }else if(resultCode == 12){
            // An album pick for the background (request 11) goes through cropping; a body-image
            // pick (request 17) is uploaded as it is.
            if(17 != requestCode){
                String file = data.getStringExtra("Rp");
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("CPo", .8);
                intent.putExtra("CP", file);
                startActivityForResult(intent, 12);
            }else{
                contentFileName = data.getStringExtra("Rp");
                uploadContentImage(contentFileName);
            }
        }else if(requestCode == 10 && resultCode == RESULT_OK){
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CPo", .8);
            intent.putExtra("CP", pic);
            startActivityForResult(intent, 12);
        }else if(requestCode == 16 && resultCode == RESULT_OK){
            uploadContentImage(contentFileName);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the draft id, so that onCreate restores it after recreation and later saves update
        // the same draft instead of creating a new one.
        outState.putString("time", time);
        super.onSaveInstanceState(outState);
    }
}
