/*
 * Draws an article block quote one character at a time, with a bar on the left of each paragraph,
 * and remembers where every character was drawn so that later taps and selections can be mapped
 * back to text. onDraw takes line breaks from each paragraph's StaticLayout, justifies each line
 * by spreading its characters evenly across the width, and records a WordRect for each character.
 * When a line ends, those WordRects are grouped into a LineRect. updateClickLink, getSelectedText
 * and getSelectionBetween search these LineRects, so they only give results after a draw has run.
 * Incoming event points are in the coordinates of the parent page; they are turned into view-local
 * coordinates by subtracting the view's hit-rect origin, and the rects handed back are shifted out
 * to page coordinates again.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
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
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章引用绘制view
 */
public class ArticleContentQuateView extends View {

    /**
     * The paragraphs and elements to draw; each paragraph also carries the StaticLayout used for
     * its line breaks.
     */
    private ArticleContent content;                 //内容
    private ArticleReaderInfo readerInfo;           //配置信息
    /**
     * Quote font size and colours are set once in the constructor; setTheme changes only the
     * normal and bold colours, so links keep their colour in both themes.
     */
    private Paint normalPaint;                  //摘奖文字画笔
    private Paint boldPaint;
    private Paint linkPaint;
    private Paint quoteBarPaint;
    /**
     * Set in onMeasure and used by computeJustifySpacing to spread characters across the width.
     */
    private int viewWidth;                      //view的宽度
    private int viewHeight;                     //view的高度
    private int lineIndex;                      //当前画到了第几行
    /**
     * Line index of the previous character; a change marks a line break. It is reset to -1 at the
     * start of each paragraph.
     */
    private int lastLineIndex = 1;              //上一个画到了第几行
    private int charIndex;                      //画到了第几个字
    private Paint currentPaint;                 //当前元素的paint类型
    private float currentY;           //当前画笔所在的y坐标
    private float currentX;           //当前画笔所在的x坐标
    /**
     * Extra pixels between character cells on the current line; 0 means characters advance by
     * their measured width instead.
     */
    private int justifySpacing;
    /**
     * Rebuilt on each onDraw and searched by the hit-test methods; lines are stored top to bottom
     * in drawing order.
     */
    private List<LineRect> lineRects;
    /**
     * Characters drawn since the last line was closed; addLine moves them into a LineRect and
     * empties this list.
     */
    private List<WordRect> wordRects;    //记录指定位置的文字是否属于某一行
    private String clickLink;

    public ArticleContentQuateView(Context context, ArticleContent content, ArticleReaderInfo readerInfo) {
        super(context);
        this.content = content;
        this.readerInfo = readerInfo;
        lineRects = new ArrayList<>();
        wordRects = new ArrayList<>();
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextSize(readerInfo.getQuoteFontSize());
        normalPaint.setColor(getResources().getColor(R.color.blockquote_light));
        quoteBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        quoteBarPaint.setColor(getResources().getColor(R.color.blockquote_left));
        boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldPaint.setTextSize(readerInfo.getQuoteFontSize());
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setColor(getResources().getColor(R.color.blockquote_light));
        linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linkPaint.setTextSize(readerInfo.getQuoteFontSize());
        linkPaint.setColor(getResources().getColor(R.color.link_normal));
    }

    public void setTheme(boolean isNight) {
        if (isNight) {
            normalPaint.setColor(getResources().getColor(R.color.blockquote_night));
            boldPaint.setColor(getResources().getColor(R.color.blockquote_night));
        } else {
            normalPaint.setColor(getResources().getColor(R.color.blockquote_light));
            boldPaint.setColor(getResources().getColor(R.color.blockquote_light));
        }
        postInvalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height depends only on the content: for example, a 40 px quote line height times 5
        // lines gives 200 px. The width is taken from the spec as it stands.
        viewHeight = readerInfo.getQuoteLineHeight() * content.getLineCount();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lineRects.clear();
        // Places the first baseline so the glyphs sit in the middle of the first line; for
        // example, a font size of 16 and a line height of 32 give 16 + 8 = 24.
        currentY = readerInfo.getQuoteFontSize() + ((readerInfo.getQuoteLineHeight() - readerInfo.getQuoteFontSize()) / 2);
        for (ArticleSection paragraph : content.getParagraohs()) {
            // The bar is 5dp wide. It runs from one quote line height above the baseline, for
            // paragraph line count times quote line height.
            canvas.drawRect(0, currentY - readerInfo.getQuoteLineHeight(), DensityUtil.toPixel(getContext(), 5), currentY - readerInfo.getQuoteLineHeight() + paragraph.getLineCount() * readerInfo.getQuoteLineHeight(), quoteBarPaint);
            // Starting at -1 makes the first character of every paragraph run the line setup,
            // which computes its spacing; since lineIndex is 0, no LineRect is closed.
            lastLineIndex = -1;
            // charIndex counts drawn chars across all elements of the paragraph and is matched
            // against this paragraph's layout offsets. BR elements do not advance it.
            charIndex = 0;
            lineIndex = 0;
            currentX = readerInfo.getQuoteMarginLeft();
            for (ArticleContentElement element : paragraph.getElements()) {
                //如果该元素是换行则直接换行
                if (element.getType() == ArticleContentElement.ElementType.BR) {//若换行则直接换行
                    //新建一个行矩形
                    LineRect lineRect = new LineRect();
                    // A BR closes the current line: its rect runs from x 0 to the current pen
                    // position, and its height spans one font size above the baseline.
                    lineRect.getRect().set(0, (int) currentY - readerInfo.getQuoteFontSize(), (int) currentX, (int) currentY);
                    // A BR moves down by the general line height and not the quote line height.
                    currentY += readerInfo.getLineHeight();
                    currentX = readerInfo.getQuoteMarginLeft();
                    addLine(lineRect);
                } else {
                    //设置文字画笔
                    switch (element.getType()) {
                        case TEXT:
                            currentPaint = normalPaint;
                            break;
                        case BOLD:
                            currentPaint = boldPaint;
                            break;
                        case LINK:
                            currentPaint = linkPaint;
                            break;
                        default:
                            currentPaint = normalPaint;
                            break;
                    }
                    // i counts UTF-16 units; a surrogate pair is taken as one two-unit text and
                    // skips the next index.
                    for (int i = 0; i < element.getContentText().length(); i++) {//遍历每个元素中的每个字
                        String text = element.getContentText().substring(i, i + 1);
                        //双字节字符取两个char
                        if (StringUtils.isHighSurrogate(text.charAt(0))) {
                            text = element.getContentText().substring(i, i + 2);
                            //若是双字节，则i + 1
                            i ++;
                        }
                        //属于第几行
                        lineIndex = findLineIndex(charIndex, paragraph);
                        //若不等于上一字的行数标签
                        if (lineIndex != lastLineIndex) {
                            int lineStart = paragraph.getLayout().getLineStart(lineIndex);
                            int lineEnd;
                            // findLineIndex can return the line count when charIndex runs past the
                            // layout's text; in that case the last line's end is used.
                            if (paragraph.getLayout().getLineCount() > lineIndex) {
                                lineEnd = paragraph.getLayout().getLineEnd(lineIndex);
                            } else {
                                lineEnd = paragraph.getLayout().getLineEnd(paragraph.getLayout().getLineCount() - 1);
                            }
                            //获取行总字数
                            int totalChar = lineEnd - lineStart;
                            /*
                             * 计算文字对齐的间隔，仅在非最后一行进行一对齐
                             */
                            computeJustifySpacing(totalChar, lineIndex == paragraph.getLineCount() - 1);
                            lastLineIndex = lineIndex;
                            // A line other than the first means the previous line has ended, so
                            // its rect is closed at the current pen position before the baseline
                            // moves down.
                            if (lineIndex > 0) {//若行数、行结尾等属性等等改变，说明换行
                                //新建一个行矩形
                                LineRect lineRect = new LineRect();
                                lineRect.getRect().set(0, (int) currentY - readerInfo.getQuoteFontSize(), (int) currentX, (int) currentY);
                                addLine(lineRect);
                                currentY += readerInfo.getLineHeight();
                            }
                            currentX = readerInfo.getQuoteMarginLeft();
                        }
                        canvas.drawText("" + text, currentX, currentY, currentPaint);
                        //计算字符矩形
                        WordRect wordRect = WordRect.createWordRect(text, (int) currentX,
                                (int) currentY - readerInfo.getQuoteFontSize(),
                                (int) currentX + readerInfo.getQuoteFontSize() + justifySpacing,
                                (int) currentY,
                                element);
                        wordRects.add(wordRect);
                        charIndex += text.length();//刚刚画完第几个字了，行结尾++
                        // On justified lines each character takes a fixed cell of font size plus
                        // spacing. With no spacing, the pen advances by the measured width of the
                        // character.
                        currentX += (justifySpacing <= 0) ? measureCharWidth(text, paragraph.getLayout()): justifySpacing + readerInfo.getQuoteFontSize();
                    }
                }
            }
            // Closes the paragraph's last line; the extra two line heights leave a gap before the
            // next paragraph and its bar.
            LineRect lineRect = new LineRect();
            lineRect.getRect().set(0, (int) currentY - readerInfo.getQuoteFontSize(), (int) currentX, (int) currentY);
            addLine(lineRect);
            currentY += 2 * readerInfo.getLineHeight();
        }
    }

    /**
     * Event coordinates, the page's, are shifted by the view's origin in the page (its hit rect).
     * clickLink is set only when a LINK word is hit, and is cleared otherwise.
     */
    public boolean updateClickLink(MotionEvent event) {
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        // Converts the event's page coordinates to view-local ones, the same space in which the
        // line and word rects were recorded.
        int x = (int) (event.getX() - viewRect.left);
        int y = (int) (event.getY() - viewRect.top);
        boolean isClicked = false;
        for (LineRect line : this.lineRects) {
            if (line.getRect().contains(x, y)) {//寻找点击区域下的元素
                for (WordRect r : line.getWordRexts()) {
                    // Only LINK characters count; the first one found under the point supplies the
                    // link and ends both loops.
                    if (r.getRect().contains(x, y) && r.getWordType() == ArticleContentElement.ElementType.LINK) {
                        clickLink = r.getLink();
                        isClicked = true;
                        break;
                    }
                }
                if (isClicked) {
                    break;
                }
            }
        }
        if (!isClicked) {
            clickLink = null;
        }
        return isClicked;
    }

    public String getClickLink() {
        return clickLink;
    }

    public void setClickLink(String clickLink) {
        this.clickLink = clickLink;
    }

    /**
     * Moves the pending word rects into a new list owned by this line, then clears the shared
     * buffer for the next line.
     */
    private void addLine(LineRect lineRect) {
        List<WordRect> list = new ArrayList<>();
        list.addAll(wordRects);
        lineRect.setWordRexts(list);
        lineRects.add(lineRect);
        wordRects.clear();
    }

    //根据第几个字查找其位于第几行
    private int findLineIndex(int currentCharIndex, ArticleSection paragraph) {
        for (int i = 0; i < paragraph.getLineCount(); i++) {
            if (paragraph.getLayout().getLineEnd(i) > currentCharIndex)
                return i;
        }
        return paragraph.getLineCount();
    }

    /**
     * 计算行内文字对齐的间隔
     *
     * @param totalChar 文字总数
     */
    private void computeJustifySpacing(int totalChar, boolean isLastLine) {//计算最后每个字中间要空多少
        if (totalChar > 0) {
            // Divides the usable width evenly among the characters. Example: (1000 − 40) / 20 =
            // 48, minus a font size of 40, gives 8 px of spacing.
            justifySpacing = (viewWidth - readerInfo.getQuoteMarginLeft()) / totalChar - readerInfo.getQuoteFontSize();
            // A negative result means the characters cannot fit in equal cells; 0 switches to
            // advancing by measured width.
            if (justifySpacing < 0) {
            // 防止在最后一行一个字时的空白问题,最后一行文本左对齐
                justifySpacing = 0;
            } else if (isLastLine && justifySpacing > readerInfo.getQuoteSpacing()) {
                justifySpacing = readerInfo.getQuoteSpacing();
            }
        } else {
            // A line with no characters falls back to the configured quote spacing, which also
            // avoids dividing by zero.
            justifySpacing = readerInfo.getQuoteSpacing();
        }
    }

    /**
     * 计算字符实际宽度，中文保留了文字间距，所以和英文字符区分计算
     *
     * @param text   要计算的字符
     * @param layout 所属的layout
     * @return 字符的实际宽度
     */
    private int measureCharWidth(String text, StaticLayout layout) {
        // Measures only the first UTF-16 unit with the layout's paint, then adds a quarter of the
        // quote spacing minus 1; for example, a width of 20.6 and spacing 8 give 20 + 2 − 1 = 21.
        return (int) layout.getPaint().measureText("" + text, 0, 1) + readerInfo.getQuoteSpacing() / 4 - 1;
    }

    /**
     * Rects are returned in the page's coordinates. If several words contain the point, the text
     * of the last one wins. A miss returns an empty bean.
     */
    public ZailuBean getSelectedText(MotionEvent event) {
        ZailuBean bean = new ZailuBean();
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        int x = (int) (event.getX() - viewRect.left);
        int y = (int) (event.getY() - viewRect.top);
        for (LineRect line : this.lineRects) {
            if (line.getRect().contains(x, y)) {//寻找点击区域下的元素
                for (WordRect r : line.getWordRexts()) {
                    // Every containing word adds its rect, shifted back to page coordinates, while
                    // the text is overwritten, so the last match supplies it.
                    if (r.getRect().contains(x, y)) {
                        Rect rect = new Rect();
                        rect.set(r.getRect().left + viewRect.left, r.getRect().top + viewRect.top, r.getRect().right + viewRect.left, r.getRect().bottom + viewRect.top);
                        bean.addRect(rect);
                        bean.setText(r.getWord() + "");
                    }
                }
            }
        }
        return bean;
    }

    /**
     * @param start 开始点
     * @param end   结束点
     */
    public ZailuBean getSelectionBetween(@NonNull Point start, @NonNull Point end) {
        Point left = new Point();
        Point right = new Point();
        if (start == null || end == null)
            return null;
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        // The extra −1 on both x values moves the points one pixel left before the search.
        int startX = start.x - viewRect.left - 1;
        int startY = start.y - viewRect.top;
        int endX = end.x - viewRect.left - 1;
        int endY = end.y - viewRect.top;
        LineRect startLine = null;
        LineRect endLine = null;
        for (LineRect line : this.lineRects) {
            if (line.getRect().contains(startX, startY)) {//寻找点击区域下的元素
                startLine = line;
            } else if (line.getRect().contains(0, startY)) {
                startLine = line;
                startX = line.getRect().right - 1;
            }
            if (line.getRect().contains(endX, endY)) {
                endLine = line;
            } else if (line.getRect().contains(0, endY)) {
                endLine = line;
                endX = line.getRect().right - 1;
            }
        }
        if (startLine == null || endLine == null)
            return null;
        // Puts the two points in reading order: first by line top, then by x on the same line.
        // Swapping the points also swaps their lines, and identical x on one line gives no
        // selection.
        if (startLine.getRect().top < endLine.getRect().top) {
            left.set(startX, startY);
            right.set(endX, endY);
        } else if (startLine.getRect().top > endLine.getRect().top) {
            left.set(endX, endY);
            right.set(startX, startY);
            LineRect temp = startLine;
            startLine = endLine;
            endLine = temp;
        } else {
            if (startX > endX) {
                left.set(endX, endY);
                right.set(startX, startY);
                LineRect temp = startLine;
                startLine = endLine;
                endLine = temp;
            } else if (startX < endX) {
                left.set(startX, startY);
                right.set(endX, endY);
            } else {
                return null;
            }
        }

        if (startLine == endLine) {
            return getTextInSameLine(startLine, left, right);
        } else {
            ZailuBean bean = new ZailuBean();
            // Relies on lineRects being in top-to-bottom order: the start line gives its text from
            // the point onward, each line strictly between adds its whole text and rect, and the
            // end line adds its text up to the point and stops the walk.
            for (LineRect l : this.lineRects) {
                if (l == startLine) {
                    bean = getTextFromPoint(l, left);
                    continue;
                }
                if (l == endLine) {
                    ZailuBean tempZailuBean = getTextBeforePoint(l, right);
                    bean.setText(bean.getText() + tempZailuBean.getText());
                    bean.addRect(tempZailuBean.getRectList().get(0));
                    break;
                }
                if (l.getRect().top > startLine.getRect().top && l.getRect().top < endLine.getRect().top) {
                    bean.setText(bean.getText() + l.getText());
                    Rect rect = new Rect();
                    rect.set(l.getRect().left + viewRect.left, l.getRect().top + viewRect.top, l.getRect().right + viewRect.left, l.getRect().bottom + viewRect.top);
                    bean.addRect(rect);
                }
            }
            return bean;
        }
    }

    private ZailuBean getTextInSameLine(@NonNull LineRect line, Point start, Point end) {
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        ZailuBean bean = new ZailuBean();
        String text = "";
        Rect rect = new Rect();
        // Words are visited left to right. Text starts at the word under the start point, then
        // collects every following word until the word under the end point, which also sets the
        // rect's right edge.
        for (WordRect wordRect : line.getWordRexts()) {
            if (wordRect.getRect().contains(start.x, start.y)) {
                text += wordRect.getWord();
                rect.set(wordRect.getRect().left + viewRect.left, wordRect.getRect().top + viewRect.top, wordRect.getRect().right + viewRect.left, wordRect.getRect().bottom + viewRect.top);
            } else if (wordRect.getRect().contains(end.x, end.y)) {
                text += wordRect.getWord();
                rect.set(rect.left, rect.top, wordRect.getRect().right + viewRect.left, rect.bottom);
                break;
            } else if(!TextUtils.isEmpty(text)) {
                text += wordRect.getWord();
            }
        }
        bean.addRect(rect);
        bean.setText(text);
        return bean;
    }

    private ZailuBean getTextFromPoint(LineRect line, Point start) {
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        ZailuBean bean = new ZailuBean();
        String text = "";
        Rect rect = new Rect();
        for (int i = 0; i < line.getWordRexts().size(); i++) {
            WordRect wordRect = line.getWordRexts().get(i);
            if (wordRect.getRect().contains(start.x, start.y)) {
                // Takes the line text from the index of the word under the point, so word indices
                // and text positions are assumed to line up; the rect runs from that word to the
                // line's right edge.
                text = line.getText().substring(i);
                rect.set(wordRect.getRect().left + viewRect.left, line.getRect().top + viewRect.top, line.getRect().right + viewRect.left, line.getRect().bottom + viewRect.top);
                break;
            }
        }
        bean.addRect(rect);
        bean.setText(text);
        return bean;
    }

    private ZailuBean getTextBeforePoint(LineRect line, Point start) {
        Rect viewRect = new Rect();
        getHitRect(viewRect);
        ZailuBean bean = new ZailuBean();
        String text = "";
        Rect rect = new Rect();
        for (int i = 0; i < line.getWordRexts().size(); i++) {
            WordRect wordRect = line.getWordRexts().get(i);
            if (wordRect.getRect().contains(start.x, start.y)) {
                // Keeps the line text up to and including the word under the point; the rect runs
                // from the line's left edge to that word's right edge. With no match, the text
                // stays empty and the rect stays empty.
                text = line.getText().substring(0, i + 1);
                rect.set(line.getRect().left + viewRect.left, line.getRect().top + viewRect.top, wordRect.getRect().right + viewRect.left, line.getRect().bottom + viewRect.top);
                break;
            }
        }
        bean.addRect(rect);
        bean.setText(text);
        return bean;
    }

}
