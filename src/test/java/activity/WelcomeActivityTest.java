/*
 * Robolectric tests of the start screen as the launcher intent opens it. A first start shows the
 * bundled background image and then opens the login page, and a later start opens the home screen.
 * On wifi a start fetches the server's welcome image and click link into ShareDataDao, and the
 * next start shows that image with its text overlay. Tapping that image opens the link and
 * finishes the start screen. The helpers find the launcher intent, advance the main looper until
 * the next screen starts, read the shown bitmap and report wifi.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.orange.maichong.Harness;
import com.orange.maichong.pages.mainpage.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import db.ShareDataDao;
import utils.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** The launcher, as the system starts it. */
    private static WelcomeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    /** The screen the start screen opens once its image has grown. */
    private static Intent next(Activity splash) {
        // Advances the main looper 20 ms at a time, at most 200 times, which is up to 4 seconds of
        // looper time. It stops as soon as a started screen is queued; peek leaves it in the queue
        // and the return takes it out.
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Bitmap image(Activity splash) {
        ImageView view = splash.findViewById(com.orange.maichong.R.id.changingImageView);
        // The image view must hold a BitmapDrawable, otherwise the cast throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Makes the connectivity service report a connected wifi network, which the start screen
     * checks before fetching its image.
     */
    private static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstStartShowsTheBundledImageThenTheLoginPageLaterStartsTheHome() {
        WelcomeActivity splash = start();
        // mipmap background, the image behind drawable://2130903071
        assertEquals(2130903071, com.orange.maichong.R.mipmap.background);
        // The bundled image is 36 pixels wide, which tells it apart from the 32-pixel image
        // fetched on wifi.
        assertEquals(36, image(splash).getWidth());
        // The first start goes to the login page and finishes the start screen.
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second start in the same test opens the home screen, so the first start leaves behind
        // what the second reads.
        assertEquals(MainActivity.class.getName(), next(start()).getComponent().getClassName());
    }

    @Test
    public void onWifiTheServersStartImageIsFetchedAndShownFromTheNextStart() {
        onWifi();
        // On wifi this start fetches the server's image in the background; its own screen still
        // shows the bundled one.
        start();
        String image = "https://images.example/welcome.png";
        // Both must hold before restarting: the image URL is stored and the file at
        // FileUtil.getImgPath2 for that URL is not empty.
        Harness.await(() -> image.equals(ShareDataDao.getWelcomeImage())
                && new File(FileUtil.getImgPath2(image)).length() > 0);

        WelcomeActivity again = start();
        // The next start shows the fetched image, 32 pixels wide, with the text overlay visible.
        assertEquals(32, image(again).getWidth());
        assertEquals(View.VISIBLE, again.findViewById(com.orange.maichong.R.id.iv_welcome_font).getVisibility());
    }

    @Test
    public void aTapOnTheImageOpensTheAdLink() {
        onWifi();
        start();
        // The click link is stored by the fetch on the first start, so the test waits for it
        // before starting again.
        Harness.await(() -> ShareDataDao.getClickLink() != null);
        WelcomeActivity splash = start();
        // Tapping the image on the second start opens the stored link as a VIEW intent and
        // finishes the start screen.
        splash.findViewById(com.orange.maichong.R.id.changingImageView).performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("garlalor://article/get?id=1", opened.getDataString());
        assertTrue(splash.isFinishing());
    }
}
