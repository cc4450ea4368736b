/*
 * Settings screen for cache clearing, feedback, sharing the app, about-us, account, notice
 * settings, selection and logout. Taps in the layout reach onClick through the binding's click
 * variable, and dialog buttons reach it through listeners set in initListener, so one switch on
 * view id routes every action. Work beyond showing dialogs is handed to an OptionPresenterImpl;
 * showCacheSize and closeFeedbackDialog are the screen's entry points for its results. initView
 * must run before initListener, which attaches listeners to the dialog views initView looks up.
 */
package com.orange.maichong.pages.optionpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.OptionBinding;
import db.ShareDataDao;
import com.orange.maichong.util.DialogUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.ShareDialog;

public class OptionActivity extends BaseActivity implements View.OnClickListener,OptionContract.OptionView {
    private OptionBinding binding;
    private Dialog clearCacheDialog;
    private Dialog feedbackDialog;
    private ShareDialog shareDialog;
    private EditText feedbackInput;
    private View clearCacheSure;
    private View clearCacheCancel;
    private View feedbackSure;
    private View feedbackCancel;
    private OptionContract.OptionPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=DataBindingUtil.setContentView(this,R.layout.activity_option);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // Buttons are looked up inside each dialog's own content, so ids such as tv_dialog_sure
        // and tv_cancel resolve to dialog views rather than activity views.
        clearCacheDialog= DialogUtils.createClearCacheDialog(this);
        clearCacheSure=clearCacheDialog.findViewById(R.id.tv_dialog_sure);
        clearCacheCancel=clearCacheDialog.findViewById(R.id.tv_dialog_cancel);
        shareDialog=new ShareDialog(this);
        feedbackDialog=DialogUtils.createFeedbackDialog(this);
        feedbackCancel=feedbackDialog.findViewById(R.id.tv_cancel);
        feedbackSure=feedbackDialog.findViewById(R.id.tv_sure);
        feedbackInput=(EditText)feedbackDialog.findViewById(R.id.et_feedback);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        // The presenter is built here rather than through setPresenter, which does nothing; it
        // must exist before onResume calls loadCacheSize.
        presenter = new OptionPresenterImpl(this);

        // Clears the typed text however the dialog closes, including back press or an outside
        // touch, so a reopened dialog starts empty.
        feedbackDialog.setOnDismissListener(dialogInterface -> clearFeedbackInput(dialogInterface));
        feedbackCancel.setOnClickListener(this);
        feedbackSure.setOnClickListener(this);
        clearCacheSure.setOnClickListener(this);
        clearCacheCancel.setOnClickListener(this);
    }

    private void clearFeedbackInput(DialogInterface dialogInterface) {
        feedbackInput.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the cache size each time the screen comes back to the foreground, so the figure
        // is refreshed after returning from other screens.
        presenter.loadCacheSize();
    }

    @Override
    public void finish() {
        // Every finish, including back navigation, hands result code 20 to the calling activity.
        setResult(20);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_option_clean_cache:
                clearCacheDialog.show();
                break;
            case R.id.tv_feedback:
                feedbackDialog.show();
                // open the keyboard once the dialog is showing
                new Handler().postDelayed(() -> showKeyboard(), 100L);
                break;
            case R.id.tv_recommend_friend:
                // Arguments are the URL, the title and the detail, then an empty image, then the
                // detail twice more for the last two text slots.
                shareDialog.setShareContent(
                        ShareDataDao.getShareUrl()
                        , ShareDataDao.getShareTitle()
                        , ShareDataDao.getShareDetail()
                        , ""
                        , ShareDataDao.getShareDetail()
                        , ShareDataDao.getShareDetail());
                shareDialog.show();
                break;
            case R.id.tv_about_us:
                presenter.openAboutUs();
                break;
            case R.id.tv_dialog_cancel:
                clearCacheDialog.dismiss();
                break;
            // The label is set to 0M and the success toast shown before presenter.clearCache runs,
            // so the screen does not wait for the clearing.
            case R.id.tv_dialog_sure:
                binding.setCacheSize("0M");
                clearCacheDialog.dismiss();
                ToastUtil.getToastSuccess("清除缓存成功",this);
                presenter.clearCache();
                break;
            case R.id.tv_cancel:
                feedbackDialog.dismiss();
                break;
            case R.id.tv_sure:
                // The dialog stays open here; only closeFeedbackDialog or the cancel button closes
                // it.
                presenter.submitFeedback(feedbackInput.getText().toString());
                break;
            case R.id.tv_exit:
                presenter.logout();
                break;
            case R.id.tv_select:
                presenter.openSelect();
                break;
            case R.id.tv_account:
                presenter.openAccount();
                break;
            case R.id.tv_notice:
                presenter.openNoticeSettings();
                break;
        }
    }

    final void showKeyboard (){
        InputMethodManager manager=(InputMethodManager)feedbackInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(feedbackInput, 0);
    }

    @Override
    public void showCacheSize(String cacheSize) {
        binding.setCacheSize(cacheSize);
    }

    @Override
    public void closeFeedbackDialog() {
        feedbackDialog.dismiss();
        feedbackInput.setText("");
    }

    @Override
    public void setPresenter(OptionContract.OptionPresenter presenter) {
    }
}
