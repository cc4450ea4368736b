/*
 * Feeds an AdapterView with subscription rows, each one entry drawn either as a magazine card
 * (type "mook") or as a book card (any other type). Data arrives through updateDataList, which
 * replaces the list, or addDataList, which appends to it; both store the Pagination and call
 * notifyDataSetChanged. A non-null Pagination is what lets an empty list show one placeholder row
 * instead of none. getView binds a recycled Holder and hides whichever card layout the row does
 * not need, and one shared click listener opens the link stored in the clicked view's tag.
 */
package adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.MainShowList;
import com.orange.maichong.bean.MookApi;
import bean.Pagination;
import bean.PookApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.DeviceUtil;
import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleImageView;
import widget.VerticalTextView;

public class UserSubscribeAdapter extends BaseAdapter {

    /**
     * Backing rows, read by position in getView; addDataList appends to this same list object, so
     * it must be a list that accepts addAll.
     */
    private List<MainShowList> dataList;
    /**
     * Stays null until the first updateDataList or addDataList, and getCount and getView use that
     * null to tell "not loaded yet" (zero rows) apart from "loaded but empty" (one placeholder
     * row).
     */
    private Pagination pagination;
    /**
     * Only chooses the empty-state text: empty_my_dy when true, empty_other_dy when false.
     */
    private boolean is = false;
    private Activity context;


    public UserSubscribeAdapter(Activity context, List<MainShowList> dataList, boolean is) {
        this.dataList = dataList;
        this.is = is;
        this.context = context;
    }

    public void updateDataList(List<MainShowList> dataList, Pagination pagination) {
        this.dataList = dataList;
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    /**
     * The Pagination is replaced while the rows are appended, so the pagination of the latest page
     * is the one kept.
     */
    public void addDataList(List<MainShowList> dataList, Pagination pagination) {
        this.pagination = pagination;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row exists only for the placeholder: an empty list with a stored Pagination
        // gives 1, an empty list before any load gives 0, and 5 rows give 5.
        return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The clicked view's tag must hold the link string set in getView; it becomes the data of a
     * VIEW intent. Any exception, such as no activity able to handle the link, is caught and only
     * printed, so a bad link does nothing visible.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String url = (String) v.getTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                // Scene transitions exist only from Lollipop on; there the clicked view is shared
                // under the transition name "bg", while older versions start the activity without
                // options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context, v, "bg");
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //清除输入框焦点
        View focused = context.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        Holder holder;
        // A fresh view is inflated and every child is looked up once; recycled views reuse the
        // Holder kept in their tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = context.getLayoutInflater().inflate(R.layout.item_person_subscribe, parent, false);

            holder.bookView = convertView.findViewById(R.id.item_person_sub_book);
            holder.bookTitle = (VerticalTextView) convertView.findViewById(R.id.tv_book_title);
            holder.bookAuthor = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.bookYear = (TextView) convertView.findViewById(R.id.tv_book_year);
            holder.bookMonth = (TextView) convertView.findViewById(R.id.tv_book_month);
            holder.bookBg = (SimpleImageView) convertView.findViewById(R.id.iv_book_bg);
            holder.infoView = convertView.findViewById(R.id.ll_book_info);

            holder.magazineView = convertView.findViewById(R.id.item_person_sub_magazine);
            holder.magazineTitle = (TextView) convertView.findViewById(R.id.tv_magazine_title);
            holder.magazineAuthor = (TextView) convertView.findViewById(R.id.tv_magazine_author);
            holder.magazineYear = (TextView) convertView.findViewById(R.id.tv_magazine_month);
            holder.magazineDay = (TextView) convertView.findViewById(R.id.tv_magazine_day);
            holder.magazineBg = (SimpleImageView) convertView.findViewById(R.id.iv_magazine_bg);
            holder.click = convertView.findViewById(R.id.ll_click);

            holder.empty = convertView.findViewById(R.id.empty);
            holder.notEmpty = convertView.findViewById(R.id.not_empty);
            holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Matches the placeholder case of getCount, so only that single row shows the empty view,
        // and position 0 is never used to index the empty list.
        if (position == 0 && dataList.size() == 0 && pagination != null) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.notEmpty.setVisibility(View.GONE);
            if (is)
                holder.emptyTv.setText(R.string.empty_my_dy);
            else
                holder.emptyTv.setText(R.string.empty_other_dy);
        } else {
            holder.empty.setVisibility(View.GONE);
            holder.notEmpty.setVisibility(View.VISIBLE);
            holder.click.setOnClickListener(listener);
            // Both card layouts are hidden before one is shown, because a recycled view may still
            // show the other kind from an earlier row.
            holder.bookView.setVisibility(View.GONE);
            holder.magazineView.setVisibility(View.GONE);
            MainShowList data = dataList.get(position);
            // getType must be non-null; every type other than "mook" is treated as a book and read
            // through getPookObject.
            if (data.getType().equals("mook")) {
                holder.magazineView.setVisibility(View.VISIBLE);
                MookApi mook = data.getMookObject();
                // The link goes on the click view's tag, which is where the shared listener reads
                // it.
                holder.click.setTag(mook.getLink());
                ImageUtil.setImage(holder.magazineBg, mook.getBgsrc());
                holder.magazineTitle.setText(mook.getTitle());
                holder.magazineYear.setText(TimeUtil.getTime(mook.getCreatedAt(), "MM.yyyy"));
                holder.magazineDay.setText(TimeUtil.getTime(mook.getCreatedAt(), "dd"));
                // The nickname comes from getMainAuthor, which must be non-null, and gets " 编"
                // appended.
                holder.magazineAuthor.setText(mook.getMainAuthor().getNickname() + " 编");
            } else {
                holder.bookView.setVisibility(View.VISIBLE);
                PookApi pook = data.getPookObject();
                holder.click.setTag(pook.getLink());
                holder.bookYear.setText(TimeUtil.getTime(pook.getCreatedAt(), "yyyy年"));
                holder.bookMonth.setText(TimeUtil.getTime(pook.getCreatedAt(), "MM月/dd日创建"));
                ImageUtil.setImage(holder.bookBg, pook.getBgsrc());
                holder.bookAuthor.setText(pook.getAuthor().getNickname());
                holder.bookTitle.setText(pook.getTitle());
                // A book title that fills a single column gets 15dp of left padding on the info
                // block; the else branch resets it to zero so a recycled view does not keep an old
                // padding.
                if (holder.bookTitle.getContentListSize() == 1) {
                    holder.infoView.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
                } else {
                    holder.infoView.setPadding(0, 0, 0, 0);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so that later binds skip the findViewById
     * lookups.
     */
    private class Holder {
        View bookView;
        VerticalTextView bookTitle;
        TextView bookAuthor;
        TextView bookYear;
        TextView bookMonth;
        SimpleImageView bookBg;
        View infoView;

        View magazineView;
        TextView magazineTitle;
        TextView magazineAuthor;
        TextView magazineYear;
        TextView magazineDay;
        SimpleImageView magazineBg;

        View empty;
        View notEmpty;
        TextView emptyTv;

        View click;
    }
}
