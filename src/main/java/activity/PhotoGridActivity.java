/*
 * Turns a static list of photos into rows of at most four, shows them in a ListView, and returns
 * the tapped photo's path to the caller. onCreate runs findViews, setAction and init in that
 * order, so listView exists before init attaches the adapter. init reads the static folder field,
 * splits it through setDataList into dataList, and decides whether the last row shows a count. The
 * adapter then binds each row from dataList by position. Every visible image carries its path as a
 * tag, and one shared click listener reads that tag back.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.Photo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;

/**
 * Shows the photos of the folder AlbumActivity hands over as rows of up to four. Tapping a photo
 * returns its full path under "Rp" with result code 12 and closes the screen.
 */
public class PhotoGridActivity extends BaseActivity {

    private ListView listView;
    /**
     * Rows of the grid in the folder's order. Each inner list holds one to four photos and is
     * built once by setDataList.
     */
    private List<List<Photo>> dataList;
    /**
     * Same list object as folder at init time. Its size is the number printed on the last row.
     */
    private List<Photo> photos;
    /**
     * The photos of the folder AlbumActivity opens.
     */
    static List<Photo> folder;
    /**
     * Set once there are more than five rows, that is, at least 21 photos. Twenty photos make
     * exactly five rows and show no count.
     */
    private boolean hasTv = false;

    /**
     * One ListView row per entry of dataList. Each row is a recycled layout with four image slots
     * and a count label.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // the photo count is shown on the last row, not an extra one
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Holder holder;
            // The Holder keeps the five child views on the row's tag, so a recycled row skips the
            // findViewById lookups.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_gridview_photo, parent, false);

                holder = new Holder();
                holder.photoView1 = (ImageView) v.findViewById(R.id.iv_grid_photo1);
                holder.photoView2 = (ImageView) v.findViewById(R.id.iv_grid_photo2);
                holder.photoView3 = (ImageView) v.findViewById(R.id.iv_grid_photo3);
                holder.photoView4 = (ImageView) v.findViewById(R.id.iv_grid_photo4);
                holder.photoNum = (TextView) v.findViewById(R.id.tv_photo_num);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            // All four slots are hidden first because a recycled row may still show images from a
            // fuller row. INVISIBLE rather than GONE keeps the hidden slots' space in the layout.
            holder.photoView1.setVisibility(View.INVISIBLE);
            holder.photoView2.setVisibility(View.INVISIBLE);
            holder.photoView3.setVisibility(View.INVISIBLE);
            holder.photoView4.setVisibility(View.INVISIBLE);

            // Both branches set the label's visibility every time, since a recycled view may have
            // been the last row earlier. With 21 photos there are six rows, and only position 5
            // shows "21" followed by the photo_num string.
            if (hasTv){
                if (position == dataList.size() -1){
                    holder.photoNum.setVisibility(View.VISIBLE);
                    holder.photoNum.setText(photos.size()+getResources().getString(R.string.photo_num));
                }else {
                    holder.photoNum.setVisibility(View.GONE);
                }
            }else{
                holder.photoNum.setVisibility(View.GONE);
            }

            switch (dataList.get(position).size()) {
                case 1:
                    holder.photoView1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(0).getPath(),
                            holder.photoView1, ImageUtil.getOption());
                    holder.photoView1.setTag(dataList.get(position).get(0).getPath());
                    holder.photoView1.setOnClickListener(listener);
                    break;
                case 2:
                    holder.photoView1.setVisibility(View.VISIBLE);
                    holder.photoView2.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(0).getPath(),
                            holder.photoView1, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(1).getPath(),
                            holder.photoView2, ImageUtil.getOption());

                    holder.photoView1.setTag(dataList.get(position).get(0).getPath());
                    holder.photoView1.setOnClickListener(listener);
                    holder.photoView2.setTag(dataList.get(position).get(1).getPath());
                    holder.photoView2.setOnClickListener(listener);
                    break;
                case 3:
                    holder.photoView1.setVisibility(View.VISIBLE);
                    holder.photoView2.setVisibility(View.VISIBLE);
                    holder.photoView3.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(0).getPath(),
                            holder.photoView1, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(1).getPath(),
                            holder.photoView2, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(2).getPath(),
                            holder.photoView3, ImageUtil.getOption());

                    holder.photoView1.setTag(dataList.get(position).get(0).getPath());
                    holder.photoView1.setOnClickListener(listener);
                    holder.photoView2.setTag(dataList.get(position).get(1).getPath());
                    holder.photoView2.setOnClickListener(listener);
                    holder.photoView3.setTag(dataList.get(position).get(2).getPath());
                    holder.photoView3.setOnClickListener(listener);
                    break;
                // Full rows load each image from getThum, but the tag still holds getPath, so a
                // tap returns the full path just as it does in shorter rows.
                case 4:
                    holder.photoView1.setVisibility(View.VISIBLE);
                    holder.photoView2.setVisibility(View.VISIBLE);
                    holder.photoView3.setVisibility(View.VISIBLE);
                    holder.photoView4.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(0).getThum(),
                            holder.photoView1, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(1).getThum(),
                            holder.photoView2, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(2).getThum(),
                            holder.photoView3, ImageUtil.getOption());

                    ImageLoader.getInstance().displayImage("file:///" + dataList.get(position).get(3).getThum(),
                            holder.photoView4, ImageUtil.getOption());

                    holder.photoView1.setTag(dataList.get(position).get(0).getPath());
                    holder.photoView1.setOnClickListener(listener);

                    holder.photoView2.setTag(dataList.get(position).get(1).getPath());
                    holder.photoView2.setOnClickListener(listener);

                    holder.photoView3.setTag(dataList.get(position).get(2).getPath());
                    holder.photoView3.setOnClickListener(listener);

                    holder.photoView4.setTag(dataList.get(position).get(3).getPath());
                    holder.photoView4.setOnClickListener(listener);
                    break;
            }


            return v;
        }
    };

    /**
     * One listener serves every slot of every row, because the path it returns comes from the tag
     * that getView set on the tapped view.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("Rp", url);
            // The result is set before finish so that it travels back with the closing activity.
            setResult(12, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        listView = (ListView) findViewById(R.id.lv_photo);
    }

    /**
     * Nothing to attach here, because taps are wired per image in getView.
     */
    @Override
    public void setAction() {
    }

    @Override
    public void init() {
        // A fresh list means each init starts with no rows before the folder is split.
        dataList = new ArrayList<>();

        // If no folder was handed over, dataList stays empty and the list shows no rows.
        photos = folder;
        if (photos != null) {
            setDataList(photos);
        }
        // The threshold counts rows, not photos, so the label only appears on lists longer than
        // five rows.
        if (dataList.size() > 5){
            hasTv = true;
        }
        // The adapter is attached last, after dataList and hasTv are settled, so the first layout
        // already sees every row and the count.
        listView.setAdapter(adapter);
    }

    // splits the photos into rows of four
    private void setDataList(List<Photo> photos) {
        // row becomes the ceiling of size / 4. For example, 10 photos give 10 % 4 = 2, so 10 / 4 +
        // 1 = 3 rows, while 8 photos give exactly 2. An empty list gives 0 rows.
        int row = photos.size();
        if (row % 4 == 0) {
            row = row / 4;
        } else {
            row = row / 4 + 1;
        }

        for (int i = 0; i < row; i++) {
            List<Photo> photoList = new ArrayList<>();
            // Row i takes indices 4i to 4i+3. The bound check stops at the end of the list, so
            // with 10 photos the third row gets only indices 8 and 9.
            for (int j = i * 4; j < i * 4 + 4; j++) {
                if (j < photos.size()) {
                    photoList.add(photos.get(j));
                }
            }
            dataList.add(photoList);
        }
    }

    /**
     * View cache for one row, stored as that row view's tag.
     */
    private class Holder {
        ImageView photoView1;
        ImageView photoView2;
        ImageView photoView3;
        ImageView photoView4;
        TextView photoNum;
    }

}
