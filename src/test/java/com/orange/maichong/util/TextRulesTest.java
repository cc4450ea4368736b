/*
 * Pins the app's text rules for relative times, scheme links, JavaScript and HTML strings, tag
 * lists and compact numbers. Every call under test is static and takes no Android context, so this
 * class runs without Robolectric. The time cases are all offsets from one clock reading taken at
 * the start, which keeps each value well clear of a bucket boundary.
 */
package com.orange.maichong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.CollectionItem;

import java.util.Arrays;

import org.junit.Test;

import utils.NumUtil;
import utils.SchemeUtil;
import utils.TimeUtil;

public class TextRulesTest {

    @Test
    public void relativeTimesTakeSecondsOrImMilliseconds() {
        // Times are Unix seconds, but formatTime also accepts milliseconds, as the *1000 case
        // below shows.
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", TimeUtil.formatTime(String.valueOf(now - 5)));
        // 301 seconds ago is 5 whole minutes and formats as "5分钟前".
        assertEquals("5分钟前", TimeUtil.formatTime(String.valueOf(now - 5 * 60 - 1)));
        assertEquals("3小时前", TimeUtil.formatTime(String.valueOf(now - 3 * 3600 - 10)));
        // 30 hours ago reads "昨天"; 5 days ago falls back to a full date in the pattern passed to
        // getTime.
        assertEquals("昨天", TimeUtil.formatTime(String.valueOf(now - 30 * 3600)));
        assertEquals("5分钟前", TimeUtil.formatTime(String.valueOf((now - 5 * 60 - 1) * 1000)));
        assertEquals(TimeUtil.getTime(String.valueOf(now - 5 * 86400), "yyyy年MM月dd日"),
                TimeUtil.formatTime(String.valueOf(now - 5 * 86400)));
        // Text that cannot be parsed as a number yields the empty string.
        assertEquals("", TimeUtil.formatTime("soon"));

        // The test is inclusive: exactly 15 days counts as passed, 60 seconds short does not, and
        // a null time is never passed.
        assertTrue(TimeUtil.hasDaysPassed(String.valueOf(now - 15 * 86400), 15));
        assertFalse(TimeUtil.hasDaysPassed(String.valueOf(now - 15 * 86400 + 60), 15));
        assertFalse(TimeUtil.hasDaysPassed(null, 15));
    }

    @Test
    public void linksGiveTheirIdAndPlainArticleLink() {
        // getId reads the id query parameter wherever it sits, for both the app scheme and https
        // links; a missing id or a null link gives null.
        assertEquals("12", SchemeUtil.getId("garlalor://user?id=12"));
        assertEquals("7", SchemeUtil.getId("https://www.example/live.html?from=share&id=7"));
        assertNull(SchemeUtil.getId("garlalor://main"));
        assertNull(SchemeUtil.getId(null));
        // toArticleUrl keeps the article id and drops the other parameters, such as cl.
        assertEquals("garlalor://article/get?id=7", SchemeUtil.toArticleUrl("garlalor://article/get?id=7&cl=3"));

        CollectionItem progress = new CollectionItem();
        progress.setLink("garlalor://article/get?id=7&progress=0.4");
        ArticleApi read = new ArticleApi();
        read.setLink("garlalor://article/get?id=7");
        ArticleApi other = new ArticleApi();
        other.setLink("garlalor://article/get?id=70");
        // Matching is by the whole article id: id=7 does not match id=70. A null collection item
        // never matches.
        assertTrue(CollectionUtils.isProgressArticle(progress, read));
        assertFalse(CollectionUtils.isProgressArticle(progress, other));
        assertFalse(CollectionUtils.isProgressArticle(null, read));
        // getProgress returns the stored progress when the link names the same article, ignoring
        // extra parameters such as cl=1, and "0" otherwise.
        assertEquals("0.4", CollectionUtils.getProgress(progress, "garlalor://article/get?id=7&cl=1"));
        assertEquals("0", CollectionUtils.getProgress(progress, other.getLink()));
    }

    @Test
    public void javascriptStringsAndHtml() {
        // escapeJs backslash-escapes quotes, newlines and backslashes, and turns "</" into "<\/"
        // so the text cannot end an inline script early; null gives "".
        assertEquals("it\\'s \\\"x\\\"\\n<\\/script>\\\\", StringUtils.escapeJs("it's \"x\"\n</script>\\"));
        // toJsLiteral escapes the text and wraps it in single quotes.
        assertEquals("'a\\'b'", StringUtils.toJsLiteral("a'b"));
        assertEquals("", StringUtils.escapeJs(null));
        // Only a real tag counts as HTML; bare comparison signs do not.
        assertTrue(StringUtils.isHtml("hi <a href=\"garlalor://user?id=1\">me</a>"));
        assertFalse(StringUtils.isHtml("1 < 2 > 0"));
        // Newlines become <br> only when the text already contains HTML; plain text is returned as
        // it is.
        assertEquals("a<br>b <b>c</b>", StringUtils.toDisplayText("a\nb <b>c</b>"));
        assertEquals("a\nb", StringUtils.toDisplayText("a\nb"));
        // extractText drops the tags and joins block contents with a single space.
        assertEquals("Title and more", StringUtils.extractText("<p>Title</p>\n<p>and <b>more</b></p>"));
        // isUrl trims, ignores case and accepts only http or https with a host after the scheme.
        assertTrue(StringUtils.isUrl(" HTTPS://www.example/a "));
        assertFalse(StringUtils.isUrl("garlalor://user?id=1"));
        assertFalse(StringUtils.isUrl("http://"));
    }

    @Test
    public void tagListsAndNumbers() {
        // split trims each field, strips quotes and drops empty fields.
        assertEquals(Arrays.asList("1", "2", "3"), StringUtils.split("1, \"2\",,3", ","));
        // matches checks whether the needle equals one of the split fields.
        assertTrue(StringUtils.matches("3,7", "7", ","));
        assertFalse(StringUtils.matches("3,7", "17", ","));
        assertEquals("A ; B", StringUtils.join(Arrays.asList("A", "B"), " ; "));
        // formatText trims each line and removes blank lines; running it again changes nothing.
        String once = StringUtils.formatText("  line one  \n\n   line two ");
        assertEquals("line one\nline two", once);
        assertEquals(once, StringUtils.formatText(once));
        // An unknown type code maps to the empty string.
        assertEquals("发表了文章", StringUtils.getTypeName(0));
        assertEquals("", StringUtils.getTypeName(9));

        // Below 1000 the number is shown as it is; 1500 becomes "1.5K", and 12345 becomes "12K"
        // with the fraction dropped.
        assertEquals("999", NumUtil.getNum(999));
        assertEquals("1.5K", NumUtil.getNum(1500));
        assertEquals("12K", NumUtil.getNum(12345));
        assertEquals("30,000", NumUtil.format(",###", 30000));
        assertEquals("十一", TimeUtil.num2Chinese(11));
    }
}
