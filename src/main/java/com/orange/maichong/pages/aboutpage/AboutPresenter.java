/*
 * Drives the about screen. start puts the installed version name into the data binding. The two
 * actions open links through IntentUtils: one from a string resource and one a market URI built
 * from this package's name.
 */
package com.orange.maichong.pages.aboutpage;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.orange.maichong.R;
import com.orange.maichong.databinding.ActivityAboutBinding;
import com.orange.maichong.util.IntentUtils;

public class AboutPresenter implements AboutContract.AboutInfo {

    private final Activity activity;
    private final ActivityAboutBinding binding;

    public AboutPresenter(AboutContract.AboutView view, ActivityAboutBinding binding) {
        // The view passed in must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) view;
        this.binding = binding;
    }

    @Override
    public void start() {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app asks about its own package, so this branch is only a fallback: the label
            // then shows an empty version instead of failing.
            version = "";
        }
        binding.setVersion(activity.getString(R.string.about_version, version));
    }

    @Override
    public void openBeginnerGuide() {
        IntentUtils.openLink(activity, activity.getString(R.string.beginner_guide_url));
    }

    @Override
    public void giveScore() {
        IntentUtils.openLink(activity, "market://details?id=" + activity.getPackageName());
    }
}
