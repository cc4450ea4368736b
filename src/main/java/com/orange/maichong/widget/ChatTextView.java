/*
 * A TextView that routes all text through StringUtils.toDisplayText. Content that
 * StringUtils.isHtml accepts is rendered with Html.fromHtml, and a LinkMovementMethod makes its
 * links respond to taps; anything else is set as plain text.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.orange.maichong.util.StringUtils;

public class ChatTextView extends TextView {
    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        String content = StringUtils.toDisplayText((CharSequence) text.toString());
        if (StringUtils.isHtml(content)) {
            setMovementMethod(LinkMovementMethod.getInstance());
            super.setText(Html.fromHtml(content), type);
        } else {
            super.setText(content, type);
        }
    }


}
