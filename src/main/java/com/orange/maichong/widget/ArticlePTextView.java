/*
 * A TextView that shows a string as HTML with tappable links and takes its text size, line spacing
 * and side padding from ArticleReaderInfo.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.orange.maichong.bean.ArticleReaderInfo;

public class ArticlePTextView extends AppCompatTextView {
    private ArticleReaderInfo readerInfo;

    public ArticlePTextView(Context context) {
        this(context, null);
    }

    public ArticlePTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticlePTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setArticleInfo(ArticleReaderInfo info){
        this.readerInfo = info;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, info.getFontSize());
        // Half the gap between line height and font size is added as extra spacing; 60 and 40 give
        // 10px, and integer division drops odd halves.
        setLineSpacing((info.getLineHeight() - info.getFontSize()) / 2, 1);
        setPadding(info.getPaddinngLeft(), 0, info.getPaddingRight(), 0);
    }

    public void setText(String s) {
        // Only non-null strings get HTML parsing and link handling; null is passed straight
        // through.
        if(s != null){
            setMovementMethod(LinkMovementMethod.getInstance());
            super.setText(Html.fromHtml(s));
        }else {
            super.setText(s);
        }
    }
}
