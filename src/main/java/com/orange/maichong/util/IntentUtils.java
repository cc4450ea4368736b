package com.orange.maichong.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import utils.ActivityUtil;

/**
 * The link router. Web pages (http, https) open in the app's web page with extra "url"; every
 * other link (garlalor://…, and schemes of other apps) goes out as an ACTION_VIEW intent, which
 * the manifest's intent filters resolve to the screen declared for the link's host:
 * <pre>
 * garlalor://article/get?id=N (old: article?id=N)   pages.articlepage.ArticleActivity
 * garlalor://user?id=N                              pages.personpage.PersonActivity
 * garlalor://mook?id=N                              pages.magazinepage.MagazineActivity
 * garlalor://collection?id=N&amp;type=T                pages.collectiondetailpage.CollectionDetailsActivity
 * garlalor://serial?id=N                            pages.findserialdetailpage.FindSerialDetailActivity
 * garlalor://defaultImage?tag=T                     pages.defaultimagepage.DefaultImageDetailActivity
 * garlalor://live?id=N, live/get?id=N               pages.otherpages.LiveActivity
 * garlalor://liveInfo/get?id=N                      pages.otherpages.LiveIntroduction
 * garlalor://chat/get?id=N                          pages.chatpage.ChatActivity
 * garlalor://imageSlideShow?src=URL (extra "url")   activity.GalleryActivity
 * garlalor://main?tab=1..4                          pages.mainpage.MainActivity
 * garlalor://web?URL                                pages.webpage.WebActivity
 * garlalor://scan?c=CODE                            scanner.CaptureActivity
 * </pre>
 * Also the camera and album pickers and the checks on open screens.
 */
public class IntentUtils {

    static final String WEB_ACTIVITY = "com.orange.maichong.pages.webpage.WebActivity";
    /**
     * Request codes that onActivityResult of the picking screens expects.
     */
    public static final int REQUEST_CAMERA = 10;
    public static final int REQUEST_ALBUM = 43;

    private static Activity resumed;
    private static Application tracked;

    private static final String[] WEB_SCHEMES = {"http", "https", "file", "about", "javascript", "data"};

    /**
     * Opens a link: http(s) in the web page, anything else by ACTION_VIEW. A link nothing can
     * open, or an empty one, is dropped.
     */
    public static void openLink(Context context, String link) {
        if (link == null || link.trim().isEmpty()) {
            return;
        }
        Intent intent = toIntent(context, link.trim());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent openLink starts for a link.
     */
    static Intent toIntent(Context context, String link) {
        String scheme = Uri.parse(link).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent();
            intent.setClassName(context, WEB_ACTIVITY);
            intent.putExtra("url", link);
            return intent;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * For a web page about to load url: links that are not web pages (app links, other apps'
     * schemes) are opened with openLink and true is returned, so the page does not load them.
     * Web addresses, and a null or empty url, give false.
     */
    public static boolean routeUrl(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        if (scheme == null) {
            return false;
        }
        for (String web : WEB_SCHEMES) {
            if (web.equalsIgnoreCase(scheme)) {
                return false;
            }
        }
        openLink(context, url);
        return true;
    }

    /**
     * Starts the camera, which writes the photo to path; the result comes back with
     * REQUEST_CAMERA.
     */
    public static void openCamera(Activity activity, String path) {
        File file = new File(path);
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick an image; its uri comes back with REQUEST_ALBUM.
     */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while a screen of this class (full name) exists, in front or behind.
     */
    public static boolean isActivityOpen(String className) {
        for (Activity activity : ActivityUtil.getList()) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the screen in front is of this class (full name).
     */
    public static boolean isActivityOnTop(Context context, String className) {
        return resumed != null && resumed.getClass().getName().equals(className);
    }

    /**
     * Records this screen, and from the first call on every screen the app creates, in the stack
     * old screens keep in ActivityUtil; follows which one is in front.
     */
    static void track(Activity activity) {
        if (tracked != activity.getApplication()) {
            tracked = activity.getApplication();
            tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    ActivityUtil.addActivity(a);
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                    resumed = a;
                }

                @Override
                public void onActivityPaused(Activity a) {
                    if (resumed == a) {
                        resumed = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    ActivityUtil.closeActivity(a);
                }
            });
        }
        ActivityUtil.addActivity(activity);
    }
}
