/*
 * Carries out the settings screen's actions on the activity that is also its view. It reads and
 * clears the cache, sends feedback, ends the session and opens the other settings screens.
 */
package com.orange.maichong.pages.optionpage;

import android.app.Activity;
import android.content.Intent;

import com.orange.maichong.R;
import com.orange.maichong.pages.aboutpage.AboutActivity;
import com.orange.maichong.pages.accounteditpage.AccountEditActivity;
import com.orange.maichong.pages.noticeswitchpage.NoticeSwitchActivity;
import com.orange.maichong.pages.selectpage.SelectActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ResponseParser;

import rx.Observable;
import utils.ToastUtil;

public class OptionPresenterImpl implements OptionContract.OptionPresenter {

    private final OptionContract.OptionView view;
    private final Activity activity;

    public OptionPresenterImpl(OptionContract.OptionView view) {
        this.view = view;
        // The view must itself be an Activity.
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void loadCacheSize() {
        view.showCacheSize(CacheUtils.getCacheSize(activity));
    }

    @Override
    public void clearCache() {
        // The shown size is not recomputed here; loadCacheSize must run again to show the new
        // figure.
        CacheUtils.clearCache(activity);
    }

    @Override
    public void submitFeedback(String content) {
        // Only the exact empty string is refused; text made of spaces is sent.
        if (content.equals("")) {
            ToastUtil.getToastError(activity.getString(R.string.content_not_empty), activity);
            return;
        }
        // defer builds the call when the request subscribes. The dialog closes only on success; on
        // failure the message is shown and the dialog stays open.
        ResponseParser.request(Observable.defer(() -> ApiClient.service.feedback(UserSession.TOKEN, content)), answer -> {
            view.closeFeedbackDialog();
            ToastUtil.getToastSuccess(activity.getString(R.string.feedback_success), activity);
        }, msg -> ToastUtil.getToastError(msg, activity));
    }

    @Override
    public void logout() {
        // The session ends before the screen closes, so the screen below already finds the user
        // logged out.
        UserSession.logout(activity);
        activity.finish();
    }

    @Override
    public void openAboutUs() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    public void openSelect() {
        activity.startActivity(new Intent(activity, SelectActivity.class));
    }

    @Override
    public void openAccount() {
        activity.startActivity(new Intent(activity, AccountEditActivity.class));
    }

    @Override
    public void openNoticeSettings() {
        activity.startActivity(new Intent(activity, NoticeSwitchActivity.class));
    }
}
