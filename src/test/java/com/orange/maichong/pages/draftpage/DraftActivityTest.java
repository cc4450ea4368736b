/*
 * Tests the drafts list, which shows drafts from both the server and the device's DraftCache, and
 * follows a draft into the editor and back. Server state is set up and read through ApiClient
 * calls wrapped by Harness.answer. Device state is set by driving an ArticleWritingActivity or by
 * writing to DraftCache directly. Rows are located by their text and tapped with synthesized
 * touches. The editor's results are handed back to the list with receiveResult, as the system
 * would on return.
 */
package com.orange.maichong.pages.draftpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.DraftApi;
import com.orange.maichong.pages.articlewritingpage.ArticleEditActivity;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.pages.articlewritingpage.EditorPage;
import com.orange.maichong.pages.uploadsuccesspage.UploadSuccessActivity;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshSwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class DraftActivityTest {

    /** A draft saved on the server, as an editor on another device saves one. */
    static void savedElsewhere(String unique, String title, String html) {
        // Builds the save request's form fields from the session token, the unique key, type 0,
        // title and HTML. It fails the test unless the server answers with code 0. The page under
        // test plays no part in this.
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", UserSession.TOKEN);
        fields.put("unique_draft", unique);
        fields.put("article_type", 0);
        fields.put("article_title", title);
        fields.put("article_html", html);
        assertEquals(0, Harness.answer(ApiClient.service.saveArticle(fields)).getIntValue("code"));
    }

    /** The drafts page as the 我 tab opens it. */
    static DraftActivity open() {
        // Builds the page from a plain intent with no extras; setup runs it up to resumed, so it
        // starts loading at once.
        return Robolectric.buildActivity(DraftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup().get();
    }

    static RecyclerView list(DraftActivity page) {
        return ((PullToRefreshSwipeRecyclerView) page.findViewById(R.id.refresh_view)).getRefreshableView();
    }

    /** Adapter position of the row showing this text. */
    static int row(RecyclerView list, String text) {
        // Scans only the children laid out now, so a row scrolled out of view is never found. The
        // newline after the text makes the match end where the title ends: 旧稿 followed by a
        // newline is not inside 旧稿（改） followed by one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.texts(list.getChildAt(i)).contains(text + "\n")) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        // The message lists all visible text, so a failed lookup shows which rows were there.
        throw new AssertionError(text + " not in " + Harness.texts(list));
    }

    /** A tap on the row's front (the swipe list reads taps from its touches). */
    static void tap(RecyclerView list, int position) {
        // The view holder exists only for positions currently laid out; for any other position the
        // lookup returns null and this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The point is a third of the way across and at the row's vertical middle in list
        // coordinates, since getTop is relative to the list. For a 300px wide row at top 200 with
        // height 100, the tap lands at (100, 250).
        float x = row.getWidth() / 3f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same point 16 ms later, with no moves, so the list reads a
        // tap rather than a swipe. Idling the main looper then runs whatever the touch handling
        // queued before the test goes on.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the server's drafts anew on each call and returns their titles in the order the
     * server gives them.
     */
    static List<String> serverTitles() {
        List<String> titles = new ArrayList<>();
        JSONArray drafts = Harness.answer(ApiClient.service.getDrafts(UserSession.TOKEN)).getJSONArray("data");
        for (int i = 0; i < drafts.size(); i++) {
            titles.add(drafts.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    @Test
    public void theDevicesAndTheServersDraftsAreListedOneIsEditedAnotherDeleted() {
        Harness.login();
        savedElsewhere("1700000001", "旧稿", "<p>旧稿的正文</p>");
        // a draft this device kept while writing
        ArticleWritingActivity writing = Robolectric.buildActivity(ArticleWritingActivity.class).setup().get();
        new EditorPage(writing).type("新稿", "<p>新稿的正文</p>");

        DraftActivity page = open();
        RecyclerView list = list(page);
        // Both rows must appear first. The second wait then holds until the device draft has
        // reached the server, making two there.
        Harness.await(() -> Harness.texts(list).contains("旧稿\n") && Harness.texts(list).contains("新稿\n"));
        Harness.await(() -> serverTitles().size() == 2);
        assertTrue(serverTitles().contains("新稿"));

        // one is opened in the editor, changed and saved on leaving
        tap(list, row(list, "旧稿"));
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        ArticleEditActivity editing = Robolectric.buildActivity(ArticleEditActivity.class, edit).setup().get();
        EditorPage editor = new EditorPage(editing);
        // The script waits check that the editor loads the draft's title and body into its page.
        // The escaped slash is how the body appears inside the script string.
        editor.rewrite();
        editor.awaitScript("setTitleText('旧稿');"::equals);
        editor.awaitScript("setContentText('<p>旧稿的正文<\\/p>');"::equals);
        editor.type("旧稿（改）", "<p>改过的正文</p>");
        // The left button asks the page for its title and content. answerContent plays the page's
        // reply, after which a dialog offers to save.
        editing.findViewById(R.id.tv_write_left).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent("旧稿（改）", "<p>改过的正文</p>", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_save).performClick();
        Harness.await(editing::isFinishing);
        // The editor's result goes back to the list, which then shows the changed title.
        shadowOf(page).receiveResult(edit, shadowOf(editing).getResultCode(), shadowOf(editing).getResultIntent());
        Harness.await(() -> Harness.texts(list).contains("旧稿（改）\n"));

        // the other is slid open and deleted
        Harness.swipeAndTap(list, row(list, "新稿"), R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> !Harness.texts(list).contains("新稿\n"));
        // Only the edited draft remains on the server, and the device cache for user 1 keeps one
        // draft.
        assertEquals(java.util.Arrays.asList("旧稿（改）"), serverTitles());
        assertEquals(1, new DraftCache(page).getDrafts("1").size());
    }

    @Test
    public void aDraftPublishedFromTheEditorOpensThePublishedScreen() {
        Harness.login();
        savedElsewhere("1700000003", "待发布", "<p>就差发布了</p>");
        DraftActivity page = open();
        RecyclerView list = list(page);
        Harness.await(() -> Harness.texts(list).contains("待发布\n"));
        tap(list, row(list, "待发布"));
        Intent edit = shadowOf(page).getNextStartedActivity();
        ArticleEditActivity editing = Robolectric.buildActivity(ArticleEditActivity.class, edit).setup().get();
        EditorPage editor = new EditorPage(editing);
        editing.findViewById(R.id.tv_write_create).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent("待发布", "<p>就差发布了</p>", true);
        Harness.await(editing::isFinishing);
        // After publishing, the editor finishes with code 65. The list then starts the success
        // screen with the article under a, and the draft leaves both the list and the server.
        assertEquals(65, shadowOf(editing).getResultCode());

        shadowOf(page).receiveResult(edit, 65, shadowOf(editing).getResultIntent());
        Intent published = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadSuccessActivity.class.getName(), published.getComponent().getClassName());
        assertEquals("待发布", ((ArticleApi) published.getSerializableExtra("a")).getTitle());
        Harness.await(() -> !Harness.texts(list).contains("待发布\n"));
        assertTrue(serverTitles().isEmpty());
    }

    @Test
    public void aDraftDeletedOnTheServerLeavesTheDeviceToo() {
        Harness.login();
        // kept on this device, deleted from another
        DraftApi kept = new DraftApi();
        kept.setUniqueDraft("1700000004");
        kept.setTitle("删掉的稿");
        kept.setArticleHtml("<p>别处删了</p>");
        kept.setUpdatedAt(System.currentTimeMillis() / 1000 + "");
        new DraftCache(RuntimeEnvironment.getApplication()).saveDraft("1700000004", "1", JSON.toJSONString(kept),
                kept.getUpdatedAt());
        assertEquals(0, Harness.answer(ApiClient.service.deleteDraft(UserSession.TOKEN, "1700000004")).getIntValue("code"));

        DraftActivity page = open();
        // The list shows its empty message and the cache for user 1 is emptied, so a draft missing
        // on the server is dropped from the device as well.
        Harness.await(() -> Harness.texts(list(page)).contains("还没有草稿...\n"));
        assertTrue(new DraftCache(page).getDrafts("1").isEmpty());
        assertFalse(serverTitles().contains("删掉的稿"));
    }
}
