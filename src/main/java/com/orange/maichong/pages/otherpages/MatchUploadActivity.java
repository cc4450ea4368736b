/*
 * Runs the screen where a match is created or edited. The user fills article slots, picks a cover
 * image that is uploaded to Qiniu, and then saves a draft (status 0) or submits (status 1).
 * onCreate builds the dialogs and reads the intent extras, which decide which of two stub layouts
 * is inflated. When an existing match is passed in, its full detail is fetched and copied into the
 * form. Activity results from the image and article pickers write the shared fields articleIds,
 * coverImage, articleDesc, selectedArticle and selectedIndex. submitMatch (for a new match) or
 * updateMatch (for an existing one) later reads these fields to build the request.
 */
package com.orange.maichong.pages.otherpages;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MatchList;
import com.orange.maichong.config.AppConfig;
import com.orange.maichong.databinding.CreateMatchStubBinding;
import com.orange.maichong.databinding.MatchDetailStubBinding;
import com.orange.maichong.databinding.MatchUploadBinding;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.pages.defaultimagepage.DefaultImageActivity;
import com.orange.maichong.pages.webpage.WebActivity;
import com.orange.maichong.utils.AgreementUtil;
import com.orange.maichong.utils.ApiClient;
import com.orange.maichong.utils.DialogUtils;
import com.orange.maichong.utils.ImageUtils;
import com.orange.maichong.utils.IntentUtils;
import com.orange.maichong.utils.MessageUtil;
import com.orange.maichong.utils.ResponseConverter;
import com.orange.maichong.utils.StringUtils;
import com.orange.maichong.utils.ToolbarUtil;
import com.orange.maichong.widget.SelectArticleContain;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchUploadActivity extends BaseActivity {
    private SelectArticleContain articleContainer;
    private List<Integer> articleIds;
    /**
     * Starts true, but initData always overwrites it: first from the "al" extra, which defaults to
     * false, and then from the match's type when a match was passed in.
     */
    private boolean isOfficialType = true;
    private Dialog loadingDialog, imageDialog, submitDialog;
    /**
     * Slot index recorded when a slot asks for an article; read back when the picker returns with
     * result code 34.
     */
    private int selectedIndex;
    private View dialogCameraView, dialogPhotoView, dialogCancelView, sureView, cancelView, dialogDefaultView;
    private ArticleApi selectedArticle;
    /**
     * articleDesc always comes from the article in slot 0. coverImage holds either the match's
     * existing image URL or the URL built after a Qiniu upload.
     */
    private String articleDesc, coverImage, headerImagePath, tagName;
    private UploadManager uploader;
    private MatchList match;
    private MatchUploadBinding binding;
    private CreateMatchStubBinding createStub;
    private MatchDetailStubBinding detailStub;

    /**
     * One listener serves the layout, the image dialog, the confirm dialog and the add button;
     * onButtonClick tells them apart by view id.
     */
    public View.OnClickListener clickListener = view -> onButtonClick(view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_upload);
        binding.setClick(clickListener);
        initViews();
        initTitleBar();
        // initData must run before loadMatchDetail, because it assigns match and inflates the stub
        // that fillMatchData checks to decide how to fill the form.
        initData();
        loadMatchDetail();
    }

    @Override
    public void initViews() {
        // Each option in both dialogs is looked up by id and wired to the shared listener, so the
        // dialog views themselves hold no logic.
        imageDialog = DialogUtils.createImageDialog(this);
        dialogCancelView = imageDialog.findViewById(R.id.tv_dialog_cancel);
        dialogCameraView = imageDialog.findViewById(R.id.tv_dialog_camera);
        dialogPhotoView = imageDialog.findViewById(R.id.tv_dialog_photo);
        dialogDefaultView = imageDialog.findViewById(R.id.tv_dialog_default);
        dialogCancelView.setOnClickListener(clickListener);
        dialogCameraView.setOnClickListener(clickListener);
        dialogDefaultView.setOnClickListener(clickListener);
        dialogPhotoView.setOnClickListener(clickListener);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        submitDialog = DialogUtils.createConfirmDialog(this);
        sureView = submitDialog.findViewById(R.id.tv_sure);
        cancelView = submitDialog.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);
    }

    @Override
    public void initTitleBar() {
        ToolbarUtil.setup(binding.toolbar, this);
    }

    @Override
    public void initData() {
        isOfficialType = getIntent().getBooleanExtra("al", false);
        tagName = getIntent().getStringExtra("ln");
        uploader = new UploadManager();
        // The camera writes its photo to this path, and the request-10 result later reads the
        // photo back from the same path.
        headerImagePath = AgreementUtil.getFilePath("match_header");
        match = (MatchList) getIntent().getSerializableExtra("match");
        if (match != null) {
            // A passed-in match overrides the "al" extra: type 1 selects the create layout, and
            // any other type selects the detail layout.
            isOfficialType = match.getType() == 1;
        }

        // Exactly one stub is inflated, so exactly one of createStub and detailStub is non-null;
        // later code tests which one is set to learn the mode.
        if (isOfficialType) {
            binding.createStubView.getViewStub().inflate();
            createStub = ((CreateMatchStubBinding) binding.createStubView.getBinding());
            articleContainer = createStub.articleSelector;
            createStub.addButton.setOnClickListener(clickListener);
        } else {
            binding.detailStubView.getViewStub().inflate();
            detailStub = ((MatchDetailStubBinding) binding.detailStubView.getBinding());
            articleContainer = detailStub.articleSelector;
        }
        articleContainer.setType(isOfficialType);
        binding.articleContain.setSelectArticleContain(articleContainer);
        // onSelect records the slot and opens the article picker. onRemove drops the view from the
        // outer container. onChange does nothing.
        articleContainer.setListener(new SelectArticleContain.ArticleSelectListener() {
            @Override
            public void onSelect(String title, int currentIndex) {
                selectedIndex = currentIndex;
                openArticleSelect(title);
            }

            @Override
            public void onChange(int currentIndex) {
            }

            @Override
            public void onRemove(View removeView) {
                binding.articleContain.removeItemView(removeView);
            }
        });
        // init runs only after the type and listener are set, so the slots it builds see both.
        articleContainer.init();

    }

    /**
     * Runs only when editing. A network failure shows a generic error, and the form keeps whatever
     * initData set.
     */
    private void loadMatchDetail() {
        if (match != null) {
            ApiClient.MatchApi.getMatchDetail(AppConfig.token, match.getId())
                .subscribeOn(Schedulers.io())
                .flatMap(responseBody -> Observable.just(ResponseConverter.toJson(responseBody)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> parseMatchData(jsonObject), throwable -> {
                    MessageUtil.showError(this);
                }, () -> {
                });
        }
    }

    private void parseMatchData(JSONObject jsonObject) {
        int code = jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        if (code == 0) {
            // On code 0 the passed-in match is replaced by the server's full copy taken from
            // "data", so the form shows current data rather than the list entry.
            match = JSON.parseObject(jsonObject.getString("data"), MatchList.class);
            fillMatchData();
        } else {
            MessageUtil.show(msg, this);
        }
    }

    private void fillMatchData() {
        List<ArticleApi> articleList;
        if (match != null) {
            int articleIndex = 0;
            coverImage = match.getImage();
            articleList = match.getArticles();
            if (detailStub != null) {
                // In detail mode the first article supplies both the title used at save time and
                // the description.
                selectedArticle = match.getArticles().get(0);
                while (articleList != null && articleIndex < articleList.size()) {
                    // Slots 0 and 1 are filled without adding items; a new slot is added only from
                    // index 2 on. With 3 articles, indexes 0 and 1 are set directly, and index 2
                    // triggers one addItem before it is set.
                    if (articleIndex > 1) {
                        articleContainer.addItem();
                    }
                    articleContainer.setArticle(articleList.get(articleIndex), articleIndex);
                    articleIndex++;
                }
                articleDesc = selectedArticle.getDesc();
            } else if (createStub != null) {
                createStub.titleField.setText(match.getTitle());
                while (articleList != null && articleIndex < articleList.size()) {
                    if (articleIndex > 1) {
                        createStub.articleSelector.addItem();
                    }
                    if (articleIndex == 0) {
                        articleDesc = articleList.get(articleIndex).getDesc();
                    }
                    createStub.articleSelector.setArticle(articleList.get(articleIndex), articleIndex);
                    articleIndex++;
                }
            }
            // The preview shows the match's stored image even when it is empty; no upload happens
            // here.
            loadCoverPreview(coverImage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent clipIntent;
        // Dispatch is mainly on the result code. 15 comes back with a default image URL in "di";
        // 14 comes back from ClipActivity with the clipped file path in "cl"; 34 carries a chosen
        // article in "a".
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            clipIntent = new Intent(this, ClipActivity.class);
            // The cast makes the ratio 0.55; without it, the integer division 55/100 would give 0.
            clipIntent.putExtra("CPo", (double) 55 / 100);
            clipIntent.putExtra("CP", url);
            startActivityForResult(clipIntent, 0);
        } else if (resultCode == 14) {
            uploadCoverImage(data.getStringExtra("cl"));
        } else if (resultCode == RESULT_OK && requestCode == 43) {
            // The album returns a content Uri, which is turned into a file path before it is
            // handed to ClipActivity.
            String path = ImageUtils.getPath(this, data.getData());
            clipIntent = new Intent(this, ClipActivity.class);
            clipIntent.putExtra("CP", path);
            clipIntent.putExtra("CPo", (double) 55 / 100);
            startActivityForResult(clipIntent, 0);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // Here the camera has already written the photo to headerImagePath, so no data from
            // the Intent is needed.
            clipIntent = new Intent(this, ClipActivity.class);
            clipIntent.putExtra("CP", headerImagePath);
            clipIntent.putExtra("CPo", (double) 55 / 100);
            startActivityForResult(clipIntent, 0);
        } else if (resultCode == 34) {
            // The chosen article fills the slot that asked for it, and only slot 0 also replaces
            // the description.
            selectedArticle = (ArticleApi) data.getSerializableExtra("a");
            articleIds = articleContainer.getArticleList();
            articleContainer.setArticle(selectedArticle, selectedIndex);
            if (selectedIndex == 0) {
                articleDesc = selectedArticle.getDesc();
            }
        }
    }

    private void uploadCoverImage(String imagePath) {
        // An empty path is ignored without any message; a missing file shows the upload failure
        // text.
        if (StringUtils.notEmpty(imagePath)) {
            File file = new File(imagePath);
            //判断文件是否存在
            if (file.exists()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", AppConfig.token);
                // The current time is hashed together with the path, so two uploads of the same
                // file get different keys.
                String key = StringUtils.hash(System.currentTimeMillis() + imagePath);
                params.put("key", key);
                ApiClient.MatchApi.getUploadToken(AppConfig.token, key)
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseBody -> Observable.just(ResponseConverter.toJson(responseBody)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> handleUploadToken(file, jsonObject),
                        throwable -> MessageUtil.show(throwable.getMessage(), this), () -> {
                        });
            } else {
                MessageUtil.show("上传图片失败", this);
            }
        }
    }

    private void handleUploadToken(File file, JSONObject jsonObject) {
        handleUploadResult(jsonObject, file);
    }


    private void handleUploadResult(JSONObject jsonObject, File file) {
        try {
            // The token and key used for the upload are the ones the server returns in "data". Any
            // exception, such as a missing field, ends in the failure message instead of an
            // upload.
            JSONObject data = jsonObject.getJSONObject("data");
            String token = data.getString("token");
            String key = data.getString("key");
            uploader.put(file, key, token, (uploadKey, info, response) -> onQiniuUploaded(uploadKey, info, response), null);
        } catch (Exception e) {
            MessageUtil.show("上传图片失败", this);
        }
    }

    private void onQiniuUploaded(String key, ResponseInfo info, org.json.JSONObject json) {
        // Qiniu's response body being non-null is taken as success. The public URL is then the
        // fixed base plus the upload key, and it becomes both the saved cover and the preview.
        if (json != null) {
            coverImage = "https://images.example/" + key;
            loadCoverPreview("https://images.example/" + key);
        } else {
            MessageUtil.show("上传图片失败", this);
        }
    }

    private void loadCoverPreview(String path) {
        ImageUtils.loadImage(binding.coverView, path);
    }

    private void submitMatch(int status) {
        String title = "";
        if (createStub != null) {
            title = createStub.titleField.getText().toString();
        } else if (detailStub != null && selectedArticle != null) {
            title = selectedArticle.getTitle();
        }
        // Checks run in this order: title (official type only), then at least one article, then a
        // cover. The cover is required only for submit (status 1), so a draft may be saved without
        // one.
        if (TextUtils.isEmpty(title) && isOfficialType) {
            MessageUtil.showTip(this, "请输入标题");
        } else if (articleIds == null || articleIds.size() == 0) {
            MessageUtil.showTip(this, isOfficialType ? "请选择大纲" : "请选择文章");
        } else if (TextUtils.isEmpty(coverImage) && status == 1) {
            MessageUtil.showTip(this, "请选择封面");
        } else {
            int type = isOfficialType ? 1 : 0;
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", AppConfig.token);
            params.put("title", title);
            params.put("image", coverImage);
            params.put("type", type);
            params.put("tagName", tagName);
            params.put("status", status);
            params.put("desc", articleDesc);
            // The id list is sent as a JSON array string; for example, ids 3 and 7 become "[3,7]".
            params.put("articleIds", JSON.toJSONString(articleIds));
            loadingDialog.show();
            ApiClient.MatchApi.addMatch(params)
                .subscribeOn(Schedulers.io())
                .flatMap(responseBody -> Observable.just(ResponseConverter.toJson(responseBody)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> handleSaveResult(jsonObject, status), throwable -> {
                    MessageUtil.showError(this);
                    loadingDialog.dismiss();
                }, () -> loadingDialog.dismiss());
        }
    }

    private void handleSaveResult(JSONObject jsonObject, int status) {
        int code = jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        if (code == 0) {
            // Both static flags tell the web screens to reload when they are next shown.
            WebMatchActivity.needsRefresh = true;
            WebActivity.needsRefresh = true;
            // Draft and submit differ only in the toast. A new match then opens the match list,
            // while an edited match returns result 41 to its caller.
            if (status == 0) {
                MessageUtil.showSuccess("保存成功", this);
                if (match == null) {
                    startActivity(new Intent(this, MatchListActivity.class));
                    finish();
                } else {
                    setResult(41);
                    finish();
                }
            } else {
                MessageUtil.showSuccess("提交成功", this);
                if (match == null) {
                    startActivity(new Intent(this, MatchListActivity.class));
                    finish();
                } else {
                    setResult(41);
                    finish();
                }
            }
        } else {
            MessageUtil.show(msg, this);
        }
    }

    /**
     * Same checks and fields as submitMatch, but it also sends the existing match's id and calls
     * editMatch, so the server updates the match instead of creating a new one.
     */
    private void updateMatch(int status) {
        String title = "";
        if (createStub != null) {
            title = createStub.titleField.getText().toString();
        } else if (detailStub != null && selectedArticle != null) {
            title = selectedArticle.getTitle();
        }
        if (TextUtils.isEmpty(title) && isOfficialType) {
            MessageUtil.showTip(this, "请输入标题");
        } else if (articleIds == null || articleIds.size() == 0) {
            MessageUtil.showTip(this, isOfficialType ? "请选择大纲" : "请选择文章");
        } else if (TextUtils.isEmpty(coverImage) && status == 1) {
            MessageUtil.showTip(this, "请选择封面");
        } else {
            int type = isOfficialType ? 1 : 0;
            HashMap<String, Object> params = new HashMap<>();
            if (match != null) {
                params.put("id", match.getId());
            }
            params.put("token", AppConfig.token);
            params.put("title", title);
            params.put("image", coverImage);
            params.put("type", type);
            params.put("tagName", tagName);
            params.put("desc", articleDesc);
            params.put("status", status);
            params.put("articleIds", JSON.toJSONString(articleIds));
            loadingDialog.show();
            ApiClient.MatchApi.editMatch(params)
                .subscribeOn(Schedulers.io())
                .flatMap(responseBody -> Observable.just(ResponseConverter.toJson(responseBody)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> handleSaveResult(jsonObject, status), throwable -> {
                    MessageUtil.showError(this);
                    loadingDialog.dismiss();
                }, () -> loadingDialog.dismiss());
        }
    }

    private void openArticleSelect(String title) {
        // title is the slot's current article id as text. The conditional has type Integer, so
        // remove(Object) drops that id by value rather than by index; an empty title calls
        // remove(null). The picker then receives the ids of the other slots.
        articleIds = articleContainer.getArticleList();
        Intent intent = new Intent(this, MatchSelectArticleActivity.class);
        intent.putExtra("a", title);
        // Integer.parseInt throws NumberFormatException if title is not a number.
        articleIds.remove(TextUtils.isEmpty(title) ? null : Integer.parseInt(title));
        intent.putIntegerArrayListExtra("as", (ArrayList<Integer>) articleIds);
        startActivityForResult(intent, 0);
    }

    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_cancel:
                imageDialog.dismiss();
                break;
            case R.id.si_match_header:
                imageDialog.show();
                break;
            case R.id.tv_dialog_camera://拍照
                imageDialog.dismiss();
                IntentUtils.openCamera(this, headerImagePath);
                break;
            case R.id.tv_dialog_photo://打开相册
                IntentUtils.openAlbum(this);
                imageDialog.dismiss();
                break;
            case R.id.tv_dialog_default:
                startActivityForResult(new Intent(this, DefaultImageActivity.class), 15);
                imageDialog.dismiss();
                break;
            case R.id.tv_add:
                // Uses createStub, which is set only in the official (create) layout.
                createStub.articleSelector.addItem();
                break;
            case R.id.tv_save:
                articleIds = articleContainer.getArticleList();
                // An id of 0 in the list marks a slot with no article. Saving a draft skips the
                // cover check here, but submitMatch and updateMatch still check the title.
                if (articleIds == null || articleIds.size() == 0 || articleIds.contains(0)) {
                    MessageUtil.showTip(this, "您有章节未设置文章");
                    break;
                }
                if (match != null) {
                    updateMatch(0);
                } else {
                    submitMatch(0);
                }
                break;
            case R.id.tv_upload:
                articleIds = articleContainer.getArticleList();
                String title = "";
                if (createStub != null) {
                    title = createStub.titleField.getText().toString();
                } else if (detailStub != null && selectedArticle != null) {
                    title = selectedArticle.getTitle();
                }
                if (TextUtils.isEmpty(title) && isOfficialType) {
                    MessageUtil.showTip(this, "请输入标题");
                    break;
                }
                // Upload checks title, articles and cover up front, so the confirm dialog appears
                // only for a form that passes every check; tv_sure then sends with status 1.
                if (articleIds == null || articleIds.size() == 0 || articleIds.contains(0)) {
                    MessageUtil.showTip(this, "您有章节未设置文章");
                    break;
                }
                if (TextUtils.isEmpty(coverImage)) {
                    MessageUtil.showTip(this, "请选择封面");
                    break;
                }
                submitDialog.show();
                break;
            case R.id.tv_cancel:
                submitDialog.dismiss();
                break;
            case R.id.tv_sure:
                // Whether the match is updated or created depends only on whether one was passed
                // in or loaded.
                if (match != null) {
                    updateMatch(1);
                } else {
                    submitMatch(1);
                }
                break;
        }
    }
}
