/*
 * Checks the following list opened from a profile after Harness.login. On the signed-in user's own
 * list, the row button toggles unfollow and follow; on another user's list it only leads to each
 * user's page. Each reopening of the page loads the list afresh, so it shows whether a toggle was
 * saved. The two kinds of empty list each have their own message.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AttentionActivityTest {

    /** Whom a user follows, as the profile's "following" opens it (by name, with the user's link). */
    private static AttentionActivity open(String userId) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "activity.AttentionActivity")
                .putExtra("url", "garlalor://user?id=" + userId);
        return Harness.open(intent, AttentionActivity.class);
    }

    private static ListView list(AttentionActivity page) {
        // The pull-to-refresh widget wraps a plain ListView, whose rows hold the views the
        // assertions read.
        return ((PullToRefreshListView) page.findViewById(R.id.lv_messgae_second)).getRefreshableView();
    }

    @Test
    public void myFollowingUnfollowsAndFollowsBackAndTheServerKeepsIt() {
        Harness.login("13800000001", "123456");
        // Opening user 1 while signed in gives the viewer's own list: one followed user, marked
        // with the already-following label.
        AttentionActivity page = open("1");
        ListView list = list(page);
        Harness.await(() -> Views.texts(list, R.id.tv_message_content_second2).size() == 1);
        assertEquals(Arrays.asList("青木"), Views.texts(list, R.id.tv_message_content_second2));
        assertEquals(Arrays.asList(page.getString(R.string.attention_already)), Views.texts(list, R.id.tv_message_attention));

        // Tapping the label unfollows; the await holds until the label flips to add_attention.
        Views.all(list, R.id.tv_message_attention).get(0).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_message_attention).equals(
                Collections.singletonList(page.getString(R.string.add_attention))));
        // the follow is gone on the server: the list is empty when opened again
        AttentionActivity again = open("1");
        Harness.await(() -> Views.texts(list(again), R.id.tv_empty).size() == 1);
        assertEquals(Arrays.asList(page.getString(R.string.empty_my_attention)), Views.texts(list(again), R.id.tv_empty));

        // The first page's row is still there after the newer pages opened, so the same button
        // follows back, and a third page confirms the row returns.
        Views.all(list, R.id.tv_message_attention).get(0).performClick();
        Harness.await(() -> Views.texts(list, R.id.tv_message_attention).equals(
                Collections.singletonList(page.getString(R.string.attention_already))));
        AttentionActivity followedBack = open("1");
        Harness.await(() -> Views.texts(list(followedBack), R.id.tv_message_content_second2).size() == 1);

        // a row opens the user's page (the list's own row comes first)
        list.performItemClick(null, 1, 0);
        assertEquals("garlalor://user?id=2", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void anotherUsersFollowingOnlyLeadsToTheirPages() {
        Harness.login("13800000001", "123456");
        AttentionActivity page = open("2");
        ListView list = list(page);
        Harness.await(() -> Views.texts(list, R.id.tv_message_content_second2).size() == 1);
        assertEquals(Arrays.asList("橙子"), Views.texts(list, R.id.tv_message_content_second2));
        // On someone else's list the button leads to the user's page instead of toggling a follow.
        assertEquals(Arrays.asList("进入主页"), Views.texts(list, R.id.tv_message_attention));

        // User 3 follows nobody, and the empty text differs from the one for the viewer's own
        // list.
        AttentionActivity nobody = open("3");
        Harness.await(() -> Views.texts(list(nobody), R.id.tv_empty).size() == 1);
        assertEquals(Arrays.asList(page.getString(R.string.empty_other_attention)), Views.texts(list(nobody), R.id.tv_empty));
    }
}
