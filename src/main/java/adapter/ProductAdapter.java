/*
 * Flattens a list of products into one scrolling Android list, where each product gives a header
 * row with its cover image followed by one row per item of type article, magazine, book or poem.
 * The row count, the view type and the product and item behind any position are all worked out by
 * walking dataList and adding each product's item count plus one, so position math is redone on
 * every call rather than stored. getView inflates or recycles a layout for the row's view type and
 * keeps the matching holder in the view's tag. It then applies the current light or dark theme and
 * shows a footer only on the final row. Binding dispatches on the holder class for headers and on
 * the item's type string for children, and click listeners get their data through view tags.
 */
package adapter;

import activity.ThemeActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.maichong.bean.Holder;
import bean.Product;
import bean.ProductDetail;
import bean.ProductItem;
import com.orange.maichong.bean.Theme;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;
import com.orange.maichong.widget.ObliqueLine;

import db.ThemeDao;

import java.util.ArrayList;
import java.util.List;

import utils.ClickUtil;
import utils.ColorUtil;
import utils.DeviceUtil;
import utils.FontUtil;
import utils.ImageUtil;
import utils.NumUtil;
import utils.TimeUtil;

import widget.PoemTextView;
import widget.SimpleImageView;
import widget.VerticalTextView;

public class ProductAdapter extends BaseAdapter {

    /**
     * The first four values equal the number in an item's type string, "0" to "3", because
     * getItemViewType parses that string straight into a view type; TYPE_TOP marks a header row.
     * All five fall in 0..4, the range the list view requires when getViewTypeCount returns 5.
     */
    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_MAGAZINE = 1;
    private static final int TYPE_BOOK = 2;
    private static final int TYPE_POEM = 3;
    private static final int TYPE_TOP = 4;

    /**
     * Holds the row count from the last getCount call; getView compares each position with
     * totalCount - 1 to find the final row. The position helpers below declare locals with this
     * same name, which shadow the field and leave it unchanged.
     */
    int totalCount;
    /**
     * Starts empty, so getCount is zero until setData is first called.
     */
    private List<Product> dataList = new ArrayList<>();
    /**
     * Kept as an Activity rather than a plain Context because getView uses its layout inflater and
     * current focus, and the header click starts an activity from it.
     */
    private Activity context;

    public ProductAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference, so rows follow that list's contents each time the
     * adapter recounts; a null list gives a count of zero.
     */
    public void setData(List<Product> dataList) {
        this.dataList = dataList;
        // Makes the list view call getCount again, which refreshes totalCount before any row is
        // rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Recomputed on every call, so the count and the cached totalCount track changes in
        // dataList.
        return getTotalCount();
    }

    /**
     * Example: products with 2 and 3 items give (2+1)+(3+1) = 7 rows, positions 0 to 6, with
     * headers at 0 and 3.
     */
    private int getTotalCount() {
        int rows = 0;
        // The null check sits in the loop condition so a null list simply yields zero rows.
        for (int i = 0; dataList != null && i < dataList.size(); i++) {
            rows = rows + getChildCount(i) + 1;
        }
        // getView relies on this side effect for its last-row footer check.
        totalCount = rows;
        return rows;
    }

    /**
     * A product with a null items list, or an index past the end of dataList, counts as zero
     * items, so such a product still takes its one header row.
     */
    private int getChildCount(int i) {
        if (dataList != null && dataList.size() > i) {
            List<ProductItem> items = dataList.get(i).getItems();
            return items != null ? items.size() : 0;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not backed by a single object, so no item is exposed; row data is found from
        // the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Five layouts: one per item type plus the header.
        return 5;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Drops focus from whatever view in the activity holds it before this row is built or
        // rebound.
        View currentFocus = context.getCurrentFocus();
        if (currentFocus != null)
            currentFocus.clearFocus();
        Holder holder = null;
        // A null convertView means a new row is needed; the layout depends on the type for this
        // position, and the holder caches its child views so later rebinds skip the lookups.
        if (v == null) {
            switch (getItemViewType(position)) {
                case TYPE_ARTICLE:
                    v = context.getLayoutInflater().inflate(R.layout.item_main_pro_article, parent, false);
                    holder = initHolder(v, TYPE_ARTICLE);
                    break;
                case TYPE_MAGAZINE:
                    v = context.getLayoutInflater().inflate(R.layout.item_main_pro_magazine, parent, false);
                    holder = initHolder(v, TYPE_MAGAZINE);
                    break;
                case TYPE_BOOK:
                    v = context.getLayoutInflater().inflate(R.layout.item_main_pro_book, parent, false);
                    holder = initHolder(v, TYPE_BOOK);
                    break;
                case TYPE_POEM:
                    v = context.getLayoutInflater().inflate(R.layout.item_main_pro_poem, parent, false);
                    holder = initHolder(v, TYPE_POEM);
                    break;
                case TYPE_TOP:
                    v = context.getLayoutInflater().inflate(R.layout.item_main_pro_theme, parent, false);
                    holder = initHolder(v, TYPE_TOP);
                    break;
            }
            // The holder is stored in the view's tag so a recycled view passed back here can be
            // rebound directly.
            v.setTag(holder);
        } else {
            // The list view only hands back a view created for the same view type, so the tag
            // holds the holder class that matches this position.
            holder = (Holder) v.getTag();
        }
        // Looked up on every call, so each of the five layouts must contain a LinearLayout with
        // this id whose first child is an ImageView, or the calls below fail.
        LinearLayout footerView = (LinearLayout) v.findViewById(R.id.item_main_pro_footer);
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            // Only the last row shows the footer: with 7 rows, position 6 shows it. Every other
            // row hides it explicitly because a recycled view may have been the last row before.
            if (position == totalCount - 1) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setBackgroundResource(R.color.dark);
                ((ImageView) footerView.getChildAt(0)).setImageResource(R.mipmap.see_last_dark);
            } else {
                footerView.setVisibility(View.GONE);
            }
            // The row background is reset on every bind so a recycled view picks up a theme
            // change.
            v.setBackgroundResource(R.color.dark);
        } else {
            if (position == totalCount - 1) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setBackgroundResource(R.color.white);
                ((ImageView) footerView.getChildAt(0)).setImageResource(R.mipmap.see_last);
            } else {
                footerView.setVisibility(View.GONE);
            }
            v.setBackgroundResource(R.color.white);
        }
        bindData(holder, position);
        return v;
    }

    // Each product takes one header row, followed by one row per item.
    private boolean isParent(int p) {
        // Walks header starts from 0, adding each product's item count plus one; with items 2 and
        // 3 the headers are 0 and 3, so p = 3 returns true and p = 4 returns false. A position
        // past every header start falls through and returns false.
        int headerRow = 0;
        boolean isHeader = false;
        for (int i = 0; i < dataList.size(); i++) {
            if (p == headerRow) {
                isHeader = true;
                break;
            }
            headerRow = headerRow + getChildCount(i) + 1;
        }
        return isHeader;
    }

    /**
     * Returns the index of the product whose header starts at p, using the same running sum as
     * isParent; p = 0 returns the first product at once. A p that is not a header start returns 0,
     * so only header rows are passed here.
     */
    private int getParentPosition(int p) {
        int i = 0, tc = 0, totalCount = 0;
        for (i = 0; i < dataList.size(); i++) {
            tc = getChildCount(i) + 1;
            if (p == 0 || p == totalCount) {
                return i;
            }
            totalCount = totalCount + tc;
        }
        return 0;
    }

    /**
     * Returns the 0-based item index of a child row within its product. With items 2 and 3 and p =
     * 4: the first product reaches up to 0+3, 4 is past that, so the running total becomes 3; the
     * second reaches up to 3+4 = 7, and 4 - 3 - 1 = 0, the second product's first item. Only child
     * rows are passed here, since a header position also meets the bound of the product before it.
     */
    private int getChildPosition(int p) {
        int i = 0, tc = 0, totalCount = 0;
        for (i = 0; i < dataList.size(); i++) {
            tc = getChildCount(i) + 1;
            // The bound reaches the next product's header position, but the last child of product
            // i sits at totalCount + tc - 1, so every child row lands on its own product.
            if (p <= (totalCount + tc)) {
                return p - totalCount - 1;
            }
            totalCount = totalCount + tc;
        }
        return 0;
    }

    /**
     * Same walk as getChildPosition but returns the product index; for p = 4 with items 2 and 3 it
     * returns 1. The two together give the product and item pair for a child row.
     */
    private int getChildParentPosition(int p) {
        int i = 0, tc = 0, totalCount = 0;
        for (i = 0; i < dataList.size(); i++) {
            tc = getChildCount(i) + 1;
            if (p <= (totalCount + tc)) {
                return i;
            }
            totalCount = totalCount + tc;
        }
        return 0;
    }

    /**
     * Header rows are known by their holder class, which getView built from getItemViewType, so
     * the holder decides which position helper applies.
     */
    private void bindData(Holder holder, int position) {
        if (holder instanceof TopHolder) {
            bindDataParent(((TopHolder) holder), getParentPosition(position));
        } else {
            bindDataChild(holder, getChildParentPosition(position), getChildPosition(position));
        }
    }

    private void bindDataParent(TopHolder holder, int position) {
        Product product = dataList.get(position);
        bindTop(product, holder);
    }

    /**
     * The switch uses the same type strings that getItemViewType parsed, so each cast matches the
     * holder built for that row. An item whose type is none of these four is left unbound.
     */
    private void bindDataChild(Holder holder, int parentPosition, int childPosition) {
        Product product = dataList.get(parentPosition);
        if (product != null) {
            // The items list is non-null here because getChildCount counted this position as a
            // child of this product.
            ProductItem item = product.getItems().get(childPosition);
            if (item != null) {
                switch (item.getType()) {
                    case "3":
                        bindPoem(item, ((PoemHolder) holder));
                        break;
                    case "0":
                        bindArticle(item, ((ArticleHolder) holder), parentPosition, childPosition);
                        break;
                    case "1":
                        bindMagazine(item, ((MagazineHolder) holder), parentPosition, childPosition);
                        break;
                    case "2":
                        bindBook(item, ((BookHolder) holder), parentPosition, childPosition);
                        break;
                }
            }
        }
    }

    /**
     * The product itself becomes the header image's tag so the shared clickListener can read it
     * back without knowing the position.
     */
    private void bindTop(Product product, TopHolder holder) {
        ImageUtil.setImage3(holder.topBg, product.getImage());
        holder.topBg.setTag(product);
        holder.topBg.setOnClickListener(clickListener);
    }

    /**
     * Nothing is bound when the item has no detail, so the views keep whatever they last showed.
     */
    private void bindMagazine(ProductItem item, MagazineHolder holder, int parentPosition, int childPosition) {
        ProductDetail magazine = item.getDetail();
        if (magazine != null) {
            ImageUtil.setImage(holder.magazineBg, magazine.getImage());
            holder.magazineAuthor.setText(magazine.getOwner().getName() + " " + context.getResources().getString(R.string.write));
            holder.magazineContent.setText(magazine.getDesc());
            // Count is the number of items in the parent product and num the 1-based index, so the
            // second of three items shows 2 and 3 as formatted by NumUtil.getDoubleNum.
            holder.magazineCount.setText(NumUtil.getDoubleNum(dataList.get(parentPosition).getItems().size()));
            holder.magazineNum.setText(NumUtil.getDoubleNum(childPosition + 1));
            // The creation time is split into a month-year string and a separate day string for
            // two text views.
            String month = TimeUtil.getTime(item.getCreatedAt(), "MM.yyyy");
            String day = TimeUtil.getTime(item.getCreatedAt(), "dd");
            holder.magazineDay.setText(day);
            holder.magazineMonth.setText(month);
            holder.magazineTitle.setText(magazine.getName());
            // The link sits in the tag beside ClickUtil.magazineBookClick, and the sub view
            // carries the detail id beside mainMagazineClick, so one shared listener object serves
            // every row.
            holder.magazineFl.setTag(magazine.getLink());
            holder.magazineFl.setOnClickListener(ClickUtil.magazineBookClick);
            holder.magazineSub.setTag(magazine.getId());
            holder.magazineSub.setOnClickListener(ClickUtil.mainMagazineClick);
        }
    }

    private void bindBook(ProductItem item, BookHolder holder, int parentPosition, int childPosition) {
        ProductDetail book = item.getDetail();
        if (book != null) {
            ImageUtil.setImage(holder.bookBg, book.getImage());
            holder.bookContent.setText(book.getDesc());
            // The item's color tints the count, number and label through
            // ColorUtil.getColorsDefaultBlue, while the oblique line below gets the raw color
            // value.
            holder.bookCount.setTextColor(ColorUtil.getColorsDefaultBlue(item.getColor()));
            holder.bookCount.setText(NumUtil.getDoubleNum(dataList.get(parentPosition).getItems().size()));
            holder.bookNum.setText(NumUtil.getDoubleNum(childPosition + 1));
            holder.bookNum.setTextColor(ColorUtil.getColorsDefaultBlue(item.getColor()));
            holder.bookTitle.setText(book.getName());
            holder.bookLabel.setTextColor(ColorUtil.getColorsDefaultBlue(item.getColor()));

            if (Theme.DARK.equals(ThemeDao.getTheme(context)))
                holder.bookLabel.setBackgroundResource(R.mipmap.half_circle_dark);
            else
                holder.bookLabel.setBackgroundResource(R.mipmap.half_circle);

            holder.bookYearView.setText(TimeUtil.getTime(item.getCreatedAt(), "yyyy年"));
            holder.bookMonthView.setText(TimeUtil.getTime(item.getCreatedAt(), "MM月/dd日创建"));
            holder.bookAuthorTextView.setText(book.getOwner().getName() + "/著");
            // A vertical title whose content list holds one entry indents the info block by 15dp;
            // the else resets padding because a recycled row may still carry the indent from a
            // previous book.
            if (holder.bookTitle.getContentListSize() == 1)
                holder.bookInfo.setPadding(DeviceUtil.dp2px(context, 15), 0, 0, 0);
            else
                holder.bookInfo.setPadding(0, 0, 0, 0);
            holder.bookFl.setTag(book.getLink());
            holder.line.setColor(item.getColor());
            holder.bookFl.setOnClickListener(ClickUtil.magazineBookClick);
            holder.bookSub.setTag(book.getId());
            holder.bookSub.setOnClickListener(ClickUtil.mainBookClick);
        }
    }

    private void bindArticle(ProductItem item, ArticleHolder holder, int parentPosition, int childPosition) {
        // Theme colors are applied before the detail null check, so they change even for an item
        // without detail.
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            holder.articleTitle.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.articleCount.setTextColor(context.getResources().getColor(R.color.dark));
            holder.articleNum.setTextColor(context.getResources().getColor(R.color.dark));
            holder.articleNumBg.setImageResource(R.mipmap.main_pro_article_num_dark);
        } else {
            holder.articleTitle.setTextColor(context.getResources().getColor(R.color.normal_article_title));
            holder.articleCount.setTextColor(context.getResources().getColor(R.color.white));
            holder.articleNum.setTextColor(context.getResources().getColor(R.color.white));
            holder.articleNumBg.setImageResource(R.mipmap.main_pro_article_num);
        }
        ProductDetail articleApi = item.getDetail();
        if (articleApi != null) {
            ImageUtil.setImage(holder.articleBg, articleApi.getImage());
            holder.articleAuthor.setText(articleApi.getOwner().getName());
            holder.articleContent.setText(articleApi.getDesc());
            holder.articleCount.setText(NumUtil.getDoubleNum(dataList.get(parentPosition).getItems().size()));
            holder.articleNum.setText(NumUtil.getDoubleNum(childPosition + 1));
            holder.articleTitle.setText(articleApi.getName());
            holder.articleCountView.setBackgroundColor(ColorUtil.getColorsDefaultBlue(item.getColor()));
            holder.articleLabelText.setTextColor(ColorUtil.getColorsDefaultBlue(item.getColor()));
            holder.clickView.setTag(articleApi.getLink());
            holder.clickView.setOnClickListener(ClickUtil.linkClick);
            // Praise gets only the link while share gets the whole detail object; their listeners
            // were attached once in initHolder, so each bind only changes the tags.
            holder.praiseView.setTag(articleApi.getLink());
            holder.shareView.setTag(articleApi);
            // The item's tag string is parsed as an int, so a non-numeric tag throws
            // NumberFormatException here.
            ImageUtil.setMainArticleLabel(Integer.parseInt(item.getTag()), holder.label, holder.articleLabelText, context);
        }
    }

    /**
     * The light theme uses separate colors for logo and label, while the dark theme uses one color
     * for both.
     */
    private void bindPoem(ProductItem item, PoemHolder holder) {
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            holder.logo.setTextColor(context.getResources().getColor(R.color.poem_logo_dark));
            holder.label.setTextColor(context.getResources().getColor(R.color.poem_logo_dark));
            holder.fgView.setImageResource(R.mipmap.poam_fg_dark);
            holder.moreView.setImageResource(R.mipmap.poam_more_dark);
        } else {
            holder.logo.setTextColor(context.getResources().getColor(R.color.poem_logo));
            holder.label.setTextColor(context.getResources().getColor(R.color.poem_label));
            holder.fgView.setImageResource(R.mipmap.poam_fg);
            holder.moreView.setImageResource(R.mipmap.poam_more);
        }
        ProductDetail poem = item.getDetail();
        if (poem != null) {
            // Reuses the adapter already set on a recycled PoemTextView instead of making one per
            // bind; its title, author, text and link are all overwritten before it is set again.
            PoemAdapter poemAdapter;
            if (holder.poemTextView.getAdapter() != null)
                poemAdapter = holder.poemTextView.getAdapter();
            else
                poemAdapter = new PoemAdapter(context);
            poemAdapter.setPoemTitle(poem.getName());
            poemAdapter.setPoemAuthor(poem.getOwner().getName());
            poemAdapter.setText(poem.getDesc());
            poemAdapter.setLink(poem.getLink());
            holder.poemTextView.setAdapter(poemAdapter);
            holder.praiseView.setTag(poem.getLink());
            // When the adapter's width reaches the device width, a cover image sized to the text
            // view's max height and a more button are shown; otherwise both are hidden, which also
            // clears them on a recycled row.
            if (poemAdapter.getWidth() >= DeviceUtil.getDeviceWidth(context)) {
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) holder.fgView.getLayoutParams();
                l.height = holder.poemTextView.getMaxHeight();
                holder.fgView.setVisibility(View.VISIBLE);
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.fgView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            }
            // The holder is the tag so moreClick can reach the cover, button and text view of this
            // exact row.
            holder.moreView.setTag(holder);
            holder.moreView.setOnClickListener(moreClick);
        }
    }

    /**
     * Opens ThemeActivity for the tapped header, passing the Product from the view's tag under the
     * extra key "pd".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            Intent intent = new Intent(context, ThemeActivity.class);
            intent.putExtra("pd", product);
            context.startActivity(intent);
        }
    };

    /**
     * Hides the cover and more button shown by bindPoem, then calls setCanTouch on the poem text
     * view of the same row.
     */
    private View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PoemHolder holder = (PoemHolder) v.getTag();
            holder.fgView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.GONE);
            holder.poemTextView.setCanTouch();
        }
    };

    /**
     * Runs once per inflated view; it looks up child views and sets fonts and listeners that do
     * not vary per item, so the bind methods only change text, images, colors and tags. An unknown
     * type returns null.
     */
    private Holder initHolder(View v, int type) {
        Holder holder = null;
        switch (type) {
            case TYPE_ARTICLE:
                ArticleHolder articleHolder = new ArticleHolder();
                articleHolder.articleBg = (SimpleImageView) v.findViewById(R.id.iv_main_pro_article_bg);
                articleHolder.articleAuthor = (VerticalTextView) v.findViewById(R.id.tv_main_pro_article_author);
                articleHolder.articleAuthor.max_text = 15;
                articleHolder.articleNum = (TextView) v.findViewById(R.id.tv_main_pro_article_n);
                articleHolder.articleCount = (TextView) v.findViewById(R.id.tv_main_pro_article_c);
                articleHolder.articleTitle = (TextView) v.findViewById(R.id.tv_main_pro_article_title);
                articleHolder.articleContent = (TextView) v.findViewById(R.id.tv_main_pro_article_content);
                articleHolder.articleLabelText = (TextView) v.findViewById(R.id.tv_main_pro_article_label_name);
                articleHolder.articleLabel = (ImageView) v.findViewById(R.id.iv_main_pro_article_label);
                articleHolder.articleCountView = v.findViewById(R.id.fl_main_pro_count);
                articleHolder.clickView = v.findViewById(R.id.ll_click);
                articleHolder.articleNum.setTypeface(FontUtil.fzFace);
                articleHolder.articleCount.setTypeface(FontUtil.fzFace);
                articleHolder.praiseView = v.findViewById(R.id.iv_main_pro_article_praise);
                articleHolder.shareView = v.findViewById(R.id.iv_main_pro_article_share);
                // Attached once at creation; bindArticle only updates the tags on these two views.
                articleHolder.praiseView.setOnClickListener(ClickUtil.mainPraiseClick);
                articleHolder.shareView.setOnClickListener(ClickUtil.mainShareClick);
                // Uses the same id as articleLabel, so both fields hold one ImageView; bindArticle
                // passes this one to ImageUtil.
                articleHolder.label = (ImageView) v.findViewById(R.id.iv_main_pro_article_label);
                articleHolder.articleNumBg = (ImageView) v.findViewById(R.id.iv_main_pro_article_xx);
                holder = articleHolder;
                break;
            case TYPE_MAGAZINE:
                MagazineHolder magazineHolder = new MagazineHolder();
                magazineHolder.magazineTitle = (TextView) v.findViewById(R.id.tv_main_pro_magazine_title);
                magazineHolder.magazineAuthor = (TextView) v.findViewById(R.id.tv_main_pro_magazine_author);
                magazineHolder.magazineNum = (TextView) v.findViewById(R.id.tv_main_pro_magazine_n);
                magazineHolder.magazineCount = (TextView) v.findViewById(R.id.tv_main_pro_magazine_c);
                magazineHolder.magazineDay = (TextView) v.findViewById(R.id.tv_main_pro_magazine_day);
                magazineHolder.magazineMonth = (TextView) v.findViewById(R.id.tv_main_pro_magazine_month);
                magazineHolder.magazineContent = (TextView) v.findViewById(R.id.tv_main_pro_magazine_content);
                magazineHolder.magazineSub = v.findViewById(R.id.tv_main_pro_magazine_sub);
                magazineHolder.magazineBg = (SimpleImageView) v.findViewById(R.id.iv_main_pro_magazine_bg);
                magazineHolder.clickView = v.findViewById(R.id.ll_click);
                magazineHolder.magazineLabel = (TextView) v.findViewById(R.id.tv_main_pro_magazine_label);
                magazineHolder.magazineFl = v.findViewById(R.id.fl_main_pro);
                magazineHolder.magazineNum.setTypeface(FontUtil.fzFace);
                magazineHolder.magazineCount.setTypeface(FontUtil.fzFace);
                magazineHolder.magazineDay.setTypeface(FontUtil.fzFace);
                magazineHolder.magazineMonth.setTypeface(FontUtil.fzFace);
                magazineHolder.magazineLabel.setTypeface(FontUtil.fzFace);
                holder = magazineHolder;
                break;
            case TYPE_BOOK:
                BookHolder bookHolder = new BookHolder();
                bookHolder.bookTitle = (VerticalTextView) v.findViewById(R.id.tv_main_pro_book_title);
                bookHolder.bookNum = (TextView) v.findViewById(R.id.tv_main_pro_book_n);
                bookHolder.bookCount = (TextView) v.findViewById(R.id.tv_main_pro_book_c);
                bookHolder.bookContent = (TextView) v.findViewById(R.id.tv_main_pro_book_content);
                bookHolder.bookSub = v.findViewById(R.id.tv_main_pro_book_sub);
                bookHolder.bookBg = (SimpleImageView) v.findViewById(R.id.iv_main_pro_book_bg);
                bookHolder.articleCountView = v.findViewById(R.id.fl_main_pro_count);
                bookHolder.bookYearView = (TextView) v.findViewById(R.id.tv_book_year);
                bookHolder.bookMonthView = (TextView) v.findViewById(R.id.tv_book_month);
                bookHolder.bookAuthorTextView = (TextView) v.findViewById(R.id.tv_book_author);
                bookHolder.bookLabel = (TextView) v.findViewById(R.id.tv_main_pro_book_label);
                bookHolder.line = (ObliqueLine) v.findViewById(R.id.ol_main_pro_book);
                bookHolder.clickView = v.findViewById(R.id.ll_click);
                bookHolder.bookFl = v.findViewById(R.id.fl_main_pro);
                bookHolder.bookInfo = v.findViewById(R.id.ll_book_info);
                bookHolder.bookNum.setTypeface(FontUtil.fzFace);
                bookHolder.bookCount.setTypeface(FontUtil.fzFace);
                bookHolder.bookYearView.setTypeface(FontUtil.fzFace);
                bookHolder.bookMonthView.setTypeface(FontUtil.fzFace);
                bookHolder.bookLabel.setTypeface(FontUtil.fzFace);
                holder = bookHolder;
                break;
            case TYPE_POEM:
                PoemHolder poemHolder = new PoemHolder();
                poemHolder.poemTextView = (PoemTextView) v.findViewById(R.id.pt_main_pro_poem);
                poemHolder.praiseView = v.findViewById(R.id.iv_main_pro_poem_praise);
                // Set once here like the article praise view; bindPoem only updates its tag.
                poemHolder.praiseView.setOnClickListener(ClickUtil.mainPraiseClick);
                poemHolder.fgView = (ImageView) v.findViewById(R.id.iv_main_pro_poem_fg);
                poemHolder.moreView = (ImageView) v.findViewById(R.id.iv_main_pro_poem_more);
                poemHolder.logo = (TextView) v.findViewById(R.id.tv_main_pro_poem_logo);
                poemHolder.label = (TextView) v.findViewById(R.id.tv_main_pro_poem_label);
                holder = poemHolder;
                break;
            case TYPE_TOP:
                TopHolder topHolder = new TopHolder();
                topHolder.topBg = (SimpleDraweeView) v.findViewById(R.id.iv_main_pro_theme);
                // Fixed once at creation, so the header's height follows its width for every
                // product image.
                topHolder.topBg.setAspectRatio(0.993f);
                holder = topHolder;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get TYPE_TOP; a child gets its item's type string parsed as an int, which must
        // be "0" to "3" to match a layout in getView. A non-numeric type throws
        // NumberFormatException.
        int type = 0;
        if (isParent(position)) {
            type = TYPE_TOP;
        } else
            type = Integer.parseInt(dataList.get(getChildParentPosition(position)).getItems().get(getChildPosition(position)).getType());
        return type;
    }

    /**
     * Views of a poem row; moreClick reaches them through moreView's tag.
     */
    private class PoemHolder extends Holder {
        View praiseView;
        PoemTextView poemTextView;
        ImageView fgView;
        ImageView moreView;
        TextView logo;
        TextView label;
    }

    /**
     * Views of a magazine row; magazineFl and magazineSub carry the link and id tags read through
     * the shared ClickUtil listeners.
     */
    private class MagazineHolder extends Holder {
        TextView magazineTitle;
        TextView magazineAuthor;
        TextView magazineNum;
        TextView magazineCount;
        TextView magazineDay;
        TextView magazineMonth;
        TextView magazineContent;
        View magazineSub;
        SimpleImageView magazineBg;
        View clickView;
        TextView magazineLabel;
        View magazineFl;
    }

    /**
     * Views of a book row; bookInfo's padding depends on how many entries the title holds, and
     * line takes the item's color.
     */
    private class BookHolder extends Holder {
        VerticalTextView bookTitle;
        View bookSub;
        View articleCountView;
        TextView bookAuthorTextView;
        TextView bookNum;
        TextView bookCount;
        TextView bookContent;
        TextView bookYearView;
        TextView bookMonthView;
        SimpleImageView bookBg;
        TextView bookLabel;
        View bookInfo;
        ObliqueLine line;
        View clickView;
        View bookFl;
    }

    /**
     * A header row holds only the product's cover image.
     */
    private class TopHolder extends Holder {
        SimpleDraweeView topBg;
    }

    /**
     * Views of an article row; praiseView and shareView get their listeners at creation and their
     * tags at each bind.
     */
    private class ArticleHolder extends Holder {
        SimpleImageView articleBg;
        VerticalTextView articleAuthor;
        TextView articleNum;
        TextView articleCount;
        TextView articleTitle;
        TextView articleContent;
        ImageView articleLabel;
        TextView articleLabelText;
        View articleCountView;
        View clickView;
        View praiseView;
        View shareView;
        ImageView label;
        ImageView articleNumBg;
    }

}
