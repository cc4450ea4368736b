/*
 * Creates a new magazine, or edits the one passed in as the serializable intent extra "M". It
 * collects a cover image, a name, a description, column names and editors, then hands them to the
 * presenter. The activity acts as the presenter's view: clicks and picker results go to the
 * presenter, which calls back methods such as bindMagazine, onInputSubmit, addEditor, removeEditor
 * and setCoverUrl to update the screen. Dialogs are built once in initView and reused. A single
 * input dialog serves both adding and renaming columns, switched by isEditing and editIndex.
 * Editors live in the editors list and are drawn into four fixed slots by refreshEditors.
 */
package com.orange.maichong.pages.createoreditmagazinepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Column;
import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.CreateMagazineBinding;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateOrEditMagazineActivity extends BaseActivity implements MagazineEditContract.View2, View.OnClickListener {

    private CreateMagazineBinding binding;

    /**
     * Path the camera writes to; set in initListener and read back when the camera returns with
     * request code 10.
     */
    private String imagePath;
    private MagazineEditContract.Presenter presenter;
    private Dialog pickDialog;
    private View dialogCancelView;
    private View cameraView;
    private View photoView;
    private View defaultView;
    /**
     * Cover image address last given to setCoverUrl; passed to the presenter on submit.
     */
    private String coverUrl;
    private Dialog successDialog;
    private View successCancelView;
    private Dialog inputDialog;
    private View inputSureView;
    private EditText inputEdit;
    private View inputCancelView;
    /**
     * Together with isEditing, this chooses what the input dialog's confirm does: isEditing false
     * adds a column, true renames the column at editIndex.
     */
    private int editIndex;
    private boolean isEditing = false;
    private TextView editTitleView;
    /**
     * The column label being renamed; onInputSubmit sets its text directly.
     */
    private TextView editingTextView;
    private List<User> editors; //作者列表

    private Dialog deleteDialog;
    private View deleteCancelView;
    private View deleteSureView;

    /**
     * Editor slot, 0 to 3, whose delete view was tapped; onDeleteConfirm uses it to pick the
     * editor to delete.
     */
    private int selectedEditorIndex;
    private Dialog editorDeleteDialog;
    private View editorDeleteCancelView;
    private View editorDeleteSureView;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((MagazineEditContract.Presenter) presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_magazine);
        binding.setClick(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // Column-name dialog shared by add and rename; editTitleView switches its title between
        // the two modes.
        inputDialog = DialogUtils.createAddColumnDialog(this);
        inputCancelView = inputDialog.findViewById(R.id.tv_cancel);
        inputSureView = inputDialog.findViewById(R.id.tv_sure);
        inputEdit = (EditText) inputDialog.findViewById(R.id.et_add_column);
        editTitleView = (TextView) inputDialog.findViewById(R.id.tv_edit_name_title);
        editors = new ArrayList<>();

        pickDialog = DialogUtils.showBgDialog(this);
        dialogCancelView = pickDialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = pickDialog.findViewById(R.id.tv_dialog_camera);
        photoView = pickDialog.findViewById(R.id.tv_dialog_photo);
        defaultView = pickDialog.findViewById(R.id.tv_dialog_default);
        dialogCancelView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        defaultView.setOnClickListener(this);
        photoView.setOnClickListener(this);

        successDialog = DialogUtils.createSuccessDialog(this);
        successCancelView = successDialog.findViewById(R.id.tv_cancel);
        successCancelView.setOnClickListener(view -> dismissSuccessDialog(view));
        // Any dismissal of the success dialog, by its cancel view or otherwise, finishes the
        // activity.
        successDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));

        // deleteDialog confirms removing an editor, while editorDeleteDialog below confirms
        // removing a column; see onDeleteConfirm and onEditorDeleteConfirm.
        deleteDialog = DialogUtils.createDeleteDialog(this);
        deleteCancelView = deleteDialog.findViewById(R.id.tv_cancel);
        deleteSureView = deleteDialog.findViewById(R.id.tv_sure);

        editorDeleteDialog = DialogUtils.createRemoveDialog(this);
        editorDeleteCancelView = editorDeleteDialog.findViewById(R.id.tv_cancel);
        editorDeleteSureView = editorDeleteDialog.findViewById(R.id.tv_sure);

    }

    final void dismissSuccessDialog(View view) {
        successDialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        MookApi mook = (MookApi) getIntent().getSerializableExtra("M");
        presenter = new MagazineEditPresenter(mook, this);
        // Computed once and reused, so the camera launch and the camera result refer to the same
        // file.
        imagePath = FileUtil.getImgPath("image");
        binding.columnView.setAddClick(view -> onAddColumnClick(view));
        inputCancelView.setOnClickListener(view -> onInputCancel(view));
        inputSureView.setOnClickListener(view -> onInputConfirm(view));
        binding.columnView.setRemoveClick(view -> onRemoveEditor(view));
        binding.nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters remaining out of 10: a 3-character name shows 7.
                binding.nameCount.setText(10 - s.length() + "");
            }
        });

        binding.descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same countdown for the description, out of 120.
                binding.descCount.setText(120 - s.length() + "");
            }
        });

        binding.columnView.setUpdateClick(view -> onEditEditor(view));
        // Placeholder column, so a new magazine starts with one entry. bindMagazine removes it at
        // index 0 before adding the magazine's own columns.
        binding.columnView.addItem("默认栏目");
        binding.scrollView.setListener((l, t, oldl, oldt) -> onScrollChanged(l, t, oldl, oldt));
        deleteCancelView.setOnClickListener(view -> onDeleteCancel(view));
        deleteSureView.setOnClickListener(view -> onDeleteConfirm(view));
        editorDeleteCancelView.setOnClickListener(view -> onEditorDeleteCancel(view));
        editorDeleteSureView.setOnClickListener(view -> onEditorDeleteConfirm(view));
    }

    final void onAddColumnClick(View view) {
        // Refuses to add once five columns are listed.
        if (binding.columnView.getContentList().size() >= 5) {
            Toast.makeText(this, "最多只能添加5个栏目!", Toast.LENGTH_SHORT).show();
        } else {
            // Switches to add mode and clears any text left over from a previous rename.
            isEditing = false;
            editTitleView.setText(R.string.dialog_add_column);
            inputEdit.setText("");
            inputDialog.show();
            // wait for the dialog to show before opening the keyboard
            new Handler().postDelayed(() -> showKeyboard(), 200L);
        }
    }

    final void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, 0);
    }

    final void onInputCancel(View view) {
        inputDialog.dismiss();
    }

    /**
     * Only routes the text to the presenter and does not close the dialog. onInputSubmit closes it
     * once the name is non-empty.
     */
    private void onInputConfirm(View view) {
        String column = inputEdit.getText().toString();
        if (isEditing) {
            presenter.updateColumn(column, editIndex);
        } else {
            presenter.addColumn(column);
        }
    }

    /**
     * Handles the column view's remove click: asks the presenter to confirm deleting the column
     * whose index is in the clicked view's tag.
     */
    private void onRemoveEditor(View view) {
        int index = (int) view.getTag();
        presenter.confirmDeleteColumn(index);
    }

    /**
     * Handles the column view's update click. It opens the input dialog in rename mode, prefilled
     * with the clicked label and the cursor at its end. It keeps the label so onInputSubmit can
     * change it in place.
     */
    private void onEditEditor(View view) {
        editTitleView.setText("修改栏目");
        editIndex = (int) view.getTag();
        isEditing = true;
        inputEdit.setText(((TextView) view).getText());
        if (((TextView) view).getText() != null) {
            inputEdit.setSelection(((TextView) view).getText().length());
        }
        inputDialog.show();
        editingTextView = (TextView) view;
    }

    private void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The top bar stays hidden for the first 100 units of vertical scroll: t of 99 hides it, t
        // of 100 shows it.
        if (t < 100) {
            binding.topBar.setVisibility(View.GONE);
        } else {
            binding.topBar.setVisibility(View.VISIBLE);
        }
    }

    private void onDeleteCancel(View view) {
        deleteDialog.dismiss();
    }

    /**
     * Deletes the editor in the slot that onClick's delete case recorded in selectedEditorIndex.
     */
    private void onDeleteConfirm(View view) {
        deleteDialog.dismiss();
        presenter.deleteEditor(editors.get(selectedEditorIndex), selectedEditorIndex);
    }

    private void onEditorDeleteCancel(View view) {
        editorDeleteDialog.dismiss();
    }

    private void onEditorDeleteConfirm(View view) {
        // The index comes from the tag set in showEditorDeleteDialog, so that call must come
        // before this confirm.
        int index = (int) view.getTag();
        presenter.deleteColumn(index);
        editorDeleteDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter binds the magazine on the first resume only, so a return from a picker
        // keeps the user's unsaved edits.
        presenter.loadMagazine();
    }

    @Override
    public void bindMagazine(MookApi mook) {
        binding.setMook(mook);
        // The description is optional. The cursor moves to the end only for texts shorter than 119
        // characters; a 50-character description puts it at 50.
        if (mook.getDesc() != null) {
            binding.descEdit.setText(mook.getDesc());
            if (mook.getDesc().length() < 119) {
                binding.descEdit.setSelection(mook.getDesc().length());
            }
        }
        // Drops the placeholder column added in initListener before listing the magazine's
        // columns.
        binding.columnView.removeItem(0);
        for (Column col : mook.getColumnList()) {
            binding.columnView.addItem(col.getTitle());
        }
        // Switches the screen to edit mode: the button reads 修改 and the name can no longer be
        // changed.
        binding.tvCreate.setText("修改");
        binding.nameEdit.setEnabled(false);
        setCoverUrl(mook.getBgsrc());
    }

    @Override
    public void addEditor(User au) {
        editors.add(au);
        refreshEditors();
    }

    @Override

    public void removeEditor(int index) {
        // Removes by position, so later editors shift one slot left when the slots are redrawn.
        editors.remove(index);
        refreshEditors();
    }

    @Override
    public void showDeleteDialog() {
        deleteDialog.show();
    }

    @Override
    public void onInputSubmit(String column) {
        if (!TextUtils.isEmpty(column)) {
            if (isEditing) {
                // Removing and then inserting at editIndex replaces the name while keeping column
                // order; the label kept by onEditEditor is then set directly.
                binding.columnView.getContentList().remove(editIndex);
                binding.columnView.getContentList().add(editIndex, column);
                editingTextView.setText(column);
            } else {
                binding.columnView.addItem(column);
            }
            // On success the keyboard is hidden, the dialog closed and the field cleared. An empty
            // name only shows an error and leaves the dialog open.
            InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            inputDialog.dismiss();
            inputEdit.setText("");
        } else {
            ToastUtil.getToastError("栏目名称不能为空", this);
        }
    }

    @Override
    public void removeContent(int index) {
        binding.columnView.removeItem(index);
    }

    @Override
    public void showEditorDeleteDialog(int editorIndex) {
        // Stores the index on the confirm view so onEditorDeleteConfirm can read it back.
        editorDeleteSureView.setTag(editorIndex);
        editorDeleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the codes. Result 15 passes the "di" extra as an image, and 14 passes the
        // "cl" extra as a link. Request 43 with RESULT_OK resolves the returned URI to a file
        // path. Request 10 with RESULT_OK uses the camera path. Result 21 delivers a User under
        // "au". Results 15, 14 and 21 are handled that way whatever the request code.
        if (resultCode == 15) {
            String intro = data.getStringExtra("di");
            presenter.onImagePicked(intro);
        } else if (resultCode == 14) {
            String contract = data.getStringExtra("cl");
            presenter.onLinkPicked(contract);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 43) {
            String path = ImageUtil.getPath(this, data.getData());
            presenter.onImagePicked(path);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            presenter.onImagePicked(imagePath);
        } else if (resultCode == 21) {
            User au = (User) data.getSerializableExtra("au");
            // A user already in one of the first four editor positions is not forwarded, so the
            // same editor is not picked twice.
            if (!isEditorExists(au)) {
                presenter.onEditorPicked(au);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set_bg:
            case R.id.bg_image:
                pickDialog.show();
                break; //显示设置背景的对话框
            // Each avatar opens the editor picker only when it is the first empty slot. With 2
            // editors, only avatar3 reacts; tapping avatar1 or avatar2 does nothing.
            case R.id.avatar1:
                if (editors.size() == 0) {
                    presenter.pickEditor(editors);
                }
                break; //添加一个编辑
            case R.id.delete_editor1:
                // The slot index is saved for onDeleteConfirm before the presenter is asked to
                // confirm.
                selectedEditorIndex = 0;
                presenter.confirmDeleteEditor(0);
                break;
            case R.id.avatar2:
                if (editors.size() == 1) {
                    presenter.pickEditor(editors);
                }
                break;
            case R.id.delete_editor2:
                selectedEditorIndex = 1;
                presenter.confirmDeleteEditor(1);
                break;
            case R.id.avatar3:
                if (editors.size() == 2) {
                    presenter.pickEditor(editors);
                }
                break;
            case R.id.delete_editor3:
                selectedEditorIndex = 2;
                presenter.confirmDeleteEditor(2);
                break;
            case R.id.avatar4:
                if (editors.size() == 3) {
                    presenter.pickEditor(editors);
                }
                break;
            case R.id.delete_editor4:
                selectedEditorIndex = 3;
                presenter.confirmDeleteEditor(3);
                break;
            case R.id.tv_create:
                // Sends the current cover address, the name, the description, the column names
                // joined into one string, and the editor list.
                presenter.submit(coverUrl, binding.nameEdit.getText().toString(), binding.descEdit.getText().toString(),
                        binding.columnView.getContentListString(), editors);
                break; //创建
            case R.id.tv_dialog_cancel:
                pickDialog.dismiss();
                break; //取消
            // The camera is given imagePath, which onActivityResult reads back on request 10.
            case R.id.tv_dialog_camera:
                //调用系统相机
                IntentUtils.openCamera(this, imagePath);
                pickDialog.dismiss();
                break;
            // The album result arrives as a URI under request 43 and is converted to a path there.
            case R.id.tv_dialog_photo:
                //选择照片
                IntentUtils.openAlbum(this);
                pickDialog.dismiss();
                break;
            case R.id.tv_dialog_default:
                //设置为默认背景
                presenter.useDefaultBackground();
                pickDialog.dismiss();
                break;
        }
    }

    public void bindPresenter(MagazineEditContract.Presenter presenter) {
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        // Kept for submit. The cover view is made visible before the image is loaded into it.
        this.coverUrl = coverUrl;
        binding.bgImage.setVisibility(View.VISIBLE);
        ImageUtil.setImage(binding.bgImage, coverUrl);
    }

    @Override
    public void showSuccessDialog(MookApi mook) {
        // The result code 38 carries the saved magazine under "M". It is set before the dialog
        // shows, because dismissing that dialog finishes the activity.
        Intent intent = new Intent();
        intent.putExtra("M", mook);
        setResult(38, intent);
        successDialog.show();
    }

    @Override
    public void setEditors(List<User> editors) {
        // A null list is ignored. Otherwise the list is kept by reference, so later addEditor and
        // removeEditor calls change that same list.
        if (editors != null) {
            this.editors = editors;
            refreshEditors();
        }
    }

    /**
     * Compares ids with the first four editors only, and a null user counts as absent. For editors
     * with ids a and b, a picked user with id b returns true at the second check.
     */
    private boolean isEditorExists(User au) {
        if (au != null) {
            if (editors != null && editors.size() > 0 && editors.get(0).getId().equals(au.getId())) {
                return true;
            }
            if (editors != null && editors.size() > 1 && editors.get(1).getId().equals(au.getId())) {
                return true;
            }
            if (editors != null && editors.size() > 2 && editors.get(2).getId().equals(au.getId())) {
                return true;
            }
            if (editors != null && editors.size() > 3 && editors.get(3).getId().equals(au.getId())) {
                return true;
            }
        }
        return false;
    }

    //刷新编辑列表
    @Override
    public void refreshEditors() {
        // Each slot shows its editor when one exists. The slot right after the last editor shows a
        // placeholder head and 作者名 without a delete view, and later slots are INVISIBLE so they
        // keep their space. With 2 editors, slots 1 and 2 are filled, slot 3 is the placeholder
        // and slot 4 is hidden. Slot 1 is never hidden.
        if (editors.size() > 0) {
            ImageUtil.setImage(binding.avatar1, editors.get(0).getAvatar());
            binding.deleteEditor1.setVisibility(View.VISIBLE);
            binding.editorLayout1.setVisibility(View.VISIBLE);
            binding.editorName1.setText(editors.get(0).getNickname());
        } else {
            binding.avatar1.setImageResource(R.mipmap.icon_head);
            binding.editorLayout1.setVisibility(View.VISIBLE);
            binding.deleteEditor1.setVisibility(View.GONE);
            binding.editorName1.setText("作者名");
        }
        if (editors.size() > 1) {
            ImageUtil.setImage(binding.avatar2, editors.get(1).getAvatar());
            binding.deleteEditor2.setVisibility(View.VISIBLE);
            binding.editorLayout2.setVisibility(View.VISIBLE);
            binding.editorName2.setText(editors.get(1).getNickname());
        } else if (editors.size() == 1) {
            binding.avatar2.setImageResource(R.mipmap.icon_head);
            binding.deleteEditor2.setVisibility(View.GONE);
            binding.editorLayout2.setVisibility(View.VISIBLE);
            binding.editorName2.setText("作者名");
        } else {
            binding.editorLayout2.setVisibility(View.INVISIBLE);
        }

        if (editors.size() > 2) {
            ImageUtil.setImage(binding.avatar3, editors.get(2).getAvatar());
            binding.editorLayout3.setVisibility(View.VISIBLE);
            binding.deleteEditor3.setVisibility(View.VISIBLE);
            binding.editorName3.setText(editors.get(2).getNickname());
        } else if (editors.size() == 2) {
            binding.avatar3.setImageResource(R.mipmap.icon_head);
            binding.deleteEditor3.setVisibility(View.GONE);
            binding.editorLayout3.setVisibility(View.VISIBLE);
            binding.editorName3.setText("作者名");
        } else {
            binding.editorLayout3.setVisibility(View.INVISIBLE);
        }

        if (editors.size() > 3) {
            ImageUtil.setImage(binding.avatar4, editors.get(3).getAvatar());
            binding.editorLayout4.setVisibility(View.VISIBLE);
            binding.deleteEditor4.setVisibility(View.VISIBLE);
            binding.editorName4.setText(editors.get(3).getNickname());
        } else if (editors.size() == 3) {
            binding.editorLayout4.setVisibility(View.VISIBLE);
            binding.avatar4.setImageResource(R.mipmap.icon_head);
            binding.deleteEditor4.setVisibility(View.GONE);
            binding.editorName4.setText("作者名");
        } else {
            binding.editorLayout4.setVisibility(View.INVISIBLE);
        }
    }

}
