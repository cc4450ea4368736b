/*
 * Hosts the article editor, opening either the local draft in DraftApi.editDraft or the article in
 * ArticleApi.editArticleApi, chosen by the "a" intent extra. It relays editor callbacks to an
 * ArticleWritePresenter and presenter results back to the editor fragment. A manual save sets
 * uploadType and calls triggerSave, which asks the editor to check title and content;
 * onContentReceived then records imageReady and hands off to dispatchUploadType, which uploads,
 * shows the exit dialog or finishes. Autosave arrives through onContentChanged and goes straight
 * to upload. initView must build every dialog before initListener wires them, and mode (0 draft, 1
 * article) picks the draft or article upload types.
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
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityWebWriteBinding;
import com.orange.maichong.editor.EditorFragmentAbstract;
import com.orange.maichong.settings.MagazinePresenter;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import com.orange.maichong.pages.defaultimagepage.DefaultImageActivity;
import com.orange.maichong.pages.writingclasspage.WriteClassActivity;

import java.util.List;

public class ArticleEditActivity extends BaseActivity implements View.OnClickListener, EditorFragmentAbstract.EditorListener, ArticleWriteContract.View {
    /**
     * Parsed from MagazinePresenter's cache under the article's unique draft id; it is only
     * assigned in article mode, and showSelectDialog offers it as the cloud version.
     */
    private ArticleApi cloudArticle;
    /**
     * Column id sent with every upload; set by the WriteClassActivity result, by presenter
     * callbacks and by onClassesLoaded, where 0 in article mode means no column chosen yet.
     */
    private int classId;
    private EditorFragmentAbstract editor;
    private int mode; //0表示草稿编辑模式，1表示文章编辑模式
    /**
     * Local file path of the last camera target or recorded audio; a camera result re-reads it, so
     * it must keep its value until that result arrives.
     */
    private String pendingPath;
    private Dialog linkDialog;
    private Dialog selectDialog;
    private View linkCancelView;
    private View linkSureView;
    private View selectCancelView;
    private View selectSureView;
    private EditText linkEdit;
    private EditText titleEdit;
    private View exitView;
    private View saveView;
    private View cancelView;
    private View pickerCancelView;
    private View cameraView;
    private View photoView;
    /**
     * True while the photo picker serves the cover, false while it serves an inline image;
     * onActivityResult routes the picked file by it.
     */
    private boolean coverMode = false;
    private View deleteView;
    private View optionCancelView;
    private View retryView;
    private Dialog pickerDialog;
    private Dialog exitDialog;
    private Dialog optionDialog;
    private Dialog loadingDialog;
    /**
     * content, title and coverImage hold the latest editor state; fillEditor, onContentChanged and
     * onContentReceived refresh them, and every upload sends them.
     */
    private String content;
    private String title;
    private String coverImage;
    /**
     * Id taken from the JSON of the last tapped image, used by the delete and retry options; it
     * keeps its old value if a tap carries no "id".
     */
    private String uploadId;
    private int style;
    /**
     * Records which action started the pending triggerSave, so dispatchUploadType knows what to do
     * once the editor's content arrives.
     */
    private UploadType uploadType;
    /**
     * Restored from saved state in onCreate, then replaced in initListener by the opened draft's
     * or article's unique draft id.
     */
    private String uniqueId;
    private ArticleWriteContract.Presenter presenter;
    private String articleId;
    private ActivityWebWriteBinding binding;
    /**
     * Image status from the last onContentReceived; the exit dialog's save button refuses to
     * upload while it is false.
     */
    private boolean imageReady;
    private int allowReprint = 1;
    private Dialog imageDialog;
    private View imageCancelView;
    private View imageSureView;
    private EditText urlEdit;
    private View urlCancelView;
    private View urlSureView;
    private Dialog urlDialog;
    /**
     * Latest count reported by the editor, sent with each upload.
     */
    private String wordCount;

    /**
     * Intentionally empty, so the presenter passed through onSelectResult is not stored and the
     * field keeps the ArticleWritePresenter built in initListener.
     */
    public void setPresenter(ArticleWriteContract.Presenter presenter) {

    }

    @Override
    public void onSelectResult(Object object) {
        setPresenter((ArticleWriteContract.Presenter) object);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_write);
        // Only a non-null saved "unique" value replaces uniqueId; a fresh start leaves it null
        // until initListener runs.
        if (null != savedInstanceState && null != savedInstanceState.getString("unique")) {
            uniqueId = savedInstanceState.getString("unique");
        }
        // Order matters: initView creates the dialogs that initListener reads, and initListener
        // sets cloudArticle, which showSelectDialog checks, so the dialog call must come last.
        initView();
        initData();
        initListener();
        showSelectDialog();// 触发选择弹窗
    }

    private void showSelectDialog() {
        // cloudArticle is non-null only after an article, not a draft, was opened, so drafts never
        // see the cloud-or-local choice.
        if (cloudArticle != null) {
            // 如果是编辑页才会弹弹窗
            selectDialog.show();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // editor is assigned only here; fillEditor and most editor callbacks dereference it
        // without a null check.
        if (fragment instanceof EditorFragmentAbstract) {
            editor = (EditorFragmentAbstract) fragment;
            editor.setDarkTheme(Theme.DARK.equals(ThemeUtils.getTheme(ArticleEditActivity.this)));
        }
    }


    @Override
    public void initView() {
        // Besides showing progress, this dialog gates saving: while it shows, upload drops
        // autosave types and onContentChanged returns early.
        loadingDialog = DialogUtils.createLoadingDialog((Context) this);// 等待框
        linkDialog = DialogUtils.createLinkDialog(this);
        linkCancelView = linkDialog.findViewById(R.id.tv_cancel);
        linkSureView = linkDialog.findViewById(R.id.tv_sure);
        linkEdit = (EditText) linkDialog.findViewById(R.id.et_link);
        titleEdit = (EditText) linkDialog.findViewById(R.id.et_title);
        pickerDialog = DialogUtils.createPhotoDialog(this);// 相册拍照选择框
        pickerCancelView = pickerDialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = pickerDialog.findViewById(R.id.tv_dialog_camera);
        photoView = pickerDialog.findViewById(R.id.tv_dialog_photo);
        optionDialog = DialogUtils.createOptionDialog(this);
        optionCancelView = optionDialog.findViewById(R.id.tv_dialog_cancel);
        deleteView = optionDialog.findViewById(R.id.tv_dialog_delete);
        retryView = optionDialog.findViewById(R.id.tv_dialog_retry);
        selectDialog = DialogUtils.createSelectDialog(this);
        selectCancelView = selectDialog.findViewById(R.id.tv_select_cancel);
        selectSureView = selectDialog.findViewById(R.id.tv_select_sure);
        imageDialog = DialogUtils.createImageDialog(this);
        imageCancelView = imageDialog.findViewById(R.id.tv_cancel);
        imageSureView = imageDialog.findViewById(R.id.tv_sure);
        // The image dialog's sure button does not import directly; it closes itself and opens the
        // URL dialog.
        imageCancelView.setOnClickListener(this::hideImageDialog);
        imageSureView.setOnClickListener(this::showUrlDialog);
        urlDialog = DialogUtils.createUrlDialog(this);
        urlEdit = (EditText) urlDialog.findViewById(R.id.et_link);
        urlCancelView = urlDialog.findViewById(R.id.tv_cancel);
        urlSureView = urlDialog.findViewById(R.id.tv_sure);
        urlCancelView.setOnClickListener(this::hideUrlDialog);
        urlSureView.setOnClickListener(this::onUrlSure);
        // Each time the URL dialog opens, onUrlShow may prefill it from the clipboard.
        urlDialog.setOnShowListener(this::onUrlShow);
    }

    private void hideImageDialog(View view) {
        imageDialog.dismiss();
    }

    private void showUrlDialog(View view) {
        imageDialog.dismiss();
        urlDialog.show();
    }

    private void hideUrlDialog(View view) {
        urlDialog.dismiss();
    }

    private void onUrlSure(View view) {
        String url = urlEdit.getText().toString();
        // An empty URL only shows an error toast; otherwise the loading dialog stays up until
        // onUploadFinished dismisses it, and the field is cleared before the import starts.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.getToastError("输入不能为空", this);
        } else {
            loadingDialog.show();
            urlDialog.dismiss();
            urlEdit.setText("");
            presenter.importUrl(url);
        }
    }

    private void onUrlShow(DialogInterface dialog) {
        String code = StringUtils.getClipboardText(this);// 获取剪切板内容
        // The field is overwritten only when the clipboard text passes StringUtils.isUrl;
        // otherwise whatever was typed stays.
        if (StringUtils.isUrl(code)) {
            urlEdit.setText(code);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        String articleExtra = getIntent().getStringExtra("a"); //当结果为空的时候是草稿编辑
        // Created before either branch so that the early finish still leaves a presenter for
        // onResume to start.
        presenter = new ArticleWritePresenter(this);
        ArticleApi editArticleApi = null;
        if (TextUtils.isEmpty(articleExtra)) { // 草稿
            DraftApi editDraftApi = DraftApi.editDraft;
            // With no draft or article to edit the activity finishes and returns before any
            // listener below is wired.
            if (editDraftApi == null) {
                finish();
                return;
            } else {
                //判空以后，获取当前的uniqueID值
                uniqueId = editDraftApi.getUniqueDraft();
                mode = 0;
                // Both branches build the same exit dialog; exitView, saveView and cancelView must
                // exist before the listener wiring below.
                exitDialog = DialogUtils.createExitDialog(this);
                exitView = exitDialog.findViewById(R.id.tv_dialog_exit);
                saveView = exitDialog.findViewById(R.id.tv_dialog_save);
                cancelView = exitDialog.findViewById(R.id.tv_dialog_cancel);
                fillEditor(editDraftApi.getTitle(), editDraftApi.getArticleHtml(), editDraftApi.getImage());
            }

        } else {// 文章
            editArticleApi = ArticleApi.editArticleApi;
            if (null == editArticleApi) {
                finish();
                return;
            } else {
                uniqueId = editArticleApi.getUniqueDraft();
                mode = 1;
                articleId = editArticleApi.getId();
                exitDialog = DialogUtils.createExitDialog(this);
                exitView = exitDialog.findViewById(R.id.tv_dialog_exit);
                saveView = exitDialog.findViewById(R.id.tv_dialog_save);
                cancelView = exitDialog.findViewById(R.id.tv_dialog_cancel);
                // The local copy fills the editor at once; when the presenter answers,
                // onArticleLoaded replaces title and content and refreshes the editor.
                presenter.loadArticle(articleExtra);
                fillEditor(editArticleApi.getTitle(), editArticleApi.getArticleHtml(), editArticleApi.getImage());
                MagazinePresenter magazinePresenter = new MagazinePresenter(this);
                String jsonArticle = magazinePresenter.getCache(editArticleApi.getUniqueDraft());
                cloudArticle = JSON.parseObject(jsonArticle, ArticleApi.class);

            }
        }

        pickerCancelView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        // The "default image" entry of the photo picker; it is shown only for covers.
        pickerDialog.findViewById(R.id.tv_dialog_default).setOnClickListener(this);
        deleteView.setOnClickListener(this);
        optionCancelView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        selectCancelView.setOnClickListener(this);
        selectSureView.setOnClickListener(this);
        binding.tvWriteCreate.setOnClickListener(this);
        // The back arrow goes through onExitClick, the same save path as the hardware back key.
        binding.tvWriteLeft.setOnClickListener(this::onExitClick);
        // Final copy for the lambda; it stays null in draft mode, so the column page then receives
        // only the current classId.
        final ArticleApi classArticle = editArticleApi;
        binding.tvWriteClass.setOnClickListener(view -> openClassPage(classArticle, view));
        linkCancelView.setOnClickListener(this::hideLinkDialog);
        linkSureView.setOnClickListener(this::onLinkSure);
        // The write tip appears on the first visit only, because the "writePb" flag is marked
        // right after.
        if (PrefUtils.isFirstTime(this, "writePb")) {
            binding.writeTip.setVisibility(View.VISIBLE);
            PrefUtils.markShown(this, "writePb");
        } else {
            binding.writeTip.setVisibility(View.GONE);
        }
        // While the image option dialog is open the editor content is made read-only, and it
        // becomes editable again on dismiss.
        optionDialog.setOnDismissListener(this::onEditorDismiss);
        optionDialog.setOnShowListener(this::onEditorShow);
    }

    private void onExitClick(View view) {
        // UPLOAD_DRAFT_EXIT makes dispatchUploadType finish for an empty article, or otherwise
        // show the exit dialog.
        uploadType = UploadType.UPLOAD_DRAFT_EXIT;
        triggerSave();
    }


    private void openClassPage(ArticleApi editArticle, View v) {

        Intent i = new Intent(this, WriteClassActivity.class);
        // The current classId goes along, and the chosen column comes back as result code 87 with
        // extra "li".
        i.putExtra("li", classId);
        if (null != editArticle) {
            i.putExtra("a", editArticle.getId());
            i.putExtra("EC", true);// 编辑
            i.putExtra("cmd", getIntent().getBooleanExtra("cmd", false));
        }
        startActivityForResult(i, 0);
    }

    private void hideLinkDialog(View view) {
        linkDialog.dismiss();
        titleEdit.setText("");
        linkEdit.setText("");
    }

    private void onLinkSure(View view) {
        // Emptiness is checked on trimmed text, but the untrimmed title and link are inserted.
        if (!StringUtils.isNotEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(ArticleEditActivity.this, " 标题不能为空", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isNotEmpty(linkEdit.getText().toString().trim())) {
            Toast.makeText(ArticleEditActivity.this, "链接不能为空", Toast.LENGTH_SHORT).show();
        } else {
            editor.insertLink(titleEdit.getText().toString(), linkEdit.getText().toString());
            titleEdit.setText("");
            linkEdit.setText("");
            linkDialog.dismiss();
        }
    }

    private void onEditorDismiss(DialogInterface dialog) {
        if (null != editor) {
            editor.setContentEditable();
        }
    }

    private void onEditorShow(DialogInterface dialog) {
        if (null != editor) {
            editor.setContentEditDisable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started on every resume, not only on first creation.
        presenter.start();
    }

    private void fillEditor(String title, String content, String coverImage) {
        this.title = title;
        this.content = content;
        this.coverImage = coverImage;
        // Fields are stored before the editor calls, so onEditorReady can re-apply them if the
        // editor was not ready yet.
        editor.setTitle(title);
        editor.setContent(content);// 填充内容
        editor.setHeaderImage(coverImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 15 is matched on result code alone, before any request code, and always updates
        // the cover, whatever coverMode is.
        if (resultCode == 15) {
            String body = data.getStringExtra("di");
            presenter.uploadCover(body);
        } else if (resultCode == RESULT_OK && requestCode == 43) {
            // coverMode is set by showCoverPicker (true) or onInsertImageClick (false), so the same
            // picker result becomes either the cover or an inline image.
            if (coverMode) {
                String body = ImageUtil.getPath(this, data.getData());
                presenter.uploadCover(body);
            } else {
                pendingPath = ImageUtil.getPath(this, data.getData());
                presenter.uploadImage(pendingPath);// 上传图片
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Request code 10 carries no file in the intent; the upload reuses pendingPath as set
            // when the camera option was tapped.
            if (coverMode) {
                presenter.uploadCover(pendingPath);
            } else {
                presenter.uploadImage(pendingPath);// 上传图片
            }
        } else if (resultCode == 87) { // 选择专栏时返回此参数
            // A missing "li" extra resets classId to 0.
            classId = data.getIntExtra("li", 0);
        } else if (resultCode == 14) { //录音
            pendingPath = data.getStringExtra("cl");
            presenter.uploadAudio(pendingPath);// 语音上传
        } else if (resultCode == 89) {
            // From here on onContentChanged uses UPLOAD_DRAFT_AUTO and the save button uses
            // UPLOAD_DRAFT.
            mode = 0;// 启动草稿编辑模式
            editor.setSaveButtonHidden(false);
        }
    }

    private void upload(UploadType type, String title, String content) {
        // Manual types always pass; autosave types are dropped while the loading dialog shows. For
        // example UPLOAD_DRAFT_AUTO during a publish is skipped, but UPLOAD_DRAFT is sent. This is
        // the only call to presenter.upload.
        if (!loadingDialog.isShowing() || (type != UploadType.UPLOAD_DRAFT_AUTO
                && type != UploadType.UPLOAD_ARTICLE_AUTO)) {
            // 进行上传操作
            presenter.upload(uniqueId, title, allowReprint, classId, content, style, coverImage, type, wordCount);
        }
    }

    private void triggerSave() {
        // Saving is asynchronous: this only starts the editor's check, and the work continues in
        // onContentReceived with the uploadType set by the caller.
        editor.checkTitleAndContent();
    }


    @Override
    public void onEditorReady() {
        // Content stored by fillEditor before the editor was ready is pushed again now.
        fillEditor(title, content, coverImage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is skipped for back, so the page is left through the save flow (finish
        // or exit dialog) instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键
            uploadType = UploadType.UPLOAD_DRAFT_EXIT;
            triggerSave();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onInsertImageClick() {//点击图片的回调
        // The default-image option is hidden because default images are offered only for the
        // cover.
        coverMode = false;
        pickerDialog.findViewById(R.id.tv_dialog_default).setVisibility(View.GONE);
        pickerDialog.show();// 弹出选择对话框
    }

    @Override
    public void onImageClick(final String message) {
        // The dialog is touched on the UI thread, so the message is handled through runOnUiThread.
        runOnUiThread(() -> showOptionDialog(message));
    }

    void showOptionDialog(String extra) {
        // An empty message shows nothing. Otherwise an image marked "isFailed" or "isUploading"
        // gets the retry option and divider and a bottom-rounded delete button; any other image
        // offers delete only.
        if (!TextUtils.isEmpty(extra)) {
            JSONObject jsonObject = JSON.parseObject(extra);
            if (jsonObject.containsKey("id")) {
                uploadId = jsonObject.getString("id");
            }
            if (jsonObject.containsKey("isFailed") || jsonObject.containsKey("isUploading")) {
                retryView.setVisibility(View.VISIBLE);
                deleteView.setBackgroundResource(R.drawable.shape_radius_bottom_selector);
                View deliver = optionDialog.findViewById(R.id.v_deliver);
                deliver.setVisibility(View.VISIBLE);
            } else {
                retryView.setVisibility(View.GONE);
                deleteView.setBackgroundResource(R.drawable.photo_cancel_selector);
                View deliver = optionDialog.findViewById(R.id.v_deliver);
                deliver.setVisibility(View.GONE);
            }
            optionDialog.show();
        }
    }

    @Override
    public void onClassesLoaded(List<ArticleClass> list) {
        // In draft mode the first column always wins; in article mode it is used only while
        // classId is still 0, keeping a column already chosen or received.
        if (mode == 0) {
            classId = list.get(0).getId();

        } else {
            if (list != null && classId == 0) {
                classId = list.get(0).getId();
            }
        }
    }

    @Override
    public void onArticleLoaded(String title, String content) {
        if (editor != null) { //如果不判空的话 有可能 editor 是 null
            editor.setTitle(title);
            editor.setContent(content);
            editor.refreshContent();
        }
    }


    @Override
    public void onImageAdded(String url, String localURL) {
        // The local placeholder stays in place when the returned URL is empty.
        if (!TextUtils.isEmpty(url)) {
            editor.replaceImage(localURL, url);
        }
    }

    @Override
    public void onSetContent(String content) {
        editor.setContent(content);
    }

    @Override
    public void onInsertImage(String path, String localId) {
        editor.insertImage(path, localId);
    }

    @Override
    public void onUploadProgress(String localPath, double progress) {
        if (editor != null) {
            editor.setImageUploadProgress(localPath, progress);
        }
    }

    @Override
    public void onCoverChanged(String image) {
        // The editor is updated first, then coverImage; onContentReceived treats a cover not
        // starting with "http" as not yet uploaded.
        editor.setHeaderImage(image);
        coverImage = image;
    }

    @Override
    public void onSetEditorMode(int mode) {
        editor.setStyle(mode);
    }

    @Override
    public void onClassIdChanged(int classId) {
        this.classId = classId;
    }

    @Override
    public void onUploadFinished() {
        loadingDialog.dismiss();
    }

    @Override
    public void onContentChanged(String json) {// 自动保存
        // Only keys present in the JSON update the fields; absent ones keep their previous values.
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject.containsKey("title")) {
            this.title = jsonObject.getString("title");// 保存标题
        }
        if (jsonObject.containsKey("content")) {
            this.content = jsonObject.getString("content");// 保存内容
        }
        if (loadingDialog.isShowing() || selectDialog.isShowing() || (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))) {// 等待弹窗在显示或着选择对话框则不进行自动保存操作
            return;
        }
        // Autosave type follows mode: 0 gives UPLOAD_DRAFT_AUTO, 1 gives UPLOAD_ARTICLE_AUTO.
        UploadType autoType;
        if (mode == 0) {
            autoType = UploadType.UPLOAD_DRAFT_AUTO;
        } else {
            autoType = UploadType.UPLOAD_ARTICLE_AUTO;
        }
        upload(autoType, this.title, this.content);
    }

    /**
     * The reprint switch forbids reprinting: on gives 0, off 1; allowReprint starts at 1, as the
     * switch starts off.
     */
    @Override
    public void onModeChanged(boolean checked) {
        if (checked) {
            allowReprint = 0;
        } else {
            allowReprint = 1;
        }
    }

    @Override
    public void onInsertLinkClick(String title) {
        // The link dialog is prefilled with the selected text as title and with the clipboard text
        // as link when it passes StringUtils.isUrl.
        linkDialog.show();
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);// 填入选中的标题
        }
        String code = StringUtils.getClipboardText(ArticleEditActivity.this);// 获取剪切板内容
        if (StringUtils.isUrl(code)) {
            linkEdit.setText(code);// 把网址填入网址编辑框中
        }
    }

    @Override
    public void onImportLinkClick(final boolean empty) {
        // A true flag opens the URL dialog directly; false opens the image dialog first, whose
        // sure button then leads to the URL dialog.
        runOnUiThread(() -> showImageDialog(empty));
    }

    private void showImageDialog(boolean isUrl) {
        if (isUrl) {
            urlDialog.show();
        } else {
            imageDialog.show();
        }
    }

    @Override
    public void onSaveDraftClick() {
        // Draft mode saves as UPLOAD_DRAFT; article mode saves as UPLOAD_ARTICLE_NOT_EXIT, which
        // stays on the page.
        if (mode == 0) {
            uploadType = UploadType.UPLOAD_DRAFT;// 草稿编辑模式
        } else {
            uploadType = UploadType.UPLOAD_ARTICLE_NOT_EXIT;// 文章编辑模式
        }
        triggerSave();
    }

    @Override
    public void onStyleChanged(int style) {
        this.style = style;
    }

    @Override
    public void onCoverClick() {
        runOnUiThread(this::showCoverPicker);
    }

    void showCoverPicker() {
        // The cover picker shows the default-image option that onInsertImageClick hides.
        coverMode = true;
        pickerDialog.findViewById(R.id.tv_dialog_default).setVisibility(View.VISIBLE);
        pickerDialog.show();
    }

    @Override
    public void onWordCountChanged(String wordCount) {
        // Stored at once so the next upload sends it; only the display is posted to the UI thread.
        this.wordCount = wordCount;
        runOnUiThread(() -> setWordCount(wordCount));
    }

    /**
     * The word count gets the "字" suffix, e.g. "120" shows as "120字".
     */
    void setWordCount(String wordCount) {
        binding.tvWordCount.setText(wordCount + "字");
    }

    @Override
    public void onCoverRemoved() {
        // The next upload sends a null cover.
        coverImage = null;
    }

    @Override
    public void onContentReceived(String json) {
        // A cover that is set but is not a remote URL, such as a local "/storage/..." path, stops
        // the save with an error toast, leaving imageReady and the fields untouched and never
        // reaching dispatchUploadType.
        if (!TextUtils.isEmpty(coverImage) && !coverImage.startsWith("http")) {
            ToastUtil.getToastError("文章背景图片上传失败", this);
        } else {
            JSONObject jsonObject = JSON.parseObject(json);
            String content = null;
            // Without "imageStatus" imageReady becomes false and content stays null, so the toast
            // below gets null text.
            if (jsonObject.containsKey("imageStatus")) {
                imageReady = Boolean.parseBoolean(jsonObject.getString("imageStatus"));
                content = jsonObject.getString("imageContent");
            } else {
                imageReady = false;
            }
            if (jsonObject.containsKey("title")) {
                title = jsonObject.getString("title");// 保存标题
            }
            if (jsonObject.containsKey("content")) {
                this.content = jsonObject.getString("content");// 保存内容
            }
            // When images are not ready, the loading dialog closes and the message from
            // "imageContent" is shown, so no upload runs and an exit attempt stops here.
            if (!imageReady) {
                loadingDialog.dismiss();
                ToastUtil.getToastError(content, this);
            } else {
                runOnUiThread(this::dispatchUploadType);
            }
        }
    }

    void dispatchUploadType() {
        // An exit with both title and content empty closes the page without asking; any other exit
        // shows the exit dialog and uploads nothing yet.
        if (uploadType == UploadType.UPLOAD_DRAFT_EXIT && TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {// 文章为空直接关闭页面
            finish();
        } else if (uploadType == UploadType.UPLOAD_DRAFT_EXIT) {
            exitDialog.show();
        } else if (uploadType == UploadType.UPLOAD_DRAFT) {
            upload(uploadType, this.title, this.content);
        } else if (uploadType == UploadType.UPLOAD_DRAFT_AUTO) { //自动触发的
            upload(uploadType, this.title, this.content);
        } else if (uploadType == UploadType.UPLOAD_ARTICLE) {// 发布
            // Publishing needs both title and content. The loading dialog shown here also makes
            // onContentChanged skip until it is dismissed.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                loadingDialog.show();
                upload(uploadType, this.title, this.content);
            } else {
                Toast.makeText(this, "文章的标题和正文不能为空", Toast.LENGTH_SHORT).show();
            }
        } else if (uploadType == UploadType.UPLOAD_ARTICLE_AUTO) {// 文章自动保存
            upload(uploadType, this.title, this.content);
        } else if (uploadType == UploadType.UPLOAD_ARTICLE_NOT_EXIT) {
            upload(uploadType, this.title, this.content);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps uniqueId across recreation; onCreate reads it back under the same "unique" key.
        outState.putString("unique", uniqueId);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_write_left:// 返回按钮点击
                uploadType = UploadType.UPLOAD_DRAFT_EXIT;
                triggerSave();
                break;
            case R.id.tv_write_create: // 发布按钮点击
                uploadType = UploadType.UPLOAD_ARTICLE;
                triggerSave();
                break;
            case R.id.tv_dialog_save:// 需要判定图片上传状态
                // imageReady comes from the last onContentReceived. If it is false, the exit dialog
                // closes and nothing is saved.
                if (imageReady) {
                    // Draft mode uploads with UPLOAD_DRAFT_EXIT, article mode with UPLOAD_ARTICLE;
                    // both go through upload, so neither is blocked by the loading dialog.
                    if (mode == 0) {//草稿模式
                        uploadType = UploadType.UPLOAD_DRAFT_EXIT;
                        upload(uploadType, this.title, this.content);
                    } else {//文章模式
                        uploadType = UploadType.UPLOAD_ARTICLE;
                        upload(uploadType, this.title, this.content);
                    }
                } else {
                    ToastUtil.getToastError("有图片未上传或正在上传", this);
                    exitDialog.dismiss();
                }
                break;
            case R.id.tv_dialog_exit:// 不保存
                exitDialog.dismiss();

                // Leaving without saving clears the stored draft only in article mode; a local
                // draft is left as it was.
                if (mode != 0) {
                    presenter.clearDraft(uniqueId, articleId);
                }
                finish();

                break;

            case R.id.tv_dialog_cancel: // 取消按钮
                // tv_dialog_cancel is the id shared by the picker, exit and option dialogs, so one
                // handler dismisses all three.
                pickerDialog.dismiss();
                exitDialog.dismiss();
                optionDialog.dismiss();
                break;

            case R.id.tv_dialog_delete:
                optionDialog.dismiss();
                // Removes the image whose id came from the last showOptionDialog call.
                editor.removeImage(uploadId);//删除对应图片
                break;

            case R.id.tv_dialog_retry: //重传事件
                optionDialog.dismiss();
                presenter.retryUpload(uploadId);
                break;

            case R.id.tv_dialog_camera:
                pickerDialog.dismiss();//相机
                // The camera writes to this path, and the request code 10 result uploads from it.
                pendingPath = FileUtil.getImgPath("image");
                IntentUtils.openCamera(this, pendingPath);
                break;
            case R.id.tv_dialog_photo:  //相册
                pickerDialog.dismiss();// 相册
                IntentUtils.openAlbum(this);
                break;
            case R.id.tv_dialog_default:// 默认图片，选中的图片以结果15返回
                pickerDialog.dismiss();
                startActivityForResult(new Intent(this, DefaultImageActivity.class), 15);
                break;
            case R.id.tv_select_cancel:// 使用云端还是本地
                // Keeping the local version still clears the cloud draft, so the same choice is
                // not offered again for this article.
                selectDialog.dismiss();//本地
                presenter.clearDraft(uniqueId, articleId);
                break;
            case R.id.tv_select_sure: //云端
                // Fills the editor from the cached cloud copy, refreshes it, then clears the cloud
                // draft.
                fillEditor(cloudArticle.getTitle(), cloudArticle.getArticleHtml(), cloudArticle.getImage());// 把云端的文章内容添加进去
                editor.refreshContent();
                selectDialog.dismiss();
                presenter.clearDraft(uniqueId, articleId);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses what dispatchUploadType does once content and image status are known. The two AUTO
     * types come from onContentChanged.
     */
    public enum UploadType {
        /**
         * Besides the publish button, the exit dialog's save button uses this type in article
         * mode.
         */
        UPLOAD_ARTICLE,//文章 发布
        UPLOAD_ARTICLE_NOT_EXIT, //文章 保存
        UPLOAD_DRAFT,  //草稿 保存
        UPLOAD_DRAFT_AUTO,//自动保存
        UPLOAD_ARTICLE_AUTO,//自动保存
        /**
         * Set by both exit paths in either mode; the exit dialog's save button also uploads with
         * it in draft mode.
         */
        UPLOAD_DRAFT_EXIT //草稿 按下返回键
    }

}
