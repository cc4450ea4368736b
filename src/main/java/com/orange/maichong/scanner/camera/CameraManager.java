/*
 * Wraps android.hardware.Camera in synchronized methods that check for an open camera and the
 * previewing flag, so calls out of order do nothing. The order is openDriver, startPreview, then
 * requestPreviewFrame once for each wanted frame; stopPreview and closeDriver undo it. The framing
 * rectangle is computed once from the screen size and kept until close.
 */
package com.orange.maichong.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The back camera of the scanner: opened on the screen's surface, its preview frames handed one
 * at a time to a handler, as (what, width, height, frame bytes).
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An open camera is reused and only pointed at the new surface.
        Camera theCamera = camera == null ? Camera.open() : camera;
        // Camera.open returns null when the device has no back-facing camera.
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        theCamera.setPreviewDisplay(holder);
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset with the camera, so the next open starts with a stopped preview and a fresh
            // framing rectangle.
            previewing = false;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback, so no frame reaches the handler after the
            // stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Does nothing unless the preview runs, so a request before startPreview is lost.
        if (camera != null && previewing) {
            // One-shot: only the next frame is delivered, and the caller must ask again for each
            // later one.
            camera.setOneShotPreviewCallback((data, theCamera) -> {
                Camera.Size size = theCamera.getParameters().getPreviewSize();
                // Width and height go in arg1 and arg2, so the receiver can read the frame bytes.
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            });
        }
    }

    /**
     * Where to hold the code on the screen: a centred square of 5/8 of the screen's shorter side.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
            // Example: 1080 by 1920 gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
            // (1920-675)/2 = 622, so Rect(202, 622, 877, 1297).
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public synchronized void setTorch(boolean on) {
        // Ignored while no camera is open.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public synchronized void zoomIn() {
        zoomBy(1);
    }

    public synchronized void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int step) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // Clamped to 0..maxZoom: at zoom 0 a step of -1 stays at 0, and at maxZoom a step
                // of +1 stays there. Devices without zoom are left unchanged.
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
                camera.setParameters(parameters);
            }
        }
    }
}
