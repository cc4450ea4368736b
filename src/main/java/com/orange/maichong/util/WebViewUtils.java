package com.orange.maichong.util;

import android.webkit.WebView;

/**
 * Script calls into a page shown in a plain WebView.
 */
public class WebViewUtils {

    /**
     * Runs script in the page; its result is not read.
     */
    public static void runScript(WebView webView, String script) {
        if (webView != null && StringUtils.isNotEmpty(script)) {
            webView.evaluateJavascript(script, null);
        }
    }
}
