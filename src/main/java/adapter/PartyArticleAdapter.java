/*
 * Binds a list of ArticleApi rows for a ListView, recycling each row's child views through a
 * Holder stored as the row tag. Each bind fills titles, author, counts and dates, shows or hides
 * the source line, mark and image depending on the article, and paints the row background and text
 * with the adapter-wide colors. Tapping a row's click area sends the tagged article's link out as
 * an ACTION_VIEW intent with the article attached.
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
import utils.StringUtil;
import utils.TimeUtil;

import widget.SimpleImageView;

public class PartyArticleAdapter extends BaseAdapter {
    private Activity context;
    private List<ArticleApi> dataList;
    /**
     * The article comes from the clickView tag set in getView; it is also put in the intent under
     * "a", so the receiving screen gets the whole object next to the Uri.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleApi articleApi = (ArticleApi) v.getTag();
            Uri uri = Uri.parse(articleApi.getLink());
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(uri);
            it.putExtra("a",articleApi);
            context.startActivity(it);
        }
    };

    private String color;
    private String fontColor;

    /**
     * Null or empty colors fall back to a white background and grey text, so getView has a usable
     * fontColor unless setColor later passes an empty one.
     */
    public PartyArticleAdapter(Activity context, List<ArticleApi> dataList, String color, String fontColor){
        this.context = context;
        this.dataList = dataList;
        this.color = color;
        this.fontColor = fontColor;

        if(!StringUtil.stringNotNullAndEmpty(this.color)){
            this.color = "#ffffff";
        }

        if(!StringUtil.stringNotNullAndEmpty(this.fontColor)){
            this.fontColor = "#979797";
        }

    }

    /**
     * Replaces the list reference; addData appends to whichever list was given last.
     */
    public void updateData(List<ArticleApi> articleApis){
        dataList = articleApis;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list currently held, so the list given to the constructor or updateData must
     * be mutable.
     */
    public void addData(List<ArticleApi> articleApis){
        dataList.addAll(articleApis);
        notifyDataSetChanged();
    }

    /**
     * Only stores the colors; rows pick them up the next time getView runs, which this method does
     * not trigger.
     */
    public void setColor(String color , String fontColor){
        this.color = color;
        this.fontColor = fontColor;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return placeholders; each row carries its article through the
        // clickView tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Clears whatever view holds focus in the activity before every bind.
        View focusView = context.getCurrentFocus();
        if(focusView != null){
            focusView.clearFocus();
        }
        Holder holder = null;
        // A new row inflates the layout and caches every child lookup in a Holder kept as the row
        // tag; recycled rows take the Holder back from the tag and skip the lookups.
        if(convertView == null){
            convertView = context.getLayoutInflater().inflate(R.layout.item_party_article,parent,false);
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
        }else {
            holder = (Holder) convertView.getTag();

        }

        // The row background is set on every bind from the adapter color, so a recycled row never
        // keeps an older color.
        convertView.setBackgroundColor(ColorUtil.getColorsDefaultWhite(color));

        ArticleApi articleApi = dataList.get(position);

        // Each visibility below is set on both branches because a recycled row still holds the
        // state of the article it showed before; INVISIBLE keeps the source line's space in the
        // layout.
        if(articleApi.getOriginMookName() == null || articleApi.getOriginMookName().equals("") ){
            holder.fromView.setVisibility(View.INVISIBLE);
        }else {
            holder.orginMookTextView.setText(context.getResources().getString(R.string.from) + " " + articleApi.getOriginMookName());
            holder.fromView.setVisibility(View.VISIBLE);
        }
        // Views and praise counts are formatted by NumUtil; the TextView held as commentTimes
        // shows the praise count.
        holder.readTimes.setText(NumUtil.getNum(articleApi.getViews()));
        holder.commentTimes.setText(NumUtil.getNum(articleApi.getPraiseCount()));
        holder.titleTextView.setText(articleApi.getTitle());
        holder.authorTextView.setText(articleApi.getAuthor().getNickname());
        holder.timeTextView.setText(TimeUtil.getTime(articleApi.getCreatedAt(), "yyyy.MM.dd"));
        holder.clickView.setTag(articleApi);
        holder.clickView.setOnClickListener(articleClickListener);
        // The official, recommended and serial labels are hidden for every article.
        holder.guanView.setVisibility(View.GONE);
        holder.tuijianView.setVisibility(View.GONE);
        holder.lianzaiView.setVisibility(View.GONE);
        holder.readtimeView.setText(TimeUtil.getMinutes(articleApi.getReadTime()));
        /**
         * 这里要填杂志的颜色
         */
        holder.colorView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(articleApi.getOriginMookColor()));

        //判断用户类型
        if(articleApi.getAuthor().getType() == 2){
            // Author type 2 shows the hotView mark; any other type hides it.
            holder.hotView.setVisibility(View.VISIBLE);
        }else {
            holder.hotView.setVisibility(View.GONE);

        }

        // Rows without an image hide the whole right-hand frame, so a recycled row shows no stale
        // picture.
        if(articleApi.getImage() == null || articleApi.getImage().equals("")){
            holder.rightView.setVisibility(View.GONE);

        }else {
            holder.rightView.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.articleBg, articleApi.getImage());
        }
        // A non-empty font color recolors the texts and switches the mark to the user_gou_write
        // drawable; otherwise the mark uses user_gou and the text colors stay as they were.
        if(fontColor != null  && !fontColor.equals("")){
            holder.orginMookTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.titleTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.authorTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.timeTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));

            holder.hotView.setImageResource(R.mipmap.user_gou_write);

            holder.timeTextView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.readTimes.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.commentTimes.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
            holder.readtimeView.setTextColor(ColorUtil.getColorsDefaultWhite(fontColor));
        }else {
            holder.hotView.setImageResource(R.mipmap.user_gou);

        }
        return convertView;
    }

    /**
     * Per-row cache of child views, created once per inflated row and reused on every later bind
     * of it.
     */
    private class Holder{
        private TextView orginMookTextView;
        private TextView titleTextView;
        private TextView authorTextView;
        private TextView timeTextView;
        private View clickView;
        TextView guanView;
        TextView tuijianView;
        TextView lianzaiView;
        ImageView hotView;
        TextView readtimeView;
        SimpleImageView articleBg;
        View colorView;
        View fromView;
        View rightView;
        TextView readTimes;
        TextView commentTimes;
    }
}
