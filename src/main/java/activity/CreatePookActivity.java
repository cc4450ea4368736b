/*
 * Lets the user create a book from a name, a note, optional tags, one of twelve colour swatches
 * and an optional background image, then submits it to the server. onCreate must run findViews,
 * setAction and init in that order, because the later two attach listeners to views and dialogs
 * that findViews looks up. A background image is picked through a chooser dialog: it comes from
 * the camera, an album screen or a default-image screen, then goes through ClipActivity. sendImage
 * then uploads the clipped file with UploadManager and stores the resulting address in bgUrl.
 * Network callbacks never touch views directly; they post numbered messages to MyHandler, which
 * shows toasts, closes the loading dialog and shows the uploaded background.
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

import com.orange.garlalor.R;
import com.orange.maichong.pages.clippage.ClipActivity;
import com.orange.maichong.pages.defaultimagepage.DefaultImageActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import db.UserDao;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import utils.ColorUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.SimpleImageViewCreate;

public class CreatePookActivity extends BaseActivity {

    /**
     * Created while the activity is being constructed, so it is bound to that thread's looper;
     * every callback below routes UI changes through it via sendMessage.
     */
    private MyHandler handler = new MyHandler(this);
    private View cancelView;
    private View uploadView;
    private View addView;
    private View left;
    private View right;
    private View exitLeft;
    private View exitRight;
    private View cameraView;
    private View photoView;
    private View defaultView;
    private View noBgDialogCancelView;
    /**
     * Tapping this view opens the image-source dialog; once an upload succeeds, the image at bgUrl
     * is loaded into it.
     */
    private SimpleImageViewCreate bookBg;
    /**
     * Hint overlay on the background area; it is hidden only after a background upload succeeds.
     */
    private ImageView bookBgLabel;
    private EditText nameEditText;
    private EditText noteEditText;
    private EditText labelEditText;
    private Dialog exitDialog;
    private Dialog dialog;
    private Dialog noBgDialog;
    private Dialog loadingDialog;
    /**
     * Fixed file path from FileUtil; the camera writes its photo here, and the camera branch of
     * onActivityResult hands this same path to ClipActivity.
     */
    private String pic;
    /**
     * Stays null until an upload completes; uploadBook uses null to decide whether to show
     * noBgDialog before submitting.
     */
    private String bgUrl;
    private ImageView color1;
    private ImageView color2;
    private ImageView color3;
    private ImageView color4;
    private ImageView color5;
    private ImageView color6;
    private ImageView color7;
    private ImageView color8;
    private ImageView color9;
    private ImageView color10;
    private ImageView color11;
    private ImageView color12;
    /**
     * Tag value of the selected swatch, sent to the server as the book colour; findViews starts it
     * at ColorUtil.COLOR1.
     */
    private String color;
    /**
     * name, note and tags are copied from the edit texts in uploadBook so that upLoad, which may
     * run later from a dialog button, sends the values read at that check.
     */
    private String name;
    private String note;
    private String tags;
    /**
     * Built in init, so sendImage must not run before init.
     */
    private UploadManager uploadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_book);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_create_book_left);
        // All four dialogs are created here first, because their child views are looked up on the
        // dialog objects in the lines that follow.
        dialog = DialogUtils.showBgDialog(this);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        noBgDialog = DialogUtils.createNoBgDialog(this);
        exitDialog = DialogUtils.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        right = findViewById(R.id.tv_create_book);
        uploadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView = noBgDialog.findViewById(R.id.tv_dialog_cancel);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        defaultView = dialog.findViewById(R.id.tv_dialog_default);
        bookBg = (SimpleImageViewCreate) findViewById(R.id.iv_create_mook_bg);
        nameEditText = (EditText) findViewById(R.id.et_create_book_name);
        noteEditText = (EditText) findViewById(R.id.et_create_book_note);
        labelEditText = (EditText) findViewById(R.id.et_create_mook_label);
        bookBgLabel = (ImageView) findViewById(R.id.iv_create_mook_bg_label);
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

        // Each swatch carries its ColorUtil value as a view tag, so the shared listener can read
        // the colour from the clicked view instead of mapping ids to values.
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

        // Initial colour if the user never taps a swatch.
        color = ColorUtil.COLOR1;
    }

    /**
     * Shared by all twelve swatches: it clears every highlight, marks the clicked swatch and tints
     * the name field, so exactly one swatch shows as pressed after each click.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every icon is reset first; otherwise the previously pressed swatch would stay
            // highlighted alongside the new one.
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
            switch (v.getId()) {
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
            // Read from the tag set in findViews, e.g. tapping color3 stores ColorUtil.COLOR3.
            color = (String) v.getTag();
        }
    };

    @Override
    public void setAction() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-left view asks before leaving instead of closing right away.
                exitDialog.show();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadBook();
            }
        });
        exitLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The exit choice closes the screen without submitting anything.
                finish();
            }
        });
        exitRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The save choice goes through the same validation as the create button, so empty
                // fields still block it.
                uploadBook();
            }
        });
        // When MeizuUtil.hasSmartBar is set, the left view is made invisible but still keeps its
        // space in the layout.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * get the image file path from clipActy and get token used for upload the img
     *
     * @param fileName file path
     */
    private void sendImage(String fileName) {
        // Empty or null paths report an upload failure through message 0.
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", UserDao.getToken(this));
                // The key is derived from the current time plus the path, so uploading the same
                // file twice gives different input to getUploadKey.
                String key = StringUtil.getUploadKey(System.currentTimeMillis() + fileName);
                map.put("key", key);
                // The loading dialog is closed by MyHandler on message 0 or 1, which each outcome
                // below sends.
                loadingDialog.show();
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            // The server reply must hold data.qiniuToken and data.key; a missing
                            // field throws and is reported as an upload failure by the catch.
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String fileKey = resultJson.getJSONObject("data").getString("key");
                            // The file is sent under the server-issued key and token; the
                            // completion handler receives the stored key.
                            uploadManager.put(file, fileKey, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A null response counts as failure; on success bgUrl is set
                                    // to a fixed address prefix plus the stored key before message
                                    // 1 tells the handler to display it.
                                    if (response != null) {
                                        bgUrl = "https://cdn.example/" + key;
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

    @Override
    public void init() {
        // Must happen before any image upload, since sendImage's callback uses this manager.
        uploadManager = new UploadManager();
        // This path is shared between the camera intent and the clip step, so both refer to the
        // same file.
        pic = FileUtil.getImgPath("image");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreatePookActivity.this, AlbumActivity.class);
                // Request code 11; the result is handled in onActivityResult by its result code.
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera app to write the photo to pic rather than return a thumbnail, so
                // the full image can be clipped afterwards.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreatePookActivity.this, DefaultImageActivity.class);
                // The default-image screen's choice comes back with result code 15 and the chosen
                // address under the extra "di".
                startActivityForResult(intent, 15);
                dialog.dismiss();
            }
        });
        bookBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBgDialog.dismiss();
                // Lets the user submit without a background, in which case bgUrl is still null
                // when upLoad sends it.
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
                // Swaps the no-background prompt for the image-source chooser so the user can add
                // one first.
                dialog.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back opens the exit dialog only when none of the dialogs is showing; otherwise the key
        // goes to the default handling, which closes an open dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(dialog.isShowing() || noBgDialog.isShowing() || dialog.isShowing() || exitDialog.isShowing())) {
            exitDialog.show();
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are chosen by result code first; only the camera branch also checks the request
        // code, and it must see RESULT_OK.
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            Intent intent = new Intent(this, ClipActivity.class);
            // Every branch that opens ClipActivity passes the same 0.74 under "CPo", with the
            // image path or address under "CP", and requests code 12.
            intent.putExtra("CPo", 0.74);
            intent.putExtra("CP", url);
            startActivityForResult(intent, 12);
        } else if (resultCode == 14) {
            //获取图像文件路径
            String bg = data.getStringExtra("cl");
            // Result code 14 carries the clipped file path under "cl", which is uploaded as the
            // background.
            sendImage(bg);
        } else if (resultCode == 12) {
            // Result code 12 carries an image path under "Rp", which is sent on to ClipActivity.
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
        }
    }

    private void uploadBook() {
        name = nameEditText.getText().toString();
        note = noteEditText.getText().toString();
        tags = labelEditText.getText().toString();
        // Name and note are both required; tags may be empty. Either missing shows err_book_name
        // and nothing is sent.
        if (name.equalsIgnoreCase("") || note.equalsIgnoreCase("")) {
            Toast.makeText(this, R.string.err_book_name, Toast.LENGTH_SHORT).show();
        } else {
            // Without an uploaded background the user must choose in noBgDialog: upload anyway,
            // add a background or cancel.
            if (bgUrl == null) {
                noBgDialog.show();
            } else {
                upLoad();
            }
        }
    }

    private void upLoad() {
        loadingDialog.show();
        // Sends the current bgUrl (null if skipped), the literal "0", the captured name, note and
        // tags, and the selected colour tag.
        HttpUtil.updateBook(bgUrl, "0", name, note, color, tags, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    // A server code of 0 means success: the server message is shown as a success
                    // toast and the screen is finished; any other code shows the server message as
                    // an error.
                    if (code == 0) {
                        sendMessage(2, msg);
                        finish();
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unparseable or missing reply fields fall back to the generic connect_err
                    // message.
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Wraps a code and payload in a pooled Message; what 0 is an error toast, 1 shows the uploaded
     * background and 2 is a success toast, with obj holding the toast text or null.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity in memory;
     * if it has been collected, get() returns null and the resulting exception is caught and
     * printed.
     */
    private static class MyHandler extends Handler {
        WeakReference<CreatePookActivity> reference;

        MyHandler(CreatePookActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final CreatePookActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    // Errors also close the loading dialog, since both upload paths show it before
                    // their request.
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        activity.loadingDialog.dismiss();
                        break;
                    // Runs after a successful image upload: loads bgUrl into the background view
                    // and hides the hint overlay.
                    case 1:
                        activity.loadingDialog.dismiss();
                        ImageUtil.setImage(activity.bookBg, activity.bgUrl);
                        activity.bookBgLabel.setVisibility(View.GONE);
                        break;
                    // Case 2 does not close the loading dialog; upLoad already dismissed it when
                    // its response arrived.
                    case 2:
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
