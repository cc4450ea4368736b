/*
 * Drives the home screen's tabs. The tests cover the recommend list and its banner, loading older
 * articles with a pull-up gesture, and the follow feed with and without a session. They also cover
 * the find, message and person tabs, night mode and tab links. open builds the home from an
 * explicit intent and adds link data only when a link is given; tests then read the current
 * fragment directly. settle is the wait used where progress needs the main looper's clock to move,
 * while other waits go through Harness. Several tests open a second home after logging in or out
 * so that the new state is read from a fresh start.
 */
package com.orange.maichong.pages.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.adapter.MainHeaderAdapter;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.pages.collectiondetailpage.CollectionDetailsActivity;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MainActivityTest {

    /** The home as the start screen opens it, or as a link does. */
    private static MainActivity open(String link) {
        // The explicit component targets the home whether or not a link is set. A null link leaves
        // the intent without data, as a plain start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the looper's clock run (pull-to-refresh scrolls, posted layouts) until the condition holds; 30 s at most. */
    static void settle(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so a wait stops after about 30 s whatever the looper
        // clock has done.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the looper clock 20 ms and runs whatever falls due. With the 5 ms
            // sleep, at most about 6000 passes fit into 30 s, which can advance the looper clock
            // by up to two minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short real sleep gives threads outside the main looper time to deliver their
                // results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, which would let the loop
                // continue.
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> titles(MainActivity home) {
        return Views.texts(home.getWindow().getDecorView(), R.id.tv_title);
    }

    @Test
    public void startsOnTheRecommendListFromTheServerWithItsBanner() {
        MainActivity home = open(null);
        // Without a link, the home opens on the recommend fragment.
        assertTrue(home.currentFragment instanceof RecommendFragment);
        settle(() -> titles(home).size() == 5);
        // the newest page of the published articles
        assertEquals(Arrays.asList("灯塔", "晚风", "冬至", "远行", "旧书店"), titles(home));
        MainHeaderAdapter banner = (MainHeaderAdapter) ((RecommendFragment) home.currentFragment).headerPager.getAdapter();
        assertEquals(2, banner.getSpotlights().size());
        // The banner keeps the server's order, and its first entry links to article 2.
        assertEquals("garlalor://article/get?id=2", banner.getSpotlights().get(0).getLink());

        // the second picture opens a compilation's card
        ViewPager pager = ((RecommendFragment) home.currentFragment).headerPager;
        // ViewPager children are not ordered by position, so the second picture is found by its
        // tag, compared by identity with the spotlight object.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() == banner.getSpotlights().get(1)) {
                pager.getChildAt(i).performClick();
            }
        }
        // The intent the banner click started must lead to the collection card.
        CollectionDetailsActivity card = Harness.open(shadowOf(home).getNextStartedActivity(), CollectionDetailsActivity.class);
        WebView page = card.findViewById(R.id.web_view);
        // String.valueOf turns a not-yet-run script into "null", so the wait keeps polling until
        // the page's script mentions the compilation.
        Harness.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("散文合集"));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheOlderPage() {
        MainActivity home = open(null);
        settle(() -> titles(home).size() == 5);
        View list = ((RecommendFragment) home.currentFragment).listView;
        // Every event shares the down time t, and each later event is timestamped after it.
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px above the list's bottom edge.
        float y = list.getHeight() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Twelve moves of 40 px each, 16 ms apart, carry the finger up to y - 480 by t + 192.
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 50, y - 40 * i, 0));
        }
        // Lifting at the final point at t + 300 ends the drag, and the list should then grow past
        // its first 5 titles.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, y - 480, 0));
        settle(() -> titles(home).size() > 5);
        assertTrue(titles(home).contains("雨夜"));
    }

    @Test
    public void followTabShowsTheLoginPanelLoggedOutAndTheFeedLoggedIn() {
        MainActivity home = open(null);
        RecommendFragment recommend = (RecommendFragment) home.currentFragment;
        // Tab 1 is the follow tab. Its login panel is null until the tab builds it, so settle
        // waits for it before its visibility is read.
        recommend.binding.tabLayout.getTabAt(1).select();
        settle(() -> recommend.loginLayout != null);
        assertEquals(View.VISIBLE, recommend.loginLayout.getVisibility());

        Harness.login();
        // A new home is opened after login so that the feed tab is built with the session.
        MainActivity again = open(null);
        RecommendFragment feed = (RecommendFragment) again.currentFragment;
        feed.binding.tabLayout.getTabAt(1).select();
        View root = again.getWindow().getDecorView();
        // Four feed entries are expected, two from each followed source.
        settle(() -> Views.texts(root, R.id.name_text).size() == 4);
        assertEquals(View.GONE, feed.loginLayout.getVisibility());
        // seed user 1 follows 青木 and subscribes 夜读: 青木's articles and 夜读's, newest first
        assertEquals(Arrays.asList("青木", "夜读", "青木", "夜读"), Views.texts(root, R.id.name_text));
    }

    @Test
    public void anEmptyFeedLeadsToTheFindTabAndAnEndedSessionShowsTheFailure() {
        // seed user 3 follows nobody and subscribes no magazine
        Harness.login("13800000003", "123456");
        MainActivity home = open(null);
        ((RecommendFragment) home.currentFragment).binding.tabLayout.getTabAt(1).select();
        View root = home.getWindow().getDecorView();
        settle(() -> Harness.texts(root).contains("还没有任何关注..."));
        // The empty state's button should move the home to the find tab.
        Views.all(root, R.id.empty_button).get(0).performClick();
        // Idling runs the fragment switch before the switch is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.currentFragment instanceof FindFragment);

        // the session ended on the server (a logout elsewhere): the feed is refused
        Harness.answer(ApiClient.service.logout(UserSession.TOKEN));
        MainActivity again = open(null);
        ((RecommendFragment) again.currentFragment).binding.tabLayout.getTabAt(1).select();
        View shown = again.getWindow().getDecorView();
        settle(() -> Harness.texts(shown).contains("网络连接失败"));
        // The refusal also raises a toast asking for a login.
        assertEquals("请先登录", Harness.toast());
    }

    @Test
    public void findTabShowsItsSections() {
        MainActivity home = open(null);
        // Clicking the find icon makes the find fragment current, and its view is read below.
        home.findViewById(R.id.iv_main_find).performClick();
        View find = ((FindFragment) home.currentFragment).getView();
        settle(() -> Harness.texts(find).contains("连载"));
        String shown = Harness.texts(find);
        // serials with their titles; the compilations and the weekly list as pictures
        for (String text : new String[]{"连载", "雨夜故事", "山海之间", "合集", "每周之星"}) {
            assertTrue(text, shown.contains(text));
        }
        // The match picture carries its link as its tag.
        assertEquals("https://www.app.example/match?id=1", find.findViewById(R.id.iv_match).getTag());
    }

    @Test
    public void messageTabAsksForALoginThenShowsUnreadCounts() {
        MainActivity home = open(null);
        home.findViewById(R.id.iv_main_message).performClick();
        // Without a session, the message icon shows a login dialog and the current tab stays.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.currentFragment instanceof NoticeFragment);
        // closed unanswered (the back key)
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();

        Harness.login();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity again = open(null);
        // Two comment pushes are broadcast to the running home, and idling lets both be handled
        // before the badge is read.
        app.sendBroadcast(push("garlalor://ArticleCommentScene?id=3"));
        app.sendBroadcast(push("garlalor://ArticleCommentScene?id=4"));
        shadowOf(Looper.getMainLooper()).idle();
        // The badge reads 2, one for each push.
        assertEquals("2", ((android.widget.TextView) again.findViewById(R.id.tv_badge)).getText().toString());
        again.findViewById(R.id.iv_main_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.currentFragment instanceof NoticeFragment);
        String shown = Harness.texts(again.currentFragment.getView());
        // The notice tab shows the comment count under its label.
        assertTrue(shown, shown.contains("评论\n2"));
    }

    /** A LeanCloud push of a comment, as the manifest's receiver gets it. */
    private static Intent push(String link) {
        // The inner object's "l" holds the link. The outer object adds an alert text and nests the
        // inner one under "d".
        JSONObject d = new JSONObject();
        d.put("l", link);
        JSONObject data = new JSONObject();
        data.put("alert", "有人评论了你的文章");
        data.put("d", d);
        // The payload travels as JSON text in the extra and with the action that the receiver
        // expects.
        return new Intent("com.udostory.push").putExtra("com.avos.avoscloud.Data", data.toJSONString());
    }

    @Test
    public void personTabShowsTheLoggedInUser() {
        MainActivity loggedOut = open(null);
        loggedOut.findViewById(R.id.iv_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logged out, the person tab shows its not-logged-in panel.
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.ll_person_not_login).getVisibility());

        Harness.login();
        MainActivity home = open(null);
        home.findViewById(R.id.iv_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View person = home.currentFragment.getView();
        // The follow counts arrive from the server, so settle waits for them before the name and
        // the panel are checked.
        settle(() -> Harness.texts(person).contains("关注 1 · 粉丝 1"));
        assertEquals("橙子", Views.texts(person, R.id.tv_person_name).get(0));
        assertEquals(View.GONE, person.findViewById(R.id.ll_person_not_login).getVisibility());
    }

    @Test
    public void nightModeDarkensEveryTabAndIsRemembered() {
        MainActivity home = open(null);
        // The find and person tabs are both opened before the switch, so each already exists when
        // night mode is turned on.
        home.findViewById(R.id.iv_main_find).performClick();
        home.findViewById(R.id.iv_main_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) home.findViewById(R.id.theme_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Theme.DARK, ThemeUtils.getTheme(home));
        int dark = home.getResources().getColor(R.color.activity_background_dark);
        home.findViewById(R.id.iv_main_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The find tab, built before the switch, now has the dark background.
        assertEquals(dark, background(home.currentFragment.getView()));
        home.findViewById(R.id.iv_main_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recommend tab's tab bar must turn dark as well.
        assertEquals(dark, ((ColorDrawable) ((RecommendFragment) home.currentFragment).binding.tabLayout.getBackground()).getColor());

        // the next start reads the stored theme
        MainActivity again = open("garlalor://main?tab=4");
        shadowOf(Looper.getMainLooper()).idle();
        // The tab=4 link opens the person tab, whose switch and background show the stored dark
        // theme.
        assertTrue(((CompoundButton) again.findViewById(R.id.theme_switch)).isChecked());
        assertEquals(dark, background(again.currentFragment.getView()));
    }

    private static int background(View view) {
        // The cast expects a plain color background, so any other drawable fails the test with a
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aLinkWithATabDigitOpensThatTab() {
        // The tab digits 2, 4 and 1 lead to the find, person and recommend tabs.
        assertTrue(open("garlalor://main?tab=2").currentFragment instanceof FindFragment);
        assertTrue(open("garlalor://main?tab=4").currentFragment instanceof PersonFragment);
        assertTrue(open("garlalor://main?tab=1").currentFragment instanceof RecommendFragment);
        // a link to the open home switches its tab
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the link to the home that is already running, and the same instance
        // switches its tab.
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://main?tab=4")));
        assertTrue(home.get().currentFragment instanceof PersonFragment);
    }
}
