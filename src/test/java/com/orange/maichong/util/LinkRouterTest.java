/*
 * Tests the link and intent helpers of IntentUtils against Robolectric activities and the shadows'
 * record of started activities. openLink is expected to send app-scheme and tel links out as
 * ACTION_VIEW intents with the same Uri and to send web pages to WebActivity with a "url" extra.
 * It should ignore null or blank input and add FLAG_ACTIVITY_NEW_TASK when started from the
 * Application. routeUrl returns true and starts a view intent only for an app-scheme link. The
 * camera and album helpers start for result with request codes 10 and 43, the camera through a
 * FileProvider content Uri. track, isActivityOpen and isActivityOnTop follow an activity through
 * its lifecycle.
 */
package com.orange.maichong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {

    @Test
    public void appLinksGoOutAsViewIntentsAndWebPagesOpenInTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        for (String link : new String[]{"garlalor://article/get?id=7", "garlalor://user?id=3", "garlalor://live?id=2",
                "garlalor://imageSlideShow?src=https://img.example/a.jpg", "garlalor://main?tab=3", "tel:10086"}) {
            IntentUtils.openLink(activity, link);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // activity just started.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(link), started.getData());
        }
        // Web pages are not sent as view intents: they are expected to go explicitly to
        // WebActivity, with the address in the url extra.
        IntentUtils.openLink(activity, "https://www.example/about.html");
        Intent web = shadow.getNextStartedActivity();
        assertEquals("com.orange.maichong.pages.webpage.WebActivity", web.getComponent().getClassName());
        assertEquals("https://www.example/about.html", web.getStringExtra("url"));

        IntentUtils.openLink(activity, null);
        IntentUtils.openLink(activity, " ");
        // Neither null nor a single space starts anything, so the record is still empty.
        assertNull(shadow.getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Starting an activity from the Application, which is not an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK; the mask checks that flag whatever other flags are set.
        IntentUtils.openLink(app, "garlalor://chat/get?id=9");
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void webPagesRouteOnlyWhatIsNotAWebAddress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(IntentUtils.routeUrl(activity, "http://www.example/a"));
        assertFalse(IntentUtils.routeUrl(activity, "about:blank"));
        assertFalse(IntentUtils.routeUrl(activity, null));
        // A string with a space and no scheme is also refused rather than routed.
        assertFalse(IntentUtils.routeUrl(activity, "no scheme"));
        // None of the four refusals started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(IntentUtils.routeUrl(activity, "garlalor://article/get?id=5"));
        assertEquals(Uri.parse("garlalor://article/get?id=5"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndPickersUseTheScreensRequestCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The photo path lies under the app's external files dir; the camera must get a content
        // Uri for it, not the file path.
        File photo = new File(activity.getExternalFilesDir(""), "image/123.JPEG");
        IntentUtils.openCamera(activity, photo.getPath());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The request codes are pinned here because callers compare returned results against them:
        // 10 for the camera, 43 for the album.
        assertEquals(10, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.orange.maichong.fileprovider", output.getAuthority());

        IntentUtils.openAlbum(activity);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(43, album.requestCode);
    }

    @Test
    public void openAndFrontScreensFollowTheLifecycle() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        IntentUtils.track(controller.get());
        String name = Activity.class.getName();
        assertTrue(IntentUtils.isActivityOpen(name));
        // Created but not yet resumed, the activity counts as open but not as on top.
        assertFalse(IntentUtils.isActivityOnTop(controller.get(), name));
        controller.start().resume();
        assertTrue(IntentUtils.isActivityOnTop(controller.get(), name));
        // Pausing alone is enough to drop it from the top.
        controller.pause();
        assertFalse(IntentUtils.isActivityOnTop(controller.get(), name));
        controller.stop().destroy();
        // After stop and destroy it no longer counts as open.
        assertFalse(IntentUtils.isActivityOpen(name));
    }
}
