/*
 * Keeps the 我 tab's user current and opens the user's own screens. loadData, also run from resume,
 * asks the server for the logged-in user and saves the answer into UserSession; with no one logged
 * in it sends nothing and only resets the view. Collections, magazines, articles, drafts and the
 * timeline go through whenLoggedIn, so a logged-out user meets the login dialog first. The serial
 * cache, the contest, the web site and the settings open without that check. The links passed to
 * the user's pages are built from the session's current user id.
 */
package com.orange.maichong.pages.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.FindMatch;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.collectionpage.CollectionActivity;
import com.orange.maichong.pages.draftpage.DraftActivity;
import com.orange.maichong.pages.optionpage.OptionActivity;
import com.orange.maichong.pages.personarticlepage.PersonArticleActivity;
import com.orange.maichong.pages.personmagazinepage.PersonMagazineActivity;
import com.orange.maichong.pages.serialcachepage.SerialCacheActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.pages.matchpage.WebMatchActivity;
import com.orange.maichong.widget.LoginDialog;

import db.ShareDataDao;
import utils.ToastUtil;

/**
 * The 我 tab: refreshes the logged-in user from the server into the session, and opens the
 * user's own screens (asking for a login first where they need one).
 */
class PersonPresenterImpl implements PersonContract.Presenter {

    /**
     * The timeline of followed users (the old generation's screen), started by name.
     */
    static final String TIMELINE_ACTIVITY = "activity.DynamicActivity";

    private final Activity activity;
    private final PersonContract.View view;

    PersonPresenterImpl(Activity activity, PersonContract.View view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadData() {
        // When logged out, no request is sent; the refresh mode is reset and the spinner stopped
        // so a pull does not hang.
        if (!UserSession.isLogin()) {
            view.updateRefreshMode();
            view.stopRefreshing();
            return;
        }
        // On failure only the spinner stops; the session keeps the user it had.
        ApiClient.request(activity, ApiClient.apiService.getUserInfo(UserSession.TOKEN, UserSession.LOGIN_USER.getId()),
                this::onUserInfo, view::stopRefreshing);
    }

    final void onUserInfo(JSONObject data) {
        view.stopRefreshing();
        // Before saving, the answer's id is checked against the session. If the account changed
        // while the request ran, this answer belongs to the previous user and is not saved.
        User user = data.toJavaObject(User.class);
        // Only while the same user is still logged in.
        if (UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(user.getId())) {
            UserSession.saveLoginUser(activity, user);
        }
        // The refresh mode is updated whether or not the answer was saved.
        view.updateRefreshMode();
    }

    @Override
    public void resume() {
        // Updated before the request so the view follows the login state at once; when logged out,
        // loadData updates it again.
        view.updateRefreshMode();
        loadData();
    }

    private void start(Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Runs open now when logged in, else after the login the dialog offers.
     */
    private void whenLoggedIn(Runnable open) {
        if (UserSession.isLogin()) {
            open.run();
        } else {
            LoginDialog.show(activity, open);
        }
    }

    @Override
    public void openMyCollections() {
        whenLoggedIn(() -> start(CollectionActivity.class));
    }

    @Override
    public void openMyMagazines() {
        whenLoggedIn(this::startMyMagazines);
    }

    /**
     * userLink reads the session's user id, so this is reached only through whenLoggedIn.
     */
    final void startMyMagazines() {
        Intent intent = new Intent(activity, PersonMagazineActivity.class);
        intent.putExtra("under_line", userLink());
        activity.startActivity(intent);
    }

    @Override
    public void openSerialCache() {
        // There is no login check here: the serial cache opens for anyone.
        start(SerialCacheActivity.class);
    }

    /**
     * The contest the 发现 tab announces.
     */
    @Override
    public void openMatchPage() {
        // Fetches the whole 发现 answer just to read its contest, and no error handler is given.
        ApiClient.request(activity, ApiClient.service.getFindData(UserSession.TOKEN), this::onFindData, null);
    }

    final void onFindData(JSONObject data) {
        // The contest is the "activity" entry. When the answer has none, a message is shown
        // instead of the page.
        FindMatch match = data.getObject("activity", FindMatch.class);
        if (match == null) {
            ToastUtil.getToastError(activity.getString(R.string.person_no_match), activity);
        } else {
            activity.startActivity(new Intent(activity, WebMatchActivity.class).putExtra("url", match.getLink()));
        }
    }

    @Override
    public void openMyArticles() {
        whenLoggedIn(this::startMyArticles);
    }

    final void startMyArticles() {
        Intent intent = new Intent(activity, PersonArticleActivity.class);
        // A user without a nickname gets an empty data Uri rather than a null one.
        intent.setData(Uri.parse(UserSession.LOGIN_USER.getNickname() == null ? "" : UserSession.LOGIN_USER.getNickname()));
        intent.putExtra("url", userLink());
        activity.startActivity(intent);
    }

    @Override
    public void openMyDrafts() {
        whenLoggedIn(() -> start(DraftActivity.class));
    }

    @Override
    public void openTimeline() {
        whenLoggedIn(this::startTimeline);
    }

    final void startTimeline() {
        Intent intent = new Intent();
        // Started by class name, so the screen's class is not referenced here.
        intent.setClassName(activity, TIMELINE_ACTIVITY);
        activity.startActivity(intent);
    }

    /**
     * The app's web site, as the server's share data gives it.
     */
    @Override
    public void openWeb() {
        IntentUtils.openLink(activity, ShareDataDao.getShareUrl());
    }

    /**
     * For a result: a logout there (20) reloads this tab.
     */
    @Override
    public void openOptions() {
        // Request code 0 marks this result for the activity that receives it.
        activity.startActivityForResult(new Intent(activity, OptionActivity.class), 0);
    }

    private static String userLink() {
        // The link carries only the logged-in user's id.
        return "garlalor://user?id=" + UserSession.LOGIN_USER.getId();
    }
}
