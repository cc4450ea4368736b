/*
 * Builds a contest entry from chosen articles, a title and a description, then saves it as a draft
 * or submits it for review. onCreate creates the loading and confirm dialogs and inflates the edit
 * or draft stub by isOutlineMode. It then wires the SelectArticleContain listener, which opens the
 * article selector or editor for a slot and records that slot in selectedPosition for
 * onActivityResult. When a "match" extra is present, loadMatch fetches its detail and
 * fillMatchView fills the title, description and slots. onClick collects articleIds from the
 * container, then uploadMatch (new entry) or saveMatch (existing entry) validates and posts it,
 * and handleSubmitResult closes the screen on success.
 */
package com.orange.maichong.pages.matchpage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MatchList;
import com.orange.maichong.databinding.MatchUploadBinding;
import com.orange.maichong.databinding.UploadDraftBinding;
import com.orange.maichong.databinding.UploadEditBinding;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.pages.webpage.WebActivity;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.EventTracker;
import utils.NumUtil;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.SelectArticleContain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MatchUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot of the container's article ids, read again before each save or submit and in
     * openArticleSelector; uploadMatch and saveMatch send whatever it holds.
     */
    private List<Integer> articleIds;//已选中的文章id
    private SelectArticleContain articleContainer;

    private MatchUploadBinding binding;
    private UploadEditBinding editBinding;
    private UploadDraftBinding draftBinding;

    private Dialog loadingDialog;

    /**
     * Slot index of the article being changed or edited; onActivityResult writes the returned
     * article back into this slot.
     */
    private int selectedPosition;
    private String tagName;//标签名称
    private boolean isOutlineMode = true;//是否是长文模式
    private Dialog submitDialog;//投稿弹窗
    private View cancelButton;
    private ArticleApi editingArticle;//正在编辑的文章(草稿箱)
    /**
     * Null for a new entry. After loadMatch succeeds it is replaced by the server's detail, and
     * its presence picks saveMatch over uploadMatch and result 41 over opening the match list.
     */
    private MatchList match;//正在编辑的赛事(草稿箱)
    /**
     * Sent as desc. In long mode it is re-read from etDesc on each save; otherwise it keeps the
     * value fillMatchView took from the match.
     */
    private String description;
    private View sureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_match_upload);
        binding.setClick(this);
        initView();
        initData();
        initListener();
        loadMatch();
    }

    @Override
    public void initView() {
        // Both dialogs are built up front, and the confirm dialog's tv_sure and tv_cancel buttons
        // are routed to this activity's onClick.
        loadingDialog = DialogUtils.createLoadingDialog(this);
        submitDialog = DialogUtils.createSubmitDialog(this);
        sureButton = submitDialog.findViewById(R.id.tv_sure);
        cancelButton = submitDialog.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.titleBar, this);
    }

    @Override
    public void initListener() {
        isOutlineMode = getIntent().getBooleanExtra("al", false);
        tagName = getIntent().getStringExtra("ln");
        match = (MatchList) getIntent().getSerializableExtra("match");
        isOutlineMode = true;
        // The long-mode branch inflates the edit stub with title, description, add button and
        // counters, while the other branch inflates the draft stub. articleContainer points at the
        // container of whichever stub was inflated, and only one of editBinding and draftBinding
        // is set.
        if (isOutlineMode) {//长文模式
            binding.editStub.getViewStub().inflate();
            editBinding = (UploadEditBinding) binding.editStub.getBinding();
            articleContainer = editBinding.selectArticleContain;
            editBinding.tvAdd.setOnClickListener(this);
            editBinding.etDesc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the live description length, e.g. 150 characters gives "150字".
                    editBinding.tvDescCount.setText(s.length() + "字");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {//短文模式
            binding.draftStub.getViewStub().inflate();
            draftBinding = (UploadDraftBinding) binding.draftStub.getBinding();
            articleContainer = draftBinding.selectArticleContain;
        }
        articleContainer.applyLongMode(isOutlineMode);
        binding.scrollLayout.setSelectArticleContain(articleContainer);
        articleContainer.setListener(new SelectArticleContain.Listener() {
            @Override
            public void onArticleChange(String articleId, int position) {
                // The slot is recorded before the selector opens so the chosen article can be
                // placed back in the same slot.
                selectedPosition = position;
                openArticleSelector(articleId);
            }

            @Override
            public void onItemDelete(int position) {
                updateFontCount();
            }

            @Override
            public void onItemOpen(View view) {
                binding.scrollLayout.openItem(view);
            }

            @Override
            public void onArticleEdit(ArticleApi articleApi, int position) {
                // An article without HTML is loaded in full from ArticleStore by its id; if that
                // JSON does not parse to an object, editArticleApi keeps its previous value. The
                // editor is opened with request code 10.
                if (TextUtils.isEmpty(articleApi.getArticleHtml())) {
                    ArticleApi edtApi = JSON.parseObject(new ArticleStore().getArticleJson(articleApi.getId()),
                            ArticleApi.class);
                    if (edtApi != null) {
                        ArticleApi.editArticleApi = edtApi;
                    }
                } else {
                    ArticleApi.editArticleApi = articleApi;
                }
                selectedPosition = position;
                Intent intent = new Intent(MatchUploadActivity.this, ArticleEditActivity.class);
                intent.putExtra("cmd", true);
                intent.putExtra("a", articleApi.getId());
                startActivityForResult(intent, 10);
            }
        });
        articleContainer.initItems();
    }

    /**
     * 更新已选文章总字数
     */
    private void updateFontCount() {
        // Reads the total from the edit binding's container, so it needs the edit stub inflated;
        // e.g. 31500 is shown as "31,500字".
        int fontCount = editBinding.selectArticleContain.getArticleFontSize();
        editBinding.tvFontCount.setText(NumUtil.format(",###", fontCount) + "字");
    }

    /**
     * 加载赛事数据详情
     */
    private void loadMatch() {
        // With no match extra this is a fresh entry and nothing is loaded. Load errors are shown
        // as an error toast.
        if (match != null) {
            // The detail is parsed on the IO thread and applied on the main thread through
            // onLoadMatchSuccess.
            ApiClient.api.getMatchDetail(UserSession.TOKEN, match.getId())
                    .subscribeOn(Schedulers.io())
                    .flatMap(MatchUploadActivity::parseSaveBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyMatchData,
                            this::onLoadMatchError,
                            MatchUploadActivity::doNothing);
        }
    }

    private static Observable<JSONObject> parseSaveBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    private void applyMatchData(JSONObject jo) {
        onLoadMatchSuccess(jo);
    }

    private void onLoadMatchError(Throwable e) {
        ToastUtil.showError(this);
    }

    static void doNothing() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch is by resultCode alone: either code means an edited article came back in the
        // "a" extra.
        if (resultCode == 34 || resultCode == 65) {//编辑文章后返回
            editingArticle = (ArticleApi) data.getSerializableExtra("a");
            // An article id of 0 is replaced with the id currently held by the selected slot, read
            // fresh from the container, so the slot keeps its article id.
            if (editingArticle.getArticleId() == 0) {
                articleIds = articleContainer.getArticleList();
                editingArticle.setArticleId(articleIds.get(selectedPosition));//获取当前选择的文章id
            }
            articleContainer.setArticleApi2(editingArticle, selectedPosition);
            updateFontCount();
        }
    }

    /**
     * 填充草稿箱数据
     */
    private void fillMatchView() {
        if (match != null) {
            List<Integer> draftArticleIds = match.getArticleIds();
            tagName = match.getTagName();
            // Any status other than draft hides the save button, leaving only submit.
            if (match.getStatus() != MatchList.TYPE_NOT_UPLOUD) {
                binding.tvSave.setVisibility(View.INVISIBLE);//隐藏保存按钮
            }
            // With the draft stub, the first match article becomes editingArticle, whose title is
            // then used as the entry title. Ids 0 and 1 fill slots directly and a slot is added
            // before each later id; e.g. four ids add two slots.
            if (draftBinding != null) {//短文草稿
                editingArticle = match.getArticles().get(0);
                if (draftArticleIds != null) {
                    for (int i = 0; i < draftArticleIds.size(); i++) {
                        if (i > 1) {
                            articleContainer.addItem();//增加一个Item
                        }
                        ArticleApi api = findArticleById(draftArticleIds.get(i), match);
                        articleContainer.setArticleApi2(api, i);
                    }
                }
                description = match.getDesc();
            } else if (editBinding != null) {//长文草稿
                // Adding chapters is hidden while under review or after the first review failed,
                // and any non-draft status also locks the title and description.
                if (match.getStatus() == MatchList.TYPE_AUDITING || match.getStatus() == MatchList.TYPE_FIRST_AUDITING_NOT_PASS) {
                    editBinding.tvAdd.setVisibility(View.GONE);//审核中隐藏
                } else {
                    editBinding.tvAdd.setVisibility(View.VISIBLE);
                }
                if (match.getStatus() != MatchList.TYPE_NOT_UPLOUD) {
                    editBinding.etTitle.setEnabled(false);
                    editBinding.etDesc.setEnabled(false);
                }
                editBinding.etTitle.setText(match.getTitle());
                editBinding.etDesc.setText(match.getDesc());
                editBinding.selectArticleContain.setMatchList(match);
                if (draftArticleIds != null) {
                    // Slot 0 is filled directly and a slot is added before each later id; e.g.
                    // three ids add two slots, giving slots 0 to 2. An id with no matching article
                    // passes null to its slot.
                    for (int i = 0; i < draftArticleIds.size(); i++) {
                        ArticleApi api = findArticleById(draftArticleIds.get(i), match);
                        if (i >= 1) {
                            editBinding.selectArticleContain.addItem();
                        }
                        editBinding.selectArticleContain.setArticleApi2(api, i);
                    }
                }
                updateFontCount();
            }
        }
    }

    /**
     * 循环遍历文章并通过id找到指定文章数据
     */
    private ArticleApi findArticleById(int articleId, MatchList matchList) {
        // Linear search over the match's articles by articleId; returns the first hit, or null
        // when the list is missing or nothing matches.
        if (matchList == null || matchList.getArticles() == null) {//赛事对象中的文章数据为空
            return null;
        } else {//遍历指定文章数据，通过id判断找到之后返回该文章
            for (ArticleApi articleApi : matchList.getArticles()) {
                if (articleApi.getArticleId() == articleId) {
                    return articleApi;
                }
            }
        }
        return null;
    }

    /**
     * 上传赛事
     *
     * @param type 赛事状态
     */
    private void uploadMatch(int type) {
        // The title comes from etTitle when the edit stub is used, otherwise from editingArticle,
        // and stays empty if neither is set.
        String articleTitle = "";
        if (editBinding != null) {//长文草稿
            articleTitle = editBinding.etTitle.getText().toString();
        } else if (draftBinding != null) {//短文草稿
            if (editingArticle != null)//防止正在编辑文章的数据为空
                articleTitle = editingArticle.getTitle();
        }
        // Checks run in order and the first failure shows a toast and returns: title (long mode
        // only), at least one article, then, unless saving as a draft, at least 30000 characters
        // and a description of at least 200 characters. E.g. submitting 29,999 characters stops at
        // the length check, while the same content saved as a draft passes.
        if (TextUtils.isEmpty(articleTitle) && isOutlineMode) {
            ToastUtil.getToastError("请输入标题", this);
            return;
        }
        if (articleIds == null || articleIds.size() == 0) {
            ToastUtil.getToastError("请选择文章", this);
            return;
        }
        if (isOutlineMode
                && type != MatchList.TYPE_NOT_UPLOUD
                && editBinding.selectArticleContain.getArticleFontSize() < 30000) {
            ToastUtil.getToastError("您的稿件不足3万字，还无法投稿哦~", this);
            return;
        }
        if (isOutlineMode)
            description = editBinding.etDesc.getText().toString();
        if (isOutlineMode
                && type != MatchList.TYPE_NOT_UPLOUD
                && description.length() < 200) {
            ToastUtil.getToastError("内容简介要200字以上哦", this);
            return;
        }
        int articleType = isOutlineMode ? 1 : 0;//是否长文
        HashMap<String, Object> uploadMap = new HashMap<>();
        uploadMap.put("token", UserSession.TOKEN);
        uploadMap.put("title", articleTitle);
        uploadMap.put("type", articleType);//长文,0代表短文
        uploadMap.put("tagName", tagName);
        uploadMap.put("status", type);
        uploadMap.put("desc", description);
        // The id list is sent as a JSON array string, e.g. [12,34].
        uploadMap.put("articleIds", JSON.toJSONString(articleIds));
        // The loading dialog shown here is dismissed by onUploadError or, after onUploadResponse
        // has run, by doNothingTwo.
        loadingDialog.show();
        EventTracker.onEvent(this, "upload_story");
        ApiClient.api.uploadMatch(uploadMap)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchUploadActivity::parseUploadBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jo -> onUploadResponse(type, jo),
                        this::onUploadError,
                        this::doNothingTwo);
    }

    private static Observable<JSONObject> parseUploadBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    final void onUploadResponse(int type, JSONObject jo) {
        handleSubmitResult(jo, type);
    }

    private void onUploadError(Throwable e) {
        ToastUtil.showError(this);
        loadingDialog.dismiss();
    }

    final void doNothingTwo() {
        loadingDialog.dismiss();
    }

    /**
     * Same checks and fields as uploadMatch, plus the existing match's id when there is one,
     * posted to saveMatch; in long mode the empty-list message asks for an outline instead.
     */
    private void saveMatch(int type) {
        String articleTitle = "";
        if (editBinding != null) {//长文草稿
            articleTitle = editBinding.etTitle.getText().toString();
        } else if (draftBinding != null) {//短文草稿
            if (editingArticle != null)//防止正在编辑文章的数据为空
                articleTitle = editingArticle.getTitle();
        }
        if (TextUtils.isEmpty(articleTitle) && isOutlineMode) {
            ToastUtil.getToastError("请输入标题", this);
            return;
        }
        if (articleIds == null || articleIds.size() == 0) {
            ToastUtil.getToastError(isOutlineMode ? "请选择大纲" : "请选择文章", this);
            return;
        }
        if (isOutlineMode
                && type != MatchList.TYPE_NOT_UPLOUD
                && editBinding.selectArticleContain.getArticleFontSize() < 30000) {
            ToastUtil.getToastError("您的稿件不足3万字，还无法投稿哦~", this);
            return;
        }
        if (isOutlineMode)
            description = editBinding.etDesc.getText().toString();
        if (isOutlineMode
                && type != MatchList.TYPE_NOT_UPLOUD
                && description.length() < 200) {
            ToastUtil.getToastError("内容简介要200字以上哦", this);
            return;
        }
        int articleType = isOutlineMode ? 1 : 0;//是否长文
        HashMap<String, Object> matchMap = new HashMap<>();
        if (match != null) {
            matchMap.put("id", match.getId());
        }
        matchMap.put("token", UserSession.TOKEN);
        matchMap.put("title", articleTitle);
        matchMap.put("type", articleType);
        matchMap.put("tagName", tagName);
        matchMap.put("desc", description);
        matchMap.put("status", type);
        matchMap.put("articleIds", JSON.toJSONString(articleIds));
        loadingDialog.show();
        EventTracker.onEvent(this, "save_story");
        ApiClient.api.saveMatch(matchMap)
                .subscribeOn(Schedulers.io())
                .flatMap(MatchUploadActivity::parseMatchBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jo -> onSaveResponse(type, jo),
                        this::onSaveError,
                        this::doNothingThree);
    }

    private static Observable<JSONObject> parseMatchBody(ResponseBody body) {
        return Observable.just(ResponseParser.parse(body));
    }

    private void onSaveResponse(int type, JSONObject jo) {
        handleSubmitResult(jo, type);
    }

    /**
     * onSaveError and doNothingThree dismiss the loading dialog shown in saveMatch.
     */
    private void onSaveError(Throwable e) {
        ToastUtil.showError(this);
        loadingDialog.dismiss();
    }

    final void doNothingThree() {
        loadingDialog.dismiss();
    }

    /**
     * 处理投稿，保存等数据返回结果
     */
    private void handleSubmitResult(JSONObject jo, int type) {
        // Code 0 means success: the static flags on WebMatchActivity and WebActivity are raised
        // and a toast is picked by type, with 1 getting the save message and other values the
        // submit message. A new entry then opens MatchListActivity, while an existing one returns
        // result 41 to its caller, and both close this screen. Other codes show the server msg and
        // keep the screen open.
        int code = jo.getInteger("code");
        String msg = jo.getString("msg");
        if (code == 0) {
            WebMatchActivity.matchRunning = true;
            WebActivity.pendingRefresh = true;
            if (type == 1) {
                ToastUtil.getToastSuccess("保存成功", this);
                if (match == null) {//保存投稿界面的保存操作
                    startActivity(new Intent(this, MatchListActivity.class));
                    finish();
                } else {//保存草稿箱赛事时的保存操作
                    setResult(41);
                    finish();
                }
            } else {
                ToastUtil.getToastSuccess("投稿成功", this);
                if (match == null) {
                    startActivity(new Intent(this, MatchListActivity.class));
                    finish();
                } else {//投稿草稿箱赛事
                    setResult(41);
                    finish();
                }
            }
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    private void onLoadMatchSuccess(JSONObject jo) {
        int code = jo.getInteger("code");
        String msg = jo.getString("msg");
        if (code == 0) {
            // The server's detail replaces the match passed in the Intent before the views are
            // filled.
            match = JSON.parseObject(jo.getString("data"), MatchList.class);
            fillMatchView();
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    /**
     * 选择文章
     */
    private void openArticleSelector(String articleId) {
        // The slot's own id is removed before the list is sent as "as", so only the other slots'
        // ids reach the selector; e.g. list [5,8,0] with articleId "8" sends [5,0]. An empty
        // articleId removes null, which leaves the list unchanged unless it holds a null. The
        // result comes back with request code 0.
        articleIds = articleContainer.getArticleList();
        Intent intent = new Intent(this, MatchSelectArticleActivity.class);
        intent.putExtra("a", articleId);
        articleIds.remove(TextUtils.isEmpty(articleId) ? null : Integer.valueOf(Integer.parseInt(articleId)));
        intent.putIntegerArrayListExtra("as", (ArrayList<Integer>) articleIds);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving always sends draft status; an existing match goes through saveMatch so its id
            // is included, and a new one goes through uploadMatch.
            case R.id.tv_save://保存
                articleIds = articleContainer.getArticleList();
                if (match != null) {//为草稿箱赛事时
                    saveMatch(MatchList.TYPE_NOT_UPLOUD);//更新赛事为草稿
                } else {//为投稿界面时
                    uploadMatch(MatchList.TYPE_NOT_UPLOUD);//更新赛事为草稿
                }
                break;
            // A quick check before the confirm dialog covers the title and empty slots, where an
            // id of 0 marks a slot with no article. Length checks run only after confirmation,
            // inside uploadMatch or saveMatch.
            case R.id.tv_upload://投稿
                articleIds = articleContainer.getArticleList();
                String articleTitle = "";
                if (editBinding != null) {//长文草稿
                    articleTitle = editBinding.etTitle.getText().toString();
                } else if (draftBinding != null) {//短文草稿
                    if (editingArticle != null)//防止正在编辑文章的数据为空
                        articleTitle = editingArticle.getTitle();
                }
                if (TextUtils.isEmpty(articleTitle) && isOutlineMode) {
                    ToastUtil.getToastError("请输入标题", this);
                    return;
                }
                if (articleIds == null || articleIds.size() == 0 || articleIds.contains(0)) {
                    ToastUtil.getToastError("您有章节未添加文章", this);
                    return;
                }
                submitDialog.show();
                break;
            case R.id.tv_sure:
                // An existing match already past draft keeps its status, while a draft or a new
                // entry is sent as waiting for review. The dialog closes as soon as the request
                // starts, whatever the validation then decides.
                if (match != null) {//为草稿箱赛事时
                    if (match.getStatus() != MatchList.TYPE_NOT_UPLOUD) {
                        saveMatch(match.getStatus());//保存赛事,不重新设置状态
                    } else {
                        saveMatch(MatchList.TYPE_WAITING_AUDITING);//更新赛事为待审核
                    }
                } else {//为投稿界面时
                    uploadMatch(MatchList.TYPE_WAITING_AUDITING);//上传赛事,状态为待审核
                }
                submitDialog.dismiss();
                break;
            case R.id.tv_add:
                editBinding.selectArticleContain.addItem();
                break;
            case R.id.tv_cancel:
                submitDialog.dismiss();
                break;
        }
    }
}
