/*
 * Runs scripts by posting a message straight to the WebView's internal core object, reached
 * through reflection. configureSettings finds the core and its sendMessage method, and
 * evaluateScript wraps each script in a Message and invokes that method. Every reflection failure
 * becomes a ReflectionException and is then ignored, so a script can go unrun without any error
 * reaching the caller.
 */
package com.orange.garlalor.editor;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorWebViewCompatibility extends EditorWebViewAbstract {

    /**
     * The what code given to the Message that carries the script.
     */
    private static final int MSG_EVALUATE_JS = 194;

    /**
     * Null until a lookup succeeds; written by configureSettings and read by postToWebViewCore.
     */
    private Object webViewCore;
    private Method sendMessageMethod;

    public EditorWebViewCompatibility(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            configureSettings();
        } catch (ReflectionException e) {
            handleReflectionFailure();
        }
    }

    private void configureSettings() throws ReflectionException {
        try {
            // The core sits under mProvider from API 16 on and directly on WebView before that, so
            // the path is chosen here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Field f = WebView.class.getDeclaredField("mProvider");
                f.setAccessible(true);
                Object webViewProvider = f.get(this);
                f = webViewProvider.getClass().getDeclaredField("mWebViewCore");
                f.setAccessible(true);
                webViewCore = f.get(webViewProvider);
            } else {
                Field f = WebView.class.getDeclaredField("mWebViewCore");
                f.setAccessible(true);
                webViewCore = f.get(this);
            }
            // With no core found, sendMessageMethod stays null and the current script is not sent.
            if (webViewCore != null) {
                sendMessageMethod = (webViewCore.getClass()
                        .getDeclaredMethod("sendMessage", android.os.Message.class));
                sendMessageMethod.setAccessible(true);
            }
        } catch (NoSuchFieldException e) {
            throw new ReflectionException(e);
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e);
        } catch (IllegalAccessException e) {
            throw new ReflectionException(e);
        }


    }

    private void handleReflectionFailure() {
        // 反射失败时不做处理
    }

    private void postToWebViewCore(String script) throws ReflectionException {
        // While the lookup has not succeeded, this call retries it first, and the script is sent
        // once the lookup succeeds.
        if (sendMessageMethod == null) {
            configureSettings();
        }
        if (sendMessageMethod != null) {
            // The script travels as the Message's obj, with no target Handler.
            Message message = Message.obtain(null, MSG_EVALUATE_JS, script);
            try {
                sendMessageMethod.invoke(webViewCore, message);
            } catch (InvocationTargetException e) {
                throw new ReflectionException(e);
            } catch (IllegalAccessException e) {
                throw new ReflectionException(e);
            }
        }
    }


    @Override
    public void evaluateScript(String script) {
        try {
            postToWebViewCore(script);
        } catch (ReflectionException e) {
            handleReflectionFailure();
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing view.
     */
    public class ReflectionException extends Exception {

        public ReflectionException(Throwable e) {
            super(e);
        }
    }
}
