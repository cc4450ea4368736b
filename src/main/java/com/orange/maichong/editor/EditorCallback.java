package com.orange.maichong.editor;

/**
 * A collection of methods that can be implemented by the Activity or Fragment to respond to JS
 * events in the editor. JsBridge calls them, on the WebView's bridge thread.
 */
public interface EditorCallback {


    /**
     * Fired when the JavaScript 'ready' event is done executing.
     */

    void onDomLoaded();


    /**
     * Fired when the caret moves in the content (and probably changes styles): {"bold","h2",
     * "blockquote"}, 1 for active.
     */

    void onFormatStateChanged(String states);

    /**
     * Fired when the caret or selection changes.
     */

    void onSelectionChanged(boolean hasSelection);

    // 选中的文字，插入链接时作为标题
    void setLinkUrl(String selectedText);

    // 内容变化：{"title","content"}
    void updateContent(String json);

    /**
     * Fired when requested html is ready
     */

    void notifyContentReceived(String json);

    //点击正文中的图片
    void notifyImageClicked(String json);

    // 正文字数
    void notifyWordCount(String count);

    // 导入前：标题和正文是否都为空
    void notifyPaste(boolean empty);

    // 光标在标题里时格式按钮不可用
    void setEditDisabled(boolean editDisabled);

    // 页面请求粘贴剪贴板
    void pasteFromClipboard();

    // 键盘弹出或收起
    void togglePanels(boolean visible);

}
