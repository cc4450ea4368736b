/*
 * Draws a TextView's text itself, line by line from the platform Layout. Each non-final line is
 * stretched across the view width by spreading the leftover space between characters. onDraw walks
 * the lines, advancing a shared baseline field, and hands justifiable lines to drawIndentedLine.
 * drawIndentedLine keeps a leading two-space indent, or a pair of full-width spaces, as
 * fixed-width units before spacing the remaining characters. A bitmap set through setBitmap is
 * placed at the end of the last line.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.orange.maichong.util.TextUtil;

public class JustifyTextView extends TextView {

    /**
     * Two ASCII spaces. When a line is longer than 3 characters and starts with two spaces, they
     * are drawn as one unit of this width.
     */
    public static final String INDENT = "  ";
    private Bitmap bitmap;
    private int viewWidth;
    private float lastLineWidth;
    private int baseY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        this.viewWidth = getMeasuredWidth();

        String text = this.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        baseY = 0;
        // The first baseline sits one text size below the top of the view.
        baseY = (int) (baseY + this.getTextSize());
        Layout layout = getLayout();
        if (null == layout) {
            return;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // The line step is floor(descent - ascent) times the layout's spacing multiplier plus its
        // extra spacing. For example, a 40 px font height with multiplier 1.2 and add 4 gives 52
        // px.
        float textHeight = (float) Math.floor(fm.descent - fm.ascent);
        textHeight = textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd();

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);

            if (i < layout.getLineCount() - 1) {
                // Empty lines, lines ending in a newline and lines that TextUtil.skipJustify
                // rejects are drawn unstretched from x = 0.
                if (this.isJustifiable(line) && !TextUtil.skipJustify(line)) {
                    this.drawIndentedLine(canvas, lineStart, line, lineWidth);
                } else {
                    canvas.drawText(line, 0, baseY, paint);
                }
            } else {
                canvas.drawText(line.substring(0, line.length() - 1), 0, baseY, paint);
                lastLineWidth = lineWidth;
            }

            //在最后一行画bitmap
            if (i == layout.getLineCount() - 1 && this.bitmap != null) {
                // Pulls the bitmap left by a fraction of the average character width. For 300 px
                // over 10 characters, 1/10 * 300 / 1.5 = 20, so the bitmap starts at x = 280 and
                // is vertically centred on the baseline.
                double rightSpace = 1.0 / line.length() * lastLineWidth/1.5;
                canvas.drawBitmap(bitmap, lastLineWidth - (int) (rightSpace), baseY - bitmap.getHeight() / 2, paint);
            }
            baseY = baseY + (int) textHeight;
        }
    }

    private void drawIndentedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
        boolean indent = this.startsWithIndent(lineStart, line);
        float x = 0;
        if (indent) {
            canvas.drawText(INDENT, 0, baseY, getPaint());
            float indentWidth = StaticLayout.getDesiredWidth(INDENT, getPaint());
            x += indentWidth;
            line = line.substring(INDENT.length());
        }
        int gapCount = line.length() - 1;
        int i = 0;
        if (line.length() > 2 && line.charAt(0) == 12288 && line.charAt(1) == 12288) {
            // 前两个字符是全角空格
            String substr = line.substring(0, 2);
            float cw = StaticLayout.getDesiredWidth(substr, getPaint());
            canvas.drawText(substr, x, baseY, getPaint());
            x += cw;
            i += 2;
        }
        // Spreads the unused width evenly over the gaps between characters. For a 600 px view, a
        // 540 px line and 11 remaining characters, each of the 10 gaps gets 6 px. lineWidth still
        // covers the whole line, including any indent.
        float d = (viewWidth - lineWidth) / gapCount;
        for (; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            // Characters are drawn one at a time so the extra gap can follow each one.
            canvas.drawText(c, x, baseY, getPaint());
            x += cw + d;
        }
        lastLineWidth = x;
    }

    private boolean startsWithIndent(int lineStart, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isJustifiable(String line) {
        return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }
}
