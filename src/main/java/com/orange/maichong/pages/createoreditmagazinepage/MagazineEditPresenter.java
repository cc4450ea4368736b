/*
 * Backs the create-or-edit magazine form: a null MookApi means a new magazine, otherwise its
 * fields and editors fill the form once. Columns and editors live in the view, which this
 * presenter forwards to; editors, default backgrounds and cropped images come from other screens
 * started for a result. submit checks the required fields, joins the editor ids and either creates
 * the magazine, recording it as the user's own, or updates the existing one.
 */
package com.orange.maichong.pages.createoreditmagazinepage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.orange.maichong.bean.MookApi;
import com.orange.maichong.bean.User;
import com.orange.maichong.pages.authorsearchpage.AuthorSearchActivity;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.ToastUtil;

/**
 * Keeps the form's rules (the magazine's name and intro are needed), cuts and uploads the
 * background, finds editors through the author search and saves the magazine on the server.
 */
public class MagazineEditPresenter implements MagazineEditContract.Presenter {

    /**
     * The background's height over its width, the shape the picture is cut to.
     */
    static final double COVER_PROPORTION = 0.74;

    private final MookApi mook;
    private final MagazineEditContract.View2 view;
    private final Activity activity;
    /**
     * Guards loadMagazine so later calls leave the form as it is.
     */
    private boolean loaded;

    public MagazineEditPresenter(MookApi mook, MagazineEditContract.View2 view) {
        this.mook = mook;
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void loadMagazine() {
        if (loaded) {
            return;
        }
        loaded = true;
        // A new magazine only gets its editor list refreshed.
        if (mook == null) {
            view.refreshEditors();
            return;
        }
        view.bindMagazine(mook);
        List<User> editors = new ArrayList<>();
        for (User user : mook.getAuthorList()) {
            // Authors whose status is "1" are left out; every other author is shown as an editor.
            if (!"1".equals(user.getAuthorStatus())) {
                editors.add(user);
            }
        }
        view.setEditors(editors);
    }

    @Override
    public void addColumn(String column) {
        view.onInputSubmit(column.trim());
    }

    @Override
    public void updateColumn(String column, int index) {
        view.onInputSubmit(column.trim());
    }

    @Override
    public void confirmDeleteColumn(int index) {
        view.showEditorDeleteDialog(index);
    }

    @Override
    public void deleteColumn(int index) {
        view.removeContent(index);
    }

    @Override
    public void pickEditor(List<User> editors) {
        Intent intent = new Intent(activity, AuthorSearchActivity.class);
        // The current editors go along as an ArrayList extra; the result comes back to the
        // activity under request code 21.
        intent.putExtra("au", new ArrayList<>(editors));
        activity.startActivityForResult(intent, 21);
    }

    @Override
    public void onEditorPicked(User au) {
        view.addEditor(au);
    }

    @Override
    public void confirmDeleteEditor(int index) {
        view.showDeleteDialog();
    }

    @Override
    public void deleteEditor(User au, int index) {
        view.removeEditor(index);
    }

    @Override
    public void useDefaultBackground() {
        Intent intent = new Intent();
        // Started by class name; its result arrives under request code 15.
        intent.setClassName(activity, "com.orange.maichong.pages.defaultimagepage.DefaultImageActivity");
        activity.startActivityForResult(intent, 15);
    }

    @Override
    public void onImagePicked(String path) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.orange.maichong.pages.clippage.ClipActivity");
        intent.putExtra("CP", path);
        // The crop screen gets the picture path and the ratio 0.74, so a crop 1000 pixels wide is
        // 740 pixels high.
        intent.putExtra("CPo", COVER_PROPORTION);
        activity.startActivityForResult(intent, 12);
    }

    @Override
    public void onLinkPicked(String path) {
        // A missing or empty path stops here, before any token is requested.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.getToastError("上传图片失败", activity);
            return;
        }
        // The server's answer supplies both the storage key and the upload token; the same key
        // then forms the cover address.
        ApiClient.request(activity, ApiClient.service.getUploadToken(UserSession.TOKEN, null), data ->
                new UploadManager().put(new File(path), data.getString("key"), data.getString("token"),
                        (key, info, response) -> {
                            // A null response in the upload callback counts as failure.
                            if (response != null) {
                                view.setCoverUrl("https://images.example/" + key);
                            } else {
                                ToastUtil.getToastError("上传图片失败", activity);
                            }
                        }, null), null);
    }

    @Override
    public void submit(String coverUrl, String name, String desc, String columns, List<User> editors) {
        // name and desc must be non-null since trim is called on them; whitespace-only values are
        // rejected.
        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(desc.trim())) {
            ToastUtil.getToastError("杂志名称和简介不能为空", activity);
            return;
        }
        List<String> ids = new ArrayList<>();
        for (User editor : editors) {
            ids.add(editor.getId());
        }
        // Editor ids go as one comma-joined string, for example "a1,b2".
        String editorIds = TextUtils.join(",", ids);
        if (mook == null) {
            ApiClient.request(activity, ApiClient.service.createMook(UserSession.TOKEN, name.trim(), desc, coverUrl,
                    columns, editorIds), data -> {
                MookApi created = data.toJavaObject(MookApi.class);
                // The new id is recorded as the user's own magazine before the success dialog
                // shows it.
                UserSession.addOwnMook(created.getId());
                view.showSuccessDialog(created);
            }, null);
        } else {
            ApiClient.request(activity, ApiClient.service.updateMook(UserSession.TOKEN, mook.getId(), desc, coverUrl,
                    columns, editorIds), data -> view.showSuccessDialog(data.toJavaObject(MookApi.class)), null);
        }
    }
}
