/*
 * Checks the older message screens against seeded follows, praises and reprints: the timeline of
 * followed users, praise notices and reprint notices. Each test logs in as the user whose notices
 * it reads, opens the screen by class name or by a garlalor deep link, and waits for rows before
 * comparing texts. Some tests first act as another user, through ApiClient or the book reader, so
 * that the notice exists. One test steps the main looper by hand to show that a row brought in by
 * a refresh appears after the next layout.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import db.UserDao;

/** The old message screens: the timeline of followed users, praise notices, reprint notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NoticeListsTest {


    @Test
    public void theTimelineShowsWhatTheFollowedUsersDidUnderEachOne() {
        Harness.login("13800000001", "123456");
        // the profile tab's timeline entry starts it by name
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "activity.DynamicActivity");
        DynamicActivity page = Harness.open(intent, DynamicActivity.class);
        View list = page.findViewById(R.id.lv_dynamic_list);
        // The asserts below look for texts each followed by a newline, so they depend on how
        // Harness.texts joins the list's texts.
        Harness.await(() -> Harness.texts(list).contains("雨夜集"));
        assertEquals("动态", ((TextView) page.findViewById(R.id.tv_message_second_title)).getText().toString());
        String shown = Harness.texts(list);
        // 橙子 follows only 青木: two articles published and a book made, under 青木's header
        assertTrue(shown, shown.contains("青木\n"));
        assertTrue(shown, shown.contains("发表了文章\n旧书店\n2025年12月09日\n"));
        assertTrue(shown, shown.contains("发表了文章\n雨夜\n"));
        assertTrue(shown, shown.contains("创建了书籍\n青木/著\n"));
        assertTrue(shown, !shown.contains("远山"));

        // The first create-article entry opens its article by link.
        Views.all(list, R.id.item_dynamic_create_article).get(0).performClick();
        assertEquals("garlalor://article/get?id=4", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void praiseNoticesByThePushLinkNameWhoPraisedWhat() {
        Harness.login("13800000001", "123456");
        PraiseActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://recommend")), PraiseActivity.class);
        View list = page.findViewById(R.id.lv_messgae_second);
        Harness.await(() -> Views.texts(list, R.id.tv_message_content).size() == 1);
        assertEquals(Arrays.asList("青木 赞了 远行"), Views.texts(list, R.id.tv_message_content));

        TextView row = (TextView) Views.all(list, R.id.tv_message_content).get(0);
        // The row's text carries clickable spans: the first opens the praising user, the second
        // the praised article. Calling onClick directly needs no touch coordinates.
        ClickableSpan[] links = ((Spanned) row.getText()).getSpans(0, row.length(), ClickableSpan.class);
        links[0].onClick(row);
        assertEquals("garlalor://user?id=2", shadowOf(page).getNextStartedActivity().getDataString());
        links[1].onClick(row);
        assertEquals("garlalor://article/get?id=5", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPraiseInTheBookReaderIsAPraiseNoticeToTheAuthor() {
        // 远山 praises 青木's 旧书店, a chapter of a book
        Harness.login("13800000003");
        BookArticleActivity reader = BookArticleActivityTest.read("1", "旧书店");
        reader.findViewById(R.id.ll_article_praise).performClick();
        // Waiting until the praise count reaches "9" confirms the server recorded the praise
        // before the login changes.
        Harness.await(() -> "9".equals(BookArticleActivityTest.praises(reader)));

        Harness.login("13800000002");
        PraiseActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://recommend")), PraiseActivity.class);
        View list = page.findViewById(R.id.lv_messgae_second);
        Harness.await(() -> Views.texts(list, R.id.tv_message_content).size() == 1);
        assertEquals(Arrays.asList("远山 赞了 旧书店"), Views.texts(list, R.id.tv_message_content));
    }

    @Test
    public void aPraiseThatARefreshBringsIsInTheListAtTheNextLayout() throws InterruptedException {
        Harness.login("13800000003");
        // This user's token is kept before the next login replaces it, so the praise can later be
        // sent in their name.
        String praiser = UserDao.TOKEN;
        Harness.login("13800000001", "123456");
        PraiseActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://recommend")), PraiseActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.lv_messgae_second);
        Harness.await(() -> Views.texts(list, R.id.tv_message_content).size() == 1);

        // 远山 praises 橙子's 远行 too, and 橙子 pulls the list down
        Harness.answer(ApiClient.service.praiseArticle(praiser, "5", 1));
        // setRefreshing starts the list's refresh load, as a pull-down would.
        list.setRefreshing();
        // a frame may fall between any two of the main thread's tasks: the list is laid out after each
        ListView rows = list.getRefreshableView();
        // A wall-clock limit of 30 seconds, since the loop sleeps while the looper is idle instead
        // of advancing fake time.
        long end = System.currentTimeMillis() + 30000;
        while (Views.texts(list, R.id.tv_message_content).size() != 2) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // An idle looper means the answer has not been posted yet; a short sleep lets
            // background work post its task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                continue;
            }
            // One task runs, then the list is forced to measure and lay out at its current size,
            // so each check sees the rows as they would be after a frame.
            shadowOf(Looper.getMainLooper()).runOneTask();
            rows.forceLayout();
            rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        }
        // The new praise is listed ahead of the older one.
        assertEquals(Arrays.asList("远山 赞了 远行", "青木 赞了 远行"), Views.texts(list, R.id.tv_message_content));
    }

    @Test
    public void noPraiseYetShowsThePlaceholder() {
        Harness.login("13800000003", "123456");
        PraiseActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://recommend")), PraiseActivity.class);
        View list = page.findViewById(R.id.lv_messgae_second);
        // With no praise, the list shows one placeholder row holding the empty_praise string.
        Harness.await(() -> Views.texts(list, R.id.tv_empty).size() == 1);
        assertEquals(Arrays.asList(page.getString(R.string.empty_praise)), Views.texts(list, R.id.tv_empty));
    }

    @Test
    public void reprintNoticesTellWhoReprintedWhichArticleIntoWhichMagazine() {
        // 橙子 runs 四季 and reprints 远山's 海边的诗 into it
        Harness.login("13800000001", "123456");
        // The reprint is submitted through ApiClient with the runner's token, creating the notice
        // that the author reads below.
        Harness.answer(ApiClient.service.submitMook(UserDao.TOKEN, "2", null, "3"));

        Harness.login("13800000003");
        ReprintActivity page = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://reprint")), ReprintActivity.class);
        View list = page.findViewById(R.id.lv_messgae_second);
        Harness.await(() -> Views.texts(list, R.id.tv_reprint).size() == 1);
        assertEquals(Arrays.asList("橙子 转载了 海边的诗 到 四季"), Views.texts(list, R.id.tv_reprint));

        // 青木's 旧书店 was reprinted into 四季 before
        Harness.login("13800000002");
        ReprintActivity other = Harness.open(new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://reprint")), ReprintActivity.class);
        View otherList = other.findViewById(R.id.lv_messgae_second);
        Harness.await(() -> Views.texts(otherList, R.id.tv_reprint).size() == 1);
        // Each author sees only the reprint notices for their own articles.
        assertEquals(Arrays.asList("橙子 转载了 旧书店 到 四季"), Views.texts(otherList, R.id.tv_reprint));
    }
}
