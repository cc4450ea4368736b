/*
 * Checks how ArticleContent turns one parsed HTML element into a typed block. A paragraph is split
 * into ordered text, bold and link pieces whose texts join into the block's text. The tag and the
 * class choose the block type: title, quote, header image, or none. Theme.isDark holds only for
 * "dark". Each case parses a fragment with Jsoup and passes its first body child to the
 * constructor.
 */
package com.orange.maichong.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleContentTest {

    /**
     * Parses the string as body content and returns the body's first element child, so the element
     * under test is the outermost tag of the string. A string with no element fails here, before
     * ArticleContent sees it.
     */
    private static Element first(String html) {
        return Jsoup.parseBodyFragment(html).body().child(0);
    }

    @Test
    public void paragraphSplitsIntoTextBoldAndLinkPieces() {
        ArticleContent content = new ArticleContent(first("<p>Hello <b>bold</b> and <a href=\"garlalor://user?id=7\">link</a> end</p>"));
        assertEquals(ArticleContent.ContentType.TEXTCONTENT, content.getType());
        assertEquals("Hello bold and link end", content.getContentText());
        assertEquals(1, content.getParagraohs().size());

        List<ArticleContentElement> pieces = content.getParagraohs().get(0).getElements();
        // Five pieces in source order: "Hello ", the bold word, " and ", the link and " end". The
        // last piece's text is compared as "end", without the space it has in the HTML, while the
        // block text keeps the spaces between words.
        assertEquals(5, pieces.size());
        assertEquals(ArticleContentElement.ElementType.TEXT, pieces.get(0).getType());
        assertEquals(ArticleContentElement.ElementType.BOLD, pieces.get(1).getType());
        assertEquals("bold", pieces.get(1).getContentText());
        assertEquals(ArticleContentElement.ElementType.LINK, pieces.get(3).getType());
        assertEquals("garlalor://user?id=7", pieces.get(3).getLink());
        assertEquals("end", pieces.get(4).getContentText());
    }

    @Test
    public void aParagraphWithANestedElementKeepsAllItsTextOnce() {
        ArticleContent content = new ArticleContent(first("<p>Hello <strong><b>bold</b></strong> end</p>"));
        List<ArticleContentElement> pieces = content.getParagraohs().get(0).getElements();
        // The b inside strong gives a single BOLD piece, not one per nesting level, so the count
        // is three and the word appears once in "Hello bold end".
        assertEquals(3, pieces.size());
        assertEquals(ArticleContentElement.ElementType.BOLD, pieces.get(1).getType());
        assertEquals("end", pieces.get(2).getContentText());
        assertEquals("Hello bold end", content.getParagraohs().get(0).getContentText());
    }

    @Test
    public void tagAndClassPickTheBlockType() {
        assertEquals(ArticleContent.ContentType.TITLE, new ArticleContent(first("<div class=\"title\">T</div>")).getType());
        assertEquals(ArticleContent.ContentType.QUOTE, new ArticleContent(first("<blockquote>q</blockquote>")).getType());
        ArticleContent image = new ArticleContent(first("<img class=\"headerImage\" src=\"https://images.example/a.png\">"));
        assertEquals(ArticleContent.ContentType.HEADERIMAGE, image.getType());
        assertEquals("https://images.example/a.png", image.getContentText());
        // A span matches no tag or class rule, so the block has a null type and an empty text
        // rather than an exception.
        ArticleContent other = new ArticleContent(first("<span>x</span>"));
        assertNull(other.getType());
        assertEquals("", other.getContentText());
    }

    @Test
    public void themeIsDarkOnlyForDark() {
        // A null theme name gives false rather than a NullPointerException.
        assertEquals(true, Theme.isDark("dark"));
        assertEquals(false, Theme.isDark(null));
        assertEquals(false, Theme.isDark("normal"));
    }
}
