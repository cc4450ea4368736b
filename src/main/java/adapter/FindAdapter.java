/*
 * Fills a list view with rows built from a list of PartyApi items, drawing each item as one of
 * seven row layouts chosen by the item's numeric type. getItemViewType turns the party type into a
 * view type. getView inflates a row only when no recycled row is offered and caches that row's
 * child views in a type-specific holder from initHolder. bindData then routes on the party type
 * again to a binder that fills the holder. Each binder reads the current theme from ThemeDao on
 * every bind, hides all cells, and shows only as many cells as the item's sub-list has entries.
 * Clicks follow links stored in view tags, or go through defaultClick, which opens a list screen
 * chosen by the clicked view's id.
 */
package adapter;

import activity.DefaultArticleActivity;
import activity.DefaultAuthorActivity;
import activity.DefaultMookActivity;
import activity.DefaultPookActivity;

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

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.Holder;
import com.orange.maichong.bean.MookApi;
import bean.PartyApi;
import bean.PookApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.bean.User;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.garlalor.R;

import db.ThemeDao;

import java.util.List;

import utils.ClickUtil;
import utils.ImageUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;
import widget.VerticalTextView;

/**
 * There are seven row kinds. One is a single-image row. Two are four-cell book and magazine rows
 * with a title bar. The other four are three- or two-cell rows for books, magazines, authors and
 * articles, each with a label and a bottom view that open a full list screen.
 */
public class FindAdapter extends BaseAdapter {
    /**
     * This is an Activity rather than a plain Context because getLayoutInflater, getCurrentFocus
     * and makeSceneTransitionAnimation all need one. It is also the context for ThemeDao, for
     * resource lookups and for every startActivity call, so starting screens needs no new-task
     * flag.
     */
    private Activity context;
    /**
     * The list is held by reference, not copied, and positions index straight into it. It must be
     * non-null, and the caller should change it only through updateData or addData. A ListView
     * that finds the count changed without a notification throws an IllegalStateException on its
     * next layout pass.
     */
    private List<PartyApi> dataParty;

    /**
     * notifyDataSetChanged here reaches only observers already registered. A freshly built adapter
     * has none until a list view takes it, and that list view then reads getCount on its own, so
     * the call changes nothing for the first display.
     */
    public FindAdapter(Activity context, List<PartyApi> dataParty) {
        this.context = context;
        this.dataParty = dataParty;
        this.notifyDataSetChanged();
    }

    /**
     * This swaps in a new list reference and redraws. Passing null makes the next getCount throw,
     * and passing the same list object after changing it simply forces a refresh.
     */
    public void updateData(List<PartyApi> dataParty) {
        this.dataParty = dataParty;
        this.notifyDataSetChanged();
    }

    /**
     * addAll writes into whichever list object was last handed in, so the caller's own list grows
     * as well. That list must accept additions, because an unmodifiable list or one from
     * Arrays.asList throws UnsupportedOperationException. Entries are appended as they are, with
     * no duplicate check. For example, 10 held items plus 5 new ones give getCount 15.
     */
    public void addData(List<PartyApi> dataPartyApis) {
        this.dataParty.addAll(dataPartyApis);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list yields no rows, so getView is never called. A null list throws
        // NullPointerException here on the first layout.
        return dataParty.size();
    }

    /**
     * Rows are never looked up through getItem; getView and bindData read dataParty directly by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * This must cover every value getItemViewType returns, which is 0 through 6. ListView sizes
     * its recycle bins from this count, and a view type equal to or above it is not allowed.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    // Maps the party type to a contiguous view type index; unknown types use the image layout.
    @Override
    public int getItemViewType(int position) {
        // As a worked case, party type 13 gives view type 5, while type 3 or 15 matches no case
        // and keeps the starting 0. getView, initHolder and bindData each repeat this mapping in
        // their own switch. Each ListView recycle bin holds rows of one view type only, so a
        // recycled row's holder class matches the party type only as long as all four tables line
        // up.
        int type = 0;
        switch (dataParty.get(position).getType()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 11:
                type = 3;
                break;
            case 12:
                type = 4;
                break;
            case 13:
                type = 5;
                break;
            case 14:
                type = 6;
                break;
        }
        return type;
    }

    /**
     * The framework offers a convertView only from the bin of the same view type, so the tag can
     * be cast back to Holder without checking its subclass. New rows are inflated with
     * attachToRoot false because the list view attaches them itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Whatever view holds focus in the activity loses it each time a row is produced, before
        // reuse or binding. When nothing is focused, getCurrentFocus returns null and this step is
        // skipped.
        View focusView = context.getCurrentFocus();
        if (focusView != null) {
            focusView.clearFocus();
        }
        Holder holder = null;
        // Inflation and every findViewById lookup run only on this branch, once per newly created
        // row. Later calls that receive this row reuse the cached holder instead.
        if (convertView == null) {
            // The switch uses the view type but hands initHolder the party type code. For
            // instance, view type 3 inflates the default book layout and calls initHolder with 11,
            // and view type 4 pairs with 12.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_book, parent, false);
                    holder = initHolder(convertView, 1);
                    break;
                case 2:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_magazine, parent, false);
                    holder = initHolder(convertView, 2);
                    break;
                case 3:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_default_book, parent, false);
                    holder = initHolder(convertView, 11);
                    break;
                case 4:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_default_magazine, parent, false);
                    holder = initHolder(convertView, 12);
                    break;
                case 5:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_default_author, parent, false);
                    holder = initHolder(convertView, 13);
                    break;
                case 6:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find_default_article, parent, false);
                    holder = initHolder(convertView, 14);
                    break;
                default:
                    // View type 0 is the only value from getItemViewType that reaches this branch,
                    // and it always pairs with party type code 0.
                    convertView = context.getLayoutInflater().inflate(R.layout.item_main_find, parent, false);
                    holder = initHolder(convertView, 0);
            }
            // Without this tag, the else branch on a later call would get null, and bindData would
            // fail on the first field it touches.
            convertView.setTag(holder);
        } else {
            // The cast is only to the base Holder; bindData narrows it again from the party type
            // at this position.
            holder = (Holder) convertView.getTag();
        }
        // Binding runs for new and recycled rows alike. Each binder must therefore reset every
        // property it sets conditionally, which is why each one hides all its cells before filling
        // any.
        bindData(holder, position);
        return convertView;
    }

    /**
     * The type argument is the party type code (0, 1, 2 or 11 to 14), not the view type. Listeners
     * whose target depends only on a view's id are attached here once per row. Tags and listeners
     * that depend on the bound item are left to the binders.
     */
    private Holder initHolder(View convertView, int type) {
        Holder holder;
        switch (type) {

            // Each of the four book cells includes the same inner layout, so every lookup for cell
            // N is scoped to bookViewN. Looking these ids up on convertView would return the first
            // match in the tree each time, leaving all four sets pointing at cell 1.
            case 1:
                BookHolder bookHolder = new BookHolder();
                bookHolder.rootView = convertView;
                bookHolder.bookTitle = (TextView) convertView.findViewById(R.id.tv_main_find_book_label);
                bookHolder.bookView1 = convertView.findViewById(R.id.item_main_find_book_book1);
                bookHolder.bookView2 = convertView.findViewById(R.id.item_main_find_book_book2);
                bookHolder.bookView3 = convertView.findViewById(R.id.item_main_find_book_book3);
                bookHolder.bookView4 = convertView.findViewById(R.id.item_main_find_book_book4);
                bookHolder.bookTitle1 = (VerticalTextView) bookHolder.bookView1.findViewById(R.id.tv_main_find_book_book_title);
                bookHolder.bookYear1 = (TextView) bookHolder.bookView1.findViewById(R.id.tv_find_book_year);
                bookHolder.bookMonth1 = (TextView) bookHolder.bookView1.findViewById(R.id.tv_find_book_month);
                bookHolder.bookAuthor1 = (TextView) bookHolder.bookView1.findViewById(R.id.tv_find_book_author);
                bookHolder.bookBg1 = (SimpleDraweeView) bookHolder.bookView1.findViewById(R.id.iv_main_find_book_bg);
                bookHolder.user1 = (TextView) bookHolder.bookView1.findViewById(R.id.tv_main_find_book_user_count);
                bookHolder.read1 = (TextView) bookHolder.bookView1.findViewById(R.id.tv_main_find_book_article_count);

                bookHolder.bookTitle2 = (VerticalTextView) bookHolder.bookView2.findViewById(R.id.tv_main_find_book_book_title);
                bookHolder.bookYear2 = (TextView) bookHolder.bookView2.findViewById(R.id.tv_find_book_year);
                bookHolder.bookMonth2 = (TextView) bookHolder.bookView2.findViewById(R.id.tv_find_book_month);
                bookHolder.bookAuthor2 = (TextView) bookHolder.bookView2.findViewById(R.id.tv_find_book_author);
                bookHolder.bookBg2 = (SimpleDraweeView) bookHolder.bookView2.findViewById(R.id.iv_main_find_book_bg);
                bookHolder.user2 = (TextView) bookHolder.bookView2.findViewById(R.id.tv_main_find_book_user_count);
                bookHolder.read2 = (TextView) bookHolder.bookView2.findViewById(R.id.tv_main_find_book_article_count);

                bookHolder.bookTitle3 = (VerticalTextView) bookHolder.bookView3.findViewById(R.id.tv_main_find_book_book_title);
                bookHolder.bookYear3 = (TextView) bookHolder.bookView3.findViewById(R.id.tv_find_book_year);
                bookHolder.bookMonth3 = (TextView) bookHolder.bookView3.findViewById(R.id.tv_find_book_month);
                bookHolder.bookAuthor3 = (TextView) bookHolder.bookView3.findViewById(R.id.tv_find_book_author);
                bookHolder.bookBg3 = (SimpleDraweeView) bookHolder.bookView3.findViewById(R.id.iv_main_find_book_bg);
                bookHolder.user3 = (TextView) bookHolder.bookView3.findViewById(R.id.tv_main_find_book_user_count);
                bookHolder.read3 = (TextView) bookHolder.bookView3.findViewById(R.id.tv_main_find_book_article_count);

                bookHolder.bookTitle4 = (VerticalTextView) bookHolder.bookView4.findViewById(R.id.tv_main_find_book_book_title);
                bookHolder.bookYear4 = (TextView) bookHolder.bookView4.findViewById(R.id.tv_find_book_year);
                bookHolder.bookMonth4 = (TextView) bookHolder.bookView4.findViewById(R.id.tv_find_book_month);
                bookHolder.bookAuthor4 = (TextView) bookHolder.bookView4.findViewById(R.id.tv_find_book_author);
                bookHolder.bookBg4 = (SimpleDraweeView) bookHolder.bookView4.findViewById(R.id.iv_main_find_book_bg);
                bookHolder.user4 = (TextView) bookHolder.bookView4.findViewById(R.id.tv_main_find_book_user_count);
                bookHolder.read4 = (TextView) bookHolder.bookView4.findViewById(R.id.tv_main_find_book_article_count);
                holder = bookHolder;
                break;
            // The magazine row repeats the scoped lookups across four cells. The field named
            // magazineAuthorCount is found by the user_count id and later receives the mook's
            // follow count.
            case 2:
                MagazineHolder magazineHolder = new MagazineHolder();
                magazineHolder.rootView = convertView;
                magazineHolder.magazineTitle = (TextView) convertView.findViewById(R.id.tv_main_find_magazine_label);
                magazineHolder.magazineView1 = convertView.findViewById(R.id.item_main_find_magazine_magazine1);
                magazineHolder.magazineView2 = convertView.findViewById(R.id.item_main_find_magazine_magazine2);
                magazineHolder.magazineView3 = convertView.findViewById(R.id.item_main_find_magazine_magazine3);
                magazineHolder.magazineView4 = convertView.findViewById(R.id.item_main_find_magazine_magazine4);

                magazineHolder.magazineTitle1 = (TextView) magazineHolder.magazineView1.findViewById(R.id.tv_main_find_magazine_magazine_title);
                magazineHolder.magazineAuthor1 = (TextView) magazineHolder.magazineView1.findViewById(R.id.tv_main_find_magazine_magazine_author);
                magazineHolder.magazineArticleCount1 = (TextView) magazineHolder.magazineView1.findViewById(R.id.tv_main_find_magazine_article_count);
                magazineHolder.magazineAuthorCount1 = (TextView) magazineHolder.magazineView1.findViewById(R.id.tv_main_find_magazine_user_count);
                magazineHolder.magazineBg1 = (SimpleDraweeView) magazineHolder.magazineView1.findViewById(R.id.iv_main_find_magazine_magazine_bg);

                magazineHolder.magazineTitle2 = (TextView) magazineHolder.magazineView2.findViewById(R.id.tv_main_find_magazine_magazine_title);
                magazineHolder.magazineAuthor2 = (TextView) magazineHolder.magazineView2.findViewById(R.id.tv_main_find_magazine_magazine_author);
                magazineHolder.magazineArticleCount2 = (TextView) magazineHolder.magazineView2.findViewById(R.id.tv_main_find_magazine_article_count);
                magazineHolder.magazineAuthorCount2 = (TextView) magazineHolder.magazineView2.findViewById(R.id.tv_main_find_magazine_user_count);
                magazineHolder.magazineBg2 = (SimpleDraweeView) magazineHolder.magazineView2.findViewById(R.id.iv_main_find_magazine_magazine_bg);

                magazineHolder.magazineTitle3 = (TextView) magazineHolder.magazineView3.findViewById(R.id.tv_main_find_magazine_magazine_title);
                magazineHolder.magazineAuthor3 = (TextView) magazineHolder.magazineView3.findViewById(R.id.tv_main_find_magazine_magazine_author);
                magazineHolder.magazineArticleCount3 = (TextView) magazineHolder.magazineView3.findViewById(R.id.tv_main_find_magazine_article_count);
                magazineHolder.magazineAuthorCount3 = (TextView) magazineHolder.magazineView3.findViewById(R.id.tv_main_find_magazine_user_count);
                magazineHolder.magazineBg3 = (SimpleDraweeView) magazineHolder.magazineView3.findViewById(R.id.iv_main_find_magazine_magazine_bg);

                magazineHolder.magazineTitle4 = (TextView) magazineHolder.magazineView4.findViewById(R.id.tv_main_find_magazine_magazine_title);
                magazineHolder.magazineAuthor4 = (TextView) magazineHolder.magazineView4.findViewById(R.id.tv_main_find_magazine_magazine_author);
                magazineHolder.magazineArticleCount4 = (TextView) magazineHolder.magazineView4.findViewById(R.id.tv_main_find_magazine_article_count);
                magazineHolder.magazineAuthorCount4 = (TextView) magazineHolder.magazineView4.findViewById(R.id.tv_main_find_magazine_user_count);
                magazineHolder.magazineBg4 = (SimpleDraweeView) magazineHolder.magazineView4.findViewById(R.id.iv_main_find_magazine_magazine_bg);
                holder = magazineHolder;
                break;
            // The image row keeps only its single image view. No listener is attached here,
            // because bindDataAuthor sets the tag and listener again on every bind.
            case 0:
                holder = new ImageHolder();
                ((ImageHolder) holder).findImage = (SimpleImageView) convertView.findViewById(R.id.iv_main_find_author_bg);
                break;
            case 11:
                // This row has three cells. The label image and the bottom view both get
                // defaultClick here, since where they lead depends only on their ids. The view
                // under tv_main_find_book_label is the one that opens the list, while
                // defaultBookTitle, under tv_main_find_book, is the image the binder swaps by
                // theme. Cell links vary by item and are attached in bindDataDefaultBook.
                holder = new DefaultBookHolder();
                ((DefaultBookHolder) holder).rootView = convertView;
                ((DefaultBookHolder) holder).defaultBookTitleLabel = (ImageView) convertView.findViewById(R.id.tv_main_find_book_label);
                ((DefaultBookHolder) holder).defaultBookTitle = (ImageView) convertView.findViewById(R.id.tv_main_find_book);
                ((DefaultBookHolder) holder).defaultBookTitleLabel.setOnClickListener(defaultClick);
                ((DefaultBookHolder) holder).defaultBookView1 = convertView.findViewById(R.id.item_main_find_book_book1);
                ((DefaultBookHolder) holder).defaultBookView2 = convertView.findViewById(R.id.item_main_find_book_book2);
                ((DefaultBookHolder) holder).defaultBookView3 = convertView.findViewById(R.id.item_main_find_book_book3);
                ((DefaultBookHolder) holder).defaultBookBottom = convertView.findViewById(R.id.tv_main_find_book_more);
                ((DefaultBookHolder) holder).defaultBookBottom.setOnClickListener(defaultClick);
                ((DefaultBookHolder) holder).defaultBookTitle1 = (VerticalTextView) ((DefaultBookHolder) holder).defaultBookView1.findViewById(R.id.tv_main_find_default_book_book_title);
                ((DefaultBookHolder) holder).defaultBookYear1 = (TextView) ((DefaultBookHolder) holder).defaultBookView1.findViewById(R.id.tv_find_book_year);
                ((DefaultBookHolder) holder).defaultBookMonth1 = (TextView) ((DefaultBookHolder) holder).defaultBookView1.findViewById(R.id.tv_find_book_month);
                ((DefaultBookHolder) holder).defaultBookAuthor1 = (TextView) ((DefaultBookHolder) holder).defaultBookView1.findViewById(R.id.tv_find_book_author);
                ((DefaultBookHolder) holder).defaultBookBg1 = (SimpleImageView) ((DefaultBookHolder) holder).defaultBookView1.findViewById(R.id.iv_main_find_book_book_bg);

                ((DefaultBookHolder) holder).defaultBookTitle2 = (VerticalTextView) ((DefaultBookHolder) holder).defaultBookView2.findViewById(R.id.tv_main_find_default_book_book_title);
                ((DefaultBookHolder) holder).defaultBookYear2 = (TextView) ((DefaultBookHolder) holder).defaultBookView2.findViewById(R.id.tv_find_book_year);
                ((DefaultBookHolder) holder).defaultBookMonth2 = (TextView) ((DefaultBookHolder) holder).defaultBookView2.findViewById(R.id.tv_find_book_month);
                ((DefaultBookHolder) holder).defaultBookAuthor2 = (TextView) ((DefaultBookHolder) holder).defaultBookView2.findViewById(R.id.tv_find_book_author);
                ((DefaultBookHolder) holder).defaultBookBg2 = (SimpleImageView) ((DefaultBookHolder) holder).defaultBookView2.findViewById(R.id.iv_main_find_book_book_bg);

                ((DefaultBookHolder) holder).defaultBookTitle3 = (VerticalTextView) ((DefaultBookHolder) holder).defaultBookView3.findViewById(R.id.tv_main_find_default_book_book_title);
                ((DefaultBookHolder) holder).defaultBookYear3 = (TextView) ((DefaultBookHolder) holder).defaultBookView3.findViewById(R.id.tv_find_book_year);
                ((DefaultBookHolder) holder).defaultBookMonth3 = (TextView) ((DefaultBookHolder) holder).defaultBookView3.findViewById(R.id.tv_find_book_month);
                ((DefaultBookHolder) holder).defaultBookAuthor3 = (TextView) ((DefaultBookHolder) holder).defaultBookView3.findViewById(R.id.tv_find_book_author);
                ((DefaultBookHolder) holder).defaultBookBg3 = (SimpleImageView) ((DefaultBookHolder) holder).defaultBookView3.findViewById(R.id.iv_main_find_book_book_bg);
                break;
            case 12:
                // Clicks land differently here than in the book row. Each of the three cells has
                // an inner fl_click view that gets ClickUtil.linkClick once, and the binder only
                // refreshes that view's tag. defaultMagazineLabel opens the magazine list, and
                // defaultMagazineTitleLabel is the image restyled by theme.
                holder = new DefaultMagazineHolder();
                ((DefaultMagazineHolder) holder).rootView = convertView;
                ((DefaultMagazineHolder) holder).defaultMagazineLabel = (ImageView) convertView.findViewById(R.id.tv_main_find_magazine);
                ((DefaultMagazineHolder) holder).defaultMagazineTitleLabel = (ImageView) convertView.findViewById(R.id.iv_main_find_default_magazine_label);
                ((DefaultMagazineHolder) holder).defaultMagazineLabel.setOnClickListener(defaultClick);
                ((DefaultMagazineHolder) holder).defaultMagazineView1 = convertView.findViewById(R.id.item_main_find_default_magazine_magazine1);
                ((DefaultMagazineHolder) holder).defaultMagazineView2 = convertView.findViewById(R.id.item_main_find_default_magazine_magazine2);
                ((DefaultMagazineHolder) holder).defaultMagazineView3 = convertView.findViewById(R.id.item_main_find_default_magazine_magazine3);
                ((DefaultMagazineHolder) holder).defaultMagazineBottom = convertView.findViewById(R.id.tv_main_find_magazine_more);
                ((DefaultMagazineHolder) holder).defaultMagazineBottom.setOnClickListener(defaultClick);
                ((DefaultMagazineHolder) holder).defaultClickView1 = ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.fl_click);
                ((DefaultMagazineHolder) holder).defaultClickView2 = ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.fl_click);
                ((DefaultMagazineHolder) holder).defaultClickView3 = ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.fl_click);

                ((DefaultMagazineHolder) holder).defaultMagazineTitle1 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.tv_main_find_default_magazine_magazine_title);
                ((DefaultMagazineHolder) holder).defaultMagazineYear1 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.tv_main_find_default_magazine_magazine_year);
                ((DefaultMagazineHolder) holder).defaultMagazineDay1 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.tv_main_find_default_magazine_magazine_day);
                ((DefaultMagazineHolder) holder).defaultMagazineAuthor1 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.tv_main_find_default_magazine_magazine_author);
                ((DefaultMagazineHolder) holder).defaultMagazineBg1 = (SimpleImageView) ((DefaultMagazineHolder) holder).defaultMagazineView1.findViewById(R.id.iv_main_find_default_magazine_magazine_bg);

                ((DefaultMagazineHolder) holder).defaultMagazineTitle2 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.tv_main_find_default_magazine_magazine_title);
                ((DefaultMagazineHolder) holder).defaultMagazineYear2 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.tv_main_find_default_magazine_magazine_year);
                ((DefaultMagazineHolder) holder).defaultMagazineDay2 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.tv_main_find_default_magazine_magazine_day);
                ((DefaultMagazineHolder) holder).defaultMagazineAuthor2 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.tv_main_find_default_magazine_magazine_author);
                ((DefaultMagazineHolder) holder).defaultMagazineBg2 = (SimpleImageView) ((DefaultMagazineHolder) holder).defaultMagazineView2.findViewById(R.id.iv_main_find_default_magazine_magazine_bg);

                ((DefaultMagazineHolder) holder).defaultMagazineTitle3 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.tv_main_find_default_magazine_magazine_title);
                ((DefaultMagazineHolder) holder).defaultMagazineYear3 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.tv_main_find_default_magazine_magazine_year);
                ((DefaultMagazineHolder) holder).defaultMagazineDay3 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.tv_main_find_default_magazine_magazine_day);
                ((DefaultMagazineHolder) holder).defaultMagazineAuthor3 = (TextView) ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.tv_main_find_default_magazine_magazine_author);
                ((DefaultMagazineHolder) holder).defaultMagazineBg3 = (SimpleImageView) ((DefaultMagazineHolder) holder).defaultMagazineView3.findViewById(R.id.iv_main_find_default_magazine_magazine_bg);
                ((DefaultMagazineHolder) holder).defaultClickView1.setOnClickListener(ClickUtil.linkClick);
                ((DefaultMagazineHolder) holder).defaultClickView2.setOnClickListener(ClickUtil.linkClick);
                ((DefaultMagazineHolder) holder).defaultClickView3.setOnClickListener(ClickUtil.linkClick);
                break;
            case 13:
                // The author row holds two cells, each with a name, an age-and-location line, a
                // gender badge and a circular avatar. The label and the bottom view both lead to
                // the author list through defaultClick.
                holder = new DefaultAuthorHolder();
                ((DefaultAuthorHolder) holder).rootView = convertView;
                ((DefaultAuthorHolder) holder).defaultAuthorTitle = (ImageView) convertView.findViewById(R.id.tv_main_find_default_author_label);
                ((DefaultAuthorHolder) holder).defaultAuthorTitle.setOnClickListener(defaultClick);
                ((DefaultAuthorHolder) holder).defaultAuthorView1 = convertView.findViewById(R.id.item_main_find_default_author_author1);
                ((DefaultAuthorHolder) holder).defaultAuthorView2 = convertView.findViewById(R.id.item_main_find_default_author_author2);
                ((DefaultAuthorHolder) holder).defaultAuthorBottom = convertView.findViewById(R.id.ll_main_find_author_more);
                ((DefaultAuthorHolder) holder).defaultAuthorBottom.setOnClickListener(defaultClick);
                ((DefaultAuthorHolder) holder).defaultAuthorName1 = (TextView) ((DefaultAuthorHolder) holder).defaultAuthorView1.findViewById(R.id.tv_main_find_default_author_author_name);
                ((DefaultAuthorHolder) holder).defaultAuthorAge1 = (TextView) ((DefaultAuthorHolder) holder).defaultAuthorView1.findViewById(R.id.tv_main_find_default_author_author_age);
                ((DefaultAuthorHolder) holder).defaultAuthorGender1 = (ImageView) ((DefaultAuthorHolder) holder).defaultAuthorView1.findViewById(R.id.tv_main_find_default_author_author_gender);
                ((DefaultAuthorHolder) holder).defaultAuthorIcon1 = (SimpleCircleImageView) ((DefaultAuthorHolder) holder).defaultAuthorView1.findViewById(R.id.iv_main_find_default_author_author);

                ((DefaultAuthorHolder) holder).defaultAuthorName2 = (TextView) ((DefaultAuthorHolder) holder).defaultAuthorView2.findViewById(R.id.tv_main_find_default_author_author_name);
                ((DefaultAuthorHolder) holder).defaultAuthorAge2 = (TextView) ((DefaultAuthorHolder) holder).defaultAuthorView2.findViewById(R.id.tv_main_find_default_author_author_age);
                ((DefaultAuthorHolder) holder).defaultAuthorGender2 = (ImageView) ((DefaultAuthorHolder) holder).defaultAuthorView2.findViewById(R.id.tv_main_find_default_author_author_gender);
                ((DefaultAuthorHolder) holder).defaultAuthorIcon2 = (SimpleCircleImageView) ((DefaultAuthorHolder) holder).defaultAuthorView2.findViewById(R.id.iv_main_find_default_author_author);
                break;
            case 14:
                // The article row holds three cells. defaultArticleMore and defaultArticleBottom
                // are found by the same id, tv_main_find_article_more, so they name one view
                // object. The click listener set through one and the tag the binder sets through
                // the other land on that same view. Each cell's praise area gets
                // ClickUtil.mainPraiseClick once here, and the binder puts the article link in its
                // tag per item.
                holder = new DefaultArticleHolder();
                ((DefaultArticleHolder) holder).rootView = convertView;
                ((DefaultArticleHolder) holder).defaultArticleTitle = (ImageView) convertView.findViewById(R.id.tv_main_find_article_label);
                ((DefaultArticleHolder) holder).defaultArticleTitle.setOnClickListener(defaultClick);
                ((DefaultArticleHolder) holder).defaultArticleView1 = convertView.findViewById(R.id.item_main_find_default_article_article1);
                ((DefaultArticleHolder) holder).defaultArticleView2 = convertView.findViewById(R.id.item_main_find_default_article_article2);
                ((DefaultArticleHolder) holder).defaultArticleView3 = convertView.findViewById(R.id.item_main_find_default_article_article3);
                ((DefaultArticleHolder) holder).defaultArticleMore = (TextView) convertView.findViewById(R.id.tv_main_find_article_more);
                ((DefaultArticleHolder) holder).defaultArticleBottom = convertView.findViewById(R.id.tv_main_find_article_more);
                ((DefaultArticleHolder) holder).defaultArticleBottom.setOnClickListener(defaultClick);

                ((DefaultArticleHolder) holder).defaultArticleTitle1 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.tv_main_find_default_article_article_title);
                ((DefaultArticleHolder) holder).defaultArticleAuthor1 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.tv_main_find_default_article_article_author);
                ((DefaultArticleHolder) holder).defaultArticleTime1 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.tv_main_find_default_article_article_time);
                ((DefaultArticleHolder) holder).defaultArticlePraise1 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.tv_main_find_default_article_article_praise);
                ((DefaultArticleHolder) holder).defaultArticleBg1 = (SimpleImageView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.iv_main_find_default_article_article);
                ((DefaultArticleHolder) holder).defaultArticlePraise1View = ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.ll_praise_view);
                ((DefaultArticleHolder) holder).defaultArticlePraise1View.setOnClickListener(ClickUtil.mainPraiseClick);

                ((DefaultArticleHolder) holder).defaultArticleTitle2 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.tv_main_find_default_article_article_title);
                ((DefaultArticleHolder) holder).defaultArticleAuthor2 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.tv_main_find_default_article_article_author);
                ((DefaultArticleHolder) holder).defaultArticleTime2 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.tv_main_find_default_article_article_time);
                ((DefaultArticleHolder) holder).defaultArticlePraise2 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.tv_main_find_default_article_article_praise);
                ((DefaultArticleHolder) holder).defaultArticleBg2 = (SimpleImageView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.iv_main_find_default_article_article);
                ((DefaultArticleHolder) holder).defaultArticlePraise2View = ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.ll_praise_view);
                ((DefaultArticleHolder) holder).defaultArticlePraise2View.setOnClickListener(ClickUtil.mainPraiseClick);

                ((DefaultArticleHolder) holder).defaultArticleTitle3 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.tv_main_find_default_article_article_title);
                ((DefaultArticleHolder) holder).defaultArticleAuthor3 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.tv_main_find_default_article_article_author);
                ((DefaultArticleHolder) holder).defaultArticleTime3 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.tv_main_find_default_article_article_time);
                ((DefaultArticleHolder) holder).defaultArticlePraise3 = (TextView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.tv_main_find_default_article_article_praise);
                ((DefaultArticleHolder) holder).defaultArticleBg3 = (SimpleImageView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.iv_main_find_default_article_article);
                ((DefaultArticleHolder) holder).defaultArticlePraise3View = ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.ll_praise_view);
                ((DefaultArticleHolder) holder).defaultArticlePraise3View.setOnClickListener(ClickUtil.mainPraiseClick);

                ((DefaultArticleHolder) holder).praise1 = (ImageView) ((DefaultArticleHolder) holder).defaultArticleView1.findViewById(R.id.iv_main_find_default_article_praise);
                ((DefaultArticleHolder) holder).praise2 = (ImageView) ((DefaultArticleHolder) holder).defaultArticleView2.findViewById(R.id.iv_main_find_default_article_praise);
                ((DefaultArticleHolder) holder).praise3 = (ImageView) ((DefaultArticleHolder) holder).defaultArticleView3.findViewById(R.id.iv_main_find_default_article_praise);
                break;
            default:
                // Any code not listed above gets the same single-image holder as case 0, matching
                // the default branch of bindData.
                holder = new ImageHolder();
                ((ImageHolder) holder).findImage = (SimpleImageView) convertView.findViewById(R.id.iv_main_find_author_bg);
        }
        return holder;
    }

    /**
     * This routes on the party type, not the view type, and casts the holder to the class
     * initHolder built for that code. For example, type 2 leads to view type 2, MagazineHolder and
     * bindDataMagazine. A type such as 5 reaches the default branch here, matching the ImageHolder
     * made by initHolder's default.
     */
    private void bindData(Holder holder, int position) {
        PartyApi partyApi = dataParty.get(position);
        switch (partyApi.getType()) {
            case 1:
                bindDataBook((BookHolder) holder, partyApi);
                break;
            case 2:
                bindDataMagazine((MagazineHolder) holder, partyApi);
                break;
            case 11:
                bindDataDefaultBook((DefaultBookHolder) holder, partyApi);
                break;
            case 12:
                bindDataDefaultMagazine((DefaultMagazineHolder) holder, partyApi);
                break;
            case 13:
                bindDataDefaultAuthor((DefaultAuthorHolder) holder, partyApi);
                break;
            case 14:
                bindDataDefaultArticle((DefaultArticleHolder) holder, partyApi);
                break;
            default:
                bindDataAuthor((ImageHolder) holder, partyApi);
                break;
        }
    }

    /**
     * After theme styling, cell N is shown only when the pook list has more than N-1 entries. A
     * list of two shows cells 1 and 2 and leaves cell 3 gone, entries past the third are ignored,
     * and a null or empty list leaves only the label and bottom view. Each shown entry's author
     * must be non-null, since its nickname is read without a check.
     */
    private void bindDataDefaultBook(DefaultBookHolder holder, PartyApi partyApi) {
        // Theme.DARK is the receiver, so a null theme from ThemeDao falls to the light branch
        // instead of throwing. Both branches set the same views because a recycled row may last
        // have been styled under the other theme.
        if (Theme.DARK.equals(ThemeDao.getTheme(context))) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.defaultBookTitle.setImageResource(R.mipmap.main_find_book_label_dark);
            holder.defaultBookView1.setBackgroundResource(R.color.dark);
            holder.defaultBookView2.setBackgroundResource(R.color.dark);
            holder.defaultBookView3.setBackgroundResource(R.color.dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.defaultBookTitle.setImageResource(R.mipmap.main_find_book_label);
            holder.defaultBookView1.setBackgroundResource(R.color.white);
            holder.defaultBookView2.setBackgroundResource(R.color.white);
            holder.defaultBookView3.setBackgroundResource(R.color.white);
        }
        // All cells start hidden on every bind because the row may be recycled from an item with
        // more entries. Without this reset, a cell would keep showing the previous item's data.
        holder.defaultBookView1.setVisibility(View.GONE);
        holder.defaultBookView2.setVisibility(View.GONE);
        holder.defaultBookView3.setVisibility(View.GONE);
        List<PookApi> pookApis = partyApi.getPookList();
        if (pookApis != null && pookApis.size() > 0) {
            holder.defaultBookView1.setVisibility(View.VISIBLE);
            holder.defaultBookTitle1.setText(pookApis.get(0).getTitle());
            // The year text and the month-day text are formatted separately from the same
            // createdAt value so they can fill two text views. Each pattern adds its own unit
            // characters.
            holder.defaultBookYear1.setText(TimeUtil.getTime(pookApis.get(0).getCreatedAt(), "yyyy年"));
            holder.defaultBookMonth1.setText(TimeUtil.getTime(pookApis.get(0).getCreatedAt(), "MM月dd日创建"));
            // A fixed suffix marking authorship is appended to the nickname. A null author throws
            // NullPointerException at this line.
            holder.defaultBookAuthor1.setText(pookApis.get(0).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.defaultBookBg1, pookApis.get(0).getBgsrc());
            // The link is set on the view tag on every bind, so a recycled cell never keeps the
            // previous item's link. The listener is reattached each time as well, although it is
            // the same shared object.
            holder.defaultBookView1.setTag(pookApis.get(0).getLink());
            holder.defaultBookView1.setOnClickListener(ClickUtil.linkClick);
        }
        if (pookApis != null && pookApis.size() > 1) {
            holder.defaultBookView2.setVisibility(View.VISIBLE);
            holder.defaultBookTitle2.setText(pookApis.get(1).getTitle());
            holder.defaultBookYear2.setText(TimeUtil.getTime(pookApis.get(1).getCreatedAt(), "yyyy年"));
            holder.defaultBookMonth2.setText(TimeUtil.getTime(pookApis.get(1).getCreatedAt(), "MM月dd日创建"));
            holder.defaultBookAuthor2.setText(pookApis.get(1).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.defaultBookBg2, pookApis.get(1).getBgsrc());
            holder.defaultBookView2.setTag(pookApis.get(1).getLink());
            holder.defaultBookView2.setOnClickListener(ClickUtil.linkClick);
        }
        if (pookApis != null && pookApis.size() > 2) {
            holder.defaultBookView3.setVisibility(View.VISIBLE);
            holder.defaultBookTitle3.setText(pookApis.get(2).getTitle());
            holder.defaultBookYear3.setText(TimeUtil.getTime(pookApis.get(2).getCreatedAt(), "yyyy年"));
            holder.defaultBookMonth3.setText(TimeUtil.getTime(pookApis.get(2).getCreatedAt(), "MM月dd日创建"));
            holder.defaultBookAuthor3.setText(pookApis.get(2).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.defaultBookBg3, pookApis.get(2).getBgsrc());
            holder.defaultBookView3.setTag(pookApis.get(2).getLink());
            holder.defaultBookView3.setOnClickListener(ClickUtil.linkClick);
        }
    }

    /**
     * This follows the same three-cell pattern as the default book row. The link goes on the inner
     * click view whose listener initHolder already attached, so only that tag changes per bind.
     * Each shown entry needs a non-null main author, whose nickname is followed by an editor
     * suffix.
     */
    private void bindDataDefaultMagazine(DefaultMagazineHolder holder, PartyApi partyApi) {
        if (Theme.DARK.equals(ThemeDao.getTheme(context))) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.defaultMagazineTitleLabel.setImageResource(R.mipmap.main_find_magazine_label_dark);
            holder.defaultMagazineView1.setBackgroundResource(R.color.dark);
            holder.defaultMagazineView2.setBackgroundResource(R.color.dark);
            holder.defaultMagazineView3.setBackgroundResource(R.color.dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.defaultMagazineTitleLabel.setImageResource(R.mipmap.main_find_magazine_label);
            holder.defaultMagazineView1.setBackgroundResource(R.color.white);
            holder.defaultMagazineView2.setBackgroundResource(R.color.white);
            holder.defaultMagazineView3.setBackgroundResource(R.color.white);
        }
        holder.defaultMagazineView1.setVisibility(View.GONE);
        holder.defaultMagazineView2.setVisibility(View.GONE);
        holder.defaultMagazineView3.setVisibility(View.GONE);
        List<MookApi> mookApis = partyApi.getMookList();
        if (mookApis != null && mookApis.size() > 0) {
            holder.defaultMagazineView1.setVisibility(View.VISIBLE);
            holder.defaultMagazineTitle1.setText(mookApis.get(0).getTitle());
            holder.defaultMagazineAuthor1.setText(mookApis.get(0).getMainAuthor().getNickname() + " 编");
            // The "MM.yyyy" pattern puts the month before the year. The day goes to its own view
            // through "dd", so one createdAt value is formatted twice.
            holder.defaultMagazineYear1.setText(TimeUtil.getTime(mookApis.get(0).getCreatedAt(), "MM.yyyy"));
            holder.defaultMagazineDay1.setText(TimeUtil.getTime(mookApis.get(0).getCreatedAt(), "dd"));
            ImageUtil.setImage(holder.defaultMagazineBg1, mookApis.get(0).getBgsrc());
            // Only the tag is refreshed here; the listener on this inner view was attached once in
            // initHolder.
            holder.defaultClickView1.setTag(mookApis.get(0).getLink());
        }
        if (mookApis != null && mookApis.size() > 1) {
            holder.defaultMagazineView2.setVisibility(View.VISIBLE);
            holder.defaultMagazineTitle2.setText(mookApis.get(1).getTitle());
            holder.defaultMagazineAuthor2.setText(mookApis.get(1).getMainAuthor().getNickname() + " 编");
            holder.defaultMagazineYear2.setText(TimeUtil.getTime(mookApis.get(1).getCreatedAt(), "MM.yyyy"));
            holder.defaultMagazineDay2.setText(TimeUtil.getTime(mookApis.get(1).getCreatedAt(), "dd"));
            ImageUtil.setImage(holder.defaultMagazineBg2, mookApis.get(1).getBgsrc());
            holder.defaultClickView2.setTag(mookApis.get(1).getLink());
        }
        if (mookApis != null && mookApis.size() > 2) {
            holder.defaultMagazineView3.setVisibility(View.VISIBLE);
            holder.defaultMagazineTitle3.setText(mookApis.get(2).getTitle());
            holder.defaultMagazineAuthor3.setText(mookApis.get(2).getMainAuthor().getNickname() + " 编");
            holder.defaultMagazineYear3.setText(TimeUtil.getTime(mookApis.get(2).getCreatedAt(), "MM.yyyy"));
            holder.defaultMagazineDay3.setText(TimeUtil.getTime(mookApis.get(2).getCreatedAt(), "dd"));
            ImageUtil.setImage(holder.defaultMagazineBg3, mookApis.get(2).getBgsrc());
            holder.defaultClickView3.setTag(mookApis.get(2).getLink());
        }
    }

    /**
     * Article rows restyle more views than the other rows: titles, praise backgrounds, praise
     * counts and praise icons all switch with the theme. After styling, the three cells are hidden
     * and one is filled per article, up to three. Each shown cell's link goes on both the cell and
     * its praise area.
     */
    private void bindDataDefaultArticle(DefaultArticleHolder holder, PartyApi partyApi) {
        if (ThemeDao.getTheme(context).equals(Theme.DARK)) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.defaultArticleTitle.setImageResource(R.mipmap.main_find_article_label_dark);
            // All three title colors are set even when some cells end up hidden, so a cell shown
            // on a later bind of this recycled row already has the right color.
            holder.defaultArticleTitle1.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.defaultArticleTitle2.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.defaultArticleTitle3.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.defaultArticlePraise1View.setBackgroundResource(R.color.main_find_article_praise);
            holder.defaultArticlePraise2View.setBackgroundResource(R.color.main_find_article_praise);
            holder.defaultArticlePraise3View.setBackgroundResource(R.color.main_find_article_praise);
            holder.defaultArticlePraise1.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_dark));
            holder.defaultArticlePraise2.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_dark));
            holder.defaultArticlePraise3.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_dark));
            holder.praise1.setImageResource(R.mipmap.praise_dark);
            holder.praise2.setImageResource(R.mipmap.praise_dark);
            holder.praise3.setImageResource(R.mipmap.praise_dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.defaultArticleTitle.setImageResource(R.mipmap.main_find_article_label);
            holder.defaultArticleTitle1.setTextColor(context.getResources().getColor(R.color.main_find_article_title));
            holder.defaultArticleTitle2.setTextColor(context.getResources().getColor(R.color.main_find_article_title));
            holder.defaultArticleTitle3.setTextColor(context.getResources().getColor(R.color.main_find_article_title));
            holder.defaultArticlePraise1View.setBackgroundResource(R.color.main_find_article_praise_normal);
            holder.defaultArticlePraise2View.setBackgroundResource(R.color.main_find_article_praise_normal);
            holder.defaultArticlePraise3View.setBackgroundResource(R.color.main_find_article_praise_normal);
            holder.defaultArticlePraise1.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_normal));
            holder.defaultArticlePraise2.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_normal));
            holder.defaultArticlePraise3.setTextColor(context.getResources().getColor(R.color.main_find_article_praise_count_normal));
            holder.praise1.setImageResource(R.mipmap.praise);
            holder.praise2.setImageResource(R.mipmap.praise);
            holder.praise3.setImageResource(R.mipmap.praise);
        }
        // The party title goes on the "more" view, which is the same object as
        // defaultArticleBottom. It is set for every bind, no matter how many articles the list
        // holds.
        holder.defaultArticleMore.setTag(partyApi.getTitle());
        holder.defaultArticleView1.setVisibility(View.GONE);
        holder.defaultArticleView2.setVisibility(View.GONE);
        holder.defaultArticleView3.setVisibility(View.GONE);
        List<ArticleApi> articleApis = partyApi.getArticleList();
        if (articleApis != null && articleApis.size() > 0) {
            holder.defaultArticleView1.setVisibility(View.VISIBLE);
            holder.defaultArticleTitle1.setText(articleApis.get(0).getTitle());
            holder.defaultArticleAuthor1.setText(articleApis.get(0).getAuthor().getNickname());
            holder.defaultArticleTime1.setText(TimeUtil.getTime(articleApis.get(0).getCreatedAt(), "yyyy.MM.dd"));
            ImageUtil.setImage(holder.defaultArticleBg1, articleApis.get(0).getImage());
            // The count is turned into text by concatenating it with an empty string, so a count
            // of 12 becomes "12". Passing the int straight to setText would select the overload
            // that treats it as a string resource id.
            holder.defaultArticlePraise1.setText(articleApis.get(0).getPraiseCount() + "");
            holder.defaultArticleView1.setTag(articleApis.get(0).getLink());
            holder.defaultArticleView1.setOnClickListener(ClickUtil.linkClick);
            // The praise area gets the same link as its cell but through its own tag.
            // mainPraiseClick is attached to the praise view itself, so the view it is given is
            // this one, not the cell.
            holder.defaultArticlePraise1View.setTag(articleApis.get(0).getLink());
        }
        if (articleApis != null && articleApis.size() > 1) {
            holder.defaultArticleView2.setVisibility(View.VISIBLE);
            holder.defaultArticleTitle2.setText(articleApis.get(1).getTitle());
            holder.defaultArticleAuthor2.setText(articleApis.get(1).getAuthor().getNickname());
            holder.defaultArticleTime2.setText(TimeUtil.getTime(articleApis.get(1).getCreatedAt(), "yyyy.MM.dd"));
            ImageUtil.setImage(holder.defaultArticleBg2, articleApis.get(1).getImage());
            holder.defaultArticlePraise2.setText(articleApis.get(1).getPraiseCount() + "");
            holder.defaultArticleView2.setTag(articleApis.get(1).getLink());
            holder.defaultArticleView2.setOnClickListener(ClickUtil.linkClick);
            holder.defaultArticlePraise2View.setTag(articleApis.get(1).getLink());
        }
        if (articleApis != null && articleApis.size() > 2) {
            holder.defaultArticleView3.setVisibility(View.VISIBLE);
            holder.defaultArticleTitle3.setText(articleApis.get(2).getTitle());
            holder.defaultArticleAuthor3.setText(articleApis.get(2).getAuthor().getNickname());
            holder.defaultArticleTime3.setText(TimeUtil.getTime(articleApis.get(2).getCreatedAt(), "yyyy.MM.dd"));
            ImageUtil.setImage(holder.defaultArticleBg3, articleApis.get(2).getImage());
            holder.defaultArticlePraise3.setText(articleApis.get(2).getPraiseCount() + "");
            holder.defaultArticleView3.setTag(articleApis.get(2).getLink());
            holder.defaultArticleView3.setOnClickListener(ClickUtil.linkClick);
            holder.defaultArticlePraise3View.setTag(articleApis.get(2).getLink());
        }
    }

    /**
     * This row has two cells. With one user, the second cell is set INVISIBLE rather than GONE, so
     * it keeps its space and the first cell keeps its size and place. With two users, both cells
     * are shown, and users past the second are ignored.
     */
    private void bindDataDefaultAuthor(DefaultAuthorHolder holder, PartyApi partyApi) {
        if (Theme.DARK.equals(ThemeDao.getTheme(context))) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.defaultAuthorName1.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.defaultAuthorName2.setTextColor(context.getResources().getColor(R.color.title_dark));
            holder.defaultAuthorTitle.setImageResource(R.mipmap.main_find_author_label_dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.defaultAuthorName1.setTextColor(context.getResources().getColor(R.color.main_find_default_author_name_normal));
            holder.defaultAuthorName2.setTextColor(context.getResources().getColor(R.color.main_find_default_author_name_normal));
            holder.defaultAuthorTitle.setImageResource(R.mipmap.main_find_author_label);
        }
        holder.defaultAuthorView1.setVisibility(View.GONE);
        holder.defaultAuthorView2.setVisibility(View.GONE);
        List<User> users = partyApi.getUserList();
        if (users != null && users.size() > 0) {
            holder.defaultAuthorView1.setVisibility(View.VISIBLE);
            // Cell 2 is set INVISIBLE here and raised to VISIBLE below only when a second user
            // exists.
            holder.defaultAuthorView2.setVisibility(View.INVISIBLE);
            ImageUtil.setImage(holder.defaultAuthorIcon1, users.get(0).getAvatar());
            holder.defaultAuthorName1.setText(users.get(0).getNickname());
            // The age tag is followed by an age suffix character and three spaces, then the
            // location. A null location appears as the text "null" through string concatenation.
            holder.defaultAuthorAge1.setText(users.get(0).getAgeTag() + "岁   " + users.get(0).getLocation());
            // The badge is hidden first and then shown only for gender "1" (male image) or "2"
            // (female image). Any other value leaves it hidden, and a null gender throws on
            // equals.
            holder.defaultAuthorGender1.setVisibility(View.GONE);
            if (users.get(0).getGender().equals("1")) {
                holder.defaultAuthorGender1.setVisibility(View.VISIBLE);
                holder.defaultAuthorGender1.setImageResource(R.mipmap.male_label);
            } else if (users.get(0).getGender().equals("2")) {
                holder.defaultAuthorGender1.setVisibility(View.VISIBLE);
                holder.defaultAuthorGender1.setImageResource(R.mipmap.female_label);
            }
            holder.defaultAuthorName1.setText(users.get(0).getNickname());
            holder.defaultAuthorView1.setTag(users.get(0).getLink());
            holder.defaultAuthorView1.setOnClickListener(ClickUtil.linkClick);
        }
        if (users != null && users.size() > 1) {
            holder.defaultAuthorView2.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.defaultAuthorIcon2, users.get(1).getAvatar());
            holder.defaultAuthorName2.setText(users.get(1).getNickname());
            holder.defaultAuthorAge2.setText(users.get(1).getAgeTag() + "岁   " + users.get(1).getLocation());
            holder.defaultAuthorGender2.setVisibility(View.GONE);
            if (users.get(1).getGender().equals("1")) {
                holder.defaultAuthorGender2.setVisibility(View.VISIBLE);
                holder.defaultAuthorGender2.setImageResource(R.mipmap.male_label);
            } else if (users.get(1).getGender().equals("2")) {
                holder.defaultAuthorGender2.setVisibility(View.VISIBLE);
                holder.defaultAuthorGender2.setImageResource(R.mipmap.female_label);
            }
            holder.defaultAuthorName2.setText(users.get(1).getNickname());
            holder.defaultAuthorView2.setTag(users.get(1).getLink());
            holder.defaultAuthorView2.setOnClickListener(ClickUtil.linkClick);
        }
    }

    /**
     * Book rows show up to four cells under a title bar. Cells 2 and 4 keep their space next to a
     * shown partner: showing cell 1 makes cell 2 INVISIBLE until a second pook fills it, and cell
     * 3 does the same for cell 4. For example, three pooks leave cells 1 to 3 visible and cell 4
     * invisible. One pook shows cell 1, leaves cell 2 invisible and hides cells 3 and 4. Entries
     * past the fourth are ignored.
     */
    private void bindDataBook(BookHolder holder, PartyApi partyApi) {
        if (Theme.DARK.equals(ThemeDao.getTheme(context))) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.bookTitle.setTextColor(context.getResources().getColor(R.color.darkBlue));
            holder.bookTitle.setBackgroundResource(R.drawable.bg_main_find_book_desc_dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.bookTitle.setTextColor(context.getResources().getColor(R.color.main_find_book_title));
            holder.bookTitle.setBackgroundResource(R.drawable.bg_main_find_book_desc);
        }
        holder.bookView1.setVisibility(View.GONE);
        holder.bookView2.setVisibility(View.GONE);
        holder.bookView3.setVisibility(View.GONE);
        holder.bookView4.setVisibility(View.GONE);
        // The title text and its link tag come from the party itself, so they are set whether or
        // not the pook list is null or empty.
        holder.bookTitle.setText(partyApi.getTitle());
        holder.bookTitle.setTag(partyApi.getLink());
        List<PookApi> pookApis = partyApi.getPookList();
        if (pookApis != null && pookApis.size() > 0) {
            holder.bookView1.setVisibility(View.VISIBLE);
            holder.bookView2.setVisibility(View.INVISIBLE);
            holder.bookTitle1.setText(pookApis.get(0).getTitle());
            holder.bookYear1.setText(TimeUtil.getTime(pookApis.get(0).getCreatedAt(), "yyyy年"));
            holder.bookMonth1.setText(TimeUtil.getTime(pookApis.get(0).getCreatedAt(), "MM月dd日创建"));
            holder.bookAuthor1.setText(pookApis.get(0).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.bookBg1, pookApis.get(0).getBgsrc());
            holder.bookView1.setTag(pookApis.get(0).getLink());
            holder.bookView1.setOnClickListener(ClickUtil.linkClick);
            // read shows the pook's article count and user shows its follow count. Each is turned
            // into text by concatenation so that setText does not take the int as a resource id.
            holder.read1.setText(pookApis.get(0).getArticleCount() + "");
            holder.user1.setText(pookApis.get(0).getFollowCount() + "");
        }
        if (pookApis != null && pookApis.size() > 1) {
            holder.bookView2.setVisibility(View.VISIBLE);
            holder.bookTitle2.setText(pookApis.get(1).getTitle());
            holder.bookYear2.setText(TimeUtil.getTime(pookApis.get(1).getCreatedAt(), "yyyy年"));
            holder.bookMonth2.setText(TimeUtil.getTime(pookApis.get(1).getCreatedAt(), "MM月dd日创建"));
            holder.bookAuthor2.setText(pookApis.get(1).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.bookBg2, pookApis.get(1).getBgsrc());
            holder.bookView2.setTag(pookApis.get(1).getLink());
            holder.bookView2.setOnClickListener(ClickUtil.linkClick);
            holder.read2.setText(pookApis.get(1).getArticleCount() + "");
            holder.user2.setText(pookApis.get(1).getFollowCount() + "");
        }
        if (pookApis != null && pookApis.size() > 2) {
            holder.bookView3.setVisibility(View.VISIBLE);
            // Cell 4 becomes INVISIBLE before its own check. If a fourth pook exists, the next
            // block makes it visible; otherwise it stays invisible beside cell 3.
            holder.bookView4.setVisibility(View.INVISIBLE);
            holder.bookTitle3.setText(pookApis.get(2).getTitle());
            holder.bookYear3.setText(TimeUtil.getTime(pookApis.get(2).getCreatedAt(), "yyyy年"));
            holder.bookMonth3.setText(TimeUtil.getTime(pookApis.get(2).getCreatedAt(), "MM月dd日创建"));
            holder.bookAuthor3.setText(pookApis.get(2).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.bookBg3, pookApis.get(2).getBgsrc());
            holder.bookView3.setTag(pookApis.get(2).getLink());
            holder.bookView3.setOnClickListener(ClickUtil.linkClick);
            holder.read3.setText(pookApis.get(2).getArticleCount() + "");
            holder.user3.setText(pookApis.get(2).getFollowCount() + "");
        }
        if (pookApis != null && pookApis.size() > 3) {
            holder.bookView4.setVisibility(View.VISIBLE);
            holder.bookTitle4.setText(pookApis.get(3).getTitle());
            holder.bookYear4.setText(TimeUtil.getTime(pookApis.get(3).getCreatedAt(), "yyyy年"));
            holder.bookMonth4.setText(TimeUtil.getTime(pookApis.get(3).getCreatedAt(), "MM月dd日创建"));
            holder.bookAuthor4.setText(pookApis.get(3).getAuthor().getNickname() + "/著");
            ImageUtil.setImage(holder.bookBg4, pookApis.get(3).getBgsrc());
            holder.bookView4.setTag(pookApis.get(3).getLink());
            holder.bookView4.setOnClickListener(ClickUtil.linkClick);
            holder.read4.setText(pookApis.get(3).getArticleCount() + "");
            holder.user4.setText(pookApis.get(3).getFollowCount() + "");
        }
    }

    /**
     * This mirrors bindDataBook for mooks, with four cells and cell 4 kept INVISIBLE beside a
     * shown cell 3. Unlike bindDataBook, it never sets cell 2 to INVISIBLE, so with a single mook
     * cell 2 stays GONE. Each shown entry needs a non-null main author.
     */
    private void bindDataMagazine(MagazineHolder holder, PartyApi partyApi) {
        if (Theme.DARK.equals(ThemeDao.getTheme(context))) {
            holder.rootView.setBackgroundResource(R.color.dark);
            holder.magazineTitle.setTextColor(context.getResources().getColor(R.color.darkBlue));
            holder.magazineTitle.setBackgroundResource(R.drawable.bg_main_find_book_desc_dark);
        } else {
            holder.rootView.setBackgroundResource(R.color.white);
            holder.magazineTitle.setTextColor(context.getResources().getColor(R.color.main_find_book_title));
            holder.magazineTitle.setBackgroundResource(R.drawable.bg_main_find_book_desc);
        }
        holder.magazineTitle.setText(partyApi.getTitle());
        holder.magazineView1.setVisibility(View.GONE);
        holder.magazineView2.setVisibility(View.GONE);
        holder.magazineView3.setVisibility(View.GONE);
        holder.magazineView4.setVisibility(View.GONE);
        List<MookApi> mookApis = partyApi.getMookList();
        // The party link goes on the title bar before the mook list is checked, so it is set even
        // when that list is null.
        holder.magazineTitle.setTag(partyApi.getLink());
        if (mookApis != null && mookApis.size() > 0) {
            holder.magazineView1.setVisibility(View.VISIBLE);
            holder.magazineTitle1.setText(mookApis.get(0).getTitle());
            holder.magazineAuthor1.setText(mookApis.get(0).getMainAuthor().getNickname() + " 编");
            // The article count and the follow count are converted by concatenation. The field
            // named AuthorCount receives the follow count.
            holder.magazineArticleCount1.setText(mookApis.get(0).getArticleCount() + "");
            holder.magazineAuthorCount1.setText(mookApis.get(0).getFollowCount() + "");
            ImageUtil.setImage(holder.magazineBg1, mookApis.get(0).getBgsrc());
            holder.magazineView1.setTag(mookApis.get(0).getLink());
            holder.magazineView1.setOnClickListener(ClickUtil.linkClick);
        }
        if (mookApis != null && mookApis.size() > 1) {
            holder.magazineView2.setVisibility(View.VISIBLE);
            holder.magazineTitle2.setText(mookApis.get(1).getTitle());
            holder.magazineAuthor2.setText(mookApis.get(1).getMainAuthor().getNickname() + " 编");
            holder.magazineArticleCount2.setText(mookApis.get(1).getArticleCount() + "");
            holder.magazineAuthorCount2.setText(mookApis.get(1).getFollowCount() + "");
            ImageUtil.setImage(holder.magazineBg2, mookApis.get(1).getBgsrc());
            holder.magazineView2.setTag(mookApis.get(1).getLink());
            holder.magazineView2.setOnClickListener(ClickUtil.linkClick);
        }
        if (mookApis != null && mookApis.size() > 2) {
            holder.magazineView3.setVisibility(View.VISIBLE);
            holder.magazineView4.setVisibility(View.INVISIBLE);
            holder.magazineTitle3.setText(mookApis.get(2).getTitle());
            holder.magazineAuthor3.setText(mookApis.get(2).getMainAuthor().getNickname() + " 编");
            holder.magazineArticleCount3.setText(mookApis.get(2).getArticleCount() + "");
            holder.magazineAuthorCount3.setText(mookApis.get(2).getFollowCount() + "");
            ImageUtil.setImage(holder.magazineBg3, mookApis.get(2).getBgsrc());
            holder.magazineView3.setTag(mookApis.get(2).getLink());
            holder.magazineView3.setOnClickListener(ClickUtil.linkClick);
        }
        if (mookApis != null && mookApis.size() > 3) {
            holder.magazineView4.setVisibility(View.VISIBLE);
            holder.magazineTitle4.setText(mookApis.get(3).getTitle());
            holder.magazineAuthor4.setText(mookApis.get(3).getMainAuthor().getNickname() + " 编");
            holder.magazineArticleCount4.setText(mookApis.get(3).getArticleCount() + "");
            holder.magazineAuthorCount4.setText(mookApis.get(3).getFollowCount() + "");
            ImageUtil.setImage(holder.magazineBg4, mookApis.get(3).getBgsrc());
            holder.magazineView4.setTag(mookApis.get(3).getLink());
            holder.magazineView4.setOnClickListener(ClickUtil.linkClick);
        }
    }

    /**
     * This handles party type 0 and every unrecognized type. It shows one image taken from the
     * party itself rather than from a sub-list. Its listener is this adapter's own click, which
     * opens the link with a shared-element transition, rather than the shared ClickUtil listeners.
     */
    private void bindDataAuthor(ImageHolder holder, PartyApi partyApi) {
        // The image is made visible on every bind, so this row never stays hidden from an earlier
        // state.
        holder.findImage.setVisibility(View.VISIBLE);
        ImageUtil.setImage(holder.findImage, partyApi.getImage());
        // The tag holds the party link, which click reads back and parses as a URI.
        holder.findImage.setTag(partyApi.getLink());
        holder.findImage.setOnClickListener(click);
    }

    /**
     * This opens a section's full list screen, chosen by the id of the clicked view. Every label
     * and bottom view wired in initHolder carries one of these ids, so both views of a section
     * lead to the same activity. No extras are added to the intent.
     */
    private View.OnClickListener defaultClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_main_find_book_label:
                case R.id.tv_main_find_book_more:
                    intent.setClass(context, DefaultPookActivity.class);
                    break;
                case R.id.tv_main_find_magazine:
                case R.id.tv_main_find_magazine_more:
                    intent.setClass(context, DefaultMookActivity.class);
                    break;
                case R.id.tv_main_find_article_label:
                case R.id.tv_main_find_article_more:
                    intent.setClass(context, DefaultArticleActivity.class);
                    break;
                case R.id.ll_main_find_author_more:
                case R.id.tv_main_find_default_author_label:
                    intent.setClass(context, DefaultAuthorActivity.class);
                    break;
            }
            // The intent is started from the activity itself, so it opens in the current task
            // without needing a new-task flag.
            context.startActivity(intent);
        }

    };

    /**
     * This opens the tagged link with an implicit ACTION_VIEW intent, so any activity registered
     * for that URI can handle it. On API 21 and later, it passes a scene transition built from the
     * clicked view under the shared name "bg". A target that declares the same transition name can
     * animate from the tapped image.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception is printed, and the click is otherwise dropped. Examples are a
            // ClassCastException from a tag that is not a String, or an ActivityNotFoundException
            // when nothing handles the URI.
            try {
                String linkString = (String) v.getTag();
                Uri uri = Uri.parse(linkString);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // ActivityOptions.makeSceneTransitionAnimation exists only from API 21, hence the
                // version check. Older devices start the same intent without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context, v, "bg");
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This holder serves party type 0 and unknown types. It keeps the one image view, whose tag
     * and listener are reset on every bind.
     */
    private class ImageHolder extends Holder {
        SimpleImageView findImage;
    }

    /**
     * This holds the views of a four-cell book row: the title bar, each cell root, and for each
     * cell its vertical title, year, month-day, author, cover, follow count and article count. The
     * digit suffix is the cell position, equal to the pook list index plus one.
     */
    private class BookHolder extends Holder {
        View rootView;
        View bookView1;
        View bookView2;
        View bookView3;
        View bookView4;
        /**
         * This is the title bar text, styled by theme and tagged with the party link on each bind.
         */
        TextView bookTitle;

        VerticalTextView bookTitle1;
        TextView bookYear1;
        TextView bookMonth1;
        TextView bookAuthor1;
        SimpleDraweeView bookBg1;
        /**
         * This receives the pook's follow count, while read receives its article count.
         */
        TextView user1;
        TextView read1;

        VerticalTextView bookTitle2;
        TextView bookYear2;
        TextView bookMonth2;
        TextView bookAuthor2;
        SimpleDraweeView bookBg2;
        TextView user2;
        TextView read2;

        VerticalTextView bookTitle3;
        TextView bookYear3;
        TextView bookMonth3;
        TextView bookAuthor3;
        SimpleDraweeView bookBg3;
        TextView user3;
        TextView read3;

        VerticalTextView bookTitle4;
        TextView bookYear4;
        TextView bookMonth4;
        TextView bookAuthor4;
        SimpleDraweeView bookBg4;
        TextView user4;
        TextView read4;
    }

    /**
     * This holds a four-cell magazine row, looked up cell by cell like BookHolder. Each cell keeps
     * a title, a main-author line, a follow count, an article count and a cover.
     */
    private class MagazineHolder extends Holder {
        View rootView;
        View magazineView1;
        View magazineView2;
        View magazineView3;
        View magazineView4;
        TextView magazineTitle;

        TextView magazineTitle1;
        TextView magazineAuthor1;
        /**
         * This is filled from the mook's follow count, not from a count of authors.
         */
        TextView magazineAuthorCount1;
        TextView magazineArticleCount1;
        SimpleDraweeView magazineBg1;

        TextView magazineTitle2;
        TextView magazineAuthor2;
        TextView magazineAuthorCount2;
        TextView magazineArticleCount2;
        SimpleDraweeView magazineBg2;

        TextView magazineTitle3;
        TextView magazineAuthor3;
        TextView magazineAuthorCount3;
        TextView magazineArticleCount3;
        SimpleDraweeView magazineBg3;

        TextView magazineTitle4;
        TextView magazineAuthor4;
        TextView magazineAuthorCount4;
        TextView magazineArticleCount4;
        SimpleDraweeView magazineBg4;
    }

    /**
     * This holds a three-cell default book row. The cell views double as click targets, carrying
     * the pook link in their tags.
     */
    private class DefaultBookHolder extends Holder {
        View rootView;
        View defaultBookView1;
        View defaultBookView2;
        View defaultBookView3;
        /**
         * This is the header image swapped between its normal and dark versions per bind.
         */
        ImageView defaultBookTitle;
        /**
         * This view, found by tv_main_find_book_label, opens the full book list through
         * defaultClick.
         */
        ImageView defaultBookTitleLabel;
        View defaultBookBottom;

        VerticalTextView defaultBookTitle1;
        TextView defaultBookYear1;
        TextView defaultBookMonth1;
        TextView defaultBookAuthor1;
        SimpleImageView defaultBookBg1;

        VerticalTextView defaultBookTitle2;
        TextView defaultBookYear2;
        TextView defaultBookMonth2;
        TextView defaultBookAuthor2;
        SimpleImageView defaultBookBg2;

        VerticalTextView defaultBookTitle3;
        TextView defaultBookYear3;
        TextView defaultBookMonth3;
        TextView defaultBookAuthor3;
        SimpleImageView defaultBookBg3;
    }

    /**
     * This holds a three-cell default magazine row. Clicks land on defaultClickViewN inside each
     * cell rather than on the cell root.
     */
    private class DefaultMagazineHolder extends Holder {
        View rootView;
        View defaultMagazineView1;
        View defaultMagazineView2;
        View defaultMagazineView3;
        /**
         * This opens the magazine list through defaultClick, while defaultMagazineTitleLabel is
         * the image restyled by theme.
         */
        ImageView defaultMagazineLabel;
        ImageView defaultMagazineTitleLabel;
        View defaultMagazineBottom;

        TextView defaultMagazineTitle1;
        TextView defaultMagazineYear1;
        TextView defaultMagazineDay1;
        TextView defaultMagazineAuthor1;
        SimpleImageView defaultMagazineBg1;

        TextView defaultMagazineTitle2;
        TextView defaultMagazineYear2;
        TextView defaultMagazineDay2;
        TextView defaultMagazineAuthor2;
        SimpleImageView defaultMagazineBg2;

        TextView defaultMagazineTitle3;
        TextView defaultMagazineYear3;
        TextView defaultMagazineDay3;
        TextView defaultMagazineAuthor3;
        SimpleImageView defaultMagazineBg3;

        /**
         * These are the inner fl_click views: each gets its listener once in initHolder and has
         * its link tag refreshed on each bind.
         */
        View defaultClickView1;
        View defaultClickView2;
        View defaultClickView3;
    }

    /**
     * This holds a two-cell author row. Each cell has a name, an age-and-location line, a gender
     * badge and a circular avatar.
     */
    private class DefaultAuthorHolder extends Holder {
        View rootView;
        ImageView defaultAuthorTitle;
        View defaultAuthorView1;
        View defaultAuthorView2;
        View defaultAuthorBottom;

        TextView defaultAuthorName1;
        TextView defaultAuthorAge1;
        ImageView defaultAuthorGender1;
        SimpleCircleImageView defaultAuthorIcon1;

        TextView defaultAuthorName2;
        TextView defaultAuthorAge2;
        ImageView defaultAuthorGender2;
        SimpleCircleImageView defaultAuthorIcon2;
    }

    /**
     * This holds a three-cell article row, with per-cell title, author, time, praise count, cover,
     * praise area and praise icon.
     */
    private class DefaultArticleHolder extends Holder {
        View rootView;
        ImageView defaultArticleTitle;
        View defaultArticleView1;
        View defaultArticleView2;
        View defaultArticleView3;
        /**
         * This is the same view as defaultArticleBottom, since both are found by one id. This
         * reference carries the party title tag, and the other carries defaultClick.
         */
        TextView defaultArticleMore;
        View defaultArticleBottom;

        TextView defaultArticleTitle1;
        TextView defaultArticleAuthor1;
        TextView defaultArticleTime1;
        TextView defaultArticlePraise1;
        SimpleImageView defaultArticleBg1;

        TextView defaultArticleTitle2;
        TextView defaultArticleAuthor2;
        TextView defaultArticleTime2;
        TextView defaultArticlePraise2;
        SimpleImageView defaultArticleBg2;

        TextView defaultArticleTitle3;
        TextView defaultArticleAuthor3;
        TextView defaultArticleTime3;
        TextView defaultArticlePraise3;
        SimpleImageView defaultArticleBg3;

        /**
         * These are the praise areas. Each has mainPraiseClick attached in initHolder and the
         * cell's article link as its tag.
         */
        View defaultArticlePraise1View;
        View defaultArticlePraise2View;
        View defaultArticlePraise3View;

        /**
         * These are the praise icons, swapped between the normal and dark images on every bind.
         */
        ImageView praise1;
        ImageView praise2;
        ImageView praise3;

    }
}
