/*
 * Screen that lists a magazine's columns with a single check mark and, on confirm, saves the
 * checked column for the article on the server. onCreate wires the list, then fetches the columns
 * and the preselected id, then hooks up the confirm button. Rows are redrawn from columns and
 * selectedId whenever either changes.
 */
package com.orange.maichong.pages.magazinearticlechangecolumnpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Column;
import com.orange.maichong.databinding.ActivitySelectColumnBinding;
import com.orange.maichong.databinding.ItemColumnBinding;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

import utils.ToastUtil;

/**
 * Moves an article the magazine holds into another of its columns. Extras: "M" the magazine's
 * id, "a" the article's id. The article's column is checked at first; confirming saves the one
 * checked and closes with result 210, on which the callers reload their lists.
 */
public class MagazineArticleChangeColumnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult only after a successful save; a failed save or leaving the screen does
     * not set it.
     */
    static final int RESULT_CHANGED = 210;

    private ActivitySelectColumnBinding binding;
    /**
     * Starts empty, so the adapter shows no rows until the response replaces the list.
     */
    private List<Column> columns = new ArrayList<>();
    private String mookId;
    private String articleId;
    /**
     * Id of the checked column. It drives every row's icon, so this field alone holds the
     * selection.
     */
    private String selectedId;

    private RecyclerView.Adapter<ColumnHolder> adapter = new RecyclerView.Adapter<ColumnHolder>() {
        @Override
        public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColumnHolder(LayoutInflater.from(MagazineArticleChangeColumnActivity.this)
                    .inflate(R.layout.item_column, parent, false));
        }

        @Override
        public void onBindViewHolder(ColumnHolder holder, int position) {
            holder.binding.setPosition(position);
            holder.binding.setColumn(columns.get(position));
            // A row is checked only when its id equals selectedId; while selectedId is null, no
            // row is checked.
            holder.binding.selectIcon.setImageResource(columns.get(position).getId().equals(selectedId)
                    ? R.mipmap.select_checked : R.mipmap.select_normal);
            // The shared row layout's add button is hidden, since this screen only picks a column.
            holder.binding.addButton.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return columns.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_select_column);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        binding.columnList.setLayoutManager(new LinearLayoutManager(this));
        binding.columnList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
        mookId = getIntent().getStringExtra("M");
        articleId = getIntent().getStringExtra("a");
        // No failure callback is given, so on a failed load the list stays empty.
        ApiClient.request(this, ApiClient.service.getMookColumns(mookId, articleId), data -> {
            // Replacing the list object works because the adapter reads the columns field on each
            // call.
            columns = JSON.parseArray(data.getString("list"), Column.class);
            selectedId = data.getString("selectedId");
            adapter.notifyDataSetChanged();
        }, null);
    }

    @Override
    public void initListener() {
        binding.tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_layout:
                // The clicked row's index is read from its tag. Only the local selection changes;
                // nothing is saved until confirm.
                selectedId = columns.get((int) view.getTag()).getId();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_sure:
                // Confirming with no column checked shows an error and sends nothing.
                if (TextUtils.isEmpty(selectedId)) {
                    ToastUtil.getToastError("请选择栏目", this);
                    break;
                }
                ApiClient.request(this, ApiClient.service.setMookArticleColumn(UserSession.TOKEN, mookId, articleId,
                        selectedId), data -> {
                    ToastUtil.getToastSuccess("文章设置栏目成功", this);
                    // The result is set before finish so the caller receives it.
                    setResult(RESULT_CHANGED);
                    finish();
                }, null);
                break;
            default:
                break;
        }
    }

    private class ColumnHolder extends RecyclerView.ViewHolder {
        final ItemColumnBinding binding;

        ColumnHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Every row reports its clicks to the activity's onClick, which tells rows from the
            // confirm button by view id.
            binding.itemLayout.setOnClickListener(MagazineArticleChangeColumnActivity.this);
        }
    }
}
