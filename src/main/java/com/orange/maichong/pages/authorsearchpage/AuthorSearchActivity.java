/*
 * Lets the user search authors by keyword and pick one to send back to the calling screen. Each
 * edit of the search box and each Enter press asks the presenter for page 1 of results. Pull-down
 * does the same, and pull-up asks for the stored page, which the presenter advances through
 * setPage. The presenter answers through showUsers, appendUsers and finishRefresh, which feed the
 * RecyclerView adapter. The "au" intent extra works both ways: a list of already-invited users
 * comes in and labels the rows, and the chosen user goes back out under the same key.
 */
package com.orange.maichong.pages.authorsearchpage;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.AuthorItemBinding;
import com.orange.maichong.databinding.AuthorSearchActivityBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class AuthorSearchActivity extends BaseActivity implements View.OnClickListener, AuthorSearchContract.View {

    private AuthorSearchActivityBinding binding;
    /**
     * Last text read from the search box, shared by the text watcher, the Enter handler and both
     * pull-to-refresh callbacks; it stays null until the first edit or Enter press.
     */
    private String keyword;
    /**
     * Page that the next pull-up will request; the presenter sets it through setPage, and
     * pull-down resets it to 1.
     */
    private int page = 1;
    private List<User> users;
    private AuthorSearchContract.Presenter presenter;
    /**
     * May be null when the caller passed no "au" extra; getInviteLabel treats that as nobody
     * invited.
     */
    private List<User> invitedUsers;

    /**
     * Reads the users field on every call, so replacing the list and calling notifyDataSetChanged
     * is enough to redraw.
     */
    private RecyclerView.Adapter<AuthorViewHolder> adapter = new RecyclerView.Adapter<AuthorViewHolder>() {
        @Override
        public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(AuthorSearchActivity.this).inflate(R.layout.item_author_search, parent, false);
            return new AuthorViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AuthorViewHolder holder, int position) {
            holder.binding.setUser(users.get(position));
            // The row index goes to the item binding; onClick later reads the clicked view's tag
            // as an int and uses it to index users.
            holder.binding.setPosition(position);
            holder.binding.tvInvite.setText(getInviteLabel(users.get(position)));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };

    private class AuthorViewHolder extends RecyclerView.ViewHolder {
        AuthorItemBinding binding;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Every row reports clicks to the activity, whose onClick switches on the view id.
            binding.setClick(AuthorSearchActivity.this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_author);
        initData();
        initListener();
    }

    @Override
    public void setPresenter(AuthorSearchContract.Presenter presenter) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        // Must be assigned before the adapter is attached below, since getItemCount calls
        // users.size().
        users = new ArrayList<>();
        // Unchecked cast: the extra is expected to hold a List of User.
        invitedUsers = (List<User>) getIntent().getSerializableExtra("au");
        presenter = new AuthorSearchPresenterImpl(this);
        binding.etSearch.setOnKeyListener(this::onSearchKey);
        binding.refreshList.setAdapter(adapter);
        binding.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                page = 1;
                // Pull-down always restarts from page 1 with the current keyword.
                presenter.search(keyword, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                // Pull-up asks for whatever page the presenter last stored through setPage.
                presenter.search(keyword, page);
            }
        });
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; an empty box starts no search, so clearing it leaves
                // the last results on screen.
                keyword = binding.etSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.search(keyword, 1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before searching so the results are not covered.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // 搜索
            keyword = binding.etSearch.getText().toString();

            if (keyword.equals("")) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                presenter.search(keyword, 1);
            }
        }
        // Returning false leaves the key event unconsumed, so the box's normal key handling still
        // runs.
        return false;

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.tv_invite:
                TextView textView = (TextView) v;
                String label = textView.getText().toString();
                // Only rows labelled "邀请" react; rows already showing "已邀请" fall through to break.
                if (label.equals("邀请")) {

                    // 自己不能邀请
                    int position = (int) v.getTag();
                    // Compares ids, not objects, with the logged-in user held in UserSession.
                    if (users.get(position).getId().equals(UserSession.LOGIN_USER.getId())) {
                        Toast.makeText(this, "自己不需要邀请", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("au", users.get(position));
                    // Result code 21 carries the chosen user under "au", the same key used for the
                    // incoming invited list.
                    setResult(21, intent);
                    finish();
                }
                break;
        }

    }

    @Override
    public void finishRefresh() {
        binding.refreshList.onRefreshComplete();
    }

    @Override
    public void finishLoadMore(int count) {
        // The count argument is not used; only the footer loading view is shown.
        binding.refreshList.showFooterLoading();
    }

    @Override
    public void setListMode(PullToRefreshBase.Mode mode) {
        binding.refreshList.setMode(mode);
    }

    @Override
    public void showUsers(List<User> users) {
        // Replaces the list reference, so later appendUsers calls add onto this new list.
        this.users = users;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendUsers(List<User> users){
        ListUtils.appendAndNotify(this.users,users,adapter);
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Any id match marks the row, and the loop does not stop early: with invited ids [3, 7], user
     * 7 gets "已邀请" and user 5 keeps "邀请".
     */
    private String getInviteLabel(User user) {
        String label = "邀请";
        if(invitedUsers == null){
            return label;
        }
        for (User invited : invitedUsers) {
            if (invited.getId().equals(user.getId())) {
                label = "已邀请";
            }
        }
        return label;
    }


}
