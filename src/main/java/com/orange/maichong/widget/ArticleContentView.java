/*
 * Draws an article's sections one character at a time and spreads each line of a section's
 * StaticLayout across the view width with computed letter spacing. While drawing, it records a
 * rectangle for each character and for each row. hitLink, getWordAt and getSelection search those
 * rectangles. They are rebuilt on every onDraw, so they match only the last drawn frame and are
 * empty before the first draw. Points are shifted by the view's hit rect before testing, and the
 * rectangles handed back are shifted the other way. The measured height comes from the content's
 * line count, not from the drawing pass.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleContent;
import com.orange.maichong.bean.ArticleContentElement;
import com.orange.maichong.bean.ArticleReaderInfo;
import com.orange.maichong.bean.ArticleSection;
import com.orange.maichong.bean.LineRect;
import com.orange.maichong.bean.WordRect;
import com.orange.maichong.bean.ZailuBean;
import com.orange.maichong.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleContentView extends View {
    private ArticleContent content;
    /**
     * One entry per drawn row, in drawing order from top to bottom, each holding the character
     * rects drawn on it; cleared at the start of each draw.
     */
    private List<LineRect> lineRects;
    private ArticleReaderInfo readerInfo;

    private Paint textPaint;
    private Paint linkPaint;
    private Paint boldPaint;

    /**
     * The paint chosen for the current element, also used for each of its characters.
     */
    private Paint currentPaint;

    /**
     * lineX and lineY form the pen position, and lineY is a text baseline, so every rect spans
     * from lineY minus the font size to lineY.
     */
    private float lineY;
    private float lineX;
    /**
     * Counts chars into the current section so they can be matched against that section's layout
     * line ends.
     */
    private int charIndex;
    private int lineIndex;
    private int letterSpacing;
    /**
     * The layout line whose spacing was last computed; reset to -1 for each section so that
     * section's first character always recomputes spacing.
     */
    private int lastLineIndex = 1;

    /**
     * Character rects of the row being drawn; addLine moves them into a LineRect and empties this
     * list.
     */
    private List<WordRect> wordRects;

    /**
     * The spec width, used as the target width when spreading a line's characters.
     */
    private int measuredWidth;
    private int measuredHeight;

    private String clickLink;

    public ArticleContentView(Context context, ArticleContent content, ArticleReaderInfo readerInfo) {
        super(context);
        this.content = content;
        this.readerInfo = readerInfo;
        this.lineRects = new ArrayList<>();
        this.wordRects = new ArrayList<>();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(readerInfo.getFontSize());
        textPaint.setColor(getResources().getColor(R.color.article_content_light));

        boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldPaint.setTextSize(readerInfo.getFontSize());
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setColor(getResources().getColor(R.color.article_content_light));

        linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linkPaint.setTextSize(readerInfo.getFontSize());
        linkPaint.setColor(getResources().getColor(R.color.link_normal));
    }

    /**
     * Only the text and bold paints change colour; links keep their colour in both themes.
     */
    public void setTheme(boolean isNight) {
        if (isNight) {
            textPaint.setColor(getResources().getColor(R.color.article_content_night));
            boldPaint.setColor(getResources().getColor(R.color.article_content_night));
        } else {
            textPaint.setColor(getResources().getColor(R.color.article_content_light));
            boldPaint.setColor(getResources().getColor(R.color.article_content_light));
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a line height of 60 and 30 lines give a height of 1800.
        measuredHeight = readerInfo.getLineHeight() * content.getLineCount();
        // The reported width is one font size wider than the spec width, but letter spacing is
        // computed from the spec width alone.
        setMeasuredDimension(measuredWidth + readerInfo.getFontSize(), measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lineRects.clear();
        // Starting the baseline one font size down keeps the first row's glyphs below the top
        // edge.
        lineY = readerInfo.getFontSize();
        for (ArticleSection as : content.getParagraohs()) {
            // charIndex restarts here because layout offsets count from the start of each section.
            lastLineIndex = -1;
            charIndex = 0;
            lineIndex = 0;
            lineX = 0;

            for (ArticleContentElement element : as.getElements()) {
                // A BR closes the current row: the row's rect runs from x 0 to the pen, then the
                // pen moves down one line height and back to the left edge.
                if (element.getType() == ArticleContentElement.ElementType.BR) {
                    // 排版结束，换行
                    LineRect lineRect = new LineRect();
                    lineRect.getRect().set(0, (int) lineY - readerInfo.getFontSize(), (int) lineX, (int) lineY);
                    lineY += readerInfo.getLineHeight();
                    lineX = 0;
                    addLine(lineRect);

                    continue;
                }
                // Any exception from the switch falls back to the plain text paint.
                try {
                    switch (element.getType()) {
                        case TEXT:
                            currentPaint = textPaint;
                            break;
                        case BOLD:
                            currentPaint = boldPaint;
                            break;
                        case LINK:
                            currentPaint = linkPaint;
                            break;
                        case BR:
                        default:
                            currentPaint = textPaint;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    currentPaint = textPaint;
                }
                for (int i = 0; i < element.getContentText().length(); i++) {
                    String charStr = element.getContentText().substring(i, i + 1);
                    // 两个char组成的字符一起绘制
                    if (StringUtils.isHighSurrogate(charStr.charAt(0))) {
                        // The pair is drawn and recorded as one string, and the loop skips the low
                        // half, so charIndex advances by 2 and stays aligned with the layout's
                        // char offsets.
                        charStr = element.getContentText().substring(i, i + 2);
                        i++;
                    }

                    lineIndex = findLineIndex(charIndex, as);
                    if (lineIndex != lastLineIndex) {
                        int paragraohStart = as.getLayout().getLineStart(lineIndex);
                        int paragraphEnd = as.getLayout().getLineEnd(lineIndex);
                        // The last-line flag lets updateLetterSpacing cap spacing, so a short
                        // final line is not stretched to full width.
                        updateLetterSpacing(paragraphEnd - paragraohStart, lineIndex == as.getLineCount() - 1);
                        lastLineIndex = lineIndex;

                        //保存上一行的行矩形
                        if (lineIndex > 0) {
                            LineRect lineRect = new LineRect();
                            lineRect.getRect().set(0, (int) lineY - readerInfo.getFontSize(), (int) lineX, (int) lineY);
                            addLine(lineRect);

                            lineY += readerInfo.getLineHeight();
                        }

                        lineX = 0;
                    }

                    canvas.drawText(charStr + "", lineX, lineY, currentPaint);

                    // The character's box is a fixed cell of font size plus spacing wide, whatever
                    // the glyph's real width.
                    WordRect wordRect = WordRect.createWordRect(charStr, (int) lineX, (int) lineY - readerInfo.getFontSize(),
                            (int) lineX + readerInfo.getFontSize() + letterSpacing, (int) lineY, element);
                    wordRects.add(wordRect);

                    charIndex += charStr.length();
                    // With positive spacing every character takes the same cell, so a line fills
                    // the width; with 40px text and spacing 10, each advance is 50. With zero
                    // spacing the measured glyph width is used instead.
                    lineX += (letterSpacing <= 0 ? measureCharWidth(charStr, as.getLayout()) : (readerInfo.getFontSize() + letterSpacing));
                }
            }

            // 最后一行
            LineRect lineRect = new LineRect();
            // The row still open when a section ends is saved here, even if it has zero width.
            lineRect.getRect().set(0, (int) lineY - readerInfo.getFontSize(), (int) lineX, (int) lineY);
            addLine(lineRect);

            // 换段
            lineY += readerInfo.getLineHeight() * 2;
        }
    }

    /**
     * Touch coordinates, the page's, are turned into view coordinates with the hit rect (the view's
     * place in the page). The link is kept for getClickLink and cleared on a miss.
     */
    public boolean hitLink(MotionEvent e) {
        Rect currentView = new Rect();
        getHitRect(currentView);
        int x = (int) (e.getX() - currentView.left);
        int y = (int) (e.getY() - currentView.top);
        // Testing the row first narrows the search; the first link character containing the point
        // wins.
        for (LineRect lineRect : lineRects) {
            if (lineRect.getRect().contains(x, y)) {
                for (WordRect wordRect : lineRect.getWordRexts()) {
                    if (wordRect.getRect().contains(x, y)) {
                        if(wordRect.getWordType() == ArticleContentElement.ElementType.LINK){
                            clickLink = wordRect.getLink();
                            return true;
                        }
                    }
                }
            }
        }
        clickLink = null;
        return false;
    }

    public String getClickLink() {
        return clickLink;
    }

    /**
     * 添加行矩形
     */
    private void addLine(LineRect lineRect) {
        // Copying keeps the saved row's list intact when wordRects is cleared for the next row.
        List<WordRect> words = new ArrayList<>();
        words.addAll(wordRects);
        lineRect.setWordRexts(words);
        lineRects.add(lineRect);
        wordRects.clear();
    }

    /**
     * 查找字符charIndex在段落的哪一行
     */
    private int findLineIndex(int charIndex, ArticleSection articleSection) {
        for (int i = 0; i < articleSection.getLineCount(); i++) {
            if (articleSection.getLayout().getLineEnd(i) > charIndex) {
                return i;
            }
        }
        return articleSection.getLineCount();
    }

    /**
     * 设置字间距
     */
    private void updateLetterSpacing(int charCount, boolean isLastLine) {
        if (charCount > 0) {
            // Integer division: a width of 1000 with 20 chars and 40px text gives 1000/20 - 40 =
            // 10.
            letterSpacing = measuredWidth / charCount - readerInfo.getFontSize();
            if (letterSpacing < 0) {
                letterSpacing = 0;
            } else if (isLastLine && letterSpacing > readerInfo.getLetterSpacing()) {
                letterSpacing = readerInfo.getLetterSpacing();
            }
        } else {
            // A line with no chars falls back to the reader's spacing.
            letterSpacing = readerInfo.getLetterSpacing();
        }
    }

    /**
     * 测量字符宽
     */
    private int measureCharWidth(String charStr, StaticLayout layout) {
        // Measures only the first char of charStr, then adds a quarter of the reader spacing minus
        // 1; a glyph 30 wide with spacing 8 gives 30 + 2 - 1 = 31.
        return (int) layout.getPaint().measureText(charStr + "", 0, 1) + readerInfo.getLetterSpacing() / 4 - 1;
    }

    /**
     * 获取指定坐标的文字，单词和矩阵范围
     */
    public ZailuBean getWordAt(MotionEvent e) {
        // On a miss the bean comes back empty. If several rects contain the point, each one's rect
        // is added and the last one's text is kept.
        ZailuBean zl = new ZailuBean();
        Rect currentView = new Rect();
        getHitRect(currentView);
        int x = (int) (e.getX() - currentView.left);
        int y = (int) (e.getY() - currentView.top);
        for (LineRect line : lineRects) {
            if (line.getRect().contains(x, y)) {
                for (WordRect wordRect : line.getWordRexts()) {
                    if (wordRect.getRect().contains(x, y)) {
                        Rect wr = new Rect();
                        // The rect goes back into the same frame as the touch by adding the
                        // hit-rect offset.
                        wr.set(wordRect.getRect().left + currentView.left, currentView.top + wordRect.getRect().top,
                                wordRect.getRect().right + currentView.left, currentView.top + wordRect.getRect().bottom);
                        zl.addRect(wr);
                        zl.setText(wordRect.getWord() + "");
                    }
                }
            }
        }
        return zl;
    }

    /**
     * 获取两点之间选区的文字和矩形范围
     */
    public ZailuBean getSelection(Point start, Point end) {
        Point p1 = new Point();
        Point p2 = new Point();
        LineRect r1 = null;
        LineRect r2 = null;
        if (start != null && end != null) {
            Rect currentView = new Rect();
            getHitRect(currentView);
            // Subtracting 1 moves a point on a cell boundary into the cell to its left, since
            // Rect.contains excludes the right edge.
            int x = start.x - currentView.left - 1;
            int y1 = start.y - currentView.top;
            int x2 = end.x - currentView.left - 1;
            int y2 = end.y - currentView.top;
            for (LineRect lineRect : lineRects) {
                // A point beyond a row's end but at the row's height is tested at x 0, then
                // clamped to the row's last pixel so the selection runs to the line end.
                // Zero-width rows never match.
                if (lineRect.getRect().contains(x, y1)) {
                    r1 = lineRect;
                } else if (lineRect.getRect().contains(0, y1)) {// 只要x不同，y在同一行
                    r1 = lineRect;
                    x = lineRect.getRect().right - 1;
                }
                if (lineRect.getRect().contains(x2, y2)) {
                    r2 = lineRect;
                } else if (lineRect.getRect().contains(0, y2)) {
                    r2 = lineRect;
                    x2 = lineRect.getRect().right - 1;
                }
            }
            // Endpoints are ordered first by row top, then by x on the same row. The earlier one
            // becomes p1 and its row r1; identical points give null.
            if (r1 != null && r2 != null) {
                if (r1.getRect().top < r2.getRect().top) {// y
                    p1.set(x, y1);
                    p2.set(x2, y2);
                } else if (r1.getRect().top > r2.getRect().top) {
                    p1.set(x2, y2);
                    p2.set(x, y1);
                    LineRect temp = r1;
                    r1 = r2;
                    r2 = temp;
                } else if (x > x2) {// x
                    p1.set(x2, y2);
                    p2.set(x, y1);
                    LineRect temp = r1;
                    r1 = r2;
                    r2 = temp;
                } else if (x < x2) {
                    p1.set(x, y1);
                    p2.set(x2, y2);
                } else {
                    return null;
                }
                // Both ends on one row: only the characters between them are needed.
                if (r1 == r2) {// 只有一行，返回
                    return getSelectionInLine(r1, p1, p2);
                }

                ZailuBean zl = new ZailuBean();
                // Rows are walked in drawing order. r1 adds text from p1 to its end, each row
                // strictly between adds all its text and its full rect, and r2 adds text up to p2
                // and then returns. get(0) exists because getTextToPoint always adds exactly one
                // rect.
                for (LineRect line : lineRects) {
                    if (line == r1) {
                        zl = getTextFromPoint(line, p1);
                    } else if (line == r2) {
                        ZailuBean zl2 = getTextToPoint(line, p2);
                        zl.setText(zl.getText() + zl2.getText());
                        zl.addRect(zl2.getRectList().get(0));
                        return zl;
                    } else {
                        if (line.getRect().top > r1.getRect().top && line.getRect().top < r2.getRect().top) {
                            zl.setText(zl.getText() + line.getText());
                            Rect rect = new Rect();
                            rect.set(line.getRect().left + currentView.left, line.getRect().top + currentView.top, line.getRect().right + currentView.left,
                                    line.getRect().bottom + currentView.top);
                            zl.addRect(rect);
                        }
                    }
                }
                return zl;
            }
        }
        return null;
    }

    /**
     * 添加需要添加选区范围的所有文字
     */
    private ZailuBean getSelectionInLine(LineRect rect, Point p1, Point p2) {
        Rect currentView = new Rect();
        getHitRect(currentView);
        ZailuBean zl = new ZailuBean();

        String chars = "";
        Rect lineRect = new Rect();
        // The character under p1 starts the text and rect. Characters after it are appended only
        // once text has started, and the one under p2 extends the rect to its right edge and ends
        // the loop.
        for (WordRect wordRect : rect.getWordRexts()) {
            if (wordRect.getRect().contains(p1.x, p1.y)) {
                chars = chars + wordRect.getWord();
                lineRect.set(wordRect.getRect().left + currentView.left, currentView.top + wordRect.getRect().top,
                        wordRect.getRect().right + currentView.left, currentView.top + wordRect.getRect().bottom);
            } else if (wordRect.getRect().contains(p2.x, p2.y)) {
                chars = chars + wordRect.getWord();
                lineRect.set(lineRect.left, lineRect.top, wordRect.getRect().right + currentView.left, lineRect.bottom);
                break;
            } else {
                if (!TextUtils.isEmpty(chars)) {
                    chars = chars + wordRect.getWord();
                }
            }
        }
        zl.addRect(lineRect);
        zl.setText(chars);
        return zl;
    }

    /**
     * 添加某个点到本行末尾的文字和矩区
     */
    private ZailuBean getTextFromPoint(LineRect rect, Point p1) {
        Rect currentView = new Rect();
        getHitRect(currentView);
        ZailuBean zl = new ZailuBean();

        String chars = "";
        Rect lineRect = new Rect();
        // The index of the character rect is used as an offset into the row's text. Text runs from
        // that offset to the row end, and the rect from that character's left edge to the row's
        // right edge. On a miss, the text and the rect are both empty.
        for (int i = 0; i < rect.getWordRexts().size(); i++) {
            WordRect wordRect = rect.getWordRexts().get(i);
            if (wordRect.getRect().contains(p1.x, p1.y)) {
                chars = rect.getText().substring(i);
                lineRect.set(wordRect.getRect().left + currentView.left, rect.getRect().top + currentView.top,
                        rect.getRect().right + currentView.left, currentView.top + rect.getRect().bottom);
                break;
            }
        }

        zl.addRect(lineRect);
        zl.setText(chars);
        return zl;
    }

    /**
     * 添加本行开头到某个点的文字和矩区
     */
    private ZailuBean getTextToPoint(LineRect rect, Point p2) {
        Rect currentView = new Rect();
        getHitRect(currentView);
        ZailuBean zl = new ZailuBean();

        String chars = "";
        Rect lineRect = new Rect();
        for (int i = 0; i < rect.getWordRexts().size(); i++) {
            WordRect wordRect = rect.getWordRexts().get(i);
            if (wordRect.getRect().contains(p2.x, p2.y)) {
                // The end index is i + 1, so the character under p2 is included; the rect runs
                // from the row's left edge to that character's right edge.
                chars = rect.getText().substring(0, i + 1);
                lineRect.set(rect.getRect().left + currentView.left, rect.getRect().top + currentView.top,
                        wordRect.getRect().right + currentView.left, currentView.top + rect.getRect().bottom);
                break;
            }
        }
        zl.addRect(lineRect);
        zl.setText(chars);
        return zl;
    }
}
