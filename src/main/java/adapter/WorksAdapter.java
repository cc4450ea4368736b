/*
 * Shows a user's works two per row: each adapter position is a List<MainShowList> of one or two
 * entries, drawn into a left slot and a right slot. Row 0 is special: its left slot shows the
 * centre view with the bg image instead of an entry, and clicking it opens AllArticleActivity with
 * the user's link, while clicks on other filled slots open the entry's link through a VIEW intent.
 * getView binds a recycled Holder and passes slot filling to setLeft and setRight, which hide both
 * card layouts before showing the one that matches the entry type. setBg, updateData and addData
 * change state and then call notifyDataSetChanged.
 */
package adapter;

import activity.AllArticleActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.MainShowList;
import com.orange.maichong.bean.MookApi;
import bean.Pagination;
import bean.PookApi;
import com.orange.maichong.bean.User;

import com.orange.garlalor.R;

import java.util.List;

import utils.DeviceUtil;
import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleRadiusSquareImageView;
import widget.VerticalTextView;

public class WorksAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Each inner list holds one or two entries; index 0 of row 0 is never drawn as a card, since
     * that slot holds the centre view, and rows with two entries fill the right slot from index 1.
     */
    private List<List<MainShowList>> dataList;
    /**
     * Only chooses the empty-state text: empty_my_work when true, empty_other_work when false.
     */
    private boolean is;
    /**
     * Read only for its link when the left slot of row 0 is clicked.
     */
    private User user;
    /**
     * Image source loaded into row 0's left background.
     */
    private String bg;

    public WorksAdapter(Activity context, List<List<MainShowList>> dataList, User user, boolean is, String bg) {
        this.context = context;
        this.dataList = dataList;
        this.is = is;
        this.bg = bg;
        this.user = user;
    }

    /**
     * Redraws so that row 0 picks up the new background at once.
     */
    public void setBg(String bg) {
        this.bg = bg;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so later edits by a caller change what the adapter draws.
     */
    public List<List<MainShowList>> getDataList() {
        return dataList;
    }

    public void updateData(List<List<MainShowList>> dataList, Pagination pagination) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, so that list must accept addAll.
     */
    public void addData(List<List<MainShowList>> dataList, Pagination pagination) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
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

    /**
     * Both slots share this listener; the tag holds the row position as an Integer set in getView,
     * and the view id tells the slots apart.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Row 0's left slot holds no entry, so it opens AllArticleActivity with the user's
            // link under the extra "url".
            if (position == 0 && v.getId() == R.id.fl_works_left) {
                Intent intent = new Intent(context, AllArticleActivity.class);
                intent.putExtra("url", user.getLink());
                context.startActivity(intent);
            } else {
                String url;
                MainShowList mainShowList;
                // The left slot maps to entry 0 of the row and the right slot to entry 1; for
                // example, a right click on row 3 reads dataList.get(3).get(1).
                int number = (v.getId() == R.id.fl_works_left) ? 0 : 1;
                mainShowList = dataList.get(position).get(number);
                if (mainShowList.getType().equals("mook")) {
                    MookApi mook = mainShowList.getMookObject();
                    url = mook.getLink();
                } else {
                    PookApi Pook = mainShowList.getPookObject();
                    url = Pook.getLink();
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                // Started with request code 0, so any result comes back to the hosting activity's
                // onActivityResult.
                context.startActivityForResult(intent, 0);

            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //清除输入框焦点
        View focused = context.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        Holder holder;
        if (convertView == null) {
            // The left and right slots contain the same child ids, so each lookup is scoped to
            // holder.left or holder.right to reach the view inside that slot; the two background
            // images have their own ids and are found on the whole row.
            convertView = context.getLayoutInflater().inflate(R.layout.item_person_works, parent, false);
            holder = new Holder();
            holder.centerView = convertView.findViewById(R.id.ll_person_center);
            holder.left = convertView.findViewById(R.id.fl_works_left);
            holder.mookNameTextView = (TextView) holder.left.findViewById(R.id.tv_magazine_title);
            holder.pookNameTextView = (VerticalTextView) holder.left.findViewById(R.id.tv_book_title);
            holder.bgView = (SimpleRadiusSquareImageView) convertView.findViewById(R.id.iv_person_works_all);
            holder.bookMonthTextView = (TextView) holder.left.findViewById(R.id.tv_book_month);
            holder.bookYearTextView = (TextView) holder.left.findViewById(R.id.tv_book_year);
            holder.magazineYearTextView = (TextView) holder.left.findViewById(R.id.tv_magazine_month);
            holder.magazineDayTextView = (TextView) holder.left.findViewById(R.id.tv_magazine_day);
            holder.magazineLeft = holder.left.findViewById(R.id.ll_person_works_magazine);
            holder.bookLeft = holder.left.findViewById(R.id.tv_person_works_book);
            holder.bookInfoLeft = holder.left.findViewById(R.id.ll_book_info);

            holder.right = convertView.findViewById(R.id.fl_works_right);
            holder.mookNameTextView2 = (TextView) holder.right.findViewById(R.id.tv_magazine_title);
            holder.pookNameTextView2 = (VerticalTextView) holder.right.findViewById(R.id.tv_book_title);
            holder.bgView2 = (SimpleRadiusSquareImageView) convertView.findViewById(R.id.iv_person_works_all_right);
            holder.bookMonthTextView2 = (TextView) holder.right.findViewById(R.id.tv_book_month);
            holder.bookYearTextView2 = (TextView) holder.right.findViewById(R.id.tv_book_year);
            holder.magazineYearTextView2 = (TextView) holder.right.findViewById(R.id.tv_magazine_month);
            holder.magazineDayTextView2 = (TextView) holder.right.findViewById(R.id.tv_magazine_day);
            holder.magazineRight = holder.right.findViewById(R.id.ll_person_works_magazine);
            holder.bookRight = holder.right.findViewById(R.id.tv_person_works_book);
            holder.bookInfoRight = holder.right.findViewById(R.id.ll_book_info);


            holder.empty = convertView.findViewById(R.id.empty);
            holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Tags and listeners are set on every bind because a recycled view may have been bound to
        // another position.
        holder.right.setTag(position);
        holder.left.setTag(position);
        holder.left.setOnClickListener(listener);
        holder.right.setOnClickListener(listener);
        List<MainShowList> dataMainShowLists = dataList.get(position);

        // Row 0 shows the centre view and the bg image in the left slot and hides both left cards;
        // the entry at index 0 is skipped.
        if (position == 0) {
            holder.centerView.setVisibility(View.VISIBLE);
            holder.bookLeft.setVisibility(View.INVISIBLE);
            holder.magazineLeft.setVisibility(View.INVISIBLE);
            ImageUtil.setImage(holder.bgView, bg);

            // A row with a single entry keeps the right slot INVISIBLE rather than GONE, so the
            // left slot keeps the same width as in full rows.
            if (dataMainShowLists.size() == 2) {
                holder.right.setVisibility(View.VISIBLE);
                setRight(position, holder);
            } else {
                holder.right.setVisibility(View.INVISIBLE);
            }
        } else {
            setLeft(position, holder);
            if (dataMainShowLists.size() == 2) {
                holder.right.setVisibility(View.VISIBLE);
                setRight(position, holder);
            } else {
                holder.right.setVisibility(View.INVISIBLE);
            }
        }
        // The empty message appears only when the whole list is one row holding one entry; for
        // example, dataList = [[x]] shows it, while [[x, y]] or two rows do not.
        if (position == 0 && dataList.size() == 1 && dataMainShowLists.size() == 1) {
            holder.empty.setVisibility(View.VISIBLE);
            if (is)
                holder.emptyTv.setText(R.string.empty_my_work);
            else
                holder.emptyTv.setText(R.string.empty_other_work);
        } else
            holder.empty.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Fills the left slot from entry 0 of the row. Hiding the centre view here undoes row 0's
     * layout when a recycled view moves to a later row.
     */
    private void setLeft(int position, Holder holder) {
        holder.centerView.setVisibility(View.GONE);
        holder.bookLeft.setVisibility(View.INVISIBLE);
        holder.magazineLeft.setVisibility(View.INVISIBLE);
        MainShowList mainShowList = dataList.get(position).get(0);
        // Only "mook" and "pook" are drawn; any other type leaves both left cards invisible.
        if (mainShowList.getType().equals("mook")) {
            holder.magazineLeft.setVisibility(View.VISIBLE);
            MookApi mook = mainShowList.getMookObject();
            ImageUtil.setImage(holder.bgView, mook.getBgsrc());
            holder.mookNameTextView.setText(mook.getTitle());
            holder.magazineDayTextView.setText(TimeUtil.getTime(mook.getCreatedAt(), "dd"));
            holder.magazineYearTextView.setText(TimeUtil.getTime(mook.getCreatedAt(), "MM.yyyy"));
        } else if (mainShowList.getType().equals("pook")) {
            holder.bookLeft.setVisibility(View.VISIBLE);
            PookApi pook = mainShowList.getPookObject();
            ImageUtil.setImage(holder.bgView, pook.getBgsrc());
            holder.pookNameTextView.setText(pook.getTitle());
            holder.bookMonthTextView.setText(TimeUtil.getTime(pook.getCreatedAt(), "MM月dd日创建"));
            holder.bookYearTextView.setText(TimeUtil.getTime(pook.getCreatedAt(), "yyyy年"));
            // A book title that fills a single column gets 15dp of left padding on the info block;
            // the reset to zero clears padding left by a recycled view.
            if (holder.pookNameTextView.getContentListSize() == 1) {
                holder.bookInfoLeft.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
            } else {
                holder.bookInfoLeft.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Fills the right slot from entry 1, so callers must first check that the row has two entries.
     * Unlike setLeft, it also switches which of the two title views is visible.
     */
    private void setRight(int position, Holder holder) {
        MainShowList mainShowList = dataList.get(position).get(1);
        holder.bookRight.setVisibility(View.INVISIBLE);
        holder.magazineRight.setVisibility(View.INVISIBLE);
        if (mainShowList.getType().equals("mook")) {
            holder.magazineRight.setVisibility(View.VISIBLE);
            MookApi mook = mainShowList.getMookObject();
            ImageUtil.setImage(holder.bgView2, mook.getBgsrc());
            holder.mookNameTextView2.setVisibility(View.VISIBLE);
            holder.pookNameTextView2.setVisibility(View.GONE);
            holder.mookNameTextView2.setText(mook.getTitle());
            holder.magazineDayTextView2.setText(TimeUtil.getTime(mook.getCreatedAt(), "dd"));
            holder.magazineYearTextView2.setText(TimeUtil.getTime(mook.getCreatedAt(), "MM.yyyy"));
        } else if (mainShowList.getType().equals("pook")) {
            holder.bookRight.setVisibility(View.VISIBLE);
            PookApi pook = mainShowList.getPookObject();
            ImageUtil.setImage(holder.bgView2, pook.getBgsrc());
            holder.pookNameTextView2.setVisibility(View.VISIBLE);
            holder.pookNameTextView2.setText(pook.getTitle());
            holder.bookMonthTextView2.setText(TimeUtil.getTime(pook.getCreatedAt(), "MM月dd日创建"));
            holder.bookYearTextView2.setText(TimeUtil.getTime(pook.getCreatedAt(), "yyyy年"));
            if (holder.pookNameTextView2.getContentListSize() == 1) {
                holder.bookInfoRight.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
            } else {
                holder.bookInfoRight.setPadding(0, 0, 0, 0);
            }
        }
    }


    /**
     * Caches both slots' child views for one inflated row, with the suffix 2 marking the right
     * slot's copies.
     */
    private class Holder {
        View left;
        TextView mookNameTextView;
        VerticalTextView pookNameTextView;
        SimpleRadiusSquareImageView bgView;
        TextView bookMonthTextView;
        TextView bookYearTextView;
        TextView magazineYearTextView;
        TextView magazineDayTextView;

        View bookRight;
        View bookLeft;
        View bookInfoRight;
        View bookInfoLeft;

        View right;
        TextView mookNameTextView2;
        VerticalTextView pookNameTextView2;
        SimpleRadiusSquareImageView bgView2;
        TextView bookMonthTextView2;
        TextView bookYearTextView2;
        TextView magazineYearTextView2;
        TextView magazineDayTextView2;


        View magazineRight;
        View magazineLeft;

        TextView emptyTv;
        View centerView;
        View empty;
    }
}
