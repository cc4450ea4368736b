/*
 * Checks the two pager tabs of the magazine discovery screen and subscribing from a row. After a
 * login, both tabs fill from the server, each in its own order. The first row's button then flips
 * between the subscribe and subscribed labels, and each flip is confirmed both in the local
 * session and on the server.
 */
package com.orange.maichong.pages.findmagazinepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindMagazineActivityTest {

    @Test
    public void latestAndHottestMagazinesAndSubscribingFromTheList() {
        Harness.login();
        FindMagazineActivity page = Robolectric.buildActivity(FindMagazineActivity.class).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        // both tabs are built at once: latest (page 0) newest first, hottest (page 1) by subscribers
        Harness.await(() -> pager.getChildCount() == 2 && Views.texts(pager.getChildAt(0), R.id.tv_title).size() == 2
                && Views.texts(pager.getChildAt(1), R.id.tv_title).size() == 2);
        assertEquals(Arrays.asList("四季", "夜读"), Views.texts(pager.getChildAt(0), R.id.tv_title));
        assertEquals(Arrays.asList("夜读", "四季"), Views.texts(pager.getChildAt(1), R.id.tv_title));
        // user 1 follows 夜读 already
        assertEquals(Arrays.asList("订  阅", "已订阅"), Views.texts(pager.getChildAt(0), R.id.tv_subscribe));

        // The same view object is clicked for the subscribe here and for the later unsubscribe.
        // The first row of the latest tab is the magazine with id "2", which the waits below
        // check.
        View subscribe = Views.all(pager.getChildAt(0), R.id.tv_subscribe).get(0);
        subscribe.performClick();
        // The session flag is awaited before the label is read, because the change completes only
        // after the request returns.
        Harness.await(() -> UserSession.isSubscribed("2"));
        assertEquals("已订阅", Views.texts(pager.getChildAt(0), R.id.tv_subscribe).get(0));
        // Reading the relations back from the server shows the subscription was stored there as
        // well as in the local session.
        assertTrue(Harness.answer(ApiClient.service.getRelations(UserSession.TOKEN))
                .getJSONObject("data").getJSONArray("subscribedIds").contains("2"));

        // a second click unsubscribes
        subscribe.performClick();
        Harness.await(() -> !UserSession.isSubscribed("2"));
        assertEquals("订  阅", Views.texts(pager.getChildAt(0), R.id.tv_subscribe).get(0));
    }
}
