/*
 * Follows the agreement link of the login prompt, shown over a bare activity, into
 * AgreementActivity. It also opens the privacy page directly. On each page it awaits a TextView
 * whose text contains a known phrase of that document.
 */
package com.orange.maichong.pages.agreementpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.personinfoprotectpage.PersonInfoProtectActivity;
import com.orange.maichong.widget.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /** Whether a TextView under the view shows the given words. */
    static boolean shows(View view, String words) {
        // Depth-first search that stops at the first match. Visibility is not checked, so hidden
        // TextViews count as shown too.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theLoginPromptLinksTheAgreementAndThePrivacyPageShowsThePolicy() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialog.show(screen, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The main looper is idled after the dialog is shown and before the link inside it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        prompt.findViewById(R.id.tv_xieyi).performClick();
        // The link click starts the agreement page, which is then built from that intent rather
        // than opened directly.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        View content = agreement.findViewById(android.R.id.content);
        // The phrase is awaited rather than checked once after setup, so text that appears later
        // is still found.
        Harness.await(() -> shows(content, "用户以手机号注册"));

        PersonInfoProtectActivity policy = Robolectric.buildActivity(PersonInfoProtectActivity.class).setup().get();
        View policyContent = policy.findViewById(android.R.id.content);
        // The privacy page needs no prompt. It is built without an intent and checked the same
        // way.
        Harness.await(() -> shows(policyContent, "注册和登录时收集手机号"));
    }
}
