/*
 * Loads two typefaces from the app's assets into public static fields for shared use. init must
 * run first, because fzFace and hyFace stay null until it does.
 */
package utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {
    public static Typeface fzFace;
    public static Typeface hyFace;
    public static void init(Context context) {
        initFzFace(context);
        initHyFace(context);
    }

    private static void  initFzFace(Context context) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets, "fzxbs.ttf");
        fzFace = typeface;
    }
    private static void  initHyFace(Context context) {
        AssetManager assets = context.getAssets();
        Typeface typeface = Typeface.createFromAsset(assets, "hytxdx.ttf");
        hyFace = typeface;
    }
}
