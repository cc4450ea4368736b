/*
 * Exercises the QR scanner screen without a real camera. scanner builds CaptureActivity and fires
 * surfaceCreated on every callback of Robolectric's fake surface holder. show renders text as a QR
 * code into one NV21 preview frame sized to the camera's preview and feeds it to the shadow
 * camera's preview callback. scanner must run before show, because show reads the camera field of
 * the page's camera manager. The tests cover a scanned web-login code confirmed through a dialog,
 * an already used code arriving by scan link, a QR code holding plain text, and a scan link
 * without a code.
 */
package com.orange.maichong.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.orange.maichong.Harness;
import com.orange.maichong.R;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** The scanner with its surface made, so the camera opens and previews. */
    private static CaptureActivity scanner() {
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = page.findViewById(R.id.surface_view);
        SurfaceHolder holder = surface.getHolder();
        // Every callback registered on the fake holder is invoked by hand, with the real holder
        // passed in.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return page;
    }

    /** The camera shows a QR code of the text: one preview frame (NV21) of it. */
    private static void show(CaptureActivity page, String text) throws Exception {
        // The Camera is taken by reflection from the manager's field named camera, so it must
        // already be open.
        Camera camera = ReflectionHelpers.getField(page.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at the full preview size, so each matrix cell maps to one pixel; a
        // 640x480 preview, for example, gives a 640x480 matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes, so a 640x480 frame needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written, with dark modules as 0 and light ones as
                // 255. The chroma bytes stay 0, and a luminance-based decoder does not read them.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aScannedWebLoginCodeIsConfirmedAndTheServerLogsTheWebPageIn() throws Exception {
        Harness.login();
        CaptureActivity page = scanner();
        show(page, "https://www.app.example/login?c=8f3a2c");
        // The confirmation dialog appears only after decoding, so the wait checks both that a
        // dialog exists and that it is showing.
        Harness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Harness.await(page::isFinishing);
        assertEquals("网页版登录成功！", Harness.toast());
        // The code from the URL's c parameter is expected to be recorded as "1" under "webLogins"
        // in the harness state.
        assertEquals("1", Harness.state("webLogins").getString("8f3a2c"));
    }

    @Test
    public void aCodeLogsInOnceAndAQrCodeWithoutOneIsNotAWebLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.login();
        // Using the code once through the API first makes it spent before the scan link arrives.
        assertEquals(0, Harness.answer(ApiClient.apiService.webLogin(UserSession.TOKEN, "77aa01")).getIntValue("code"));

        // the router's link of a scanned code, here one already used
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://scan?c=77aa01"));
        // Resolving the link through the package manager checks that the manifest routes the
        // garlalor scan link to CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, link).setup().get();
        // A link carrying a code asks for confirmation right at setup, before any camera frame.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_sure).performClick();
        Harness.await(() -> "二维码已失效，请刷新网页".equals(Harness.toast()));

        CaptureActivity camera = scanner();
        show(camera, "有读故事");
        // A QR code whose text is not a login URL is answered with a toast rather than a
        // confirmation dialog.
        Harness.await(() -> "请打开web.example进行扫描".equals(Harness.toast()));
    }

    @Test
    public void aScanLinkWithoutACodeOpensTheScannerWithoutAsking() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlalor://scan"));
        CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class, link).setup().get();
        // Without a c parameter, the screen stays open as a plain scanner and shows no dialog.
        assertFalse(page.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
