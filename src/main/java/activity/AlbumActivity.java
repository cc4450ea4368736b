/*
 * Lists every image in the device's external media store, grouped by bucket display name, with one
 * row per group showing its name, count and newest image as the cover. init reads the store once
 * into folders and names, and the adapter reads both by position. A tapped row's photo list goes
 * to PhotoGridActivity through that activity's static folder field, which is set before the
 * activity starts. A result code of 12 coming back is passed on unchanged and closes this screen.
 * onCreate must run findViews before init, since init uses listView.
 */
package activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bean.Photo;
import utils.ClickUtil;
import utils.ImageUtil;

/**
 * The photo picker: the device's photos by folder, newest first; a folder opens its photos in
 * PhotoGridActivity, and the photo picked there comes back to the caller as result 12 with its
 * path under "Rp".
 */
public class AlbumActivity extends BaseActivity {

    private ListView listView;
    private View left;
    /**
     * Maps each group name to its photos and keeps insertion order; because rows arrive newest
     * first, each list starts with its newest photo, which becomes the cover.
     */
    private final Map<String, List<Photo>> folders = new LinkedHashMap<>();
    /**
     * Holds the same keys as folders in the same order, so one list position indexes both; each
     * group name is added once, on its first photo.
     */
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        listView = (ListView) findViewById(R.id.lv_album);
        left = findViewById(R.id.iv_left);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
    }

    @Override
    public void init() {
        // Only the file path (column 0) and the bucket display name (column 1) are read; sorting
        // by DATE_MODIFIED descending puts the groups in order of their newest photo.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            Photo photo = new Photo();
            photo.setPath(cursor.getString(0));
            // The thumbnail is the full image file itself.
            photo.setThum(cursor.getString(0));
            // A group's list is created only when its first photo arrives, so no list is empty and
            // the cover's get(0) in getView succeeds.
            if (!folders.containsKey(cursor.getString(1))) {
                folders.put(cursor.getString(1), new ArrayList<Photo>());
                names.add(cursor.getString(1));
            }
            folders.get(cursor.getString(1)).add(photo);
        }
        if (cursor != null) {
            cursor.close();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // handed over in memory: a large folder is more than an intent can carry
                PhotoGridActivity.folder = folders.get(names.get(position));
                Intent intent = new Intent(AlbumActivity.this, PhotoGridActivity.class);
                // Request code 0 is not checked in onActivityResult, which reacts to the result
                // code only.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the album open.
        if (resultCode == 12) {
            setResult(12, data);
            finish();
        }
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_album, parent, false);
            }
            List<Photo> photos = folders.get(names.get(position));
            ((TextView) v.findViewById(R.id.tv_album_name)).setText(names.get(position));
            ((TextView) v.findViewById(R.id.tv_album_count)).setText(photos.size() + getResources().getString(R.string.photo_num));
            // The path is prefixed with a file scheme so the image loader reads it from local
            // storage.
            ImageLoader.getInstance().displayImage("file:///" + photos.get(0).getThum(),
                    (ImageView) v.findViewById(R.id.iv_album_cover), ImageUtil.getOption());
            return v;
        }
    };
}
