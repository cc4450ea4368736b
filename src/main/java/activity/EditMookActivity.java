/*
 * Lets the user edit an existing magazine passed in as a MookApi under the intent extra "M". The
 * form is filled from that object, and the user can change the name-bar colour, the background
 * image, up to three authors and up to five columns, then save or stop the magazine. A background
 * image goes from the camera, the album or the default images through ClipActivity, then
 * HttpUtil.sendImage supplies an upload token and the Qiniu UploadManager uploads the file. Every
 * network callback reports through sendMessage to MyHandler, which changes dialogs, images and
 * toasts and may finish the activity. onCreate must run findViews, setAction, init and
 * initMagazine in that order, because init loads mookApi and initMagazine reads it.
 */
package activity;

import android.app.Activity;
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

import bean.MookApi;
import bean.User;

import com.orange.garlalor.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import db.UserDao;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.ColorUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.ColumnView;
import widget.SimpleCircleIconImageView;
import widget.SimpleImageViewCreate;

public class EditMookActivity extends BaseActivity {

    /**
     * Picker for the background source, offering cancel, camera, album and default image. mookBg
     * opens it, and so does noBgDialog's add option.
     */
    private Dialog dialog;

    /**
     * Shown by uploadMook when bgUrl is null. It lets the user save with no background, open the
     * picker instead, or cancel.
     */
    private Dialog noBgDialog;

    /**
     * Shown by stopMagazine and sendImage. It is dismissed in their callbacks, in upLoad's
     * callback, and by MyHandler cases 0 and 2.
     */
    private Dialog loadingDialog;

    private View uploadView;

    private View addView;

    private View cancelView;

    private View cameraView;

    private View photoView;

    private EditText nameEditText;

    private EditText noteEditText;

    private EditText labelEditText;

    private TextView right;

    /**
     * Local file path that the camera writes to through EXTRA_OUTPUT. The same path is later
     * handed to ClipActivity.
     */
    private String pic;

    private SimpleImageViewCreate mookBg;

    private ImageView mookBgLabel;

    private UploadManager uploadManager;

    private View defaultView;

    private View noBgDialogCancelView;

    private View left;

    private Dialog exitDialog;

    private View exitLeft;

    private View exitRight;

    /**
     * Hosted URL of the background image. Only null makes uploadMook show noBgDialog. An empty
     * string from getBgsrc goes straight to upLoad.
     */
    private String bgUrl;

    /**
     * Holds the column names, which upLoad sends as one string from getContentListString. The add
     * handlers in init keep it at five entries at most.
     */
    private ColumnView columnView;

    private View addColumnCancel;

    private View addColumnSure;

    private Dialog addColumnDialog;

    /**
     * name and note are read from the fields in uploadMook and sent by upLoad. A later upLoad from
     * noBgDialog reuses the values from that last read.
     */
    private String name;

    private String note;

    private SimpleCircleIconImageView addAuthor1;

    private SimpleCircleIconImageView addAuthor2;

    private SimpleCircleIconImageView addAuthor3;

    /**
     * Slot 1 to 3 that the next author-picker result fills. An author icon's click handler sets it
     * just before launching the picker.
     */
    private int author;

    /**
     * Query parameters parsed from mookApi's link. upLoad needs its "id" entry to name the
     * magazine being saved.
     */
    private Map<String, Object> map;

    /**
     * author1 to author3 are null for an empty slot and are passed to uploadMagazine exactly as
     * they are.
     */
    private User author1;

    private User author2;

    private User author3;

    private String tags;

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
     * Selected colour as the String tag of a swatch, a ColorUtil constant, or whatever string
     * mookApi held, stored unchanged by initColor. upLoad sends it.
     */
    private String color;

    private Dialog stopDialog;

    private TextView stopMagazine;

    private View stopSure;

    private View stopCancel;

    private View deleteView1;
    private View deleteView2;
    private View deleteView3;

    /**
     * The magazine being edited, filled from the intent in init. stopMagazine changes its status
     * when the server succeeds.
     */
    private MookApi mookApi;

    private EditText addColumnEditText;

    /**
     * Shared by all twelve swatches. Each one is reset to its plain drawable, then only the tapped
     * one gets its pressed drawable and the name field takes its colour. Example: tapping color3
     * sets bg_color_label3_press, paints nameEditText with R.color.color3 and leaves color equal
     * to ColorUtil.COLOR3.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
            // An id outside the twelve leaves every swatch plain, but the tag is still read below.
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
            }
            // The cast holds because findViews tags every swatch with a ColorUtil constant.
            color = (String) view.getTag();
        }
    };

    /**
     * MyHandler holds the activity only through a WeakReference, so queued messages do not keep it
     * reachable.
     */
    private MyHandler handler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must come first because setAction and init attach listeners to the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_magazine);
        findViews();
        setAction();
        init();
        initMagazine();
    }

    @Override
    public void findViews() {
        // The dialogs are created before their child views are looked up with dialog.findViewById.
        addColumnDialog = DialogUtil.createAddColumnDialog(this);
        addColumnCancel = addColumnDialog.findViewById(R.id.tv_cancel);
        addColumnSure = addColumnDialog.findViewById(R.id.tv_sure);
        addColumnEditText = (EditText) addColumnDialog.findViewById(R.id.et_add_column);
        stopDialog = DialogUtil.createStopDialog(this);
        left = findViewById(R.id.iv_create_mook_left);
        dialog = DialogUtil.showBgDialog(this);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        noBgDialog = DialogUtil.createNoBgDialog(this);
        exitDialog = DialogUtil.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        right = (TextView) findViewById(R.id.tv_create_mook);
        uploadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView = noBgDialog.findViewById(R.id.tv_dialog_cancel);
        columnView = (ColumnView) findViewById(R.id.cv_create_magazine);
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
        // The listener reads these tags back as the chosen colour string.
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
        stopMagazine = (TextView) findViewById(R.id.tv_magazine_stop);
        // The stop option is made visible on this screen. It leads to stopDialog and then
        // stopMagazine.
        stopMagazine.setVisibility(View.VISIBLE);
        stopCancel = stopDialog.findViewById(R.id.tv_dialog_cancel);
        stopSure = stopDialog.findViewById(R.id.tv_dialog_sure);
    }



    @Override
    public void setAction() {
        // The back arrow opens the exit dialog instead of closing, so unsaved edits are not lost
        // silently.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.show();
            }
        });
        right.setText(getResources().getString(R.string.save));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadMook();
            }
        });
        exitLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Save and exit: the dialog closes and uploadMook validates the form. The activity
        // finishes only after a successful save.
        exitRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                uploadMook();
            }
        });
        // When MeizuUtil.hasSmartBar is set, the left arrow is hidden but keeps its space.
        if(MeizuUtil.hasSmartBar){
            left.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when mookApi is null. init has already dereferenced mookApi, so in practice it
     * is never null here.
     */
    private void initMagazine() {
        if (mookApi != null) {
            nameEditText.setText(mookApi.getTitle());
            noteEditText.setText(mookApi.getDesc());
            labelEditText.setText(mookApi.getTags());
            initColor(mookApi.getColor());
            columnView.initList(mookApi.getColumnList());
            // Authors fill their slots in list order. With two authors, users.get(2) throws
            // IndexOutOfBoundsException, which is caught, so slots 1 and 2 stay filled and slot 3
            // stays empty. A null list or a null author status ends the filling at that point in
            // the same way.
            try {
                List<User> users = mookApi.getAuthorList();
                author1 = users.get(0);
                ImageUtil.setImage(addAuthor1, author1.getAvatar());
                deleteView1.setVisibility(View.VISIBLE);
                // Any author status other than "1" shows that slot's not-accepted label.
                if (!author1.getAuthorStatus().equals("1")) {
                    findViewById(R.id.tv_not_accept1).setVisibility(View.VISIBLE);
                }
                author2 = users.get(1);
                ImageUtil.setImage(addAuthor2, author2.getAvatar());
                deleteView2.setVisibility(View.VISIBLE);
                if (!author2.getAuthorStatus().equals("1")) {
                    findViewById(R.id.tv_not_accept2).setVisibility(View.VISIBLE);
                }
                author3 = users.get(2);
                ImageUtil.setImage(addAuthor3, author3.getAvatar());
                deleteView3.setVisibility(View.VISIBLE);
                if (!author3.getAuthorStatus().equals("1")) {
                    findViewById(R.id.tv_not_accept3).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try, so the background loads even when the author list ends
            // early.
            bgUrl = mookApi.getBgsrc();
            if (StringUtil.stringNotNullAndEmpty(bgUrl)) {
                ImageUtil.setImage(mookBg, bgUrl);
                mookBgLabel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Matches without regard to case. With no match, or with null, no swatch is marked, yet the
     * string is still stored in color and sent later.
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
    public void init() {
        // mookApi must arrive under "M". Without it, getLink throws and the screen never finishes
        // setting up.
        uploadManager = new UploadManager();
        pic = FileUtil.getImgPath("image");
        mookApi = (MookApi) getIntent().getSerializableExtra("M");
        String link = mookApi.getLink();
        map = SchemeUtil.getUrlMap(link);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Results from the album, camera and default pickers are told apart by the result code
        // they return, except the camera, as onActivityResult shows.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMookActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo is written to pic, so the result needs no data. onActivityResult
                // matches request code 10 with RESULT_OK.
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditMookActivity.this, DefaultImageActivity.class);
                startActivityForResult(intent, 15);
                dialog.dismiss();
            }
        });
        mookBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        // Save without a background: upLoad is called with bgUrl still null.
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noBgDialog.dismiss();
                upLoad();
            }
        });
        noBgDialogCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noBgDialog.dismiss();
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noBgDialog.dismiss();
                dialog.show();
            }
        });
        // Each author icon records its slot before opening MyAttentionUserActivity, because every
        // launch uses request code 21.
        addAuthor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                author = 1;
                Intent intent = new Intent(EditMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        addAuthor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                author = 2;
                Intent intent = new Intent(EditMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        addAuthor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                author = 3;
                Intent intent = new Intent(EditMookActivity.this, MyAttentionUserActivity.class);
                startActivityForResult(intent, 21);
            }
        });
        // Clearing a slot nulls that author, so the next save sends it as absent.
        deleteView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAuthor1.setImageResource(R.mipmap.add_editor);
                author1 = null;
                deleteView1.setVisibility(View.INVISIBLE);
            }
        });
        deleteView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAuthor2.setImageResource(R.mipmap.add_editor);
                author2 = null;
                deleteView2.setVisibility(View.INVISIBLE);
            }
        });
        deleteView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAuthor3.setImageResource(R.mipmap.add_editor);
                author3 = null;
                deleteView3.setVisibility(View.INVISIBLE);
            }
        });
        stopMagazine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.show();
            }
        });
        stopCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });
        stopSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
                stopMagazine();
            }
        });
        columnView.setTextBackground(R.drawable.bg_create_magazine_column);
        // Tapping add does nothing once five columns exist.
        columnView.setAddClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (columnView.getContentList().size() < 5) {
                    addColumnDialog.show();
                }
            }
        });
        addColumnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addColumnDialog.dismiss();
            }
        });
        addColumnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the limit again at confirm time. An empty name shows a toast and leaves
                // the dialog open. A valid name is added and the input is cleared for the next
                // use.
                if (columnView.getContentList().size() < 5) {
                    String text = addColumnEditText.getText().toString();
                    if (StringUtil.stringNotNullAndEmpty(text)) {
                        columnView.addTextView(text);
                        addColumnDialog.dismiss();
                        addColumnEditText.setText("");
                    } else {
                        Toast.makeText(EditMookActivity.this, "栏目名称不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        columnView.setRemoveClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button's tag must be an Integer index into the column list, or this
                // cast throws.
                int i = (int) v.getTag();
                columnView.removeColumn(i);
            }
        });
    }

    /**
     * Asks the server to stop the magazine. Code 0 sets the local status to 2 and posts message 1,
     * which finishes with result 19. Any other code posts the server's msg as an error, and a
     * parse failure posts connect_err.
     */
    private void stopMagazine() {
        loadingDialog.show();
        HttpUtil.stopMagazine(mookApi.getId(), new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String resultString) {
                loadingDialog.dismiss();
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        mookApi.setStatus(2);
                        sendMessage(1,null);
                    } else {
                        sendMessage(0,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0,getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is taken over only when none of the listed dialogs is showing. The exit dialog
            // opens, and returning false skips the default handling that would close the activity.
            if (!dialog.isShowing() && !noBgDialog.isShowing() && !dialog.isShowing() && !exitDialog.isShowing()) {
                exitDialog.show();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are chosen mostly by result code, so child activities must return these codes:
        // 15 carries a default image under "di", 12 an album path under "Rp", 21 an author under
        // "au".
        if (resultCode == 15) {
            String url = data.getStringExtra("di");
            Intent intent = new Intent(EditMookActivity.this, ClipActivity.class);
            // The default image is clipped before upload, using the same "CPo" value as the other
            // clip launches.
            intent.putExtra("CPo", 0.74);
            intent.putExtra("CP", url);
            startActivityForResult(intent, 12);
        } else if (resultCode == 14) {
            // A clip result carries the clipped file path under "cl". bgUrl changes only when the
            // upload succeeds and sets the hosted URL.
            sendImage(data.getStringExtra("cl"));
        } else if (resultCode == 12) {
            String url = data.getStringExtra("Rp");
            Intent intent = new Intent(EditMookActivity.this, ClipActivity.class);
            intent.putExtra("CP", url);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(EditMookActivity.this, ClipActivity.class);
            intent.putExtra("CP", pic);
            intent.putExtra("CPo", 0.74);
            startActivityForResult(intent, 12);
        } else if (resultCode == 21) {
            // The author is placed in the slot its icon recorded. If author is still 0, the result
            // is dropped.
            switch (author) {
                case 1: {
                    author1 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor1, author1.getAvatar());
                    deleteView1.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    author2 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor2, author2.getAvatar());
                    deleteView2.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    author3 = (User) data.getSerializableExtra("au");
                    ImageUtil.setImage(addAuthor3, author3.getAvatar());
                    deleteView3.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * An empty file name posts an error at once. A path that does not exist on disk returns with
     * no message and no loading dialog.
     */
    private void sendImage(String fileName) {
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("token", UserDao.getToken(EditMookActivity.this));
                // The upload key comes from the current time plus the file name, so picking the
                // same file twice still gives different keys.
                String key = StringUtil.getUploadKey(System.currentTimeMillis() + fileName);
                map.put("key", key);
                loadingDialog.show();
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            // The server reply must hold data.qiniuToken and data.key. A missing
                            // field throws and the catch posts an upload error.
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String fileKey = resultJson.getJSONObject("data").getString("key");
                            uploadManager.put(file, fileKey, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A non-null response counts as success. bgUrl then becomes
                                    // the fixed host prefix plus the stored key, and message 2
                                    // shows the image.
                                    if (response != null) {
                                        bgUrl = "https://images.example/" + key;
                                        sendMessage(2,null);
                                    } else {
                                        sendMessage(0,"上传图片失败");
                                    }
                                }
                            }, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(0,"上传图片失败");
                        }
                    }
                });
            }
        } else {
            sendMessage(0,"上传图片失败");
        }
    }

    /**
     * Name and note must both be non-empty, though spaces alone pass the check. Tags may be empty.
     */
    private void uploadMook() {
        name = nameEditText.getText().toString();
        note = noteEditText.getText().toString();
        tags = labelEditText.getText().toString();
        if (!name.equalsIgnoreCase("") && !note.equalsIgnoreCase("")) {
            if (bgUrl == null) {
                noBgDialog.show();
            } else {
                upLoad();
            }
        } else {
            Toast.makeText(EditMookActivity.this, R.string.magazine_empty, Toast.LENGTH_SHORT).show();
        }
    }

    private void upLoad() {
        String columns = columnView.getContentListString();
        // If the link lacked an "id" parameter, map.get returns null and toString throws before
        // any request is sent.
        HttpUtil.uploadMagazine(
                map.get("id").toString(),
                bgUrl, name, note, color, tags,
                author1, author2, author3, columns, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            loadingDialog.dismiss();
                            JSONObject resultJson = new JSONObject(resultString);
                            int code = resultJson.getInt("code");
                            String msg = resultJson.getString("msg");
                            // On success, message 3 shows a toast, and result 19 tells the caller
                            // the magazine changed.
                            if (code == 0) {
                                sendMessage(3,null);
                                setResult(19);
                                finish();
                            } else {
                                sendMessage(0,msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(0,getResources().getString(R.string.connect_err));
                        }
                    }
                });
    }


    /**
     * Message codes: 0 shows obj as an error and dismisses loading, 1 means stopped, 2 means the
     * background was uploaded, 3 means saved. Message.obtain takes the message from the shared
     * pool.
     */
    private void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    private static class MyHandler extends Handler {

        WeakReference<EditMookActivity> reference;

        MyHandler(EditMookActivity activity) {
            reference = new WeakReference<EditMookActivity>(activity);
        }

        /**
         * If the activity has been collected, reference.get returns null and the first field
         * access throws, which the catch absorbs. msg.obj is a String for code 0 and null for the
         * other codes.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                EditMookActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what){
                    case 0:{
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString,activity);
                        break;
                    }
                    case 1:{
                        ToastUtil.getToastSuccess("删除成功",activity);
                        activity.setResult(19);
                        activity.finish();
                        break;
                    }
                    case 2:{
                        activity.loadingDialog.dismiss();
                        ImageUtil.setImage(activity.mookBg,activity.bgUrl);
                        activity.mookBgLabel.setVisibility(View.GONE);
                        break;
                    }
                    // Only a toast is shown, because upLoad's callback already set the result and
                    // called finish.
                    case 3:{
                        ToastUtil.getToastSuccess("修改成功！",activity);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
