/*
 * Hosts the four bottom tabs (recommend, find, messages, person) in one container. Each fragment
 * is added once, on first use, and later switches only hide the current fragment and show the
 * target. At startup the activity shows a permission dialog, binds the layout, puts the find
 * fragment in as the initial current fragment and registers a receiver for badge updates. It then
 * picks a tab from the launching intent's data string, and onNewIntent repeats that choice. The
 * messages tab and the write button need a logged-in user; otherwise they show a login dialog
 * whose callback finishes the action. The unread badge is recomputed at startup, on activity
 * results and on "message" or "chat" broadcasts.
 */
package com.orange.maichong.pages.mainpage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.app.AppInitializer;
import com.orange.maichong.base.BaseAppCompatActivity;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityMainBinding;
import com.orange.maichong.settings.PrefUtils;
import com.orange.maichong.util.StartupChecker;
import db.MsgCountDao;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.util.ActivityHelper;
import utils.OauthUtil;
import com.orange.maichong.util.AlertUtils;
import com.orange.maichong.util.CacheUtils;
import utils.ToastUtil;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.PermissionDialog;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Always holds the fragment shown last. switchFragment hides it before showing the next one,
     * so it must be set before the first switch, which initFragments does.
     */
    public Fragment currentFragment;//当前显示的Fragment
    private RecommendFragment recommendFragment;
    private FindFragment findFragment;
    private NoticeFragment noticeFragment;
    private PersonFragment personFragment;
    /**
     * A shared field that each method overwrites with a freshly begun transaction before
     * committing.
     */
    private FragmentTransaction fragmentTransaction;
    private ActivityMainBinding binding;
    private MessageReceiver messageReceiver;
    /**
     * Time of the last back press that only showed the exit toast; it stays zero until the first
     * press.
     */
    private long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is built right away, while the storage permission request waits for the
        // dialog's callback.
        PermissionDialog.show(this, this::onPermissionGranted);
        initPage(savedInstanceState);
    }

    final void onPermissionGranted() {
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        AppInitializer.init(this);
        // AppInitializer.init runs before this check whatever the permission state, and the
        // request is made only while the permission is missing.
        if (AlertUtils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private void initPage(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setClick(this);
        initToolbar();
        initListener();
        initFragments(savedInstanceState);
        registerMessageReceiver();
        updateMessageBadge();
        // The digits are checked in the order 2, 3, 4, 1. A data string such as "tab3" picks tab
        // 3, one containing both 2 and 3 picks tab 2, and a null or digit-free string falls back
        // to tab 1.
        String targetTab = getIntent().getDataString();
        if (targetTab != null && targetTab.contains("2")) {
            selectTab(2);
        } else if (targetTab != null && targetTab.contains("3")) {
            selectTab(3);
        } else if (targetTab != null && targetTab.contains("4")) {
            selectTab(4);
        } else if (targetTab != null && targetTab.contains("1")) {
            selectTab(1);
        } else {
            selectTab(1);
        }

        StartupChecker.check(this, false);
        // A stored draft marker other than "0" shows the upload tip once: the marker is reset to
        // "0" right away, and the tip is hidden after 5 seconds.
        if (CacheUtils.get("uniquedraft") != null && !CacheUtils.get("uniquedraft").equals("0")) {
            ToastUtil.showUploadTip(CacheUtils.get("uploadtype"), CacheUtils.get("uniquedraft"), this, binding.uploadTip);
            binding.uploadTip.setVisibility(View.VISIBLE);
            CacheUtils.put("uniquedraft", "0");
            new Handler().postDelayed(this::hideUploadTip, 5000);
        }
    }

    final void hideUploadTip() {
        binding.uploadTip.setVisibility(View.GONE);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String targetTab = intent.getDataString();
        // Uses the same digit order as initPage but without the explicit "1" case, which lands on
        // the same default, tab 1.
        if (targetTab != null && targetTab.contains("2")) {
            selectTab(2);
        } else if (targetTab != null && targetTab.contains("3")) {
            selectTab(3);
        } else if (targetTab != null && targetTab.contains("4")) {
            selectTab(4);
        } else {
            selectTab(1);
        }
    }

    private void initToolbar() {
    }

    @Override
    public void initListener() {
        // Both the binding's dark flag and the write-button icon come from the stored theme.
        binding.setDark(ThemeUtils.getTheme(this).equals(Theme.DARK));
        if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
            binding.ivWrite.setImageResource(R.mipmap.hu_dark);
        } else {
            binding.ivWrite.setImageResource(R.mipmap.hu);
        }
    }

    public void setDarkMode(boolean toDark) {
        binding.setDark(toDark);
        // Pushes the new theme to whichever fragments already exist; the find and notice fragments
        // read the stored theme when they later create their views.
        if (recommendFragment != null)
            recommendFragment.applyTheme(toDark);
        if (findFragment != null)
            findFragment.setDarkTheme(toDark);
        if (noticeFragment != null)
            noticeFragment.setDarkTheme(toDark);
        if (toDark) {
            binding.ivWrite.setImageResource(R.mipmap.hu_dark);
        } else {
            binding.ivWrite.setImageResource(R.mipmap.hu);
        }
        ActivityHelper.refreshTheme(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用 super，不保存实例状态
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results requested through a fragment's startActivityForResult, such as NoticeFragment's,
        // also pass through here, so returning from a message screen refreshes the badge.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        updateMessageBadge();
        if (recommendFragment != null)
            recommendFragment.onActivityResult(requestCode, resultCode, data);
        if (personFragment != null)
            personFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取未读私信消息
     */
    private int getUnreadCount() {
        if (UserSession.LOGIN_USER != null) {
            // Returns the unread private message count for the logged-in user, or 0 when nobody is
            // logged in.
            return new TalkListDao(this).getUnreadCount(UserSession.LOGIN_USER.getId());
        } else {
            return 0;
        }
    }

    /**
     * 刷新Badge
     */
    public void updateMessageBadge() {
        // Once the notice fragment exists, its refreshCounts updates its own labels and returns
        // the total, or 0 while it has no view yet; before that, the same four counts are read
        // directly. For example, 3 notices, 1 comment, 2 contributions and 4 unread messages give
        // 10, and any total above 99 shows as 99+.
        int totalBadge = 0;
        if (noticeFragment != null) {
            totalBadge += noticeFragment.refreshCounts();
        } else {
            totalBadge += MsgCountDao.getNoticeCount(this);
            totalBadge += MsgCountDao.getCommentCount(this);
            totalBadge += MsgCountDao.getContributeCount(this);
            totalBadge += getUnreadCount();
        }
        if (totalBadge > 0) {
            binding.tvBadge.setVisibility(View.VISIBLE);
            if (totalBadge > 99) {
                binding.tvBadge.setText("99+");
            } else {
                binding.tvBadge.setText(totalBadge + "");
            }
        } else {
            binding.tvBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化默认选择的Fragment
     */
    private void initFragments(Bundle bundle) {
        // A freshly begun transaction is empty, so the add path depends only on whether a saved
        // bundle was passed; otherwise the container content is replaced.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        findFragment = new FindFragment();
        if (bundle == null && fragmentTransaction.isEmpty()) {
            addFragment(findFragment);
        } else {
            fragmentTransaction.replace(R.id.ll_main_contain, findFragment);
            fragmentTransaction.commit();
        }
        // Find becomes the current fragment before any switch, so the first selectTab has a
        // fragment to hide.
        this.currentFragment = findFragment;
    }

    /**
     * 初始化个人页Fragment
     */
    private void showPersonFragment() {
        // Only later visits call loadPersonData; the first visit just adds the fragment.
        if (personFragment == null) {
            personFragment = new PersonFragment();
            addFragment(personFragment);
        } else {
            personFragment.loadPersonData();
        }
        switchFragment(personFragment);
    }

    /**
     * 初始化通知Fragment
     */
    private void showNoticeFragment() {
        if (noticeFragment == null) {
            noticeFragment = new NoticeFragment();
            addFragment(noticeFragment);
        }
        switchFragment(noticeFragment);
        // The dot shows only the first time this tab is opened. markShown then records the key
        // noticePb, which is also stored as the dot's tag.
        if (PrefUtils.isFirstTime(this, "noticePb")) {
            binding.noticeDot.setVisibility(View.VISIBLE);
        } else {
            binding.noticeDot.setVisibility(View.GONE);
        }
        binding.noticeDot.setTag("noticePb");
        PrefUtils.markShown(this, "noticePb");
    }

    /**
     * 初始化发现Fragment
     */
    private void showFindFragment() {
        if (findFragment == null) {
            findFragment = new FindFragment();
            addFragment(findFragment);
        }
        switchFragment(findFragment);
    }

    /**
     * 初始化推荐Fragment
     */
    private void showRecommendFragment() {
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            addFragment(recommendFragment);
        }
        switchFragment(recommendFragment);
        // Login state is refreshed on every visit to this tab.
        refreshRecommend();
        if (PrefUtils.isFirstTime(this, "mainPb")) {
            binding.mainDot.setVisibility(View.VISIBLE);
        } else {
            binding.mainDot.setVisibility(View.GONE);
        }
        binding.mainDot.setTag("mainPb");
        PrefUtils.markShown(this, "mainPb");
    }

    private void addFragment(Fragment fragment) {
        // Exceptions from add or commit are swallowed, and the caller goes on to switchFragment
        // either way.
        try {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_main_contain, fragment);
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    private void switchFragment(Fragment targetFragment) {
        // Any visible upload tip is hidden on every tab switch.
        binding.uploadTip.setVisibility(View.GONE);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(currentFragment);
        currentFragment = targetFragment;
        fragmentTransaction.show(currentFragment);
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long mnow = System.currentTimeMillis();
            //两次点击间隔在2000毫秒以内就退出
            if (mnow - lastBackPressTime < 2000) {
                finish();
            } else {
                lastBackPressTime = mnow;
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
                // Returning false without calling super keeps this first press from closing the
                // activity.
                return false;
            }
        }
        // After finish on the second press, the key event also reaches super.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册接收器
     */
    private void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("message");
        filter.addAction("chat");
        // Stays registered for the activity's lifetime and is unregistered in onDestroy.
        registerReceiver(messageReceiver, filter);
    }

    /**
     * 刷新数字的接收器
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("message") || intent.getAction().equals("chat")) {
                updateMessageBadge();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 刷新推荐页面
     */
    public void refreshRecommend() {
        if (recommendFragment != null) {
            recommendFragment.updateLoginState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The upload tip never survives a pause.
        binding.uploadTip.setVisibility(View.GONE);
    }

    /**
     * 切换到指定的选项卡
     */
    public void selectTab(int tabIndex) {
        binding.ivMainMain.setImageResource(R.mipmap.main_home);
        binding.ivMainFind.setImageResource(R.mipmap.main_find);
        binding.ivMainMessage.setImageResource(R.mipmap.main_message);
        binding.ivMainPerson.setImageResource(R.mipmap.main_person);
        // Every icon is reset first, and only the selected tab's icon is set to checked. Unknown
        // indices leave all four unchecked and the shown fragment unchanged.
        switch (tabIndex) {
            case 1:
                showRecommendFragment();
                binding.ivMainMain.setImageResource(R.mipmap.main_home_checked);
                break;
            case 2:
                showFindFragment();
                binding.ivMainFind.setImageResource(R.mipmap.main_find_checked);
                break;
            case 3:
                if (UserSession.isLogin()) {
                    showNoticeFragment();
                    binding.ivMainMessage.setImageResource(R.mipmap.main_message_checked);
                } else {
                    // Without login the fragment is not switched here; showMessageTab runs later
                    // as the dialog's callback.
                    LoginDialog.show(this, this::showMessageTab);
                }
                break;
            case 4:
                showPersonFragment();
                binding.ivMainPerson.setImageResource(R.mipmap.main_person_checked);
                break;
            default:
                break;
        }
    }

    final void showMessageTab() {
        showNoticeFragment();
        binding.ivMainMessage.setImageResource(R.mipmap.main_message_checked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_write) {
            if (UserSession.isLogin()) {
                startActivity(new Intent(this, ArticleWritingActivity.class));
            } else {
                LoginDialog.show(this, this::openArticleWriting);
            }
        } else {
            // When a logged-out user taps messages, the icons stay as they are while the login
            // dialog is open; resetTabs updates them if the callback runs.
            if (UserSession.isLogin() || view.getId() != R.id.iv_main_message) {
                binding.ivMainMain.setImageResource(R.mipmap.main_home);
                binding.ivMainFind.setImageResource(R.mipmap.main_find);
                binding.ivMainMessage.setImageResource(R.mipmap.main_message);
                binding.ivMainPerson.setImageResource(R.mipmap.main_person);
            }
            switch (view.getId()) {
                case R.id.iv_main_main:
                    showRecommendFragment();
                    binding.ivMainMain.setImageResource(R.mipmap.main_home_checked);
                    break;
                case R.id.iv_main_find:
                    showFindFragment();
                    binding.ivMainFind.setImageResource(R.mipmap.main_find_checked);
                    break;
                case R.id.iv_main_message:
                    if (UserSession.isLogin()) {
                        showNoticeFragment();
                        binding.ivMainMessage.setImageResource(R.mipmap.main_message_checked);
                    } else {
                        LoginDialog.show(this, this::resetTabs);
                    }
                    break;
                case R.id.iv_main_person:
                    showPersonFragment();
                    binding.ivMainPerson.setImageResource(R.mipmap.main_person_checked);
                    break;
                default:
                    break;
            }
        }
    }

    final void openArticleWriting() {
        startActivity(new Intent(this, ArticleWritingActivity.class));
    }

    /**
     * Does the same as showMessageTab but also unchecks the other icons, because onClick left them
     * untouched in this case.
     */
    final void resetTabs() {
        binding.ivMainMain.setImageResource(R.mipmap.main_home);
        binding.ivMainFind.setImageResource(R.mipmap.main_find);
        binding.ivMainMessage.setImageResource(R.mipmap.main_message);
        binding.ivMainPerson.setImageResource(R.mipmap.main_person);
        showNoticeFragment();
        binding.ivMainMessage.setImageResource(R.mipmap.main_message_checked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerMessageReceiver.
        unregisterReceiver(messageReceiver);
    }
}
