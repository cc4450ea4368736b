/*
 * Covers building, saving and submitting a contest entry made of chapters, each filled with one of
 * the user's articles. Helpers pick an article through the picker page and hand its result back by
 * hand, submit through the confirm dialog, and reopen a saved entry from the entry list. Later
 * tests check that an entry in review is read-only, that a draft with an empty chapter cannot be
 * submitted, how the list labels entries, and which articles the picker lets a user choose.
 * Several tests log in as different accounts, because each account's data shapes what the list and
 * picker show.
 */
package com.orange.maichong.pages.matchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.widget.MatchArticleItem;
import com.orange.maichong.widget.SelectArticleContain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MatchUploadActivityTest {

    /** The chapter rows of the entry. */
    private static List<MatchArticleItem> chapters(Activity page) {
        return ((SelectArticleContain) page.findViewById(R.id.select_article_contain)).getArticleItemList();
    }

    /**
     * Reads the current text of a TextView or EditText by id.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps a chapter's article, picks the article of this title in the picker and brings it back. */
    private static void pick(Activity page, int chapter, String title) {
        chapters(page).get(chapter).findViewById(R.id.tv_title).performClick();
        // Tapping the chapter's title starts the picker for a result, and this reads back the
        // intent it was started with.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        MatchSelectArticleActivity picker = Harness.open(asked.intent, MatchSelectArticleActivity.class);
        // Waits until the picker's list has loaded the wanted title before tapping its row.
        Harness.await(() -> Views.texts(picker.getWindow().getDecorView(), R.id.tv_title).contains(title));
        for (View row : Views.all(picker.getWindow().getDecorView(), R.id.rv_article)) {
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
            }
        }
        picker.findViewById(R.id.tv_upload).performClick();
        // The picker answers with result code 34 when an article was chosen.
        assertEquals(34, shadowOf(picker).getResultCode());
        // Robolectric does not route results between activities, so the picker's result is
        // delivered to the upload page by hand.
        shadowOf(page).receiveResult(asked.intent, 34, shadowOf(picker).getResultIntent());
    }

    private static void submit(Activity page) {
        // Submitting first asks for confirmation in a dialog, and the tap on its sure button
        // carries on.
        page.findViewById(R.id.tv_upload).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_sure).performClick();
    }

    private static MatchListActivity entries() {
        return Robolectric.buildActivity(MatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)).setup().get();
    }

    /** Opens my entry of this title from my entries, as a tap does, once it has loaded. */
    private static MatchUploadActivity openEntry(String title) {
        MatchListActivity list = entries();
        RecyclerView rows = list.findViewById(R.id.list);
        // Rows arrive asynchronously, so the method waits until some row shows the title, then
        // taps each row whose texts contain it.
        Harness.await(() -> Harness.texts(rows).contains(title));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Harness.texts(rows.getChildAt(i)).contains(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        MatchUploadActivity page = Harness.open(shadowOf(list).getNextStartedActivity(), MatchUploadActivity.class);
        // Waits until the first chapter has its article loaded, so the caller sees the filled
        // draft rather than an empty form.
        Harness.await(() -> chapters(page).get(0).getArticleApi() != null);
        return page;
    }

    @Test
    public void anEntryIsBuiltFromMyArticlesSavedAsADraftAndSubmitted() {
        // This account owns the two "长夜" articles that the test picks.
        Harness.login("13800000006", "123456");
        // "al" and "ln" stand for what the story-type page would pass; "[1]" is the type shown on
        // the list later as "[1] · 审核中".
        Intent fromTypes = new Intent(RuntimeEnvironment.getApplication(), MatchUploadActivity.class)
                .putExtra("al", true).putExtra("ln", "[1]");
        MatchUploadActivity page = Robolectric.buildActivity(MatchUploadActivity.class, fromTypes).setup().get();
        ((EditText) page.findViewById(R.id.et_title)).setText("长夜");
        pick(page, 0, "长夜（上）");
        assertEquals("长夜（上）", ((TextView) chapters(page).get(0).findViewById(R.id.tv_title)).getText().toString());
        // The word count is shown with a thousands separator.
        assertEquals("16,000字", text(page, R.id.tv_font_count));

        // one chapter of 16000 words is not yet an entry; a draft it can be
        submit(page);
        // 16,000 words is below the 30,000 needed, so submitting is refused.
        assertEquals("您的稿件不足3万字，还无法投稿哦~", Harness.toast());
        page.findViewById(R.id.tv_save).performClick();
        Harness.await(page::isFinishing);
        assertEquals("保存成功", Harness.toast());
        // After saving, the page finishes and opens the entry list.
        assertEquals(MatchListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        MatchUploadActivity draft = openEntry("长夜");
        assertEquals("长夜", text(draft, R.id.et_title));
        assertEquals("16,000字", text(draft, R.id.tv_font_count));
        // Adding a chapter appends a second labelled row for an article.
        draft.findViewById(R.id.tv_add).performClick();
        assertEquals(Arrays.asList("第一章", "第二章"), Views.texts(draft.getWindow().getDecorView(), R.id.tv_label));
        pick(draft, 1, "长夜（下）");
        // The second article adds 15,000 words: 16,000 + 15,000 = 31,000, which passes the 30,000
        // limit.
        assertEquals("31,000字", text(draft, R.id.tv_font_count));

        ((EditText) draft.findViewById(R.id.et_desc)).setText("一个人在长夜里赶路。");
        submit(draft);
        // The word count passes now, but a synopsis under 200 characters is refused.
        assertEquals("内容简介要200字以上哦", Harness.toast());
        StringBuilder synopsis = new StringBuilder();
        // The sentence is 18 characters long, so 11 copies make 198 and a 12th makes 216, the
        // first length of at least 200.
        while (synopsis.length() < 200) {
            synopsis.append("他在长夜里走了很久，终于看见一盏灯。");
        }
        ((EditText) draft.findViewById(R.id.et_desc)).setText(synopsis);
        submit(draft);
        Harness.await(draft::isFinishing);
        assertEquals("投稿成功", Harness.toast());
        // A submitted entry finishes the page with result code 41.
        assertEquals(41, shadowOf(draft).getResultCode());

        MatchListActivity list = entries();
        Harness.await(() -> Harness.texts(list.findViewById(R.id.list)).contains("长夜"));
        // The list shows the entry's type and its review status.
        assertTrue(Harness.texts(list.findViewById(R.id.list)).contains("[1] · 审核中"));
    }

    @Test
    public void anEntryInReviewKeepsItsChaptersAndADraftWithAnEmptyChapterIsNotSubmitted() {
        Harness.login();
        // An entry in review can't gain chapters, be saved or be retitled.
        MatchUploadActivity inReview = openEntry("守灯人");
        assertEquals(Arrays.asList("灯塔", "晚风"), Views.texts(inReview.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, inReview.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.INVISIBLE, inReview.findViewById(R.id.tv_save).getVisibility());
        assertFalse(inReview.findViewById(R.id.et_title).isEnabled());
        // Tapping a chapter of an entry in review starts no picker.
        chapters(inReview).get(0).findViewById(R.id.tv_title).performClick();
        assertEquals(null, shadowOf(inReview).getNextStartedActivity());

        MatchUploadActivity draft = openEntry("远行记");
        // An added chapter is left with no article.
        draft.findViewById(R.id.tv_add).performClick();
        draft.findViewById(R.id.tv_upload).performClick();
        assertEquals("您有章节未添加文章", Harness.toast());
        // The refusal comes before any confirm dialog, so no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aShortlistedEntryShowsAsShortlisted() {
        Harness.login("13800000002", "123456");
        MatchListActivity list = entries();
        Harness.await(() -> Harness.texts(list.findViewById(R.id.list)).contains("雨夜长谈"));
        // A shortlisted entry shows its type followed by the shortlisted status.
        assertTrue(Harness.texts(list.findViewById(R.id.list)).contains("[0] · 入围"));
    }

    @Test
    public void thePickerMarksArticlesOfSubmittedEntriesAndLeavesOutTheEntrysOwn() {
        Harness.login();
        // Id 5 in "as" is the entry's own article, which the list leaves out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSelectArticleActivity.class)
                .putExtra("a", "0").putIntegerArrayListExtra("as", new ArrayList<>(Arrays.asList(5)));
        MatchSelectArticleActivity picker = Harness.open(intent, MatchSelectArticleActivity.class);
        View root = picker.getWindow().getDecorView();
        Harness.await(() -> Views.texts(root, R.id.tv_title).size() == 3);
        assertEquals(Arrays.asList("灯塔", "晚风", "远行"), Views.texts(root, R.id.tv_title));
        // Articles already used in submitted entries are labelled "审核中"; the other has an empty
        // status.
        assertEquals(Arrays.asList("审核中", "审核中", ""), Views.texts(root, R.id.tv_status));
        // Every listed row is tapped, yet choosing is still refused below and the picker stays
        // open.
        for (View row : Views.all(root, R.id.rv_article)) {
            row.performClick();
        }
        picker.findViewById(R.id.tv_upload).performClick();
        assertEquals("请选择文章", Harness.toast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void aSearchThatLeavesOutThePickedArticleGivesBackNoOtherArticle() {
        Harness.login("13800000006", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchSelectArticleActivity.class)
                .putExtra("a", "0").putIntegerArrayListExtra("as", new ArrayList<>());
        MatchSelectArticleActivity picker = Harness.open(intent, MatchSelectArticleActivity.class);
        View root = picker.getWindow().getDecorView();
        Harness.await(() -> Views.texts(root, R.id.tv_title).size() == 2);
        // Both of this account's articles are listed, the second-half article first.
        assertEquals(Arrays.asList("长夜（下）", "长夜（上）"), Views.texts(root, R.id.tv_title));
        // Picks the first row, "长夜（下）", before searching.
        Views.all(root, R.id.rv_article).get(0).performClick();
        ((EditText) picker.findViewById(R.id.et_search)).setText("上");
        Harness.await(() -> Views.texts(root, R.id.tv_title).equals(Arrays.asList("长夜（上）")));
        picker.findViewById(R.id.tv_upload).performClick();
        assertEquals("请选择文章", Harness.toast());
        assertFalse(picker.isFinishing());
    }
}
