/*
 * Lets the user search magazines and submit the article received in the launching intent to them,
 * showing each row's submission status. The presenter runs searches and submissions and reports
 * back through the view callbacks below, which replace or extend the shared mooks and
 * selectedMooks lists and the selectedCount. A row for a magazine the user owns or manages opens
 * ColumnActivity, and its result comes back through onActivityResult using pendingPosition. Other
 * magazines are submitted directly, up to five times. On finish the count is handed back to the
 * caller with result code 210.
 */
package com.orange.maichong.pages.uploadsuccessmagazinepage;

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
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.databinding.ActivityUploadMagazineBinding;
import com.orange.maichong.databinding.ItemUploadMagazineBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ListUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.maichong.pages.columnpage.ColumnActivity;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class UploadSuccessMagazineActivity extends BaseActivity implements View.OnClickListener, UploadMagazineContract.UploadMagazineView {

    private ActivityUploadMagazineBinding binding;
    /**
     * Rows shown by the adapter; setMooks replaces the whole list, addMooks appends to it, and
     * click positions index into it.
     */
    private List<MookApi> mooks;
    /**
     * Magazines already submitted to; rows are matched against entries by comparing the row id
     * with each entry's getMookId to pick the selected flag and label.
     */
    private List<MookApi> selectedMooks;
    private UploadMagazineContract.UploadMagazinePresenter presenter;
    /**
     * Set by the presenter; when true, the header view is shown above row 0 only.
     */
    private boolean headerVisible = false;
    /**
     * Next page for pull-up loading; reset to 1 for each new keyword, and the presenter moves it
     * on through setPage.
     */
    private int page = 1;
    /**
     * Row whose submission went to ColumnActivity; onActivityResult reads it, so only the most
     * recent such click is updated.
     */
    private int pendingPosition;
    private String keyword;
    private ArticleApi article;
    /**
     * Submissions to other people's magazines; onClick stops them at 5, and finish returns the
     * count.
     */
    private int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload_magazine);
        binding.setClick(this);
        // initListener creates the lists and the presenter, so it must run before onResume calls
        // presenter.start.
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void initListener() {
        mooks = new ArrayList<>();
        selectedMooks = new ArrayList<>();
        // The article's id is forwarded to ColumnActivity under the same "a" key.
        article = (ArticleApi) getIntent().getSerializableExtra("a");
        presenter = new UploadMagazinePresenterImpl(this, article);
        binding.etSearch.setOnKeyListener(this::onEnterKey);
        binding.refreshView.setAdapter(adapter);
        // Pulling stays off until the presenter turns it on through setRefreshMode.
        binding.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Loads the next page for the current keyword; page has already been advanced by
                // the presenter via setPage.
                presenter.search(keyword, page);
            }
        });

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field starts no search, so clearing the text leaves the previous
                // results on screen.
                keyword = binding.etSearch.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    page = 1;
                    presenter.search(keyword, page);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }


    /**
     * Always returns false, so the key event still reaches the edit text's other handlers.
     */
    private boolean onEnterKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            //隐藏虚拟键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            keyword = binding.etSearch.getText().toString();
            // Pressing Enter with an empty field shows a toast instead of searching.
            if (keyword.equals("")) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                page = 1;
                presenter.search(keyword, page);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 210 is the result code used by this flow. The pending row is marked accepted (status 1),
        // and its mookId is set to its id so that isSelected and getStatusText match it.
        if (resultCode == 210) {
            mooks.get(pendingPosition).setMookId(mooks.get(pendingPosition).getId());
            mooks.get(pendingPosition).setStatus(1);
            selectedMooks.add(mooks.get(pendingPosition));
            adapter.notifyItemChanged(pendingPosition);
        }
    }


    @Override
    public void finish() {
        Intent intent = new Intent();
        // The caller gets the number of submissions to other people's magazines under "number".
        intent.putExtra("number", selectedCount);
        setResult(210, intent);
        super.finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select:
                // Only rows still showing the submit label react, so rows that are under review or
                // already accepted ignore the click.
                if ("投稿".equals(((TextView) view).getText().toString())) {
                    // The row position is carried in the clicked view's tag.
                    int position = (int) view.getTag();
                    String mookId = mooks.get(position).getId();
                    pendingPosition = position;

                    // Own magazines open ColumnActivity with tag 1 and managed ones with tag 2;
                    // both pass the magazine id and the article id.
                    if (UserSession.isOwnMook(mookId)) {
                        Intent intent = new Intent(this, ColumnActivity.class);
                        intent.putExtra("M", mookId);
                        intent.putExtra("tag", 1);
                        intent.putExtra("a", article.getId());
                        startActivityForResult(intent, 0);
                    } else if (UserSession.isManagedMook(mookId)) {
                        Intent intent = new Intent(this, ColumnActivity.class);
                        intent.putExtra("M", mookId);
                        intent.putExtra("tag", 2);
                        intent.putExtra("a", article.getId());
                        startActivityForResult(intent, 0);
                    } else if (selectedCount == 5 && !UserSession.isOwnMook(mooks.get(position).getId()) && !UserSession.isManagedMook(mooks.get(position).getId())) {
                        Toast.makeText(this, "最多向别人的杂志投稿5次", Toast.LENGTH_SHORT).show();
                    } else if (selectedCount < 5) {

                        presenter.submit(mookId, position);

                    }
                }
                break;
            default:
                break;
        }
    }

    private RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(UploadSuccessMagazineActivity.this).inflate(R.layout.item_upload_magazine, parent, false);
            return new MagazineItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header shows on the first row only, and only while headerVisible is set.
            if (headerVisible && position == 0) {
                ((MagazineItemHolder) holder).binding.header.setVisibility(View.VISIBLE);
            } else {

                ((MagazineItemHolder) holder).binding.header.setVisibility(View.GONE);
            }
            ((MagazineItemHolder) holder).binding.setMook(mooks.get(position));
            ((MagazineItemHolder) holder).binding.setPosition(position);
            ((MagazineItemHolder) holder).binding.setSelected(isSelected(mooks.get(position).getId()));
            ((MagazineItemHolder) holder).binding.tvSelect.setText(getStatusText(mooks.get(position).getId()));
        }

        @Override
        public int getItemCount() {

            return mooks.size();

        }
    };

    @Override
    public void setRefreshCode(int refreshCode) {
        this.refreshCode = refreshCode;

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
    public void stopRefresh() {
        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void showLoadFailed(int errorCode) {
        binding.refreshView.resetFooter();
    }

    @Override
    public void setMooks(List<MookApi> mooks) {
        // Keeps the presenter's list itself as the adapter data rather than copying it.
        this.mooks = mooks;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addMooks(List<MookApi> moreMooks) {
        // Appends the new page to the current list and notifies the adapter.
        ListUtils.appendAndNotify(this.mooks, moreMooks, adapter);
    }

    @Override
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    @Override
    public void setSelectedMooks(List<MookApi> selectedMooks) {
        this.selectedMooks = selectedMooks;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        binding.setCount(this.selectedCount);

    }

    @Override
    public void onSubmitSuccess(int position) {
        if (headerVisible) {
            // Own magazines are recorded as accepted (status 1) without counting. Any other
            // magazine counts toward the limit of five and is recorded as under review (status 0).
            if (UserSession.isOwnMook(mooks.get(position).getId()) || UserSession.isOwnMook(mooks.get(position).getId())) {
                mooks.get(position).setStatus(1);
            } else {
                selectedCount++;
                mooks.get(position).setStatus(0);
            }
            // Setting mookId to the row id lets isSelected and getStatusText, which compare
            // getMookId, find this row.
            mooks.get(position).setMookId(mooks.get(position).getId());
            selectedMooks.add(mooks.get(position));
            adapter.notifyItemChanged(position);
        } else {
            if (UserSession.isOwnMook(mooks.get(position).getId()) || UserSession.isOwnMook(mooks.get(position).getId())) {
                mooks.get(position).setStatus(1);
            } else {
                selectedCount++;
                mooks.get(position).setStatus(0);
            }
            mooks.get(position).setMookId(mooks.get(position).getId());
            selectedMooks.add(mooks.get(position));
            adapter.notifyItemChanged(position);
        }
        // Pushes the updated count to the layout.
        binding.setCount(selectedCount);
    }

    private class MagazineItemHolder extends RecyclerView.ViewHolder {
        ItemUploadMagazineBinding binding;

        public MagazineItemHolder(View itemView) {
            super(itemView);
            // Setting the click handler routes tv_select taps in every row to onClick.
            binding = DataBindingUtil.bind(itemView);
            binding.setClick(UploadSuccessMagazineActivity.this);
        }
    }


    @Override
    public void setPresenter(UploadMagazineContract.UploadMagazinePresenter presenter) {

    }

    private boolean isSelected(String mookId) {

        // A null selectedMooks is treated as empty, so the result is false.
        for (int i = 0; selectedMooks != null && i < selectedMooks.size(); i++) {
            if (mookId.equals(selectedMooks.get(i).getMookId())) {
                return true;
            }
        }
        return false;
    }

    // 0: under review, 1: accepted, 2: not submitted
    private String getStatusText(String mookId) {

        // The first entry whose mookId matches and whose status is 0, 1 or 2 decides the label.
        // Entries with any other status are skipped, and if nothing matches the submit label is
        // used.
        for (int i = 0; selectedMooks != null && i < selectedMooks.size(); i++) {
            if (mookId.equals(selectedMooks.get(i).getMookId()) && selectedMooks.get(i).getStatus() == 0) {
                return "审稿中";
            } else if (mookId.equals(selectedMooks.get(i).getMookId()) && selectedMooks.get(i).getStatus() == 1) {
                return "已收录";
            } else if (mookId.equals(selectedMooks.get(i).getMookId()) && selectedMooks.get(i).getStatus() == 2) {
                return "投稿";
            } else {
                continue;
            }
        }
        return "投稿";
    }

}
