/*
 * Hosts a rich-text editor fragment for writing an article, and passes the editor's text, the
 * cover image and inline images to a presenter that saves drafts, publishes and uploads. Actions
 * that need the editor's current text (back, exit, save, publish) first record a mode in
 * pendingAction and then call saveEditor. When onContentReceived arrives, handleBackAction picks
 * what to do from that mode, and most paths end in uploadArticle, which calls
 * presenter.saveArticle. Image picks come back through onActivityResult, where coverPicking
 * decides whether the image becomes the cover or an inline image. The presenter reports back
 * through the view methods, such as onImageUploaded, onCoverUploaded and dismissLoading. A draft
 * is keyed by uniqueId, which is kept across instance-state saves.
 */
package com.orange.maichong.pages.articlewritingpage;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityWebWriteBinding;
import com.orange.maichong.editor.EditorFragmentAbstract;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import com.orange.maichong.pages.defaultimagepage.DefaultImageActivity;
import com.orange.maichong.pages.writingclasspage.WriteClassActivity;

public class ArticleWritingActivity extends BaseActivity implements View.OnClickListener, EditorFragmentAbstract.EditorListener, ArticleWriteContract.ArticleWriteView {

    private Dialog imageDialog;

    private View imageDialogCancelButton;

    private View imageDialogSureButton;//确定后显示链接输入框

    private Dialog linkDialog;//链接输入框

    private EditText linkInput;//链接输入

    private View linkDialogCancelButton;//链接输入框取消按钮

    private View linkDialogSureButton;//链接输入框确定按钮

    /**
     * Sent to saveArticle as-is; onModeChanged switches it between 0 and 1.
     */
    private int allowReprint = 1;

    /**
     * Holds the id of the inline image last tapped in the editor, not an article id; delete and
     * retry in onClick act on it.
     */
    private String articleId;

    /**
     * Set only by an explicit draft save; while it stays false, leaving the screen deletes the
     * draft stored under uniqueId.
     */
    private boolean draftSaved = false;

    /**
     * Shared between launching the camera and handling its result: the camera writes to this path,
     * and the result handler then uploads from it.
     */
    private String imagePath;

    private int style;

    private String content, title;

    /**
     * Chosen before saveEditor so that handleBackAction knows what the later content callback
     * should do; it is null until the first such action.
     */
    private UploadMode pendingAction;

    /**
     * Taken from the last onContentReceived; the exit dialog's save button only saves when it is
     * true.
     */
    private boolean imageUploadOk;

    private String backgroundImageUrl;// 背景图片url

    private int categoryId;

    private String categoryName;

    private Dialog operationDialog;//文章图片操作选项框

    private Dialog exitDialog;//离开提示框

    private Dialog pickerDialog;//图片选择器

    private Dialog loadingDialog;//loading

    private View cameraButton;//相机按钮

    private View photoButton;//图片按钮

    private View dialogCancelButton;//选择器取消按钮

    private View exitDialogCancelButton;//离开提示框取消按钮

    private View saveButton;//离开提示框保存按钮

    private View exitButton;//离开提示框离开按钮

    private View operationDeleteButton;//删除按钮

    private View operationCancelButton;//操作选项取消按钮

    private View operationRetryButton;//操作选项重新上传按钮

    private ActivityWebWriteBinding binding;

    private EditorFragmentAbstract editor;//富文本编辑器

    private Dialog titleLinkDialog;

    private EditText linkEdit, titleEdit;

    private View  titleDialogCancelButton, titleDialogSureButton;

    /**
     * Draft key; initListener sets it to the current time in whole seconds, for example 12345678
     * ms becomes "12345".
     */
    private String uniqueId;

    /**
     * True when the picker was opened for the cover, false for an inline image; onActivityResult
     * reads it to choose uploadCover or uploadImage.
     */
    private boolean coverPicking = false;

    private ArticleWriteContract.ArticleWritePresenter presenter;

    @Override
    public void attachPresenter(Object presenter) {
        bindPresenter((ArticleWriteContract.ArticleWritePresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_write);
        initView();
        initData();
        initListener();
        // The restore must run after initListener, because initListener always sets a fresh
        // timestamp id; in the other order a recreated screen would lose the draft it was editing.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("unique") != null) {
                uniqueId = savedInstanceState.getString("unique");
            }

        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the editor fragment when it attaches, and gives it the dark flag from the current
        // app theme.
        if (fragment instanceof EditorFragmentAbstract) {
            editor = (EditorFragmentAbstract) fragment;
            editor.setDarkTheme(Theme.DARK.equals(ThemeUtils.getTheme(this)));
        }
    }

    @Override
    public void initView() {

        //loading
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);

        //标题和链接输入框
        titleLinkDialog = DialogUtils.createLinkDialog(this);
        titleDialogCancelButton = titleLinkDialog.findViewById(R.id.tv_cancel);
        titleDialogSureButton = titleLinkDialog.findViewById(R.id.tv_sure);
        linkEdit = (EditText) titleLinkDialog.findViewById(R.id.et_link);
        titleEdit = (EditText) titleLinkDialog.findViewById(R.id.et_title);

        //图片选择器
        pickerDialog = DialogUtils.createPhotoDialog(this);
        dialogCancelButton = pickerDialog.findViewById(R.id.tv_dialog_cancel);
        cameraButton = pickerDialog.findViewById(R.id.tv_dialog_camera);
        photoButton = pickerDialog.findViewById(R.id.tv_dialog_photo);

        //离开提示框
        exitDialog = DialogUtils.createExitDialog(this);
        exitButton = exitDialog.findViewById(R.id.tv_dialog_exit);
        saveButton = exitDialog.findViewById(R.id.tv_dialog_save);
        exitDialogCancelButton = exitDialog.findViewById(R.id.tv_dialog_cancel);


        //文章图片操作选项框
        operationDialog = DialogUtils.createOptionDialog(this);
        operationCancelButton = operationDialog.findViewById(R.id.tv_dialog_cancel);
        operationDeleteButton = operationDialog.findViewById(R.id.tv_dialog_delete);
        operationRetryButton = operationDialog.findViewById(R.id.tv_dialog_retry);

        {
            // Import choice dialog: its confirm button closes it and opens the URL dialog.
            imageDialog = DialogUtils.createImageDialog(this);
            imageDialogCancelButton = imageDialog.findViewById(R.id.tv_cancel);
            imageDialogSureButton = imageDialog.findViewById(R.id.tv_sure);
            imageDialogCancelButton.setOnClickListener(this::onImageCancelClick);
            imageDialogSureButton.setOnClickListener(this::onImageLinkClick);
        }

        //链接输入框
        {
            linkDialog = DialogUtils.createUrlDialog(this);
            linkInput = (EditText) linkDialog.findViewById(R.id.et_link);
            linkDialogCancelButton = linkDialog.findViewById(R.id.tv_cancel);
            linkDialogSureButton = linkDialog.findViewById(R.id.tv_sure);
            linkDialogCancelButton.setOnClickListener(this::onLinkCancelClick);
            linkDialogSureButton.setOnClickListener(this::onLinkSureClick);
            linkDialog.setOnShowListener(this::onLinkDialogShow);
        }
    }

    private void onImageCancelClick(View v) {
        imageDialog.dismiss();
    }

    private void onImageLinkClick(View v) {
        imageDialog.dismiss();
        linkDialog.show();
    }

    private void onLinkCancelClick(View v) {
        linkDialog.dismiss();
        linkInput.setText("");
    }

    private void onLinkSureClick(View v) {
        // An empty input only shows an error toast and leaves the dialog open.
        String url = linkInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.getToastError("输入不能为空", ArticleWritingActivity.this);
        } else {
            // While the loading dialog is showing, automatic draft saves are skipped, so an import
            // is not overlapped by a background save.
            loadingDialog.show();
            linkDialog.dismiss();
            linkInput.setText("");
            presenter.importUrl(url);
        }
    }

    private void onLinkDialogShow(DialogInterface dialog) {
        //优先显示复制信息
        String clipboard = StringUtils.getClipboardText(this);
        if (StringUtils.isUrl(clipboard)) {
            linkInput.setText(clipboard);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        categoryName = "";
        presenter = new ArticleWritePresenterImpl(this);
        //以秒级时间戳作为草稿标识
        uniqueId = System.currentTimeMillis() / 1000 + "";
        dialogCancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        pickerDialog.findViewById(R.id.tv_dialog_default).setOnClickListener(this);
        operationDeleteButton.setOnClickListener(this);
        operationCancelButton.setOnClickListener(this);
        operationRetryButton.setOnClickListener(this);
        binding.tvWriteCreate.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        exitDialogCancelButton.setOnClickListener(this);
        // The back arrow uses the same exit flow as the hardware back key.
        binding.tvWriteLeft.setOnClickListener(this::onExitDraftClick);
        binding.tvWriteClass.setOnClickListener(this::openWriteClass);
        titleDialogCancelButton.setOnClickListener(this::onTitleCancelClick);
        titleDialogSureButton.setOnClickListener(this::onTitleSureClick);
        // The writing tip is shown only the first time this screen opens, because the key is
        // marked as shown right away.
        if (PrefUtils.isFirstTime(this, "writePb")) {
            binding.writeTip.setVisibility(View.VISIBLE);
            PrefUtils.markShown(this, "writePb");
        } else {
            binding.writeTip.setVisibility(View.GONE);
        }
    }

    private void onExitDraftClick(View v) {
        pendingAction = UploadMode.UPLOAD_DRAFT_EXIT;
        saveEditor();
    }

    private void openWriteClass(View v) {
        Intent intent = new Intent(this, WriteClassActivity.class);
        // Sends the current category under "li" and "ln"; onActivityResult reads the chosen one
        // back under the same keys.
        intent.putExtra("li", categoryId);
        intent.putExtra("ln", categoryName);
        startActivityForResult(intent, 0);
    }

    private void onTitleCancelClick(View v) {
        titleLinkDialog.dismiss();
        titleEdit.setText("");
        linkEdit.setText("");
    }

    private void onTitleSureClick(View v) {
        // Title and link are checked after trimming, but the editor receives the untrimmed text.
        if (!StringUtils.isNotEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(this, " 标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtils.isNotEmpty(linkEdit.getText().toString().trim())) {
            Toast.makeText(this, "链接不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        editor.insertLink(titleEdit.getText().toString(), linkEdit.getText().toString());
        titleLinkDialog.dismiss();
        titleEdit.setText("");
        linkEdit.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    public void bindPresenter(ArticleWriteContract.ArticleWritePresenter presenter) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked before request codes. Code 15 carries a default image chosen in
        // DefaultImageActivity, and it always becomes the cover.
        if (resultCode == 15) {
            String selectMusic = data.getStringExtra("di");
            presenter.uploadCover(selectMusic);

        } else if (resultCode == RESULT_OK && requestCode == 43) {//相册
            if (coverPicking) {
                // Album result: the URI is turned into a file path first, and then uploaded as the
                // cover or as an inline image, depending on coverPicking.
                String path = ImageUtil.getPath(this, data.getData());
                presenter.uploadCover(path);
            } else {
                imagePath = ImageUtil.getPath(this, data.getData());
                presenter.uploadImage(imagePath);
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {//相机
            // Camera result: the photo is at the imagePath that was set just before the camera was
            // opened.
            if (coverPicking) {
                presenter.uploadCover(imagePath);
            } else {
                presenter.uploadImage(imagePath);
            }
        } else if (resultCode == 87) {
            // Category picked in WriteClassActivity; a missing id falls back to 0.
            categoryName = data.getStringExtra("ln");
            categoryId = data.getIntExtra("li", 0);
        } else if (resultCode == 14) {
            // Result 14 carries an image path under "cl", which is uploaded through the
            // cropped-image call.
            imagePath = data.getStringExtra("cl");
            presenter.uploadCroppedImage(imagePath);
        }
    }

    private void uploadArticle(UploadMode pendingAction) {
        // Automatic saves are skipped while the loading dialog is up, so they cannot overlap a
        // publish or link import. Explicit saves, exit saves and publishing always go through.
        if (!loadingDialog.isShowing() || pendingAction != UploadMode.UPLOAD_DRAFT_AUTO) {
            presenter.saveArticle(uniqueId, title, allowReprint, categoryId, content, style, backgroundImageUrl, pendingAction);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not reach super, so the screen does not close here; closing is left to
        // handleBackAction or the exit dialog once the editor has reported its content.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pendingAction = UploadMode.UPLOAD_DRAFT_EXIT;
            saveEditor();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close resets the cached "uniquedraft" value to "0".
        CacheUtils.put("uniquedraft", "0");
        super.finish();
    }

    private void saveEditor() {
        if (editor != null) {
            editor.checkTitleAndContent();
        }
    }

    @Override
    public void onEditorReady() {
    }

    @Override
    public void onInsertImageClick() {
        coverPicking = false;
        // Inline images cannot use a default image, so that option is hidden; onCoverClick shows
        // it again.
        pickerDialog.findViewById(R.id.tv_dialog_default).setVisibility(View.GONE);
        pickerDialog.show();
    }

    @Override
    public void onImageClick(String msg) {
        // Posted through runOnUiThread so that the dialog is shown on the UI thread whatever
        // thread the editor calls from.
        runOnUiThread(() -> showOperationDialog(msg));
    }

    final void showOperationDialog(String id) {
        if (!TextUtils.isEmpty(id)) {
            // Expects a JSON object. Only the presence of "isFailed" or "isUploading" counts, not
            // its value: {"id":"a1","isFailed":false} still shows retry.
            JSONObject jsonObject = JSON.parseObject(id);
            if (jsonObject.containsKey("id")) {
                articleId = jsonObject.getString("id");
            }
            if (jsonObject.containsKey("isFailed") || jsonObject.containsKey("isUploading")) {
                operationRetryButton.setVisibility(View.VISIBLE);
                // With retry visible, delete takes a bottom-rounded background and a divider is
                // shown; without retry, delete uses its standalone background and the divider is
                // hidden.
                operationDeleteButton.setBackgroundResource(R.drawable.shape_radius_bottom_selector);
                operationDialog.findViewById(R.id.v_deliver).setVisibility(View.VISIBLE);
            } else {
                operationRetryButton.setVisibility(View.GONE);
                operationDeleteButton.setBackgroundResource(R.drawable.photo_cancel_selector);
                operationDialog.findViewById(R.id.v_deliver).setVisibility(View.GONE);
            }
            operationDialog.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Runs before onKeyDown, so back first closes the editor's option popup and then goes
            // on into the exit flow.
            editor.dismissOptionPopup();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onContentChanged(String json) {
        //标题和内容作为判断是否存草稿的依据
        JSONObject jsonObject = JSON.parseObject(json);
        // A missing key keeps the previous value, so partial updates do not erase the title or the
        // content.
        if (jsonObject.containsKey("title")) {
            title = jsonObject.getString("title");
        }
        if (jsonObject.containsKey("content")) {
            content = jsonObject.getString("content");
        }

        // Auto-saves only when nothing is loading and at least the title or the content is
        // non-empty.
        if (!loadingDialog.isShowing() && (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content))) {
            uploadArticle(UploadMode.UPLOAD_DRAFT_AUTO);
        }
    }

    @Override
    public void onModeChanged(boolean checked) {
        // Switch on saves with allowReprint 0. Every other case saves with 1, which is also the
        // initial value.
        if (checked) {
            allowReprint = 0;
        } else {
            allowReprint = 1;
        }

    }

    @Override
    public void onInsertLinkClick(String selectedText) {
        titleLinkDialog.show();
        // Selected text fills the title, and a URL on the clipboard fills the link field; the
        // dialog is already showing when these are set.
        if (!TextUtils.isEmpty(selectedText)) {
            titleEdit.setText(selectedText);
        }
        String clipboard = StringUtils.getClipboardText(this);
        if (StringUtils.isUrl(clipboard)) {
            linkEdit.setText(clipboard);
        }
    }

    @Override
    public void onImportLinkClick(boolean empty) {
        runOnUiThread(() -> showLinkOrImageDialog(empty));
    }

    private void showLinkOrImageDialog(boolean isLink) {
        // True opens the URL import dialog, and false opens the import choice dialog.
        if (isLink) {
            linkDialog.show();
        } else {
            imageDialog.show();
        }
    }

    @Override
    public void onSaveDraftClick() {
        // The mode is acted on only when the editor reports its content; handleBackAction then
        // marks the draft as explicitly saved.
        pendingAction = UploadMode.UPLOAD_DRAFT;
        saveEditor();
    }

    @Override
    public void onStyleChanged(int style) {
        this.style = style;
    }

    @Override
    public void onCoverClick() {
        // The cover picker also offers default images, which come back with result code 15.
        coverPicking = true;
        pickerDialog.findViewById(R.id.tv_dialog_default).setVisibility(View.VISIBLE);
        pickerDialog.show();
    }

    private void showTextCount(String msg) {
        // Adds the 字 suffix, so a count of "120" shows as "120字".
        binding.tvWordCount.setText(msg + "字");
    }

    @Override
    public void onWordCountChanged(String count) {
        // Posted to the UI thread because the text view must be updated there.
        runOnUiThread(() -> showTextCount(count));
    }

    @Override
    public void onCoverRemoved() {
        // The next save sends a null cover, and the cover check in onContentReceived passes again.
        backgroundImageUrl = null;
    }

    @Override
    public void onContentReceived(String json) {
        // A cover value that is set but does not start with "http" is treated as a failed cover
        // upload: an error toast is shown, and pendingAction is left untouched.
        if (!TextUtils.isEmpty(backgroundImageUrl) && !backgroundImageUrl.startsWith("http")) {
            ToastUtil.getToastError("文章背景图片上传失败", this);
        } else {
            JSONObject jsonObject = JSON.parseObject(json);
            String imageContent = null;
            //获取上传图片状态
            if (jsonObject.containsKey("imageStatus")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; a missing
                // "imageStatus" also counts as not ready, and the toast then shows a null
                // imageContent.
                imageUploadOk = Boolean.parseBoolean(jsonObject.getString("imageStatus"));
                imageContent = jsonObject.getString("imageContent");
            } else {
                imageUploadOk = false;
            }

            //获取标题和内容
            if (jsonObject.containsKey("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.containsKey("content")) {
                content = jsonObject.getString("content");
            }

            // If images are not ready, the loading dialog is closed and the pending action is
            // dropped; otherwise the action runs on the UI thread.
            if (!imageUploadOk) {
                loadingDialog.dismiss();
                ToastUtil.getToastError(imageContent, this);
            } else {
                runOnUiThread(() -> handleBackAction());
            }
        }

    }

    final void handleBackAction() {
        // Leaving with both title and content empty closes at once, and deletes the draft unless
        // it was saved explicitly; leaving with any text asks first through the exit dialog.
        if (pendingAction == UploadMode.UPLOAD_DRAFT_EXIT && TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            if (!draftSaved) {
                presenter.deleteDraft(uniqueId);
            }
            finish();
        } else if (pendingAction == UploadMode.UPLOAD_DRAFT_EXIT) {
            exitDialog.show();
        } else if (pendingAction == UploadMode.UPLOAD_DRAFT) {
            // Marks the draft as kept, so a later exit does not delete it.
            draftSaved = true;
            uploadArticle(pendingAction);
        } else if (pendingAction == UploadMode.UPLOAD_DRAFT_AUTO) {
            uploadArticle(pendingAction);
        } else if (pendingAction == UploadMode.UPLOAD_ARTICLE) {
            // Publishing needs both title and content; the loading dialog shown here also blocks
            // auto-saves until dismissLoading.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                loadingDialog.show();
                uploadArticle(pendingAction);
            } else {
                Toast.makeText(this, "文章的标题和正文不能为空", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the draft key so that a recreated screen keeps saving to the same draft and does
        // not start a new one.
        outState.putString("unique", uniqueId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setCategory(String name, int id) {
        categoryName = name;
        categoryId = id;
    }

    @Override
    public void showDraft(String draftTitle, String draftContent) {
        // Skipped if the editor fragment has not attached yet, so such a draft is not shown.
        if (editor != null) {
            editor.setTitle(draftTitle);
            editor.setContent(draftContent);
            editor.refreshContent();
        }
    }

    @Override
    public void onImageUploaded(String url, String localId) {
        // An empty URL leaves the local image in place in the editor.
        if (!TextUtils.isEmpty(url)) {
            editor.replaceImage(localId, url);
        }
    }

    @Override
    public void setContent(String content) {
        editor.setContent(content);
    }

    @Override
    public void insertImage(String path, String localId) {
        editor.insertImage(path, localId);
    }

    @Override
    public void updateUploadProgress(String localId, double percent) {
        if (editor != null) {
            editor.setImageUploadProgress(localId, percent);
        }
    }

    @Override
    public void onCoverUploaded(String url) {
        // Also records the URL that onContentReceived checks and that uploadArticle sends as the
        // background.
        editor.setHeaderImage(url);
        backgroundImageUrl = url;
    }

    @Override
    public void setStyle(int style) {
        editor.setStyle(style);

    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_write_left:
                pendingAction = UploadMode.UPLOAD_DRAFT_EXIT;
                saveEditor();
                break;

            case R.id.tv_write_create:
                pendingAction = UploadMode.UPLOAD_ARTICLE;
                saveEditor();
                break;
            case R.id.tv_dialog_save:
                // Saves only if the last content report had all images uploaded; this saves with
                // the exit mode and does not set draftSaved.
                if (imageUploadOk) {
                    exitDialog.dismiss();
                    pendingAction = UploadMode.UPLOAD_DRAFT_EXIT;
                    uploadArticle(pendingAction);
                } else {
                    ToastUtil.getToastError("有图片上传失败或正在上传", ArticleWritingActivity.this);
                    exitDialog.dismiss();
                }
                break;
            case R.id.tv_dialog_exit:
                exitDialog.dismiss();
                // Like the empty-content exit, this removes the draft unless it was explicitly
                // saved before leaving.
                if (!draftSaved) {
                    presenter.deleteDraft(uniqueId);
                }
                finish();
                break;
            // The picker, exit and option dialogs all use this id for their cancel button, so all
            // three are closed.
            case R.id.tv_dialog_cancel:
                exitDialog.dismiss();
                operationDialog.dismiss();
                pickerDialog.dismiss();
                break;
            case R.id.tv_dialog_delete:
                operationDialog.dismiss();
                // articleId comes from the last tapped image in showOperationDialog.
                editor.removeImage(articleId);
                break;
            case R.id.tv_dialog_retry:
                operationDialog.dismiss();
                presenter.retryUpload(articleId);
                break;
            case R.id.tv_dialog_camera:
                pickerDialog.dismiss();
                // The path is chosen before the camera opens, because the camera result handler
                // uploads from imagePath.
                imagePath = FileUtil.getImgPath("image");
                IntentUtils.openCamera(this, imagePath);
                break;
            case R.id.tv_dialog_photo:
                pickerDialog.dismiss();
                IntentUtils.openAlbum(this);
                break;
            case R.id.tv_dialog_default:// 默认图片，选中的图片以结果15返回
                pickerDialog.dismiss();
                startActivityForResult(new Intent(this, DefaultImageActivity.class), 15);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses what happens after the editor reports its content in handleBackAction, and is passed
     * on to presenter.saveArticle.
     */
    public enum UploadMode {
        UPLOAD_ARTICLE,
        UPLOAD_DRAFT,
        UPLOAD_DRAFT_AUTO,
        UPLOAD_DRAFT_EXIT
    }
}
