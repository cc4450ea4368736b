/*
 * Drives the login page through phone-and-password login and WeChat login, and checks the session
 * and the next screens. open imitates the login prompt by adding the "LOGIN" extra, and type fills
 * both fields and clicks login, so each call is one submission. An empty field is refused on the
 * page with an immediate toast, while a wrong password is refused by the server and has to be
 * awaited.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;
import com.orange.maichong.pages.mainpage.MainActivity;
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
        // With the "LOGIN" extra, a successful login finishes the page with a result code instead
        // of starting the home screen.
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
        // The toasts are read right after the click with no wait, since these checks are
        // synchronous; the loading dialog never shows for them.
        assertEquals(page.getString(R.string.err_phone), Harness.toast());
        type(page, "13800000001", "");
        assertEquals(page.getString(R.string.err_password), Harness.toast());
        assertFalse(page.loadingDialog.isShowing());

        type(page, "13800000001", "654321");
        // The wrong-password answer arrives asynchronously, so its toast is awaited, and the page
        // stays open and logged out.
        Harness.await(() -> "密码错误".equals(Harness.toast()));
        assertFalse(UserSession.isLogin());
        assertFalse(page.isFinishing());

        type(page, "13800000001", "123456");
        // A successful login finishes the page, and that is awaited before the session is checked.
        Harness.await(page::isFinishing);
        assertTrue(UserSession.isLogin());
        assertEquals("橙子", UserSession.LOGIN_USER.getNickname());
        // the prompt's screen is told with result code 26
        assertEquals(26, shadowOf(page).getResultCode());
    }

    @Test
    public void aWeixinLoginOfANewAccountAsksForANicknameAndTheHomeShowsIt() {
        // Built without the "LOGIN" extra, so a successful login here starts the home screen.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page.findViewById(R.id.iv_login_wx).performClick();
        // the device's WeChat name (小满) is seed user 5's: the page asks for another
        Harness.await(page.editNameDialog::isShowing);
        // Confirming an empty nickname is refused with a toast, and the dialog stays open.
        page.editNameDialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("昵称不能为空", Harness.toast());
        ((EditText) page.editNameDialog.findViewById(R.id.et_feedback)).setText("满月");
        page.editNameDialog.findViewById(R.id.tv_sure).performClick();
        Harness.await(page::isFinishing);
        assertFalse(page.editNameDialog.isShowing());

        // The home screen is launched from the intent the login page started, as the app would do
        // after login.
        MainActivity home = Harness.open(shadowOf(page).getNextStartedActivity(), MainActivity.class);
        home.findViewById(R.id.iv_main_person).performClick();
        // Idling the main looper runs the pending fragment switch, so currentFragment has a view
        // to read.
        shadowOf(Looper.getMainLooper()).idle();
        View person = home.currentFragment.getView();
        Harness.await(() -> Views.texts(person, R.id.tv_person_name).contains("满月"));
        assertEquals("满月", UserSession.LOGIN_USER.getNickname());
    }
}
