package com.orange.maichong.editor;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * Bridge object exposed to the editor WebView. JS calls executeCallback with an id and a parameter
 * string, and each id is forwarded to the fragment's EditorCallback.
 */
public class JsBridge {
    // Callback from JS when done loading DOM (Content is now editable)
    private static final String CALLBACK_DOM_LOADED = "callback-dom-loaded";

    // Callback from JS regarding the current selection style (which buttons to highlight as active)
    private static final String CALLBACK_SELECTION_STYLE = "callback-selection-style";

    // Callback from JS with the selected text (empty when nothing is selected)
    private static final String CALLBACK_SELECTION_CHANGED = "callback-selection-changed";

    // Callback when the editor content changed: {"title","content"}
    private static final String CALLBACK_INPUT = "callback-input";

    // Callback to get the HTML content from JS: {"title","content","imageStatus","imageContent"}
    private static final String CALLBACK_RESPONSE_STRING = "callback-response-string";

    private static final String CALLBACK_IMAGE_CLICK = "callback-image-click";
    private static final String CALLBACK_WORD_COUNT = "callback-word-count";
    // Before an import: "true" when title and content are both empty
    private static final String CALLBACK_IMPORT_CHECK = "callback-import-check";
    // "true" while the caret is where formatting does not apply (the title)
    private static final String CALLBACK_EDIT_DISABLED = "callback-edit-disabled";
    private static final String CALLBACK_PASTE = "callback-paste";
    // "true" when the keyboard goes away, "false" when it comes up
    private static final String CALLBACK_PANELS = "callback-panels";
    private final EditorCallback mListener;

    public JsBridge(EditorFragmentAbstract editorFragment) {
        // The fragment passed in must also implement EditorCallback, or construction throws
        // ClassCastException.
        mListener = (EditorCallback) editorFragment;
    }

    //执行回调
    @JavascriptInterface
    public void executeCallback(String id, String paramStr) {
        // @JavascriptInterface is what lets JS call this on API 17 and later. WebView runs it on
        // its own bridge thread, not the UI thread, so listener methods that touch views must post
        // to the main thread.
        Log.d("显示", id + " " + paramStr);
        // Ids without a case are ignored.
        switch (id) {


            case CALLBACK_DOM_LOADED:
                mListener.onDomLoaded();
                break;

            case CALLBACK_SELECTION_STYLE:
                mListener.onFormatStateChanged(paramStr);
                break;

            case CALLBACK_SELECTION_CHANGED:
                mListener.setLinkUrl(paramStr);
                mListener.onSelectionChanged(paramStr != null && !paramStr.isEmpty());
                break;

            case CALLBACK_INPUT:
                mListener.updateContent(paramStr);
                break;

            //获取内容
            case CALLBACK_RESPONSE_STRING:
                mListener.notifyContentReceived(paramStr);
                break;

            case CALLBACK_IMAGE_CLICK:
                mListener.notifyImageClicked(paramStr);
                break;

            case CALLBACK_WORD_COUNT:
                mListener.notifyWordCount(paramStr);
                break;

            case CALLBACK_IMPORT_CHECK:
                mListener.notifyPaste(Boolean.parseBoolean(paramStr));
                break;

            case CALLBACK_EDIT_DISABLED:
                mListener.setEditDisabled(Boolean.parseBoolean(paramStr));
                break;

            case CALLBACK_PASTE:
                mListener.pasteFromClipboard();
                break;

            case CALLBACK_PANELS:
                mListener.togglePanels(Boolean.parseBoolean(paramStr));
                break;
        }
    }

}
