/*
 * Edits an existing book passed in as a serialized PookApi under the intent extra "p". The form is
 * pre-filled with title, description, tags, color and background, and the user can save changes or
 * stop the book through HttpUtil. A new background goes from the camera, album or default-image
 * picker to ClipActivity, then through a token request and a Qiniu upload in sendImage. Network
 * callbacks report through sendMessage to MyHandler, which shows errors, displays the uploaded
 * background or closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import bean.PookApi;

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
import utils.SchemeUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.SimpleImageViewCreate;

/**
 * Holds the form's views, the dialogs that drive background choice, exit and stop, and the edited
 * values that uploadBook collects. bgUrl, color and hashMap are shared between the picker results,
 * the swatch listener and the save request.
 */
public class EditPookActivity extends BaseActivity {

    private View left;
    private TextView right;

    /**
     * Background-source dialog with camera, album, default-image and cancel entries. It opens when
     * the background is tapped or from the no-background prompt's add entry.
     */
    private Dialog dialog;
    private Dialog loadingDialog;
    /**
     * Shown by uploadBook when bgUrl is null. Its upload entry saves without a background, and its
     * add entry switches to dialog.
     */
    private Dialog noBgDialog;
    private Dialog exitDialog;
    /**
     * Confirmation shown before stopBook runs; its sure entry triggers the request and its cancel
     * entry only closes it.
     */
    private Dialog stopDialog;

    private View uploadView;
    private View addView;
    private View noBgDialogCancelView;

    private View cancelView;
    private View cameraView;
    private View photoView;
    private View defaultView;

    private View exitLeft;
    private View exitRight;

    private EditText nameEditText;
    private EditText noteEditText;
    private EditText labelEditText;

    private SimpleImageViewCreate bookBg;
    private ImageView bookBgLabel;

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

    private View stopBook;
    private View stopCancel;
    private View stopSure;

    /**
     * File path the camera intent writes its photo to. The camera branch of onActivityResult hands
     * this same path to ClipActivity.
     */
    private String pic;

    /**
     * Background location; null means none, which makes uploadBook ask through noBgDialog before
     * saving. It is filled from the book in initBook and from the clip result, and it is replaced
     * with the uploaded address in sendImage.
     */
    private String bgUrl;
    private String name;
    /**
     * Color value sent with the save; it comes from the book in initColor or from a swatch's tag
     * in the click listener.
     */
    private String color;
    private String note;
    private String tags;

    private UploadManager uploadManager;
    /**
     * Query parameters parsed from the book's link; upLoad reads its "id" entry as the id of the
     * book to update.
     */
    private HashMap<String, Object> hashMap;
    /**
     * Created together with the activity, so it is bound to the main thread's looper; network
     * callbacks post their UI work through it via sendMessage.
     */
    private MyHandler handler = new MyHandler(this);
    private PookApi pookApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_book);
        // The order matters: setAction and init attach listeners to views and dialogs created by
        // findViews, and initBook reads the PookApi that init loads.
        findViews();
        setAction();
        init();
        initBook();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_create_book_left);
        // Each dialog is built up front so its child views can be looked up now and wired in
        // setAction and init.
        dialog = DialogUtils.showBgDialog(this);
        loadingDialog = DialogUtils.createLoadingDialog(this);
        noBgDialog = DialogUtils.createNoBgDialog(this);
        exitDialog = DialogUtils.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        right = (TextView) findViewById(R.id.tv_create_book);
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

        // All twelve swatches share one listener, which tells them apart by view id.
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

        stopBook = findViewById(R.id.tv_book_stop);
        // The stop entry is made visible on this editing screen; tapping it asks for confirmation
        // through stopDialog first.
        stopBook.setVisibility(View.VISIBLE);
        stopDialog = DialogUtils.createStopDialog(this);
        stopCancel = stopDialog.findViewById(R.id.tv_dialog_cancel);
        stopSure = stopDialog.findViewById(R.id.tv_dialog_sure);
    }

    // Resets all color swatches, highlights the clicked one and remembers its color tag
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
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
            // Only the clicked swatch gets its pressed image, and the name field takes the
            // matching color as its background. For example, tapping swatch 3 leaves swatches 1, 2
            // and 4 to 12 in their normal image.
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
            // The tag is the ColorUtil constant set in init, so a click stores that constant
            // exactly as spelled. initColor, by contrast, keeps the book's string as given.
            color = (String) v.getTag();
        }
    };

    @Override
    public void setAction() {

        // The back arrow never leaves directly; it only opens exitDialog, whose entries either
        // discard or save.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.show();
            }
        });

        right.setText(getResources().getString(R.string.save));
        // Save runs the same validation path as the exit dialog's save entry.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uploadBook();
            }
        });
        exitLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        exitRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                uploadBook();
            }
        });
        // With MeizuUtil.hasSmartBar set, the arrow is hidden but keeps its layout space; the back
        // key still reaches exitDialog through onKeyDown.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {

        // Computed once, so every camera request in this activity instance writes to this same
        // path.
        pic = FileUtil.getImgPath("image");
        uploadManager = new UploadManager();
        // The book being edited, read from the extra "p". Its link is parsed here, and its other
        // fields fill the form in initBook.
        pookApi = (PookApi) getIntent().getSerializableExtra("p");
        String link = pookApi.getLink();
        // The map's "id" entry becomes the book id that upLoad sends to updateBook.
        hashMap = SchemeUtil.getUrlMap(link);

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPookActivity.this,
                        AlbumActivity.class);
                // The request codes here are 11 for the album, 10 for the camera and 15 for
                // default images. onActivityResult branches mostly on the result code instead, and
                // only its camera branch checks the request code.
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent getImageByCamera = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                // EXTRA_OUTPUT makes the camera write the full image to pic instead of returning
                // it in the result intent. That is why the camera branch in onActivityResult reads
                // pic and ignores data.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });

        defaultView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPookActivity.this,
                        DefaultImageActivity.class);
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
                // Saves without a background: upLoad runs with bgUrl still null.
                noBgDialog.dismiss();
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
                // Switches from the prompt to the source picker so the user can add a background
                // first.
                noBgDialog.dismiss();
                dialog.show();
            }
        });

        // Each tag carries the ColorUtil value its swatch stands for; the shared listener copies
        // it into color on click.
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

        stopBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopDialog.show();
            }
        });

        stopCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopDialog.dismiss();
            }
        });

        stopSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts, so only the loading dialog
                // remains up while it runs.
                stopDialog.dismiss();
                stopBook();
            }
        });
    }

    /**
     * Asks the server to stop the book by its PookApi id. A JSON reply with code 0 posts message
     * 2, which toasts, sets result 19 and finishes. Any other code posts message 0 with the
     * server's msg. Because "msg" is read before the code is checked, a reply without "msg" goes
     * to the catch, even with code 0, and posts connect_err instead.
     */
    private void stopBook() {
        loadingDialog.show();
        HttpUtil.stopMagazine(pookApi.getId(), new HttpUtil.HttpRespond() {

            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                // Dismissed before parsing, so the loading dialog closes on every reply, including
                // malformed ones.
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        sendMessage(2, null);
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0,
                            getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Copies the book's title, description, tags and color into the form. bgUrl takes the book's
     * value as is: an empty string is still non-null, so uploadBook later saves without the
     * no-background prompt, while null triggers it. Only a non-empty value is loaded into bookBg
     * and hides the placeholder label.
     */
    private void initBook() {
        if (pookApi != null) {
            nameEditText.setText(pookApi.getTitle());
            noteEditText.setText(pookApi.getDesc());
            initColor(pookApi.getColor());
            labelEditText.setText(pookApi.getTags());
            bgUrl = pookApi.getBgsrc();
            if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
                ImageUtil.setImage(bookBg, bgUrl);
                bookBgLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches the book's color against the twelve ColorUtil constants, ignoring case, and
     * highlights the first match. For example, a value equal to COLOR3 apart from case presses
     * swatch 3 and gives the name field color3. If nothing matches, including null, no swatch is
     * highlighted, but the value is still stored in color and sent unchanged on save.
     */
    private void initColor(String color) {
        if (ColorUtil.COLOR1.equalsIgnoreCase(color)) {
            color1.setImageResource(R.drawable.bg_color_label1_press);
            nameEditText.setBackgroundResource(R.color.color1);
        } else if (ColorUtil.COLOR2.equalsIgnoreCase(color)) {
            color2.setImageResource(R.drawable.bg_color_label2_press);
            nameEditText.setBackgroundResource(R.color.color2);
        } else if (ColorUtil.COLOR3.equalsIgnoreCase(color)) {
            color3.setImageResource(R.drawable.bg_color_label3_press);
            nameEditText.setBackgroundResource(R.color.color3);
        } else if (ColorUtil.COLOR4.equalsIgnoreCase(color)) {
            color4.setImageResource(R.drawable.bg_color_label4_press);
            nameEditText.setBackgroundResource(R.color.color4);
        } else if (ColorUtil.COLOR5.equalsIgnoreCase(color)) {
            color5.setImageResource(R.drawable.bg_color_label5_press);
            nameEditText.setBackgroundResource(R.color.color5);
        } else if (ColorUtil.COLOR6.equalsIgnoreCase(color)) {
            color6.setImageResource(R.drawable.bg_color_label6_press);
            nameEditText.setBackgroundResource(R.color.color6);
        } else if (ColorUtil.COLOR7.equalsIgnoreCase(color)) {
            color7.setImageResource(R.drawable.bg_color_label7_press);
            nameEditText.setBackgroundResource(R.color.color7);
        } else if (ColorUtil.COLOR8.equalsIgnoreCase(color)) {
            color8.setImageResource(R.drawable.bg_color_label8_press);
            nameEditText.setBackgroundResource(R.color.color8);
        } else if (ColorUtil.COLOR9.equalsIgnoreCase(color)) {
            color9.setImageResource(R.drawable.bg_color_label9_press);
            nameEditText.setBackgroundResource(R.color.color9);
        } else if (ColorUtil.COLOR10.equalsIgnoreCase(color)) {
            color10.setImageResource(R.drawable.bg_color_label10_press);
            nameEditText.setBackgroundResource(R.color.color10);
        } else if (ColorUtil.COLOR11.equalsIgnoreCase(color)) {
            color11.setImageResource(R.drawable.bg_color_label11_press);
            nameEditText.setBackgroundResource(R.color.color11);
        } else if (ColorUtil.COLOR12.equalsIgnoreCase(color)) {
            color12.setImageResource(R.drawable.bg_color_label12_press);
            nameEditText.setBackgroundResource(R.color.color12);
        }
        this.color = color;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no dialog open, back shows exitDialog and returns early without delegating to
            // super. While any of these dialogs is showing, the key goes to super.
            if (!dialog.isShowing() && !noBgDialog.isShowing()
                    && !dialog.isShowing() && !exitDialog.isShowing()) {
                exitDialog.show();
                return value;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code that the returning screen sets. A code of 15 carries a
        // chosen default image under "di", and 12 carries a picked image under "Rp"; both are sent
        // to ClipActivity. A code of 14 carries the clipped file under "cl", which is uploaded.
        // Clip requests use request code 12, so they come back through this same method.
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            Intent intent = new Intent(this, ClipActivity.class);
            // Every clip request in this method passes the same "CPo" value, 0.74, together with
            // the image path under "CP".
            intent.putExtra("CPo", 0.74);
            intent.putExtra("CP", url);
            startActivityForResult(intent, 12);
        } else if (resultCode == 14) {
            // This is a local file path. sendImage uploads the file, and on success it replaces
            // bgUrl with the address built from the upload key.
            bgUrl = data.getStringExtra("cl");
            sendImage(bgUrl);
        } else if (resultCode == 12) {
            String url = data.getStringExtra("Rp");
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CP", url);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        } else if (requestCode == 10
                && resultCode == android.app.Activity.RESULT_OK) {
            // Camera result: the photo is already at pic because of EXTRA_OUTPUT, so data is not
            // read.
            Intent intent = new Intent(this, ClipActivity.class);
            intent.putExtra("CP", pic);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Uploads a local image in two steps. HttpUtil.sendImage, called with a generated key, returns
     * an upload token and file key under data.qiniuToken and data.key, and UploadManager.put then
     * sends the file with them. A non-null response sets bgUrl to a fixed image host plus the
     * returned key and posts message 1. A null response, a parse error or an empty fileName posts
     * message 0 with a fixed failure text. A non-empty name whose file does not exist posts
     * nothing and shows no loading dialog.
     */
    private void sendImage(String fileName) {
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                final HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("token", UserDao.getToken(this));
                // The input to getUploadKey puts the current time in milliseconds in front of the
                // path, so repeated uploads of one path give different inputs.
                final String key = StringUtil.getUploadKey(System
                        .currentTimeMillis() + fileName);
                map.put("key", key);
                loadingDialog.show();
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {

                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(
                                    resultString);
                            String token = resultJson.getJSONObject("data")
                                    .getString("qiniuToken");
                            String fileKey = resultJson.getJSONObject("data")
                                    .getString("key");
                            // The trailing null is the UploadOptions argument, so the upload runs
                            // with the SDK's default options.
                            uploadManager.put(file, fileKey, token,
                                    new UpCompletionHandler() {

                                        @Override
                                        public void complete(String key,
                                                ResponseInfo info,
                                                JSONObject response) {
                                            // Success is judged only by a non-null response body;
                                            // info is not inspected.
                                            if (response != null) {
                                                bgUrl = "https://images.example/"
                                                        + key;
                                                sendMessage(
                                                        1,
                                                        null);
                                            } else {
                                                sendMessage(
                                                        0,
                                                        "上传图片失败");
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

    /**
     * Reads the three text fields into the shared fields that upLoad sends. Name and note must
     * both be non-empty; otherwise an err_book_name toast appears and nothing is sent. Tags may be
     * empty. With a background set, it saves at once; without one, noBgDialog lets the user save
     * anyway or add a background.
     */
    private void uploadBook() {
        name = nameEditText.getText().toString();
        note = noteEditText.getText().toString();
        tags = labelEditText.getText().toString();
        if (!name.equalsIgnoreCase("") && !note.equalsIgnoreCase("")) {
            if (!(bgUrl == null)) {
                upLoad();
            } else {
                noBgDialog.show();
            }
        } else {
            Toast.makeText(EditPookActivity.this, R.string.err_book_name,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends bgUrl, the link's id, name, note, color and tags to updateBook. It depends on
     * uploadBook having read the text fields first, which holds on both paths, since noBgDialog is
     * only shown from uploadBook. Reply code 0 sets result 18 and finishes directly in the
     * callback. Other codes post the server's msg as message 0, and parse failures post
     * connect_err.
     */
    private void upLoad() {
        loadingDialog.show();
        HttpUtil.updateBook(bgUrl, hashMap.get("id").toString(), name, note,
                color, tags, new HttpUtil.HttpRespond() {

                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            // Dismissed before parsing, so the loading dialog closes whatever the
                            // reply contains.
                            loadingDialog.dismiss();
                            JSONObject resultJson = new JSONObject(
                                    resultString);
                            int code = resultJson.getInt("code");
                            String msg = resultJson.getString("msg");
                            if (code == 0) {
                                setResult(18);
                                finish();
                            } else {
                                sendMessage(0, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(0, getResources()
                                    .getString(R.string.connect_err));
                        }
                    }
                });
    }

    /**
     * Wraps a code and payload in a pooled Message for MyHandler. The payload must be null or a
     * String, because handleMessage casts it to String for every code.
     */
    private void sendMessage(int code, Object object) {
        Message msg = Message.obtain();
        msg.what = code;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    // Message codes: 0 shows an error, 1 shows the uploaded background, 2 closes after the book was stopped
    private static class MyHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a finished activity in memory. If the activity
         * has been collected, get() returns null, the resulting exception is caught below and the
         * message is dropped.
         */
        WeakReference<EditPookActivity> reference;

        MyHandler(EditPookActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                EditPookActivity activity = reference.get();
                // Codes 1 and 2 carry null, which casts to String without error.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        activity.loadingDialog.dismiss();
                        break;
                    case 1:
                        activity.loadingDialog.dismiss();
                        // bgUrl was set in the upload callback just before message 1 was posted,
                        // so it already holds the uploaded address.
                        ImageUtil.setImage(activity.bookBg, activity.bgUrl);
                        activity.bookBgLabel.setVisibility(View.GONE);
                        break;
                    case 2:
                        ToastUtil.getToastSuccess("删除成功", activity);
                        // Result 19 differs from the 18 that a successful save sets in upLoad.
                        activity.setResult(19);
                        activity.finish();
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
