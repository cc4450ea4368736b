package com.orange.maichong.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text drawn as the text around it (its colour comes from its own
 * ForegroundColorSpan), without the link underline. Subclasses say what a click does.
 */
public class ClickSpan extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
