/*
 * Shows a paged list of comments and replies, and lets the user reply to one through a dialog. The
 * list is first filled from the JSON cached under "comments", then a presenter, started on every
 * resume, reloads it. Pull-down asks for page 1 and pull-up for the current page, which the
 * presenter advances through setPage. Tapping a row's reply control records whom to reply to in
 * shared fields, and the send button hands those fields plus the typed text to the presenter. Both
 * a successful send and any dismissal of the dialog reset that reply state and hide the keyboard.
 */
package com.orange.maichong.pages.commentspage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.adapter.EmptyHolder;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.MarkApi;
import com.orange.maichong.databinding.ActivityCommentsBinding;
import com.orange.maichong.databinding.ItemCommentBinding;
import db.MsgCountDao;
import com.orange.maichong.util.CacheUtils;
import utils.TimeUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ListUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.ClickSpan;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity implements View.OnClickListener, PageContract.PageView {
    private ActivityCommentsBinding binding;
    private List<MarkApi> comments;
    private EditText replyEditText;
    /**
     * Next page to request; reset to 1 on pull-down and otherwise set only by the presenter
     * through setPage.
     */
    private int page = 1;
    private View sendView;
    private Dialog replyDialog;

    /**
     * replyToMarkId, replyToName and articleId are filled when a reply is started and read when it
     * is sent.
     */
    private String replyToMarkId;
    private String content;

    private String replyToName;
    private PageContract.PagePresenter presenter;
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        binding = DataBindingUtil.setContentView(this, R.layout.activity_comments);
        initView();
        initData();
        initListener();
        // Clears the stored comment count once the screen is created.
        MsgCountDao.cleanComment(this);
    }

    @Override
    public void initView() {
        replyDialog = DialogUtils.createCommentDialog(this);
         replyEditText = (EditText) replyDialog.findViewById(R.id.et_article_comment);
        sendView = replyDialog.findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);
        // Runs whenever the dialog closes, whether by onReplySent or by the user, so a later reply
        // never inherits the old target or text.
        replyDialog.setOnDismissListener(this::onReplyDialogDismissed);
    }

    private void onReplyDialogDismissed(DialogInterface dialog) {
        replyEditText.setText("");
        replyToMarkId = null;
        replyToName = null;
        replyEditText.setHint("回复:");
        InputMethodManager imm2 = (InputMethodManager) replyEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {

        presenter=new CommentPresenterImpl(this);
        // A missing or unparsable cache entry can give null, which is replaced by an empty list so
        // the adapter can count it.
        comments = JSON.parseArray(CacheUtils.get("comments"), MarkApi.class);
        if (comments == null) {
            comments = new ArrayList<>();
        }
        binding.refreshView.setAdapter(adapter);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                presenter.loadPage(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Does not increment page itself; it loads whatever page the presenter last set.
                presenter.loadPage(page);
            }
        });
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_report:
                // The dialog is shown before the hint is set, and the row's tag must hold its
                // position as an int.
                replyDialog.show();
                int position = (int) v.getTag();
                MarkApi comment = comments.get(position);

                replyToName = comment.getUser().getNickname();
                replyToMarkId = comment.getMarkId();
                // Taken from the comment being answered, so the reply goes to that comment's
                // article.
                articleId = comment.getArticle().getId();

                replyEditText.setText("");
                replyEditText.setHint("回复 " + replyToName + ":");
                replyEditText.setFocusable(true);
                replyEditText.setFocusableInTouchMode(true);
                replyEditText.requestFocus();

                // Waits 200 ms so the newly shown dialog can take focus before the keyboard is
                // requested.
                new Handler().postDelayed(this::showKeyboard, 200);

                break;
            case R.id.rl_comment:
                // The row's tag is expected to hold a link string to open.
                IntentUtils.openLink((Context) this, (String) v.getTag());
                break;

            case R.id.tv_send:
                content = replyEditText.getText().toString();
                // Blank input stops here with an error toast and leaves the dialog open for
                // editing.
                if (TextUtils.isEmpty(content))
                {
                    ToastUtil.getToastError("内容不能为空", this);
                    return;
                }
                // articleId and replyToMarkId come from the last reply control tapped; the dialog
                // reset clears the mark id and name but not articleId.
                presenter.sendReply(articleId,replyToMarkId,content);
                break;
        }
    }

    /**
     * Called through the delayed post from onClick; forces the soft keyboard up for the reply
     * field.
     */
    final void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) replyEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(replyEditText, 0);
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        ItemCommentBinding binding;

        public CommentHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(CommentsActivity.this);
        }
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 101 is the view type of the empty placeholder
            if (viewType == 101) {
                // Only built when getItemViewType reports the empty state, and then the list has
                // just this one row.
                return EmptyHolder.create(CommentsActivity.this, parent);
            } else {
                View v = LayoutInflater.from(CommentsActivity.this).inflate(R.layout.item_comment, parent, false);
                return new CommentHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof EmptyHolder) {
                EmptyHolder.bind(holder, "还没有收到评论...", refreshCode);
            } else {
                String headline;
                // A comment with no remark is a new comment on an article; one with a remark is a
                // reply to the user's own comment.
                if (comments.get(position).getRemark() == null) {
                    headline = comments.get(position).getUser().getNickname() + " 评论了文章《" + comments.get(position).getArticle().getTitle() + "》";
                    ((CommentHolder)holder).binding.remarkText.setVisibility(View.GONE);
                } else {
                    headline = comments.get(position).getUser().getNickname() + " 回复了你的评论";
                    ((CommentHolder)holder).binding.remarkText.setVisibility(View.VISIBLE);
                }
                SpannableString ss = new SpannableString(headline);
                // The span covers only the nickname at the start of the headline, e.g. for
                // nickname "Tom" it covers characters 0 to 3.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.select_gray)), 0, comments.get(position).getUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickSpan, 0, comments.get(position).getUser().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((CommentHolder)holder).binding.titleText.setTag(comments.get(position).getUser().getLink());
                ((CommentHolder)holder).binding.titleText.setText(ss);
                ((CommentHolder)holder).binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
                ((CommentHolder)holder).binding.setTime(TimeUtil.formatTime(comments.get(position).getCreatedAt()));
                ((CommentHolder)holder).binding.setMark(comments.get(position));
                // Shows the remark's body as the quoted comment when one exists, and hides the
                // view otherwise.
                if (null == comments.get(position).getRemark()) {
                    ((CommentHolder)holder).binding.remarkText.setVisibility(View.GONE);
                } else {
                    ((CommentHolder)holder).binding.remarkText.setVisibility(View.VISIBLE);
                    ((CommentHolder)holder).binding.remarkText.setText(comments.get(position).getRemark().getBody());
                }

                ((CommentHolder)holder).binding.bodyText.setText(comments.get(position).getBody());
                ((CommentHolder)holder).binding.setPosition(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is checked the same way, so in the empty state the single row is of
            // type 101.
            if (EmptyHolder.isEmptyState(refreshCode, comments)) {
                return 101;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Example: in the empty state a list of 0 comments still gives 1 row for the
            // placeholder; otherwise the count matches the list.
            return EmptyHolder.isEmptyState(refreshCode, comments) ? 1 : comments.size();
        }
    };

    private ClickSpan clickSpan = new ClickSpan() {
        @Override
        public void onClick(View widget) {
            try {

                // widget is the title view that was tapped, so its tag is the author link set
                // during binding.
                Uri uri = Uri.parse((String) widget.getTag());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                startActivity(intent);
            }catch (Exception e)
            {
                // links that cannot be opened are ignored
            }
        }
    };

    public void setPresenter(PageContract.PagePresenter presenter) {
        
    }

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((PageContract.PagePresenter)presenter);
    }

    @Override
    public void setTotal(int total) {
        // The total is kept in refreshCode, which drives the empty-state check in the adapter.
        this.refreshCode = total;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        binding.refreshView.setMode(mode);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void stopRefreshing() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void stopLoadMore(int total) {
        // Only resets the footer; the total passed in is not used.
        binding.refreshView.resetFooter();
    }

    @Override
    public void showComments(List<MarkApi> comments) {
        // Replaces the whole list, as after a page 1 load, while appendComments adds rows for
        // later pages.
        this.comments = comments;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendComments(List<MarkApi> comments) {
        // Adds the next page's comments to the current list and refreshes the adapter through
        // ListUtils.
        ListUtils.appendAndNotify(this.comments, comments, adapter);
    }

    @Override
    public void onReplySent() {
        // Resets the reply state and keyboard here as well, then dismisses the dialog, which runs
        // the same reset again in onReplyDialogDismissed.
        replyEditText.setText("");
        replyToMarkId = null;
        replyToName = null;
        replyEditText.setHint("回复:");

        InputMethodManager imm = (InputMethodManager) replyEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
        replyDialog.dismiss();
    }
}
