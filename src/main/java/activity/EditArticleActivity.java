/*
 * Edits an article's background image, title, subtitle and a body that mixes text lines with
 * inline images, then saves it as a local draft or publishes it to the server. On start it
 * downloads the body as a JSON array, decodes the embedded images on worker threads, and rebuilds
 * the EditText with an ImageSpan over a placeholder line for each image. On save it works the
 * other way. It splits the text into lines and maps placeholder lines back to their bitmaps
 * through bitmapMap. It then writes the body as a JSON file and posts a form that carries that
 * file. The steps cross threads by posting numbered messages to uiHandler, so fields such as type,
 * title, time and articleContents are shared between the worker threads, the HTTP callbacks and
 * the UI thread.
 */
package activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import bean.ArticleApi;
import bean.ArticleContent;
import bean.DraftApi;
import bean.User;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.garlalor.R;

import config.Config;

import db.DraftApiDao;
import db.DraftDao;
import db.UserDao;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.BitmapUtil;
import utils.DeviceUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.SchemeUtil;
import utils.ToastUtil;

import widget.SimpleImageView;

/**
 * Screen for creating or editing one article; the intent has to carry either a draft under "gt" or
 * a published article under "a", because getContent dereferences the article when no draft is
 * given.
 */
public class EditArticleActivity extends BaseActivity {
    private View left;
    private View right;
    private Dialog dialog;//选择背景图弹出框
    private View cancelView;//选择背景图弹出框的取消按钮
    private View cameraView;//选择背景图弹出框拍照按钮
    private View photoView;//选择背景图弹出框相册按钮
    private View defaultView;//选择背景图弹出框，默认链接按钮
    private SimpleImageView articleBg;//文章背景图
    private EditText titleEditText;//文章标题
    private EditText secondEditText;//文章副标题
    private String title;//主标题String
    private String secondTitle;//副标题String
    private String pic;
    /**
     * Parameters parsed from the logged-in user's link; its "id" entry names the local body file
     * and keys the draft records, so it must be present before any save.
     */
    private HashMap<String, Object> hashMap;
    private String bgUrl;//背景图地址
    private Bitmap bgBitmap;
    private ImageView articleBgLabel;
    private String uid;
    private String token;
    private Dialog noBgDialog;
    private View uploadView;
    private View addView;
    private View saveView;//保存按钮
    private Dialog loadingDialog;//正在加载弹出框
    private EditText writeEditText;
    /**
     * The type also picks the body file (saveDraft or saveTxt) and the article_type field sent to
     * the server.
     */
    private int type;//0为保存草稿，1为保存并上传文章
    /**
     * The unique draft id taken from the draft or article; together with the user id it names the
     * body file and keys the local draft rows.
     */
    private String time;
    private String url;
    /**
     * Maps each placeholder string (including its trailing "\n") to the bitmap shown for it; keys
     * are "image<index>\n" for loaded content and "<millis>\n" for images added in this session.
     */
    private Map<String ,Bitmap> bitmapMap;
    /**
     * Number of image entries in the downloaded body; hasBitmapNum counts how many of them worker
     * threads have decoded so far.
     */
    private int bitmapNum  = 0;
    private int hasBitmapNum = 0;
    private ScrollView scrollView;
    /**
     * True while the punctuation toolbar is shown; setShowBottom checks it so that the scroll and
     * height changes run once per showing.
     */
    private boolean contentClick = false;
    private View bottomView;
    private ArticleApi articleApi;
    private DraftApi draftApi;
    /**
     * Body as a list of typed entries ("1" text, "0" image); it is replaced first by the
     * downloaded list and again on each save.
     */
    private List<ArticleContent> articleContents;
    private View addContentImage;
    private Dialog addContentImageDialog;
    private View contentDialogCamera;
    private View contentDialogGallery;
    private View contentDialogCancel;
    /**
     * Static, so the camera output path chosen before launching the camera is still set when
     * result 16 comes back, even if a new instance of the activity receives it.
     */
    private static String contentFileName;
    /**
     * One entry per line of the body text, filled by setContent on a worker thread and read by
     * setArticleContents.
     */
    private List<String > contentList;
    /**
     * Width of the body EditText, captured when the add-image button is tapped and used by
     * addImage to scale inserted pictures.
     */
    private static int width;
    private String contentString;
    /**
     * Characters in text lines only; newlines and image entries are not counted, and the total is
     * sent as article_words_count and stored in the draft.
     */
    private int articleCount;
    /**
     * Only read after a draft save succeeds: true finishes the screen with result 22, false stays
     * and shows a success toast.
     */
    private boolean isExit = true;
    private View sjView;
    private View jhView;
    private View mhView;
    private View dhView;
    private View dohView;
    private View qyhView;
    private View bottomCancel;
    private View hyhView;
    private View slhView;
    private View noBgDialogCancelView;
    private Dialog exitDialog;
    private View exitLeft;
    private View exitRight;
    /**
     * Base64 data URL of the full background bitmap, built in uploadArticle and sent only if the
     * file at bgUrl exists.
     */
    private String bitmapString;
    /**
     * Extra link sent with the upload; uploadArticle clears it, so it survives only on the
     * result-code 18 and 19 paths, which call setContent directly.
     */
    private String targetLink;
    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive.
     */
    private MyHandler uiHandler = new MyHandler(this);


    /**
     * The order matters: init reads the intent extras that initDraft, initArticle and getContent
     * depend on, and findViews has to run before any of them touches a view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_article);
        findViews();
        setAction();
        init();
        initDraft();
        initArticle();
        getContent();
    }

    /**
     * Builds the four dialogs before looking up their child views, because those views only exist
     * inside the inflated dialogs.
     */
    @Override
    public void findViews() {
        left = findViewById(R.id.iv_write_left);
        dialog = DialogUtil.showBgDialog(this);
        loadingDialog = DialogUtil.createLoadingDialog(this);
        noBgDialog = DialogUtil.createNoBgDialog(this);
        exitDialog = DialogUtil.createExitDialog(this);
        exitLeft = exitDialog.findViewById(R.id.tv_dialog_exit);
        exitRight = exitDialog.findViewById(R.id.tv_dialog_save);
        right = findViewById(R.id.tv_write_create);
        saveView = findViewById(R.id.tv_write_save);
        uploadView = noBgDialog.findViewById(R.id.tv_dialog_upload);
        addView = noBgDialog.findViewById(R.id.tv_dialog_add_bg);
        noBgDialogCancelView  = noBgDialog.findViewById(R.id.tv_dialog_cancel);
        writeEditText = (EditText) findViewById(R.id.et_article);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        defaultView = dialog.findViewById(R.id.tv_dialog_default);
        articleBg = (SimpleImageView) findViewById(R.id.iv_create_article_bg);
        titleEditText = (EditText) findViewById(R.id.et_write_title);
        secondEditText = (EditText) findViewById(R.id.et_write_second_title);
        articleBgLabel = (ImageView) findViewById(R.id.iv_create_article_label);
        bottomView = findViewById(R.id.ll_article_bottom);
        scrollView  = (ScrollView) findViewById(R.id.sv_article);
        addContentImage = findViewById(R.id.iv_add_image);
        addContentImageDialog  = DialogUtil.showDialog(this);
        contentDialogCancel = addContentImageDialog.findViewById(R.id.tv_dialog_cancel);
        contentDialogGallery = addContentImageDialog.findViewById(R.id.tv_dialog_photo);
        contentDialogCamera = addContentImageDialog.findViewById(R.id.tv_dialog_camera);
        contentDialogCancel = addContentImageDialog.findViewById(R.id.tv_dialog_cancel);
        sjView = findViewById(R.id.iv_add_tab);
        jhView = findViewById(R.id.tv_write_jh);
        mhView = findViewById(R.id.tv_write_mh);
        dhView = findViewById(R.id.tv_write_dunH);
        dohView = findViewById(R.id.tv_write_dh);
        qyhView = findViewById(R.id.tv_write_qyh);
        bottomCancel = findViewById(R.id.iv_write_cancel);
        hyhView = findViewById(R.id.tv_write_hyh);
        slhView = findViewById(R.id.tv_write_slh);

    }

    /**
     * Publish sets type 1 and keeps the current isExit, which starts true; the toolbar save sets
     * type 0 and clears isExit so that the screen stays open after saving.
     */
    @Override
    public void setAction() {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.show();
            }
        });
        // When hasSmartBar is set, the back arrow is hidden and the hardware back key, handled in
        // onKeyDown, opens the exit dialog instead.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                uploadArticle();
            }
        });
        exitLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Saving from the exit dialog republishes a published article that was opened without a
        // draft (type 1); every other case saves a draft (type 0), and the screen closes once the
        // draft save succeeds.
        exitRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                if (draftApi == null && articleApi != null) {
                    type = 1;
                } else {
                    type = 0;
                }
                isExit = true;
                uploadArticle();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                isExit = false;
                uploadArticle();
            }
        });

    }

    /**
     * Reads the extras and user data, creates the collections, and wires every dialog and toolbar
     * button; the request codes used here (10, 11, 15 for the background, 16, 17 for inline
     * images) are matched in onActivityResult.
     */
    @Override
    public void init() {
        User user = UserDao.getLoginUser(this);
        articleContents = new ArrayList<ArticleContent>();
        // Only one of these is expected; which one is non-null decides the load URL, the upload
        // URL and whether the save button is shown.
        draftApi = (DraftApi) getIntent().getSerializableExtra("gt");
        articleApi = (ArticleApi) getIntent().getSerializableExtra("a");
        String userLink = user.getLink();
        hashMap = SchemeUtil.getUrlMap(userLink);
        token = UserDao.getToken(this);
        articleContents = new ArrayList<>();
        bitmapMap = new HashMap<>();
        contentList = new ArrayList<>();
        // Fixed file path where the camera writes a new background photo; request 10 later passes
        // this same path to ClipActivity.
        pic = FileUtil.getImgPath("image");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditArticleActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });
        // The camera writes straight to pic, so the result intent carries no image and
        // onActivityResult reads the file by its known path.
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });
        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditArticleActivity.this, DefaultImageActivity.class);
                startActivityForResult(intent, 15);
                dialog.dismiss();
            }
        });
        articleBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noBgDialog.dismiss();
                setContent();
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
            public void onClick(View view) {
                noBgDialog.dismiss();
                dialog.show();

            }
        });
        // Focus and click both show the toolbar; losing focus hides it again.
        writeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setShowBottom();
                } else {
                    setDismissBottom();
                }
            }
        });
        writeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowBottom();
            }
        });
        // The EditText width is read here rather than in init because the view has been laid out
        // by the time the user can tap.
        addContentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                width = (int) writeEditText.getWidth();
                addContentImageDialog.show();
            }
        });
        contentDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContentImageDialog.dismiss();
            }
        });


        // A fresh millisecond-stamped path per photo keeps earlier inline images from being
        // overwritten.
        contentDialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentFileName = FileUtil.getImgPath("" + System.currentTimeMillis());
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(contentFileName)));
                startActivityForResult(getImageByCamera, 16);
                addContentImageDialog.dismiss();
            }
        });
        contentDialogGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditArticleActivity.this, AlbumActivity.class);
                startActivityForResult(intent, 17);
                addContentImageDialog.dismiss();
            }
        });
        // Each button inserts a fixed string at the cursor through addContent; this one inserts
        // four spaces as a paragraph indent.
        sjView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("    ");
            }
        });
        dohView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("，");
            }
        });
        jhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("。");
            }
        });
        mhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("：");
            }
        });
        dhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("、");
            }
        });
        qyhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("“");
            }
        });
        hyhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("”");
            }
        });
        slhView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent("......");
            }
        });
        // Hides the soft keyboard as well as the toolbar, since hiding only the toolbar would
        // leave the keyboard open.
        bottomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(writeEditText.getWindowToken(), 0);
                setDismissBottom();
            }
        });

    }

    /**
     * Fills the header from a draft; the background arrives asynchronously, and until it loads
     * bgUrl stays null, which affects the background checks in uploadArticle and upload.
     */
    private void initDraft() {
        if (draftApi != null) {
            titleEditText.setText(draftApi.getTitle());
            secondEditText.setText(draftApi.getSubTitle());
            time = draftApi.getUniqueDraft();
            ImageLoader.getInstance().loadImage(draftApi.getImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // bgUrl is set to a local path derived from the image URI; upload sends the
                    // background only if a file exists at that path.
                    if (bitmap != null) {
                        bgUrl = FileUtil.getImgPath(s);
                        bgBitmap = bitmap;
                        articleBg.setImageBitmap(bgBitmap);
                        articleBgLabel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Same as initDraft but for a published article; the save-as-draft button is hidden, so saves
     * from this screen go through publish or the exit dialog.
     */
    private void initArticle() {
        if (articleApi != null) {
            titleEditText.setText(articleApi.getTitle());
            secondEditText.setText(articleApi.getSubTitle());
            time = articleApi.getUniqueDraft();
            saveView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadImage(articleApi.getImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        bgUrl = FileUtil.getImgPath(s);
                        bgBitmap = bitmap;
                        articleBg.setImageBitmap(bgBitmap);
                        articleBgLabel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }
    }

    /**
     * Raises the body's minimum height to the screen height so there is room to scroll, then
     * scrolls 380dp down after 200 ms, giving the layout time to apply the new height first.
     */
    private void setShowBottom() {
        if (!contentClick) {
            contentClick = true;
            bottomView.setVisibility(View.VISIBLE);
            writeEditText.setMinHeight(DeviceUtil.getDeviceHeight(EditArticleActivity.this));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, (int) DeviceUtil.dp2px(EditArticleActivity.this, 380));
                }
            }, 200);
        }
    }

    /**
     * Inserts s at the cursor and moves the cursor after it; a cursor at position 0 or no
     * selection (-1) appends at the end instead, for example "ab" with the cursor at 0 and s = "，"
     * becomes "ab，" with the cursor at 3.
     */
    private void addContent(String s) {
        Editable edit = writeEditText.getEditableText();
        int index = writeEditText.getSelectionStart();
        if (index <= 0) {
            edit.append(s);
            index = edit.length() - s.length();
        } else {
            //在光标所在的位置进行插入原字符串
            edit.insert(index, s);
        }
        //设置新的光标所在位置。
        writeEditText.setSelection(index + s.length());
    }

    /**
     * Called through message 2 after the body downloads; it decodes every image entry in parallel
     * and posts message 1 once all are done, or at once if there are none.
     */
    private void initBitmap() {

        for (int i = 0; i < articleContents.size(); i++) {
            final ArticleContent articleContent = articleContents.get(i);
            if (articleContent.getType().equalsIgnoreCase("0")) {
                bitmapNum++;
            }
        }
        if (bitmapNum == 0) {
            uiHandler.sendEmptyMessage(1);
        } else {
            for (int i = 0; i < articleContents.size(); i++) {
                final ArticleContent articleContent = articleContents.get(i);
                // The placeholder key carries the entry's list index and a trailing newline, so
                // initContent can find the decoded bitmap at the same index.
                final String bitmapName = "image" + i + "\n";
                if (articleContent.getType().equalsIgnoreCase("0")) {

                    // One thread per image; the map write and the counter check share a lock on
                    // the activity, so exactly one thread sees the count reach bitmapNum and posts
                    // message 1.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Passes the value from its first comma onward, which drops the
                            // data-URL header that getBitmapString puts before the base64 data.
                            Bitmap decoded = BitmapUtil.convertStringToIcon(articleContent.getValue().substring(articleContent.getValue().indexOf(",")));
                            synchronized (EditArticleActivity.this) {
                                bitmapMap.put(bitmapName, decoded);
                                hasBitmapNum++;
                                if (hasBitmapNum == bitmapNum) {
                                    uiHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Rebuilds the body in list order: each text entry becomes a line, and each image entry
     * becomes its placeholder text covered by an ImageSpan.
     */
    private void initContent() {
        for (int i = 0; i < articleContents.size(); i++) {
            ArticleContent articleContent = articleContents.get(i);
            if (articleContent.getType().equalsIgnoreCase("1")) {
                writeEditText.append(articleContent.getValue() + "\n");
            } else {
                String name = "image" + i + "\n";
                // Scales the decoded image to the screen width minus 30dp, then recycles the
                // original, which the map entry is about to stop referencing.
                Bitmap zoomImage = BitmapUtil.zoomImage(bitmapMap.get(name), DeviceUtil.getDeviceWidth(this) - DeviceUtil.dp2px(this, 30), 0);
                bitmapMap.get(name).recycle();
                ImageSpan imgSpan = new ImageSpan(this, zoomImage);
                SpannableString spanString = new SpannableString(name);
                spanString.setSpan(imgSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                writeEditText.append(spanString);
                // The map now holds the scaled bitmap, which is the one encoded again on the next
                // save.
                bitmapMap.put(name, zoomImage);

            }
        }
        loadingDialog.dismiss();
    }

    /**
     * Chooses the body URL, either the draft's download URL or the URL-decoded "key" parameter of
     * the article link, and downloads the body with the loading dialog shown until initContent or
     * an error dismisses it.
     */
    private void getContent() {
        if (draftApi != null) {
            url = draftApi.getDownloadUrl();
        } else {
            new HashMap<String, String>();
            url = (String) SchemeUtil.getUrlMap(articleApi.getLink()).get("key");
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        loadingDialog.show();
        HttpUtil.getArticleContent(url, new HttpUtil.HttpRespond() {
            @Override
            public void respond(HTTPConfig.HttpResult result, String data) {
                try {
                    if (result == HTTPConfig.HttpResult.CONNECT_SUCCESS) {
                        // A parse failure lands in the catch below, which reports a connection
                        // error instead of leaving the loading dialog spinning.
                        articleContents = JSON.parseArray(data, ArticleContent.class);
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        loadingDialog.dismiss();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });

    }

    /**
     * Splits the body text into lines on a worker thread and hands them to setArticleContents,
     * which continues the save chain.
     */
    private void setContent() {

        loadingDialog.show();
        contentList.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the EditText from the worker thread; the text is captured once, and
                // everything after this works on that copy.
                String content = writeEditText.getText().toString();
                // Example: "a\n\nimage3\nb" gives "a", "", "image3", "b"; a trailing newline adds
                // no empty line, and empty text gives an empty list.
                while (!content.equals("")) {
                    String throwContent = "";
                    if (!content.contains("\n")) {
                        contentList.add(content);
                        break;
                    }
                    throwContent = content.substring(0, content.indexOf("\n"));
                    contentList.add(throwContent);
                    content = content.substring(content.indexOf("\n") + 1);
                }
                setArticleContents();
            }
        }).start();

    }

    /**
     * Frees every bitmap this screen created before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        cleanBitmap();
        super.onDestroy();
    }

    /**
     * recycleBitmap swallows errors, so a null background or an already recycled bitmap does not
     * stop the loop.
     */
    private void cleanBitmap(){
        for(String key:bitmapMap.keySet()){
            Bitmap bitmap = bitmapMap.get(key);
            recycleBitmap(bitmap);
        }
        recycleBitmap(bgBitmap);
    }

    /**
     * Turns contentList into typed entries, writes them as a JSON file, and posts message 3 so
     * that upload runs on the UI thread.
     */
    private void setArticleContents() {

        articleContents = new ArrayList<>();
        articleCount = 0;
        loop:for (String content : contentList) {
            ArticleContent articleContent = new ArticleContent();
            for (String key : bitmapMap.keySet()) {
                // A line is an image only if it equals a map key without its trailing newline,
                // ignoring case; for example the line "image3" matches the key "image3\n".
                if (key.equalsIgnoreCase(content + "\n")) {
                    articleContent.setType("0");
                    articleContent.setWidth(310 + "");
                    // The height is scaled to a fixed width of 310; a 600-wide, 400-high bitmap
                    // gives 400 / 600 × 310, about 206.67, stored as a decimal string.
                    articleContent.setHeigth(bitmapMap.get(key).getHeight() * 1.0 / bitmapMap.get(key).getWidth() * 310 + "");
                    articleContent.setValue(getBitmapString(bitmapMap.get(key)));
                    articleContents.add(articleContent);
                    continue loop;
                }
            }
            articleContent.setType("1");
            articleContent.setValue(content);
            articleCount += content.length();
            articleContents.add(articleContent);
        }
        // An empty body still produces one empty text entry, so the JSON array is never empty.
        if (articleContents.size() == 0) {
            ArticleContent articleContent = new ArticleContent();
            articleContent.setType("1");
            articleContent.setValue("");
            articleContents.add(articleContent);
        }
        contentString = JSON.toJSONString(articleContents);
        try {
                // Draft and publish bodies go to different locations under the same name; upload
                // has to attach the file that matches the same type.
                if(type==1){
                    FileUtil.saveTxt(FileUtil.getTxtName(time, hashMap.get("id").toString()),contentString);
                }else {
                    FileUtil.saveDraft(FileUtil.getTxtName(time, hashMap.get("id").toString()),contentString);
                }
            uiHandler.sendEmptyMessage(3);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            sendMessage(0, getResources().getString(R.string.connect_err));
        }


    }

    /**
     * Scales the bitmap with zoomImage(bitmap, 310, 0) before encoding it as a JPEG data URL; any
     * failure yields an empty string, so that image uploads with no data.
     */
    private String getBitmapString(Bitmap bitmap) {
        String receiveString;
        try {
            Bitmap zoomedBitmap = BitmapUtil.zoomImage(bitmap, 310, 0);
            String header = "data:image/jpeg;base64,";
            receiveString = BitmapUtil.convertIconToString(zoomedBitmap);
            receiveString = header + receiveString;
        } catch (Exception e) {
            e.printStackTrace();
            receiveString = "";
        }
        return receiveString;
    }

    /**
     * Same encoding but without scaling; it is used for the background image.
     */
    private String getBitmapString2(Bitmap bitmap) {
        String receiveString;
        try {
            String header = "data:image/jpeg;base64,";
            receiveString = BitmapUtil.convertIconToString(bitmap);
            receiveString = header + receiveString;
        } catch (Exception e) {
            e.printStackTrace();
            receiveString = "";
        }
        return receiveString;
    }

    /**
     * Resets the guard so that the next focus or click shows the toolbar again.
     */
    private void setDismissBottom() {
        contentClick = false;
        writeEditText.setMinHeight(0);
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Loads a local file and inserts it as an image line at the cursor; the insertion only happens
     * in the load-complete callback, so a failed load adds nothing.
     */
    private void addImage(String url) {

        ImageLoader.getInstance().loadImage("file://" + url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    Bitmap zoomImage = BitmapUtil.zoomImage(bitmap, width, 0);
                    ImageSpan imgSpan = new ImageSpan(EditArticleActivity.this, zoomImage);
                    // The placeholder is the current time in milliseconds plus a newline, and its
                    // "\n" is what lets setContent split the image onto its own line.
                    String name = System.currentTimeMillis() + "\n";
                    SpannableString spanString = new SpannableString(name);
                    spanString.setSpan(imgSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Editable edit = writeEditText.getEditableText();
                    int index = writeEditText.getSelectionStart();
                    // A cursor at 0 or none appends, after a newline if the last line holds text.
                    // Otherwise a newline goes in first so the image starts its own line, and the
                    // placeholder's own "\n" ends that line.
                    if (index <= 0) {
                        if (edit.length() > 0 && edit.charAt(edit.length() - 1) != '\n') {
                            edit.append("\n");
                        }
                        edit.append(spanString);
                    } else {
                        //在光标所在的位置插入换行
                        edit.insert(index, "\n");
                        //在换行之后插入图片
                        edit.insert(index + 1, spanString);
                    }
                    // The scaled bitmap is kept under the placeholder key; setArticleContents
                    // finds it there by matching the line text.
                    bitmapMap.put(name, zoomImage);
                    // Resets the EditText layout to full width with 15dp margins and weight 1
                    // after each insert.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins((int) DeviceUtil.dp2px(EditArticleActivity.this, 15), (int) DeviceUtil.dp2px(EditArticleActivity.this, 15), (int) DeviceUtil.dp2px(EditArticleActivity.this, 15), (int) DeviceUtil.dp2px(EditArticleActivity.this, 15));
                    layoutParams.weight = 1.0F;
                    writeEditText.setLayoutParams(layoutParams);
                    writeEditText.setSelection(writeEditText.getSelectionEnd());
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * Back first hides the toolbar if it is open; otherwise, with no dialog showing, it opens the
     * exit dialog; back pressed while a dialog is showing falls through to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && contentClick) {
            setDismissBottom();
            return false;
        } else if(keyCode == KeyEvent.KEYCODE_BACK  && !dialog.isShowing() && !noBgDialog.isShowing() && !dialog.isShowing() && !exitDialog.isShowing()){
            exitDialog.show();
            return false;

        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Branches are tested by result code first, so result codes 15, 14 and 12 win whatever the
     * request code was; any exception, such as null data after a cancel, is caught and printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A default image was chosen: it is sent to ClipActivity at ratio 0.5, which returns
            // its crop with result code 14.
            if (resultCode == 15) {
                String url = data.getStringExtra("di");
                Intent intent = new Intent(EditArticleActivity.this, ClipActivity.class);
                intent.putExtra("CP", url);
                intent.putExtra("CPo", 0.5);
                startActivityForResult(intent, 12);
            }else if (resultCode == 14) {
                // The new bitmap is decoded and shown before the old one is recycled, so the view
                // never draws a recycled bitmap.
                bgUrl = data.getStringExtra("cl");
                Bitmap bitmap = bgBitmap;
                bgBitmap = BitmapFactory.decodeFile(bgUrl);
                articleBg.setImageBitmap(bgBitmap);
                recycleBitmap(bitmap);
                articleBgLabel.setVisibility(View.GONE);
            }else if (resultCode == 12) {
                // An album pick for request 17 goes straight into the body; a pick for request 11
                // is a background and is cropped first.
                if (17 == requestCode) {
                    String url = data.getStringExtra("Rp");
                    contentFileName = url;
                    addImage(contentFileName);
                } else {
                    String url = data.getStringExtra("Rp");
                    Intent intent = new Intent(EditArticleActivity.this, ClipActivity.class);
                    intent.putExtra("CPo", 0.5);
                    intent.putExtra("CP", url);
                    startActivityForResult(intent, 12);
                }
            }else if (requestCode == 10 && resultCode == RESULT_OK) {
                Intent intent = new Intent(EditArticleActivity.this, ClipActivity.class);
                intent.putExtra("CPo", 0.5);
                intent.putExtra("CP", pic);
                startActivityForResult(intent, 12);
            }else if (requestCode == 16 && resultCode == RESULT_OK) {
                if (contentFileName != null) {
                    addImage(contentFileName);
                }
            }else if (resultCode == 18 && data != null) {
                targetLink = data.getStringExtra("p");
                if (targetLink != null && !targetLink.equals("")) {
                    setContent();
                }
            }else if (requestCode == 19) {
                targetLink = data.getStringExtra("M");
                if (targetLink != null && !targetLink.equals("")) {
                    setContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows every exception, including a null bitmap, so callers need not check first.
     */
    private void recycleBitmap(Bitmap b) {
        try {
            b.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * Checks before saving: publishing needs a title, and publishing a new article with no
     * background opens noBgDialog, whose upload button continues without a background.
     */
    private void uploadArticle() {
        title = titleEditText.getText().toString();
        secondTitle = secondEditText.getText().toString();
        // Cleared here, so only the result-code 18 and 19 paths in onActivityResult can send a
        // target link.
        targetLink = null;
        if (type == 1 && title.equalsIgnoreCase("")) {
            Toast.makeText(this, R.string.err_article_name, Toast.LENGTH_SHORT).show();
        } else if (bgUrl == null && type == 1 && articleApi == null) {
            noBgDialog.show();
        } else {
            // The background is encoded here on the UI thread, before the worker thread starts
            // splitting the body.
            if (bgUrl != null) {
                bitmapString = getBitmapString2(bgBitmap);
            }
            setContent();
        }
    }

    /**
     * Runs on the UI thread through message 3 after the body file has been written; it posts the
     * form, and for drafts it also saves local records first.
     */
    private void upload() {
        HashMap<String, Object> hashMap1 = new HashMap<>();
        hashMap1.put("token", token);
        // The background is sent only when bgUrl names a file that exists locally.
        if (bgUrl != null && new File(bgUrl).exists()) {
            hashMap1.put("article_background_img", bitmapString);
        }
        hashMap1.put("article_title", title);
        if (secondTitle != null) {
            hashMap1.put("article_subtitle", secondTitle);
        }
        if (targetLink != null) {
            hashMap1.put("targetLink", targetLink);
        }
        hashMap1.put("article_words_count", articleCount);
        hashMap1.put("article_type", type);
        hashMap1.put("unique_draft", time);
        // Attaches the file written by setArticleContents, chosen by the same type so that the
        // path matches.
        if(type==0){
            hashMap1.put("article_body", new File(FileUtil.getDaftPath(FileUtil.getTxtName(time, hashMap.get("id").toString()))));
        }else {
            hashMap1.put("article_body", new File(FileUtil.getTxtPath(FileUtil.getTxtName(time, hashMap.get("id").toString()))));
        }
        String notifyUrl = Config.URL_NOTIFY_ARTICLE;
        String url;
        // A new article goes to the add endpoint; an existing one goes to the edit endpoint.
        if (articleApi == null) {
            url = Config.URL_ARTICLE_ADD;
        } else {
            url = Config.URL_NOTIFY_ARTICLE;
        }

        // A draft is stored locally with hasSync 0 before the request, so it is kept even if the
        // upload fails.
        if (type == 0) {
            String update = (System.currentTimeMillis()/1000) + "";
            draftApi = new DraftApi();
            draftApi.setImage(bgUrl);
            draftApi.setSubTitle(secondTitle);
            draftApi.setTitle(title);
            draftApi.setUniqueDraft(time);
            draftApi.setWordsCount(articleCount);
            draftApi.setUpdatedAt(update);
            draftApi.setHasSync(0);
            String daftPath = FileUtil.getDaftPath(FileUtil.getTxtName(time, hashMap.get("id").toString()));
            new DraftDao(this).saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), time);
            new DraftApiDao(this).saveDraft(time, hashMap.get("id").toString(), daftPath);
        }
        HTTPConfig.postAsync(url, hashMap1, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String data) {
                try {
                    loadingDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // On code 0 a draft is marked synced and re-saved under the server's
                    // updatedAt; a published article has its local draft file and both draft
                    // records deleted.
                    if (code == 0) {
                        String daftPath = FileUtil.getDaftPath(FileUtil.getTxtName(time, hashMap.get("id").toString()));
                        if (type == 0) {
                            draftApi.setHasSync(1);
                            String updatedAt = (jsonObject.getJSONObject("data")).getString("updatedAt");
                            draftApi.setUniqueDraft(updatedAt);
                            new DraftDao(EditArticleActivity.this).saveDraft(time, hashMap.get("id").toString(), JSON.toJSONString(draftApi), updatedAt);
                            // isExit is true from the exit dialog and false from the toolbar save,
                            // which keeps the screen open.
                            if(isExit){
                                setResult(22);
                                finish();
                            }else {
                                sendMessage(4, "保存成功");
                            }
                        } else {
                            File file = new File(daftPath);
                            file.delete();
                            new DraftApiDao(EditArticleActivity.this).deleteDraft(time, hashMap.get("id").toString());
                            new DraftDao(EditArticleActivity.this).deleteDraft(time);
                            setResult(22);
                            // Only a new article opens ArticleUploadActivity with the returned id;
                            // an edited article just closes.
                            if (articleApi == null) {
                                Intent intent = new Intent(EditArticleActivity.this, ArticleUploadActivity.class);
                                intent.putExtra("a", (jsonObject.getJSONObject("data")).getString("articleId"));
                                startActivity(intent);
                                finish();
                            }
                            finish();
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));

                }
            }
        });

    }

    /**
     * Background threads and HTTP callbacks use this to reach uiHandler; the what code picks the
     * handler branch.
     */
    private void sendMessage(int what, Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        uiHandler.sendMessage(message);
    }

    /**
     * Runs the steps of the load and save chains on the main thread: 0 shows an error toast, 1
     * builds the body, 2 decodes images, 3 uploads, and 4 shows a success toast.
     */
    private static class MyHandler extends Handler {
        WeakReference<EditArticleActivity> reference;

        MyHandler(EditArticleActivity editArticleActivity) {
            reference = new WeakReference<>(editArticleActivity);
        }

        /**
         * If the activity has been collected, reference.get() returns null, and the exception
         * raised on its first use is caught below.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                EditArticleActivity editArticleActivity = reference.get();
                String s = (String) msg.obj;
                switch (msg.what) {
                    //Toast
                    case 0:
                        ToastUtil.getToastError(s, editArticleActivity);
                        // An error whose text contains both 文章 and 删除 also closes the screen.
                        if (s.contains("文章") && s.contains("删除")) {
                            editArticleActivity.finish();
                        }
                        break;
                    // Message 1 arrives after initBitmap finishes (or finds no images) and builds
                    // the body.
                    case 1:
                        editArticleActivity.initContent();
                        break;
                    // Message 2 arrives after the body download parses.
                    case 2:
                        editArticleActivity.initBitmap();
                        break;
                    // Message 3 arrives after the body file has been saved.
                    case 3:
                        editArticleActivity.upload();
                        break;
                    case 4:
                        ToastUtil.getToastSuccess(s, editArticleActivity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
