/*
 * Drives the magazine create-and-edit page under Robolectric from the screens that open it, and
 * checks both what the page shows and what the server returns afterwards. Each test logs in
 * through Harness and waits until the session knows the user's magazines. It then builds each next
 * activity from the intent the previous one recorded, and feeds results back with receiveResult as
 * the system would. The static helpers find the column editor's add cell and wait for the newest
 * dialog, and addColumn chains them, so all three rely on the add cell being the last child of the
 * last row. Saved data is read back through ApiClient and Harness.answer rather than from the
 * page.
 */
package com.orange.maichong.pages.createoreditmagazinepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.authorsearchpage.AuthorSearchActivity;
import com.orange.maichong.pages.magazinepage.MagazineActivity;
import com.orange.maichong.pages.personmagazinepage.PersonMagazineActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshPullZoomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreateOrEditMagazineActivityTest {

    /**
     * Polls through Harness.await until the newest dialog exists and is showing, then returns it.
     * A dialog that was created but not yet shown does not end the wait. Callers use it right
     * after the click that opens a dialog, so the dialog returned is that one.
     */
    private static Dialog shownDialog() {
        Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The column editor's "+" cell: the last cell of its last row. */
    private static View addCell(CreateOrEditMagazineActivity page) {
        // Takes the container's last row, then that row's last child. With an empty container,
        // getChildAt(-1) returns null and the next line throws a NullPointerException.
        ViewGroup columns = page.findViewById(R.id.column_view);
        ViewGroup row = (ViewGroup) columns.getChildAt(columns.getChildCount() - 1);
        return row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Opens the input dialog from the add cell, types the name and confirms. It does not check
     * that the column was added. Once the limit is reached the add cell shows a toast instead of a
     * dialog, so this helper would keep waiting in shownDialog.
     */
    private static void addColumn(CreateOrEditMagazineActivity page, String name) {
        addCell(page).performClick();
        Dialog input = shownDialog();
        ((EditText) input.findViewById(R.id.et_add_column)).setText(name);
        input.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void myMagazinesCreateOneWithColumnsBackgroundAndAnInvitedEditor() throws Exception {
        Harness.login();
        // Waits until the session reports magazine 2 as the user's own, so the list and the later
        // ownership checks see loaded data.
        Harness.await(() -> UserSession.isOwnMook("2"));
        // Opens the user's own magazine list with the user deep link under under_line and M set to
        // 1.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), PersonMagazineActivity.class)
                .putExtra("under_line", "garlalor://user?id=1").putExtra("M", 1);
        ActivityController<PersonMagazineActivity> shown = Robolectric.buildActivity(PersonMagazineActivity.class, mine).setup();
        PersonMagazineActivity magazines = shown.get();
        RecyclerView list = (RecyclerView) ((PullToRefreshBase<?>) magazines.findViewById(R.id.refresh_list)).getRefreshableView();
        // Waits for the existing magazine's title first. The later wait for both titles then shows
        // that the new magazine was added beside it, not in its place.
        Harness.await(() -> Harness.texts(list).contains("四季"));
        // the header's create button (the empty list's one does the same)
        magazines.findViewById(R.id.btn_create).performClick();
        // The create button starts the page for a result. Its intent is kept for two reasons: the
        // page is built from exactly that intent, and the page's result is later delivered back to
        // the list through it.
        ShadowActivity.IntentForResult create = shadowOf(magazines).getNextStartedActivityForResult();
        CreateOrEditMagazineActivity page = Robolectric.buildActivity(CreateOrEditMagazineActivity.class, create.intent)
                .setup().get();

        // name and intro are needed
        page.findViewById(R.id.tv_create).performClick();
        // Tapping create with both fields empty only shows the required-fields toast, which
        // Harness.toast reads.
        assertEquals("杂志名称和简介不能为空", Harness.toast());
        ((EditText) page.findViewById(R.id.name_edit)).setText("山野");
        ((EditText) page.findViewById(R.id.desc_edit)).setText("写山里的事");
        assertEquals("8", ((TextView) page.findViewById(R.id.name_count)).getText().toString());

        // 默认栏目 and four more; a sixth is refused
        for (String name : new String[]{"山", "水", "林", "田"}) {
            addColumn(page, name);
        }
        // Clears the toast record so the next read can only be the limit message from the sixth
        // attempt.
        ShadowToast.reset();
        // The add cell is clicked directly rather than through addColumn, because at five columns
        // no dialog opens and addColumn would wait on shownDialog.
        addCell(page).performClick();
        assertEquals("最多只能添加5个栏目!", ShadowToast.getTextOfLatestToast());

        // a default image, cut to the background's shape, uploaded
        page.findViewById(R.id.tv_set_bg).performClick();
        // The default-image option in the background dialog starts the default image page for a
        // result.
        shownDialog().findViewById(R.id.tv_dialog_default).performClick();
        ShadowActivity.IntentForResult defaults = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.orange.maichong.pages.defaultimagepage.DefaultImageActivity",
                defaults.intent.getComponent().getClassName());
        // Writes a few bytes into the page's files directory, so the path passed back points at a
        // real, non-empty file.
        File picture = new File(page.getFilesDir(), "default.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        }
        // Answers the default-image request with code 15 and the file path under di. The page
        // reacts by starting the clip page with that same path under CP.
        shadowOf(page).receiveResult(defaults.intent, 15, new Intent().putExtra("di", picture.getPath()));
        ShadowActivity.IntentForResult clip = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.orange.maichong.pages.clippage.ClipActivity", clip.intent.getComponent().getClassName());
        assertEquals(picture.getPath(), clip.intent.getStringExtra("CP"));
        // Answers the clip request with code 14 and the path under cl. The background view turns
        // visible asynchronously, hence the wait.
        shadowOf(page).receiveResult(clip.intent, 14, new Intent().putExtra("cl", picture.getPath()));
        Harness.await(() -> page.findViewById(R.id.bg_image).getVisibility() == View.VISIBLE);

        // the first editor slot finds an author
        page.findViewById(R.id.avatar1).performClick();
        // The first editor slot starts the author search for a result. The search page is built
        // from that intent so whatever the slot put in it reaches the search.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        AuthorSearchActivity search = Robolectric.buildActivity(AuthorSearchActivity.class, pick.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("青木");
        // Typing starts a search whose results arrive asynchronously; the invite button exists
        // only once a result row is laid out.
        Harness.await(() -> search.findViewById(R.id.tv_invite) != null);
        assertEquals("邀请", ((TextView) search.findViewById(R.id.tv_invite)).getText().toString());
        search.findViewById(R.id.tv_invite).performClick();
        assertTrue(search.isFinishing());
        // The search page's result code and intent are passed back unchanged to the create page,
        // as on a normal return. The invitee then fills the first slot and the second slot becomes
        // visible.
        shadowOf(page).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("青木", ((TextView) page.findViewById(R.id.editor_name1)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.editor_layout2).getVisibility());

        page.findViewById(R.id.tv_create).performClick();
        // Creating is asynchronous. The wait ends when the page sets result code 38, the same code
        // later handed to the magazine list.
        Harness.await(() -> shadowOf(page).getResultCode() == 38);
        // The result carries the new magazine under M. Its id is used to fetch the stored
        // magazine, so the checks below test what the server saved rather than what the page
        // shows.
        MookApi created = (MookApi) shadowOf(page).getResultIntent().getSerializableExtra("M");
        JSONObject saved = Harness.answer(ApiClient.service.getMook(created.getId())).getJSONObject("data");
        assertEquals("山野", saved.getString("title"));
        assertEquals("写山里的事", saved.getString("desc"));
        // The background address starts with the image host's prefix, so the clipped file was
        // uploaded and the returned address was stored.
        assertTrue(saved.getString("bgsrc").startsWith("https://images.example/"));
        JSONArray columns = saved.getJSONArray("columnList");
        assertEquals(5, columns.size());
        assertEquals("默认栏目", columns.getJSONObject(0).getString("title"));
        assertEquals("田", columns.getJSONObject(4).getString("title"));
        // each column its own id
        assertEquals(5, columns.toJavaList(JSONObject.class).stream().map(c -> c.getString("id")).distinct().count());
        // the chief editor, and 青木 invited (status 0) until they accept in a chat
        JSONArray authors = saved.getJSONArray("authorList");
        assertEquals("橙子", authors.getJSONObject(0).getString("nickname"));
        assertEquals("青木", authors.getJSONObject(1).getString("nickname"));
        assertEquals("0", authors.getJSONObject(1).getString("status"));
        // The session counts the new magazine as the user's own without any reload by the test.
        assertTrue(UserSession.isOwnMook(created.getId()));

        // back on my magazines the new one is opened, and listed
        shadowOf(magazines).receiveResult(create.intent, 38, shadowOf(page).getResultIntent());
        assertEquals("garlalor://mook?id=" + created.getId(), shadowOf(magazines).getNextStartedActivity().getDataString());
        // The list is paused and resumed before the new title is expected in it alongside the old
        // one.
        shown.pause().resume();
        Harness.await(() -> Harness.texts(list).contains("山野") && Harness.texts(list).contains("四季"));
        // closed, so that an answer still on its way lays out no list of this test in the next one
        shown.pause().stop().destroy();
    }

    @Test
    public void theOwnerEditsTheMagazine() {
        Harness.login();
        Harness.await(() -> UserSession.isOwnMook("2"));
        // Opens magazine 2 from its mook deep link, as an outside link would.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("garlalor://mook?id=2"));
        MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, link).setup().get();
        RecyclerView list = ((PullToRefreshPullZoomListView) magazine.findViewById(R.id.refresh_view)).getRefreshableView();
        // The owner actions become visible only after loading, so the wait covers both the view
        // existing and its visibility before the manage button is tapped.
        Harness.await(() -> magazine.findViewById(R.id.owner_actions) != null
                && magazine.findViewById(R.id.owner_actions).getVisibility() == View.VISIBLE);
        Harness.tap(list, magazine.findViewById(R.id.tv_manager));
        ShadowActivity.IntentForResult edit = shadowOf(magazine).getNextStartedActivityForResult();

        CreateOrEditMagazineActivity page = Robolectric.buildActivity(CreateOrEditMagazineActivity.class, edit.intent)
                .setup().get();
        EditText name = page.findViewById(R.id.name_edit);
        // Fields are filled from the loaded magazine asynchronously. The later checks rely on
        // that, so the test first waits for the name.
        Harness.await(() -> "四季".equals(name.getText().toString()));
        assertFalse(name.isEnabled());
        assertEquals("修改", ((TextView) page.findViewById(R.id.tv_create)).getText().toString());
        assertEquals("写给每个季节", ((EditText) page.findViewById(R.id.desc_edit)).getText().toString());
        // the magazine's own columns, the placeholder gone
        assertEquals(Collections.singletonList("冬"), new ArrayList<>(((widget.ColumnView) page.findViewById(R.id.column_view))
                .getContentList()));

        ((EditText) page.findViewById(R.id.desc_edit)).setText("春夏秋冬，各写一篇");
        // One column is added after the existing one, so the saved magazine has two columns.
        addColumn(page, "春");
        page.findViewById(R.id.tv_create).performClick();
        Harness.await(() -> shadowOf(page).getResultCode() == 38);

        // Returns the page's result to the magazine screen through its original intent. The new
        // description is then searched for across all text in the screen's window.
        shadowOf(magazine).receiveResult(edit.intent, 38, shadowOf(page).getResultIntent());
        Harness.await(() -> Harness.texts(magazine.getWindow().getDecorView()).contains("春夏秋冬，各写一篇"));
        JSONObject saved = Harness.answer(ApiClient.service.getMook("2")).getJSONObject("data");
        // The title is unchanged because the name field was disabled and never set.
        assertEquals("四季", saved.getString("title"));
        assertEquals(2, saved.getJSONArray("columnList").size());
        // 冬 keeps its id
        assertEquals("3", saved.getJSONArray("columnList").getJSONObject(0).getString("id"));
    }

    @Test
    public void theAuthorSearchOffersNeitherOneselfNorOneInvitedAlready() {
        Harness.login();
        // A user with only id 2 set is passed in the au list as an author already invited.
        User invited = new User();
        invited.setId("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorSearchActivity.class)
                .putExtra("au", new ArrayList<>(Collections.singletonList(invited)));
        AuthorSearchActivity search = Robolectric.buildActivity(AuthorSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("青");
        // Results arrive asynchronously, so the test waits for an invite button before reading it.
        Harness.await(() -> search.findViewById(R.id.tv_invite) != null);
        TextView invite = search.findViewById(R.id.tv_invite);
        // The matching author is the one passed in, so the button reads as already invited.
        // Tapping it leaves the page open.
        assertEquals("已邀请", invite.getText().toString());
        invite.performClick();
        assertFalse(search.isFinishing());

        ((EditText) search.findViewById(R.id.et_search)).setText("橙");
        // Waits for exactly one invite button together with the logged-in user's nickname. This
        // ensures the earlier row is gone before findViewById picks the button to tap.
        Harness.await(() -> Views.texts(search.getWindow().getDecorView(), R.id.tv_invite).size() == 1
                && Harness.texts(search.getWindow().getDecorView()).contains("橙子"));
        search.findViewById(R.id.tv_invite).performClick();
        // Inviting oneself shows the refusal toast and keeps the search page open.
        assertEquals("自己不需要邀请", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
