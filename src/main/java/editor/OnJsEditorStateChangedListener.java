package editor;

import java.util.Map;

/**
 * A collection of methods that can be implemented by the Activity or Fragment to respond to JS
 * events in the editor.
 */
public interface OnJsEditorStateChangedListener {


    /**
     * Fired when the JavaScript 'ready' event is done executing.
     */

    void onDomLoaded();


    /**
     * Fired when the caret moves in the content (and probably changes styles).
     */

    void onSelectionStyleChanged(Map<String, Boolean> changeSet);

    /**
     * Fired when the caret or selection changes.
     */

    void onSelectionChanged(Map<String, String> currentStyles);


    /**
     * Fired when requested html is ready
     */

    void onGetHtmlResponse(Map<String, String> map);


    //执行删除标签js
    void onImageDelete(String s);


    //执行点击图片后操作,和上面是修改动作，这里主要是单击
    void onImageClick(String s);

    //执行点击图片后操作
    void onHeadImageClick();

    //删除图片
    void onImageRemoveClick(String s);

    // 执行接口方面的方法
    void getv();

    /**
     * Each of these receives the callback parameter string unchanged from JsCallbackReceiver.
     */
    void setHtmlContent(String s);

    void setHtmlTitle(String s);

    void setHtmlSubTitle(String s);

    /**
     * Called for time_content. The time_title and time_subtitle counterparts are setAutoTitle and
     * setAutoSubTitle.
     */
    void autoSave(String s);

    void setAutoTitle(String s);

    void setAutoSubTitle(String s);

}
