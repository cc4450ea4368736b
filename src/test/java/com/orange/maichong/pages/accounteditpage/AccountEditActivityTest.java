/*
 * Drives the account settings page against the test server. The cases bind a phone by SMS code to
 * user 5, whose only login is WeChat; refuse a wrong code; unbind a platform only after the
 * confirm dialog, but never the last way to log in; and log in by QQ into the phone account QQ was
 * bound to. Sessions come either from writing a token and a user into UserSession or from
 * Harness.login. Each next screen is built from the intent the previous screen started.
 */
package com.orange.maichong.pages.accounteditpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.bindphonepage.BindPhoneActivity;
import com.orange.maichong.pages.optionpage.OptionActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest {

    /**
     * The session a WeChat login gives the seed's WeChat-only user 5 (no phone), stored as the
     * login panel stores one: the sign-in stand-in grants this device's own WeChat account, not
     * user 5's.
     */
    private static void loginWithWeixin() {
        Application app = RuntimeEnvironment.getApplication();
        String token = "wechat-session-5";
        // Fetches user 5 from the server with the WeChat token and parses the answer's data field
        // as a User. Both token and user are then saved, so every page built afterwards sees that
        // session.
        User user = JSON.parseObject(Harness.answer(ApiClient.apiService.getUserInfo(token, "5")).getString("data"), User.class);
        UserSession.saveToken(app, token);
        UserSession.saveLoginUser(app, user);
    }

    /** The accounts page, from the settings' "账号设置". */
    private static AccountEditActivity open() {
        // The accounts page is reached by clicking the settings screen's account row rather than
        // being built directly. This also checks that the row starts AccountEditActivity.
        OptionActivity settings = Robolectric.buildActivity(OptionActivity.class).setup().get();
        settings.findViewById(R.id.tv_account).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountEditActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AccountEditActivity.class, next).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhoneIsBoundBySmsCodeAndThenLogsIn() {
        loginWithWeixin();
        AccountEditActivity accounts = open();
        // The bind states come from the server after setup, so the WeChat state is awaited. The
        // phone state is read only after that.
        Harness.await(() -> text(accounts, R.id.tv_weixin_state).equals("已绑定"));
        assertEquals("未绑定", text(accounts, R.id.tv_phone_state));

        accounts.findViewById(R.id.ll_account_phone).performClick();
        Intent next = shadowOf(accounts).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000055");
        bind.findViewById(R.id.tv_send_sns).performClick();
        // A send button text starting with 已发送 shows the code request went out. Only after that
        // can Harness.smsCode return the code for this number.
        Harness.await(() -> text(bind, R.id.tv_send_sns).startsWith("已发送"));
        ((EditText) bind.findViewById(R.id.et_code)).setText(Harness.smsCode("13900000055"));
        ((EditText) bind.findViewById(R.id.et_password)).setText("abcdef");
        bind.findViewById(R.id.tv_complete).performClick();
        Harness.await(bind::isFinishing);
        // The bind page must finish with result code 226. That same code is then handed to the
        // accounts page.
        assertEquals(226, shadowOf(bind).getResultCode());

        // Robolectric does not carry results between separately built activities. The bind page's
        // result code and intent are therefore delivered to the accounts page by hand, and the
        // phone row then shows the bound number.
        shadowOf(accounts).receiveResult(next, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        Harness.await(() -> text(accounts, R.id.tv_phone_state).equals("13900000055"));

        // the phone and password log in now
        UserSession.logout(accounts);
        // Logging in with the new phone and password must yield user 5. This shows the bind
        // attached them to the existing WeChat user instead of creating another account.
        Harness.login("13900000055", "abcdef");
        assertEquals("5", UserSession.LOGIN_USER.getId());
    }

    @Test
    public void aWrongCodeBindsNothing() {
        loginWithWeixin();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000056");
        bind.findViewById(R.id.tv_send_sns).performClick();
        Harness.await(() -> text(bind, R.id.tv_send_sns).startsWith("已发送"));
        ((EditText) bind.findViewById(R.id.et_code)).setText("0000".equals(Harness.smsCode("13900000056")) ? "1111" : "0000");
        ((EditText) bind.findViewById(R.id.et_password)).setText("abcdef");
        // The code typed above is whichever of "0000" and "1111" differs from the code actually
        // sent, so it can never match by chance.
        bind.findViewById(R.id.tv_complete).performClick();
        Harness.await(() -> "验证码错误".equals(Harness.toast()));
        assertFalse(bind.isFinishing());
        // On a wrong code the page stays open, and the server's bind info still reports 0 for the
        // phone.
        assertEquals(0, Harness.answer(ApiClient.service.getBind(UserSession.TOKEN)).getJSONObject("data").getIntValue("phone"));
    }

    @Test
    public void aPlatformIsUnboundAfterConfirmingButNotTheLastWayToLogIn() {
        // The default test user has QQ bound, as awaited below, and the test expects the unbind to
        // go through for this user.
        Harness.login();
        AccountEditActivity accounts = open();
        Harness.await(() -> text(accounts, R.id.tv_qq_state).equals("已绑定"));
        accounts.findViewById(R.id.ll_account_qq).performClick();
        // Clicking the row only opens a confirm dialog; nothing changes until its confirm button
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbind_sure).performClick();
        Harness.await(() -> text(accounts, R.id.tv_qq_state).equals("未绑定"));
        assertEquals(0, Harness.answer(ApiClient.service.getBind(UserSession.TOKEN)).getJSONObject("data").getIntValue("qq"));

        UserSession.logout(accounts);
        // User 5 logs in only by WeChat, so the same confirmed unbind must be refused with a
        // toast, and the row keeps 已绑定.
        loginWithWeixin();
        AccountEditActivity only = open();
        Harness.await(() -> text(only, R.id.tv_weixin_state).equals("已绑定"));
        only.findViewById(R.id.ll_account_weixin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbind_sure).performClick();
        Harness.await(() -> "至少保留一种登录方式".equals(Harness.toast()));
        assertEquals("已绑定", text(only, R.id.tv_weixin_state));
    }

    @Test
    public void qqBoundToAPhoneAccountLogsIntoIt() {
        Harness.login("13800000002");
        AccountEditActivity accounts = open();
        // This phone user starts with QQ unbound. Clicking the row binds it without a confirm
        // dialog.
        Harness.await(() -> text(accounts, R.id.tv_qq_state).equals("未绑定"));
        accounts.findViewById(R.id.ll_account_qq).performClick();
        Harness.await(() -> text(accounts, R.id.tv_qq_state).equals("已绑定"));

        UserSession.logout(accounts);
        // After logout, the login page is built with the LOGIN extra, as when it is opened for a
        // sign-in. Its QQ button must then log into user 2, the account QQ was just bound to, and
        // finish with result code 26.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGIN", true);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        page.findViewById(R.id.iv_login_qq).performClick();
        Harness.await(page::isFinishing);
        assertEquals("2", UserSession.LOGIN_USER.getId());
        assertEquals(26, shadowOf(page).getResultCode());
    }
}
