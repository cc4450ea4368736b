/*
 * Tests the profile editor: nickname, birthday and place chosen on wheel dialogs, an empty
 * nickname refused, and a photo cropped into the avatar. Changes are checked where they land, in
 * the session's login user and in the user record the server returns, not only in the page's
 * views. Wheels are turned with synthesized drags, because the values come from where the wheels
 * stop. openFromProfile reaches the editor through the profile's edit button as the owner does,
 * while the other tests build the editor directly.
 */
package com.orange.maichong.pages.edituserpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.orange.garlalor.wheel.WheelView;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.Views;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.pages.personpage.PersonActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class EditUserActivityTest {

    /** My profile's edit button, as the owner sees it. */
    private static EditUserActivity openFromProfile() {
        // Opens the user-1 profile by deep link and waits until its header holds exactly one edit
        // button before clicking it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://user?id=1"));
        PersonActivity profile = Robolectric.buildActivity(PersonActivity.class, link).setup().get();
        View header = profile.findViewById(R.id.rv_person);
        Harness.await(() -> Views.all(header, R.id.iv_edit).size() == 1);
        Views.all(header, R.id.iv_edit).get(0).performClick();
        // The edit button starts EditUserActivity, and the editor is built from that intent so any
        // extras it carries reach it.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditUserActivity.class, next).setup().get();
    }

    /** Turns a wheel on by n items, dragging it up slowly as a finger does. */
    private static void turn(WheelView wheel, int n) {
        // the wheel's own height shows five items; the dialog gives it more
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measures the wheel at its own width with no height limit to get its natural height; one
        // fifth of that is one item. For a natural height of 500px an item is 100px, so a turn of
        // 2 moves the finger 200px.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(wheel.getWidth(), View.MeasureSpec.EXACTLY), unspecified);
        int itemHeight = wheel.getMeasuredHeight() / 5;
        long t = SystemClock.uptimeMillis();
        // Starts 10px above the bottom of the laid-out wheel, which the dialog can make taller
        // than the measured height, so the drag has room to move up.
        float y = wheel.getHeight() - 10;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten small moves per item, 100 ms apart, keep the drag slow so the release carries little
        // speed. The up event follows 300 ms after the last move.
        for (int i = 0; i < n * 10; i++) {
            t += 100;
            y -= itemHeight / 10f;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        t += 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
        // Idles the main looper for two seconds so the wheel finishes settling on an item before
        // its value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Activity page, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameBirthdayAndPlaceFromTheWheelsAreSavedOnTheServer() {
        Harness.login();
        EditUserActivity page = openFromProfile();
        // The starting values come from the user that Harness.login sets up.
        assertEquals("橙子", text(page, R.id.edit_nickname));
        assertEquals("1990-1", text(page, R.id.text_time));
        ((EditText) page.findViewById(R.id.edit_nickname)).setText("橙子酱");

        page.findViewById(R.id.tv_time).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        // Idling after the dialog opens lets the wheels lay out, so turn can read their sizes.
        shadowOf(Looper.getMainLooper()).idle();
        // Two items on the year wheel and four on the month wheel take 1990-1 to 1988-5: the year
        // goes back two and the month forward four.
        turn((WheelView) birthday.findViewById(R.id.wl_year), 2);
        turn((WheelView) birthday.findViewById(R.id.wl_month), 4);
        birthday.findViewById(R.id.tv_user_dialog_sure).performClick();
        assertEquals("1988-5", text(page, R.id.text_time));

        // the city wheel follows the province: 河北's cities once the province wheel stops there
        page.findViewById(R.id.tv_location).performClick();
        Dialog place = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The province wheel is turned first, so the city list has already switched to that
        // province's cities when the city wheel is turned.
        turn((WheelView) place.findViewById(R.id.wl_povince), 2);
        turn((WheelView) place.findViewById(R.id.wl_city), 1);
        place.findViewById(R.id.tv_user_dialog_sure).performClick();
        assertEquals("河北唐山", text(page, R.id.text_location));

        // Saving finishes the page asynchronously, so the test waits before checking result code
        // 20.
        page.findViewById(R.id.tv_sure).performClick();
        Harness.await(page::isFinishing);
        assertEquals(20, shadowOf(page).getResultCode());

        // read back: the profile and the edit page show what the server keeps
        PersonActivity profile = Robolectric.buildActivity(PersonActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://user?id=1"))).setup().get();
        View header = profile.findViewById(R.id.rv_person);
        Harness.await(() -> Views.texts(header, R.id.tv_person_content).contains("橙子酱"));
        assertEquals("河北唐山", Views.texts(header, R.id.tv_location).get(0));
        // Reads the stored user directly. The birthday is kept as shown, while the place is kept
        // as the two tags, not as the text.
        JSONObject saved = Harness.answer(ApiClient.apiService.getUserInfo(UserSession.TOKEN, "1")).getJSONObject("data");
        assertEquals("1988-5", saved.getString("birthday"));
        assertEquals("4", saved.getString("provinceTag"));
        assertEquals("1", saved.getString("cityTag"));
        // A new editor built without an intent shows the saved values.
        EditUserActivity again = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertEquals("1988-5", text(again, R.id.text_time));
        assertEquals("河北唐山", text(again, R.id.text_location));
    }

    @Test
    public void anEmptyNicknameIsNotSent() {
        Harness.login();
        EditUserActivity page = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.edit_nickname)).setText("");
        page.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        assertEquals("昵称不能为空", Harness.toast());
        assertEquals("橙子", UserSession.LOGIN_USER.getNickname());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsCroppedAndBecomesTheAvatar() throws Exception {
        Harness.login();
        EditUserActivity page = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        // The avatar frame opens a dialog whose photo option starts an ACTION_PICK request.
        page.findViewById(R.id.fl_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the album answers with a photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 120 by 90 solid-colour bitmap is encoded as PNG into the cache directory. The test
        // runs under native graphics, so the file holds a real image the crop page can read.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3A7BD5);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // cropped square, then uploaded
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(ClipActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getPath(), crop.getStringExtra("CP"));
        // The crop request carries the photo path under CP and 1.0 under CPo, matching the square
        // crop.
        assertEquals(1.0, crop.getDoubleExtra("CPo", 0), 0);
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, crop).setup().get();
        clip.findViewById(R.id.confirm_button).performClick();
        Harness.await(clip::isFinishing);
        // The clip page's result goes back to the editor, which then uploads the image and updates
        // the session user.
        shadowOf(page).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        // Waits until the session avatar address carries the image host's prefix, then checks that
        // the server's user record holds the same address.
        Harness.await(() -> UserSession.LOGIN_USER.getAvatar().startsWith("https://images.example/"));
        JSONObject saved = Harness.answer(ApiClient.apiService.getUserInfo(UserSession.TOKEN, "1")).getJSONObject("data");
        assertEquals(UserSession.LOGIN_USER.getAvatar(), saved.getString("avatar"));
        // Opens the stored address over HTTP and expects status 200 with a positive content
        // length, so the uploaded image can be fetched.
        java.net.HttpURLConnection file = (java.net.HttpURLConnection) new java.net.URL(saved.getString("avatar")).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getContentLength() > 0);
    }
}
