/*
 * Receives callbacks from JavaScript in a WebView and passes them to the hosting Activity or
 * Fragment. Page scripts call executeCallback with a code string and a parameter string. Only the
 * image-click, DOM-loaded and all-image codes are acted on; every other code is accepted and
 * ignored. The image list is parsed into ImageUtil.images, where other code reads it.
 */
package utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import java.util.HashSet;
import java.util.Set;

public class JsReceiver {

    private static final String CALLBACK_SELECTION_STYLE = "callback-selection-style";
    private static final String CALLBACK_SELECTION_CHANGED = "callback-selection-changed";
    private static final String CALLBACK_INPUT = "callback-input";
    private static final String CALLBACK_FOCUS_IN = "callback-focus-in";
    private static final String CALLBACK_FOCUS_OUT = "callback-focus-out";
    private static final String CALLBACK_DOM_LOADED = "callback-dom-loaded";
    private static final String CALLBACK_NEW_FIELD = "callback-new-field";
    private static final String CALLBACK_IMAGE_REPLACED = "callback-image-replaced";
    private static final String CALLBACK_LINK_TAP = "callback-link-tap";
    private static final String CALLBACK_LOG = "callback-log";
    private static final String CALLBACK_RESPONSE_STRING = "callback-response-string";
    private static final String CALLBACK_HEAD_IMAGE_CLICK = "callback-head-image-click";
    private static final String CALLBACK_IMAGE_DELETE = "callback-image-delete";
    private static final String CALLBACK_IMAGE_TAP = "callback-image-tap";
    private static final String JS_CALLBACK_DELIMITER = "~";
    private static final String CALLBACK_ALL_IMAGE = "callback_all_image";
    private static final String CALLBACK_IMAGE_CLICK = "callback-image-click";


    private final OnJsChangedListener mListener;

    private Set<String> mPreviousStyleSet = new HashSet<String>();


    /**
     * The host must implement OnJsChangedListener, or the cast throws ClassCastException at
     * construction.
     */
    public JsReceiver(Activity activity) {
        mListener = (OnJsChangedListener) activity;
    }
    public JsReceiver(Fragment activity) {
        mListener = (OnJsChangedListener) activity;
    }

    /**
     * Runs on the WebView's JavaScript thread, not the UI thread, so listener methods that touch
     * views must post their work to the main thread.
     */
    @JavascriptInterface
    public void executeCallback(String code, String params) {
        switch (code) {
            case CALLBACK_IMAGE_CLICK:
                mListener.onImageClick(params);
                break;
            case CALLBACK_SELECTION_CHANGED:
                break;
            case CALLBACK_SELECTION_STYLE:
                break;
            case CALLBACK_INPUT:
                break;
            case CALLBACK_DOM_LOADED:
                mListener.onDomLoaded();
                break;
            case CALLBACK_NEW_FIELD:
                break;
            case CALLBACK_IMAGE_REPLACED:
                break;
            case CALLBACK_LINK_TAP:
                break;
            case CALLBACK_LOG:
                break;
            case CALLBACK_RESPONSE_STRING:
                break;
            case CALLBACK_HEAD_IMAGE_CLICK:
                break;
            case CALLBACK_ALL_IMAGE:
                setImage(params);
                break;
            case "callback-image-delete":
                break;
            case "callback-focus-in":
                break;
            case "callback-focus-out":
                break;
            default:
                break;
        }
    }

    // 按 "~" 分隔的图片地址列表
    private static void setImage(String image) {
        // Each address must end with "~", so "a~b~" yields [a, b]. For "a~b" the last indexOf
        // returns -1, substring throws, and the catch leaves [a]. Null or empty input leaves the
        // list cleared.
        ImageUtil.images.clear();
        try {
            while (image!=null&&image.length() > 0) {
                String s = image.substring(0, image.indexOf("~"));
                ImageUtil.images.add(s);
                image = image.substring(image.indexOf("~") + 1);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

}
