/*
 * A WebView that keeps its content from moving vertically: every scrollTo call is forwarded with y
 * forced to 0.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ArticleReaderWebView extends WebView {

    public ArticleReaderWebView(Context context) {
        super(context);
    }

    public ArticleReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, 0);
    }
}
