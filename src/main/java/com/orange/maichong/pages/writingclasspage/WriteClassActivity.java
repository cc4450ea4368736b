/*
 * Lets the user pick one article class from a list, create new classes through an input dialog,
 * and move an article to drafts. Each action goes to a ClassSelectPresenter, and the results come
 * back through the ClassSelectView callbacks. onCreate sets up the toolbar, then builds both
 * dialogs, then reads the intent extras and wires the list, so initView must run before
 * initListener attaches listeners to the dialog buttons. Classes are reloaded on every onResume
 * and arrive in showClasses. The adapter reads the shared classes, selectedClassId and
 * checkedIndex fields when binding, and row clicks update those fields and rebind the affected
 * rows.
 */
package com.orange.maichong.pages.writingclasspage;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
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
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.databinding.ActivityArticleLabelBinding;
import com.orange.maichong.databinding.ItemArticleClassBinding;
import com.orange.maichong.util.DialogUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class WriteClassActivity extends BaseActivity
        implements View.OnClickListener, ClassSelectContract.ClassSelectView {

    private List<ArticleClass> classes;
    private ClassSelectContract.ClassSelectPresenter presenter;
    private String selectedClassName;
    private boolean canAddClass;
    /**
     * Id of the chosen class, taken from the "li" extra (0 when absent); onBindViewHolder compares
     * it with each row's id to decide which row gets the checked icon.
     */
    private int selectedClassId;
    private String articleId;
    private Dialog addDialog;
    private View addDialogCancel;
    private View addDialogSure;
    private EditText addClassInput;
    private Dialog moveDraftDialog;
    private View moveDraftCancel;
    private View moveDraftSure;
    /**
     * Adapter position of the row last drawn as checked; it is set while binding and on row
     * clicks, so the previously checked row can be rebound when the choice moves.
     */
    private int checkedIndex;

    private ActivityArticleLabelBinding binding;

    @Override
    public void setPresenter(ClassSelectContract.ClassSelectPresenter presenter) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,
                R.layout.activity_article_label);
        binding.setClick(this);
        // The order matters: initView creates the add dialog, whose buttons initListener
        // dereferences, so swapping these calls would fail on null views.
        initData();
        initView();
        initListener();
    }

    @Override
    public void initView() {
        addDialog = DialogUtils.createInputDialog(WriteClassActivity.this);
        addDialogCancel = addDialog.findViewById(R.id.tv_cancel);
        addDialogSure = addDialog.findViewById(R.id.tv_sure);
        addClassInput = (EditText) addDialog.findViewById(R.id.et_dialog);

        moveDraftDialog = DialogUtils.createMoveToDraftDialog(this);
        moveDraftCancel = moveDraftDialog.findViewById(R.id.tv_cancel);
        moveDraftSure = moveDraftDialog.findViewById(R.id.tv_sure);

        // The move-to-draft buttons get their own listeners, so the tv_sure and tv_cancel cases in
        // onClick only ever handle the add dialog's buttons, which share those ids.
        moveDraftCancel.setOnClickListener(this::onMoveDraftCancel);
        moveDraftSure.setOnClickListener(this::onMoveDraftConfirm);
    }

    private void onMoveDraftCancel(final View v) {
        moveDraftDialog.dismiss();
    }

    private void onMoveDraftConfirm(final View v) {
        moveDraftDialog.dismiss();
        // The presenter reports success through onMovedToDraft, which finishes the activity.
        presenter.moveToDraft(articleId);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // Extras used here: "li" is the preselected id, "EC" enables the move-to-draft row, "a" is
        // the article id passed to moveToDraft, and "ln" is the preselected name.
        selectedClassId = getIntent().getIntExtra("li", 0);
        canAddClass = getIntent().getBooleanExtra("EC", false);
        articleId = getIntent().getStringExtra("a");
        presenter = new ClassSelectPresenterImpl(this);
        // The list starts empty, so getItemCount returns 0 until the presenter calls showClasses.
        classes = new ArrayList<>();
        selectedClassName = getIntent().getStringExtra("ln");
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        addDialogSure.setOnClickListener(this);
        addDialogCancel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list each time the screen returns to the foreground,
        // not only on first start.
        presenter.loadClasses();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_label:
                // Saves the current selection; if no row was tapped, this is still the id and name
                // from the extras.
                presenter.saveClass(selectedClassId, selectedClassName);
                break;
            case R.id.tv_sure:
                // The input is trimmed first, so whitespace-only text counts as empty; a toast is
                // shown and the dialog stays open.
                if (!TextUtils.isEmpty(addClassInput.getText().toString().trim())) {
                    addDialog.dismiss();
                    // The input is not cleared here; addClass clears it once the presenter returns
                    // the created class.
                    presenter.createClass(addClassInput.getText().toString().trim());
                } else {
                    Toast.makeText(WriteClassActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_cancel:
                addClassInput.setText("");
                addDialog.dismiss();
                break;
            case R.id.ll_add:
                addDialog.show();
                // The 100 ms delay lets the dialog attach its EditText before showSoftInput asks
                // for the keyboard.
                new Handler().postDelayed(this::showKeyboard, 100);
                break;
            case R.id.rv_class:
                // The tag holds the row's adapter position. Both the old and the new checked rows
                // are rebound, so moving from row 2 to row 5 redraws row 2 unchecked and row 5
                // checked.
                int tag_i = (int) v.getTag();
                selectedClassId = classes.get(tag_i).getId();
                selectedClassName = classes.get(tag_i).getName();
                adapter.notifyItemChanged(checkedIndex);
                adapter.notifyItemChanged(tag_i);
                checkedIndex = tag_i;
                break;
            case R.id.rl_move_to_draft:
                moveDraftDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 显示输入法
     */
    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                addClassInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addClassInput, 0);
    }

    @Override
    public void showClasses(List<ArticleClass> classes) {
        // Replaces the list reference instead of copying, and rebinds every row.
        this.classes = classes;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addClass(ArticleClass articleClass) {
        classes.add(articleClass);
        addClassInput.setText("");
        adapter.notifyItemInserted(classes.size() - 1);
        // The add entry shows on row 0 only while there are fewer than 14 classes; when an insert
        // brings the count to exactly 14, row 0 is rebound to hide it.
        if (classes.size() == 14){
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onMovedToDraft() {
        ToastUtil.getToastSuccess("移动到草稿成功", this);
        setResult(89);
        finish();
    }

    private RecyclerView.Adapter<WriteClassActivity.ArticleClassViewHolder> adapter = new RecyclerView.Adapter<WriteClassActivity.ArticleClassViewHolder>() {
        @Override
        public WriteClassActivity.ArticleClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(WriteClassActivity.this).inflate(R.layout.item_article_class, parent, false);
            return new ArticleClassViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WriteClassActivity.ArticleClassViewHolder holder, int position) {
            if (position == 0 && classes.size()<14) {
                holder.binding.llAdd.setVisibility(View.VISIBLE);
            } else {
                holder.binding.llAdd.setVisibility(View.GONE);
            }
            holder.binding.setArticleClass(classes.get(position));
            holder.binding.setPosition(position);
            if (classes.get(position).getId() == selectedClassId) {
                checkedIndex = position;
                holder.binding.ivSelect.setImageResource(R.mipmap.select_checked);
            } else {
                holder.binding.ivSelect.setImageResource(R.mipmap.select_normal);
            }
            // The move-to-draft entry appears only on the last row, when "EC" was true and the
            // "cmd" extra is false or absent.
            if (position == classes.size() - 1 && canAddClass && !getIntent().getBooleanExtra("cmd", false)) {
                holder.binding.rlMoveToDraft.setVisibility(View.VISIBLE);
            } else {
                holder.binding.rlMoveToDraft.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }
    };


    private class ArticleClassViewHolder extends RecyclerView.ViewHolder {
        ItemArticleClassBinding binding;

        public ArticleClassViewHolder(View itemView) {
            super(itemView);
            binding= DataBindingUtil.bind(itemView);
            // Each row sends its clicks to the activity's onClick, which tells rows apart by view
            // id.
            binding.setClick(WriteClassActivity.this);
        }
    }
}
