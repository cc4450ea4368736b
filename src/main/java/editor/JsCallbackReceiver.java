package editor;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * Bridge object exposed to the editor WebView. JS calls executeCallback with an id and a parameter
 * string, and each id is forwarded to the fragment's listener.
 */
public class JsCallbackReceiver {
    // Callback from JS when done loading DOM (Content is now editable)
    private static final String CALLBACK_DOM_LOADED = "callback-dom-loaded";

    // Callback from JS regarding the current selection style (which buttons to highlight as active)
    private static final String CALLBACK_SELECTION_STYLE = "callback-selection-style";

    // Callback from JS regarding the current selection line number (to adjust scroll pos above keyboard)
    private static final String CALLBACK_SELECTION_CHANGED = "callback-selection-changed";

    // Used to get JS logs
    private static final String CALLBACK_LOG = "callback-log";

    // Callback when JS is called (e.g. when the media tapped, link tapped, editor content changed)
    private static final String CALLBACK_INPUT = "callback-input";
    private static final String CALLBACK_IMAGE_TAP = "callback-image-tap";

    // Callback to get the HTML content from JS
    private static final String CALLBACK_RESPONSE_STRING = "callback-response-string";

    // Callback when a new field level is created in JS (e.g. openline/closeParagraph just called on "<div>")
    private static final String CALLBACK_NEW_FIELD = "callback-new-field";

    // Callback from JS when an image has replaced another
    private static final String CALLBACK_IMAGE_REPLACED = "callback-image-replaced";

    // Callback when element(s) at caret position focus states change
    private static final String CALLBACK_FOCUS_OUT = "callback-focus-out";
    private static final String CALLBACK_FOCUS_IN = "callback-focus-in";
    private static final String CALLBACK_LINK_TAP = "callback-link-tap";

    private static final String CALLBACK_IMAGE_DELETE = "callback-image-delete";
    private static final String CALLBACK_IMAGE_CLICK = "callback-image-click";
    private static final String CALLBACK_HEAD_IMAGE_CLICK = "callback-head-image-click";
    private static final String CALLBACK_IMAGE_REMOVE_CLICK = "callback-image_remove_click";
    private static final String JS_CALLBACK_DELIMITER = "~";
    private static final String CALLBACK_TIME_CONTENT = "time_content";
    private static final String CALLBACK_TIME_SUBTITLE = "time_subtitle";
    private static final String CALLBACK_TIME_TITLE = "time_title";
    private static final String CALLBACK_TITLE = "title";
    private static final String CALLBACK_CONTENT = "content";
    private static final String CALLBACK_SUBTITLE = "subtitle";
    private final OnJsEditorStateChangedListener mListener;
    private Set<String> mPreviousStyleSet = new HashSet<>();

    public JsCallbackReceiver(EditorFragmentAbstract editorFragment) {
        // The fragment passed in must also implement OnJsEditorStateChangedListener, or
        // construction throws ClassCastException.
        mListener = (OnJsEditorStateChangedListener) editorFragment;
    }

    //执行回调
    @JavascriptInterface
    public void executeCallback(String id, String paramStr) {
        // @JavascriptInterface is what lets JS call this on API 17 and later. WebView runs it on
        // its own bridge thread, not the UI thread, so listener methods that touch views must post
        // to the main thread.
        Log.d("显示", paramStr);
        // Ids without a case are ignored.
        switch (id) {


            case CALLBACK_DOM_LOADED:
                mListener.onDomLoaded();
                break;

            case CALLBACK_IMAGE_DELETE:
                mListener.onImageDelete(paramStr);
                break;

            case CALLBACK_IMAGE_CLICK:
                mListener.onImageClick(paramStr);
                break;

            case CALLBACK_HEAD_IMAGE_CLICK:
                mListener.onHeadImageClick();
                break;
            case CALLBACK_IMAGE_REMOVE_CLICK:
                mListener.onImageRemoveClick(paramStr);
                break;
            case "clip":
                mListener.getv();
                break;
            case CALLBACK_SUBTITLE:
                mListener.setHtmlSubTitle(paramStr);
                break;
            case CALLBACK_TITLE:
                mListener.setHtmlTitle(paramStr);
                break;
            case CALLBACK_CONTENT:
                mListener.setHtmlContent(paramStr);
                break;

            //自动保存提示
            case CALLBACK_TIME_CONTENT:
                mListener.autoSave(paramStr);
                break;
            case CALLBACK_TIME_SUBTITLE:
                mListener.setAutoSubTitle(paramStr);
                break;
            case CALLBACK_TIME_TITLE:
                mListener.setAutoTitle(paramStr);
                break;


            case CALLBACK_SELECTION_STYLE:
                // Styles arrive as one string joined by JS_CALLBACK_DELIMITER; for example, "a~b"
                // gives the set {a, b}.
                Set<String> newStyleSet = Utils.splitDelimitedString(paramStr, JS_CALLBACK_DELIMITER);
                // mPreviousStyleSet starts empty and is replaced after every style callback. Each
                // change map therefore compares against the previous callback only, and the first
                // one compares against an empty set.
                mListener.onSelectionStyleChanged(Utils.getChangeMapFromSets(mPreviousStyleSet, newStyleSet));
                mPreviousStyleSet = newStyleSet;
                break;

            case CALLBACK_SELECTION_CHANGED:
                // 把拼接字符按分割符分割，转map
                Set<String> selectionKeyValueSet = Utils.splitDelimitedString(paramStr, JS_CALLBACK_DELIMITER);
                mListener.onSelectionChanged(Utils.buildMapFromKeyValuePairs(selectionKeyValueSet));
                break;

            //获取内容
            case CALLBACK_RESPONSE_STRING:
                // Same delimited format as the selection callback. The pairs are turned into a map
                // before reaching onGetHtmlResponse.
                Set<String> responseKeyValueSet = Utils.splitDelimitedString(paramStr, JS_CALLBACK_DELIMITER);
                mListener.onGetHtmlResponse(Utils.buildMapFromKeyValuePairs(responseKeyValueSet));
                break;
        }
    }

}
