/*
 * Feeds a ListView of subscription rows, each shown as a magazine card or a book card, plus one
 * placeholder row when the list is empty. getView inflates a layout by view type, caches its child
 * views in a Holder subclass through initHolder, then calls bindData. bindData routes to
 * bindMagazineData or bindBookData, which reapply theme colors, fill text and images, and store
 * links as view tags. The two click listeners read those tags back and launch a VIEW intent for
 * the link. The row list and pagination are shared state: updateData replaces them, addData
 * appends to them, and both then call notifyDataSetChanged so the list redraws.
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
import android.widget.ImageView;
import android.widget.TextView;

import bean.Holder;
import bean.MainArticle;
import bean.MainShowList;
import bean.MookApi;
import bean.Pagination;
import bean.PookApi;
import bean.Theme;

import com.orange.garlalor.R;

import db.ThemeDao;

import java.util.List;

import utils.ClickUtil;
import utils.ColorUtil;
import utils.DeviceUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.TimeUtil;

import widget.SimpleImageView;
import widget.VerticalTextView;

public class SubscribeAdapter extends BaseAdapter {

    /**
     * Rows in display order; each element's type string decides which card it gets. updateData
     * replaces this reference, while addData appends to the object in place, so the list the
     * caller passed in also grows.
     */
    private List<MainShowList> dataList;
    /**
     * The hosting Activity, used for inflating layouts, reading resources and the theme, clearing
     * focus and starting activities.
     */
    private Activity context;
    /**
     * Read only by getCount. A non-null value with an empty list produces the single placeholder
     * row.
     */
    private Pagination pagination;

    public SubscribeAdapter(Activity context, List<MainShowList> dataList, Pagination pagination) {
        this.context = context;
        this.dataList = dataList;
        this.pagination = pagination;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes the caller makes to it
     * appear on the next redraw.
     */
    public void updateData(List<MainShowList> dataList, Pagination pagination) {
        this.dataList = dataList;
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    /**
     * Appends the next page to the current list and keeps the newest pagination. The held list
     * must be mutable, since addAll on an unmodifiable list throws UnsupportedOperationException.
     */
    public void addData(List<MainShowList> dataList, Pagination pagination) {
        this.dataList.addAll(dataList);
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Examples: an empty list with non-null pagination gives 1 (the placeholder), an empty
        // list with null pagination gives 0 rows, and three items give 3.
        return dataList.size() == 0 && pagination != null ? 1 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return constants, so anything asking the adapter for a row's item
        // or id gets null and 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a "mook" row, 1 is any other type string, and 2 is the placeholder used when
        // the list is empty, matching the single row getCount reports. A row whose type is null
        // throws on equals.
        return dataList == null || dataList.size() == 0 ? 2 : dataList.get(position).getType().equals("mook") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Three types give ListView three separate recycle pools. A convertView handed to getView
        // therefore always came from a row of the same type, which is what lets the Holder read
        // from its tag, and the cast in bindData, match.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each time a row is requested, whatever view in the activity currently holds focus loses
        // it.
        View view = context.getCurrentFocus();
        if (view != null)
            view.clearFocus();
        Holder holder;
        // For a fresh row, the layout is inflated for its type and a new holder is stored as the
        // tag. A recycled row reuses the holder already in its tag.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = context.getLayoutInflater().inflate(R.layout.item_main_sub_magazine, parent, false);
                holder = initHolder(convertView, 0);
            } else if (getItemViewType(position) == 1) {
                convertView = context.getLayoutInflater().inflate(R.layout.item_main_sub_book, parent, false);
                holder = initHolder(convertView, 1);
            } else {
                convertView = context.getLayoutInflater().inflate(R.layout.empty_layout, parent, false);
                holder = initHolder(convertView, 2);
            }
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // Binding runs for new and recycled rows alike, so the bind methods have to overwrite
        // every view state the previous item set.
        bindData(holder, position);
        return convertView;
    }

    /**
     * Builds the holder for the given type and attaches click listeners once per inflated view,
     * not once per bind. The listeners find their targets through tags that the bind methods set
     * later.
     */
    private Holder initHolder(View convertView, int type) {
        Holder holder = null;
        if (type == 0) {
            MagazineHolder magazineHolder = new MagazineHolder();
            holder = magazineHolder;
            magazineHolder.rootView = convertView;
            magazineHolder.magazinebg = (SimpleImageView) convertView.findViewById(R.id.iv_main_sub_magazine_bg);
            magazineHolder.magazineNameTextView = (TextView) convertView.findViewById(R.id.tv_main_sub_magazine_title);
            magazineHolder.magazineAuthorTextView = (TextView) convertView.findViewById(R.id.tv_main_sub_magazine_author);
            magazineHolder.magazineMonthView = (TextView) convertView.findViewById(R.id.tv_main_sub_magazine_month);
            magazineHolder.magazineDayView = (TextView) convertView.findViewById(R.id.tv_main_sub_magazine_day);

            magazineHolder.magazineArticleView1 = convertView.findViewById(R.id.layout_main_sub_magazine_article1);
            magazineHolder.magazineArticleView2 = convertView.findViewById(R.id.layout_main_sub_magazine_article2);

            magazineHolder.magazineArticleTitleView1 = (TextView) magazineHolder.magazineArticleView1.findViewById(R.id.tv_main_sub_magazine_article_title);
            magazineHolder.magazineArticleTitleView2 = (TextView) magazineHolder.magazineArticleView2.findViewById(R.id.tv_main_sub_magazine_article_title);
            magazineHolder.magazineArticleAuthorView1 = (TextView) magazineHolder.magazineArticleView1.findViewById(R.id.tv_main_sub_magazine_article_author);
            magazineHolder.magazineArticleAuthorView2 = (TextView) magazineHolder.magazineArticleView2.findViewById(R.id.tv_main_sub_magazine_article_author);
            magazineHolder.magazineArticleContentView1 = (TextView) magazineHolder.magazineArticleView1.findViewById(R.id.tv_main_sub_magazine_article_content);
            magazineHolder.magazineArticleContentView2 = (TextView) magazineHolder.magazineArticleView2.findViewById(R.id.tv_main_sub_magazine_article_content);
            // Both article blocks share ClickUtil.linkClick. The link each block carries is the
            // tag set in bindMagazineData.
            magazineHolder.magazineArticleView1.setOnClickListener(ClickUtil.linkClick);
            magazineHolder.magazineArticleView2.setOnClickListener(ClickUtil.linkClick);

            magazineHolder.magazineArticleCommentNum1 = (TextView) magazineHolder.magazineArticleView1.findViewById(R.id.tv_main_sub_magazine_article_commentt_num);
            magazineHolder.magazineArticleCommentNum2 = (TextView) magazineHolder.magazineArticleView2.findViewById(R.id.tv_main_sub_magazine_article_commentt_num);
            magazineHolder.praiseView1 = magazineHolder.magazineArticleView1.findViewById(R.id.iv_main_sub_magazine_article_praise);
            magazineHolder.praiseView2 = magazineHolder.magazineArticleView2.findViewById(R.id.iv_main_sub_magazine_article_praise);
            magazineHolder.praiseViewCount1 = (TextView) magazineHolder.magazineArticleView1.findViewById(R.id.tv_main_sub_magazine_article_praise_num);
            magazineHolder.praiseViewCount2 = (TextView) magazineHolder.magazineArticleView2.findViewById(R.id.tv_main_sub_magazine_article_praise_num);

            magazineHolder.magazineFl = convertView.findViewById(R.id.fl_main_sub);
            // The card frame uses click, which opens the magazine link that bindMagazineData
            // stores as this view's tag.
            magazineHolder.magazineFl.setOnClickListener(click);
            magazineHolder.praiseView1.setOnClickListener(ClickUtil.mainPraiseClick);
            magazineHolder.praiseView2.setOnClickListener(ClickUtil.mainPraiseClick);
        } else if (type == 1) {
            BookHolder bookHolder = new BookHolder();
            bookHolder.bookNameTextView = (VerticalTextView) convertView.findViewById(R.id.tv_main_sub_book_title);
            bookHolder.bookBg = (SimpleImageView) convertView.findViewById(R.id.iv_main_sub_book_bg);
            bookHolder.jrView = (TextView) convertView.findViewById(R.id.tv_main_sub_book_jr);
            bookHolder.bookTimeView = (VerticalTextView) convertView.findViewById(R.id.tv_main_sub_book_updateTime);
            // Set once at creation, so the limit carries over to every later reuse of this row.
            bookHolder.bookTimeView.max_text = 15;
            bookHolder.bookYearView = (TextView) convertView.findViewById(R.id.tv_book_year);
            bookHolder.bookMonthView = (TextView) convertView.findViewById(R.id.tv_book_month);
            bookHolder.bookAuthorTextView = (TextView) convertView.findViewById(R.id.tv_book_author);
            bookHolder.bookLabel = (TextView) convertView.findViewById(R.id.tv_main_sub_book_label);
            bookHolder.infoView = convertView.findViewById(R.id.ll_book_info);
            bookHolder.rootView = convertView;

            bookHolder.bookArticleView1 = convertView.findViewById(R.id.layout_main_sub_book_article1);
            bookHolder.bookArticleView2 = convertView.findViewById(R.id.layout_main_sub_book_article2);
            bookHolder.bookArticleView3 = convertView.findViewById(R.id.layout_main_sub_book_article3);
            bookHolder.bookArticleView4 = convertView.findViewById(R.id.layout_main_sub_book_article4);

            // Only the first article slot has the new-icon. It is made visible once here, and
            // binding later changes only its image.
            bookHolder.articleNewView = (ImageView) bookHolder.bookArticleView1.findViewById(R.id.iv_main_sub_book_article_new);
            bookHolder.articleNewView.setVisibility(View.VISIBLE);

            bookHolder.bookArticleTitleView1 = (VerticalTextView) bookHolder.bookArticleView1.findViewById(R.id.tv_main_sub_book_article_title);
            bookHolder.bookArticleTitleView2 = (VerticalTextView) bookHolder.bookArticleView2.findViewById(R.id.tv_main_sub_book_article_title);
            bookHolder.bookArticleTitleView3 = (VerticalTextView) bookHolder.bookArticleView3.findViewById(R.id.tv_main_sub_book_article_title);
            bookHolder.bookArticleTitleView4 = (VerticalTextView) bookHolder.bookArticleView4.findViewById(R.id.tv_main_sub_book_article_title);

            // The first article's divider is hidden once here. The bind step still recolors all
            // four dividers, including this hidden one.
            bookHolder.bookArticleView1.findViewById(R.id.v_main_sub_book_article_deliver).setVisibility(View.GONE);

            bookHolder.bookArticleMonthView1 = (TextView) bookHolder.bookArticleView1.findViewById(R.id.tv_main_sub_book_article_month);
            bookHolder.bookArticleMonthView2 = (TextView) bookHolder.bookArticleView2.findViewById(R.id.tv_main_sub_book_article_month);
            bookHolder.bookArticleMonthView3 = (TextView) bookHolder.bookArticleView3.findViewById(R.id.tv_main_sub_book_article_month);
            bookHolder.bookArticleMonthView4 = (TextView) bookHolder.bookArticleView4.findViewById(R.id.tv_main_sub_book_article_month);

            bookHolder.bookArticleDayView1 = (TextView) bookHolder.bookArticleView1.findViewById(R.id.tv_main_sub_book_article_day);
            bookHolder.bookArticleDayView2 = (TextView) bookHolder.bookArticleView2.findViewById(R.id.tv_main_sub_book_article_day);
            bookHolder.bookArticleDayView3 = (TextView) bookHolder.bookArticleView3.findViewById(R.id.tv_main_sub_book_article_day);
            bookHolder.bookArticleDayView4 = (TextView) bookHolder.bookArticleView4.findViewById(R.id.tv_main_sub_book_article_day);

            bookHolder.bookArticleView1.setOnClickListener(ClickUtil.linkClick);
            bookHolder.bookArticleView2.setOnClickListener(ClickUtil.linkClick);
            bookHolder.bookArticleView3.setOnClickListener(ClickUtil.linkClick);
            bookHolder.bookArticleView4.setOnClickListener(ClickUtil.linkClick);

            bookHolder.shortLine1 = bookHolder.bookArticleView1.findViewById(R.id.iv_main_sub_book_article_short_line);
            bookHolder.shortLine2 = bookHolder.bookArticleView2.findViewById(R.id.iv_main_sub_book_article_short_line);
            bookHolder.shortLine3 = bookHolder.bookArticleView3.findViewById(R.id.iv_main_sub_book_article_short_line);
            bookHolder.shortLine4 = bookHolder.bookArticleView4.findViewById(R.id.iv_main_sub_book_article_short_line);

            bookHolder.bookFl = convertView.findViewById(R.id.fl_main_sub);
            bookHolder.bookFl.setOnClickListener(click);
            // jrView is tagged with the bookFl view itself, so click2 can read the link from
            // bookFl's tag and animate from bookFl.
            bookHolder.jrView.setTag(bookHolder.bookFl);
            bookHolder.jrView.setOnClickListener(click2);
            holder = bookHolder;
        } else {
            EmptyHolder emptyHolder = new EmptyHolder();
            emptyHolder.textView = (TextView) convertView.findViewById(R.id.tv_empty);
            // The placeholder text is set only at creation. bindData returns early for an empty
            // list, so nothing overwrites it.
            convertView.setVisibility(View.VISIBLE);
            emptyHolder.textView.setText("您还没有订阅");
            holder = emptyHolder;
        }
        return holder;
    }

    /**
     * A null or empty list means the only row is the placeholder, so there is nothing to bind. The
     * holder cast matches because getItemViewType applied the same "mook" test.
     */
    private void bindData(Holder holder, int position) {
        if (dataList == null || dataList.size() == 0)
            return;
        MainShowList mainShowList = dataList.get(position);
        if (mainShowList.getType().equals("mook"))
            bindMagazineData((MagazineHolder) holder, mainShowList);
        else
            bindBookData((BookHolder) holder, mainShowList);
    }

    private void bindMagazineData(MagazineHolder magazineHolder, MainShowList mainShowList) {
        // The theme is read on every bind. Both branches set the same views, so a recycled row
        // fully switches palette when the theme differs from its last use.
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            magazineHolder.magazineArticleTitleView1.setTextColor(context.getResources().getColor(R.color.title_dark));
            magazineHolder.magazineArticleTitleView2.setTextColor(context.getResources().getColor(R.color.title_dark));
            magazineHolder.praiseViewCount1.setTextColor(context.getResources().getColor(R.color.dark));
            magazineHolder.praiseViewCount2.setTextColor(context.getResources().getColor(R.color.dark));
            magazineHolder.praiseViewCount1.setBackgroundResource(R.drawable.bg_main_sub_comment_dark);
            magazineHolder.praiseViewCount2.setBackgroundResource(R.drawable.bg_main_sub_comment_dark);
            magazineHolder.magazineArticleCommentNum1.setTextColor(context.getResources().getColor(R.color.dark));
            magazineHolder.magazineArticleCommentNum2.setTextColor(context.getResources().getColor(R.color.dark));
            magazineHolder.magazineArticleCommentNum1.setBackgroundResource(R.drawable.bg_main_sub_comment_dark);
            magazineHolder.magazineArticleCommentNum2.setBackgroundResource(R.drawable.bg_main_sub_comment_dark);
            magazineHolder.rootView.setBackgroundResource(R.color.dark);
        } else {
            magazineHolder.magazineArticleTitleView1.setTextColor(context.getResources().getColor(R.color.normal_article_title));
            magazineHolder.magazineArticleTitleView2.setTextColor(context.getResources().getColor(R.color.normal_article_title));
            magazineHolder.praiseViewCount1.setTextColor(context.getResources().getColor(R.color.white));
            magazineHolder.praiseViewCount2.setTextColor(context.getResources().getColor(R.color.white));
            magazineHolder.praiseViewCount1.setBackgroundResource(R.drawable.bg_main_sub_comment);
            magazineHolder.praiseViewCount2.setBackgroundResource(R.drawable.bg_main_sub_comment);
            magazineHolder.magazineArticleCommentNum1.setTextColor(context.getResources().getColor(R.color.white));
            magazineHolder.magazineArticleCommentNum2.setTextColor(context.getResources().getColor(R.color.white));
            magazineHolder.magazineArticleCommentNum1.setBackgroundResource(R.drawable.bg_main_sub_comment);
            magazineHolder.magazineArticleCommentNum2.setBackgroundResource(R.drawable.bg_main_sub_comment);
            magazineHolder.rootView.setBackgroundResource(R.color.white);
        }
        MookApi mookApi = mainShowList.getMookObject();
        // When the mook object is null, the method returns after theming. The row then keeps the
        // text, image and tags from the item it showed before.
        if (mookApi == null)
            return;
        // click reads this tag as the URL to open.
        magazineHolder.magazineFl.setTag(mookApi.getLink());
        ImageUtil.setImage(magazineHolder.magazinebg, mookApi.getBgsrc());
        magazineHolder.magazineNameTextView.setText(mookApi.getTitle());
        // The author line is the nickname, a space, then the R.string.write text.
        magazineHolder.magazineAuthorTextView.setText(mookApi.getMainAuthor().getNickname() + " " + context.getResources().getString(R.string.write));
        String month = TimeUtil.getTime(mookApi.getUpdatedAt(), "MM·yyyy");
        String day = TimeUtil.getTime(mookApi.getUpdatedAt(), "dd");
        magazineHolder.magazineMonthView.setText(month);
        magazineHolder.magazineDayView.setText(day);
        // Both article slots are hidden first, then reopened by how many articles arrived. Zero
        // articles leaves both GONE, one shows the first slot, and two or more show both; articles
        // beyond the second are not shown.
        magazineHolder.magazineArticleView1.setVisibility(View.GONE);
        magazineHolder.magazineArticleView2.setVisibility(View.GONE);
        List<MainArticle> mainArticles = mookApi.getMainArticleList();
        if (mainArticles != null && mainArticles.size() > 0) {
            magazineHolder.magazineArticleView1.setVisibility(View.VISIBLE);
            // The praise view and the article block both carry the article link as their tag, for
            // the ClickUtil handlers attached in initHolder.
            magazineHolder.praiseView1.setTag(mainArticles.get(0).getArticle().getLink());
            magazineHolder.magazineArticleView1.setTag(mainArticles.get(0).getArticle().getLink());
            magazineHolder.magazineArticleTitleView1.setText(mainArticles.get(0).getArticle().getTitle());
            magazineHolder.magazineArticleAuthorView1.setText(mainArticles.get(0).getArticle().getAuthor().getNickname());
            magazineHolder.magazineArticleContentView1.setText(mainArticles.get(0).getArticle().getDesc());
            // The counts are concatenated with "" to make strings. Passing a bare int to setText
            // would treat it as a string resource id.
            magazineHolder.praiseViewCount1.setText(mainArticles.get(0).getArticle().getPraiseCount() + "");
            magazineHolder.magazineArticleCommentNum1.setText(mainArticles.get(0).getArticle().getCommentCount() + "");
        }
        if (mainArticles != null && mainArticles.size() > 1) {
            magazineHolder.magazineArticleView2.setVisibility(View.VISIBLE);
            magazineHolder.praiseView2.setTag(mainArticles.get(1).getArticle().getLink());
            magazineHolder.magazineArticleView2.setTag(mainArticles.get(1).getArticle().getLink());
            magazineHolder.magazineArticleTitleView2.setText(mainArticles.get(1).getArticle().getTitle());
            magazineHolder.magazineArticleAuthorView2.setText(mainArticles.get(1).getArticle().getAuthor().getNickname());
            magazineHolder.magazineArticleContentView2.setText(mainArticles.get(1).getArticle().getDesc());
            magazineHolder.magazineArticleCommentNum2.setText(mainArticles.get(1).getArticle().getCommentCount() + "");
            magazineHolder.praiseViewCount2.setText(mainArticles.get(1).getArticle().getPraiseCount() + "");
        }
    }

    private void bindBookData(BookHolder holder, MainShowList mainShowList) {
        // Same pattern as the magazine card: every themed view is set in both branches so recycled
        // rows pick up the current palette.
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            holder.bookLabel.setBackgroundResource(R.mipmap.half_circle_dark);
            holder.bookArticleDayView1.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleDayView2.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleDayView3.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleDayView4.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));

            holder.bookArticleMonthView1.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleMonthView2.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleMonthView3.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.bookArticleMonthView4.setTextColor(context.getResources().getColor(R.color.main_sub_day_dark));
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.shortLine1.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine1.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine2.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine3.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine4.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.articleNewView.setImageResource(R.mipmap.newicon_dark);
            holder.bookArticleView1.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line_dark);
            holder.bookArticleView2.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line_dark);
            holder.bookArticleView3.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line_dark);
            holder.bookArticleView4.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line_dark);
            holder.jrView.setTextColor(context.getResources().getColor(R.color.dark));
            holder.jrView.setBackgroundResource(R.drawable.bg_main_sub_jinru_dark);
        } else {
            holder.bookLabel.setBackgroundResource(R.mipmap.half_circle);

            holder.bookArticleDayView1.setTextColor(context.getResources().getColor(R.color.font_search_author));
            holder.bookArticleDayView1.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleDayView2.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleDayView3.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleDayView4.setTextColor(context.getResources().getColor(R.color.main_sub_day));

            holder.bookArticleMonthView1.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleMonthView2.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleMonthView3.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.bookArticleMonthView4.setTextColor(context.getResources().getColor(R.color.main_sub_day));
            holder.rootView.setBackgroundResource(R.color.white);
            holder.shortLine1.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine2.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine3.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.shortLine4.setBackgroundResource(R.mipmap.main_sub_book_xh_xiex);
            holder.articleNewView.setImageResource(R.mipmap.newicon);
            holder.bookArticleView1.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line);
            holder.bookArticleView2.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line);
            holder.bookArticleView3.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line);
            holder.bookArticleView4.findViewById(R.id.v_main_sub_book_article_deliver).setBackgroundResource(R.color.main_sub_line);
            holder.jrView.setTextColor(context.getResources().getColor(R.color.white));
            holder.jrView.setBackgroundResource(R.drawable.bg_main_sub_jinru);
        }
        // When the pook object is null, the method returns after theming, leaving the previous
        // item's content in place.
        PookApi pookApi = mainShowList.getPookObject();
        if (pookApi == null)
            return;
        ImageUtil.setImage(holder.bookBg, pookApi.getBgsrc());
        holder.bookFl.setTag(pookApi.getLink());
        // Titles longer than nine characters become their first eight characters plus "…". For
        // example, a 12-character title is shown as 8 characters and the ellipsis, while a
        // 9-character title is shown whole. A null title goes straight to setText.
        if (pookApi.getTitle() != null && pookApi.getTitle().length() > 9)
            holder.bookNameTextView.setText(pookApi.getTitle().substring(0, 8) + "…");
        else
            holder.bookNameTextView.setText(pookApi.getTitle());
        // When the vertical title view reports a content list size of 1, the info block gets a
        // 15dp left padding converted through DeviceUtil.dp2px. Otherwise the padding is
        // explicitly reset to zero, so recycled rows lose the earlier padding.
        if (holder.bookNameTextView.getContentListSize() == 1)
            holder.infoView.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
        else
            holder.infoView.setPadding(0, 0, 0, 0);
        // The side time column uses updatedAt, while the year and month lines below use createdAt.
        holder.bookTimeView.setText(TimeUtil.getTimeByChinese(pookApi.getUpdatedAt()));
        // The label color comes from the pook's color value through
        // ColorUtil.getColorsDefaultBlue.
        holder.bookLabel.setTextColor(ColorUtil.getColorsDefaultBlue(pookApi.getColor()));
        holder.bookYearView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "yyyy年"));
        holder.bookMonthView.setText(TimeUtil.getTime(pookApi.getCreatedAt(), "MM月/dd日创建"));
        holder.bookAuthorTextView.setText(pookApi.getAuthor().getNickname() + "/著");
        List<MainArticle> mainArticles = pookApi.getMainArticleList();
        // INVISIBLE rather than GONE keeps each slot's space, so the four columns hold their
        // positions when fewer articles arrive.
        holder.bookArticleView1.setVisibility(View.INVISIBLE);
        holder.bookArticleView2.setVisibility(View.INVISIBLE);
        holder.bookArticleView3.setVisibility(View.INVISIBLE);
        holder.bookArticleView4.setVisibility(View.INVISIBLE);

        // Numbering starts from the pook's total article count, but falls back to the list size
        // when fewer than four articles came. Example: a total of 10 with four articles stays 10,
        // so slots read 10, 9, 8, 7 over 10. Two articles give 2, so the slots read 2/2 and 1/2.
        int articleCount = pookApi.getArticleCount();
        if (mainArticles != null && mainArticles.size() < 4) {
            articleCount = mainArticles.size();
        }
        if (mainArticles != null && mainArticles.size() > 0) {
            holder.bookArticleView1.setVisibility(View.VISIBLE);
            holder.bookArticleView1.setTag(mainArticles.get(0).getArticle().getLink());
            // In the first slot the day and month views both show articleCount, through
            // NumUtil.getDoubleNum.
            holder.bookArticleDayView1.setText(NumUtil.getDoubleNum(articleCount));
            holder.bookArticleMonthView1.setText(NumUtil.getDoubleNum(articleCount));
            holder.bookArticleTitleView1.setVisibilityCount(8);
            holder.bookArticleTitleView1.setText(mainArticles.get(0).getArticle().getTitle());
        }
        if (mainArticles != null && mainArticles.size() > 1) {
            holder.bookArticleView2.setVisibility(View.VISIBLE);
            holder.bookArticleView2.setTag(mainArticles.get(1).getArticle().getLink());
            // Each later slot counts down by its index, while the month view keeps showing the
            // total.
            holder.bookArticleDayView2.setText(NumUtil.getDoubleNum(articleCount - 1));
            holder.bookArticleMonthView2.setText(NumUtil.getDoubleNum(articleCount));
            holder.bookArticleTitleView2.setVisibilityCount(8);
            holder.bookArticleTitleView2.setText(mainArticles.get(1).getArticle().getTitle());
        }
        if (mainArticles != null && mainArticles.size() > 2) {
            holder.bookArticleView3.setVisibility(View.VISIBLE);
            holder.bookArticleView3.setTag(mainArticles.get(2).getArticle().getLink());
            holder.bookArticleDayView3.setText(NumUtil.getDoubleNum(articleCount - 2));
            holder.bookArticleMonthView3.setText(NumUtil.getDoubleNum(articleCount));
            holder.bookArticleTitleView3.setVisibilityCount(8);
            holder.bookArticleTitleView3.setText(mainArticles.get(2).getArticle().getTitle());
        }
        // This slot is reached only with four or more articles. In that case articleCount was
        // never replaced, so reading pookApi.getArticleCount() continues the same numbering: a
        // total of 10 shows 7 over 10.
        if (mainArticles != null && mainArticles.size() > 3) {
            holder.bookArticleView4.setVisibility(View.VISIBLE);
            holder.bookArticleView4.setTag(mainArticles.get(3).getArticle().getLink());
            holder.bookArticleDayView4.setText(NumUtil.getDoubleNum(pookApi.getArticleCount() - 3));
            holder.bookArticleMonthView4.setText(NumUtil.getDoubleNum(pookApi.getArticleCount()));
            holder.bookArticleTitleView4.setVisibilityCount(8);
            holder.bookArticleTitleView4.setText(mainArticles.get(3).getArticle().getTitle());
        }
    }

    /**
     * Child views of one magazine card, filled by initHolder for type 0. The numbered fields
     * belong to the first and second article slots.
     */
    private class MagazineHolder extends Holder {
        private View praiseView1;
        private View praiseView2;
        private TextView praiseViewCount1;
        private TextView praiseViewCount2;
        private TextView magazineArticleCommentNum1;
        private TextView magazineArticleCommentNum2;
        private SimpleImageView magazinebg;
        private TextView magazineNameTextView;
        private TextView magazineAuthorTextView;
        private TextView magazineMonthView;
        private TextView magazineDayView;
        public View magazineArticleView1;
        public View magazineArticleView2;
        public TextView magazineArticleTitleView1;
        public TextView magazineArticleTitleView2;
        public TextView magazineArticleAuthorView1;
        public TextView magazineArticleAuthorView2;
        public TextView magazineArticleContentView1;
        public TextView magazineArticleContentView2;
        private View magazineFl;
        private View rootView;
    }

    /**
     * Child views of one book card, filled by initHolder for type 1. The suffixes 1 to 4 match the
     * four article slots, left to right in binding order.
     */
    private class BookHolder extends Holder {
        View infoView;
        private VerticalTextView bookNameTextView;
        private VerticalTextView bookTimeView;
        private TextView bookYearView;
        private TextView bookMonthView;
        private TextView bookAuthorTextView;
        private TextView bookLabel;
        private SimpleImageView bookBg;
        View bookArticleView1;
        View bookArticleView2;
        View bookArticleView3;
        View bookArticleView4;
        VerticalTextView bookArticleTitleView1;
        VerticalTextView bookArticleTitleView2;
        VerticalTextView bookArticleTitleView3;
        VerticalTextView bookArticleTitleView4;
        private TextView bookArticleDayView1;
        private TextView bookArticleDayView2;
        private TextView bookArticleDayView3;
        private TextView bookArticleDayView4;
        private TextView bookArticleMonthView1;
        private TextView bookArticleMonthView2;
        private TextView bookArticleMonthView3;
        private TextView bookArticleMonthView4;
        private View shortLine1;
        private View shortLine2;
        private View shortLine3;
        private View shortLine4;
        private TextView jrView;
        private View bookFl;
        private ImageView articleNewView;
        private View rootView;
    }

    /**
     * Holds only the placeholder text view for type 2.
     */
    private class EmptyHolder extends Holder {
        private TextView textView;
    }

    /**
     * Opens the link stored as the clicked view's String tag. Any exception is caught and printed
     * instead of propagating: a non-String tag gives ClassCastException, a null tag makes
     * Uri.parse throw NullPointerException, and a link with no handling app gives
     * ActivityNotFoundException.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String url = (String) v.getTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, the clicked view is passed as a shared element named
                    // "bg". The animation only pairs up if the started activity declares a view
                    // with that transition name.
                    ActivityOptions activityOption = ActivityOptions.makeSceneTransitionAnimation(context, v, "bg");
                    context.startActivity(intent, activityOption.toBundle());
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used by jrView. It reaches the link through two tags so the book card's frame link opens
     * with the frame as the animated view.
     */
    private View.OnClickListener click2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // v is jrView, whose tag is bookFl (set in initHolder). bookFl's own tag is the
                // pook link set in bindBookData, so this opens the same link as tapping the card
                // frame.
                View view = (View) v.getTag();
                String url = (String) view.getTag();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions activityOption = ActivityOptions.makeSceneTransitionAnimation(context, view, "bg");
                    context.startActivity(intent, activityOption.toBundle());
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
