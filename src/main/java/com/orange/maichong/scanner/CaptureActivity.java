/*
 * Runs a camera barcode scanner whose decoded text is parsed as a URL, and uses its "c" parameter
 * to confirm a web login. When "c" is present, a dialog asks the user to confirm, and confirming
 * sends the session token with that value to the webLogin API. onResume creates a fresh
 * CameraManager each time and either opens the camera at once, if the surface survived a pause, or
 * waits for surfaceCreated. onPause stops the decode handler before closing the camera. Every path
 * that does not finish the activity (cancel, missing parameter, failed login) calls
 * restartPreviewDelayed, so scanning resumes. The same dialog also opens directly when the
 * activity is started with a data URL that contains "c".
 */
package com.orange.maichong.scanner;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityCaptureBinding;
import com.orange.maichong.scanner.camera.CameraManager;
import com.orange.maichong.scanner.decode.DecodeThreadHandler;
import com.orange.maichong.scanner.view.ViewfinderView;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.AlertUtils;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera
     * directly instead of waiting for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    private CameraManager cameraManager;
    private DecodeThreadHandler decodeHandler;
    /**
     * Holds a result that arrived while no decode handler existed, so sendDecodeMessage can replay
     * it once the handler is created.
     */
    private Result lastScanResult;
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    private Dialog resultDialog;
    private View resultCancelView;
    private View resultSureView;
    private String scanUrl;
    private HashMap<String, Object> resultParams;
    private Map<DecodeHintType, ?> decodeHints;
    private ActivityCaptureBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = DataBindingUtil.
                setContentView(this, R.layout.activity_capture);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        resultDialog = DialogUtils.createWebLoginDialog(CaptureActivity.this);
        resultCancelView = resultDialog.findViewById(R.id.tv_cancel);
        resultSureView = resultDialog.findViewById(R.id.tv_sure);
        DialogUtils.init(this);
        resultSureView.setOnClickListener(this);
        resultCancelView.setOnClickListener(this);
        scanUrl = getIntent().getDataString();
        if (scanUrl != null) {
            resultParams = SchemeUtil.getUrlMap(scanUrl);
            // scanUrl ends up as the "c" value, or null when the URL has none; then no dialog
            // opens and the user scans instead.
            scanUrl = resultParams.get("c") != null ? resultParams.get("c").toString() : null;
            if (scanUrl != null) {
                resultDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new CameraManager is created on each resume because onPause closed the driver of the
        // previous one.
        cameraManager = new CameraManager(this);
        binding.viewfinderView.setCameraManager(cameraManager);

        decodeHandler = null;

        SurfaceHolder surfaceHolder = binding.surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore surfaceCreated() won't be called, so init the
            // camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        decodeFormats = null;
        characterSet = null;
    }

    @Override
    public void onPause() {
        if (decodeHandler != null) {
            // The decode handler is stopped and cleared before the camera driver closes, so the
            // next onResume always starts with a null handler.
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback is removed only if the surface was never created, because in that case
        // onResume added it and is still waiting for surfaceCreated.
        if (!hasSurface) {
            SurfaceHolder surfaceHolder = binding.surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys zoom the camera and are consumed; every other key gets the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.zoomOut();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.zoomIn();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guards against opening the camera twice when onResume has already done it for
        // an existing surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param scaleFactor amount by which thumbnail was scaled
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    public void onBarcodeDecoded(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();

        String result = rawResult.getText();
        scanUrl = null;
        //播放扫描成功提示音
        this.beepManager.playBeepSoundAndVibrate();

        try {
            resultParams = SchemeUtil.getUrlMap(result);
            // If the text has no "c" parameter, get("c") is null and toString throws; the catch
            // leaves scanUrl null, which leads to the toast and a restarted preview.
            scanUrl = resultParams.get("c").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (scanUrl != null) {
            resultDialog.show();
        } else {
            Toast.makeText(this, "请打开web.example进行扫描", Toast.LENGTH_SHORT).show();
            restartPreviewDelayed(0L);
        }
    }


    public void restartPreviewDelayed(long delayMS) {
        if (decodeHandler != null) {
            // With no decode handler, no restart message is sent, but the viewfinder is still made
            // visible.
            decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        showViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return binding.viewfinderView;
    }

    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private void showViewfinder() {
        binding.viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        binding.viewfinderView.clearResultBitmap();
    }

    /**
     * 初始化一个Camera
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the camera is already open, so a second call from onResume or
        // surfaceCreated does nothing.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (decodeHandler == null) {
                decodeHandler = new DecodeThreadHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Called with nulls, this only replays a result stored in lastScanResult while the
            // handler was missing; with nothing stored, no message is sent.
            sendDecodeMessage(null, null);
        } catch (IOException | RuntimeException ioe) {
            // Both I/O and runtime failures while opening the camera are reported as a missing
            // permission.
            showCameraPermissionError();
        }
    }

    private void sendDecodeMessage(Bitmap barcode, Result rawResult) {
        // Without a handler, the result is kept for later; with one, a new or stored result is
        // sent as decode_succeeded, and the slot is always cleared afterwards.
        if (decodeHandler == null) {
            lastScanResult = rawResult;
        } else {
            if (rawResult != null) {
                lastScanResult = rawResult;
            }
            if (lastScanResult != null) {
                Message message = Message.obtain(decodeHandler, R.id.decode_succeeded, lastScanResult);
                decodeHandler.sendMessage(message);
            }
            lastScanResult = null;
        }
    }


    private void showCameraPermissionError() {
        AlertUtils.showAlert(CaptureActivity.this, "温馨提示", "示例没有权限访问您的照片或相机\n请点击\"设置\"-\"权限\"打开所需权限。");
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the switch, so both buttons close it.
        resultDialog.dismiss();
        switch (v.getId()) {
            case R.id.tv_sure:
                submitScanResult();
                break;
            case R.id.tv_cancel:
                restartPreviewDelayed(0L);
                break;
            default:
                break;
        }
    }

    private void submitScanResult() {
        // The request is sent only with a non-empty token: it runs on the io scheduler, the body
        // is parsed there, and the result is handled on the main thread.
        if (StringUtils.isNotEmpty(UserSession.TOKEN)) {
            ApiClient.apiService.webLogin(UserSession.TOKEN, scanUrl).
                    subscribeOn(Schedulers.io())
                    .flatMap(CaptureActivity::toObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLoginResponse,
                            this::handleLoginError,
                            CaptureActivity::doNothing);
        } else {
            ToastUtil.getToastError("请先登录", CaptureActivity.this);
            // DialogUtils.dialog is shared static state, so it is null-checked before dismissing.
            if (DialogUtils.dialog != null) {
                DialogUtils.dialog.dismiss();
            }
        }
    }


    private static Observable<JSONObject> toObservable(ResponseBody response) {
        // Wraps the parsed body in an Observable so flatMap can chain the parse step.
        return Observable.just(ResponseParser.parse(response));
    }

    private void onLoginResponse(JSONObject object) {
        handleLoginResponse(object);
    }

    private void handleLoginError(Throwable throwable) {
        ToastUtil.showError(this);
        restartPreviewDelayed(0L);
    }

    // Completion callback; nothing to do.
    static void doNothing() {

    }

    private void handleLoginResponse(JSONObject jsonObject) {
        // A code of 0 means success and finishes the activity; any other code shows the server's
        // msg and restarts scanning.
        int code = jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        if (code == 0) {
            ToastUtil.getToastSuccess("网页版登录成功！", this);
            finish();
        } else {
            ToastUtil.getToastError(msg, CaptureActivity.this);
            restartPreviewDelayed(0L);
        }
    }

}
