/*
 * Lays columns out two per row: row p shows column 2p on the left and column 2p+1 on the right.
 * When the count is odd, the right half of the last row is made invisible. Tapping either column
 * image opens ColumnActivity with extras for the column, the adapter's MookApi and the hosting
 * MagazineActivity's isMyself flag. setDataList replaces the list and ignores null, and the mook
 * extra is whatever setMookApi last stored.
 */
package adapter;

import activity.ColumnActivity;
import activity.MagazineActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.Column;
import com.orange.maichong.bean.MookApi;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;

import widget.SimpleImageView;

public class MagazineColumnAdapter extends BaseAdapter {

    private List<Column> dataList;
    private Activity activity;
    private MookApi mookApi;

    /**
     * Reads the column from the tapped image's tag; the cast means this adapter must be hosted by
     * a MagazineActivity, or a click throws ClassCastException.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Column column = (Column) v.getTag();
            Intent intent = new Intent(activity, ColumnActivity.class);
            intent.putExtra("CL", column);
            intent.putExtra("M", mookApi);
            intent.putExtra("au", ((MagazineActivity) activity).isMyself);
            activity.startActivity(intent);
        }
    };

    public MagazineColumnAdapter(Activity activity) {
        dataList = new ArrayList<>();
        this.activity = activity;
    }

    public void setDataList(List<Column> dataList) {
        // A null list is ignored, and the previous list stays without a refresh.
        if (dataList != null) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }
    }

    public MookApi getMookApi() {
        return mookApi;
    }

    public void setMookApi(MookApi mookApi) {
        this.mookApi = mookApi;
    }

    public List<Column> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        // Row count is the column count divided by two, rounded up: 5 columns give 2 + 1 = 3 rows,
        // 4 give 2, and 0 give 0.
        return dataList.size() % 2 == 1 ? (dataList.size() / 2 + 1) : dataList.size() / 2;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        Holder holder;
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_magazine_column, parent, false);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

    private Holder initHolder(View convertView) {
        Holder holder = new Holder();
        holder.leftView = convertView.findViewById(R.id.fl_magazine_column_left);
        holder.bgLeft = (SimpleImageView) convertView.findViewById(R.id.iv_magazine_column_left);
        holder.titleLeft = (TextView) convertView.findViewById(R.id.tv_magazine_column_title_left);
        holder.numLeft = (TextView) convertView.findViewById(R.id.tv_magazine_column_num_left);

        holder.rightView = convertView.findViewById(R.id.fl_magazine_column_right);
        holder.bgRight = (SimpleImageView) convertView.findViewById(R.id.iv_magazine_column_right);
        holder.titleRight = (TextView) convertView.findViewById(R.id.tv_magazine_column_title_right);
        holder.numRight = (TextView) convertView.findViewById(R.id.tv_magazine_column_num_right);
        return holder;
    }

    private void bindData(Holder holder, int position) {
        // The left half always exists, because every row index p below the rounded-up count has 2p
        // < size.
        bindDataLeft(holder, getTruthLeftPosition(position));
        // With 5 columns, row 1 gives (1+1)*2 = 4 <= 5, so it is double; row 2 gives 6 > 5, so
        // only the left half is shown.
        if (isDouble(position)) {
            holder.rightView.setVisibility(View.VISIBLE);
            bindDataRight(holder, getTruthRightPosition(position));
        } else {
            // INVISIBLE rather than GONE keeps the right cell's space in the layout.
            holder.rightView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isDouble(int position) {
        // True when column 2p+1 exists, that is when the list holds at least 2(p+1) columns.
        return ((position + 1) * 2 <= dataList.size());
    }

    private int getTruthLeftPosition(int position) {
        return 2 * position;
    }

    private int getTruthRightPosition(int position) {
        return 2 * position + 1;
    }

    /**
     * Tag and listener are refreshed on each bind because a recycled row can hold a different
     * column.
     */
    private void bindDataLeft(Holder holder, int position) {
        Column column = dataList.get(position);
        // The fixed label prefix is followed by the column's count.
        holder.numLeft.setText("文章数" + column.getCount());
        holder.titleLeft.setText(column.getTitle());
        ImageUtil.setImage(holder.bgLeft, column.getImage());
        holder.bgLeft.setTag(column);
        holder.bgLeft.setOnClickListener(listener);
    }

    private void bindDataRight(Holder holder, int position) {
        Column column = dataList.get(position);
        holder.numRight.setText("文章数" + column.getCount());
        holder.titleRight.setText(column.getTitle());
        ImageUtil.setImage(holder.bgRight, column.getImage());
        holder.bgRight.setTag(column);
        holder.bgRight.setOnClickListener(listener);
    }

    private class Holder {
        View leftView;
        SimpleImageView bgLeft;
        TextView titleLeft;
        TextView numLeft;

        View rightView;
        SimpleImageView bgRight;
        TextView titleRight;
        TextView numRight;
    }
}
