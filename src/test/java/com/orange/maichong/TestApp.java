package com.orange.maichong;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import com.orange.maichong.widget.LoginDialog;

import db.UserDao;

/**
 * The application under Robolectric (robolectric.properties): the manifest's application plus what
 * only the host needs.
 */
public class TestApp extends activity.BaseApplication {

    @Override
    public void onCreate() {
        // Fresco on the JVM: SoLoader has no native library dir, and the default pools allocate
        // through libimagepipeline.so, so Fresco gets a Java-only pipeline.
        SoLoader.setInTestMode();
        // Each test starts the app anew, but Robolectric keeps static fields from test to test:
        // no session is in memory at a start (the store is empty).
        UserDao.LOGIN_USER = null;
        UserDao.TOKEN = null;
        // nor a login prompt of an earlier test's screen, whose window is gone with that test
        try {
            java.lang.reflect.Field dialog = LoginDialog.class.getDeclaredField("dialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // The server stand-in the hosts file points every host at, with its seed state per test.
        Harness.startServer();
    }

    /** The app's init, run at the start and again as each new-generation screen is created, Fresco's too. */
    @Override
    public void appInit() {
        super.appInit();
        useJavaFresco();
    }

    private void useJavaFresco() {
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
