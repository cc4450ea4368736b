/*
 * Turns a list of RecommendApi items into a feed grouped under sticky headers, one header per run
 * of consecutive items from the same recommend user, and also answers section queries for fast
 * scrolling. setDataList stores the list and rebuilds the section start positions and their users,
 * then notifies the list. Each row hides all of its sub-layouts and shows only the one that
 * matches the item's type. Clicking a header or a card opens the link stored in the clicked view's
 * tag through a VIEW intent. When a pagination object is set and the list is empty, the adapter
 * shows one empty-message row and hides the header.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.orange.maichong.bean.Message;
import bean.Pagination;
import bean.RecommendApi;
import com.orange.maichong.bean.User;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ImageUtil;
import utils.StringUtil;
import utils.TimeUtil;

import widget.SimpleCircleImageView;
import widget.SimpleImageView;
import widget.VerticalTextView;

public class DynamicAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private Activity activity;
    private List<RecommendApi> dataList = new ArrayList<>();
    /**
     * Start position of each section, rebuilt by setDataList; it stays unset until that first
     * call, so section queries depend on setDataList having run.
     */
    private int[] mSectionIndices;
    /**
     * One user per section, in the same order as mSectionIndices; getSections returns this array.
     */
    private User[] users;
    /**
     * Shared by the card views: the view's tag must be a String link, which is parsed as a URI and
     * opened with a VIEW intent from the activity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String link = (String) v.getTag();
            Uri uri = Uri.parse(link);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            activity.startActivity(intent);
        }
    };
            /**
             * Same behaviour as listener, but attached to the header avatar and nickname, whose
             * tags hold the recommend user's link.
             */
            private View.OnClickListener namelistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = (String) v.getTag();
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            };
    /**
     * The list starts empty, so the adapter can be handed to a list before any data arrives.
     */
    public DynamicAdapter(Activity activity, Pagination pagination) {

        this.pagination = pagination;
        this.activity = activity;
    }

    /**
     * Section indices must be rebuilt before users, because getUsers sizes and fills its array
     * from mSectionIndices; notifyDataSetChanged comes last so the list redraws against both.
     */
    public void setDataList(List<RecommendApi> dataList) {
        this.dataList = dataList;
        mSectionIndices = getSectionIndices();
        users = getUsers();
        notifyDataSetChanged();
    }

    /**
     * The header for a position shows the avatar and nickname of that item's recommend user; the
     * library shows one header for each run of positions that share a header id.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Whatever view holds focus in the activity loses it before the header is built or reused.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_dynamic_user, parent, false);
            holder = initHeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // This matches the empty case in getCount: the single placeholder row has no item behind
        // it, so the header is hidden instead of being bound.
        if (pagination != null && dataList != null && dataList.size() == 0) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            bindTop(holder,dataList.get(position));
        }


        return convertView;
    }

    /**
     * Walks the list once and records the position of each item whose recommend-user id differs
     * from the previous item's id. Ids [5,5,9,5] give [0,2,3], so a user who reappears later gets
     * a new entry.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (dataList != null && dataList.size() > 0) {

            String lastFirstId = dataList.get(0).getRecommendUser().getId();
            sectionIndices.add(0);
            for (int i = 1; i < dataList.size(); i++) {
                if (!dataList.get(i).getRecommendUser().getId().equals(lastFirstId)) {
                    lastFirstId = dataList.get(i).getRecommendUser().getId();
                    sectionIndices.add(i);
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }
    private HeaderHolder initHeaderHolder(View view) {
        HeaderHolder holder = new HeaderHolder();
        holder.icon = (SimpleCircleImageView) view.findViewById(R.id.iv_dynamic_user_icon);
        holder.name = (TextView) view.findViewById(R.id.tv_dynamic_user_name);
        return holder;
    }

    private class HeaderHolder extends bean.Holder {
        SimpleCircleImageView icon;
        TextView name;
    }

    /**
     * The user id string is parsed as a decimal long, so every id must be numeric or parseLong
     * throws; items with equal ids get the same header id.
     */
    @Override
    public long getHeaderId(int i) {
        return Long.parseLong(dataList.get(i).getRecommendUser().getId());
    }

    @Override
    public Object[] getSections() {
        return users;
    }

    /**
     * An out-of-range section is clamped instead of failing: with starts [0,2,3], section 7
     * becomes 2 and returns position 3, and section -1 becomes 0 and returns 0. With no sections
     * it returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }


    /**
     * Returns the last section whose start is at or before the position. With starts [0,2,3],
     * position 1 stops at i=1 (1 < 2) and gives 0; position 3 never finds a larger start and falls
     * through to 2. With no sections it returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    /**
     * Builds one User per section entry from the item at that section's first position. Every
     * entry is a position within the list, so get(mSectionIndices[i]) stays in range.
     */
    private User[] getUsers() {
        User[] users = new User[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            users[i] = dataList.get(mSectionIndices[i]).getRecommendUser();
        }
        return users;
    }
    /**
     * Only tested for null; together with an empty list it switches the adapter into its
     * empty-message mode.
     */
    private Pagination pagination;

    /**
     * The empty and non-empty layouts live in one inflated row, so a recycled row can switch
     * between them by visibility alone.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_dynamic, parent, false);
            holder = initHolder(convertView);
            holder.empty = convertView.findViewById(R.id.ll_empty);
            holder.notEmpty = convertView.findViewById(R.id.not_empty);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Same condition as getCount: the one row shown while the list is empty is the message
        // row, and position is not used to read the list.
        if (pagination != null && dataList != null && dataList.size() == 0) {
            holder.empty.setVisibility(View.VISIBLE);
            holder.notEmpty.setVisibility(View.GONE);
            TextView textView = (TextView) holder.empty.findViewById(R.id.tv_empty);
            textView.setText(R.string.empty_other_dynamic);
        } else {
            holder.empty.setVisibility(View.GONE);
            holder.notEmpty.setVisibility(View.VISIBLE);
            bindData(holder, position);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Reports one row for the empty-message case; otherwise one row per item.
     */
    @Override
    public int getCount() {
        if (pagination != null && dataList != null && dataList.size() == 0) {
            return 1;
        } else {

            return dataList.size();
        }
    }

    public void setPagination(Pagination pagination) {

        this.pagination = pagination;
    }

    /**
     * Cached child views for one row; it holds the views for all six card kinds because every row
     * inflates the same layout.
     */
    private class Holder {
        TextView time;

        View empty;
        TextView emptyTv;

        View authorView;
        TextView authorTitle;
        SimpleCircleImageView authorIcon;
        TextView authorAction;

        View createArticleView;
        TextView createArticleTitle;
        SimpleImageView createArticleBg;
        TextView articleAction;

        View magazineView;
        TextView magazineTitle;
        SimpleImageView magazineBg;
        View magazineSub;
        TextView magazineAction;

        View createMagazineView;
        TextView createMagazineTitle;
        SimpleImageView createMagazineBg;
        View createMagazineSub;
        TextView createMagazineAction;

        View createBookView;
        VerticalTextView  createBookTitle;
        SimpleImageView    createBookBg;
        View  createBookSub;
        TextView createBookAction;
        TextView createBookYear,createBookMonth,createBookAuthor;

        View bookView;
        TextView bookTitle;
        SimpleImageView bookBg;
        View bookSub;
        TextView bookAction;
        View notEmpty;
    }

    private Holder initHolder(View view) {
        Holder holder = new Holder();
        holder.authorView = view.findViewById(R.id.item_dynamic_author);
        holder.createArticleView = view.findViewById(R.id.item_dynamic_create_article);
        holder.createMagazineView = view.findViewById(R.id.item_dynamic_create_magazine);
        holder.createBookView = view.findViewById(R.id.item_dynamic_create_book);
        holder.bookView = view.findViewById(R.id.item_dynamic_book);
        holder.magazineView = view.findViewById(R.id.item_dynamic_magazine);

        // The article card's click handler is set once here, while the magazine and book cards get
        // theirs each time they are bound; all three read the link from the card's tag.
        holder.createArticleView.setOnClickListener(listener);


        holder.time = (TextView) view.findViewById(R.id.tv_dynamic_time);


        // Each card layout reuses the same child ids, so lookups are scoped to the card view to
        // pick the right title, image and action.
        holder.createArticleTitle = (TextView) holder.createArticleView.findViewById(R.id.tv_dynamic_title);
        holder.createArticleBg = (SimpleImageView) holder.createArticleView.findViewById(R.id.iv_dynamic_bg);
        holder.articleAction = (TextView) holder.createArticleView.findViewById(R.id.tv_dynamic_action);

        holder.createMagazineTitle = (TextView) holder.createMagazineView.findViewById(R.id.tv_dynamic_title);
        holder.createMagazineBg = (SimpleImageView) holder.createMagazineView.findViewById(R.id.iv_dynamic_bg);
        holder.createMagazineSub = holder.createMagazineView.findViewById(R.id.tv_dynamic_sub);
        holder.createMagazineAction = (TextView) holder.createMagazineView.findViewById(R.id.tv_dynamic_action);

        holder.magazineTitle = (TextView) holder.magazineView.findViewById(R.id.tv_dynamic_title);
        holder.magazineBg = (SimpleImageView) holder.magazineView.findViewById(R.id.iv_dynamic_bg);
        holder.magazineSub = holder.magazineView.findViewById(R.id.tv_dynamic_sub);
        holder.magazineAction = (TextView) holder.magazineView.findViewById(R.id.tv_dynamic_action);

        holder.bookTitle = (TextView) holder.bookView.findViewById(R.id.tv_dynamic_title);
        holder.bookBg = (SimpleImageView) holder.bookView.findViewById(R.id.iv_dynamic_bg);
        holder.bookSub = holder.bookView.findViewById(R.id.tv_dynamic_sub);
        holder.bookAction = (TextView) holder.bookView.findViewById(R.id.tv_dynamic_action);
        holder.createBookTitle = (VerticalTextView) holder.createBookView.findViewById(R.id.tv_dynamic_title);
        holder.createBookBg = (SimpleImageView) holder.createBookView.findViewById(R.id.iv_dynamic_bg);
        holder.createBookSub = holder.createBookView.findViewById(R.id.tv_dynamic_sub);
        holder.createBookAction = (TextView) holder.createBookView.findViewById(R.id.tv_dynamic_action);
        holder.createBookYear= (TextView) holder.createBookView.findViewById(R.id.tv_book_year);
        holder.createBookMonth= (TextView) holder.createBookView.findViewById(R.id.tv_book_month);
        holder.createBookAuthor= (TextView) holder.createBookView.findViewById(R.id.tv_book_author);

        holder.authorTitle = (TextView) holder.authorView.findViewById(R.id.tv_dynamic_desc);
        holder.authorIcon = (SimpleCircleImageView) holder.authorView.findViewById(R.id.iv_dynamic_bg);
        holder.authorAction = (TextView) holder.authorView.findViewById(R.id.tv_dynamic_action);

        holder.emptyTv = (TextView) view.findViewById(R.id.tv_empty);
        return holder;
    }

    /**
     * Rows are recycled, so every card is hidden first; otherwise a card shown for an earlier item
     * would stay visible next to the new one.
     */
    private void bindData(Holder holder, int position) {
        holder.authorView.setVisibility(View.GONE);
        holder.createArticleView.setVisibility(View.GONE);
        holder.createMagazineView.setVisibility(View.GONE);
        holder.createBookView.setVisibility(View.GONE);
        holder.bookView.setVisibility(View.GONE);
        holder.magazineView.setVisibility(View.GONE);
        RecommendApi message = dataList.get(position);
        bindCenter(holder, message);
    }

    /**
     * Type 16 binds the book card, 17 the magazine card, and every other type falls back to the
     * article card; the relative time is set for all types.
     */
    private void bindCenter(Holder holder, RecommendApi message) {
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
        holder.time.setText(TimeUtil.getMinutesBefore(message.getCreatedAt()));
    }
    /**
     * Avatar and nickname both carry the user's link as their tag, so clicking either opens the
     * same page.
     */
    private void bindTop(HeaderHolder holder, RecommendApi message) {
        ImageUtil.setImage(holder.icon, message.getRecommendUser().getAvatar());
        holder.icon.setTag(message.getRecommendUser().getLink());
        holder.icon.setOnClickListener(namelistener);
        holder.name.setText(message.getRecommendUser().getNickname());
        holder.name.setTag(message.getRecommendUser().getLink());
        holder.name.setOnClickListener(namelistener);
    }



    private void bindMagazine(Holder holder, Message message) {

    }

    private void bindBook(Holder holder, Message message) {

    }

    /**
     * The image is made INVISIBLE rather than GONE when there is none, so the card keeps its
     * space; the link goes into the tag read by listener.
     */
    private void bindArticle(Holder holder, RecommendApi message) {
        holder.createArticleView.setVisibility(View.VISIBLE);
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createArticleBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createArticleBg, message.getImage());
        } else {
            holder.createArticleBg.setVisibility(View.INVISIBLE);
        }
        holder.createArticleTitle.setText(message.getTitle());
        holder.articleAction.setText(message.getAction());
        holder.createArticleView.setTag(message.getLink());

    }

    /**
     * Same binding as the article card, plus setting the click handler here on each bind.
     */
    private void bindCreateMagazine(Holder holder, RecommendApi message) {
        holder.createMagazineView.setVisibility(View.VISIBLE);
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createMagazineBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createMagazineBg, message.getImage());
        } else {
            holder.createMagazineBg.setVisibility(View.INVISIBLE);
        }
        holder.createMagazineTitle.setText(message.getTitle());
        holder.createMagazineAction.setText(message.getAction());
        holder.createMagazineView.setTag(message.getLink());
        holder.createMagazineView.setOnClickListener(listener);

    }

    private void bindCreateBook(Holder holder, RecommendApi message) {
        holder.createBookView.setVisibility(View.VISIBLE);
        if (StringUtil.stringNotNullAndEmpty(message.getImage())) {
            holder.createBookBg.setVisibility(View.VISIBLE);
            ImageUtil.setImage(holder.createBookBg, message.getImage());
        } else {
            holder.createBookBg.setVisibility(View.INVISIBLE);
        }
        holder.createBookTitle.setText(message.getTitle());
        holder.createBookAction.setText(message.getAction());

        // The creation time is written twice with two patterns, one for the year line and one for
        // the month and day line.
        holder.createBookYear.setText(TimeUtil.getTime(message.getCreatedAt(),"yyyy年"));
        holder.createBookMonth.setText(TimeUtil.getTime(message.getCreatedAt(),"MM月dd日"));
        // The author line is the recommend user's nickname with a fixed suffix appended.
        holder.createBookAuthor.setText(message.getRecommendUser().getNickname()+"/著");

        holder.createBookView.setTag(message.getLink());
        holder.createBookView.setOnClickListener(listener);
    }
}
