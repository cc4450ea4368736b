/*
 * Two handlers cooperate: this one, on the main thread, keeps the loop going, and decoder, on the
 * "decode" HandlerThread, runs zxing. Each request asks the camera for one frame, which is sent to
 * decoder. A failed read comes back as decode_failed and asks for the next frame; a success comes
 * back as decode_succeeded, which clears decoding and ends the loop. The decoding flag lets
 * restart_preview start a loop only when none is running. quitSynchronously ends the thread and
 * drops results still queued.
 */
package com.orange.maichong.scanner.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.orange.maichong.R;
import com.orange.maichong.scanner.CaptureActivity;
import com.orange.maichong.scanner.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The scanner's main-thread handler. It runs the camera preview and a decode thread that reads
 * preview frames with zxing, one after another, until one holds a code; the result goes to
 * CaptureActivity.onBarcodeDecoded, and decoding starts again on restart_preview.
 */
public final class DecodeThreadHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decoder;
    private boolean decoding;

    public DecodeThreadHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                               Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The caller's hints are copied into a new map, so the formats and character set added
        // here stay out of the caller's map.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats == null || decodeFormats.isEmpty() ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Messages sent to decoder run decode on the decode thread; returning true marks them as
        // handled.
        decoder = new Handler(decodeThread.getLooper(), this::decode);
        // The preview must run first, since requestPreviewFrame does nothing otherwise.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            decoding = false;
            // No new frame is requested here, so decoding waits for restart_preview.
            activity.onBarcodeDecoded((Result) message.obj, null, 1f);
        } else if (message.what == R.id.decode_failed) {
            // Keeps the loop going: the next frame goes straight to decoder.
            cameraManager.requestPreviewFrame(decoder, R.id.decode);
        }
    }

    private void restartPreviewAndDecode() {
        // The flag keeps a restart during a running loop from starting a second one.
        if (!decoding) {
            decoding = true;
            cameraManager.requestPreviewFrame(decoder, R.id.decode);
            activity.drawViewfinder();
        }
    }

    /**
     * On the decode thread: one frame (its luminance plane) read for a code.
     */
    private boolean decode(Message message) {
        if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        } else if (message.what == R.id.decode) {
            byte[] frame = (byte[]) message.obj;
            // Reads only the luminance plane: arg1 by arg2 bytes from offset 0, the whole frame as
            // the crop, not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, message.arg1, message.arg2,
                    0, 0, message.arg1, message.arg2, false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                // Sent to this handler, which runs on the main thread, so the activity is called
                // there.
                Message.obtain(this, R.id.decode_succeeded, result).sendToTarget();
            } catch (ReaderException e) {
                Message.obtain(this, R.id.decode_failed).sendToTarget();
            } finally {
                // Reset after each frame, whether or not it decoded, so no state carries over to
                // the next one.
                reader.reset();
            }
        }
        return true;
    }

    public void quitSynchronously() {
        decoding = false;
        cameraManager.stopPreview();
        // The quit message stops the decode thread's looper once the messages queued before it
        // have run.
        Message.obtain(decoder, R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms; an interrupt is swallowed and shutdown continues.
            decodeThread.join(500L);
        } catch (InterruptedException ignore) {
        }
        // Results posted while the thread was stopping are dropped, so the activity gets no result
        // after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
