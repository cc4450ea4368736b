/*
 * Robolectric tests of the screen that edits an existing article, run against the server behind
 * ApiClient. Each test logs in through Harness, then edit() reads the article from the server,
 * puts it in the static ArticleApi.editArticleApi and builds the activity with the id in the "a"
 * extra, so that field must be set before setup(). The page's web editor is driven through
 * EditorPage: a test waits for a script the activity sends, then answers the content check as the
 * page would. Results are checked on the activity's result intent and by reading the article back
 * from the server.
 */
package com.orange.maichong.pages.articlewritingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.writingclasspage.WriteClassActivity;
import com.orange.maichong.settings.MagazinePresenter;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleEditActivityTest {

    /** The editor as the reader opens it for the author's article: the article handed over, its id in "a". */
    static ActivityController<ArticleEditActivity> edit(String articleId) {
        // The article's JSON is the "data" object of the server's answer, the same shape that
        // later tests read back for their assertions.
        JSONObject article = Harness.answer(ApiClient.service.getArticle(articleId, null, UserSession.TOKEN))
                .getJSONObject("data");
        // Set before the activity is built, so the article is already in place when setup() runs
        // the activity's lifecycle.
        ArticleApi.editArticleApi = JSON.toJavaObject(article, ArticleApi.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleEditActivity.class).putExtra("a", articleId);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // controller holds a running page.
        return Robolectric.buildActivity(ArticleEditActivity.class, intent).setup();
    }

    /** An article of the logged-in user published by an editor (it has a uniqueDraft). */
    static String published(String unique, String title, String html) {
        // Saves through the same saveArticle call with article_type 1 and a unique_draft; the
        // anEditLeftUnsavedIsOfferedBackNextTime test later reads the device cache under that same
        // unique_draft value.
        Map<String, Object> fields = new HashMap<>();
        fields.put("token", UserSession.TOKEN);
        fields.put("unique_draft", unique);
        fields.put("article_type", 1);
        fields.put("article_title", title);
        fields.put("article_html", html);
        return Harness.answer(ApiClient.service.saveArticle(fields)).getJSONObject("data").getString("articleId");
    }

    @Test
    public void aPublishedArticleIsEditedAndSavedInPlace() {
        Harness.login();
        ArticleEditActivity page = edit("5").get();
        EditorPage editor = new EditorPage(page);
        // Waiting for the exact setTitleText script with the stored title ("远行") confirms the
        // editor was filled from the article before anything is typed into it.
        editor.rewrite();
        editor.awaitScript("setTitleText('远行');"::equals);

        editor.type("远行（修订）", "<p>她终于出发了。</p>");
        page.findViewById(R.id.tv_write_create).performClick();
        // The publish click does not save at once: the activity first asks the page for its title
        // and content, and the save only goes ahead once answerContent replies with true.
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent("远行（修订）", "<p>她终于出发了。</p>", true);
        // The activity finishes after the server answers, so the test waits rather than checking
        // right away.
        Harness.await(page::isFinishing);

        // the reader gets the article back (result 65) and the server has the new text
        assertEquals(65, shadowOf(page).getResultCode());
        ArticleApi saved = (ArticleApi) shadowOf(page).getResultIntent().getSerializableExtra("a");
        assertEquals("5", saved.getId());
        JSONObject read = Harness.answer(ApiClient.service.getArticle("5", null, UserSession.TOKEN)).getJSONObject("data");
        assertEquals("远行（修订）", read.getString("title"));
        assertEquals("<p>她终于出发了。</p>", read.getString("articleHtml"));
    }

    @Test
    public void aChangeTypedWhileThePublishWaitsForThePageStillPublishes() {
        Harness.login();
        ArticleEditActivity page = edit("5").get();
        EditorPage editor = new EditorPage(page);
        page.findViewById(R.id.tv_write_create).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.type("远行（修订）", "<p>她终于出发了。</p>");
        editor.answerContent("远行（修订）", "<p>她终于出发了。</p>", true);
        Harness.await(page::isFinishing);
        assertEquals(65, shadowOf(page).getResultCode());
    }

    @Test
    public void anEditLeftUnsavedIsOfferedBackNextTime() {
        Harness.login();
        String id = published("1700000010", "初稿", "<p>第一版</p>");
        ActivityController<ArticleEditActivity> first = edit(id);
        EditorPage editor = new EditorPage(first.get());
        editor.type("二稿", "<p>第二版</p>");
        // Each typed change is kept on the device under the article's unique_draft, here
        // "1700000010", before anything is saved.
        assertTrue(new MagazinePresenter(first.get()).getCache("1700000010").contains("二稿"));
        // Closes the first editor without saving, so the cached text is all that is left of the
        // change.
        first.pause().stop().destroy();

        // the next edit asks; restoring puts the kept text in the page
        ArticleEditActivity page = edit(id).get();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_select_sure).performClick();
        EditorPage again = new EditorPage(page);
        again.awaitScript("setTitleText('二稿');"::equals);
        // Once the text is restored, the cache entry for the unique_draft is gone, so the question
        // is not asked again.
        assertNull(new MagazinePresenter(page).getCache("1700000010"));
    }

    @Test
    public void theArticleGoesBackToTheDraftsFromItsClassPage() {
        Harness.login();
        ArticleEditActivity page = edit("7").get();
        // The class button passes the article id on in the "a" extra, which the next assertion
        // checks.
        page.findViewById(R.id.tv_write_class).performClick();
        Intent classes = shadowOf(page).getNextStartedActivity();
        assertEquals("7", classes.getStringExtra("a"));
        WriteClassActivity picker = Robolectric.buildActivity(WriteClassActivity.class, classes).setup().get();
        // Waits until the picker's list holds the move-to-drafts row before clicking it, since the
        // list fills in later.
        Harness.await(() -> Harness.texts(picker.findViewById(R.id.recycler_view)).contains("移到草稿箱\n"));
        picker.findViewById(R.id.rl_move_to_draft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(picker::isFinishing);
        assertEquals(89, shadowOf(picker).getResultCode());

        // a draft now, no longer an article
        assertEquals("文章不存在", Harness.answer(ApiClient.service.getArticle("7", null, UserSession.TOKEN)).getString("msg"));
        // The server now answers the id with an error message, and the draft list holds exactly
        // the moved article.
        assertEquals(1, Harness.answer(ApiClient.service.getDrafts(UserSession.TOKEN)).getJSONArray("data").size());
    }
}
