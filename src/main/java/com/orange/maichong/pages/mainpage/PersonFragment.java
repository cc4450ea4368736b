/*
 * Shows the personal page: a pull-to-refresh scroll view bound to the logged-in user, a dark-theme
 * switch, and entries whose clicks go to a PersonPresenterImpl created in initView. onCreateView
 * binds the layout, builds the presenter and listeners, then sets the refresh mode from the login
 * state. Pull-down and login callbacks ask the presenter to reload, and the presenter ends the
 * spinner through stopRefreshing. Theme changes are saved through ThemeUtils and pushed both to
 * the binding and to MainActivity.
 */
package com.orange.maichong.pages.mainpage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseFragment;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.FragmentPersonBinding;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.widget.FindScrollView;
import com.orange.maichong.widget.LoginDialog;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

public class PersonFragment extends BaseFragment implements View.OnClickListener, PersonContract.View {
    private View rootView;
    /**
     * Created in initView rather than through setPresenter, which ignores its argument.
     */
    private PersonContract.Presenter presenter;
    private FragmentPersonBinding binding;

    @Override
    public void setPresenter(PersonContract.Presenter presenter) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, container, false);
        binding = (FragmentPersonBinding) DataBindingUtil.bind(rootView);
        binding.setClick(this);
        // initView sets pull-from-start unconditionally, so updateRefreshMode must follow it to
        // disable pulling when nobody is logged in.
        initView();
        updateRefreshMode();
        return rootView;
    }

    @Override
    public void initView() {
        presenter = new PersonPresenterImpl(getActivity(), this);
        binding.personScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<FindScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FindScrollView> findScrollViewPullToRefreshBase) {
                presenter.loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FindScrollView> findScrollViewPullToRefreshBase) {

            }
        });
        binding.personScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The switch is set to the stored theme before its listener is attached, so this initial
        // state neither saves the theme again nor calls applyTheme.
        binding.themeSwitch.setChecked(ThemeUtils.getTheme(getActivity()).equals(Theme.DARK));
        binding.setDark(ThemeUtils.getTheme(getActivity()).equals(Theme.DARK));
        binding.themeSwitch.setOnCheckedChangeListener(this::onThemeSwitched);
    }

    private void onThemeSwitched(CompoundButton view, boolean isChecked) {
        ThemeUtils.saveTheme(getActivity(), isChecked ? Theme.DARK : Theme.NORMAL);
        applyTheme(isChecked);
    }

    @Override
    public void initData() {

    }

    @Override
    public void updateRefreshMode() {
        binding.setUser(UserSession.LOGIN_USER);
        // executePendingBindings pushes the new user into the views immediately rather than on the
        // next frame.
        binding.executePendingBindings();
        if (!UserSession.isLogin()) {
            binding.personScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else {
            binding.personScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * This may be called before onCreateView has created the presenter; in that case it does
     * nothing.
     */
    public void loadPersonData() {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 20 reloads the data and re-evaluates the refresh mode, 210 switches
        // MainActivity to tab 1, and 112 updates the mode only when a user is now logged in; other
        // codes are ignored.
        if (resultCode == 20) {
            presenter.loadData();
            updateRefreshMode();
        }
        else if (resultCode == 210) {
            MainActivity activity = (MainActivity) getActivity();
            activity.selectTab(1);
        }
        else if (resultCode == 112) {
            if (UserSession.isLogin()) {
                updateRefreshMode();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter exists by now because onCreateView runs before onResume.
        presenter.resume();
    }

    public void applyTheme(boolean isDark) {
        binding.setDark(isDark);
        ((MainActivity) getActivity()).setDarkMode(isDark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_person_not_login:
                // After a login through the dialog, reloadData refreshes the page.
                LoginDialog.show(getActivity(), this::reloadData);
                break;
            case R.id.rl_person_my_collection:
                presenter.openMyCollections();
                break;
            case R.id.rl_person_my_magazine:
                presenter.openMyMagazines();
                break;
            case R.id.rl_serial_cache:
                presenter.openSerialCache();
                break;
            case R.id.rl_match_go:
                presenter.openMatchPage();
                break;
            case R.id.rl_person_my_article:
                presenter.openMyArticles();
                break;
            case R.id.rl_person_my_draft:
                presenter.openMyDrafts();
                break;
            case R.id.rl_person_timeline:
                presenter.openTimeline();
                break;
            case R.id.rl_person_web:
                presenter.openWeb();
                break;
            case R.id.iv_person_option:
                presenter.openOptions();
                break;
            default:
        }
    }

    final void reloadData() {
        presenter.loadData();
    }

    @Override
    public void stopRefreshing() {
        binding.personScrollView.onRefreshComplete();
    }
}
