/*
 * Tests the profile screen reached by a user link: its header, articles by class, magazines,
 * following and unfollowing, the followers list, starting a chat, and the login prompt for
 * visitors. open() first checks that the manifest routes the link to PersonActivity, then waits
 * until the header's name text is filled in; follow() builds the activity named by the last
 * started intent. Following state is checked both on screen, through fan counts and follow labels,
 * and in UserSession.
 */
package com.orange.maichong.pages.personpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.chatpage.ChatActivity;
import com.orange.maichong.pages.personfanpage.FansActivity;
import com.orange.maichong.settings.UserSession;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PersonActivityTest {

    /** A user's link, as IntentUtils.openLink sends it: the manifest gives it to the profile. */
    static PersonActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(PersonActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // The header fills in after setup; the first tv_person_content must exist and be
        // non-empty.
        Harness.await(() -> !Views.texts(list(page), R.id.tv_person_content).isEmpty()
                && !Views.texts(list(page), R.id.tv_person_content).get(0).isEmpty());
        return page;
    }

    /** The profile's list: its header and rows. */
    static View list(Activity page) {
        return page.findViewById(R.id.rv_person);
    }

    static <T extends Activity> T follow(Activity from, Class<T> page) {
        // Takes the next recorded start from the shadow's queue and checks it names the expected
        // activity before building it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /** LoginDialog's prompt: the login panel in a dialog, showing. */
    static boolean isLoginPrompt(Dialog dialog) {
        // A login prompt is a dialog that is showing and contains the phone login icon.
        return dialog.isShowing() && dialog.findViewById(R.id.iv_login_phone) != null;
    }

    @Test
    public void aLinkOpensTheProfileWithArticlesByClassAndMagazines() {
        PersonActivity page = open("garlalor://user?id=2");
        assertEquals("青木", Views.texts(list(page), R.id.tv_person_content).get(0));
        Harness.await(() -> Views.texts(list(page), R.id.tv_title).size() == 2);
        assertEquals(Arrays.asList("旧书店", "雨夜"), Views.texts(list(page), R.id.tv_title));
        // Class labels start with all articles, followed by one label per class.
        assertEquals(Arrays.asList("全部文章", "小说", "散文"), Views.texts(list(page), R.id.tv_article_class));

        // The magazine tab switches the list to magazines, whose rows show the editor line.
        Views.all(list(page), R.id.rb_magazine).get(0).performClick();
        Harness.await(() -> Views.texts(list(page), R.id.tv_title).contains("夜读"));
        assertEquals(Arrays.asList("主编 /编辑部"), Views.texts(list(page), R.id.tv_editor));
    }

    @Test
    public void followAndUnfollowThenSeeTheFollowers() {
        Harness.login();
        PersonActivity page = open("garlalor://user?id=3");
        // User 3 starts with zero fans, and the default user is not among them.
        assertEquals("0", Views.texts(list(page), R.id.tv_fans_number).get(0));

        page.findViewById(R.id.iv_attention).performClick();
        Harness.await(() -> Views.texts(list(page), R.id.tv_fans_number).equals(Arrays.asList("1")));
        assertTrue(UserSession.isFollowing("3"));
        // The fans label opens the followers list here; the fans number does the same further
        // down.
        Views.all(list(page), R.id.tv_fans).get(0).performClick();
        FansActivity fans = follow(page, FansActivity.class);
        Harness.await(() -> Views.texts(fans.getWindow().getDecorView(), R.id.tv_name).contains("橙子"));

        page.findViewById(R.id.iv_attention).performClick();
        Harness.await(() -> Views.texts(list(page), R.id.tv_fans_number).equals(Arrays.asList("0")));
        assertTrue(!UserSession.isFollowing("3"));
        Views.all(list(page), R.id.tv_fans_number).get(0).performClick();
        FansActivity again = follow(page, FansActivity.class);
        // With no followers left the list shows its empty text.
        Harness.await(() -> Views.texts(again.getWindow().getDecorView(), R.id.empty_text).contains("还没有人关注他..."));
    }

    @Test
    public void aFollowerCanBeUnfollowedFromTheList() {
        Harness.login();
        // The default user must already follow user 2; the "url" extra names whose followers are
        // listed.
        Harness.await(() -> UserSession.isFollowing("2"));
        FansActivity fans = Robolectric.buildActivity(FansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FansActivity.class).putExtra("url", "garlalor://user?id=1"))
                .setup().get();
        View root = fans.getWindow().getDecorView();
        Harness.await(() -> Views.texts(root, R.id.tv_follow).equals(Arrays.asList("相互关注")));
        assertEquals(Arrays.asList("青木"), Views.texts(root, R.id.tv_name));

        // Tapping the mutual-follow label unfollows, leaving a plain follow label and removing
        // user 2 from the session.
        Views.all(root, R.id.tv_follow).get(0).performClick();
        Harness.await(() -> Views.texts(root, R.id.tv_follow).equals(Arrays.asList("关注")));
        assertTrue(!UserSession.isFollowing("2"));
    }

    @Test
    public void aChatStartsFromTheProfile() {
        Harness.login();
        PersonActivity page = open("garlalor://user?id=2");
        page.findViewById(R.id.iv_chat).performClick();
        ChatActivity chat = follow(page, ChatActivity.class);
        // The chat receives the other user as a serialized User in the "au" extra.
        assertEquals("2", ((User) chat.getIntent().getSerializableExtra("au")).getId());
        android.view.ViewGroup title = chat.findViewById(R.id.title_bar);
        // The title bar's children are scanned for a TextView showing the name, since the title is
        // not reached by id.
        Harness.await(() -> {
            for (int i = 0; i < title.getChildCount(); i++) {
                if (title.getChildAt(i) instanceof android.widget.TextView
                        && "青木".equals(((android.widget.TextView) title.getChildAt(i)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aVisitorLogsInBeforeChattingOrFollowing() {
        PersonActivity page = open("garlalor://user?id=2");
        page.findViewById(R.id.iv_chat).performClick();
        // Without a login no activity starts, and a login prompt shows instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(isLoginPrompt(ShadowDialog.getLatestDialog()));

        // Dismissing the first prompt means the check after tapping follow needs a prompt that is
        // showing again, since isLoginPrompt requires isShowing.
        ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(R.id.iv_attention).performClick();
        assertTrue(isLoginPrompt(ShadowDialog.getLatestDialog()));
        // The follow is not carried out while logged out.
        assertFalse(UserSession.isFollowing("2"));
    }
}
