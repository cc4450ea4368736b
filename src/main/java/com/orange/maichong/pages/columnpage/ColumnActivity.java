/*
 * Lets the user pick one column from a list and save it, or create a new column through a dialog,
 * while a presenter loads, adds and saves columns. onCreate builds the dialog, then the toolbar,
 * then the presenter, the list and the dialog buttons. The presenter is restarted on every resume
 * and answers through showColumns, setSelectedId and onColumnAdded. The selected id and the
 * columns list are shared between the click handler and the adapter, which compares each row's id
 * with the selection to pick its check icon.
 */
package com.orange.maichong.pages.columnpage;

import android.app.Dialog;
import android.content.Context;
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
import com.orange.maichong.databinding.ActivityColumnBinding;
import com.orange.maichong.databinding.ItemColumnBinding;
import com.orange.maichong.util.DialogUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class ColumnActivity extends BaseActivity implements View.OnClickListener, ColumnContract.ColumnView {
    private ActivityColumnBinding binding;
    private String selectedId;
    private List<Column> columns;
    private ColumnContract.ColumnPresenter presenter;
    /**
     * Read from the "tag" extra with a default of 0; only the value 1 lets the first row offer the
     * add button.
     */
    private int mode;
    private Dialog addDialog;
    private View cancelView;
    private EditText columnEditText;
    private View sureView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        binding = DataBindingUtil.setContentView(this, R.layout.activity_column);
        // Routes clicks from the activity layout to onClick below.
        binding.setClick(this);
        // initView has to run before initListener, because initListener attaches click handlers to
        // the dialog views that initView looks up.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        addDialog= DialogUtils.createAddColumnDialog(this);
        cancelView=addDialog.findViewById(R.id.tv_cancel);
        sureView = addDialog.findViewById(R.id.tv_sure);
        columnEditText = (EditText) addDialog.findViewById(R.id.et_add_column);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // Starts with an empty list so getItemCount has something to count before the presenter's
        // first showColumns call.
        columns=new ArrayList<>();
        
        String MC = getIntent().getStringExtra("M");
        String ST = getIntent().getStringExtra("a");
        // The "M" and "a" extras are handed to the presenter as they are, and are null when the
        // intent lacks them.
        presenter = new ColumnPresenterImpl(MC, ST, this);
        
        mode = getIntent().getIntExtra("tag", 0);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        binding.recyclerView.setAdapter(adapter);

        // The dialog's buttons get their own handlers, so the dialog's sure button adds a column
        // rather than going through onClick.
        cancelView.setOnClickListener(this::dismissDialog);
        sureView.setOnClickListener(this::onAddClick);
    }


    private void dismissDialog(View v) {
        addDialog.dismiss();
    }


    private void onAddClick(View v) {
        String name = columnEditText.getText().toString();
        // An empty name only shows a toast and leaves the dialog open; any other text, even spaces
        // alone, goes to the presenter.
        if (!TextUtils.isEmpty(name)) {
            presenter.addColumn(name);
        } else
            Toast.makeText(ColumnActivity.this, "栏目名称不能为空", Toast.LENGTH_SHORT).show();

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to the screen starts the
        // presenter again.
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Nothing is saved until a row has been tapped or the presenter has set a
                // selection.
                if (TextUtils.isEmpty(selectedId)) {
                    ToastUtil.getToastError("请选择栏目", this);
                } else {
                    presenter.saveColumn(selectedId);
                }
                break;

            case R.id.add_button:
                addDialog.show();

                break;
            case R.id.item_layout:
                // Relies on the row view's tag holding its position as an Integer; a full refresh
                // redraws every icon so the old check mark clears.
                int position = (Integer) v.getTag();
                selectedId = columns.get(position).getId();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private class ColumnHolder extends RecyclerView.ViewHolder {
        ItemColumnBinding binding;

        public ColumnHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.itemLayout.setOnClickListener(ColumnActivity.this);
            binding.addButton.setOnClickListener(ColumnActivity.this);
        }
    }

    private RecyclerView.Adapter<ColumnHolder> adapter = new RecyclerView.Adapter<ColumnHolder>() {
        @Override
        public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ColumnActivity.this).inflate(R.layout.item_column, parent, false);
            return new ColumnHolder(view);
        }

        @Override
        public void onBindViewHolder(ColumnHolder holder, int position) {
            holder.binding.setPosition(position);
            holder.binding.setColumn(columns.get(position));
            // E.g. with selectedId "7", only the row whose column id is "7" shows select_checked
            // and every other row shows select_normal.
            if (columns.get(position).getId().equals(selectedId))
                holder.binding.selectIcon.setImageResource(R.mipmap.select_checked);
            else
                holder.binding.selectIcon.setImageResource(R.mipmap.select_normal);

            // the add entry is only offered on the first row while fewer than 5 columns exist
            if (columns.size() < 5 && (position == 0) && mode == 1) {
                holder.binding.addButton.setVisibility(View.VISIBLE);
            } else
                holder.binding.addButton.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return columns.size();
        }
    };

    @Override
    public void showColumns(List<Column> columns) {
        // Replaces the list reference, so onColumnAdded later appends to the list the presenter
        // handed over.
        this.columns = columns;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedId(String id) {
        selectedId = id;
    }

    @Override
    public void onColumnAdded(Column column) {
        // Closes and clears the dialog, appends the new column as the last row, then hides the
        // keyboard that was open for typing.
        addDialog.dismiss();
        columnEditText.setText("");
        columns.add(column);
        adapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) columnEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(columnEditText.getWindowToken(), 0);
    }

    public void setPresenter(ColumnContract.ColumnPresenter presenter) {
        
    }

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((ColumnContract.ColumnPresenter)presenter);
    }
}
