/*
 * Lists the followers of the user named in a link, page by page, and lets the viewer follow or
 * unfollow any of them. loadPage fetches on an IO thread, parses, and hands the answer to onPage
 * on the main thread. A bad code, a parse error or a network error all end in onError, which marks
 * the list as not loaded and stops whichever spinner that page started. Follow state lives in
 * UserSession's following set: toggleFollow reads it to choose the call, and onFollowAnswer
 * updates it before redrawing the row.
 */
package com.orange.maichong.pages.personfanpage;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.bean.User;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheKeys;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.SchemeUtil;
import utils.ToastUtil;

public class FansPresenter implements FansContract.Presenter {

    private final FansContract.View view;
    private final Activity activity;
    private final String url;
    private final String userId;

    /**
     * url: the link of the user whose followers are listed (garlalor://user?id=N).
     */
    public FansPresenter(FansContract.View view, String url) {
        this.view = view;
        this.activity = (Activity) view;
        this.url = url;
        this.userId = SchemeUtil.getId(url);
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.setUserId(userId);
        // The title differs when the logged-in user views their own followers.
        boolean mine = UserSession.isLogin() && UserSession.LOGIN_USER.getId().equals(userId);
        view.showMessage(activity.getString(mine ? R.string.fans_mine : R.string.fans_his));
        loadPage(1);
    }

    @Override
    public void loadPage(int page) {
        Observable.defer(() -> ApiClient.service.getFans(userId, page, UserSession.TOKEN))
                .subscribeOn(Schedulers.io())
                .map(ResponseParser::parse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> onPage(page, answer), error -> onError(page));
    }

    private void onPage(int page, JSONObject answer) {
        // A nonzero code also shows the server's message; thrown errors reach onError without a
        // toast.
        if (answer.getIntValue("code") != 0) {
            ToastUtil.getToastError(answer.getString("msg"), activity);
            onError(page);
            return;
        }
        JSONObject data = answer.getJSONObject("data");
        List<User> users = JSON.parseArray(data.getString("list"), User.class);
        // A full page keeps pulling up on: with pageSize 20, 20 users allow another page and 7 do
        // not.
        boolean more = users.size() >= data.getIntValue("pageSize");
        view.setEmptyState(1001);
        if (page == 1) {
            // Only page 1 is cached, keyed by the link.
            CacheUtils.put("fans" + CacheKeys.of(url), data.getString("list"));
            view.setUsers(users);
            view.finishRefresh();
        } else {
            view.appendUsers(users);
            view.finishLoadMore(page);
        }
        view.setPageIndex(page + 1);
        view.setRefreshMode(more ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void onError(int page) {
        view.setEmptyState(1000);
        if (page == 1) {
            view.finishRefresh();
        } else {
            view.finishLoadMore(page);
        }
    }

    @Override
    public void toggleFollow(User user, int position) {
        if (!UserSession.isLogin()) {
            // After logging in, the same call runs again with the same user and row.
            LoginDialog.show(activity, () -> toggleFollow(user, position));
            return;
        }
        // Chosen from the local following set: a user not in it is followed, and one in it is
        // unfollowed.
        boolean follow = !UserSession.isFollowing(user.getId());
        ResponseParser.request(Observable.defer(() -> follow ? ApiClient.service.followUser(UserSession.TOKEN, user.getId())
                : ApiClient.service.unfollowUser(UserSession.TOKEN, user.getId())),
                answer -> onFollowAnswer(user, follow, position), msg -> ToastUtil.getToastError(msg, activity));
    }

    private void onFollowAnswer(User user, boolean follow, int position) {
        if (follow) {
            UserSession.addFollowing(user.getId());
        } else {
            UserSession.removeFollowing(user.getId());
        }
        // The set changes only after the server answers; then the row is redrawn to show it.
        view.notifyItemChanged(position);
    }
}
