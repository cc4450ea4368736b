/*
 * Shows a list of columns from the presenter and lets the user check one and submit it, or create
 * a new one through a name dialog. onCreate builds the dialog, then the toolbar, then the
 * presenter, adapter and listeners from the intent extras "M", "url" and "tag". Each onResume asks
 * the presenter to reload, and it answers through setColumns, setSelectedId and onColumnAdded. The
 * adapter reads the shared columns list and selectedId at bind time, so a change to either shows
 * only after notifyDataSetChanged. Row and add-button clicks reach the activity's onClick, which
 * dispatches them by view id.
 */
package com.orange.maichong.pages.contributeselectcolumn;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Column;
import com.orange.maichong.databinding.ActivityColumn2Binding;
import com.orange.maichong.databinding.ItemColumnBinding;
import com.orange.maichong.util.DialogUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class ContributeSelectColumnActivity extends BaseActivity implements View.OnClickListener, ColumnSelectContract.View2 {
    private ActivityColumn2Binding binding;
    /**
     * Backs the adapter. setColumns replaces it and onColumnAdded appends to it. It must be
     * non-null once the adapter is attached, since getItemCount reads its size.
     */
    private List<Column> columns;
    /**
     * Id of the checked column, compared with equals at bind time. Null or empty means nothing is
     * selected, and the submit click then refuses.
     */
    private String selectedId;

    private ColumnSelectContract.Presenter presenter;

    private Dialog addDialog;
    private View cancelView, sureView;
    private EditText columnInput;
    /**
     * Read from the intent extra "tag", with 0 as the default; only the value 1 lets the add
     * button appear.
     */
    private int tag;
    private RecyclerView.Adapter<ColumnViewHolder> adapter = new RecyclerView.Adapter<ColumnViewHolder>() {
        @Override
        public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColumnViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ColumnViewHolder holder, int position) {
            bindColumn(holder, position);
        }

        @Override
        public int getItemCount() {
            return columns.size();
        }

        public ColumnViewHolder createColumnViewHolder(ViewGroup parent, int viewType){
            ColumnViewHolder columnViewHolder=new ColumnViewHolder(LayoutInflater
                    .from(ContributeSelectColumnActivity.this)
                    .inflate(R.layout.item_column,parent,false));
            return columnViewHolder;
        }

        public void bindColumn(ColumnViewHolder columnViewHolder, int position){
            columnViewHolder.binding.setPosition(position);
            columnViewHolder.binding.setColumn(columns.get(position));
            // Only the row whose id equals selectedId gets the checked icon. With selectedId null
            // every row shows the normal icon, and because every row is rebound on each notify,
            // the previous check clears.
            if (columns.get(position).getId().equals(selectedId)) {
                columnViewHolder.binding.selectIcon.setImageResource(R.mipmap.select_checked);
            } else {
                columnViewHolder.binding.selectIcon.setImageResource(R.mipmap.select_normal);
            }
            // The add button shows on the first row only, and only when tag is 1 and there are
            // fewer than 5 columns. With 3 columns, row 0 shows it; with 5, it is hidden
            // everywhere.
            if (columns.size()<5&&position==0&&tag==1){
                columnViewHolder.binding.addButton.setVisibility(View.VISIBLE);
            }else {
                columnViewHolder.binding.addButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ColumnSelectContract.Presenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=DataBindingUtil.setContentView(this,R.layout.activity_column2);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        addDialog = DialogUtils.createAddColumnDialog(this);
        cancelView = addDialog.findViewById(R.id.tv_cancel);
        sureView = addDialog.findViewById(R.id.tv_sure);
        columnInput = (EditText) addDialog.findViewById(R.id.et_add_column);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar,this);
    }

    @Override
    public void initListener() {
        // Created here, before the adapter is attached below, so getItemCount never sees null.
        columns=new ArrayList<>();
        binding.tvSure.setOnClickListener(this);
        String mookId=getIntent().getStringExtra("M");
        String mainId=getIntent().getStringExtra("url");
        // The presenter must exist before onResume, which calls loadColumns on it.
        presenter=new ColumnSelectPresenter(mookId,mainId,this);
        tag=getIntent().getIntExtra("tag",0);
        binding.columnList.setLayoutManager(new LinearLayoutManager(this));
        binding.columnList.setAdapter(adapter);
        cancelView.setOnClickListener(view -> onCancelClick(view));
        sureView.setOnClickListener(view -> onSureClick(view));
    }

    private void onCancelClick(View view) {
        addDialog.dismiss();
    }

    private void onSureClick(View view) {
        String columnName = columnInput.getText().toString();
        // An empty name shows a toast and leaves the dialog open; only a non-empty name goes to
        // the presenter.
        if (!TextUtils.isEmpty(columnName)) {
            presenter.createColumn(columnName);
        } else {
            Toast.makeText(this, "栏目名称不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is refetched each time the screen returns to the
        // foreground.
        presenter.loadColumns();
    }

    @Override
    public void setColumns(List<Column> columns) {
        // Replaces the list reference rather than copying it.
        this.columns=columns;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedId(String id) {
        // This does not notify the adapter, so the check icon appears only on the next rebind.
        selectedId=id;
    }

    @Override
    public void onColumnAdded(Column column) {
        // Closes and clears the dialog, shows the new column at the end of the list, then hides
        // the keyboard.
        addDialog.dismiss();
        columnInput.setText("");
        columns.add(column);
        adapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) columnInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(columnInput.getWindowToken(), 0);
    }

    public void bindPresenter(ColumnSelectContract.Presenter presenter) {

    }

    /**
     * Binds the row views once and routes both the row and its add button to the activity's
     * onClick.
     */
    private class ColumnViewHolder extends RecyclerView.ViewHolder{

        ItemColumnBinding binding;

        public ColumnViewHolder(View itemView) {
            super(itemView);
            binding= DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(ContributeSelectColumnActivity.this);
            binding.addButton.setOnClickListener(ContributeSelectColumnActivity.this);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_sure:
                if (TextUtils.isEmpty(selectedId)) {
                    ToastUtil.getToastError("请选择栏目", this);
                } else {
                    presenter.submitColumn(selectedId);
                }
                break;
            case R.id.add_button:
                addDialog.show();
                break;
            case R.id.item_layout:
                // Expects the row's tag to be an Integer holding its position; a missing tag would
                // fail on unboxing.
                int position=(Integer)view.getTag();
                selectedId=columns.get(position).getId();
                // Rebinds all rows so the old check mark clears and the new one appears.
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
