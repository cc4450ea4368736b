/*
 * Drives the phone registration page under Robolectric, reaching it the way a user does: through
 * the login page's register link, with the server reached through Harness. Each test must call
 * openFromLoginPage first, because it stores the page's controller in opened and close tears that
 * controller down after the test. sendCode asks the server for an SMS code and reads it back, and
 * fill types the whole form. The tests check the form checks, a wrong code, an already registered
 * phone, and what a successful registration leaves behind with and without a nickname.
 */
package com.orange.maichong.pages.phoneregisterpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.pages.edituserpage.EditUserActivity;
import com.orange.maichong.settings.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterActivityTest {

    /**
     * Set only by openFromLoginPage; if a test never calls it, close fails on null.
     */
    private ActivityController<PhoneRegisterActivity> opened;

    /** Closes the page, so its countdown ends with the test. */
    @After
    public void close() {
        opened.pause().stop().destroy();
    }

    /** The register page as the login page's register link opens it. */
    PhoneRegisterActivity openFromLoginPage() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGIN", true);
        LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginPage.findViewById(com.orange.garlalor.R.id.tv_register).performClick();
        Intent intent = shadowOf(loginPage).getNextStartedActivity();
        // Fails early if the register link starts any other screen, before the wrong activity is
        // built.
        assertEquals(PhoneRegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The register page is built from the very intent the login page produced, extras
        // included, so it sees the same input as in the app.
        opened = Robolectric.buildActivity(PhoneRegisterActivity.class, intent).setup();
        return opened.get();
    }

    /**
     * Writes the four inputs straight through the page's view binding; an empty nickname leaves
     * extraInput blank.
     */
    static void fill(PhoneRegisterActivity page, String phone, String code, String password, String nickname) {
        page.binding.phoneInput.setText(phone);
        page.binding.snsCodeInput.setText(code);
        page.binding.passwordInput.setText(password);
        page.binding.extraInput.setText(nickname);
    }

    /** Asks for a code as the page does; answers the code the server sent. */
    static String sendCode(PhoneRegisterActivity page, String phone) {
        page.binding.phoneInput.setText(phone);
        page.binding.sendSnsText.performClick();
        // The button reading the 60-second countdown label shows the request went through, so the
        // code can then be read back for this phone.
        Harness.await(() -> page.binding.sendSnsText.getText().toString().equals("已发送(60)S"));
        return Harness.smsCode(phone);
    }

    @Test
    public void registersWithTheSmsCodeTheServerSent() {
        PhoneRegisterActivity page = openFromLoginPage();
        String phone = "13900000011";
        String code = sendCode(page, phone);

        // Chooses a code that differs from the real one: if the server sent 0000 the test types
        // 1111, otherwise 0000.
        fill(page, phone, code.equals("0000") ? "1111" : "0000", "secret", "");
        page.binding.completeView.performClick();
        Harness.await(() -> "验证码错误".equals(Harness.toast()));
        assertFalse(UserSession.isLogin());

        page.binding.snsCodeInput.setText(code);
        page.binding.completeView.performClick();
        // Registration finishing the page is the signal the session has been set up.
        Harness.await(page::isFinishing);
        assertTrue(UserSession.isLogin());
        String id = UserSession.LOGIN_USER.getId();
        assertEquals("", UserSession.LOGIN_USER.getNickname());
        // the login page (opened by the prompt) passes the result on; a user with no nickname fills in the profile
        assertEquals(26, shadowOf(page).getResultCode());
        assertEquals(EditUserActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the server keeps the password the page sent: the login page logs in with it
        UserSession.logout(page);
        // Logging in with the same phone and "secret" gives back the same user id, so the stored
        // password is the one typed on the page.
        Harness.login(phone, "secret");
        assertEquals(id, UserSession.LOGIN_USER.getId());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        PhoneRegisterActivity page = openFromLoginPage();
        // Alpha 0.5 marks the complete button as not ready; a 5-character password keeps it so,
        // and 6 characters raise it to 1.
        assertEquals(0.5f, page.binding.completeView.getAlpha(), 0f);
        fill(page, "13900000012", "1234", "12345", "");
        assertEquals(0.5f, page.binding.completeView.getAlpha(), 0f);
        // Even while dimmed, a click still runs the check and shows the password error at once,
        // with no wait for the server.
        page.binding.completeView.performClick();
        assertEquals(page.getString(R.string.err_password), Harness.toast());
        page.binding.passwordInput.setText("123456");
        assertEquals(1f, page.binding.completeView.getAlpha(), 0f);

        // a registered phone is refused, whatever code comes with it
        page.binding.snsCodeInput.setText(sendCode(page, "13800000001"));
        page.binding.completeView.performClick();
        // The server's answer for a taken phone comes back as a toast, and the user stays logged
        // out.
        Harness.await(() -> "该手机号已注册".equals(Harness.toast()));
        assertFalse(UserSession.isLogin());
    }

    @Test
    public void aNicknameGivenHereSkipsTheProfilePage() {
        PhoneRegisterActivity page = openFromLoginPage();
        String phone = "13900000013";
        // A nickname typed here is saved with the new user, so no EditUserActivity is started
        // afterwards.
        fill(page, phone, sendCode(page, phone), "secret", "新来的");
        page.binding.completeView.performClick();
        Harness.await(page::isFinishing);
        assertEquals("新来的", UserSession.LOGIN_USER.getNickname());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
