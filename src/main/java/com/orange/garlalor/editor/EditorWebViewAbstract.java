/*
 * Base for the editor WebViews: every constructor enables JavaScript and sets UTF-8 as the default
 * text encoding. Subclasses decide how evaluateScript runs a script string.
 */
package com.orange.garlalor.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class EditorWebViewAbstract extends WebView {
    public EditorWebViewAbstract(Context context) {
        super(context);
        configureSettings();
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }

    public abstract void evaluateScript(String script);

    private void configureSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Reporting itself as a text editor lets the input method connect to this view.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

}
