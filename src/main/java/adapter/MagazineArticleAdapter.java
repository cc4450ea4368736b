/*
 * Feeds a list of articles into rows and fills each row with the article's image, author avatar,
 * origin line, title, column label, author name, read time, description and praise count. Rows are
 * recycled through a Holder kept as the row view's tag. The ClickUtil listeners are attached once,
 * when a row is inflated, and each bind refreshes the tags those listeners read. The backing list
 * can be appended with addAll or replaced with setDataList or setData, and none of these call
 * notifyDataSetChanged, so callers trigger the refresh themselves. The color, column title and
 * pagination are set from outside and read on every bind.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.maichong.bean.ArticleApi;
import bean.Pagination;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.ClickUtil;
import utils.ColorUtil;
import utils.FontUtil;
import utils.ImageUtil;
import utils.StringUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;

public class MagazineArticleAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty; setDataList and setData store the caller's list itself, so a later addAll
     * appends into that same list object.
     */
    private List<ArticleApi> dataList;
    private Pagination pagination;
    /**
     * Passed to ColorUtil.getColorsDefaultBlue on every bind, so a new value takes effect on rows
     * bound after the change.
     */
    private String color;
    /**
     * Fallback column label for articles that carry no column of their own; when this is also null
     * the column area is hidden.
     */
    private String columnTitle;

    public MagazineArticleAdapter(Activity activity, Pagination pagination) {
        dataList = new ArrayList<>();
        this.activity = activity;
        this.pagination = pagination;
    }

    public void setColor(String c) {
        color = c;
    }

    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and getItemId returns 0 for every position, so code that needs the article
        // must read getDataList().get(position).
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
        // Child views are looked up and listeners attached only for a freshly inflated row; a
        // recycled row reuses its Holder, so every per-article value below must be set again on
        // each bind.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_magazine_article, parent, false);
            holder = new Holder();

            holder.articleFromTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_from);
            holder.articleTitleTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_title);
            holder.articleAuthorTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_author);
            holder.articleTimeTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_time);
            holder.articleContentTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_content);
            holder.circleImageView = (SimpleCircleImageView) convertView.findViewById(R.id.iv_magazine_article_icon);
            holder.articleColumnTextView = (TextView) convertView.findViewById(R.id.tv_magazine_article_column);
            holder.articleBg = (SimpleDraweeView) convertView.findViewById(R.id.iv_magazine_article);
            holder.articlePraiseCountView = (TextView) convertView.findViewById(R.id.tv_magazine_article_praise_count);
            holder.bgView = convertView.findViewById(R.id.fl_magazine_article);
            // The typeface does not depend on the article, so it is applied once per inflated row.
            holder.articleContentTextView.setTypeface(FontUtil.hyFace);

            holder.deliver = convertView.findViewById(R.id.view_deliver);
            holder.bottom = convertView.findViewById(R.id.iv_magazine_end);

            holder.click = convertView.findViewById(R.id.ll_click);
            // The shared link listener works from this view's tag, which each bind overwrites with
            // the current article's link.
            holder.click.setOnClickListener(ClickUtil.linkClick);

            holder.praiseView = convertView.findViewById(R.id.iv_magazine_article_praise);
            holder.commentView = convertView.findViewById(R.id.iv_magazine_article_comment);
            holder.shareView = convertView.findViewById(R.id.iv_magazine_article_share);
            holder.columnView = convertView.findViewById(R.id.ll_magazine_article_column);
            holder.praiseView.setOnClickListener(ClickUtil.magazinePraiseClick);
            holder.commentView.setOnClickListener(ClickUtil.magazineCommentClick);
            holder.shareView.setOnClickListener(ClickUtil.articleShareClick);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Recomputed on every bind rather than at inflation because the color can change after the
        // row was created.
        holder.articleColumnTextView.setTextColor(ColorUtil.getColorsDefaultBlue(color));
        ArticleApi articleApi = dataList.get(position);

        // Hidden first and shown only for a non-empty image string, so a recycled row does not
        // keep the image frame of a previous article.
        holder.bgView.setVisibility(View.GONE);
        if (StringUtil.stringNotNullAndEmpty(articleApi.getImage())) {
            holder.bgView.setVisibility(View.VISIBLE);
        }
        holder.click.setTag(articleApi.getLink());

        ImageUtil.setImage(holder.articleBg,articleApi.getImage());
        // getAuthor() is used without a null check here and for the nickname, so every article
        // must carry an author.
        ImageUtil.setImage(holder.circleImageView, articleApi.getAuthor().getAvatar());

        if (StringUtil.stringNotNullAndEmpty(articleApi.getOriginMookName())) {
            holder.articleFromTextView.setText(activity.getResources().getString(R.string.original_from)
                    + " " + articleApi.getOriginMookName());
        } else {
            // Cleared explicitly so a recycled row does not keep the previous article's origin
            // text.
            holder.articleFromTextView.setText("");
        }
        holder.articleTitleTextView.setText(articleApi.getTitle());
        // Reset to visible because a previous bind may have hidden it. The label comes from the
        // article's own column, then from the adapter-wide columnTitle, and the area is hidden
        // only when both are absent.
        holder.columnView.setVisibility(View.VISIBLE);
        if (articleApi.getColumn() != null) {
            holder.articleColumnTextView.setText(articleApi.getColumn().getTitle());
        } else if (columnTitle != null) {
            holder.articleColumnTextView.setText(columnTitle);
        } else {
            holder.columnView.setVisibility(View.GONE);
        }
        holder.articleAuthorTextView.setText(articleApi.getAuthor().getNickname());
        holder.articleTimeTextView.setText(TimeUtil.getMinutes(articleApi.getReadTime()));
        holder.articleContentTextView.setText(articleApi.getDesc());
        holder.praiseView.setTag(articleApi.getLink());
        // Comment and share listeners receive the whole ArticleApi as tag, while the praise and
        // link listeners receive only the link.
        holder.commentView.setTag(articleApi);
        holder.shareView.setTag(articleApi);
        // Appending an empty string turns the count into text, so setText gets a string rather
        // than a number.
        holder.articlePraiseCountView.setText(articleApi.getPraiseCount() + "");
        // The divider is hidden only under the last row; with 5 articles that is position 4.
        if (position == dataList.size() - 1) {
            holder.deliver.setVisibility(View.GONE);
        } else {
            holder.deliver.setVisibility(View.VISIBLE);
        }
        // The end marker appears only on the last row, and only when pagination exists and reports
        // getIsEnd() == 1; a null pagination or any other flag hides it on every row.
        if (pagination != null && pagination.getIsEnd() == 1) {
            if (position == dataList.size() - 1) {
                holder.bottom.setVisibility(View.VISIBLE);
            } else {
                holder.bottom.setVisibility(View.GONE);
            }
        } else {
            holder.bottom.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void addAll(List<ArticleApi> addData) {
        // Appends without notifying the list view.
        dataList.addAll(addData);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ArticleApi> getDataList() {
        return dataList;
    }

    public void setDataList(List<ArticleApi> list) {
        this.dataList = list;
    }

    private class Holder {
        TextView articleFromTextView;
        TextView articleTitleTextView;
        TextView articleAuthorTextView;
        TextView articleTimeTextView;
        TextView articleContentTextView;
        SimpleCircleImageView circleImageView;
        TextView articleColumnTextView;
        TextView articlePraiseCountView;
        SimpleDraweeView articleBg;
        View click;
        View columnView;
        View praiseView;
        View commentView;
        View shareView;
        View deliver;
        View bottom;
        View bgView;
    }

    /**
     * Same effect as setDataList: the caller's list replaces the current one and no refresh is
     * triggered.
     */
    public void setData(List<ArticleApi> dataList) {
        this.dataList = dataList;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
