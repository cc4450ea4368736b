package com.brivovo.webviewmarker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stand-in for TextSelectionSupport of the WebViewMarker library (text selection in a WebView),
 * which no registry serves. A long press on the page selects the word under the finger; the page
 * reports the selected text, and each later change of it, through the bridge object
 * "TextSelection" (selectionChanged(text, x, y), x and y in the page's CSS pixels). The listener
 * hears startSelection on the long press, selectionChanged with the text and the point in the
 * view's pixels, and endSelection once the selection is empty, all on the main thread.
 */
public class TextSelectionSupport {

    public interface SelectionListener {
        void startSelection();

        void selectionChanged(String text, int x, int y);

        void endSelection();
    }

    static final String BRIDGE = "TextSelection";

    /**
     * Selects the word at (x, y) and reports it; from then on reports every change of the
     * selection (installed once per page).
     */
    private static final String SELECT_SCRIPT = "(function(x,y){"
            + "function report(){var r=window.getSelection().rangeCount?window.getSelection().getRangeAt(0).getBoundingClientRect():null;"
            + BRIDGE + ".selectionChanged(window.getSelection().toString(),r?Math.round(r.left):x,r?Math.round(r.bottom):y);}"
            + "if(!window.__textSelection){window.__textSelection=true;document.addEventListener('selectionchange',report);}"
            + "var s=window.getSelection(),c=document.caretRangeFromPoint(x,y);"
            + "if(c){s.removeAllRanges();s.addRange(c);s.modify('move','backward','word');s.modify('extend','forward','word');}"
            + "report();})(%d,%d);";

    private final WebView webView;
    private SelectionListener listener;
    private float touchX;
    private float touchY;

    private TextSelectionSupport(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "ClickableViewAccessibility"})
    public static TextSelectionSupport support(Activity activity, WebView webView) {
        final TextSelectionSupport support = new TextSelectionSupport(webView);
        webView.addJavascriptInterface(support.new Bridge(), BRIDGE);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                support.touchX = event.getX();
                support.touchY = event.getY();
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return support.startSelection();
            }
        });
        return support;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    private boolean startSelection() {
        if (listener != null) {
            listener.startSelection();
        }
        float scale = webView.getScale();
        webView.evaluateJavascript(String.format(java.util.Locale.US, SELECT_SCRIPT,
                Math.round(touchX / scale), Math.round(touchY / scale)), null);
        return true;
    }

    /** What the page calls; runs on the WebView's bridge thread. */
    public class Bridge {
        @JavascriptInterface
        public void selectionChanged(final String text, final int x, final int y) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (text == null || text.isEmpty()) {
                        listener.endSelection();
                    } else {
                        float scale = webView.getScale();
                        listener.selectionChanged(text, Math.round(x * scale), Math.round(y * scale));
                    }
                }
            });
        }
    }
}
