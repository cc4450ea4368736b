package com.orange.maichong.editor;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.orange.garlalor.editor.EditorWebView;

/**
 * Base for the editor fragments. The hosting Activity must implement EditorListener, and
 * subclasses supply the editing operations through the abstract methods.
 */
public abstract class EditorFragmentAbstract extends Fragment {

    protected EditorListener listener;

    /**
     * Set by the host before the page loads; applied once the page reports it is loaded.
     */
    private boolean darkTheme;

    // Blog settings that determine how to handle media items
    private static final String FEATURED_IMAGE_SUPPORT_KEY = "featured-image-supported";
    private static final String FEATURED_IMAGE_WIDTH_KEY = "featured-image-width";
    protected boolean mFeaturedImageSupported;
    protected String mBlogSettingMaxImageWidth;

    /**
     * What the editor tells its host, in the editor's own events.
     */
    public interface EditorListener {
        // 编辑器视图已创建
        void onEditorReady();

        // 插入图片按钮
        void onInsertImageClick();

        // 点击正文中的图片：{"id","isFailed","isUploading"}
        void onImageClick(String json);

        // 内容变化：{"title","content"}
        void onContentChanged(String json);

        // 转载开关
        void onModeChanged(boolean checked);

        // 插入链接按钮，带选中的文字
        void onInsertLinkClick(String selectedText);

        // 导入链接按钮：标题和正文是否都为空
        void onImportLinkClick(boolean empty);

        // 保存按钮
        void onSaveDraftClick();

        // 选中的风格 0, 1, 2
        void onStyleChanged(int style);

        // 点击题图
        void onCoverClick();

        // 正文字数
        void onWordCountChanged(String count);

        // 删除题图
        void onCoverRemoved();

        // 请求的内容：{"title","content","imageStatus","imageContent"}
        void onContentReceived(String json);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both settings survive recreation. The width is kept as a String, exactly as it was
        // passed to setBlogSettingMaxImageWidth.
        outState.putBoolean(FEATURED_IMAGE_SUPPORT_KEY, mFeaturedImageSupported);
        outState.putString(FEATURED_IMAGE_WIDTH_KEY, mBlogSettingMaxImageWidth);
        //mFeaturedImageSupported能不能设置主图
        //mBlogSettingMaxImageWidth 图片最大宽度做缩放的像素单位
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a readable message when the host does not implement the listener,
            // instead of a bare cast error later.
            listener = (EditorListener) activity;//记住onAttach方法会在onCreatView方法之前触发
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditorListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            // Each key is restored only if present, so values set through the setters before
            // creation are kept when the bundle lacks them.
            if (savedInstanceState.containsKey(FEATURED_IMAGE_SUPPORT_KEY)) {
                mFeaturedImageSupported = savedInstanceState.getBoolean(FEATURED_IMAGE_SUPPORT_KEY);
            }
            if (savedInstanceState.containsKey(FEATURED_IMAGE_WIDTH_KEY)) {
                mBlogSettingMaxImageWidth = savedInstanceState.getString(FEATURED_IMAGE_WIDTH_KEY);
            }
        }
    }


    //抽象方法
    public abstract void setTitle(CharSequence s);

    public abstract void setContent(CharSequence s);

    public abstract EditorWebView getWebView();

    /**
     * Asks the page for title, content and image states; the answer comes back through
     * EditorListener.onContentReceived.
     */
    public abstract void checkTitleAndContent();

    public abstract void setReprint(int sign);

    public abstract void insertImage(String url, String imageKey);

    public abstract void replaceImageWithRemoteUrl(String url, String imageKey);

    public abstract void setImageUploadProgress(String key, double progress);

    public abstract void removeImage(String url);

    public abstract void dismissOptionPopup();

    public abstract void setImageUploadFailed(String url);

    public abstract void setContentEditable();

    public abstract void setContentEditDisable();

    public abstract void insertLink(String url, String text);

    public abstract void refreshContent();

    public abstract void setStyle(int currentStyle);

    public abstract void setHeaderImage(String headerUrl);

    public abstract void setSaveButtonHidden(boolean isVisible);

    public abstract void setSaveState(int state);

    public abstract void replaceImage(String originalKey, String newKey);

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    /**
     * The page has loaded (EditorCallback): it takes the host's theme.
     */
    public void onDomLoaded() {
        getWebView().evaluateScript("setDarkTheme(" + darkTheme + ");");
    }

    public void setFeaturedImageSupported(boolean supported) {
        mFeaturedImageSupported = supported;
    }

    public void setBlogSettingMaxImageWidth(String ws) {
        mBlogSettingMaxImageWidth = ws;
    }


    /**
     * The base implementation never consumes the back press.
     */
    public boolean onBackPressed() {
        return false;
    }


}
