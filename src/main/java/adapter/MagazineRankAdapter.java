/*
 * Lists mooks as ranking rows with cover image, author avatar and name, a date line, description,
 * and article and follow counts. Each row has two click targets that share one listener. The cover
 * frame carries the link as its tag, and the outer click area carries a reference to the cover
 * frame, so both resolve to the same link. On Lollipop and newer the ACTION_VIEW intent starts
 * with a shared-element transition from the cover. updateData replaces the list, addData appends
 * to it, and both refresh the view.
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

import com.orange.maichong.bean.MookApi;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;

public class MagazineRankAdapter extends BaseAdapter {

    /**
     * The initial empty list is overwritten by the constructor argument, so that argument must be
     * non-null because getCount calls size on it.
     */
    private List<MookApi> dataList = new ArrayList<>();
    private Activity context;

    public MagazineRankAdapter(Activity context, List<MookApi> dataList) {
        this.context = context;
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void updateData(List<MookApi> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void addData(List<MookApi> dataList) {
        // Appends into the list object last passed in, which the caller may still hold.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                View view;
                // The cover frame holds the link directly; the outer area's tag is the cover
                // frame, whose tag then gives the link.
                if (v.getId() == R.id.fl_click) {
                    view = v;
                } else {
                    view = (View) v.getTag();
                }
                String link = (String) view.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The cover view is the shared element, under the transition name "bg".
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context, view, "bg");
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
        View focus = context.getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        Holder holder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_find_magazine_ranking, parent, false);
            holder = new Holder();

            holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_magazine_title);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_magazine_author);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_find_magazine_create_time);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.tv_book_content);
            holder.mookRankBg = (SimpleImageView) convertView.findViewById(R.id.iv_magazine_bg);
            holder.icon = (SimpleCircleImageView) convertView.findViewById(R.id.tv_find_magazine_author_icon);
            holder.articleCountView = (TextView) convertView.findViewById(R.id.tv_magazine_article_count);
            holder.fansCountView = (TextView) convertView.findViewById(R.id.tv_magazine_fans_count);

            holder.clickView = convertView.findViewById(R.id.ll_party_magazine_click);
            holder.magazineClick = convertView.findViewById(R.id.fl_click);

            // The tag chain is set once at inflation because the two view references never change;
            // only the link on the cover frame changes per bind.
            holder.clickView.setTag(holder.magazineClick);
            holder.clickView.setOnClickListener(onClickListener);
            holder.magazineClick.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MookApi api = dataList.get(position);

        ImageUtil.setImage(holder.mookRankBg, api.getBgsrc());
        // Rewritten on every bind so a recycled row opens the current mook's link.
        holder.magazineClick.setTag(api.getLink());
        // getMainAuthor() is used without a null check here and for the name, so every mook must
        // have a main author.
        ImageUtil.setImage(holder.icon, api.getMainAuthor().getAvatar());
        holder.titleTextView.setText(api.getTitle());
        holder.authorTextView.setText(api.getMainAuthor().getNickname() + " " + context.getResources().getString(R.string.write));
        // TimeUtil.getTime formats the updated-at value with a pattern that also carries literal
        // label text.
        holder.timeView.setText(TimeUtil.getTime(api.getUpdatedAt(), "yyyy.MM.dd 创建"));
        holder.contentTextView.setText(api.getDesc());
        // Appending an empty string turns each count into text before it is set.
        holder.articleCountView.setText(api.getArticleCount() + "");
        holder.fansCountView.setText(api.getFollowCount() + "");
        return convertView;
    }

    private class Holder {
        SimpleCircleImageView icon;
        SimpleImageView mookRankBg;
        TextView titleTextView;
        TextView authorTextView;
        TextView timeView;
        TextView contentTextView;
        TextView articleCountView;
        TextView fansCountView;
        View clickView;
        View magazineClick;
    }
}
