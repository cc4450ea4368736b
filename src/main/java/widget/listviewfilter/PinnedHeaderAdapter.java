/*
 * Backs a sectioned list of themes: each row is a product, and sectionPositions holds the row
 * indices where a new section starts. getView shows a row's inline header only at those indices.
 * The scroll callback tells the PinnedHeaderListView which row is on top, and the list then asks
 * getPinnedHeaderState and configurePinnedHeader how to draw the floating header. The data list
 * can be swapped, but sectionPositions stays the list given at construction, so it has to match
 * the data.
 */
package widget.listviewfilter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import activity.ThemeActivity;
import bean.Product;
import com.orange.garlalor.R;
import utils.ImageUtil;
import utils.TimeUtil;
import widget.SimpleImageView;
import widget.listviewfilter.ui.PinnedHeaderListView;

/**
 * Themes by section (the day each was published) for a PinnedHeaderListView: a row shows its
 * section's header where a section starts and opens the theme when tapped; scrolling keeps the top
 * row's section header pinned.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * States returned by getPinnedHeaderState; PinnedHeaderListView checks for
     * PINNED_HEADER_PUSHED_UP.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private final Activity activity;
    private List<Product> dataList;
    private final List<Integer> sectionPositions;

    public PinnedHeaderAdapter(Activity activity, List<Product> dataList, List<Integer> sectionPositions) {
        this.activity = activity;
        this.dataList = dataList;
        this.sectionPositions = sectionPositions;
    }

    /** A theme's section: the day of the month it was published on. */
    public static String sectionTitle(Product product) {
        return TimeUtil.getTime(product.getCreatedat(), "dd日");
    }

    /**
     * Swaps the reference only: it does not call notifyDataSetChanged, and sectionPositions is
     * left as it was.
     */
    public void setDataList(List<Product> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The click listener is attached once per inflated row; a recycled row keeps it and only
        // its tag changes.
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.item_themes_month, parent, false);
            v.setOnClickListener(open);
        }
        Product product = dataList.get(position);
        TextView header = (TextView) v.findViewById(R.id.tv_pinned_header);
        header.setText(sectionTitle(product));
        // A recycled row has to reset visibility both ways, or a header shown on a section start
        // would linger on a later row.
        header.setVisibility(sectionPositions.contains(position) ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.tv_item_theme_title)).setText(product.getTitle());
        ((TextView) v.findViewById(R.id.tv_item_theme_time)).setText(TimeUtil.getTime(product.getCreatedat(), "yyyy年MM月dd日"));
        ImageUtil.setImage3((SimpleImageView) v.findViewById(R.id.iv_theme), product.getImage());
        // The tag keyed by the header id carries the product to the shared open listener. It is
        // overwritten on every bind, so a tap opens the row's current product.
        v.setTag(R.id.tv_pinned_header, product);
        return v;
    }

    private final View.OnClickListener open = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ThemeActivity.class);
            intent.putExtra("pd", (Product) v.getTag(R.id.tv_pinned_header));
            intent.putExtra("HI", true);
            activity.startActivity(intent);
        }
    };

    /** Hidden before the first row, pushed up when the next row starts another section. */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        // For sections starting at 0 and 3, position 2 gives PUSHED_UP because row 3 starts a
        // section, and position 3 gives VISIBLE.
        return sectionPositions.contains(position + 1) ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    /**
     * Walks back to the nearest section start at or above position. For starts {0, 3} and position
     * 5 it stops at 3. It stops at 0 even when 0 is not listed, and position must be a valid index
     * into dataList.
     */
    public void configurePinnedHeader(View header, int position) {
        int section = position;
        while (section > 0 && !sectionPositions.contains(section)) {
            section--;
        }
        ((TextView) header.findViewById(R.id.tv_pinned_header)).setText(sectionTitle(dataList.get(section)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem counts the ListView's header rows; subtracting them gives an adapter
        // position, and a negative result while a list header is on top makes configureHeaderView
        // hide the pinned header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem - ((PinnedHeaderListView) view).getHeaderViewsCount());
        }
    }
}
