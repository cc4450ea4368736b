/*
 * Lets the user build a new magazine: a name, a note, tags, one of twelve colours, up to three
 * co-authors, up to five columns and an optional background image. A background is picked from the
 * album, the camera or default images, passed through ClipActivity, and then uploaded in two
 * steps: the app server issues an upload token and key, and UploadManager pushes the file to
 * storage. uploadMook checks the text fields, offers the no-background dialog when bgUrl is still
 * null, and otherwise calls upLoad to submit everything. Network callbacks report back through
 * sendMessage and MyHandler, so view changes run on the handler's thread.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import bean.User;

import com.orange.garlalor.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import db.UserDao;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import utils.ColorUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.ColumnView;
import widget.SimpleCircleIconImageView;
import widget.SimpleImageViewCreate;

/**
 * Holds all form state in fields; onCreate must run findViews, setAction and init in that order,
 * because the later two attach listeners to views the first one finds.
 */
public class CreateMookActivity extends BaseActivity {

    /**
     * Avatar slots for the three optional co-authors; clicking one opens MyAttentionUserActivity
     * and the chosen user fills the matching authorN field.
     */
    private SimpleCircleIconImageView addAuthor1, addAuthor2, addAuthor3;
    private View photoView, cameraView, cancelView;
    /**
     * Local file path from FileUtil.getImgPath("image"); the camera writes its photo here and
     * ClipActivity later reads it.
     */
    private String pic;
    private SimpleImageViewCreate mookBg;
    private Dialog dialog;
    private Dialog loadingDialog;
    private ColumnView columnView;
    private View deleteView1, deleteView2, deleteView3;
    private EditText nameEditText, noteEditText, labelEditText;
    /**
     * Public URL of the uploaded background; it is null until an upload finishes, and a null value
     * makes uploadMook show noBgDialog.
     */
    private String bgUrl;
    /**
     * Null means the slot is empty; all three are passed to uploadMagazine as they are, including
     * null values.
     */
    private User author1, author2, author3;
    /**
     * Read from the edit texts in uploadMook and read again by upLoad, so upLoad depends on
     * uploadMook having run first.
     */
    private String name;
    private String note;
    private String tags;
    /**
     * Tag string of the selected colour swatch; it starts as ColorUtil.COLOR1 and is replaced on
     * each swatch click.
     */
    private String color;
    private View left;
    private ImageView mookBgLabel;
    /**
     * Confirms leaving the screen: exitLeft finishes without saving and exitRight submits.
     */
    private Dialog exitDialog;
    private View exitLeft, exitRight;
    private View right;
    // 七牛上传管理
    private UploadManager uploadManager;
    /**
     * Created with the activity on the main thread, so its messages are handled on the main
     * looper.
     */
    private MyHandler handler = new MyHandler(this);

    // <editor-fold desc="Override">
    /**
     * Override
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the layout before findViews, because findViews looks up views from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_magazine);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        // The dialogs are created first because several later lookups call findViewById on a
        // dialog instead of on the activity.
        addColumnDialog = DialogUtil.createAddColumnDialog(this);
        addColumnCancel = addColumnDialog.findViewById(R.id.tv_cancel);
        addColumnSure = addColumnDialog.findViewById(R.id.tv_sure);
        addColumnEditText = (EditText) addColumnDialog.findViewById(R.id.et_add_column);
        left = findViewById(R.id.iv_create_mook_left);
        dialog = DialogUtil.showBgDialog(this);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        noBgDialog = DialogUtil.createNoBgDialog(this);
        exitDialog = DialogUtil.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        right = findViewById(R.id.tv_create_mook);
        uploadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView = noBgDialog.findViewById(R.id.tv_dialog_cancel);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        defaultView = dialog.findViewById(R.id.tv_dialog_default);
        mookBg = (SimpleImageViewCreate) findViewById(R.id.iv_create_mook_bg);
        nameEditText = (EditText) findViewById(R.id.et_create_mook_name);
        noteEditText = (EditText) findViewById(R.id.et_create_mook_note);
        labelEditText = (EditText) findViewById(R.id.et_create_mook_label);
        mookBgLabel = (ImageView) findViewById(R.id.iv_create_mook_bg_label);
        color1 = (ImageView) findViewById(R.id.iv_create_main_color1);
        color2 = (ImageView) findViewById(R.id.iv_create_main_color2);
        color3 = (ImageView) findViewById(R.id.iv_create_main_color3);
        color4 = (ImageView) findViewById(R.id.iv_create_main_color4);
        color5 = (ImageView) findViewById(R.id.iv_create_main_color5);
        color6 = (ImageView) findViewById(R.id.iv_create_main_color6);
        color7 = (ImageView) findViewById(R.id.iv_create_main_color7);
        color8 = (ImageView) findViewById(R.id.iv_create_main_color8);
        color9 = (ImageView) findViewById(R.id.iv_create_main_color9);
        color10 = (ImageView) findViewById(R.id.iv_create_main_color10);
        color11 = (ImageView) findViewById(R.id.iv_create_main_color11);
        color12 = (ImageView) findViewById(R.id.iv_create_main_color12);
        // All twelve swatches share one listener, which tells them apart by view id and reads the
        // chosen colour from the view tag set below.
        color1.setOnClickListener(listener);
        color2.setOnClickListener(listener);
        color3.setOnClickListener(listener);
        color4.setOnClickListener(listener);
        color5.setOnClickListener(listener);
        color6.setOnClickListener(listener);
        color7.setOnClickListener(listener);
        color8.setOnClickListener(listener);
        color9.setOnClickListener(listener);
        color10.setOnClickListener(listener);
        color11.setOnClickListener(listener);
        color12.setOnClickListener(listener);
        // Each tag holds the ColorUtil string that the listener copies into color, so a tag must
        // always be a String.
        color1.setTag(ColorUtil.COLOR1);
        color2.setTag(ColorUtil.COLOR2);
        color3.setTag(ColorUtil.COLOR3);
        color4.setTag(ColorUtil.COLOR4);
        color5.setTag(ColorUtil.COLOR5);
        color6.setTag(ColorUtil.COLOR6);
        color7.setTag(ColorUtil.COLOR7);
        color8.setTag(ColorUtil.COLOR8);
        color9.setTag(ColorUtil.COLOR9);
        color10.setTag(ColorUtil.COLOR10);
        color11.setTag(ColorUtil.COLOR11);
        color12.setTag(ColorUtil.COLOR12);
        addAuthor1 = (SimpleCircleIconImageView) findViewById(R.id.iv_add_editor1);
        addAuthor2 = (SimpleCircleIconImageView) findViewById(R.id.iv_add_editor2);
        addAuthor3 = (SimpleCircleIconImageView) findViewById(R.id.iv_add_editor3);
        deleteView1 = findViewById(R.id.tv_create_magazine_delete1);
        deleteView2 = findViewById(R.id.tv_create_magazine_delete2);
        deleteView3 = findViewById(R.id.tv_create_magazine_delete3);
        // Default colour used when the user never taps a swatch.
        color = ColorUtil.COLOR1;
        columnView = (ColumnView) findViewById(R.id.cv_create_magazine);
    }

    @Override
    public void setAction() {
        // The back arrow only opens the confirmation dialog; the activity does not finish here.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.show();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMook();
            }
        });
        exitLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Dismisses before submitting so the dialog does not sit over the loading dialog that
        // upLoad shows.
        exitRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                uploadMook();
            }
        });
        // Hides the on-screen back arrow when MeizuUtil.hasSmartBar is set; the hardware back key
        // still reaches onKeyDown.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // Computed once, so every camera shot overwrites the same file.
        pic = FileUtil.getImgPath("image");
        uploadManager = new UploadManager();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateMookActivity.this, AlbumActivity.class);
                // Request codes: 11 for the album, 10 for the camera, 15 for default images, 21
                // for authors and 12 for clipping. onActivityResult mostly branches on resultCode,
                // not on these values.
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // EXTRA_OUTPUT makes the camera save the full image to pic, so no bitmap comes
                // back in the result intent; request 10 then clips pic.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateMookActivity.this, DefaultImageActivity.class);
                startActivityForResult(intent, 15);
                dialog.dismiss();
            }
        });
        mookBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the background image reopens the same source-choice dialog.
                dialog.show();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBgDialog.dismiss();
                // Submits with bgUrl still null, so the magazine is created without a background.
                upLoad();
            }
        });
        noBgDialogCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBgDialog.dismiss();
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBgDialog.dismiss();
                // Sends the user back to the source choice instead of submitting.
                dialog.show();
            }
        });
        addAuthor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which slot is waiting for a result, because all three slots share
                // request code 21; onActivityResult reads author to decide where the returned user
                // goes.
                author = 1;
                Intent intent = new Intent(CreateMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        addAuthor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                author = 2;
                Intent intent = new Intent(CreateMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        addAuthor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                author = 3;
                Intent intent = new Intent(CreateMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        deleteView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the placeholder icon and clears the user, so uploadMook sends null for
                // this slot.
                addAuthor1.setImageResource(R.mipmap.add_editor);
                author1 = null;
                deleteView1.setVisibility(View.INVISIBLE);
            }
        });
        deleteView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAuthor2.setImageResource(R.mipmap.add_editor);
                author2 = null;
                deleteView2.setVisibility(View.INVISIBLE);
            }
        });
        deleteView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAuthor3.setImageResource(R.mipmap.add_editor);
                author3 = null;
                deleteView3.setVisibility(View.INVISIBLE);
            }
        });
        columnView.setTextBackground(R.drawable.bg_create_magazine_column);
        columnView.setAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Limits the list to five columns: at five or more a toast appears instead of the
                // input dialog.
                if (columnView.getContentList().size() >= 5) {
                    Toast.makeText(CreateMookActivity.this, "最多只能添加5个栏目!", Toast.LENGTH_SHORT).show();
                } else {
                    addColumnDialog.show();
                }
            }
        });
        addColumnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addColumnDialog.dismiss();
            }
        });
        addColumnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the limit again on confirm; if the list is already full, the click does
                // nothing and the dialog stays open.
                if (columnView.getContentList().size() < 5) {
                    String text = addColumnEditText.getText().toString();
                    if (StringUtil.stringNotNullAndEmpty(text)) {
                        columnView.addTextView(text);
                        addColumnDialog.dismiss();
                        // Clears the input only after a successful add, so a rejected empty name
                        // keeps the dialog open with its text.
                        addColumnEditText.setText("");
                    } else {
                        Toast.makeText(CreateMookActivity.this, "栏目名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        columnView.setRemoveClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on ColumnView putting an Integer tag on each remove view; any other tag
                // type would throw ClassCastException.
                int i = (int) view.getTag();
                columnView.removeColumn(i);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown;
        // The back key is taken only when none of the checked dialogs is showing; in that case the
        // exit dialog opens and false is returned, so the default back handling does not finish
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !dialog.isShowing() && !noBgDialog.isShowing() && !dialog.isShowing() && !exitDialog.isShowing()) {
            exitDialog.show();
            isKeyDown = false;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 15 carries the chosen default image under "di", which is sent to ClipActivity;
        // every clip request passes the same 0.74 value under "CPo".
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CPo", 0.74);
            intent.putExtra("CP", url);
            startActivityForResult(intent, 12);
        } else if (resultCode == 14) {
            String bg = data.getStringExtra("cl");
            sendImage(bg);
        } else if (resultCode == 12) {
            String url = data.getStringExtra("Rp");
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CP", url);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CP", pic);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        } else if (resultCode == 21) {
            switch (author) {
                case 1:
                    author1 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor1, author1.getAvatar());
                    deleteView1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    author2 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor2, author2.getAvatar());
                    deleteView2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    author3 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor3, author3.getAvatar());
                    deleteView3.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="Network">
    /**
     * Network
     */
    private void sendImage(String fileName) {
        // An empty or null path posts an error at once; an existing file starts the two-step
        // upload, and a path whose file does not exist posts no message.
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", UserDao.LOGIN_USER);
                // The key sent to the server is built from the current time and the file name, so
                // two uploads of the same file ask for different keys.
                final String key = StringUtil.getUploadKey(System.currentTimeMillis() + fileName);
                map.put("key", key);
                loadingDialog.show();
                // The first step asks the app server for an upload token; the reply must have a
                // data object with qiniuToken and key, or the catch posts an error.
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String fileKey = resultJson.getJSONObject("data").getString("key");
                            // Uploads under the key the server returned, not the locally built
                            // key; the key passed to complete() is then used to build bgUrl.
                            uploadManager.put(file, fileKey, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A null response means the upload failed; on success message
                                    // 1 shows the new image and hides the placeholder label.
                                    if (response != null) {
                                        bgUrl = "https://images.example/" + key;
                                        sendMessage(1, null);
                                    } else {
                                        sendMessage(0, "上传图片失败");
                                    }
                                }
                            }, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(0, "上传图片失败");
                        }
                    }
                });
            }
        } else {
            sendMessage(0, "上传图片失败");
        }
    }

    private void uploadMook() {
        name = nameEditText.getText().toString();
        note = noteEditText.getText().toString();
        tags = labelEditText.getText().toString();
        // Name and note are required and tags are optional; equalsIgnoreCase("") is true only for
        // an empty string, so text made only of spaces passes.
        if (name.equalsIgnoreCase("") || note.equalsIgnoreCase("")) {
            Toast.makeText(this, R.string.magazine_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no background, the user chooses whether to submit anyway or pick an image.
        if (bgUrl == null) {
            noBgDialog.show();
        } else {
            upLoad();
        }
    }

    private void upLoad() {
        // Columns are read at submit time, so changes made while noBgDialog is open are included.
        String columns = columnView.getContentListString();
        loadingDialog.show();
        // The "0" first argument is passed as it stands; bgUrl may be null here when the user
        // skipped the background.
        HttpUtil.uploadMagazine("0", bgUrl, name, note, color, tags, author1, author2, author3, columns, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // Code 0 counts as success and posts a success toast before finishing; any
                    // other code shows the server's msg as an error.
                    if (code == 0) {
                        sendMessage(2, msg);
                        finish();
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    // Covers unparsable replies, such as a null or non-JSON resultString, by
                    // showing the connection-error string.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                    e.printStackTrace();
                }
            }
        });
    }

    // </editor-fold>

    // <editor-fold desc="Handler">
    /**
     * Handler
     */
    private void sendMessage(int what, Object o) {
        // Message.obtain reuses pooled messages; what selects the branch in MyHandler and obj
        // carries an optional toast text.
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<CreateMookActivity> reference;

        MyHandler(CreateMookActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // After the activity is collected, get() returns null; the next field access
                // throws, and the outer catch prints the exception instead of crashing.
                CreateMookActivity activity = reference.get();
                // Every sender passes a String or null, so this cast is valid for all current
                // message codes.
                String msgString = (String) msg.obj;
                // 0 shows an error and closes loading, 1 shows the uploaded background, and 2
                // shows a success toast.
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        activity.loadingDialog.dismiss();
                        break;
                    // Runs only after a successful storage upload, when bgUrl has just been set.
                    case 1:
                        ImageUtil.setImage(activity.mookBg, activity.bgUrl);
                        activity.loadingDialog.dismiss();
                        activity.mookBgLabel.setVisibility(View.GONE);
                        break;
                    case 2:
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Listener">

    /**
     * Listener
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets every swatch to its normal image first, so only one swatch looks pressed
            // after the switch.
            color1.setImageResource(R.drawable.bg_color_label1);
            color2.setImageResource(R.drawable.bg_color_label2);
            color3.setImageResource(R.drawable.bg_color_label3);
            color4.setImageResource(R.drawable.bg_color_label4);
            color5.setImageResource(R.drawable.bg_color_label5);
            color6.setImageResource(R.drawable.bg_color_label6);
            color7.setImageResource(R.drawable.bg_color_label7);
            color8.setImageResource(R.drawable.bg_color_label8);
            color9.setImageResource(R.drawable.bg_color_label9);
            color10.setImageResource(R.drawable.bg_color_label10);
            color11.setImageResource(R.drawable.bg_color_label11);
            color12.setImageResource(R.drawable.bg_color_label12);
            // Highlights the clicked swatch and gives the name field the matching colour resource.
            switch (view.getId()) {
                case R.id.iv_create_main_color1:
                    color1.setImageResource(R.drawable.bg_color_label1_press);
                    nameEditText.setBackgroundResource(R.color.color1);
                    break;
                case R.id.iv_create_main_color2:
                    color2.setImageResource(R.drawable.bg_color_label2_press);
                    nameEditText.setBackgroundResource(R.color.color2);
                    break;
                case R.id.iv_create_main_color3:
                    color3.setImageResource(R.drawable.bg_color_label3_press);
                    nameEditText.setBackgroundResource(R.color.color3);
                    break;
                case R.id.iv_create_main_color4:
                    color4.setImageResource(R.drawable.bg_color_label4_press);
                    nameEditText.setBackgroundResource(R.color.color4);
                    break;
                case R.id.iv_create_main_color5:
                    color5.setImageResource(R.drawable.bg_color_label5_press);
                    nameEditText.setBackgroundResource(R.color.color5);
                    break;
                case R.id.iv_create_main_color6:
                    color6.setImageResource(R.drawable.bg_color_label6_press);
                    nameEditText.setBackgroundResource(R.color.color6);
                    break;
                case R.id.iv_create_main_color7:
                    color7.setImageResource(R.drawable.bg_color_label7_press);
                    nameEditText.setBackgroundResource(R.color.color7);
                    break;
                case R.id.iv_create_main_color8:
                    color8.setImageResource(R.drawable.bg_color_label8_press);
                    nameEditText.setBackgroundResource(R.color.color8);
                    break;
                case R.id.iv_create_main_color9:
                    color9.setImageResource(R.drawable.bg_color_label9_press);
                    nameEditText.setBackgroundResource(R.color.color9);
                    break;
                case R.id.iv_create_main_color10:
                    color10.setImageResource(R.drawable.bg_color_label10_press);
                    nameEditText.setBackgroundResource(R.color.color10);
                    break;
                case R.id.iv_create_main_color11:
                    color11.setImageResource(R.drawable.bg_color_label11_press);
                    nameEditText.setBackgroundResource(R.color.color11);
                    break;
                case R.id.iv_create_main_color12:
                    color12.setImageResource(R.drawable.bg_color_label12_press);
                    nameEditText.setBackgroundResource(R.color.color12);
                    break;
                default:
                    break;
            }
            // Reads the colour from the tag and not from the switch, so the id cases only affect
            // how things look.
            color = (String) view.getTag();
        }
    };
    // </editor-fold>
    private ImageView color1, color2, color3, color4, color5, color6, color7, color8, color9, color10, color11, color12;
    /**
     * Shown when the user submits without a background; uploadView submits anyway and addView
     * reopens the image-source dialog.
     */
    private Dialog noBgDialog;
    private View uploadView, addView, noBgDialogCancelView;
    /**
     * Opens DefaultImageActivity, whose result comes back with result code 15.
     */
    private View defaultView;
    private EditText addColumnEditText;
    private View addColumnCancel, addColumnSure;
    /**
     * Input dialog for new column names; addColumnSure adds a name only if it is non-empty and
     * fewer than five columns exist.
     */
    private Dialog addColumnDialog;
    /**
     * Author slot 1, 2 or 3 waiting for the result of request 21; any other value makes
     * onActivityResult ignore the returned user.
     */
    private int author;

}
