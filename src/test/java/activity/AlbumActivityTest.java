/*
 * Drives the photo picker with Robolectric, registering DevicePhotos as the media provider so
 * AlbumActivity groups its rows into folders. Each test waits for the folder list, clicks a
 * folder, and starts PhotoGridActivity from the intent the album sent. Picks and cancellations are
 * fed back to the album by hand with receiveResult. The Camera folder's size lives in a static
 * field that the last test raises and must restore.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall screen lets each ListView lay out every row the tests inspect as a child view, since a
 * ListView only creates views for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AlbumActivityTest {

    /** The device's photo store, as the platform's media provider answers it: newest first. */
    public static class DevicePhotos extends ContentProvider {
        /**
         * Number of Camera photos each query returns. It is static, so a change outlives the test
         * that made it, and the other tests' counts assume 5.
         */
        static int camera = 5;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow whatever columns the caller asked for, and each row supplies two values,
            // path then folder name, so the query must project exactly those two; selection,
            // arguments and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Counting down puts the highest number first: with camera at 5 the rows are photo5 to
            // photo1, then the one screenshot, giving folders of 5 and 1.
            for (int i = camera; i >= 1; i--) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/photo" + i + ".jpg", "Camera"});
            }
            cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/shot1.png", "Screenshots"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aFolderOpensItsPhotosInRowsOfFourAndThePickedPathComesBack() {
        // Registering under the media store's authority routes the album's queries to
        // DevicePhotos.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        ListView folders = album.findViewById(R.id.lv_album);
        Harness.await(() -> Views.texts(folders, R.id.tv_album_name).size() == 2);
        assertEquals(Arrays.asList("Camera", "Screenshots"), Views.texts(folders, R.id.tv_album_name));
        assertEquals(Arrays.asList("5张照片", "1张照片"), Views.texts(folders, R.id.tv_album_count));

        // Position 0 is the Camera folder, the first one listed.
        folders.performItemClick(null, 0, 0);
        Intent grid = shadowOf(album).getNextStartedActivityForResult().intent;
        PhotoGridActivity photos = Harness.open(grid, PhotoGridActivity.class);
        ListView rows = photos.findViewById(R.id.lv_photo);
        Harness.await(() -> rows.getChildCount() == 2);
        // five photos: a full row of four, then one
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_grid_photo4).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_grid_photo1).getVisibility());
        // INVISIBLE rather than GONE keeps the empty cells' space in the last row.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.iv_grid_photo2).getVisibility());

        // Newest first, the first row holds photo5 to photo2, so this lone cell is photo1; the
        // grid finishes with result code 12 and the path under the extra Rp.
        rows.getChildAt(1).findViewById(R.id.iv_grid_photo1).performClick();
        assertTrue(photos.isFinishing());
        assertEquals(12, shadowOf(photos).getResultCode());
        Intent picked = shadowOf(photos).getResultIntent();
        assertEquals("/sdcard/DCIM/Camera/photo1.jpg", picked.getStringExtra("Rp"));

        // the album hands the pick on to its caller
        shadowOf(album).receiveResult(grid, 12, picked);
        assertTrue(album.isFinishing());
        assertEquals(12, shadowOf(album).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/photo1.jpg", shadowOf(album).getResultIntent().getStringExtra("Rp"));
    }

    @Test
    public void backingOutOfTheGridPicksNothing() {
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        ListView folders = album.findViewById(R.id.lv_album);
        Harness.await(() -> Views.texts(folders, R.id.tv_album_name).size() == 2);
        // Position 1 opens Screenshots; a cancel with no data must leave the album open and its
        // folder list shown.
        folders.performItemClick(null, 1, 0);
        Intent grid = shadowOf(album).getNextStartedActivityForResult().intent;
        shadowOf(album).receiveResult(grid, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(false, album.isFinishing());
        assertEquals(View.VISIBLE, folders.getVisibility());
    }

    @Test
    public void aCameraFolderOfManyThousandPhotosOpensWithinTheBinderLimit() {
        // The finally block puts the shared count back to 5 even if an assertion fails.
        DevicePhotos.camera = 20000;
        try {
            Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
            AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
            ListView folders = album.findViewById(R.id.lv_album);
            Harness.await(() -> Views.texts(folders, R.id.tv_album_name).size() == 2);
            folders.performItemClick(null, 0, 0);
            Intent grid = shadowOf(album).getNextStartedActivityForResult().intent;
            // a transaction to start an activity holds at most 1 MB
            Parcel parcel = Parcel.obtain();
            // Writing the intent to a Parcel measures what starting the grid would send across the
            // binder, which refuses transactions above the limit.
            grid.writeToParcel(parcel, 0);
            assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 1024 * 1024);
            parcel.recycle();
            PhotoGridActivity photos = Harness.open(grid, PhotoGridActivity.class);
            // 20000 photos at four per row give 5000 rows in the grid's adapter.
            assertEquals(5000, ((ListView) photos.findViewById(R.id.lv_photo)).getAdapter().getCount());
        } finally {
            DevicePhotos.camera = 5;
        }
    }
}
