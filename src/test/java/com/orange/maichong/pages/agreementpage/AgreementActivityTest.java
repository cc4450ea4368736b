package com.orange.maichong.pages.agreementpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

    /** The first TextView under the view whose text starts with the given words. */
    static String textStartingWith(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textStartingWith(((ViewGroup) view).getChildAt(i), start);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void theLoginPromptLinksTheAgreementAndThePrivacyPageShowsThePolicy() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialog.show(screen, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_xieyi).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        View content = agreement.findViewById(android.R.id.content);
        Harness.await(() -> textStartingWith(content, "用户协议") != null);

        PersonInfoProtectActivity policy = Robolectric.buildActivity(PersonInfoProtectActivity.class).setup().get();
        View policyContent = policy.findViewById(android.R.id.content);
        Harness.await(() -> textStartingWith(policyContent, "隐私政策") != null);
        assertEquals(true, textStartingWith(policyContent, "隐私政策").contains("手机号"));
    }
}
