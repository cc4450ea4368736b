/*
 * Tests a user's magazine list, opened with the user link in the "under_line" extra and an "M"
 * extra of 1. Another user's list shows their magazine but no create button. On the logged-in
 * user's own list a magazine is deleted by swipe, after which the empty layout shows, the session
 * drops ownership and the server no longer returns it.
 */
package com.orange.maichong.pages.personmagazinepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PersonMagazineActivityTest {

    private static PersonMagazineActivity open(String userId) {
        // An explicit intent; the user whose magazines are listed comes from the link in
        // "under_line".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonMagazineActivity.class)
                .putExtra("under_line", "garlalor://user?id=" + userId).putExtra("M", 1);
        return Robolectric.buildActivity(PersonMagazineActivity.class, intent).setup().get();
    }

    private static RecyclerView list(PersonMagazineActivity page) {
        // The wildcard cast reaches the wrapped view, which is then used as a RecyclerView.
        return (RecyclerView) ((PullToRefreshBase<?>) page.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    @Test
    public void anotherUsersMagazinesAndDeletingMyOwn() {
        Harness.login();
        // Waits until the session records magazine 2 as owned, so the delete has ownership to
        // clear.
        Harness.await(() -> UserSession.isOwnMook("2"));
        PersonMagazineActivity theirs = open("4");
        Harness.await(() -> Harness.texts(list(theirs)).contains("夜读"));
        assertTrue(Harness.texts(theirs.getWindow().getDecorView()).contains("TA的杂志"));
        // On another user's list the create button is either absent or not shown.
        assertTrue(theirs.findViewById(R.id.btn_create) == null || !theirs.findViewById(R.id.btn_create).isShown());

        PersonMagazineActivity mine = open("1");
        RecyclerView list = list(mine);
        Harness.await(() -> Harness.texts(list).contains("四季"));
        assertTrue(Harness.texts(mine.getWindow().getDecorView()).contains("我的杂志"));
        // pull header, my header (创建杂志), 四季
        Harness.swipeAndTap(list, 2, R.id.tv_delete);
        // Adapter position 2 sits after the pull header and the page header; its delete asks
        // first, and the dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // With the only magazine gone, the empty layout's create button shows.
        Harness.await(() -> mine.findViewById(R.id.empty_layout).findViewById(R.id.btn_create).isShown());
        assertFalse(UserSession.isOwnMook("2"));
        assertEquals(0, Harness.answer(ApiClient.service.getUserMooks("1", 1))
                .getJSONObject("data").getJSONArray("list").size());
        // Fetching the deleted magazine by id returns the not-found message.
        assertEquals("杂志不存在", Harness.answer(ApiClient.service.getMook("2")).getString("msg"));
    }
}
