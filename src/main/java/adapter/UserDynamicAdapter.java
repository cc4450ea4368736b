/*
 * Shows a user's activity feed in a list view. Each RecommendApi entry fills one of three
 * sub-layouts (article, magazine or book) inside a shared row, chosen by the entry's type. When a
 * loaded page has no entries, a single placeholder row appears instead. updateData replaces the
 * entries and addData appends to them; both store the latest Pagination, whose presence tells
 * getCount and bindData to show that placeholder. Views are looked up once in initHolder and
 * cached in a Holder kept in the row's tag. bindData then hides every sub-layout and bindCenter
 * reveals the one that matches.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Pagination;
import bean.RecommendApi;

import com.orange.garlalor.R;

import java.util.List;

import utils.ImageUtil;
import utils.StringUtil;
import utils.TimeUtil;

import widget.SimpleImageView;
import widget.VerticalTextView;

public class UserDynamicAdapter extends BaseAdapter {

    /**
     * Held by reference, so addData appends to the caller's list object itself.
     */
    private List<RecommendApi> dataList;
    private Activity context;
    /**
     * Null until updateData or addData runs. A non-null value with an empty list turns on the
     * placeholder row.
     */
    private Pagination pagination;

    /**
     * Attached once per sub-layout in initHolder. It reads the link String that the bind methods
     * put in that sub-layout's tag. Unlike the search adapters, it calls startActivity without a
     * request code.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            //调用system方法打开URL
            Uri uri = Uri.parse(url);
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(uri);
            context.startActivity(it);
        }
    };

    public UserDynamicAdapter(Activity context, List<RecommendApi> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void updateData(List<RecommendApi> dataList, Pagination pagination) {
        this.dataList = dataList;
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    public void addData(List<RecommendApi> dataList, Pagination pagination) {
        this.dataList.addAll(dataList);
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: no entries and pagination set gives 1 (the placeholder row); no entries and no
        // pagination gives 0; five entries give 5.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every time a row is bound, the activity's focused view, if any, loses focus.
        View currentFocusView = context.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        Holder holder;
        // Only new rows go through inflation and initHolder. Recycled rows keep their Holder in
        // the tag.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_person_dynamic, parent, false);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bindData(holder, position);
        return convertView;
    }

    /**
     * Caches the shared time label, the three alternative sub-layouts with their children, and the
     * empty/non-empty containers.
     */
    private class Holder {
        TextView time;

        View createArticleView;
        TextView createArticleTitle;
        SimpleImageView createArticleBg;
        TextView articleAction;

        View createMagazineView;
        TextView createMagazineTitle;
        SimpleImageView createMagazineBg;
        View createMagazineSub;
        TextView createMagazineAction;

        View createBookView;
        VerticalTextView createBookTitle;
        SimpleImageView createBookBg;
        View createBookSub;
        TextView createBookAction;

        View empty;
        View notEmpty;
        TextView emptyTv;
    }

    /**
     * Finds each child once per inflated row and attaches the listener to the three sub-layouts.
     */
    private Holder initHolder(View convertView) {
        Holder holder = new Holder();
        //center
        holder.time = (TextView) convertView.findViewById(R.id.tv_dynamic_time);
        //创建文章
        holder.createArticleView = convertView.findViewById(R.id.item_dynamic_create_article);
        holder.createMagazineView = convertView.findViewById(R.id.item_dynamic_create_magazine);
        holder.createBookView = convertView.findViewById(R.id.item_dynamic_create_book);

        // The three sub-layouts reuse the same child ids. Each lookup therefore starts from its
        // own sub-layout, since searching from convertView would only reach the first match.
        holder.createArticleTitle = (TextView) holder.createArticleView.findViewById(R.id.tv_dynamic_title);
        holder.createArticleBg = (SimpleImageView) holder.createArticleView.findViewById(R.id.iv_dynamic_bg);
        holder.articleAction = (TextView) holder.createArticleView.findViewById(R.id.tv_dynamic_action);
        holder.createArticleView.setOnClickListener(listener);
        //创建杂志
        holder.createMagazineTitle = (TextView) holder.createMagazineView.findViewById(R.id.tv_dynamic_title);
        holder.createMagazineBg = (SimpleImageView) holder.createMagazineView.findViewById(R.id.iv_dynamic_bg);
        holder.createMagazineSub = holder.createMagazineView.findViewById(R.id.tv_dynamic_sub);
        holder.createMagazineAction = (TextView) holder.createMagazineView.findViewById(R.id.tv_dynamic_action);
        holder.createMagazineView.setOnClickListener(listener);
        //创建图书
        holder.createBookTitle = (VerticalTextView) holder.createBookView.findViewById(R.id.tv_dynamic_title);
        holder.createBookBg = (SimpleImageView) holder.createBookView.findViewById(R.id.iv_dynamic_bg);
        holder.createBookSub = holder.createBookView.findViewById(R.id.tv_dynamic_sub);
        holder.createBookAction = (TextView) holder.createBookView.findViewById(R.id.tv_dynamic_action);
        holder.createBookView.setOnClickListener(listener);

        // The placeholder pieces: bindData toggles the empty and notEmpty containers against each
        // other.
        holder.empty = convertView.findViewById(R.id.empty_layout);
        holder.notEmpty = convertView.findViewById(R.id.not_empty);
        holder.emptyTv = (TextView) convertView.findViewById(R.id.tv_empty);
        return holder;
    }

    private void bindData(Holder holder, int position) {
        // Matches getCount's placeholder case, where position 0 is the only row and there is no
        // entry to read.
        if (position == 0 && dataList.size() == 0 && pagination != null) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.notEmpty.setVisibility(View.GONE);
            holder.emptyTv.setText(R.string.empty_other_dynamic);
        } else {
            holder.empty.setVisibility(View.GONE);
            holder.notEmpty.setVisibility(View.VISIBLE);
            // All three are hidden first so a recycled row shows only the sub-layout that
            // bindCenter re-enables for this entry.
            holder.createArticleView.setVisibility(View.GONE);
            holder.createMagazineView.setVisibility(View.GONE);
            holder.createBookView.setVisibility(View.GONE);

            RecommendApi message = dataList.get(position);

            bindCenter(holder, message);
        }

    }

    private void bindCenter(Holder holder, RecommendApi message) {
        // Type 16 binds the book layout and 17 the magazine layout. Every other type, including
        // unknown ones, falls back to the article layout.
        switch (message.getType()) {
            case 16:
                bindCreateBook(holder, message);
                break;
            case 17:
                bindCreateMagazine(holder, message);
                break;
            default:
                bindArticle(holder, message);
                break;
        }
        // Set after the type-specific bind, from the entry's creation time via
        // TimeUtil.getMinutesBefore.
        holder.time.setText(TimeUtil.getMinutesBefore(message.getCreatedAt()));
    }

    private void bindArticle(Holder holder, RecommendApi message) {
        holder.createArticleView.setVisibility(View.VISIBLE);
        // The image view is shown only for a non-null, non-empty image. Otherwise INVISIBLE hides
        // it but keeps its space, so the row layout stays the same size.
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createArticleBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createArticleBg, message.getImage());
        } else {
            holder.createArticleBg.setVisibility(View.INVISIBLE);
        }
        holder.createArticleTitle.setText(message.getTitle());
        // The link becomes the sub-layout's tag, which the listener attached in initHolder reads
        // on click.
        holder.createArticleView.setTag(message.getLink());
        holder.articleAction.setText(message.getAction());
    }

    private void bindCreateMagazine(Holder holder, RecommendApi message) {
        holder.createMagazineView.setVisibility(View.VISIBLE);
        holder.createMagazineView.setTag(message.getLink());
        // Same rule as the article layout: hide but keep space when there is no image string.
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createMagazineBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createMagazineBg, message.getImage());
        } else {
            holder.createMagazineBg.setVisibility(View.INVISIBLE);
        }
        holder.createMagazineTitle.setText(message.getTitle());
        holder.createMagazineAction.setText(message.getAction());
    }

    private void bindCreateBook(Holder holder, RecommendApi message) {
        holder.createBookView.setVisibility(View.VISIBLE);
        holder.createBookView.setTag(message.getLink());
        // A missing or empty image leaves the book background INVISIBLE, and any image loaded
        // earlier into a recycled row is not replaced.
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createBookBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createBookBg, message.getImage());
        } else {
            holder.createBookBg.setVisibility(View.INVISIBLE);
        }
        // The title goes to a VerticalTextView here, unlike the plain TextView titles of the other
        // two layouts.
        holder.createBookTitle.setText(message.getTitle());
        holder.createBookAction.setText(message.getAction());
    }

}
