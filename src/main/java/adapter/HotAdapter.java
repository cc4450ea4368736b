/*
 * Shows a list of ArticleApi entries as rows with title, author, date, counts, read time, a color
 * strip and an optional image. The adapter keeps a reference to the list it is given; updateData
 * swaps that reference and addData appends into it, and both redraw the list. Each row uses a
 * cached Holder, and tapping a row opens the article's link with a VIEW intent that also carries
 * the article object.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.ColorUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.TimeUtil;

import widget.SimpleImageView;

public class HotAdapter extends BaseAdapter {
    private Activity context;
    private List<ArticleApi> dataList;

    public HotAdapter(Activity context, List<ArticleApi> articleApis) {
        this.context = context;
        this.dataList = articleApis;
    }

    /**
     * Replaces the list reference, so later addData calls append to this new list.
     */
    public void updateData(List<ArticleApi> articleApis) {
        this.dataList = articleApis;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list last passed in, which must be mutable and not null.
     */
    public void addData(List<ArticleApi> articleApis) {
        this.dataList.addAll(articleApis);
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
     * Any focused view in the activity loses focus first; the row is then inflated once and reused
     * through the Holder kept in its tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View currentFocus = context.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_main_hot, parent, false);
            holder = new Holder();
            holder.orginMookTextView = (TextView) convertView.findViewById(R.id.tv_magazine_original2);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.tv_hot_name);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.tv_hot_author);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_hot_time);
            holder.clickView = convertView.findViewById(R.id.ll_hot);
            holder.guanView = (TextView) convertView.findViewById(R.id.tv_hot_official);
            holder.tuijianView = (TextView) convertView.findViewById(R.id.tv_hot_editor_recommend);
            holder.lianzaiView = (TextView) convertView.findViewById(R.id.tv_hot_serial);
            holder.hotView = (ImageView) convertView.findViewById(R.id.iv_hot_hot);
            holder.readtimeView = (TextView) convertView.findViewById(R.id.tv_main_hot_readTime);
            holder.fromView = convertView.findViewById(R.id.ll_hot_yuanzai);
            holder.articleBg = (SimpleImageView) convertView.findViewById(R.id.iv_magazine_top2);
            holder.colorView = convertView.findViewById(R.id.tv_hot_color);
            holder.rightView = convertView.findViewById(R.id.fl_hot_image);
            holder.readTimes = (TextView) convertView.findViewById(R.id.tv_hot_read_num);
            holder.commentTimes = (TextView) convertView.findViewById(R.id.tv_hot_comment_num);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ArticleApi articleApi = dataList.get(position);
        // The origin line shows the from string, a space and the origin name; when the name is
        // null or empty it is made INVISIBLE, keeping its space so the row layout does not shift.
        if (articleApi.getOriginMookName() != null && !articleApi.getOriginMookName().equals("")) {
            holder.orginMookTextView.setText(context.getResources().getString(R.string.from) + " " + articleApi.getOriginMookName());
            holder.fromView.setVisibility(View.VISIBLE);
        } else {
            holder.fromView.setVisibility(View.INVISIBLE);
        }
        holder.titleTextView.setText(articleApi.getTitle());
        holder.authorTextView.setText(articleApi.getAuthor().getNickname());

        holder.timeTextView.setText(TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
        // The whole ArticleApi is stored as the tag so the click handler can read both its link
        // and the object itself.
        holder.clickView.setTag(articleApi);
        holder.clickView.setOnClickListener(articleClickListener);
        holder.readTimes.setText(NumUtil.getNum(articleApi.getViews()));
        holder.commentTimes.setText(NumUtil.getNum(articleApi.getPraiseCount()));
        // These three labels are hidden on every bind, so a recycled row never shows them.
        holder.guanView.setVisibility(View.GONE);
        holder.tuijianView.setVisibility(View.GONE);
        holder.lianzaiView.setVisibility(View.GONE);
        holder.readtimeView.setText(TimeUtil.getMinutes(articleApi.getReadTime()));
        holder.colorView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(articleApi.getOriginMookColor()));
        // The hot icon appears only when the author type is 2 (authenticated).
        if (articleApi.getAuthor().getType() == 2) {
            holder.hotView.setVisibility(View.VISIBLE);
        } else {
            holder.hotView.setVisibility(View.GONE);
        }
        // With no image the right-hand image area is removed with GONE, letting the text take the
        // full width; ImageUtil is only called when there is an image.
        if (articleApi.getImage() == null || articleApi.getImage().equals("")) {
            holder.rightView.setVisibility(View.GONE);
        } else {
            holder.rightView.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.articleBg, articleApi.getImage());
        }
        return convertView;
    }

    private class Holder {
        TextView orginMookTextView;
        TextView titleTextView;
        TextView authorTextView;
        TextView timeTextView;
        TextView guanView;
        TextView tuijianView;
        TextView lianzaiView;
        View clickView;
        TextView readtimeView;
        ImageView hotView;
        View fromView;
        SimpleImageView articleBg;
        View colorView;
        View rightView;
        TextView readTimes;
        TextView commentTimes;

    }

    /**
     * Relies on the tag set in getView being an ArticleApi; it parses the article's link as a URI
     * and passes the article as the extra named a.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleApi api = (ArticleApi) v.getTag();
            Uri uri = Uri.parse(api.getLink());
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            intent.putExtra("a", api);
            context.startActivity(intent);
        }
    };
}
