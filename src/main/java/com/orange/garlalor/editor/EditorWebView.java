/*
 * A WebView-based editor that runs script strings on the view's thread and decides, drag by drag,
 * whether an enclosing scrolling parent may take the gesture. onTouchEvent records whether a
 * finger is down and where it landed. On each move it combines the page's scroll offset with the
 * layout manager's first visible item to allow or block parent interception. The same isTouching
 * flag gates onScrollChanged, so the custom scroll listener hears only scrolls made while a finger
 * is down. Size changes go to an optional listener.
 */
package com.orange.garlalor.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.ValueCallback;

public class EditorWebView extends EditorWebViewAbstract {
    /**
     * Result sink for evaluateJavascript; it discards every value, so scripts run only for their
     * side effects.
     */
    private ValueCallback jsCallback = new ValueCallback() {

        @Override
        public void onReceiveValue(Object value) {

        }
    };


    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    @SuppressLint("NewApi")
    public void evaluateScript(final String script) {
        // Posted so the script runs on the view's thread whichever thread calls; any exception
        // while running it is swallowed and the script is dropped.
        this.post(new Runnable() {
            public void run() {
                try {
                    // Null or empty scripts do nothing; on API 19 and above evaluateJavascript is
                    // used, and below it the script goes through a javascript: URL, which returns
                    // no value.
                    if (!TextUtils.isEmpty(script))
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && script != null)
                            evaluateJavascript(script, jsCallback);// 4.4之后才有的方法
                        else if (android.os.Build.VERSION.SDK_INT >= 19)
                            evaluateJavascript("", jsCallback);
                        else if (script != null)
                            loadUrl("javascript:" + script);// 只执行js，没有jsCallback
                        else
                            loadUrl("javascript:");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean isTouching = false;/*手指是否按在web上*/

    /**
     * Y of the ACTION_DOWN, the origin for judging drag direction on each move.
     */
    private float touchDownY;

    /**
     * Optional; when set, its first visible position can hand the gesture to the parent.
     */
    private LinearLayoutManager layoutManager;
    private int scrollOffset;

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                touchDownY = event.getY();
                // Claims the gesture at once so the parent cannot intercept before the first move
                // is judged.
                requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Negative means the finger moved up from where it landed: down at 400 and now at
                // 350 gives -50.
                float curScrollY = event.getY() - touchDownY;
                boolean isScrollTop = configureSettings();
                scrollOffset = 0;
                if (null != layoutManager) {
                    scrollOffset = layoutManager.findFirstVisibleItemPosition();
                }
                // 决定由父布局还是自身处理滑动
                if (null != layoutManager && scrollOffset == 0) {
                    requestDisallowInterceptTouchEvent(false);
                } else if (isScrollTop && curScrollY < 0) {
                    requestDisallowInterceptTouchEvent(true);
                } else if (isScrollTop && curScrollY > 0) {
                    requestDisallowInterceptTouchEvent(false);
                } else if (!isScrollTop) {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isTouching = false;
                // Restores the claimed state when the gesture ends.
                requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        // The WebView still scrolls its own content, whatever was decided for the parent.
        return super.onTouchEvent(event);
    }

    /**
     * True only when the page content sits at vertical offset 0.
     */
    private boolean configureSettings() {
        return getScrollY() == 0;
    }

    private boolean isScrolledToTop() {
        return getScrollY() == 0;
    }

    public interface OnSizeChangeListener {

        /**
         * Receives the old size first, the reverse of the order onSizeChanged gets.
         */
        void onSizeChanged2(int oldwidth, int oldheight, int width, int height);
    }

    /**
     * 尺寸变化时通知监听器
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged2(oldwidth, oldheight, width, height);
        }
    }

    private OnSizeChangeListener sizeChangeListener;

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public interface OnCustomScrollChangeListener {
        void onCustomScroll(int x, int y, int oldx, int oldy);
    }

    public OnCustomScrollChangeListener customScrollListener;

    int[] location = new int[2];

    /**
     * 滑动监听事件
     */
    @Override
    protected void onScrollChanged(int newOriginX, int newOriginY, int oriOriginX, int oriOriginY) {
        // Exceptions from the framework call or the listener are printed and not rethrown.
        try {

            super.onScrollChanged(newOriginX, newOriginY, oriOriginX, oriOriginY);

            // Scrolls after ACTION_UP or ACTION_CANCEL, such as a fling, are not reported.
            if (customScrollListener != null && isTouching) {
                customScrollListener.onCustomScroll(newOriginX, newOriginY, oriOriginX, oriOriginY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnCustomScroolChangeListener(OnCustomScrollChangeListener l) {
        this.customScrollListener = l;
    }

}
