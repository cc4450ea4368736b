/*
 * Hosts a rich-text article editor whose document lives in a WebView. The WebView loads a bundled
 * edit.html page. Java drives the page by evaluating JavaScript calls, and the page answers
 * through a JsBridge registered under a fixed interface name. A two-item RecyclerView stacks a
 * cover-image header above the WebView. Scroll, touch and size events decide when the bottom tool
 * panel or the loading panel shows and when the soft keyboard hides. Toolbar toggle buttons and a
 * popup menu route clicks through onClick, either to editor scripts or to the listener inherited
 * from the base class. Most public setters hop onto the UI thread before touching the WebView, and
 * refreshContent replays the stored title, content and style index into the page.
 */
package com.orange.maichong.pages.articlewritingpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;
import com.orange.maichong.databinding.FragmentEditorBinding;
import com.orange.maichong.editor.EditorCallback;
import com.orange.maichong.editor.EditorFragmentAbstract;
import com.orange.garlalor.editor.EditorWebView;
import com.orange.garlalor.editor.HeaderImageView;
import com.orange.maichong.editor.JsBridge;
import com.kyleduo.switchbutton.SwitchButton;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorFragment extends EditorFragmentAbstract implements View.OnClickListener, EditorCallback {

    /**
     * Name under which the JsBridge is exposed to the page's scripts in initWebView.
     */
    private static final String JS_INTERFACE_NAME = "garlalor";

    //格式化工具按钮的key值
    private static final String MEDIA_KEY = "media";//插入图片
    private static final String BLOCKQUOTE_KEY = "blockquote";//引用
    private static final String STRIKE_THROUGH_KEY = "strikeThrough";//分割线
    private static final String FONT_KEY = "font";//加粗
    private static final String UNDER_LINE_KEY = "under_line";//超链接
    private static final String UNDO_KEY = "undo";//撤销
    private static final String IMPORT_KEY = "import";//导入

    FragmentEditorBinding binding;

    /**
     * Both start as empty strings, so restoreContent can escape and send them before any setter
     * runs. setTitle and setContent only overwrite them with non-empty text.
     */
    private String titleText = "";
    private String contentText = "";

    int styleIndex;//当前风格
    /**
     * Set only when initWebView reads the asset; setStyle checks it for emptiness to tell whether
     * the page has been loaded.
     */
    private String html;//html内容
    private int saveState;//0 未保存 1 保存中 2 已保存

    /**
     * Maps each format key to its toggle button. Four buttons come from the main layout and three
     * from the option popup, and all of them share this fragment as click listener.
     */
    private final Map<String, ToggleButton> formatButtons = new HashMap<>();
    EditorWebView webView;
    /**
     * Set by setLinkUrl and handed to the listener when the link button is clicked; it is null
     * until then.
     */
    private String linkUrl;

    private PopupWindow optionPopup;
    private SwitchButton reprintSwitch;
    /**
     * Time of the last popup dismissal, which showOptionPopup uses to ignore a reopen within 500
     * ms.
     */
    private long lastPopupDismissTime;
    /**
     * True except while setReprint changes the switch, so only toggles made by the user reach
     * listener.onModeChanged.
     */
    private boolean ignoreReprintChange = true;

    private View headerView;
    private View headerTopView;
    private HeaderImageView headerImage;
    private View headerDeleteView;
    /**
     * Cover image address; it is cleared when the delete icon is used.
     */
    private String headerUrl;

    Activity activity;

    /**
     * Set once the list reports a drag and never cleared in this class. After the first drag, any
     * scroll during a move gesture therefore hides the keyboard.
     */
    private boolean userScrolling = false;
    /**
     * Tracks whether the latest touch event on the list was a move.
     */
    private boolean touchMoving = false;

    /**
     * When true, the bold, quote, divider, image and link actions are ignored; undo and import
     * still run.
     */
    private boolean editDisabled = false;

    /**
     * Feeds exactly two fixed views. The view type equals the position, so position 0 builds a
     * holder around the header and position 1 one around the WebView. Both views are created once
     * in onCreateView, so nothing is bound per position.
     */
    private RecyclerView.Adapter scrollAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {//webView
                return new ContentViewHolder(webView);
            } else {//header view
                return new ContentViewHolder(headerView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 2;//0 headerView 1 webView
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        binding = (FragmentEditorBinding) DataBindingUtil.bind(view);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //header view
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_header, binding.recyclerView, false);
        headerTopView = headerView.findViewById(R.id.iv_header_top);
        headerImage = (HeaderImageView) headerView.findViewById(R.id.iv_header);
        headerDeleteView = headerView.findViewById(R.id.iv_header_delete);

        //webView
        webView = (EditorWebView) LayoutInflater.from(getActivity()).inflate(R.layout.item_webview, binding.recyclerView, false);
        // The adapter hands out headerView and webView as they are, which is why both are inflated
        // before it is set.
        binding.recyclerView.setAdapter(scrollAdapter);
        // Starts scrolled to the WebView item, leaving the header above it.
        binding.recyclerView.scrollToPosition(1);

        webView.setLinearLayoutManager((LinearLayoutManager) binding.recyclerView.getLayoutManager());
        // The listener is told the editor is ready before initWebView loads the page.
        listener.onEditorReady();
        initWebView();

        binding.ivStyle1.setOnClickListener(this);
        binding.ivStyle2.setOnClickListener(this);
        binding.ivStyle3.setOnClickListener(this);

        headerView.setOnClickListener(this);
        headerDeleteView.setOnClickListener(this);

        // A drag marks user scrolling. Any later scroll while the finger is moving shows the
        // bottom panel, hides the loading panel and closes the keyboard.
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (userScrolling && touchMoving) {
                    binding.loadingPanel.setVisibility(View.INVISIBLE);
                    binding.bottomPanel.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
            }
        });

        // Scroll changes inside the WebView go to onScrollDown, and size changes go to
        // onScrollIdle.
        webView.setOnCustomScroolChangeListener(this::onScrollDown);

        webView.setOnSizeChangeListener(this::onScrollIdle);

        // The touch listener only records whether the finger is moving and never consumes the
        // event.
        binding.recyclerView.setOnTouchListener(this::onEditorTouch);

        // Buttons must be added to the map before the loop at the end installs click listeners; a
        // button added after the loop would get none.
        formatButtons.put(MEDIA_KEY, binding.formatBarButtonMedia);
        formatButtons.put(FONT_KEY, binding.formatBarButtonFont);
        formatButtons.put(BLOCKQUOTE_KEY, binding.formatBarButtonQuote);
        formatButtons.put(UNDO_KEY, binding.formatBarButtonUndo);

        binding.tvSave.setOnClickListener(this);

        View optionLayout = inflater.inflate(R.layout.layout_option, null, false);
        // The popup size is 224 by 47 dp converted to pixels. The background drawable together
        // with outside touch lets a tap elsewhere dismiss it.
        optionPopup = new PopupWindow(optionLayout, DensityUtil.toPixel(getActivity(), 224), DensityUtil.toPixel(getActivity(), 47));
        optionPopup.setBackgroundDrawable(new BitmapDrawable());
        optionPopup.setOutsideTouchable(true);
        ToggleButton item = (ToggleButton) optionLayout.findViewById(R.id.format_bar_button_link);
        formatButtons.put(UNDER_LINE_KEY, item);
        item = (ToggleButton) optionLayout.findViewById(R.id.format_bar_button_strikethrough);
        formatButtons.put(STRIKE_THROUGH_KEY, item);
        item = (ToggleButton) optionLayout.findViewById(R.id.format_bar_button_import);
        formatButtons.put(IMPORT_KEY, item);
        reprintSwitch = (SwitchButton) optionLayout.findViewById(R.id.sb_reprint);
        reprintSwitch.setThumbColorRes(R.color.white);
        reprintSwitch.setOnCheckedChangeListener(this::onReprintToggled);

        binding.addButton.setOnClickListener(this::showOptionPopup);

        optionPopup.setOnDismissListener(this::onOptionPopupDismissed);

        // Covers both the main bar buttons and the popup buttons, since all seven were put into
        // the map above.
        for (ToggleButton toggleButton : formatButtons.values()) {
            toggleButton.setOnClickListener(this);
        }

        return view;
    }

    /**
     * Ignores the offsets. It always shows the bottom panel, hides the loading panel and hides the
     * soft keyboard.
     */
    final void onScrollDown(int left, int top, int oldLeft, int oldTop) {
        binding.loadingPanel.setVisibility(View.INVISIBLE);
        binding.bottomPanel.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * Reached on WebView size changes. If top dropped by more than 100 px and is still positive,
     * the panels are reset. For example, top 300 from oldTop 450 gives 400 < 450, so the bottom
     * panel shows, while top 300 from oldTop 350 hides it. Either way, the WebView is remeasured
     * 500 ms later.
     */
    final void onScrollIdle(int left, int top, int oldLeft, int oldTop) {
        if (top + 100 < oldTop && top > 0) {
            activity.runOnUiThread(this::resetPanels);
        } else {
            binding.bottomPanel.setVisibility(View.INVISIBLE);
        }
        // new Handler() binds to the calling thread's looper, so this expects to be called on a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(EditorFragment.this::remeasureWebView, 500);
    }

    final void resetPanels() {
        binding.loadingPanel.setVisibility(View.INVISIBLE);
        binding.bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Remeasures using the WebView's current measured width and height as exact specs. This keeps
     * its size but forces a new measure pass.
     */
    final void remeasureWebView() {
        webView.measure(View.MeasureSpec.makeMeasureSpec(webView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(webView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    /**
     * Any action other than a move, including down and up, clears the flag. Returning false lets
     * the list handle the touch normally.
     */
    private boolean onEditorTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchMoving = true;
        } else {
            touchMoving = false;
        }
        return false;
    }

    /**
     * Forwards the switch state only when the change did not come from setReprint.
     */
    private void onReprintToggled(CompoundButton buttonView, boolean checked) {
        if (ignoreReprintChange && listener != null) {
            listener.onModeChanged(checked);
        }
    }

    /**
     * The add button is unchecked at once so it never stays toggled. A tap on it while the popup
     * is open counts as an outside touch that first dismisses the popup, and the 500 ms check
     * stops that same tap from reopening it. The popup opens 130 dp left of the button and 20 px
     * up.
     */
    private void showOptionPopup(View view) {
        binding.addButton.setChecked(false);
        if ((System.currentTimeMillis() - lastPopupDismissTime) > 500) {
            optionPopup.showAsDropDown(view, -DensityUtil.toPixel(getActivity(), 130), -20);
            binding.addButton.setBackgroundResource(R.mipmap.add_press);
        }
    }

    /**
     * Restores the normal add icon and records the dismissal time for showOptionPopup.
     */
    final void onOptionPopupDismissed() {
        binding.addButton.setBackgroundResource(R.mipmap.add);
        lastPopupDismissTime = System.currentTimeMillis();
    }

    /**
     * 加载题头图片
     */
    private void loadHeaderImage(SimpleDraweeView simpleDraweeView, String path) {
        // Empty paths leave the view unchanged. Otherwise the path gets a query carrying the
        // view's current width and height, so a view not yet laid out sends 0 for both.
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path + "?imageView2/1/w/" + simpleDraweeView.getWidth() + "/h/" + simpleDraweeView.getHeight());
            simpleDraweeView.setImageURI(uri);
        }
    }

    /**
     * 初始化webView
     */
    protected void initWebView() {
        // The bridge is registered before the page loads, so the page's scripts can find the
        // interface once they run.
        html = StringUtils.readAsset(activity, "edit.html");
        webView.addJavascriptInterface(new JsBridge(this), JS_INTERFACE_NAME);
        // The asset base URL lets the page resolve relative files from the assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
        // Remote debugging is switched on every time the WebView is initialised.
        enableWebDebugging(true);
    }


    @Override
    public void onClick(View v) {
        // Most buttons are reset to unchecked right away. The quote button keeps its toggle only
        // when a quote script is sent, and updateFormatButtons later sets it from the page's
        // reported state.
        int i = v.getId();
        if (i == R.id.format_bar_button_font) {//加粗键点击
            final ToggleButton toggleButton2 = (ToggleButton) v;
            toggleButton2.setChecked(false);
            if (!editDisabled) {
                webView.evaluateScript("setBold();");
            }
        } else if (i == R.id.format_bar_button_quote) {//引用
            // Style index 2 does not allow block quotes, so the toggle is undone.
            if (styleIndex == 2) {
                ((ToggleButton) v).setChecked(false);
            } else {
                if (!editDisabled) {
                    webView.evaluateScript("setFormatBlockQuote();");
                } else {
                    ((ToggleButton) v).setChecked(false);
                }
            }
        } else if (i == R.id.format_bar_button_strikethrough) {//分割线
            final ToggleButton toggleButton = (ToggleButton) v;
            toggleButton.setChecked(false);
            if (!editDisabled) {
                webView.evaluateScript("setHorizontal();");
            }
            // Divider, link and import live in the popup, so the popup closes after each of them.
            optionPopup.dismiss();
        } else if (i == R.id.format_bar_button_media) {//插入图片
            ((ToggleButton) v).setChecked(false);
            if (listener != null && !editDisabled)
                listener.onInsertImageClick();
        } else if (i == R.id.format_bar_button_link) {//插入超链接
            ((ToggleButton) v).setChecked(false);
            if (listener != null && !editDisabled)
                listener.onInsertLinkClick(linkUrl);
            optionPopup.dismiss();
        } else if (i == R.id.format_bar_button_undo) {//撤销
            ((ToggleButton) v).setChecked(false);
            // Undo and import run even when editing is disabled.
            webView.evaluateScript("undo();");
        } else if (i == R.id.format_bar_button_import) {//导入
            ((ToggleButton) v).setChecked(false);
            webView.evaluateScript("titleOrContentEmpty();");
            optionPopup.dismiss();
        } else if (i == R.id.tv_save) {//保存
            // Only the unsaved state starts a draft save, so taps while saving, or within the
            // saved period, do nothing.
            if (saveState == 0 && listener != null) {
                listener.onSaveDraftClick();
            }
        } else if (i == R.id.iv_style_1) {
            setStyle(0);
        } else if (i == R.id.iv_style_2) {
            setStyle(1);
        } else if (i == R.id.iv_style_3) {
            setStyle(2);
        } else if (i == R.id.fl_header) {//增加头图片
            if (listener != null) {
                listener.onCoverClick();
            }
        } else if (i == R.id.iv_header_delete) {//删除头图片
            // Without a listener the delete tap is ignored and the cover stays shown. Otherwise
            // the header returns to its empty look before the listener hears of the removal.
            if (listener != null) {
                headerUrl = null;
                headerTopView.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
                headerDeleteView.setVisibility(View.GONE);
                listener.onCoverRemoved();
            }
        }
    }

    /**
     * 打开webView调试端口
     */
    @SuppressLint("NewApi")
    private void enableWebDebugging(boolean enable) {
        // setWebContentsDebuggingEnabled exists from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(enable);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        // Empty text is ignored, so this cannot clear a title. The value only reaches the page
        // through restoreContent.
        if (!TextUtils.isEmpty(text)) {
            titleText = text.toString();
        }
    }

    @Override
    public void setContent(CharSequence text) {
        // Empty text is ignored. Otherwise the stored title and the new content are pushed to the
        // page.
        if (!TextUtils.isEmpty(text)) {
            contentText = text.toString();
            refreshContent();
        }
    }

    final void checkTitleAndContent2() {
        webView.evaluateScript("checkTitleAndContent();");
    }

    @Override
    public void checkTitleAndContent() {
        // Hops to the UI thread, because WebView calls must run there.
        activity.runOnUiThread(this::checkTitleAndContent2);
    }

    @Override
    public void setReprint(int sign) {
        // The flag is cleared while the switch is set, so onReprintToggled does not report this
        // change back. Sign 1 checks the switch and any other value unchecks it.
        ignoreReprintChange = false;
        reprintSwitch.setChecked(sign == 0x01);
        ignoreReprintChange = true;
    }

    /*****************
     * 插入图片相关接口
     *****************/

    /**
     * 插入图片
     */
    @Override
    public void insertImage(String url, String imageKey) {
        // Calls made with no activity are dropped. The url and key are escaped before being placed
        // inside single-quoted script arguments.
        if (activity != null) {
            activity.runOnUiThread(() -> insertImage2(url, imageKey));
        }
    }

    final void insertImage2(String url, String imageKey) {
        webView.evaluateScript("insertImage('" + StringUtils.escapeJs(url) + "','" + StringUtils.escapeJs(imageKey) + "');");
    }

    /**
     * 用远程地址替换图片
     */
    @Override
    public void replaceImageWithRemoteUrl(String url, String imageKey) {
        // Uses the same thread hop and escaping as insertImage, giving the page the remote url for
        // the image with this key.
        if (activity != null) {
            activity.runOnUiThread(() -> replaceImageWithRemoteUrl2(url, imageKey));
        }
    }

    final void replaceImageWithRemoteUrl2(String url, String imageKey) {
        webView.evaluateScript("replaceImageWithRemoteUrl('" + StringUtils.escapeJs(url) + "','" + StringUtils.escapeJs(imageKey) + "');");
    }

    /***********************
     * 图片上传进度显示相关接口
     **********************/

    /**
     * 设置图片上传进度
     */
    @Override
    public void setImageUploadProgress(String key, double progress) {
        if (activity != null) {
            activity.runOnUiThread(() -> setUploadProgress(key, progress));
        }
    }


    private void setUploadProgress(String key, double progress) {
        // The progress double is concatenated as text, so 0.5 reaches the script as '0.5'; only
        // the key is escaped.
        webView.evaluateScript("setProgress('" + StringUtils.escapeJs(key) + "','" + progress + "');");
    }


    @Override
    public void removeImage(String url) {
        if (activity != null) {
            activity.runOnUiThread(() -> removeImage2(url));
        }
    }

    final void removeImage2(String url) {
        webView.evaluateScript("removeImage('" + StringUtils.escapeJs(url) + "');");
    }

    @Override
    public EditorWebView getWebView() {
        return webView;
    }

    @Override
    public void dismissOptionPopup() {
        optionPopup.dismiss();
    }

    @Override
    public void onSelectionChanged(boolean b) {
    }

    /*****************
     * 图片上传失败相关接口
     ****************/

    /**
     * 图片上传失败
     */
    @Override
    public void setImageUploadFailed(String url) {
        activity.runOnUiThread(() -> setImageUploadFailed2(url));
    }

    final void setImageUploadFailed2(String url) {
        webView.evaluateScript("setImageUploadFailed('" + StringUtils.escapeJs(url) + "');");
    }

    @Override
    public void setContentEditable() {
        activity.runOnUiThread(this::setContentEditable2);
    }

    final void setContentEditable2() {
        webView.evaluateScript("setContentEditable();");
    }

    @Override
    public void setContentEditDisable() {
        activity.runOnUiThread(this::setContentEditDisable2);
    }

    final void setContentEditDisable2() {
        webView.evaluateScript("setContentEditDisable();");
    }

    @Override
    public void insertLink(String url, String text) {
        // The arguments are swapped on the way, because the script takes the text first and the
        // url second.
        activity.runOnUiThread(() -> insertLink2(text, url));
    }

    final void insertLink2(String text, String url) {
        webView.evaluateScript("insertLink('" + StringUtils.escapeJs(text) + "','" + StringUtils.escapeJs(url) + "');");
    }

    @Override
    public void refreshContent() {
        // Posts to the WebView's queue, so the page is written on the UI thread after any pending
        // work.
        webView.post(this::restoreContent);
    }

    /**
     * 把保存的标题和内容写入webView
     */
    final void restoreContent() {
        // The title is sent only when non-empty, while the content is always sent, even as an
        // empty string. The header is then shown and the current style reapplied, which also
        // notifies the listener.
        if (!TextUtils.isEmpty(titleText)) {
            webView.evaluateScript("setTitleText('" + StringUtils.escapeJs(titleText) + "');");//设置标题
        }
        webView.evaluateScript("setContentText('" + StringUtils.escapeJs(contentText) + "');");//设置内容
        headerView.setVisibility(View.VISIBLE);
        updateStyleIcons();
    }

    @Override
    public void setStyle(int currentStyle) {
        // All three icons are reset to unchecked first. The checked icon and the page script are
        // applied only once the html has been read; restoreContent applies them later otherwise.
        styleIndex = currentStyle;
        binding.ivStyle1.setImageResource(R.mipmap.style1);
        binding.ivStyle2.setImageResource(R.mipmap.style2);
        binding.ivStyle3.setImageResource(R.mipmap.style3);

        if (!TextUtils.isEmpty(html)) {
            updateStyleIcons();
        }
    }

    private void updateStyleIcons() {
        // Checks the matching icon and runs one script per style. Any index other than 0 or 1
        // selects the third style; for example, 5 runs shige.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (styleIndex) {
                    case 0://显示风格1选中
                        binding.ivStyle1.setImageResource(R.mipmap.style1_check);
                        // This already runs on the UI thread, so the nested runOnUiThread executes
                        // the script at once.
                        activity.runOnUiThread(this::runBans1);
                        break;
                    case 1://显示风格2选中
                        binding.ivStyle2.setImageResource(R.mipmap.style2_check);
                        activity.runOnUiThread(this::runBans2);
                        break;
                    default://显示风格3选中
                        binding.ivStyle3.setImageResource(R.mipmap.style3_check);
                        activity.runOnUiThread(this::runShige);
                        break;
                }
            }

            final void runBans1() {
                webView.evaluateScript("bans1();");
            }

            final void runBans2() {
                webView.evaluateScript("bans2();");
            }

            final void runShige() {
                webView.evaluateScript("shige();");
            }
        });
        // The listener is told right after the runnable is handed off. When called off the UI
        // thread, it may hear of the change before the icons update.
        if (listener != null) {
            listener.onStyleChanged(styleIndex);
        }
    }

    @Override
    public void setHeaderImage(String headerUrl) {
        // Empty urls are ignored, so this cannot clear the cover; removal goes through the delete
        // icon instead.
        if (!TextUtils.isEmpty(headerUrl)) {
            this.headerUrl = headerUrl;
            headerTopView.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
            headerDeleteView.setVisibility(View.VISIBLE);
            loadHeaderImage(headerImage, this.headerUrl);
        }
    }

    @Override
    public void setSaveButtonHidden(boolean isVisible) {
        // True hides the button and false shows it.
        if (isVisible) {
            binding.tvSave.setVisibility(View.GONE);
        } else {
            binding.tvSave.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setSaveState(int state) {
        saveState = state;
        // Any state other than 0 and 1 is shown as saved. After 2 seconds it falls back to
        // unsaved, which lets the save button work again.
        switch (state) {
            case 0:
                binding.tvSave.setText("保存");
                break;
            case 1:
                binding.tvSave.setText("保存中");
                break;
            default:
                binding.tvSave.setText("已保存");
                new Handler().postDelayed(EditorFragment.this::resetSaveState, 2000);
                break;
        }
    }

    final void resetSaveState() {
        saveState = 0;
        binding.tvSave.setText("保存");
    }

    @Override
    public void replaceImage(String originalKey, String newKey) {

        if (activity != null) {
            activity.runOnUiThread(() -> replaceImage2(originalKey, newKey));
        }
    }

    final void replaceImage2(String originalKey, String newKey) {
        webView.evaluateScript("replaceImage('" + StringUtils.escapeJs(originalKey) + "','" + StringUtils.escapeJs(newKey) + "');");
    }

    /**
     * 更新文字菜单状态
     */
    @Override
    public void onFormatStateChanged(String key) {
        // The key is a JSON string describing the page's format state. It is handled on the UI
        // thread by posting to the WebView.
        webView.post(() -> updateFormatButtons(key));
    }


    /**
     * 设置文字菜单内容
     */
    final void updateFormatButtons(String jsonString) {
        // Parsing happens before any button changes, so malformed JSON leaves both buttons as they
        // were. Otherwise both are reset, and then bold and h2 each check the font button. With
        // both set to 1, the h2 background wins because it is applied last. A missing key, or a
        // value other than 1, leaves that state off.
        try {
            JSONObject stateObject = new JSONObject(jsonString);
            ToggleButton quoteButton = formatButtons.get(BLOCKQUOTE_KEY);
            ToggleButton fontButton = formatButtons.get(FONT_KEY);
            quoteButton.setChecked(false);
            fontButton.setChecked(false);
            fontButton.setBackgroundResource(R.mipmap.font);
            if (stateObject.has("bold") && stateObject.getInt("bold") == 1) {//加粗
                fontButton.setChecked(true);
                fontButton.setBackgroundResource(R.mipmap.bordpress);
            }
            if (stateObject.has("h2") && stateObject.getInt("h2") == 1) {//二级标题
                fontButton.setChecked(true);
                fontButton.setBackgroundResource(R.mipmap.h2press);
            }
            if (stateObject.has("blockquote") && stateObject.getInt("blockquote") == 1) {// 引用
                quoteButton.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLoadingVisible(boolean visible) {
        setLoadingPanelVisible(!visible);
    }

    @Override
    public void togglePanels(boolean visible) {
        // The flag is inverted on the way: true hides the loading panel and false shows it. The
        // bottom panel is hidden either way.
        activity.runOnUiThread(() -> setLoadingVisible(visible));
    }

    void setLoadingPanelVisible(boolean visible) {
        binding.bottomPanel.setVisibility(View.INVISIBLE);
        if (visible) {
            binding.loadingPanel.setVisibility(View.VISIBLE);
        } else {
            binding.loadingPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed only if onCreateView created one.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void updateContent(String content) {
        // Stores the latest content so a later refreshContent writes it back, then reports it to
        // the listener.
        contentText = content;
        if (listener != null) {
            listener.onContentChanged(contentText);
        }
    }

    @Override
    public void notifyContentReceived(String content) {
        if (listener != null) {
            listener.onContentReceived(content);
        }
    }

    @Override
    public void setLinkUrl(String url) {
        linkUrl = url;
    }

    @Override
    public void notifyImageClicked(String image) {
        if (listener != null) {
            listener.onImageClick(image);
        }
    }

    @Override
    public void notifyPaste(boolean isPaste) {
        if (listener != null) {
            listener.onImportLinkClick(isPaste);
        }
    }

    @Override
    public void setEditDisabled(boolean editDisabled) {
        this.editDisabled = editDisabled;
    }

    @Override
    public void pasteFromClipboard() {
        try {
            // Only the first clip item is used, coerced to text. Any failure is printed and the
            // paste is skipped.
            ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (mClipboardManager.hasPrimaryClip()) {
                ClipData mClipData = mClipboardManager.getPrimaryClip();
                CharSequence text = mClipData.getItemAt(0).coerceToText(activity);
                activity.runOnUiThread(() -> addContent2(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addContent2(CharSequence text) {
        // The pasted text is escaped and handed to the page's addContent script.
        webView.evaluateScript("addContent('" + StringUtils.escapeJs(text.toString()) + "');");
    }

    @Override
    public void notifyWordCount(String count) {
        if (listener != null) {
            listener.onWordCountChanged(count);
        }
    }

    /**
     * A plain holder with no extra fields, since the adapter binds nothing.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
