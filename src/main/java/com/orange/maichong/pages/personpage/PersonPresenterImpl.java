/*
 * Feeds a profile screen: the user's header, the article classes, and three paged tabs of
 * articles, magazines and subscriptions. It also handles follow, chat, edit and image actions,
 * which start other screens. Every server call goes through request, which parses the answer on
 * the main thread; on failure it shows a toast, stops the refresh and hides the header loading.
 * The three tabs share loadTab, which takes a Tab of view callbacks so that one body fills any
 * list. Only the latest article load is kept in articleLoad, so beforeLoadMoreArticles can cancel
 * it before the next page is asked for.
 */
package com.orange.maichong.pages.personpage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.SubscribeData;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.chatpage.ChatActivity;
import com.orange.maichong.pages.edituserpage.EditUserActivity;
import com.orange.maichong.pages.personarticlepage.PersonArticleActivity;
import com.orange.maichong.pages.personfanpage.FansActivity;
import com.orange.maichong.pages.personmagazinepage.PersonMagazineActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import com.orange.maichong.util.ImageUploader;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import utils.ToastUtil;

public class PersonPresenterImpl implements PersonContract.PersonPresenter {

    /**
     * Request code for the profile edit screen.
     */
    static final int REQUEST_EDIT = 20;
    /**
     * The old generation's list of the users someone follows (built with the old screens).
     */
    static final String FOLLOWING_ACTIVITY = "activity.AttentionActivity";

    private final PersonContract.PersonView view;
    private final Activity activity;
    private final String userId;
    /**
     * The latest article page request; magazine and subscription loads are not kept.
     */
    private Subscription articleLoad;

    public PersonPresenterImpl(PersonContract.PersonView view, String userId) {
        this.view = view;
        this.activity = (Activity) view;
        this.userId = userId;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        loadPerson();
        // The classes and page 1 are fetched alongside the profile; their answers may come in any
        // order.
        request(ApiClient.service.getArticleClasses(userId, UserSession.TOKEN), this::onArticleClasses);
        loadArticles(1);
    }

    /**
     * Asks the server; the answer comes to onAnswer on the main thread, a failure as a message.
     */
    private Subscription request(Observable<ResponseBody> call, Action1<JSONObject> onAnswer) {
        // The caller builds the call; defer hands that same observable over on subscription.
        return ResponseParser.request(Observable.defer(() -> call), onAnswer, msg -> {
            // Every failure, from any tab or action, also stops the refresh and the header
            // loading.
            ToastUtil.getToastError(msg, activity);
            view.stopRefresh();
            view.hideZoomLoading();
        });
    }

    @Override
    public void loadPerson() {
        request(ApiClient.apiService.getUserInfo(UserSession.TOKEN, userId), this::onPerson);
    }

    private void onPerson(JSONObject answer) {
        User user = JSON.parseObject(answer.getString("data"), User.class);
        // The raw user data is cached under the user's own link.
        CacheUtils.put(user.getLink(), answer.getString("data"));
        // Only on another user's profile is the local following set brought in line with the
        // server's followed flag.
        if (UserSession.isLogin() && !UserSession.LOGIN_USER.getId().equals(userId)) {
            if (user.isFollowed()) {
                UserSession.addFollowing(userId);
            } else {
                UserSession.removeFollowing(userId);
            }
        }
        view.showUser(user);
        view.hideZoomLoading();
        view.stopRefresh();
    }

    private void onArticleClasses(JSONObject answer) {
        view.setArticleClasses(JSON.parseArray(answer.getString("data"), ArticleClass.class));
    }

    @Override
    public void beforeLoadMoreArticles() {
        if (articleLoad != null) {
            // Unsubscribing drops an answer still on its way, so a late page cannot land after a
            // newer one.
            articleLoad.unsubscribe();
        }
    }

    /**
     * One tab's list as the view keeps it: count, page 1 or a next page, next page number, whether
     * more come, the end of the list.
     */
    private static final class Tab<T> {
        final Class<T> type;
        final Action1<Integer> count;
        final Action1<List<T>> first;
        final Action1<List<T>> next;
        final Action1<Integer> page;
        final Action1<Boolean> more;
        final Action1<Integer> end;

        Tab(Class<T> type, Action1<Integer> count, Action1<List<T>> first, Action1<List<T>> next,
            Action1<Integer> page, Action1<Boolean> more, Action1<Integer> end) {
            this.type = type;
            this.count = count;
            this.first = first;
            this.next = next;
            this.page = page;
            this.more = more;
            this.end = end;
        }
    }

    /**
     * A page of a tab's list; pulling up stays on while full pages come.
     */
    private <T> Subscription loadTab(Observable<ResponseBody> call, int page, Tab<T> tab) {
        return request(call, answer -> {
            JSONObject data = answer.getJSONObject("data");
            List<T> items = JSON.parseArray(data.getString("list"), tab.type);
            // A full page means more may follow: with pageSize 10, 10 items turn pulling from the
            // end on, while 4 disable pulling and show the end footer with the count.
            boolean more = items.size() >= data.getIntValue("pageSize");
            tab.count.call(data.getIntValue("count"));
            (page == 1 ? tab.first : tab.next).call(items);
            tab.page.call(page + 1);
            tab.more.call(more);
            // There is one refresh mode for the whole screen, so the tab loaded last decides it.
            view.setRefreshMode(more ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
            if (!more) {
                tab.end.call(data.getIntValue("count"));
            }
            view.stopRefresh();
        });
    }

    @Override
    public void loadArticles(int page) {
        // Class 0 and sort 0 ask for all classes, newest first.
        articleLoad = loadTab(ApiClient.service.getUserArticles(userId, page, 0, 0, UserSession.TOKEN), page,
                new Tab<>(ArticleApi.class, view::setArticleCount, view::setArticles, view::appendArticles,
                        view::setArticlePage, view::setHasMoreArticles, view::onArticleSectionEnd));
    }

    @Override
    public void loadMagazines(int page) {
        loadTab(ApiClient.service.getUserMooks(userId, page), page,
                new Tab<>(MookApi.class, view::setMagazineCount, view::setMagazines, view::appendMagazines,
                        view::setMagazinePage, view::setHasMoreMagazines, view::onMagazineSectionEnd));
    }

    @Override
    public void loadSubscribes(int page) {
        loadTab(ApiClient.service.getUserSubscribes(userId, page, UserSession.TOKEN), page,
                new Tab<>(SubscribeData.class, view::setSubCount, view::setSubs, view::appendSubs,
                        view::setSubPage, view::setHasMoreSubs, view::onSubSectionEnd));
    }

    @Override
    public void follow() {
        if (!UserSession.isLogin()) {
            // Asks the user to log in first, then follows.
            LoginDialog.show(activity, this::follow);
            return;
        }
        request(ApiClient.service.followUser(UserSession.TOKEN, userId), answer -> view.onFollowChanged(true));
    }

    @Override
    public void unfollow() {
        request(ApiClient.service.unfollowUser(UserSession.TOKEN, userId), answer -> view.onFollowChanged(false));
    }

    @Override
    public void startChat(User user) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // The user object goes to the chat screen as extra au.
        intent.putExtra("au", user);
        activity.startActivity(intent);
    }

    @Override
    public void editProfile() {
        activity.startActivityForResult(new Intent(activity, EditUserActivity.class), REQUEST_EDIT);
    }

    @Override
    public void uploadBackground(String path) {
        // The photo goes to the cropper with 0.53; the cropped result comes back through
        // onEditResult.
        ImageUploader.crop(activity, path, 0.53);
    }

    @Override
    public void onEditResult(String path) {
        // Uploads under the backgroundImage field, then shows the user the uploader returns.
        ImageUploader.setUserImage(activity, path, "backgroundImage", view::showUser);
    }

    @Override
    public void showImages(List<String> imageUrls, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Copied into an ArrayList and cast, so the Serializable overload of putExtra is used
        // whatever the List type.
        intent.putExtra("url", (Serializable) new ArrayList<>(imageUrls));
        start(intent);
    }

    @Override
    public void openFollowing(String userLink) {
        Intent intent = new Intent();
        // Named by class name; start logs rather than throws when no screen answers.
        intent.setClassName(activity, FOLLOWING_ACTIVITY);
        intent.putExtra("url", userLink);
        start(intent);
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing screen only logs the stack trace; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public void openFans(String userLink) {
        Intent intent = new Intent(activity, FansActivity.class);
        intent.putExtra("url", userLink);
        activity.startActivity(intent);
    }

    @Override
    public void openMagazines(String userId) {
        Intent intent = new Intent(activity, PersonMagazineActivity.class);
        // The magazine screen takes the user's link, built from the id.
        intent.putExtra("under_line", "garlalor://user?id=" + userId);
        activity.startActivity(intent);
    }

    @Override
    public void openArticleClass(ArticleClass articleClass, User user) {
        Intent intent = new Intent(activity, PersonArticleActivity.class);
        // The nickname travels as the intent's data, empty when there is none.
        intent.setData(Uri.parse(user.getNickname() == null ? "" : user.getNickname()));
        // A chosen class adds &classId to the link, which the article list reads to open on that
        // class; null opens all classes.
        intent.putExtra("url", user.getLink() + (articleClass == null ? "" : "&classId=" + articleClass.getId()));
        activity.startActivity(intent);
    }
}
