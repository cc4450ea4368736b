/*
 * Shows the user's notifications in a pull-to-refresh swipe list, asking a
 * NoticeContract.Presenter for pages and drawing each NotifyApi with a row layout picked from its
 * type string. onCreate sets the layout and then runs initView, initData and initListener in that
 * order. initListener creates the shared notifies list, the presenter, the adapter hookup and the
 * refresh and swipe callbacks. The presenter reports back through the View methods: showNotifies
 * replaces the list, updateNotifies appends to it, and setPage, setRefreshMode, setEmptyType and
 * stopRefreshing adjust paging and list state. Both the adapter and the swipe listener read
 * notifies by position, so any change to the list must be followed by an adapter notification.
 */
package com.orange.maichong.pages.noticepage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.NotifyApi;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.databinding.ActivityNoticeBinding;
import com.orange.maichong.databinding.ItemNoticeCommentLikeNormalBinding;
import com.orange.maichong.databinding.ItemNoticeFollowNormalBinding;
import com.orange.maichong.databinding.ItemNoticeLikeNormalBinding;
import com.orange.maichong.databinding.ItemNoticeReceiveNormalBinding;
import com.orange.maichong.databinding.ItemNoticeSubscribeNormalBinding;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.StringUtils;
import utils.TimeUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.ClickSpan;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;
import com.orange.maichong.widget.swipelistview.SwipeListView;
import com.orange.maichong.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the NoticeContract.View. It owns the list data, while the presenter it creates decides
 * what to load and when.
 */
public class NoticeActivity extends BaseActivity implements NoticeContract.View {
    private ActivityNoticeBinding binding;
    /**
     * Page number sent with each load request. Pull-down resets it to 1. Pull-up sends it
     * unchanged, so the page moves forward only when setPage is called.
     */
    private int page = 1;
    private NoticeContract.Presenter presenter;
    /**
     * Backing list for the adapter and for swipe clicks. It stays null until initListener runs.
     * showNotifies swaps in a new list, so code must always read this field rather than keep an
     * older reference.
     */
    private List<NotifyApi> notifies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the init methods run, because they reach binding.toolbar
        // and binding.refreshList.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notice);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Sets up the toolbar on the bound layout with this activity as its host.
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // The list is created before the adapter is attached, so the adapter's first size and type
        // queries have a list to read.
        notifies = new ArrayList<>();
        // The presenter is built here, and onResume calls presenter.start(). The lifecycle runs
        // onCreate before onResume, so it is never null at that point.
        presenter = new NoticePresenter(this);
        binding.refreshList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        // adapter is a field set at declaration, so it already exists when the activity object is
        // built, before onCreate.
        binding.refreshList.getRefreshableView().setAdapter(adapter);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Pull-down goes back to the first page so the list is loaded again from the top.
                page = 1;
                presenter.loadNotifies(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // Pull-up requests the current page number without changing it here; moving to the
                // next page depends on setPage.
                presenter.loadNotifies(page);

            }
        });
        binding.refreshList.getRefreshableView().setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                //打开后的回调
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                //关闭后的回调
            }

            @Override
            public void onListChanged() {
                //列表刷新数据后的回调

            }

            @Override
            public void onMove(int position, float x) {
                //手指横向移动时的回调
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                //开始打开时的回调
            }

            @Override
            public void onStartClose(int position, boolean right) {
                //开始关闭时的回调

            }

            @Override
            public void onClickFrontView(int position, int view) {

                // 前体被点击触发
                switch (view) {
                    case R.id.si_icon:
                        // Only type "mookHaveArticle" opens the mook's link when the icon is
                        // tapped. "star", "subscribe" and every other type open the user's link.
                        // For example, a "subscribe" row opens getUser().getLink().
                        String link = "star".equals(notifies.get(position).getType()) ? notifies.get(position).getUser().getLink() : "mookHaveArticle".equals(notifies.get(position).getType()) ? notifies.get(position).getMook().getLink() : "subscribe".equals(notifies.get(position).getType()) ? notifies.get(position).getUser().getLink() : notifies.get(position).getUser().getLink();
                        IntentUtils.openLink((Context) NoticeActivity.this, link);
                        break;
                    default:
                        // Picks the first object present: article, then mook, then user, else an
                        // empty string. For example, a follow notification with no article and no
                        // mook opens the user's link.
                        String contentLink = notifies.get(position).getArticle() != null ? notifies.get(position).getArticle().getLink() : notifies.get(position).getMook() != null ? notifies.get(position).getMook().getLink() : notifies.get(position).getUser() != null ? notifies.get(position).getUser().getLink() : "";

                        IntentUtils.openLink((Context) NoticeActivity.this, contentLink);
                        // Marks the item read locally and rebinds that row, so onBindViewHolder
                        // switches its background to the read colour. The read flag is not sent to
                        // the presenter from here.
                        notifies.get(position).setIsRead(1);
                        adapter.notifyItemChanged(position);
                        break;
                }
            }

            @Override
            public void onClickBackView(int position, int viewId) {
                // Sends the delete request by id, then removes the row at once without waiting for
                // a result. The id must be read before remove(), because the object leaves the
                // list after that.
                String id = notifies.get(position).getId();
                presenter.deleteNotify(id);
                notifies.remove(position);
                // notifyItemRemoved shifts the positions of later rows. Later clicks then index
                // notifies correctly.
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onDismiss(int[] positions) {
                //当所有列表关闭时的回调

            }

            @Override
            public int onChangeSwipeMode(int position) {
                //滑动的模式
                return 3;
            }

            @Override
            public void onChoiceChanged(int position, boolean b) {
                //多选改变时的回调

            }

            @Override
            public void onFirstListItem() {
                //第一条
            }

            @Override
            public void onLastListItem() {
                //最后一条

            }

            @Override
            public void onChoiceStarted() {
                //多选开始
            }

            @Override
            public void onChoiceEnded() {
                //多选结束

            }
        });


    }

    @Override
    public void bindPresenter(Object presenter) {
        // Casts the untyped argument to NoticeContract.Presenter before passing it to
        // setPresenter. Any other type throws ClassCastException.
        setPresenter((NoticeContract.Presenter) presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. This lets the presenter
        // reload or refresh each time the screen comes back.
        presenter.start();
    }

    @Override
    public void setEmptyType(int emptyType) {
        // refreshCode comes from BaseActivity. The adapter passes it to EmptyHolder to decide
        // whether to show the single empty-state row and which message state to bind.
        this.refreshCode = emptyType;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        // The mode sets which pull directions the list allows. The presenter can use it, for
        // example, to turn off pull-up when no more pages exist.
        binding.refreshList.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void stopRefreshing() {
        // Ends the pull animation in both directions. This should follow each load, whether it
        // succeeded or failed.
        binding.refreshList.onRefreshComplete();

    }

    @Override
    public void showErrorState(int result) {
        // The result code is not used. Only the list footer is reset.
        binding.refreshList.resetFooter();
    }

    @Override
    public void showNotifies(List<NotifyApi> data) {
        // Replaces the list reference instead of copying into it. notifyDataSetChanged then
        // rebinds every row against the new list.
        notifies = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateNotifies(List<NotifyApi> data) {
        // Adds the new page to the end of the current list through ListUtils, which is also handed
        // the adapter.
        ListUtils.appendAndNotify(notifies, data, adapter);

    }

    /**
     * View type codes are 101 for the empty placeholder, 0 for "star", 1 for "mookHaveArticle", 2
     * for "subscribe", 4 for "starComment" and 3 for any other type. onCreateViewHolder and
     * getItemViewType must keep these numbers in step.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        // One clickable span is shared by all rows. It reads its target from the clicked
        // TextView's tag, and each bind sets that tag to the row's link, so a tap opens the link
        // of the row shown.
        private ClickSpan clickSpan = new ClickSpan() {

            @Override
            public void onClick(View widget) {
                try {
                    String str = (String) widget.getTag();
                    // A null or bad tag, or a link no app can open, throws inside this try. The
                    // exception is printed and the tap does nothing.
                    Uri uri = Uri.parse(str);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            // Any code other than 101, 0, 1, 2 or 4 falls through to the follow layout. This
            // includes 3, which getItemViewType returns for every unmatched type.
            if (viewType == 101) {
                holder = EmptyHolder.create(NoticeActivity.this, parent);
            } else if (viewType == 0) {
                View view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.item_notice_like_normal, parent, false);
                holder = new LikeHolder(view);

            } else if (viewType == 1) {
                View view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.item_notice_receive_normal, parent, false);
                holder = new MookHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.item_notice_subscribe_normal, parent, false);
                holder = new SubscribeHolder(view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.item_notice_comment_like_normal, parent, false);
                holder = new CommentLikeHolder(view);
            } else {
                View view = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.item_notice_follow_normal, parent, false);
                holder = new FollowHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every notification branch repeats one pattern: choose a background from the theme
            // and read state, set the binding variables, then build the tappable sentence text.
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有收到通知...", refreshCode);
            } else if (holder instanceof LikeHolder) {
                // In the dark theme, a read row uses person_background_dark and an unread row uses
                // activity_background_dark. In the light theme, read uses color_isRead and unread
                // uses white. Both cases are always set, so a recycled row never keeps its old
                // colour.
                if (ThemeUtils.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((LikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.person_background_dark);
                    } else {
                        ((LikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.activity_background_dark);
                    }
                } else {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((LikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.color_isRead);
                    } else {
                        ((LikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.white);
                    }
                }
                ((LikeHolder) holder).binding.setUser(notifies.get(position).getUser());
                ((LikeHolder) holder).binding.setPosition(position);
                ((LikeHolder) holder).binding.setTime(TimeUtil.formatTime(notifies.get(position).getTime()));
                ((LikeHolder) holder).binding.setArticle(notifies.get(position).getArticle());
                // The article image shows only when an article is present and its image string is
                // not empty. Otherwise it is GONE so it takes no space.
                if (notifies.get(position).getArticle() != null && StringUtils.isNotEmpty(notifies.get(position).getArticle().getImage())) {
                    ((LikeHolder) holder).binding.item.articleImage.setVisibility(View.VISIBLE);
                } else {
                    ((LikeHolder) holder).binding.item.articleImage.setVisibility(View.GONE);
                }
                // Only the nickname part is coloured and clickable. For a nickname "Ann", both
                // spans cover characters 0 to 3 and leave the fixed suffix plain.
                String name = notifies.get(position).getUser().getNickname() + " 喜欢了文章";
                SpannableString spannableString = new SpannableString(name);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_name));
                spannableString.setSpan(span, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The tag must hold the user link before a tap, because the shared clickSpan reads
                // the target from the tag.
                spannableString.setSpan(clickSpan, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((LikeHolder) holder).binding.item.contentText.setTag(notifies.get(position).getUser().getLink());
                ((LikeHolder) holder).binding.item.contentText.setText(spannableString);
                ((LikeHolder) holder).binding.item.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof MookHolder) {
                // Same theme and read-state background rule as the like rows.
                if (ThemeUtils.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((MookHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.person_background_dark);
                    } else {
                        ((MookHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.activity_background_dark);
                    }
                } else {

                    // Light theme: color_isRead when read, white when unread.
                    if (notifies.get(position).getIsRead() == 1) {
                        ((MookHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.color_isRead);
                    } else {
                        ((MookHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.white);
                    }
                }
                ((MookHolder) holder).binding.setPosition(position);
                ((MookHolder) holder).binding.setTime(TimeUtil.formatTime(notifies.get(position).getTime()));
                ((MookHolder) holder).binding.setArticle(notifies.get(position).getArticle());
                ((MookHolder) holder).binding.setMook(notifies.get(position).getMook());
                // The mook must be present for this type. Its title is placed into the sentence
                // and its link becomes the tap target.
                String name = notifies.get(position).getMook().getTitle();
                SpannableString spannableString = new SpannableString(" 杂志《" + name + "》收录了文章");
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_name));
                // The prefix " 杂志《" is 4 characters (space, two characters, opening bracket), so
                // title length + 4 ends just before "》". For a 2-character title, the span covers
                // 0 to 6.
                spannableString.setSpan(span, 0, notifies.get(position).getMook().getTitle().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickSpan, 0, notifies.get(position).getMook().getTitle().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((MookHolder) holder).binding.item.contentText.setTag(notifies.get(position).getMook().getLink());
                ((MookHolder) holder).binding.item.contentText.setText(spannableString);
                ((MookHolder) holder).binding.item.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                // Same image rule as the like rows: visible only with a present article and a
                // non-empty image.
                if (notifies.get(position).getArticle() != null && StringUtils.isNotEmpty(notifies.get(position).getArticle().getImage())) {
                    ((MookHolder) holder).binding.item.articleImage.setVisibility(View.VISIBLE);
                } else {
                    ((MookHolder) holder).binding.item.articleImage.setVisibility(View.GONE);
                }

            } else if (holder instanceof SubscribeHolder) {
                // Same theme and read-state background rule as the other rows.
                if (ThemeUtils.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((SubscribeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.person_background_dark);
                    } else {
                        ((SubscribeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.activity_background_dark);
                    }
                } else {
                    // Light theme: color_isRead when read, white when unread.
                    if (notifies.get(position).getIsRead() == 1) {
                        ((SubscribeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.color_isRead);
                    } else {
                        ((SubscribeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.white);
                    }
                }
                ((SubscribeHolder) holder).binding.setPosition(position);
                ((SubscribeHolder) holder).binding.setTime(TimeUtil.formatTime(notifies.get(position).getTime()));
                ((SubscribeHolder) holder).binding.setUser(notifies.get(position).getUser());
                ((SubscribeHolder) holder).binding.setMook(notifies.get(position).getMook());
                // The nickname of the user who subscribed comes first. The following spans cover
                // just that name.
                String name = notifies.get(position).getUser().getNickname() + " 订阅了杂志";
                SpannableString spannableString = new SpannableString(name);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_name));
                // The span ends at the nickname length, so the suffix after the space stays in the
                // default colour.
                spannableString.setSpan(span, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickSpan, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((SubscribeHolder) holder).binding.item.contentText.setTag(notifies.get(position).getUser().getLink());
                ((SubscribeHolder) holder).binding.item.contentText.setText(spannableString);
                ((SubscribeHolder) holder).binding.item.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (holder instanceof CommentLikeHolder) {
                // Same theme and read-state background rule as the other rows.
                if (ThemeUtils.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((CommentLikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.person_background_dark);
                    } else {
                        ((CommentLikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.activity_background_dark);
                    }
                } else {
                    // Light theme: color_isRead when read, white when unread.
                    if (notifies.get(position).getIsRead() == 1) {
                        ((CommentLikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.color_isRead);
                    } else {
                        ((CommentLikeHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.white);
                    }
                }
                ((CommentLikeHolder) holder).binding.setUser(notifies.get(position).getUser());
                ((CommentLikeHolder) holder).binding.setPosition(position);
                ((CommentLikeHolder) holder).binding.setTime(TimeUtil.formatTime(notifies.get(position).getTime()));
                ((CommentLikeHolder) holder).binding.setArticle(notifies.get(position).getArticle());
                // The image check allows a missing article, but the text built just below calls
                // getArticle().getTitle() directly.
                if (notifies.get(position).getArticle() != null && StringUtils.isNotEmpty(notifies.get(position).getArticle().getImage())) {
                    ((CommentLikeHolder) holder).binding.item.articleImage.setVisibility(View.VISIBLE);
                } else {
                    ((CommentLikeHolder) holder).binding.item.articleImage.setVisibility(View.GONE);
                }
                // Puts the article title inside the brackets. Only the click span is added here,
                // so the nickname keeps the default text colour in this row type.
                String name = notifies.get(position).getUser().getNickname() + " 喜欢了文章《" + notifies.get(position).getArticle().getTitle() + "》的评论";
                SpannableString spannableString = new SpannableString(name);
                // Clickable range is 0 to the nickname length, matching the user link stored in
                // the tag.
                spannableString.setSpan(clickSpan, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((CommentLikeHolder) holder).binding.item.contentText.setTag(notifies.get(position).getUser().getLink());
                ((CommentLikeHolder) holder).binding.item.contentText.setText(spannableString);
                ((CommentLikeHolder) holder).binding.item.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // The else branch takes every holder not matched above, which onCreateViewHolder
                // only produces as a FollowHolder.
                if (ThemeUtils.getTheme(NoticeActivity.this).equals(Theme.DARK)) {
                    if (notifies.get(position).getIsRead() == 1) {
                        ((FollowHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.person_background_dark);
                    } else {
                        ((FollowHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.activity_background_dark);
                    }
                } else {
                    // Light theme: color_isRead when read, white when unread.
                    if (notifies.get(position).getIsRead() == 1) {
                        ((FollowHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.color_isRead);
                    } else {
                        ((FollowHolder) holder).binding.item.itemLayout.setBackgroundResource(R.color.white);
                    }
                }
                ((FollowHolder) holder).binding.setPosition(position);
                ((FollowHolder) holder).binding.setTime(TimeUtil.formatTime(notifies.get(position).getTime()));
                ((FollowHolder) holder).binding.setUser(notifies.get(position).getUser());
                // The follow layout shows its sentence in followText, not contentText, so the tag
                // and movement method are set on that view.
                String name = notifies.get(position).getUser().getNickname() + " 关注了我";
                SpannableString spannableString = new SpannableString(name);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_name));
                // Colour and click spans both cover exactly the nickname characters.
                spannableString.setSpan(span, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickSpan, 0, notifies.get(position).getUser().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FollowHolder) holder).binding.item.followText.setTag(notifies.get(position).getUser().getLink());
                ((FollowHolder) holder).binding.item.followText.setText(spannableString);
                ((FollowHolder) holder).binding.item.followText.setMovementMethod(LinkMovementMethod.getInstance());

            }
        }

        @Override
        public int getItemViewType(int position) {
            // When EmptyHolder reports the empty state, every position maps to the placeholder
            // type. This matches getItemCount returning 1 in that state.
            if (EmptyHolder.isEmptyState(refreshCode, notifies)) {
                return 101;
            }

            // Compares the type string against fixed names in order. Any unknown or null type
            // yields 3, the follow layout. For example, "starComment" yields 4.
            return "star".equals(notifies.get(position).getType()) ? 0 : "mookHaveArticle".equals(notifies.get(position).getType()) ? 1 : "subscribe".equals(notifies.get(position).getType()) ? 2 : ("starComment".equals(notifies.get(position).getType()) ? 4 : 3);
        }

        @Override
        public int getItemCount() {
            // One placeholder row in the empty state, otherwise one row per notification.
            return EmptyHolder.isEmptyState(refreshCode, notifies) ? 1 : notifies.size();
        }

    };

    /**
     * Receives the presenter handed over through bindPresenter.
     */
    public void setPresenter(NoticeContract.Presenter presenter) {

    }

    /**
     * Holds the data binding for a "star" (liked article) row. It is bound once when the view is
     * created and reused on each rebind.
     */
    private class LikeHolder extends RecyclerView.ViewHolder {
        ItemNoticeLikeNormalBinding binding;

        public LikeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the binding for a "mookHaveArticle" row, where a mook collected an article.
     */
    private class MookHolder extends RecyclerView.ViewHolder {
        ItemNoticeReceiveNormalBinding binding;

        public MookHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the binding for a "subscribe" row.
     */
    private class SubscribeHolder extends RecyclerView.ViewHolder {
        ItemNoticeSubscribeNormalBinding binding;

        public SubscribeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the binding for a "starComment" row.
     */
    private class CommentLikeHolder extends RecyclerView.ViewHolder {
        ItemNoticeCommentLikeNormalBinding binding;

        public CommentLikeHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * Holds the binding for rows of any other type, shown with the follow layout.
     */
    private class FollowHolder extends RecyclerView.ViewHolder {
        ItemNoticeFollowNormalBinding binding;

        public FollowHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
