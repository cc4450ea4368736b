package com.orange.maichong.app;

import android.app.Activity;

import java.io.File;

import utils.FileUtil;

/**
 * What the app sets up once the user has been told why it asks for storage: the folders it
 * keeps images and texts in.
 */
public class AppInitializer {

    public static void init(Activity activity) {
        FileUtil.init(activity.getApplication());
        new File(FileUtil.getImageDataDir()).mkdirs();
        new File(FileUtil.getTextDataDir()).mkdirs();
    }
}
