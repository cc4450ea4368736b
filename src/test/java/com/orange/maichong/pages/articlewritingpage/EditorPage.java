package com.orange.maichong.pages.articlewritingpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.editor.JsBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor page of a writing screen as a test sees it: Robolectric's WebView runs no
 * JavaScript, so a test reads the scripts the app sends the page and answers as the page does,
 * through the bridge the app registered ("garlalor", JsBridge.executeCallback).
 */
public final class EditorPage {

    private final Activity page;
    private final List<String> scripts = new ArrayList<>();
    private int seen;

    public EditorPage(Activity page) {
        this.page = page;
    }

    public EditorFragment editor() {
        return (EditorFragment) page.getFragmentManager().findFragmentById(R.id.editor_fragment);
    }

    private ShadowWebView web() {
        return shadowOf(editor().getWebView());
    }

    /** The page calling back: JsBridge.executeCallback(id, param). */
    public void callback(String id, String param) {
        ((JsBridge) web().getJavascriptInterface("garlalor")).executeCallback(id, param);
        drain();
    }

    /** The page's answer to checkTitleAndContent(). */
    public void answerContent(String title, String content, boolean imagesDone) {
        JSONObject answer = new JSONObject();
        answer.put("title", title);
        answer.put("content", content);
        answer.put("imageStatus", String.valueOf(imagesDone));
        answer.put("imageContent", imagesDone ? "" : "有图片上传失败或正在上传");
        callback("callback-response-string", answer.toJSONString());
    }

    /** What the editor holds, written to the page again (the app's own refresh), for a test that came after the first. */
    public void rewrite() {
        editor().refreshContent();
        drain();
    }

    /** The page reporting what the user typed. */
    public void type(String title, String content) {
        JSONObject input = new JSONObject();
        input.put("title", title);
        input.put("content", content);
        callback("callback-input", input.toJSONString());
    }

    /**
     * Runs the main looper task by task (the app posts its scripts to the WebView), for up to ten
     * seconds, until a script sent since the last match matches; returns it.
     */
    public String awaitScript(Predicate<String> match) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            drain();
            for (int i = seen; i < scripts.size(); i++) {
                if (match.test(scripts.get(i))) {
                    seen = i + 1;
                    return scripts.get(i);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no such script in " + scripts);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has, noting each script the app sends the page. */
    public void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = web().getLastEvaluatedJavascript();
            if (script != null) {
                scripts.add(script);
                // the shadow keeps only the last script: cleared, a repeated one is seen again
                ReflectionHelpers.setField(web(), "lastEvaluatedJavascript", null);
            }
        }
    }
}
