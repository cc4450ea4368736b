/*
 * Lists one article's comments with pull-to-refresh paging and lets the user comment, reply, like,
 * unlike and delete. The article and author ids come from the intent extras "a" and "au". The
 * presenter loads and changes comments and calls back into the view methods, which edit the
 * comments list and notify the adapter. One comment dialog serves both top-level comments and
 * replies: replyToId picks the target, empty meaning the article, and unsent text is kept per
 * target in pendingDrafts. The action and delete dialogs learn which comment is meant from
 * positions carried in view tags.
 */
package com.orange.maichong.pages.articlecommentpage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyArticleComment2Holder;
import com.orange.maichong.adapter.EmptyArticleCommentHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.databinding.ActivityArticleCommentBinding;
import com.orange.maichong.databinding.ItemArticleCommentBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.ListUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleCommentActivity extends BaseActivity implements View.OnClickListener, ArticleCommentContract.ArticleCommentView {

    private ArticleCommentContract.ArticleCommentPresenter presenter;
    private ActivityArticleCommentBinding binding;
    /**
     * The page the next pull-up asks for. It is reset to 1 on pull-down and after a post, and is
     * otherwise set by the presenter through setPage.
     */
    private int page = 1;
    private Dialog commentDialog;
    private Dialog actionDialog;
    private Dialog deleteDialog;
    private View cancelView, deleteView, deleteSureView, commentView, deleteCancelView, sendView;
    private TextView likeText;
    private EditText commentInput;
    /**
     * Mark id of the comment being replied to, or empty for a comment on the article. It is passed
     * to postComment and is also reused to hold the id given to deleteComment.
     */
    private String replyToId = "";
    private String articleId;
    private String authorId;
    private List<MarkApi> comments;
    /**
     * Unsent text by target: key "article" for a top-level comment, and "comment" plus a mark id
     * for a reply. An entry is written when the comment dialog is dismissed and removed when a
     * post succeeds.
     */
    private Map<String, String> pendingDrafts;
    /**
     * Count shown by the binding; it is set through onLikeCountChanged and decremented on each
     * delete.
     */
    private int commentCount;

    @Override
    public void onDataReceived(Object data) {
        setPresenter((ArticleCommentContract.ArticleCommentPresenter) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_article_comment);
        // initView must precede initListener, which attaches listeners to the comment dialog and
        // send view that initView creates.
        initData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        // The three dialogs are built once and reused; the action and delete dialog buttons all
        // route to onClick.
        commentDialog = DialogUtils.createCommentDialog(this);
        commentInput = (EditText) commentDialog.findViewById(R.id.et_article_comment);
        sendView = commentDialog.findViewById(R.id.tv_send);
        actionDialog = DialogUtils.createCommentActionDialog(this);
        cancelView = actionDialog.findViewById(R.id.tv_dialog_cancel);
        deleteView = actionDialog.findViewById(R.id.tv_dialog_delete);
        likeText = (TextView) actionDialog.findViewById(R.id.tv_dialog_like);
        commentView = actionDialog.findViewById(R.id.tv_dialog_comment);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        likeText.setOnClickListener(this);
        commentView.setOnClickListener(this);
        deleteDialog = DialogUtils.createDeleteDialog(this);
        deleteCancelView = deleteDialog.findViewById(R.id.tv_cancel);
        deleteSureView = deleteDialog.findViewById(R.id.tv_sure);
        deleteSureView.setOnClickListener(this);
        deleteCancelView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, ArticleCommentActivity.this);
    }

    /**
     * Shows either a single empty-state item or one row per comment.
     * EmptyArticleCommentHolder.isEmptyState, given refreshCode and the list, decides which, and
     * only that item gets view type 1.
     */
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return EmptyArticleComment2Holder.create(ArticleCommentActivity.this, parent, ArticleCommentActivity.this);
            } else {
                View view = LayoutInflater.from(ArticleCommentActivity.this).inflate(R.layout.item_article_comment2, parent, false);
                return new CommentViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Empty-state holders need no binding here.
            if (holder instanceof CommentViewHolder) {
                ((CommentViewHolder) holder).binding.setPosition(position);
                ((CommentViewHolder) holder).binding.setMark(comments.get(position));
                ((CommentViewHolder) holder).binding.tvBody.setText(comments.get(position).getBody());
                // Visibility is set in both branches because recycled holders keep whatever state
                // the previous comment left.
                if (comments.get(position).getRemark() == null) {
                    ((CommentViewHolder) holder).binding.tvRemark.setVisibility(View.GONE);
                } else {
                    ((CommentViewHolder) holder).binding.tvRemark.setVisibility(View.VISIBLE);
                    ((CommentViewHolder) holder).binding.tvRemark.setText(comments.get(position).getRemark().getBody());
                }
                // The checked like icon shows only for a logged-in user whose id is in this
                // comment's markStars; the null check covers comments nobody has liked.
                if (UserSession.isLogin() && comments.get(position).getMarkStars() != null && comments.get(position).getMarkStars().contains(UserSession.LOGIN_USER.getId())) {
                    ((CommentViewHolder) holder).binding.ivLike.setImageResource(R.mipmap.like_checked);
                } else {
                    ((CommentViewHolder) holder).binding.ivLike.setImageResource(R.mipmap.article_praise_press);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Example: in the empty state the list has 1 item even though comments may hold none;
            // otherwise 5 comments give 5 rows.
            return EmptyArticleCommentHolder.isEmptyState(refreshCode, comments) ? 1 : comments.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 && EmptyArticleCommentHolder.isEmptyState(refreshCode, comments) ? 1 : 0;
        }
    };

    @Override
    public void initListener() {
        articleId = getIntent().getStringExtra("a");
        // The list is created before the adapter is attached, since getItemCount reads it on the
        // first layout.
        comments = new ArrayList<>();
        // Created here so that onResume's start call finds it.
        presenter = new ArticleCommentPresenterImpl(ArticleCommentActivity.this, articleId);
        binding.refreshList.setAdapter(adapter);
        authorId = getIntent().getStringExtra("au");
        pendingDrafts = new HashMap<>();
        commentDialog.setOnDismissListener(this::onCommentDialogDismissed);
        binding.tvWriteComment.setOnClickListener(this::onReplyClicked);
        sendView.setOnClickListener(this::onSendClicked);
        binding.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down restarts at page 1; pull-up asks for whatever page the presenter last
                // stored through setPage.
                page = 1;
                presenter.loadComments(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadComments(page);
            }
        });
    }

    /**
     * Hides the keyboard and saves the unsent text under the current target, so reopening the
     * dialog for that target restores it. Example: dismissing while replying to mark id 42 stores
     * the text under "comment42".
     */
    private void onCommentDialogDismissed(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        String draft = commentInput.getText().toString();
        if (!TextUtils.isEmpty(replyToId)) {
            pendingDrafts.put("comment" + replyToId, draft);
        } else {
            pendingDrafts.put("article", draft);
        }
    }

    private void onReplyClicked(View v) {
        showCommentInput();
    }

    private void onSendClicked(View v) {
        String inputText = commentInput.getText().toString();
        // A zero-length input only shows an error toast, and nothing is posted.
        if (TextUtils.isEmpty(inputText)) {
            ToastUtil.getToastError("评论不能为空", ArticleCommentActivity.this);
            return;
        }
        // replyToId still holds the target chosen when the dialog was opened.
        presenter.postComment(inputText, replyToId);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    /**
     * Opens the dialog for a top-level comment. It restores the saved article draft with the
     * cursor at its end, or records an empty draft on first use, then clears replyToId.
     */
    private void showCommentInput() {
        if (!pendingDrafts.containsKey("article")) {
            commentInput.setText("");
            pendingDrafts.put("article", "");
        } else {
            commentInput.setText(pendingDrafts.get("article"));
            commentInput.setSelection(commentInput.getText().length());
        }
        replyToId = "";
        commentInput.setHint("我也要评论");
        commentDialog.show();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        // The keyboard is shown 200 ms later, after the dialog is up and the input has focus; if
        // asked for at once it may not appear.
        new Handler().postDelayed(this::showKeyboard2, 200);
    }

    final void showKeyboard2() {
        InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentInput, 0);
    }

    @Override
    public void onLikeCountChanged(int likeCount) {
        this.commentCount = likeCount;
        binding.setCommentCount(commentCount);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void showComments(List<MarkApi> comments) {
        // Replaces the list reference, so later appends and removals act on the list passed in.
        this.comments = comments;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendComments(List<MarkApi> comments) {
        ListUtils.appendAndNotify(this.comments, comments, adapter);
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshList.setMode(mode);
    }

    @Override
    public void onCommentPosted(String placeHolder) {
        // placeHolder is the target the post used: empty drops the article draft, otherwise the
        // matching reply draft is dropped. Because the input is cleared first, the dismiss
        // listener triggered below saves an empty draft under the same key, so the next open
        // starts blank.
        commentInput.setText("");
        if (TextUtils.isEmpty(placeHolder)) {
            pendingDrafts.remove("article");
        } else {
            pendingDrafts.remove("comment" + placeHolder);
        }
        commentInput.setHint("我也要评论");
        commentDialog.dismiss();
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        // Page returns to 1, and result 320 is set for the activity that started this one.
        page = 1;
        setResult(320);
        Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCommentDeleted(int pos) {
        // Rows after pos are rebound so the position each shows matches the shortened list.
        // Example: deleting pos 2 of 6 leaves 5 and rebinds positions 2 to 4. When the last
        // comment goes, a full refresh lets getItemCount switch to the empty-state item.
        comments.remove(pos);
        adapter.notifyItemRemoved(pos);
        adapter.notifyItemRangeChanged(pos, comments.size() - pos);
        if (comments.size() == 0) {
            adapter.notifyDataSetChanged();
        }
        commentCount--;
        binding.setCommentCount(commentCount);
    }

    @Override
    public void onCommentLiked(int pos) {
        // Creates markStars when absent and adds the user's id only once, so a repeated callback
        // leaves no duplicate; this requires a logged-in user.
        if (comments.get(pos).getMarkStars() == null) {
            ArrayList<String> stars = new ArrayList<>();
            comments.get(pos).setMarkStars(stars);
        }
        if (!comments.get(pos).getMarkStars().contains(UserSession.LOGIN_USER.getId())) {
            comments.get(pos).getMarkStars().add(UserSession.LOGIN_USER.getId());
        }
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onCommentUnliked(int pos) {
        // Requires markStars to be non-null for this comment.
        comments.get(pos).getMarkStars().remove(UserSession.LOGIN_USER.getId());
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void finishRefresh() {
        binding.refreshList.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int itemPosStartRefresh) {
        binding.refreshList.showFooterLoading();
    }

    public void setPresenter(ArticleCommentContract.ArticleCommentPresenter presenter) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_comment: {
                // Row taps carry their position as the tag; the size check ignores a position
                // beyond the current list.
                int pos = (int) view.getTag();
                if (comments.size() > pos) {
                    if (UserSession.isLogin() && comments.get(pos).getMarkStars() != null && comments.get(pos).getMarkStars().contains(UserSession.LOGIN_USER.getId())) {
                        likeText.setText("取消喜欢");
                    } else {
                        likeText.setText("喜欢");
                    }
                    actionDialog.show();
                    // The position is copied onto the dialog's comment, like and delete buttons so
                    // their clicks know which comment is meant.
                    commentView.setTag(pos);
                    likeText.setTag(pos);
                    deleteView.setTag(pos);
                    // Delete is offered only to the article's author or the comment's writer, and
                    // the comment button's background changes with it.
                    if (UserSession.isLogin() && (UserSession.LOGIN_USER.getId().equals(authorId) || UserSession.LOGIN_USER.getId().equals(comments.get(pos).getUser().getId()))) {
                        deleteView.setVisibility(View.VISIBLE);
                        commentView.setBackgroundResource(R.drawable.photo_camera_selector);
                    } else {
                        deleteView.setVisibility(View.GONE);
                        commentView.setBackgroundResource(R.drawable.shape_radius_bottom_selector);
                    }
                }
                break;
            }
            case R.id.action_view:
                showCommentInput();
                break;
            case R.id.tv_dialog_cancel:
                actionDialog.dismiss();
                break;
            case R.id.tv_dialog_like:
                actionDialog.dismiss();
                // falls through to the like action
            case R.id.iv_article_like: {
                // Reached from the dialog's like button or from a row's like icon; both carry a
                // position tag.
                int pos = (int) view.getTag();
                presenter.toggleLike(comments.get(pos), pos);
                break;
            }
            case R.id.tv_dialog_delete:
                actionDialog.dismiss();
                deleteDialog.show();
                // Passes the position on to the delete dialog's confirm button.
                deleteSureView.setTag(view.getTag());
                break;
            case R.id.tv_dialog_comment:
                actionDialog.dismiss();
                // falls through to the reply action
            case R.id.iv_article_comment: {
                // Restores the saved reply draft for this comment's mark id, or starts an empty
                // one, and points replyToId at the comment so sending posts a reply.
                int pos = (int) view.getTag();
                MarkApi comment = comments.get(pos);
                if (pendingDrafts.containsKey("comment" + comment.getMarkId())) {
                    commentInput.setText(pendingDrafts.get("comment" + comment.getMarkId()));

                } else {
                    pendingDrafts.put("comment" + comment.getMarkId(), "");
                    commentInput.setText("");
                }
                commentInput.setHint("回复" + comment.getUser().getNickname() + ":");
                commentInput.setSelection(commentInput.getText().length());
                replyToId = comment.getMarkId();
                commentDialog.show();
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // Uses the same delayed keyboard as showCommentInput, with a 300 ms wait.
                new Handler().postDelayed(this::showKeyboard, 300);
                break;
            }
            case R.id.tv_cancel:
                deleteDialog.dismiss();
                break;
            case R.id.tv_sure: {
                deleteDialog.dismiss();
                int pos = (int) view.getTag();
                // replyToId now holds the deleted id; showCommentInput and the reply path both set
                // it again before the dialog can send.
                replyToId = comments.get(pos).getMarkId();
                presenter.deleteComment(replyToId, pos);
                break;
            }
        }
    }

    final void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentInput, 0);
    }

    /**
     * Binds the comment row layout and sets this activity as its click handler, so the row's
     * clicks arrive in onClick.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private ItemArticleCommentBinding binding;

        public CommentViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(ArticleCommentActivity.this);
        }
    }
}
