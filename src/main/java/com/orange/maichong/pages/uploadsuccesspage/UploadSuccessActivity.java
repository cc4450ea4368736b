/*
 * Shows the screen after an article upload and lets the user submit the article to the magazine or
 * the home page, go back, or share it to social platforms. initListener reads the uploaded article
 * from the launching intent and builds the presenter from it, and onResume starts that presenter.
 * The article field used by clicks and by finish is filled only through setArticle. Until then
 * every click is ignored and finish opens nothing. Results from launched screens update the status
 * text or the submission count that limits home-page submissions.
 */
package com.orange.maichong.pages.uploadsuccesspage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.UploadSuccessBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.util.IntentUtils;
import utils.ShareUtil;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UploadSuccessActivity extends BaseActivity implements UploadSuccessContract.UploadView, View.OnClickListener {
    private UploadSuccessContract.UploadPresenter presenter;
    private String articleId;
    private UploadSuccessBinding binding;
    private ArticleApi article;
    /**
     * Number of home-page submissions, taken from the "number" extra of a result with code 210; at
     * 5 or more, further home-page submissions are refused.
     */
    private int uploadCount;

    @Override
    public void attachPresenter(Object presenter) {
        this.setPresenter((UploadSuccessContract.UploadPresenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload_success);
        binding.setClick(this);
        initData();
        initListener();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // The "a" extra must hold an ArticleApi, or getId throws. This local is separate from the
        // article field, which stays null until setArticle runs.
        ArticleApi article = (ArticleApi) getIntent().getSerializableExtra("a");
        articleId = article.getId();
        presenter = new UploadSuccessPresenter(article, this);

        // The progress hint is only shown the first time
        if (PrefUtils.isFirstTime(this, "uploadPb")) {
            binding.progressBar.setVisibility(View.VISIBLE);
            PrefUtils.markShown(this, "uploadPb");
        } else {
            binding.progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from another screen starts the
        // presenter again.
        presenter.start();
    }

    @Override
    public void finish() {
        // The article page is opened through the app link before closing, but only after
        // setArticle has supplied the article; the id itself comes from the intent.
        if (article != null) {
            IntentUtils.openLink((Context) this, "garlalor://article/get?id=" + articleId);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 41) {
            binding.statusText.setText("首页审稿中");
        } else if (resultCode == 210) {
            if (data != null) {
                // A result without the extra sets the count back to 0.
                uploadCount = data.getIntExtra("number", 0);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Every button, including back, does nothing while the article field is null.
        if (article != null) {
            switch (view.getId()) {
                case R.id.tv_upload_magazine:
                    presenter.uploadToMagazine();
                    break;
                case R.id.tv_upload_main:
                    // With uploadCount 5 the error toast shows and no request is made; with 4 the
                    // request goes ahead.
                    if (uploadCount >= 5) {
                        ToastUtil.getToastError("最多投稿5次", this);
                    } else {
                        TextView tvUploadMain = (TextView) view;
                        // Submits only while the button still shows the submit label, so after its
                        // text changes further taps do nothing.
                        if (tvUploadMain.getText().equals("投稿到首页")) {
                            presenter.uploadToMain();
                        }
                    }
                    break;
                case R.id.iv_left:
                    if (article != null && article.getLink() != null) {
                        // onBack runs only when the article has a link; finish runs in both cases.
                        presenter.onBack();
                    }
                    finish();
                    break;
                case R.id.iv_write_share_weibo:
                    // Weibo and Douban get a composed message naming the article and its share
                    // link; the other platforms get empty text and only the link.
                    ShareUtil.shareSimple(this, SHARE_MEDIA.SINA, R.mipmap.app_icon_sq,
                            article.getTitle(), article.getDesc(), "我在@示例应用 发现了文章 " + article.getTitle() + "，点击查看:" + article.getShareLink(),
                            "", article.getShareLink(), null);
                    break;
                case R.id.iv_write_share_qq:
                    ShareUtil.shareSimple(this, SHARE_MEDIA.QQ, R.mipmap.app_icon_sq, article.getTitle(), article.getDesc(),
                            "", "", article.getShareLink(), null);
                    break;
                case R.id.iv_write_share_weixin:
                    ShareUtil.shareSimple(this, SHARE_MEDIA.WEIXIN, R.mipmap.app_icon_sq, article.getTitle(), article.getDesc(),
                            "", "", article.getShareLink(), null);
                    break;
                case R.id.iv_write_share_qq_friend:
                    ShareUtil.shareSimple(this, SHARE_MEDIA.QZONE, R.mipmap.app_icon_sq, article.getTitle(), article.getDesc(),
                            "", "", article.getShareLink(), null);
                    break;
                case R.id.iv_write_share_weixin_circle:
                    ShareUtil.shareSimple(this, SHARE_MEDIA.WEIXIN_CIRCLE, R.mipmap.app_icon_sq, article.getTitle(), article.getDesc(),
                            "", "", article.getShareLink(), null);
                    break;
                case R.id.iv_write_share_douban:
                    ShareUtil.shareSimple(this, SHARE_MEDIA.DOUBAN, R.mipmap.app_icon_sq, article.getTitle(), article.getDesc(),
                            "", "我在示例应用发现了文章 " + article.getTitle() + "，点击查看:" + article.getShareLink(), article.getShareLink(), null);
                    break;
                default:
                    break;
            }
        }
    }

    public void setPresenter(UploadSuccessContract.UploadPresenter presenter) {

    }

    @Override
    public void setArticle(ArticleApi article) {
        // Until this runs, clicks and the link opened in finish have no effect.
        this.article = article;
    }

}
