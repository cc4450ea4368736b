/*
 * Lists recently updated mooks, capped at 99 rows. Each row shows cover, title, editor name,
 * description, author avatar and a line joining the time since refresh with the creation date.
 * Clicking a row's click area follows a tag chain: the click area's tag is the cover view, and the
 * cover's tag is the link, which opens through an ACTION_VIEW intent. updateData replaces the
 * list, addData appends to it, and both refresh the view.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.MookApi;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class MagazineUpdateAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list with its argument, which therefore must be
     * non-null.
     */
    private List<MookApi> dataList = new ArrayList<>();
    private Activity context;

    public MagazineUpdateAdapter(Activity context, List<MookApi> dataList) {
        this.context = context;
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void updateData(List<MookApi> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addData(List<MookApi> dataList) {
        // Appends into the list object last passed in, so the caller's list grows too.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The click area's tag is the cover view, and the cover view's tag is the current
                // link.
                View view = (View) v.getTag();
                String link = (String) view.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public int getCount() {
        // The count is capped at 99: 150 mooks give 99 rows and items past index 98 are never
        // shown; 40 mooks give 40 rows.
        return dataList.size() <= 99 ? dataList.size() : 99;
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
        View focus = context.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        Holder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_find_book_update, parent, false);
            holder = new Holder();

            holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_book_title);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_book_content);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_find_book_create_time);
            holder.pookUpBg = (SimpleImageView) convertView.findViewById(R.id.iv_book_bg);
            holder.clickView = convertView.findViewById(R.id.ll_party_book_click);
            holder.icon = (SimpleCircleImageView) convertView.findViewById(R.id.tv_find_book_author_icon);

            // Set once at inflation because the cover view reference never changes for this row;
            // only the cover's link tag is updated per bind.
            holder.clickView.setTag(holder.pookUpBg);
            holder.clickView.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MookApi api = dataList.get(position);

        ImageUtil.setImage(holder.pookUpBg,api.getBgsrc());
        // Rewritten on every bind so the recycled row's click opens the current mook.
        holder.pookUpBg.setTag(api.getLink());
        // Joins the relative time since reflashTime, a fixed label, and the creation date
        // formatted by a pattern that also carries literal text.
        holder.timeTextView.setText(TimeUtil.getMinutesBefore(api.getReflashTime())+"更新   "+TimeUtil.getTime(api.getCreatedAt(), "yyyy.MM.dd创建"));
        holder.titleTextView.setText(api.getTitle());
        // getMainAuthor() is used without a null check here and for the avatar, so each mook needs
        // a main author.
        holder.authorTextView.setText(api.getMainAuthor().getNickname()+" 编");
        holder.contentTextView.setText(api.getDesc());
        ImageUtil.setImage(holder.icon,api.getMainAuthor().getAvatar());
        return convertView;
    }
        private class Holder{
        SimpleCircleImageView icon;
        SimpleImageView pookUpBg;
        TextView titleTextView;
        TextView authorTextView;
        TextView contentTextView;
        TextView timeTextView;
        View clickView;
    }
}
