/*
 * Runs a full-screen article page that shows one article in one of two fragments: a scrolling
 * ArticleFragment or a paged ArticleReaderFragment. The stored preference picks the fragment at
 * start, and the reader switch changes it later. Clicks from the bars, the overflow popup, the
 * settings panel and the dialogs go through onClick or their own listeners to the presenter. The
 * presenter answers through the View callbacks such as showArticle, togglePraise and
 * onCollectResult. Most actions do nothing until showArticle has set the article. Night mode, font
 * size and brightness are pushed into the fragments and saved, and a broadcast receiver keeps the
 * page's own clock and battery display current.
 */
package com.orange.maichong.pages.articlepage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseAppCompatActivity;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.FontSize;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityArticleBinding;
import com.orange.maichong.databinding.PopArticleLayoutBinding;
import com.orange.maichong.databinding.PopArticleSettingBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.PreferenceUtil;
import utils.ShareUtil;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.LoginDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;

/**
 * Acts as the MVP view for the presenter and as the reader host that the fragments call back for
 * chrome visibility, progress and navigation state.
 */
public class ArticleActivity extends BaseAppCompatActivity implements View.OnClickListener,
        ArticleReaderHost, ArticleContract.View {
    /**
     * Null until the presenter calls showArticle. onClick and the share listener check it before
     * doing anything, so clicks before then are ignored.
     */
    private ArticleApi article;
    private int position;
    /**
     * Set by setTipText and later passed to the presenter when the tv_zl view is clicked.
     */
    private String tipText;
    /**
     * The intent's data string; both fragment factories load by this URL when no article object is
     * known yet.
     */
    private String articleUrl;
    /**
     * Read from the "sl" intent extra and passed unchanged to the fragments and the presenter.
     */
    private String sourceLabel;

    private ActivityArticleBinding binding;

    /**
     * Handles every row of the warn dialog, including its cancel row, whose id matches no case and
     * so only dismisses the dialog.
     */
    private View.OnClickListener warnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each report row sends the article id with a fixed code from 0 to 4, chosen by which
            // row was tapped; the code is only handed on to the presenter.
            switch (v.getId()) {
                case R.id.tv_warn_sex:
                    presenter.report(article.getId(), 0);
                    break;
                case R.id.tv_warn_zz:
                    presenter.report(article.getId(), 1);
                    break;
                case R.id.tv_warn_copy:
                    presenter.report(article.getId(), 2);
                    break;
                case R.id.tv_warn_f:
                    presenter.report(article.getId(), 3);
                    break;
                case R.id.tv_warn_garbage:
                    presenter.report(article.getId(), 4);
                    break;
            }
            // Runs after any row, so a report request and dismissal always happen together.
            warnDialog.dismiss();
        }
    };
    /**
     * The overflow menu popup built from pop_article_layout and shown below iv_point; not to be
     * confused with settingPanelPopup.
     */
    private PopupWindow settingPopup;

    /**
     * Routes each tile of the share dialog to ShareUtil with the article's image, title,
     * description and share link; nothing happens if the article has not loaded.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (article != null) {
                switch (v.getId()) {
                    case R.id.fl_share_qq: {
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.QQ, article.getImage(), article.getTitle(), article.getDesc(), "", "", article.getShareLink(), null);
                        break;
                    }
                    case R.id.fl_share_qq_zone: {
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.QZONE, article.getImage(), article.getTitle(), article.getDesc(), "", "", article.getShareLink(), null);
                        break;
                    }
                    case R.id.fl_share_wechat: {
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.WEIXIN, article.getImage(), article.getTitle(), article.getDesc(), "", "", article.getShareLink(), null);
                        break;
                    }
                    case R.id.fl_share_circle: {
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, article.getImage(), article.getTitle(), article.getDesc(), "", "", article.getShareLink(), null);
                        break;
                    }
                    case R.id.fl_share_weibo: {
                        // This target gets a composed message with the title and link as its fifth
                        // argument, where the other targets pass an empty string.
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.SINA, article.getImage(), article.getTitle(), article.getDesc(),
                                "我在@示例应用 发现了文章 " + article.getTitle() + "，点击查看:" + article.getShareLink(), "", article.getShareLink(), null);
                        break;
                    }
                    case R.id.fl_share_db: {
                        // Here the composed message goes in the sixth argument instead of the
                        // fifth.
                        ShareUtil.shareSimple(ArticleActivity.this, SHARE_MEDIA.DOUBAN, article.getImage(), article.getTitle(), article.getDesc(), "", "我在示例应用发现了文章 " + article.getTitle() + "，点击查看:" + article.getShareLink(), article.getShareLink(), null);
                        break;
                    }
                    // Long-image sharing is allowed only when the active fragment approves it:
                    // isShortArticle for the scrolling fragment, isAdEligible for the reader.
                    // Otherwise a toast tells the user to share the link.
                    case R.id.fl_share_long_image: {
                        if (currentFragment instanceof ArticleFragment) {
                            if (((ArticleFragment) currentFragment).isShortArticle()) {
                                presenter.shareLongImage(article);
                            } else {
                                Toast.makeText(ArticleActivity.this, "文章太长，请选择链接分享", Toast.LENGTH_SHORT).show();
                            }
                        } else if (currentFragment instanceof ArticleReaderFragment) {
                            if (((ArticleReaderFragment) currentFragment).isAdEligible()) {
                                presenter.shareLongImage(article);
                            } else {
                                Toast.makeText(ArticleActivity.this, "文章太长，请选择链接分享", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    // Copies the share link to the system clipboard as plain text under the label
                    // "text".
                    case R.id.fl_copy: {
                        if (article != null) {
                            ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", article.getShareLink());
                            clip.setPrimaryClip(clipData);
                        }
                        Toast.makeText(ArticleActivity.this, "链接已经复制", Toast.LENGTH_SHORT).show();
                        shareDialog.dismiss();
                        break;
                    }
                }
                // Closes the share dialog after whichever tile was tapped, including tiles that
                // only showed a toast.
                shareDialog.dismiss();
            }
        }
    };

    /**
     * Casts the object to the contract's presenter type, so any other type throws
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenterImpl((ArticleContract.Presenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {// 初始想话页面
        super.onCreate(savedInstanceState);
        // With the system status bar hidden, the layout's own time and battery views, updated by
        // BatteryReceiver, show that information instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //绑定数据
        binding = DataBindingUtil.setContentView(this, R.layout.activity_article);
        binding.setClick ( this);
        // Night mode starts from the app-wide saved theme, which onThemeChanged writes.
        nightMode = Theme.isDark(ThemeUtils.getTheme(this).getValue());
        binding.setNight(nightMode);
        // DensityUtil.init runs before initPopups, which reads DensityUtil.screenWidth and uses
        // toPixel.
        DensityUtil.init((Context) this);
        // The order matters. initPopups creates settingPopup, which initListener needs.
        // initListener reads articleUrl and sourceLabel, which initFragment passes to the
        // fragments. initPopups also loads fontSize and creates the settings binding and popup
        // height that initFragment uses.
        initView();
        initData();
        initPopups();
        initListener();
        registerBatteryReceiver();
        initFragment(savedInstanceState);
    }

    /**
     * The no-reprint dialog. Its cancel view shares the tv_cancel id with the confirm dialog, so
     * it gets its own listener instead of the activity's onClick.
     */
    private Dialog reprintDialog;
    private View reprintCancelView;
    @Override
    public void initView() {
        reprintDialog = DialogUtils.createNoReprintDialog(this);
        reprintCancelView = reprintDialog.findViewById(R.id.tv_cancel);
        reprintCancelView.setOnClickListener(this::dismissHeadDialog);

        confirmDialog = DialogUtils.createConfirmDialog(this);
        confirmCancelView = confirmDialog.findViewById(R.id.tv_cancel);
        confirmSureView = confirmDialog.findViewById(R.id.tv_sure);
        // Both confirm-dialog buttons go to onClick, where tv_cancel dismisses the confirm dialog.
        confirmCancelView.setOnClickListener(this);
        confirmSureView.setOnClickListener(this);

        warnDialog = DialogUtils.createWarnDialog(this);
        warnSexView = warnDialog.findViewById(R.id.tv_warn_sex);
        warnZzView = warnDialog.findViewById(R.id.tv_warn_zz);
        warnCopyView = warnDialog.findViewById(R.id.tv_warn_copy);
        warnFView = warnDialog.findViewById(R.id.tv_warn_f);
        warnGarbageView = warnDialog.findViewById(R.id.tv_warn_garbage);
        warnCancelView = warnDialog.findViewById(R.id.tv_dialog_cancel);
        warnCancelView.setOnClickListener(warnClickListener);
        warnSexView.setOnClickListener(warnClickListener);
        warnZzView.setOnClickListener(warnClickListener);
        warnCopyView.setOnClickListener(warnClickListener);
        warnFView.setOnClickListener(warnClickListener);
        warnGarbageView.setOnClickListener(warnClickListener);

        // Every share tile, the copy tile included, goes to shareClickListener.
        shareDialog = DialogUtils.createShareDialog(this);
        copyView = shareDialog.findViewById(R.id.fl_copy);
        shareQqView = shareDialog.findViewById(R.id.fl_share_qq);
        shareQqZoneView = shareDialog.findViewById(R.id.fl_share_qq_zone);
        shareWechatView = shareDialog.findViewById(R.id.fl_share_wechat);
        shareCircleView = shareDialog.findViewById(R.id.fl_share_circle);
        shareWeiboView = shareDialog.findViewById(R.id.fl_share_weibo);
        shareDbView = shareDialog.findViewById(R.id.fl_share_db);
        shareLongImageView = shareDialog.findViewById(R.id.fl_share_long_image);
        shareQqView.setOnClickListener(shareClickListener);
        shareQqZoneView.setOnClickListener(shareClickListener);
        shareWechatView.setOnClickListener(shareClickListener);
        shareCircleView.setOnClickListener(shareClickListener);
        shareWeiboView.setOnClickListener(shareClickListener);
        shareDbView.setOnClickListener(shareClickListener);
        shareLongImageView.setOnClickListener(shareClickListener);
        copyView.setOnClickListener(shareClickListener);
    }
    /**
     * Bound as a method reference to the no-reprint dialog's cancel view.
     */
    private void dismissHeadDialog(View view) {
        reprintDialog.dismiss();
    }


    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    /**
     * Loaded from the "article_font_size" preference in initSettingPopup and changed by
     * onFontSizeChanged. It is handed to each reader fragment when created.
     */
    private FontSize fontSize;

    /**
     * 添加监听
     */
    @Override
    public void initListener() {
        // The presenter is created here, so anything calling it must run after initListener;
        // onResume calls presenter.start, which comes after onCreate.
        presenter = new ArticlePresenter(this);

        articleUrl = getIntent().getDataString();
        sourceLabel = getIntent().getStringExtra("sl");

        // Records when the overflow popup closes so the iv_point click can ignore a tap that
        // arrives within 500 ms.
        settingPopup.setOnDismissListener(this::recordTouchTime);
        // The progress bar works in thousandths. setReadProgress scales a fraction up to it, and
        // setReaderProgress scales back down.
        binding.readProgressView.setMax(1000);
        binding.switchReader.setOnCheckedChangeListener(this::onSettingToggled);
        binding.overlay.setOnClickListener(this);
        binding.bottomBar.setOnClickListener(this);
        binding.topBar.setOnClickListener(this);
        binding.readerPanel.setOnClickListener(this);
        binding.readProgressView.setListener(this::setReaderProgress);
        binding.statusText.setText(DensityUtil.getStatusText(this));
        //判断是否显示引导
        if (PrefUtils.isFirstTime(this, "pbArticle")) {
            binding.guideView.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
        } else {
            binding.guideView.setVisibility(View.GONE);
        }
        //记录引导已显示
        binding.guideView.setTag("pbArticle");
        PrefUtils.markShown
                (this, "pbArticle");
    }
    //记录弹窗关闭时间
    final void recordTouchTime() {
        // Uses wall-clock milliseconds, which onClick compares against the current time.
        lastTouchTime = System.currentTimeMillis();
    }


    /**
     * Selects which fragment opens the article. Each constant carries the number stored in
     * preferences: NORMAL is 1 and READER is 0.
     */
    enum FragmentType {
        NORMAL(1), READER(0);

        int type;

        FragmentType(int i) {
            type = i;
        }

        /**
         * Preference key for the last chosen fragment type, written on each switch and read by
         * initFragment.
         */
        final static String DEFAULTFRAGMENT_DATA = "defaultfragment_data";

        /**
         * Only the exact string "1" gives NORMAL. Any other value, including "0", an empty string
         * or null, gives READER.
         */
        static FragmentType getType(String s) {
            if (String.valueOf(1).equals(s)) {
                return NORMAL;
            }
            return READER;
        }

        /**
         * Produces the string stored in preferences, for example "1" for NORMAL, which getType
         * maps back.
         */
        @Override
        public String toString() {
            return "" + type;
        }
    }


    /**
     * Switches between the two fragments when the reader switch changes. It acts only if the
     * current fragment is of the opposite kind, so a repeated check state does nothing.
     */
    final void onSettingToggled(CompoundButton buttonView, boolean isChecked) {
        // The scrolling fragment saves its read progress before it is hidden.
        if (isChecked && currentFragment != null && currentFragment instanceof ArticleFragment) {
            ((ArticleFragment) currentFragment).saveReadProgress();
            // The reader fragment is created once and then reused. It loads from the article when
            // one is known and from the URL otherwise, and later switches only push the current
            // article into it.
            if (readerFragment == null) {
                if (article == null) {
                    readerFragment = ArticleReaderFragment.newInstance(articleUrl, sourceLabel);
                } else {
                    readerFragment = ArticleReaderFragment.newInstance(article);
                }
                readerFragment.setFontSize(fontSize);
                readerFragment.setNightMode(nightMode);

                // replaceFragment adds the fragment to the container without removing the other
                // one, so both stay attached and switchFragment toggles their visibility.
                replaceFragment(readerFragment);
            } else {
                if (article != null) {
                    readerFragment.setArticle(article);
                }
            }
            switchFragment(readerFragment);

            binding.topBar.setVisibility(View.GONE);
            binding.bottomBar.setVisibility(View.GONE);
            binding.readerPanel.setVisibility(View.GONE);
            fragmentType = FragmentType.READER;
            // Saves the choice so the next launch opens the same fragment type.
            PreferenceUtil.put(this, FragmentType.DEFAULTFRAGMENT_DATA, fragmentType.toString());


            // The settings panel gets a fresh inflated view and binding, 160 dp high with the
            // font-size group shown in reader mode. Listeners on the old binding are lost, so
            // initSettingPopup below must run again.
            View view = getLayoutInflater().inflate(R.layout.pop_article_setting, null, false);
            settingPanelPopup.setContentView(view);
            settingPanelPopup.setHeight(DensityUtil.toPixel(this,160));
            settingPanelBinding = DataBindingUtil.bind(view);
            settingPanelBinding.setNight(nightMode);
            settingPanelBinding.rgFontSize.setVisibility(View.VISIBLE);
        } else if (!isChecked && currentFragment != null && currentFragment instanceof ArticleReaderFragment) {

            // Same lazy create-or-update pattern as the reader branch, for the scrolling fragment.
            if (normalFragment == null) {
                if (article == null) {
                    normalFragment = ArticleFragment.newInstanceByUrl(articleUrl, sourceLabel);
                } else {
                    normalFragment = ArticleFragment.newInstanceByArticle(article);
                }
                normalFragment.setNightMode(nightMode);
                replaceFragment(normalFragment);
            } else if (article != null) {
                normalFragment.setArticle(article);
            }
            switchFragment(normalFragment);
            fragmentType = FragmentType.NORMAL;
            PreferenceUtil.put(this, FragmentType.DEFAULTFRAGMENT_DATA, fragmentType.toString());

            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            binding.readerPanel.setVisibility(View.GONE);

            View view = getLayoutInflater().inflate(R.layout.pop_article_setting, null, false);
            settingPanelPopup.setContentView(view);
            // In scrolling mode the panel is 100 dp high and the font-size group is hidden.
            settingPanelPopup.setHeight(DensityUtil.toPixel(this,100));
            settingPanelBinding = DataBindingUtil.bind(view);
            settingPanelBinding.setNight(nightMode);
            settingPanelBinding.rgFontSize.setVisibility(View.GONE);
        }

        // Runs on every toggle, so the freshly bound panel gets its brightness, night and
        // font-size listeners and state.
        initSettingPopup();
    }

    /**
     * Sends the seek bar position to the reader fragment as a fraction; 250 of 1000 becomes 0.25.
     * The scrolling fragment ignores it.
     */
    private void setReaderProgress(SeekBar seekBar) {
        if (currentFragment instanceof ArticleReaderFragment) {
            ((ArticleReaderFragment) currentFragment).seekToProgress(seekBar.getProgress() * 1d / 1000d);
        }
    }

    private Dialog confirmDialog;
    private Dialog warnDialog;

    private View confirmCancelView,
            confirmSureView;
    private View warnCancelView;
    private Dialog shareDialog;
    private View copyView;
    private View shareQqView;
    private View shareQqZoneView;
    private View shareWechatView;
    private View shareCircleView;
    private View shareWeiboView;
    private View shareDbView;
    private View shareLongImageView;
    private View warnGarbageView;
    private View warnFView;
    private View warnCopyView;
    private View warnZzView;
    private View warnSexView;
    private PopupWindow settingPanelPopup;
    private PopArticleSettingBinding settingPanelBinding;
    private PopArticleLayoutBinding popupBinding;

    /**
     * Builds both popups. Each gets a background drawable and outside-touch dismissal, so a tap
     * outside closes it.
     */
    private void initPopups() {
        View view = getLayoutInflater().inflate(R.layout.pop_article_layout, null, false);
        settingPopup = new PopupWindow(view, DensityUtil.toPixel(this,193), DensityUtil.toPixel(this,210));
        settingPopup.setBackgroundDrawable(new BitmapDrawable());
        settingPopup.setOutsideTouchable(true);
        popupBinding = DataBindingUtil.bind(view);
        popupBinding.setClick ( this);

        View settingView = getLayoutInflater().inflate(R.layout.pop_article_setting, null, false);
        // The settings panel spans the screen width and starts 160 dp high; initFragment adjusts
        // the height for the starting fragment type.
        settingPanelPopup = new PopupWindow(settingView, DensityUtil.screenWidth, DensityUtil.toPixel(this,160));
        settingPanelPopup.setBackgroundDrawable(new BitmapDrawable());
        settingPanelPopup.setOutsideTouchable(true);
        settingPanelBinding = DataBindingUtil.bind(settingView);
        initSettingPopup();
    }

    /**
     * Assigned in initListener.
     */
    private ArticleContract.Presenter presenter;
    private ArticleFragment normalFragment;
    private ArticleReaderFragment readerFragment;
    /**
     * The fragment now visible. switchFragment hides it before replacing it, and clicks and
     * progress calls are routed by checking its type.
     */
    public Fragment currentFragment;
    private FragmentType fragmentType;
    private boolean nightMode;
    /**
     * Holds the most recent transaction. Each helper begins a new one before using it.
     */
    private FragmentTransaction fragmentTransaction;
    private BatteryReceiver batteryReceiver;
    /**
     * Raw level from the last battery broadcast, reused by onThemeChanged to redraw the icon in
     * the new theme; it stays 0 until the first broadcast.
     */
    private int batteryLevel;

    @Override
    public void onResume() {
        super.onResume();
        // Calls presenter.start on every resume, not only the first.
        presenter.start();
    }

    /**
     * Wires the current settings panel binding. It is called from initPopups and after each
     * fragment switch rebinds the panel.
     */
    private void initSettingPopup() {
        // The radio listener is attached before the stored size is checked below, so if that check
        // changes the group's selection, onFontSizeChanged runs and writes the same size back.
        settingPanelBinding.rgFontSize.setOnCheckedChangeListener(this::onFontSizeChanged);
        settingPanelPopup.setOnDismissListener(this::resetSettingIcon);
        settingPanelBinding.sbBrightness.setMax(100);
        // One window attributes object is captured and reused by the brightness listener.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        int lightLevel = DensityUtil.getBrightness(this);
        settingPanelBinding.sbBrightness.setProgress(lightLevel);
        settingPanelBinding.sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change brightness. Progress 40 of 100 becomes a screenBrightness
                // of 0.4f; setting the initial progress above does not write the window.
                if (fromUser) {
                    attributes.screenBrightness = progress * 1.0f / 100f;
                    getWindow().setAttributes(attributes);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        settingPanelBinding.setNight(Theme.isDark(ThemeUtils.getTheme(this).getValue()));
        // The night switch is set before its listener is attached below, so restoring its state
        // does not trigger onThemeChanged.
        settingPanelBinding.switchNight.setChecked(nightMode);
        // SMALL and LARGER check their buttons; any other stored value falls to the normal button.
        fontSize = FontSize.getType(PreferenceUtil.get(this, "article_font_size"));
        switch (fontSize) {
            case SMALL:
                settingPanelBinding.rbSmall.setChecked(true);
                break;
            case LARGER:
                settingPanelBinding.rbLarger.setChecked(true);
                break;
            default:
                settingPanelBinding.rbNormal.setChecked(true);
                break;
        }
        settingPanelBinding.switchNight.setOnCheckedChangeListener(this::onThemeChanged);
    }

    /**
     * Maps the checked radio button to a FontSize, with any id other than small or larger meaning
     * NORMAL. It saves the value and applies it to the reader fragment only.
     */
    private void onFontSizeChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_small:
                fontSize = FontSize.SMALL;
                break;
            case R.id.rb_larger:
                fontSize = FontSize.LARGER;
                break;
            default:
                fontSize = FontSize.NORMAL;
                break;
        }
        PreferenceUtil.put(this, "article_font_size", FontSize.getValue(fontSize));
        if (readerFragment != null) {
            readerFragment.setFontSize(fontSize);
        }
    }

    /**
     * Timestamps for the 500 ms tap guards on the overflow popup and the settings panel.
     */
    private long lastTouchTime;
    private long lastSettingClickTime;

    /**
     * Runs when the settings panel is dismissed. It records the time for the iv_setting guard and
     * restores the unselected icon.
     */
    final void resetSettingIcon() {
        lastSettingClickTime = System.currentTimeMillis();
        binding.ivSetting.setImageResource(R.mipmap.article_setting);
    }

    /**
     * Applies night mode to the activity binding, the panel, the battery icon and both fragments
     * when they exist, and stores it as the app theme.
     */
    private void onThemeChanged(CompoundButton buttonView, boolean isChecked) {
        settingPanelBinding.setNight(isChecked);
        binding.setNight(isChecked);
        if (isChecked) {
            // Redraws the battery icon in the new theme using the last level received.
            updateDarkBattery(batteryLevel);
        } else {
            updateBattery(batteryLevel);
        }
        nightMode = isChecked;
        if (normalFragment != null) {
            normalFragment.setNightMode(nightMode);
        }
        if (readerFragment != null) {
            readerFragment.setNightMode(nightMode);
        }
        settingPanelBinding.getRoot().setOnClickListener(this);
        // Saved as the app's one theme, the one onCreate reads.
        ThemeUtils.saveTheme(this, isChecked ? Theme.DARK : Theme.NORMAL);
    }

    /**
     * Picks the starting fragment from the stored type and only creates that one; the other is
     * created lazily by onSettingToggled.
     */
    private void initFragment(Bundle savedInstanceState) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With no stored value, or any value other than "1", the reader fragment is used.
        fragmentType = FragmentType.getType(PreferenceUtil.get(this, FragmentType.DEFAULTFRAGMENT_DATA));

        if (fragmentType == FragmentType.NORMAL) {
            normalFragment = ArticleFragment.newInstanceByUrl(articleUrl, sourceLabel);
            normalFragment.setNightMode(nightMode);
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
            binding.readerPanel.setVisibility(View.GONE);
            currentFragment = normalFragment;
            binding.switchReader.setChecked(false);
            settingPanelBinding.rgFontSize.setVisibility(View.GONE);
            settingPanelPopup.setHeight(DensityUtil.toPixel(this,100));
        } else {
            readerFragment = ArticleReaderFragment.newInstance(articleUrl, sourceLabel);
            readerFragment.setNightMode(nightMode);
            readerFragment.setFontSize(fontSize);
            currentFragment = readerFragment;
            binding.switchReader.setChecked(true);
            settingPanelBinding.rgFontSize.setVisibility(View.VISIBLE);
            settingPanelPopup.setHeight(DensityUtil.toPixel(this,160));
        }

        // A transaction that has just begun is empty, so the choice here depends on
        // savedInstanceState. A fresh start adds the fragment, while a restore replaces whatever
        // the container holds with the new instance.
        if (savedInstanceState == null && fragmentTransaction.isEmpty()) {
            replaceFragment(currentFragment);
        } else {
            fragmentTransaction.replace(R.id.fl_contain, currentFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Adds rather than replaces, leaving existing fragments in the container. Exceptions from the
     * transaction are caught and ignored, so the caller gets no signal.
     */
    private void replaceFragment(Fragment fragment) {
        try {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_contain, fragment);
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs currentFragment to be non-null and the target to be already added; it hides the old
     * fragment, shows the target and updates currentFragment.
     */
    private void switchFragment(Fragment targetFragment) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(currentFragment);
        currentFragment = targetFragment;
        fragmentTransaction.show(currentFragment);
        // commitAllowingStateLoss avoids an exception if the switch happens after the state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void finish() {
        // Saves read progress on exit, as the switch to reader mode does, but only for the
        // scrolling fragment.
        if (currentFragment instanceof ArticleFragment) {
            ((ArticleFragment) currentFragment).saveReadProgress();
        }
        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event, including back, first hides a visible tip; the event still reaches super,
        // so back keeps its usual effect.
        if (binding.tipView.getVisibility() == View.VISIBLE) {
            binding.tipView.setVisibility(View.GONE);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10
                && resultCode == 65) {
            refreshReaderContent();
        } else if (requestCode == 20
                && resultCode == 34) {
            refreshReaderContent();
        } else if (resultCode == 34) {
            if (article != null && data != null) {
                // Keeps the current published count if the result carries no "number" extra.
                article.setPublishedCount(data.getIntExtra("number", article.getPublishedCount()));
            }
        } else if (resultCode == 89) {
            setResult(34);
            finish();
        }
        try {
            // Every result is also passed to the share API's handler, and any exception it throws
            // is ignored.
            OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Every case needs a loaded article, so before showArticle all these clicks do nothing.
        if (article != null) {
            switch (v.getId()) {
                case R.id.tv_last: {
                    // hasPrevious and hasNext come from updateNavigation. For the scrolling
                    // fragment the else branch casts currentFragment without a type check.
                    if (hasPrevious) {
                        if (currentFragment instanceof ArticleReaderFragment) {
                            ((ArticleReaderFragment) currentFragment).showPrevious();
                        } else {
                            ((ArticleFragment) currentFragment).onPreviousArticle();
                        }
                    }
                    break;
                }
                case R.id.tv_next: {
                    if (hasNext) {
                        if (currentFragment instanceof ArticleReaderFragment) {
                            ((ArticleReaderFragment) currentFragment).showNext();
                        } else {
                            ((ArticleFragment) currentFragment).onNextArticle();
                        }
                    }
                    break;
                }
                case R.id.iv_option: {
                    presenter.openOptions(article, position, sourceLabel);
                    break;
                }
                case R.id.iv_setting: {
                    // Skips the click if the panel closed less than 500 ms ago; otherwise a tap on
                    // the icon that dismissed the panel as an outside touch would reopen it at
                    // once.
                    if ((System.currentTimeMillis() - lastSettingClickTime) > 500) {
                        settingPanelPopup.showAsDropDown(binding.topBar);
                        binding.ivSetting.setImageResource(R.mipmap.article_setting_checked);
                    }
                    break;
                }
                case R.id.iv_comment: {
                    comment();
                    break;
                }
                case R.id.iv_praise: {
                    praise();
                    break;
                }
                case R.id.iv_point: {
                    // Uses the same 500 ms guard as the settings icon, based on recordTouchTime,
                    // with the popup shown 29 px below the anchor.
                    if ((System.currentTimeMillis() - lastTouchTime) > 500) {
                        settingPopup.showAsDropDown(v, 0, 29);
                    }
                    break;
                }
                case R.id.tv_zl:
                    presenter.openTip(article, tipText);
                    break;
                case R.id.tv_sure: {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.show();
                        presenter.confirm(article.getId());
                    }
                    break;
                }
                case R.id.tv_cancel: {
                    // Only the confirm dialog's cancel view routes here; the no-reprint dialog's
                    // view with the same id uses dismissHeadDialog.
                    confirmDialog.dismiss();
                    break;
                }
                case R.id.tv_share: {
                    share();
                    break;
                }
                case R.id.tv_dialog_cancel: {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                    break;
                }
                case R.id.tv_warn: {
                    warnDialog.show();
                    settingPopup.dismiss();
                    break;
                }
                case R.id.tv_reprint: {
                    // The author, when logged in, is offered contribute. Otherwise an article with
                    // allowReprint 0 shows the no-reprint dialog, and any other value reprints: at
                    // once if logged in, or through LoginDialog with reprintArticle as the
                    // callback.
                    if (UserSession.isLogin() && article.getAuthor() != null
                            && article.getAuthor().getId().equals(UserSession.LOGIN_USER.getId())) {
                        presenter.contribute(article);
                    } else if (article.getAllowReprint() == 0) {
                        reprintDialog.show();
                        settingPopup.dismiss();
                    } else {
                        if (UserSession.isLogin()) {
                            presenter.reprint(article);
                        } else {
                            LoginDialog.show(this, this::reprintArticle);
                        }
                    }
                    settingPopup.dismiss();
                    break;
                }
                case R.id.ll_move: {
                    settingPopup.dismiss();
                    presenter.move(article.getId());
                    break;
                }
                case R.id.ll_edit: {
                    presenter.edit(article);
                    break;
                }
                case R.id.tv_collect: {
                    // A faved value of 1 means already collected, so the tap cancels; any other
                    // value collects. onCollectResult later updates the label.
                    if (article.getFaved() == 1) {
                        presenter.cancelCollect(article);
                    } else {
                        presenter.collect(article);
                    }
                    settingPopup.dismiss();
                    break;
                }
            }
        }
    }


    /**
     * The callback given to LoginDialog; it reprints the article as it stands when the callback
     * runs.
     */
    final void reprintArticle() {
        presenter.reprint(article);
    }

    /**
     * Points a fragment at the article's link again, preferring the scrolling fragment when both
     * exist; nothing happens without an article.
     */
    private void refreshReaderContent() {
        if (article != null) {
            if (normalFragment != null) {
                normalFragment.updateSource(article.getLink(), sourceLabel);
            } else if (readerFragment != null) {
                readerFragment.updateSource(article.getLink(), sourceLabel);
            }
        }
    }

    @Override
    public void praise() {
        // Sends the request to the presenter; the icon and counts change only when togglePraise is
        // called back.
        presenter.praise(article);
    }

    @Override
    public void setReadProgress(double progress) {
        // Converts a fraction to the bar's 0..1000 range; 0.375 becomes 375, truncated toward
        // zero.
        binding.readProgressView.setProgress((int) (progress * 1000));
    }

    @Override
    public void comment() {
        presenter.comment(article);
    }

    @Override
    public void share() {
        // Also closes the overflow popup, since sharing can start from there.
        shareDialog.show();
        settingPopup.dismiss();
    }

    @Override
    public void toggleChrome() {
        if (binding.readerPanel.getVisibility() == View.VISIBLE) {
            binding.readerPanel.setVisibility(View.GONE);
            binding.topBar.setVisibility(View.GONE);
            binding.bottomBar.setVisibility(View.GONE);
        } else {
            binding.readerPanel.setVisibility(View.VISIBLE);
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showChrome() {
        // Shows the top and bottom bars only if the top bar is hidden, and keeps the reader panel
        // hidden.
        if (binding.topBar.getVisibility() != View.VISIBLE) {
            binding.readerPanel.setVisibility(View.GONE);
            binding.topBar.setVisibility(View.VISIBLE);
            binding.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTipText(String tip) {
        // Saved even when empty; an empty tip hides the tip view, while a non-empty one hides all
        // chrome and shows the tip.
        tipText = tip;
        if (TextUtils.isEmpty(tip)) {
            binding.tipView.setVisibility(View.GONE);
        } else {
            binding.readerPanel.setVisibility(View.GONE);
            binding.topBar.setVisibility(View.GONE);
            binding.bottomBar.setVisibility(View.GONE);
            binding.tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideChrome() {
        // Hides the bars and also closes the settings panel, but only when the bottom bar is
        // visible.
        if (binding.bottomBar.getVisibility() == View.VISIBLE) {
            binding.readerPanel.setVisibility(View.GONE);
            binding.topBar.setVisibility(View.GONE);
            binding.bottomBar.setVisibility(View.GONE);
            settingPanelPopup.dismiss();
        }
    }

    private boolean hasNext;

    private boolean hasPrevious;

    @Override
    public void updateNavigation(boolean hasPrevious, boolean hasNext) {
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
        if (hasPrevious) {
            if (nightMode) {
                binding.tvLast.setTextColor(getResources().getColor(R.color.article_next_dark));
                binding.ivLast.setImageResource(R.mipmap.article_last);
            } else {
                binding.tvLast.setTextColor(getResources().getColor(R.color.article_next_normal));
                binding.ivLast.setImageResource(R.mipmap.article_last);
            }
        } else {
            if (nightMode) {
                binding.tvLast.setTextColor(getResources().getColor(R.color.article_no_next_dark));
                binding.ivLast.setImageResource(R.mipmap.no_last_night);
            } else {
                binding.tvLast.setTextColor(getResources().getColor(R.color.article_no_next_normal));
                binding.ivLast.setImageResource(R.mipmap.no_last_normal);
            }
        }
        if (hasNext) {
            if (nightMode) {
                binding.tvNext.setTextColor(getResources().getColor(R.color.article_next_dark));
                binding.ivNext.setImageResource(R.mipmap.article_next);
            } else {
                binding.tvNext.setTextColor(getResources().getColor(R.color.article_next_normal));
                binding.ivNext.setImageResource(R.mipmap.article_next);
            }
        } else {
            if (nightMode) {
                binding.tvNext.setTextColor(getResources().getColor(R.color.article_no_next_dark));
                binding.ivNext.setImageResource(R.mipmap.no_next_night);
            } else {
                binding.tvNext.setTextColor(getResources().getColor(R.color.article_no_next_normal));
                binding.ivNext.setImageResource(R.mipmap.no_next_normal);
            }
        }
    }

    @Override
    public void showArticle(ArticleApi article, int position) {
        this.position = position;
        this.article = article;
        binding.setArticle(article);
        if (this.article.getFaved() == 1) {
            popupBinding.tvCollect.setText("已收藏");
        } else {
            popupBinding.tvCollect.setText("收藏");
        }
        // The author gets the move and edit rows and a 320 dp popup. Other users get a 210 dp
        // popup, and the reprint row's text changes between the two cases.
        if (UserSession.isLogin() && (article.getAuthor() != null) && article.getAuthor().getId().equals(UserSession.LOGIN_USER.getId())) {
            popupBinding.llMove.setVisibility(View.VISIBLE);
            popupBinding.llEdit.setVisibility(View.VISIBLE);
            popupBinding.tvReprint.setText("投稿");
            settingPopup.setHeight(DensityUtil.toPixel(this,320));
        } else {
            popupBinding.llMove.setVisibility(View.GONE);
            popupBinding.llEdit.setVisibility(View.GONE);
            settingPopup.setHeight(DensityUtil.toPixel(this,210));
            popupBinding.tvReprint.setText("转载");
        }
    }


    public void setPresenterImpl(ArticleContract.Presenter presenter) {
    }


    /**
     * Updates counts locally without waiting for a server total. The stared value goes 0 to 1 or 1
     * to 0, and the praise and author star counts move by one in the same direction.
     */
    @Override
    public void togglePraise() {
        article.setStared(1 - article.getStared());
        if (article.getStared() == 1) {
            article.setPraiseCount(article.getPraiseCount() + 1);
            if (article.getAuthor() != null) {
                article.getAuthor().setStarCount(article.getAuthor().getStarCount() + 1);
            }
            binding.ivPraise.setImageResource(R.drawable.article_praise_checked);
        } else {
            article.setPraiseCount(article.getPraiseCount() - 1);
            if (article.getAuthor() != null) {
                article.getAuthor().setStarCount(article.getAuthor().getStarCount() - 1);
            }
            binding.ivPraise.setImageResource(R.drawable.article_praise);
        }
        binding.setArticle(article);
        // Only the scrolling fragment gets the new praise state here.
        if (currentFragment instanceof ArticleFragment) {
            ((ArticleFragment) currentFragment).updatePraise(article.getStared(), article.getPraiseCount());
        }
    }

    @Override
    public void onCollectResult(boolean faved) {
        if (faved) {
            ToastUtil.getToastError("收藏成功", this);
            article.setFaved(1);
            popupBinding.tvCollect.setText("已收藏");
        } else {
            ToastUtil.getToastError("取消收藏成功", this);
            popupBinding.tvCollect.setText("收藏");
            article.setFaved(0);
        }
    }


    private void registerBatteryReceiver() {
        // Draws the clock once before registering, because time-tick broadcasts arrive only when
        // the minute changes.
        updateClock();
        batteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Because the battery-changed broadcast is sticky, registering normally delivers the
        // current level at once.
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(batteryReceiver);
    }

    /**
     * One receiver serves both the clock and the battery; it is an inner class, so it updates the
     * activity's views and fields directly.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateClock();
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // With a missing level the display falls back to 0, and with a missing scale to
                // 100. Level 45 at scale 100 shows "45%" through integer arithmetic.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                binding.tvBattery.setText(level * 100 / scale + "%");
                batteryLevel = level;
                if (nightMode) {
                    updateDarkBattery(level);
                } else {
                    updateBattery(level);
                }
            }

        }
    }


    /**
     * Chooses the dark battery icon by level divided by 10, using integer division. 0–9 gives
     * full8, each step up to 60–69 gives one lower number, 70–89 give full1, and 90 or more gives
     * the plain full icon.
     */
    private void updateDarkBattery(int level) {
        switch (level / 10) {
            case 1: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full7);
                break;
            }
            case 2: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full6);
                break;
            }
            case 3: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full5);
                break;
            }
            case 4: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full4);
                break;
            }
            case 5: {
                binding.ivBattery.setImageResource(R.mipmap.dark_batter_full3);
                break;
            }
            case 6: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full2);
                break;
            }
            case 7:
            case 8: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full1);
                break;
            }
            case 0: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full8);
                break;
            }
            default: {
                binding.ivBattery.setImageResource(R.mipmap.dark_battery_full);
                break;
            }
        }
    }

    /**
     * Light-theme version of updateDarkBattery with the same bands: for example 45 gives 4 and
     * full4, and 100 gives 10 and the plain full icon.
     */
    private void updateBattery(int level) {
        switch (level / 10) {
            case 1: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full7);
                break;
            }
            case 2: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full6);
                break;
            }
            case 3: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full5);
                break;
            }
            case 4: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full4);
                break;
            }
            case 5: {
                binding.ivBattery.setImageResource(R.mipmap.batter_full3);
                break;
            }
            case 6: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full2);
                break;
            }
            case 7:
            case 8: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full1);
                break;
            }
            case 0: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full8);
                break;
            }
            default: {
                binding.ivBattery.setImageResource(R.mipmap.battery_full);
                break;
            }
        }
    }

    /**
     * Shows a 12-hour time with AM or PM. Calendar.HOUR runs 0–11, so 00:05 shows as "12:05 AM"
     * and 14:07 as "2:07 PM".
     */
    private void updateClock() {
        long timeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int hour = calendar.get(Calendar.HOUR);
        int amPm = calendar.get(Calendar.AM_PM);
        int minute = calendar.get(Calendar.MINUTE);
        String label = (amPm == Calendar.AM) ? "AM" : "PM";
        // 12 小时制下 0 点显示为 12，分钟补足两位
        binding.tvTime.setText((hour == 0 ? 12 : hour) + ":" + (minute < 10 ? "0" : "") + minute + " " + label);
    }

}
