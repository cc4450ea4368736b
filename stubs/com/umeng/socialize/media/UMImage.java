// Stand-in for umeng share's UMImage (com.umeng.socialize, not served): the image of a share,
// which never leaves the app (see ShareAction).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, int resId) {
    }
}
