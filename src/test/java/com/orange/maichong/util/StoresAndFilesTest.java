/*
 * Exercises the app's local stores under Robolectric: a string-keyed text cache, bundled assets (a
 * province list and two typefaces), a bitmap writer whose file path is derived from a key, and an
 * in-place box blur. Every test runs against the Robolectric application. The cache and file
 * helpers must be given that application through init before any put, get or save.
 */
package com.orange.maichong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.FileUtil;
import utils.FontUtil;
import utils.PlistUtil;

@RunWith(RobolectricTestRunner.class)
public class StoresAndFilesTest {

    @Test
    public void cachedTextsSurviveUntilTheCacheIsCleared() {
        Application app = RuntimeEnvironment.getApplication();
        CacheUtils.init(app);
        // The key is a prefix joined to CacheKeys.of of a link, so a reader must build exactly the
        // same string to find the entry.
        CacheUtils.put("fans" + CacheKeys.of("garlalor://user?id=1&page=2"), "[{\"id\":\"1\"}]");
        assertEquals("[{\"id\":\"1\"}]", CacheUtils.get("fans" + CacheKeys.of("garlalor://user?id=1&page=2")));
        CacheUtils.put("uniquedraft", "0");
        assertEquals("0", CacheUtils.get("uniquedraft"));
        // Putting null drops the entry, so the next get yields null rather than an empty string.
        CacheUtils.put("uniquedraft", null);
        assertNull(CacheUtils.get("uniquedraft"));
        // 1536 * 1024 characters of 'x' make 1.5 MiB of text, which getCacheSize reports as
        // "1.5M"; the few short entries above do not change the rounded figure.
        CacheUtils.put("big", new String(new char[1536 * 1024]).replace('\0', 'x'));
        assertEquals("1.5M", CacheUtils.getCacheSize(app));

        // Clearing removes every entry and brings the size to "0M", yet the cache still accepts
        // puts afterwards without a new init.
        CacheUtils.clearCache(app);
        assertNull(CacheUtils.get("fans" + CacheKeys.of("garlalor://user?id=1&page=2")));
        assertEquals("0M", CacheUtils.getCacheSize(app));
        CacheUtils.put("collect", "[]");
        assertEquals("[]", CacheUtils.get("collect"));
    }

    @Test
    public void assetsTheAppStartsWithLoad() {
        Application app = RuntimeEnvironment.getApplication();
        // parsePlist fills the static PlistUtil.listData, so it has to run before the list is
        // read; each map holds one province name mapped to a list of strings.
        PlistUtil.parsePlist(app);
        List<Map<String, List<String>>> provinces = PlistUtil.listData;
        assertTrue(provinces.size() > 30);
        assertEquals("北京", provinces.get(0).keySet().iterator().next());
        // The two typefaces are static fields that stay null until init has loaded them from the
        // application.
        FontUtil.init(app);
        assertNotNull(FontUtil.fzFace);
        assertNotNull(FontUtil.hyFace);
        // A missing asset yields the empty string instead of an exception.
        assertEquals("", StringUtils.readAsset(app, "missing.txt"));
    }

    @Test
    public void bitmapsSavedUnderAKeyLieWhereReadersOfTheKeyLook() {
        FileUtil.init(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The key is the plain concatenation "/sdcard/DCIM/a.jpg1234".
        String key = "/sdcard/DCIM/a.jpg" + 1234;
        BitmapSaveUtils.saveBitmap(bitmap, key);
        // The saved file is looked up through FileUtil.getImgPath(key), so saver and reader must
        // agree on that mapping.
        assertTrue(new File(FileUtil.getImgPath(key)).length() > 0);

        // A zero target side keeps the aspect ratio: 40x20 scaled to width 640 becomes 640x320,
        // and scaled to height 4000 becomes 8000 wide.
        Bitmap wide = BitmapSaveUtils.scale(bitmap, 640, 0);
        assertEquals(640, wide.getWidth());
        assertEquals(320, wide.getHeight());
        Bitmap tall = BitmapSaveUtils.scale(bitmap, 0, 4000);
        assertEquals(8000, tall.getWidth());
    }

    @Test
    public void blurSpreadsABrightPointAndKeepsAFlatArea() {
        // On a uniform bitmap a box blur changes nothing, both in the centre and at the corner
        // where the window is clipped.
        Bitmap flat = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(100, 150, 200));
        BlurUtils.boxBlur(flat, 2);
        assertEquals(Color.rgb(100, 150, 200), flat.getPixel(0, 0));
        assertEquals(Color.rgb(100, 150, 200), flat.getPixel(4, 4));

        Bitmap point = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        point.eraseColor(Color.BLACK);
        // A lone white pixel on black loses brightness, spreads into its diagonal neighbour, and
        // stays symmetric left and right.
        point.setPixel(4, 4, Color.WHITE);
        BlurUtils.boxBlur(point, 1);
        assertTrue(Color.red(point.getPixel(4, 4)) < 255);
        assertTrue(Color.red(point.getPixel(5, 5)) > 0);
        assertEquals(Color.red(point.getPixel(3, 4)), Color.red(point.getPixel(5, 4)));
    }
}
