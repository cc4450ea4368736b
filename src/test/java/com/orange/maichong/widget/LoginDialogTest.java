/*
 * Drives the login prompt that guards writing, end to end through the real activities and the
 * shared UserSession. Tapping write while logged out shows a dialog instead of starting an
 * activity. A login button in that dialog starts a login page for a result, and only a successful
 * result closes the dialog and opens the writing page. The second test follows the weixin button
 * through a nickname dialog on first login and then a silent re-login. Session state carries
 * across steps within a test, which is why the repeat is preceded by logout.
 */
package com.orange.maichong.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.settings.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void writingWhileLoggedOutAsksForALoginThenGoesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_write).performClick();
        // The dialog is shown through posted work, so the main looper has to run before it can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Nothing has been started: the prompt stands in for the writing page.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // backing out of the login page goes nowhere; the prompt stays
        prompt.findViewById(R.id.iv_login_phone).performClick();
        // The login page, started for a result, is answered with RESULT_CANCELED.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(prompt.isShowing());
        // The for-result start also sits in the plain started-activity queue; popping it shows the
        // login page was the only thing started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        prompt.findViewById(R.id.iv_login_phone).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The login page is built from the very intent the main screen sent, so it sees whatever
        // that intent carries.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) page.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) page.findViewById(R.id.et_login_password)).setText("123456");
        page.findViewById(R.id.tv_login).performClick();
        // Login runs asynchronously, so the test waits until the page has finished itself.
        Harness.await(page::isFinishing);
        assertTrue(UserSession.isLogin());

        // the login page's answer reaches the screen that asked
        shadowOf(main).receiveResult(login.intent, shadowOf(page).getResultCode(), null);
        assertFalse(prompt.isShowing());
        // A successful result closes the prompt and continues to the writing page.
        assertEquals(ArticleWritingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeixinLoginFromThePromptComesBackToTheSameAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.iv_login_weixin).performClick();
        // a new account, whose WeChat name is taken (seed user 5's): the panel asks for another
        Harness.await(() -> ShadowDialog.getLatestDialog() != prompt);
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.et_feedback)).setText("满月");
        nickname.findViewById(R.id.tv_sure).performClick();
        Harness.await(UserSession::isLogin);
        // The id is kept so the re-login can be checked against the same account.
        String id = UserSession.LOGIN_USER.getId();
        assertFalse(prompt.isShowing());
        assertEquals(ArticleWritingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged out, the same WeChat account logs in again: that user, no nickname asked
        UserSession.logout(main);
        main.findViewById(R.id.iv_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.iv_login_weixin).performClick();
        Harness.await(UserSession::isLogin);
        // The same account comes back with its chosen nickname.
        assertEquals(id, UserSession.LOGIN_USER.getId());
        assertEquals("满月", UserSession.LOGIN_USER.getNickname());
        assertFalse(again.isShowing());
        // No new dialog appeared after the prompt, so the nickname step was skipped.
        assertEquals(again, ShadowDialog.getLatestDialog());
    }
}
