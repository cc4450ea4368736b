/*
 * Robolectric tests of the screen for writing a new article, each starting from open(), which logs
 * in as user 1 and builds the activity. EditorPage drives the page's web editor: tests wait for
 * scripts the activity sends and answer its title-and-content check, and publish() bundles the
 * usual three steps. Screens that the writing page starts (class picker, crop, default images, the
 * published screen, the reader) are built from the captured intent, and their results are handed
 * back with receiveResult. Outcomes are checked against the server through ApiClient and against
 * the device's DraftCache for user "1".
 */
package com.orange.maichong.pages.articlewritingpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.articlepage.ArticleActivity;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.pages.defaultimagepage.DefaultImageActivity;
import com.orange.maichong.pages.defaultimagepage.DefaultImageDetailActivity;
import com.orange.maichong.pages.uploadsuccesspage.UploadSuccessActivity;
import com.orange.maichong.pages.writingclasspage.WriteClassActivity;
import com.orange.maichong.settings.DraftCache;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleWritingActivityTest {

    /**
     * Matches a script call with exactly two single-quoted arguments, e.g.
     * insertImage('/data/photo.png','k1'); gives group 1 "/data/photo.png" and group 2 "k1"; an
     * argument holding a single quote does not match.
     */
    private static final Pattern ARGS = Pattern.compile("^\\w+\\('([^']*)','([^']*)'\\);$");

    /** The writing screen as the home's write button opens it, for the logged-in user 1. */
    static ArticleWritingActivity open() {
        Harness.login();
        return Robolectric.buildActivity(ArticleWritingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleWritingActivity.class)).setup().get();
    }

    /** A photo in the app's files, as the album hands one over. */
    static File photo() throws Exception {
        // The same path in the cache directory is used on every call, so each call overwrites the
        // previous photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 120×90 bitmap filled with one colour, compressed as PNG at quality 100, is enough for
        // upload and crop to handle a real image file.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A7BD5);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns 0 or -1, gathering the whole body so it can be compared byte
            // for byte with the local file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** The editor's header (the cover), scrolled into view as the user would. */
    static View header(EditorPage editor) {
        // The header is a row of the editor's RecyclerView, so it only exists once that row has
        // been laid out.
        RecyclerView rows = editor.editor().getView().findViewById(R.id.recycler_view);
        rows.scrollToPosition(0);
        // Runs the work posted by the scroll before measuring, so the layout below sees position
        // 0.
        editor.drain();
        // Measures and lays out at the view's current size, which binds the first row so
        // findViewById can return the header.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        return rows.findViewById(R.id.fl_header);
    }

    /** Publishes what the page holds: the publish button, then the page's answer to the content check. */
    static void publish(Activity page, EditorPage editor, String title, String content) {
        // The publish click makes the activity send checkTitleAndContent(); answering with true
        // says no image is still uploading.
        page.findViewById(R.id.tv_write_create).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent(title, content, true);
    }

    @Test
    public void writeAnArticleWithAnImageAndAClassThenSaveItAsADraft() throws Exception {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);

        // the class: once the page has the user's classes, the list opens with the current one (the
        // first); the one picked comes back (result 87)
        Intent[] opened = new Intent[1];
        // Clicking repeats until the started intent has "li" equal to 1, because the user's
        // classes arrive later; each getNextStartedActivity takes that intent off the queue, so
        // only the last one is kept.
        Harness.await(() -> {
            page.findViewById(R.id.tv_write_class).performClick();
            opened[0] = shadowOf(page).getNextStartedActivity();
            return opened[0].getIntExtra("li", 0) == 1;
        });
        Intent classes = opened[0];
        WriteClassActivity picker = Robolectric.buildActivity(WriteClassActivity.class, classes).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        Harness.await(() -> Harness.texts(list).contains("散文"));
        // Row 1 is the second class, "散文", whose id is "2" as the draft check at the end expects.
        Views.all(list, R.id.rv_class).get(1).performClick();
        picker.findViewById(R.id.tv_label).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("散文", shadowOf(picker).getResultIntent().getStringExtra("ln"));
        // The picker's result goes back to the writing page by hand, with the picker's own result
        // code and intent.
        shadowOf(page).receiveResult(classes, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // an image from the album: into the page at once, uploaded through qiniu, then its address
        File photo = photo();
        editor.editor().getView().findViewById(R.id.format_bar_button_media).performClick();
        // The media button opens a choice dialog, and its photo option starts the album, whose
        // intent is answered with the file's Uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The image goes into the page first with its local path and a new id; the replaceImage
        // call with that same id then carries the uploaded address.
        Matcher inserted = ARGS.matcher(editor.awaitScript(s -> s.startsWith("insertImage(")));
        assertTrue(inserted.matches());
        assertEquals(photo.getPath(), inserted.group(1));
        String id = inserted.group(2);
        Matcher replaced = ARGS.matcher(editor.awaitScript(s -> s.startsWith("replaceImage('" + id + "'")));
        assertTrue(replaced.matches());
        String url = replaced.group(2);
        assertTrue(url, url.startsWith("https://images.example/"));
        // The uploaded file is fetched back and must equal the local PNG byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), read(url));

        // typed text is kept on the device as it changes; the save button saves on the server
        String html = "<p>第一段</p><div class=\"img-box\" id=\"" + id + "\"><img src=\"" + url + "\"></div>";
        editor.type("初雪", html);
        // The save button also goes through the content check before saving, and the toast signals
        // that the server took the draft.
        editor.editor().getView().findViewById(R.id.tv_save).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent("初雪", html, true);
        Harness.await(() -> "草稿保存成功".equals(Harness.toast()));

        JSONArray drafts = Harness.answer(ApiClient.service.getDrafts(UserSession.TOKEN)).getJSONArray("data");
        assertEquals(1, drafts.size());
        assertEquals("初雪", drafts.getJSONObject(0).getString("title"));
        assertEquals(html, drafts.getJSONObject(0).getString("articleHtml"));
        // The draft keeps the class picked above, "2" for the second row.
        assertEquals("2", drafts.getJSONObject(0).getString("classId"));
        String kept = new DraftCache(page).getDrafts("1").get(0);
        // After the server save, the device's kept copy of the draft is marked with hasSync 1.
        assertTrue(kept, JSONObject.parseObject(kept).getIntValue("hasSync") == 1);
    }

    @Test
    public void publishingOpensThePublishedScreen() throws Exception {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        editor.type("远方的信", "<p>信里写着春天。</p>");
        publish(page, editor, "远方的信", "<p>信里写着春天。</p>");

        // Publishing finishes the writing page and starts the published screen with the article in
        // the "a" extra.
        Harness.await(page::isFinishing);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
        ArticleApi article = (ArticleApi) next.getSerializableExtra("a");
        UploadSuccessActivity published = Robolectric.buildActivity(UploadSuccessActivity.class, next).setup().get();
        assertTrue(Harness.texts(published.getWindow().getDecorView()).contains("文章已发布"));

        // the reader finds it; the draft the editor kept is gone
        JSONObject read = Harness.answer(ApiClient.service.getArticle(article.getId(), null, UserSession.TOKEN));
        assertEquals("远方的信", read.getJSONObject("data").getString("title"));
        // Publishing removes the device draft that typing created.
        assertTrue(new DraftCache(page).getDrafts("1").isEmpty());
    }

    @Test
    public void imagesWrittenInTheEditorShowInThePagedReader() {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        String boxed = "https://images.example/cover-1.png", inParagraph = "https://images.example/cover-2.png";
        // One image sits in an img-box div and the other inside a paragraph, so both forms the
        // editor can write reach the reader.
        String html = "<div class=\"img-box\" id=\"k1\"><img src=\"" + boxed + "\"></div><p>湖面结了冰。</p><p><img src=\"" + inParagraph + "\"></p>";
        editor.type("冬湖", html);
        publish(page, editor, "冬湖", html);
        Harness.await(page::isFinishing);
        ArticleApi article = (ArticleApi) shadowOf(page).getNextStartedActivity().getSerializableExtra("a");

        // The reader is opened through its deep link with the new article's id, as any link to the
        // article would open it.
        ArticleActivity reader = Harness.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("garlalor://article/get?id=" + article.getId())), ArticleActivity.class);
        // The pages are built later, so the test waits until the container exists and holds a view
        // tagged with the boxed image's address.
        Harness.await(() -> reader.findViewById(R.id.container) != null
                && reader.findViewById(R.id.container).findViewWithTag(boxed) != null);
        View pages = reader.findViewById(R.id.container);
        assertTrue(pages.findViewWithTag(inParagraph) != null);
        // Drawing the pages onto a 1×1 canvas runs their draw code, which must not throw.
        pages.draw(new android.graphics.Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsCroppedAndBecomesTheCover() throws Exception {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        View header = header(editor);
        header.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo).performClick();
        Intent album = shadowOf(page).getNextStartedActivity();
        File photo = photo();
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // A photo picked for the cover goes to ClipActivity first, with its path in the "CP"
        // extra.
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.getStringExtra("CP"));
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        clip.findViewById(R.id.confirm_button).performClick();
        Harness.await(clip::isFinishing);
        // The crop screen finishes with result 14, which is passed back to the writing page
        // unchanged.
        assertEquals(14, shadowOf(clip).getResultCode());
        shadowOf(page).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        // uploaded, shown in the header, and published with the article
        View cover = header.findViewById(R.id.iv_header);
        // The header image turns visible once the cropped cover has been handled, and the
        // published article carries its uploaded address.
        Harness.await(() -> cover.getVisibility() == View.VISIBLE);
        publish(page, editor, "有题图的文章", "<p>正文</p>");
        Harness.await(page::isFinishing);
        ArticleApi article = (ArticleApi) shadowOf(page).getNextStartedActivity().getSerializableExtra("a");
        assertTrue(article.getImage(), article.getImage().startsWith("https://images.example/"));
        assertTrue(read(article.getImage()).length > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDefaultImageIsPickedForTheCover() {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        header(editor).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_default).performClick();
        Intent defaults = shadowOf(page).getNextStartedActivity();
        assertEquals(DefaultImageActivity.class.getName(), defaults.getComponent().getClassName());

        // the categories; one opens its images by its link, which the manifest gives to the detail page
        DefaultImageActivity categories = Robolectric.buildActivity(DefaultImageActivity.class, defaults).setup().get();
        View grid = categories.findViewById(R.id.refresh_view);
        Harness.await(() -> Harness.texts(grid).contains("纹理"));
        GridView cells = ((PullToRefreshGridView) grid).getRefreshableView();
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        // The first category starts an intent by link alone; resolving it through the package
        // manager proves the manifest sends it to the detail page.
        Intent tag = shadowOf(categories).getNextStartedActivity();
        assertEquals("garlalor://defaultImage?tag=1", tag.getDataString());
        assertEquals(DefaultImageDetailActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(tag, 0).activityInfo.name);
        // Built from a copy of the captured intent, so the detail page gets the same link with
        // tag=1.
        DefaultImageDetailActivity images = Robolectric.buildActivity(DefaultImageDetailActivity.class, new Intent(tag))
                .setup().get();
        Harness.await(() -> "风景".contentEquals(((TextView) images.findViewById(R.id.tv_title)).getText())
                && !Views.all(images.findViewById(R.id.refresh_view), R.id.iv_image).isEmpty());

        // an image is taken once it is on the device: its file goes back to the editor (result 15)
        View image = Views.all(images.findViewById(R.id.refresh_view), R.id.iv_image).get(0);
        // Clicks repeat until the detail page finishes, since an image is only taken once its file
        // is on the device.
        Harness.await(() -> {
            image.performClick();
            return images.isFinishing();
        });
        assertEquals(15, shadowOf(images).getResultCode());
        // The "di" extra is the downloaded file's path, and the file must not be empty.
        String file = shadowOf(images).getResultIntent().getStringExtra("di");
        assertTrue(new File(file).length() > 0);
        // The categories page gets the detail result (15) and finishes itself, and its own result
        // is then handed to the writing page.
        shadowOf(categories).receiveResult(tag, 15, shadowOf(images).getResultIntent());
        assertTrue(categories.isFinishing());
        shadowOf(page).receiveResult(defaults, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());

        // as any cover, it is cropped first
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(file, crop.getStringExtra("CP"));
    }

    @Test
    public void anEmptyTitleOrBodyIsNotPublished() {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        // An empty title and then an empty body are each refused with the same toast.
        publish(page, editor, "", "<p>只有正文</p>");
        assertEquals("文章的标题和正文不能为空", ShadowToast.getTextOfLatestToast());
        publish(page, editor, "只有标题", "");
        assertEquals("文章的标题和正文不能为空", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by one second lets any delayed work run, so the checks after
        // it would catch a late finish or start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Nothing reached the server either: the draft list is still empty.
        assertTrue(Harness.answer(ApiClient.service.getDrafts(UserSession.TOKEN)).getJSONArray("data").isEmpty());
    }

    @Test
    public void anImageStillUploadingKeepsTheArticleFromBeingPublished() {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        page.findViewById(R.id.tv_write_create).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        // Answering false stands for an image still uploading, which the activity refuses with its
        // own toast.
        editor.answerContent("标题", "<p>正文</p>", false);
        assertEquals("有图片上传失败或正在上传", Harness.toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void leavingAnEditorNobodySavedDropsItsKeptDraft() {
        ArticleWritingActivity page = open();
        EditorPage editor = new EditorPage(page);
        editor.type("草草几句", "<p>还没写完</p>");
        // Typing alone keeps one draft for user "1" on the device.
        assertEquals(1, new DraftCache(page).getDrafts("1").size());

        // back asks what to do; leaving without saving drops what the device kept
        page.findViewById(R.id.tv_write_left).performClick();
        editor.awaitScript("checkTitleAndContent();"::equals);
        editor.answerContent("草草几句", "<p>还没写完</p>", true);
        // Choosing exit in the dialog finishes the page and drops the kept draft, since it was
        // never saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_exit).performClick();
        assertTrue(page.isFinishing());
        assertTrue(new DraftCache(page).getDrafts("1").isEmpty());
    }
}
