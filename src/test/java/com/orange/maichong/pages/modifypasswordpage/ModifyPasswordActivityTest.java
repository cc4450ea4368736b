/*
 * Tests resetting a password with an SMS code, reached from the login page's "forgot password"
 * link. The first test sends a code, tries a wrong one, resets with the code the server sent, then
 * checks that the old password fails and the new one logs in. The second shows that an
 * unregistered number is refused only at the final step. Each test stores its page controller so
 * that the @After method can close the page.
 */
package com.orange.maichong.pages.modifypasswordpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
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
public class ModifyPasswordActivityTest {

    /**
     * Set by every test; close() dereferences it, so a new test must assign it.
     */
    private ActivityController<ModifyPasswordActivity> opened;

    /** Closes the page, so its countdown ends with the test. */
    @After
    public void close() {
        opened.pause().stop().destroy();
    }

    /**
     * Opens the login page with the "LOGIN" extra set to true.
     */
    static LoginActivity loginPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGIN", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void login(LoginActivity page, String password) {
        ((EditText) page.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) page.findViewById(R.id.et_login_password)).setText(password);
        page.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeTheServerSent() {
        LoginActivity loginPage = loginPage();
        loginPage.findViewById(R.id.tv_forget_pd).performClick();
        Intent intent = shadowOf(loginPage).getNextStartedActivity();
        opened = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup();
        ModifyPasswordActivity page = opened.get();

        page.binding.etPhone.setText("13800000001");
        page.binding.tvSendSns.performClick();
        // The button reads "已发送(60)S" once the code has been sent and the 60-second countdown
        // starts.
        Harness.await(() -> page.binding.tvSendSns.getText().toString().equals("已发送(60)S"));
        // Reads the code that the test server sent to this number.
        String code = Harness.smsCode("13800000001");
        // Picks whichever of "0000" and "1111" differs from the real code, so this code is always
        // wrong.
        page.binding.etSnsCode.setText(code.equals("0000") ? "1111" : "0000");
        page.binding.etPassword.setText("abcdef");
        page.binding.tvComplete.performClick();
        Harness.await(() -> "验证码错误".equals(Harness.toast()));

        page.binding.etSnsCode.setText(code);
        page.binding.tvComplete.performClick();
        Harness.await(page::isFinishing);
        assertEquals(page.getString(R.string.suc_modify_password), Harness.toast());

        // The old password no longer works, and the new one logs in as user "1".
        login(loginPage, "123456");
        Harness.await(() -> "密码错误".equals(Harness.toast()));
        assertFalse(UserSession.isLogin());
        login(loginPage, "abcdef");
        Harness.await(UserSession::isLogin);
        assertEquals("1", UserSession.LOGIN_USER.getId());
    }

    @Test
    public void anUnregisteredPhoneIsRefused() {
        opened = Robolectric.buildActivity(ModifyPasswordActivity.class).setup();
        ModifyPasswordActivity page = opened.get();
        page.binding.etPhone.setText("13900000021");
        page.binding.tvSendSns.performClick();
        // A code is still sent for a number that is not registered; the refusal comes only at the
        // final step.
        Harness.await(() -> Harness.smsCode("13900000021") != null);
        page.binding.etSnsCode.setText(Harness.smsCode("13900000021"));
        page.binding.etPassword.setText("abcdef");
        page.binding.tvComplete.performClick();
        Harness.await(() -> "该手机号未注册".equals(Harness.toast()));
        // The page stays open after the refusal.
        assertFalse(page.isFinishing());
    }
}
