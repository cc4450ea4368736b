/*
 * Runs the settings screen, where each row either opens another screen or starts an action:
 * sending feedback, sharing, clearing the cache, checking for an update, or logging out. onCreate
 * calls findViews, setAction and init in that order, because init attaches listeners to views and
 * dialog children that findViews looks up. Network and update callbacks never touch the UI
 * directly. They go through sendMessage to MyHandler, which shows a toast or dismisses the loading
 * dialog on the handler's thread. The caller gets result 20 on a normal close and 210 after
 * logout.
 */
package activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.garlalor.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import db.ShareDataDao;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.AccountUtil;
import utils.ActivityUtil;
import utils.CacheUtil;
import utils.ClickUtil;
import utils.DialogUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

import widget.ShareDialog;

/**
 * Implements IWeiboHandler.Response so that onResponse can turn a share result code into a toast.
 */
public class OptionActivity extends BaseActivity implements IWeiboHandler.Response {

    private View left;
    private View cancelView;
    private View sureView;
    private View aboutView;
    private View editUserView;
    private View feedBack;
    private View exitView;
    private View accountView;
    private View cleanCache;
    private View recommendView;
    private View cleanSure;
    private View cleanCancel;
    private View updateView;
    private View noticeView;

    /**
     * The feedback dialog; cancelView, sureView and editText are children of this dialog, not of
     * the activity layout.
     */
    private Dialog optionDialog;
    private Dialog loadingDialog;
    private Dialog cleanDialog;


    private EditText editText;
    private TextView cache;

    private ShareDialog shareDialog;

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so its
     * messages run on that thread's looper.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.addActivity(this);
        setContentView(R.layout.activity_option);
        findViews();
        setAction();
        init();
    }


    @Override
    public void findViews() {
        // The dialogs are built first because the lookups further down search inside their views.
        loadingDialog = DialogUtil.createLoadingDialog(this);
        optionDialog = DialogUtil.createOptionDialog(this);

        left = findViewById(R.id.iv_option_left);
        aboutView = findViewById(R.id.tv_about_us);
        editUserView = findViewById(R.id.tv_edit);
        accountView = findViewById(R.id.tv_account);
        feedBack = findViewById(R.id.tv_feedback);
        exitView = findViewById(R.id.tv_exit);
        cancelView = optionDialog.findViewById(R.id.tv_cancel);
        sureView = optionDialog.findViewById(R.id.tv_sure);
        editText = (EditText) optionDialog.findViewById(R.id.et_feedback);
        recommendView = findViewById(R.id.tv_recommend_friend);
        cache = (TextView) findViewById(R.id.tv_clean_cache);
        cleanCache = findViewById(R.id.ll_option_clean_cache);
        // cleanSure and cleanCancel are taken from the confirm dialog created on this line, so the
        // order matters.
        cleanDialog = DialogUtil.createCleanCacheDialog(this);
        cleanSure = cleanDialog.findViewById(R.id.tv_dialog_sure);
        cleanCancel = cleanDialog.findViewById(R.id.tv_dialog_cancel);
        updateView = findViewById(R.id.tv_update);
        shareDialog = new ShareDialog(this);

        noticeView = findViewById(R.id.tv_notice);

    }

    @Override
    public void setAction() {

        ClickUtil.finishActivity(left, this);

        // On devices where MeizuUtil reports a smart bar, the top bar layout is hidden.
        if (MeizuUtil.hasSmartBar) {
            findViewById(R.id.fl_top).setVisibility(View.GONE);
        }

    }

    @Override
    public void init() {

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OptionActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        editUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OptionActivity.this, UserActivity.class);
                startActivity(intent);
            }
        });

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OptionActivity.this, AccountEditActivity.class);
                startActivity(intent);
            }
        });


        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.show();
                // The keyboard request waits 100 ms after show() so the dialog's EditText is in
                // place before showSoftInput is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) editText.getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                }, 100);
            }
        });

        // Clearing the text on every dismissal means cancel, confirm and back all reopen an empty
        // box.
        optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editText.setText("");
            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog dismissal delivers the dismiss listener through a posted message, so
                // feedBack() on the next line still reads the typed text before it is cleared.
                optionDialog.dismiss();
                feedBack();
            }
        });


        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                shareDialog.setShareDetail(ShareDataDao.getShareUrl(),
                        ShareDataDao.getShareTitle(),
                        ShareDataDao.getShareDetail(), "",
                        ShareDataDao.getShareDetail(), ShareDataDao.getShareDetail());
                // The share values are read from ShareDataDao on each click, so the latest stored
                // share data is used.
                shareDialog.show();
            }
        });


        // 刷新缓存值
        CacheUtil.getCacheSize(new CacheUtil.TextListener() {
            @Override
            public void setText(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OptionActivity.this.cache.setText(text);
                    }
                });
            }
        });

        cleanCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanDialog.show();
            }
        });

        // 清除缓存
        cleanSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleaning runs on a worker thread. The label is set to "0M" and the success toast
                // is queued right away, without waiting for that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 清除缓存
                        CacheUtil.cleanCache(OptionActivity.this);

                    }
                }).start();
                OptionActivity.this.cache.setText("0M");

                cleanDialog.dismiss();
                sendMessage(2, getResources().getString(R.string.cache_clean_success));
            }
        });

        cleanCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanDialog.dismiss();
            }
        });

        // 友盟更新
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered after forceUpdate. Status 1 queues the no-update
                // toast and status 3 the time-out toast; every other status shows nothing.
                UmengUpdateAgent.forceUpdate(OptionActivity.this);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                        switch (i) {
                            case 1:
                                // 没有更新
                                sendMessage(2, getResources().getString(R.string.no_update));
                                break;
                            case 3:
                                // 网络不佳
                                sendMessage(2, getResources().getString(R.string.time_out));
                                break;
                        }
                    }
                });

            }
        });


        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OptionActivity.this, NoticeEditActivity.class);
                startActivity(intent);
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OptionActivity.super.finish() skips this class's finish override, so result 210
                // is not replaced by 20.
                AccountUtil.logout(OptionActivity.this);
                setResult(210);
                OptionActivity.super.finish();
            }
        });


    }

    /**
     * Every close path except logout, including the back button, reports result 20.
     */
    @Override
    public void finish() {

        setResult(20);

        super.finish();
    }


    /**
     * 反馈信息
     */
    private void feedBack() {

        // Only an exactly empty string is rejected; text made of spaces is sent.
        if (editText.getText().toString().equals("")) {
            Toast.makeText(OptionActivity.this, R.string.content_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();

            // getAppInfo returns null if the package lookup fails, and that value is what gets
            // passed to HttpUtil.feedBack.
            String feedback = getAppInfo();

            HttpUtil.feedBack(feedback, new HttpUtil
                    .HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {


                    // The loading dialog is dismissed here, and MyHandler dismisses it again for
                    // messages 0 and 1.
                    loadingDialog.dismiss();

                    try {
                        // A code of 0 queues message 1 (success toast). Any other code queues
                        // message 0 with the server's msg. A parse failure, including a null
                        // response, queues message 0 with the connect_err text.
                        JSONObject resultJson = new JSONObject(resultString);    //json解析
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");

                        if (code == 0) {
                            sendMessage(1, null);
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
    }

    /**
     * Message.obtain takes a message from the shared pool instead of allocating a new one.
     */
    private void sendMessage(int what, Object o) {

        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
     * If the activity is gone, get() returns null, and the resulting exception is caught below.
     */
    private static class MyHandler extends Handler {

        WeakReference<OptionActivity> reference;

        MyHandler(OptionActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                OptionActivity activity = reference.get();
                String msgString = (String) msg.obj;

                // Message codes: 0 dismisses loading and shows an error toast with obj, 1
                // dismisses loading and shows the feedback success toast, 2 shows obj as a success
                // toast.
                switch (msg.what) {

                    case 0:
                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastError(msgString, activity);
                        break;

                    case 1:

                        activity.loadingDialog.dismiss();
                        ToastUtil.getToastSuccess(activity.getResources().getString(R.string.feedback_success), activity);
                        break;

                    case 2:
                        ToastUtil.getToastSuccess(msgString, activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取APP信息

    private String getAppInfo() {
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            // Joins the text, platform, OS release, app versionName and device model with slashes,
            // for example "abc/android/10/1.0/ModelX".
            return editText.getText().toString() + "/android/" + Build.VERSION.RELEASE +
                    "/" + version + "/" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * errCode 0 shows the share-success toast and 2 the failure toast; other codes are ignored.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "微博分享成功", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "微博分享失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
