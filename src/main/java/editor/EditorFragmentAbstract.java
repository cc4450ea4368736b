package editor;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Base for the editor fragments. The hosting Activity must implement EditorFragmentListener, and
 * subclasses supply the editing operations through the abstract methods.
 */
public abstract class EditorFragmentAbstract extends Fragment {

    protected EditorFragmentListener mEditorFragmentListener;

    // Blog settings that determine how to handle media items
    private static final String FEATURED_IMAGE_SUPPORT_KEY = "featured-image-supported";
    private static final String FEATURED_IMAGE_WIDTH_KEY = "featured-image-width";
    protected boolean mFeaturedImageSupported;
    protected String mBlogSettingMaxImageWidth;

    public interface EditorFragmentListener {
        //触发外层方法：设置内容
        void setContent(String content);

        void onEditorFragmentInitialized();

        void onAddMediaClicked();


        // 内容编辑器触发的方法
        void imageDialog(String imageId);

        void autoSave(String imageId);
        void setAutoSubTitle(String s);
        void setAutoTitle(String s);

        //执行js里的方法
        void onImageClick(String IdX);

        void imageDelete(String IdX);

        void onHeadImageClick();


        //设置title的方法
        void setTitle(String s);

        void setSubTitle(String s);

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
            mEditorFragmentListener = (EditorFragmentListener) activity;//记住onAttach方法会在onCreatView方法之前触发
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditorFragmentListener");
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
    public abstract void addImage(String imgUrl, String type);

    public abstract void updateImage(String url, String imageId);

    public abstract void deleteImage(String url);

    /**
     * The getters return nothing, so any result has to come back through a callback.
     */
    public abstract void getTitle();

    public abstract void getSecondTitle();

    public abstract void getContent();

    public abstract void setTitle(CharSequence s);

    public abstract void setContent(CharSequence s);

    public abstract void setSecondTitle(String s);

    public abstract void addBr();

    public abstract void setHeadImage(String imgUrl);

    public abstract EditorWebView getWebView();

    public abstract void updateProcess(String id, double sent);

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
