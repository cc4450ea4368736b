/*
 * Drives the notice screen under Robolectric and checks what a logged-in user sees in it.
 * notices() reads the rows laid out in the pull-to-refresh list and keys them by their text in
 * display order, so assertions can compare the ordered texts and pick a row to swipe. One test
 * deletes a notice by swipe and checks both the page and a server fetch. The other follows user 1
 * from a second account, then logs back in and expects the new notice at the top.
 */
package com.orange.maichong.pages.noticepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.personpage.PersonActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshSwipeRecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Unwraps the pull-to-refresh wrapper to reach the RecyclerView that actually holds the rows.
     */
    private static RecyclerView list(NoticeActivity page) {
        return ((PullToRefreshSwipeRecyclerView) page.findViewById(R.id.refresh_list)).getRefreshableView();
    }

    /** The notice rows shown, by their text. */
    private static Map<String, View> notices(NoticeActivity page) {
        // Only attached children are read, so rows scrolled out of the layout are absent from the
        // map.
        RecyclerView list = list(page);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Content rows and follow rows use different text views; the follow id is tried only
            // when the content id is missing, and rows with neither are skipped. Rows with equal
            // text collapse into one entry, and the later row wins.
            TextView text = row.findViewById(R.id.content_text);
            if (text == null) {
                text = row.findViewById(R.id.follow_text);
            }
            if (text != null) {
                rows.put(text.getText().toString(), row);
            }
        }
        return rows;
    }

    @Test
    public void myNoticesOfEveryKindShowAndASwipedOneIsDeleted() {
        Harness.login();
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // Five rows is the list the default login starts with; the key string below checks their
        // order as well as their texts.
        Harness.await(() -> notices(page).size() == 5);
        assertEquals("[远山 喜欢了文章《山中来信》的评论,  杂志《夜读》收录了文章, 青木 订阅了杂志, 远山 关注了我, 青木 喜欢了文章]",
                notices(page).keySet().toString());

        // the first row slid aside, its delete button tapped
        Harness.swipeAndTap(list(page), notices(page).get("远山 喜欢了文章《山中来信》的评论"), R.id.tv_delete);
        Harness.await(() -> notices(page).size() == 4);
        assertFalse(notices(page).containsKey("远山 喜欢了文章《山中来信》的评论"));

        // the server forgot it (its delete answers nothing the page shows)
        Harness.await(() -> Harness.answer(ApiClient.service.getNotifies(UserSession.TOKEN, 1))
                .getJSONObject("data").getJSONArray("list").size() == 4);
        // A new page instance loads the list again, so the missing row shows the delete was kept,
        // not just removed from the adapter.
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Harness.await(() -> notices(again).size() == 4);
        assertTrue(notices(again).containsKey("青木 喜欢了文章"));
        assertFalse(notices(again).containsKey("远山 喜欢了文章《山中来信》的评论"));
    }

    @Test
    public void aFollowOnTheProfileIsANoticeToTheOneFollowed() {
        // Logging in with another phone number acts as a different user, whose follow of user 1
        // should become a notice for user 1.
        Harness.login("13800000006");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://user?id=1"));
        PersonActivity profile = Robolectric.buildActivity(PersonActivity.class, link).setup().get();
        Harness.await(() -> Harness.texts(profile.getWindow().getDecorView()).contains("橙子"));
        profile.findViewById(R.id.iv_attention).performClick();
        Harness.await(() -> UserSession.isFollowing("1"));

        // Switching back to the default account, which the following assertions treat as the
        // followed user 1.
        Harness.login();
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // the newest first, above the seed's five
        Harness.await(() -> notices(page).containsKey("长歌 关注了我"));
        // LinkedHashMap keeps insertion order, so the first key is the topmost laid-out row.
        assertEquals("长歌 关注了我", notices(page).keySet().iterator().next());
    }
}
