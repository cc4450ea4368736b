package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.settings.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The login page as the login prompt opens it. */
    static LoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGIN", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void type(LoginActivity page, String phone, String password) {
        ((EditText) page.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_login_password)).setText(password);
        page.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyFieldIsCaughtByThePage() {
        LoginActivity page = open();
        type(page, "", "123456");
        assertEquals(page.getString(R.string.err_phone), Harness.toast());
        type(page, "13800000001", "");
        assertEquals(page.getString(R.string.err_password), Harness.toast());
        assertFalse(page.loadingDialog.isShowing());

        type(page, "13800000001", "654321");
        Harness.await(() -> "密码错误".equals(Harness.toast()));
        assertFalse(UserSession.isLogin());
        assertFalse(page.isFinishing());

        type(page, "13800000001", "123456");
        Harness.await(page::isFinishing);
        assertTrue(UserSession.isLogin());
        assertEquals("橙子", UserSession.LOGIN_USER.getNickname());
        // the prompt's screen is told with result code 26
        assertEquals(26, shadowOf(page).getResultCode());
    }
}
