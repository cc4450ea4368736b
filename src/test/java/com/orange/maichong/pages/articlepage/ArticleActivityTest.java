/*
 * Exercises the article reader against the test server. It covers opening from a list row into
 * paged or web mode; font size, night theme and the reading place kept across openings; image taps
 * and long presses on the pages; praise and collect; sharing as a long image; the web mode's
 * script bridge; and the gallery. Paged content is read by looking up ArticlePageView children of
 * the container by position. Paragraph text is captured from the characters they draw. Touches go
 * to the container in its own coordinates, which at() derives from window locations.
 */
package com.orange.maichong.pages.articlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.FontSize;
import com.orange.maichong.bean.History;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;
import com.orange.maichong.pages.articlereprintedmagazinepage.ArticleMagazineActivity;
import com.orange.maichong.settings.ArticleStore;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.JsBridge;
import com.orange.maichong.util.PreferenceUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.ArticleContentView;
import com.orange.maichong.widget.ArticlePageView;
import com.orange.maichong.widget.ReadProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import activity.GalleryActivity;
import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    /**
     * Used to read and write the preferences the reader keeps, such as mode, font size and theme.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The reader as a list row or a link opens it. */
    private ArticleActivity open(String articleId) {
        // A bare activity and a tagged plain View stand in for a list row, whose shared click
        // listener starts the reader.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new View(list);
        row.setTag("garlalor://article/get?id=" + articleId);
        ToolbarUtils.ARTICLE_CLICK.onClick(row);
        return Harness.open(shadowOf(list).getNextStartedActivity(), ArticleActivity.class);
    }

    private static ArticlePageView page(ArticleActivity reader, int position) {
        // Pages are found by their own getPosition, not by child index. The lookup throws an
        // AssertionError when the container is missing or no child has the requested position.
        ViewGroup container = reader.findViewById(R.id.container);
        if (container == null) {
            throw new AssertionError("no pages");
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            ArticlePageView page = (ArticlePageView) container.getChildAt(i);
            if (page.getPosition() == position) {
                return page;
            }
        }
        throw new AssertionError("no page at " + position);
    }

    /** What a page shows: its texts and the characters its paragraphs draw. */
    private static String text(ArticlePageView page) {
        StringBuilder text = new StringBuilder();
        ViewGroup content = page.findViewById(R.id.content_layout);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView) {
                text.append(((TextView) child).getText()).append('\n');
            } else if (child instanceof ArticleContentView) {
                // ArticleContentView draws its text instead of holding it in a TextView. It is
                // drawn on a 1x1 bitmap through a Canvas whose drawText(String, ...) override
                // appends each string, so only that overload's calls are captured.
                child.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String chars, float x, float y, Paint paint) {
                        text.append(chars);
                    }
                });
            }
        }
        return text.toString();
    }

    private static String shownText(ArticleActivity reader) {
        // Empty until the container exists; otherwise the current page followed by the next one,
        // so a phrase on either page is found.
        return reader.findViewById(R.id.container) == null ? "" : text(page(reader, 0)) + text(page(reader, 1));
    }

    private static String pageIndex(ArticleActivity reader) {
        return ((TextView) page(reader, 0).findViewById(R.id.tv_page_index)).getText().toString();
    }

    private static void check(CompoundButton button, boolean checked) {
        button.setChecked(checked);
        Harness.await(() -> true);
    }

    /** The popup shown last, once a frame has bound its views. */
    private static PopupWindow latestPopup() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aListRowOpensTheArticleInPagesShowingItsTitleAndText() {
        ArticleActivity reader = open("1");
        // The first page begins with the title line and then the author line, as separate
        // TextViews.
        Harness.await(() -> shownText(reader).contains("那天夜里下着雨"));
        assertTrue(text(page(reader, 0)).startsWith("雨夜\n青木\n"));
    }

    @Test
    public void pagedModeTakesFontSizeAndNightAndKeepsTheReadingPlace() {
        // the last article was read in the web mode; the reader's switch turns pages on
        PreferenceUtil.put(app, "defaultfragment_data", "1");
        ArticleActivity reader = open("1");
        check(reader.findViewById(R.id.switch_reader), true);
        Harness.await(() -> shownText(reader).contains("那天夜里下着雨"));
        // Switching to pages stores "0" under defaultfragment_data, in place of the "1" that
        // selected the web mode.
        assertEquals("0", PreferenceUtil.get(app, "defaultfragment_data"));

        reader.findViewById(R.id.iv_setting).performClick();
        View panel = latestPopup().getContentView();
        panel.findViewById(R.id.rb_larger).performClick();
        // The font-size button writes the FontSize value at once, before the pages are laid out
        // again.
        assertEquals(FontSize.getValue(FontSize.LARGER), PreferenceUtil.get(app, "article_font_size"));
        // The title size expected after relayout. It is compared with == against getTextSize, so
        // the page must compute exactly this value.
        float larger = DensityUtil.toPixel(app, app.getResources().getDimension(R.dimen.titleSize_large));
        // the pages are laid out again: the title (on the first page, shown or beside it) is larger
        Harness.await(() -> {
            for (int position = -1; position <= 1; position++) {
                View title = page(reader, position).findViewWithTag("title");
                // The title is found by its tag on any of the pages -1, 0 and 1.
                if (title != null && ((TextView) title).getTextSize() == larger) {
                    return true;
                }
            }
            return false;
        });

        check(panel.findViewById(R.id.switch_night), true);
        // The night switch stores the dark theme immediately.
        assertEquals(Theme.DARK, ThemeUtils.getTheme(app));

        // the progress bar to the end: the last page, kept in the reading history
        ReadProgressView bar = reader.findViewById(R.id.read_progress_view);
        // setProgress alone does not move the reader. The listener's onStopTrackingTouch is called
        // by hand, as on releasing the thumb.
        bar.setProgress(1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Harness.await(() -> {
            // Dashes are stripped and the index is split on "/", so "-5/5-" gives "5" and "5",
            // meaning the last page.
            String[] place = pageIndex(reader).replace("-", "").split("/");
            return place[0].equals(place[1]);
        });
        String last = pageIndex(reader);
        History history = new ArticleStore().findHistory("1");
        // The history keeps the place as a fraction in a string; the end is 1.0, checked within
        // 0.001.
        assertEquals(1.0, Double.parseDouble(history.getSchedule()), 0.001);
        reader.finish();

        ArticleActivity again = open("1");
        // A fresh reader must reopen on the same page index and keep the dark theme.
        Harness.await(() -> last.equals(pageIndex(again)));
        assertEquals(Theme.DARK, ThemeUtils.getTheme(app));
    }

    /** A finger on the reader at (x, y) of its pages. */
    private static void touch(ArticleActivity reader, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event's down time and event time are both now, with no meta state. It goes to the
        // container, so x and y are in the container's coordinates.
        reader.findViewById(R.id.container).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void anImageTappedAfterADragOpensTheSlideshow() {
        ArticleActivity reader = open("1");
        Harness.await(() -> shownText(reader).contains("那天夜里下着雨"));
        View container = reader.findViewById(R.id.container);
        // Images on a page carry their URL as tag, which is how the test finds the cover.
        View image = page(reader, 0).findViewWithTag("https://images.example/cover-1.png");
        float[] at = at(reader, image);
        // The centre of the image, in container coordinates.
        float x = at[0] + image.getWidth() / 2f;
        float y = at[1] + image.getHeight() / 2f;

        // a drag down the text ends far from the image; then a tap on it with a slight move
        touch(reader, MotionEvent.ACTION_DOWN, x, container.getHeight() - 100);
        // The drag starts 100 pixels and ends 20 pixels above the container's bottom, away from
        // the image.
        touch(reader, MotionEvent.ACTION_MOVE, x, container.getHeight() - 20);
        touch(reader, MotionEvent.ACTION_UP, x, container.getHeight() - 20);
        touch(reader, MotionEvent.ACTION_DOWN, x, y);
        touch(reader, MotionEvent.ACTION_MOVE, x + 2, y + 2);
        touch(reader, MotionEvent.ACTION_UP, x + 2, y + 2);

        // The tap must start an activity whose data is the slideshow link carrying the tapped
        // image's URL as src.
        assertEquals(Uri.parse("garlalor://imageSlideShow?src=https://images.example/cover-1.png"),
                shadowOf(reader).getNextStartedActivity().getData());
    }

    /** Where a view of the page sits in the reader's coordinates. */
    private static float[] at(ArticleActivity reader, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        // Both locations are in window coordinates, so their difference is the view's offset
        // inside the container.
        view.getLocationInWindow(at);
        reader.findViewById(R.id.container).getLocationInWindow(origin);
        return new float[] {at[0] - origin[0], at[1] - origin[1]};
    }

    /** The reader under a status bar that stays shown (as in split screen): its content starts 24dp down. */
    private static void belowAStatusBar(ArticleActivity reader) {
        // 24dp in pixels is set as top padding of the content view, shifting the container down.
        int statusBar = DensityUtil.toPixel(reader, 24);
        reader.findViewById(android.R.id.content).setPadding(0, statusBar, 0, 0);
        int[] origin = new int[2];
        // Waits until layout has moved the container to exactly that y in the window.
        Harness.await(() -> {
            reader.findViewById(R.id.container).getLocationInWindow(origin);
            return origin[1] == statusBar;
        });
    }

    @Test
    public void anImageTappedOnAPageBelowAStatusBarOpensTheSlideshow() {
        ArticleActivity reader = open("2");
        Harness.await(() -> shownText(reader).contains("山中来信"));
        belowAStatusBar(reader);
        View image = page(reader, 0).findViewWithTag("https://images.example/cover-2.png");
        float[] at = at(reader, image);
        // near the image's top edge
        float x = at[0] + image.getWidth() / 2f;
        // 10dp below the image's top edge, a point that misses the image if the status-bar offset
        // is mishandled.
        float y = at[1] + DensityUtil.toPixel(reader, 10);
        touch(reader, MotionEvent.ACTION_DOWN, x, y);
        touch(reader, MotionEvent.ACTION_UP, x, y);

        assertEquals(Uri.parse("garlalor://imageSlideShow?src=https://images.example/cover-2.png"),
                shadowOf(reader).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a page tall enough for the first paragraph
    public void aLongPressOnAPageBelowAStatusBarExcerptsTheCharacterUnderTheFinger() {
        ArticleActivity reader = open("1");
        Harness.await(() -> shownText(reader).contains("那天夜里下着雨"));
        belowAStatusBar(reader);
        ViewGroup content = page(reader, 0).findViewById(R.id.content_layout);
        // Walking backwards and overwriting keeps the first ArticleContentView in layout order.
        // The result is null if the page has none.
        View paragraph = null;
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            paragraph = content.getChildAt(i) instanceof ArticleContentView ? content.getChildAt(i) : paragraph;
        }
        // where the paragraph draws its first character, on its baseline
        float[] first = new float[2];
        paragraph.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String chars, float x, float y, Paint paint) {
                // Keeps only the first drawText call, detected by a y still at 0. This relies on
                // that call having a nonzero baseline.
                if (first[1] == 0) {
                    first[0] = x;
                    first[1] = y;
                }
            }
        });
        float[] at = at(reader, paragraph);
        // 2 pixels right of the first character's start and 2 above its baseline, so the finger
        // lands inside that character.
        touch(reader, MotionEvent.ACTION_DOWN, at[0] + first[0] + 2, at[1] + first[1] - 2);
        // One second of main-looper time passes with the finger still down and no ACTION_UP, long
        // enough for the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        reader.findViewById(R.id.tv_zl).performClick();
        Intent excerpt = shadowOf(reader).getNextStartedActivity();
        // The excerpt button starts an activity whose body extra is the selection: the single
        // character under the finger.
        assertEquals("那", excerpt.getStringExtra("body"));
    }

    @Test
    public void praiseAndCollectAreKeptOnTheServer() {
        Harness.login();
        ArticleActivity reader = open("2");
        TextView praises = reader.findViewById(R.id.tv_praise_count);
        // Article 2 starts with 30 praises on the server; one click must raise the count to 31.
        Harness.await(() -> "30".equals(praises.getText().toString()));
        reader.findViewById(R.id.iv_praise).performClick();
        Harness.await(() -> "31".equals(praises.getText().toString()));

        reader.findViewById(R.id.iv_point).performClick();
        // The collect entry sits in the popup of the more button, and its label switches between
        // 收藏 and 已收藏.
        TextView collect = latestPopup().getContentView().findViewById(R.id.tv_collect);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        Harness.await(() -> "已收藏".equals(collect.getText().toString()));
        reader.finish();

        ArticleActivity again = open("2");
        TextView praisesAgain = again.findViewById(R.id.tv_praise_count);
        // A fresh reader must show the praise and the collect from the server.
        Harness.await(() -> "31".equals(praisesAgain.getText().toString()));
        again.findViewById(R.id.iv_point).performClick();
        TextView collectAgain = latestPopup().getContentView().findViewById(R.id.tv_collect);
        assertEquals("已收藏", collectAgain.getText().toString());
        collectAgain.performClick();
        Harness.await(() -> "收藏".equals(collectAgain.getText().toString()));
        again.finish();

        // the history shows the article as last read at once; the server's answer follows
        ArticleActivity third = open("2");
        third.findViewById(R.id.iv_point).performClick();
        TextView collectThird = latestPopup().getContentView().findViewById(R.id.tv_collect);
        Harness.await(() -> "收藏".equals(collectThird.getText().toString()));
        // By the time the collect state has come back, the praise count still reads 31.
        assertEquals("31", ((TextView) third.findViewById(R.id.tv_praise_count)).getText().toString());
    }

    @Test
    public void aShortArticleIsSharedAsALongImageFile() {
        ArticleActivity reader = open("1");
        Harness.await(() -> shownText(reader).contains("那天夜里下着雨"));
        reader.findViewById(R.id.iv_point).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_share).performClick();
        // Share opens a dialog whose long-image option starts ArticleLongShareActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_share_long_image).performClick();

        ArticleLongShareActivity share = Harness.open(shadowOf(reader).getNextStartedActivity(), ArticleLongShareActivity.class);
        share.findViewById(R.id.iv_save_image).performClick();
        // Saving must leave exactly one non-empty file in the pic folder under the SD card path,
        // so that folder is assumed empty at the start.
        File pictures = new File(FileUtil.getSdCardPath(), "garlalor/pic");
        Harness.await(() -> pictures.listFiles() != null && pictures.listFiles().length == 1
                && pictures.listFiles()[0].length() > 0);
    }

    /** The web mode's page, as its script reports to the app. */
    private static JsBridge script(ArticleActivity reader) {
        // The bridge object the WebView registered under that name; the shadow returns null until
        // it has been added.
        return (JsBridge) shadowOf((android.webkit.WebView) reader.findViewById(R.id.web_view)).getJavascriptInterface("garlalor");
    }

    @Test
    public void anImageTappedInTheArticleOpensTheSlideshowOfItsImages() {
        PreferenceUtil.put(app, "defaultfragment_data", "1");
        ArticleActivity reader = open("1");
        Harness.await(() -> script(reader) != null);
        // The test calls the bridge as the page script would: first the article's image list as a
        // JSON array, then the tapped URL.
        script(reader).imageUrls("[\"https://images.example/cover-1.png\",\"https://images.example/cover-2.png\"]");
        script(reader).imageClick("https://images.example/cover-2.png");

        Intent slideshow = shadowOf(reader).getNextStartedActivity();
        assertEquals(Uri.parse("garlalor://imageSlideShow?src=https://images.example/cover-2.png"), slideshow.getData());
        GalleryActivity gallery = Harness.open(slideshow, GalleryActivity.class);
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.viewer);
        // The gallery holds both images and opens on index 1, the tapped image's place in the
        // list.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anImageThatCannotBeLoadedIsNotReportedSaved() {
        // The gallery is opened directly with a VIEW intent for an image that cannot be loaded.
        GalleryActivity gallery = Harness.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("garlalor://imageSlideShow?src=https://images.example/gone.png")), GalleryActivity.class);
        gallery.findViewById(R.id.iv_save_image).performClick();
        Harness.await(() -> Harness.toast() != null);
        assertEquals("图片保存失败", Harness.toast());
        File[] saved = new File(FileUtil.getSdCardPath(), "garlalor/pic").listFiles();
        // A missing folder and an empty folder both count as nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void theMagazinesHoldingTheArticleAreListedAndOpen() {
        PreferenceUtil.put(app, "defaultfragment_data", "1");
        ArticleActivity reader = open("1");
        // Waits for both the bridge and the praise count, so the article data is in before
        // openMagazine is called.
        Harness.await(() -> script(reader) != null && ((TextView) reader.findViewById(R.id.tv_praise_count)).length() > 0);
        script(reader).openMagazine();

        ArticleMagazineActivity magazines = Harness.open(shadowOf(reader).getNextStartedActivity(), ArticleMagazineActivity.class);
        RecyclerView list = magazines.findViewById(R.id.recycler_view);
        // One magazine holds article 1. Its row is titled 夜读, and clicking it starts the link for
        // that magazine.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("夜读", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        assertEquals(Uri.parse("garlalor://mook?id=1"), shadowOf(magazines).getNextStartedActivity().getData());
    }
}
