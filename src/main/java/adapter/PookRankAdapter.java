/*
 * Binds PookApi entries into ranking rows showing background, avatar, title, description, creation
 * dates and article and follower counts. Two tappable views per row lead to one link: the inner
 * fl_click view carries the link string as its tag, and the outer click view carries that inner
 * view as its tag. The shared listener resolves either tap to the inner view, opens the link as
 * ACTION_VIEW and, on API 21 or later, animates with that view as the shared element "bg".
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

import bean.PookApi;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.DeviceUtil;
import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;
import widget.VerticalTextView;

public class PookRankAdapter extends BaseAdapter {
    private Activity context;
    private List<PookApi> dataList = new ArrayList<>();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                View view;
                // A tap on fl_click uses the view itself; a tap on the outer click view follows
                // its tag to fl_click, set once when the row was inflated.
                if (v.getId() == R.id.fl_click) {
                    view = v;
                } else {
                    view = (View) v.getTag();
                }

                String link = (String) view.getTag();

                // Any failure here, such as a missing link tag, is caught and printed, so a faulty
                // row simply does nothing on tap.
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);

                if (Build.VERSION.SDK_INT >= 21) {
                    // The tapped fl_click view is passed as the shared element under the
                    // transition name "bg".
                    ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(context, view, "bg");
                    context.startActivity(intent, activityOptions.toBundle());

                } else {

                    context.startActivity(intent);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The given list becomes the adapter's list; addData appends to it, so it must be mutable.
     */
    public PookRankAdapter(Activity context, List<PookApi> dataList){
        this.context = context;
        this.dataList = dataList;

        notifyDataSetChanged();
    }

    public void updateData(List<PookApi> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addData(List<PookApi> dataList){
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View focusView = context.getCurrentFocus();
        if(focusView != null){
            focusView.clearFocus();
        }
        Holder holder = null;
        if(convertView == null){
            convertView = context.getLayoutInflater().inflate(R.layout.item_find_book_ranking,parent,false);
            holder = new Holder();
            holder.titleTextView = (VerticalTextView) convertView.findViewById(R.id.tv_book_title);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_book_author_name);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_book_content);
            holder.pookRankBg = (SimpleImageView) convertView.findViewById(R.id.iv_book_bg);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_find_book_create_time);
            holder.yearView = (TextView) convertView.findViewById(R.id.tv_find_book_year);
            holder.monthView = (TextView) convertView.findViewById(R.id.tv_find_book_month);
            holder.clickView = convertView.findViewById(R.id.ll_party_book_click);
            holder.icon = (SimpleCircleImageView) convertView.findViewById(R.id.tv_find_book_author_icon);
            holder.articleCountView = (TextView) convertView.findViewById(R.id.tv_book_article_count);
            holder.fansCountView = (TextView) convertView.findViewById(R.id.tv_book_fans_count);
            holder.bookClick = convertView.findViewById(R.id.fl_click);
            // Tags and listeners that do not depend on the item are wired only when the row is
            // inflated; the link itself is rebound on every call below.
            holder.clickView.setTag(holder.bookClick);
            holder.clickView.setOnClickListener(onClickListener);
            holder.bookClick.setOnClickListener(onClickListener);

            holder.infoView = convertView.findViewById(R.id.ll_book_info);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        PookApi pookApi = dataList.get(position);
        ImageUtil.setImage(holder.pookRankBg, pookApi.getBgsrc());
        // Rebinding overwrites the link left on a recycled row, so a tap always opens the item now
        // shown.
        holder.bookClick.setTag(pookApi.getLink());
        ImageUtil.setImage(holder.icon, pookApi.getAuthor().getAvatar());
        holder.titleTextView.setText(pookApi.getTitle());
        // The nickname and R.string.zhu appear twice, once joined by a space and once by a slash.
        holder.authorTextView.setText(pookApi.getAuthor().getNickname() + " " + context.getResources().getString(R.string.zhu));
        holder.nameTextView.setText(pookApi.getAuthor().getNickname() + "/" + context.getResources().getString(R.string.zhu));
        holder.contentTextView.setText(pookApi.getDesc());
        // The same creation time is shown three ways: full date, month and day, and year, each
        // pattern carrying its own literal text.
        holder.timeView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy.MM.dd 创建"));
        holder.monthView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "MM月dd日创建"));
        holder.yearView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy年"));
        // The counts are concatenated with "" so setText gets a String; an int would be read as a
        // resource id.
        holder.articleCountView.setText(pookApi.getArticleCount() + "");
        holder.fansCountView.setText(pookApi.getFollowCount() + "");

        // Checked after setText so it reflects the new title; a size of 1 gives 15 dp left
        // padding, anything else zero, set both ways for recycled rows.
        if (holder.titleTextView.getContentListSize() == 1) {
            holder.infoView.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
        }else {
            holder.infoView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    private class Holder{
        VerticalTextView titleTextView;
        TextView authorTextView;
        TextView nameTextView;
        TextView contentTextView;
        SimpleImageView pookRankBg;
        TextView timeView;
        TextView yearView;
        TextView monthView;
        View clickView;
        SimpleCircleImageView icon;
        TextView articleCountView;
        TextView fansCountView;
        View bookClick;
        View infoView;
    }
}
