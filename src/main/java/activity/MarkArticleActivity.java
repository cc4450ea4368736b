/*
 * Collects an annotation that the user types against a passage of an article and uploads it. The
 * article link and the selected passage arrive as the "link" and "body" extras. The typed note is
 * read into the body field when the right view is tapped. upload first requires a logged-in user
 * and otherwise opens the login dialog; with a user it sends link, passage and note, and MyHandler
 * turns the JSON reply into error or success toasts. Activity results are passed on to
 * OauthUtil.shareAPI so that a login started from that dialog can complete.
 */
package activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.orange.garlalor.R;

import db.UserDao;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.OauthUtil;
import utils.ToastUtil;

/**
 *  批注  输入框界面
 */
public class MarkArticleActivity extends BaseActivity {
    private View left, right;
    private String link, words, body;
    private EditText editText;
    private MyHandler handler = new MyHandler(this);
    private Dialog loadingDialog;
    /**
     * Anchor view handed to the login dialog when no user is logged in.
     */
    private View rootView;//主视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notation);
        rootView = findViewById(R.id.root);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        left = findViewById(R.id.iv_notate_article_left);
        right = findViewById(R.id.iv_notate_article_right);
        editText = (EditText) findViewById(R.id.et_notation);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is read at tap time into the field that upload sends; an empty note is
                // ignored without any message.
                body = editText.getText().toString();
                if (!body.equals(""))
                    upload();
            }
        });

        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void init() {
        link = getIntent().getStringExtra("link");
        // The "body" extra is the selected passage and fills words, not body, which holds the
        // user's own note.
        words = getIntent().getStringExtra("body");
        loadingDialog = DialogUtils.createLoadingDialog(this);
    }

    /**
     * 上传批注
     */
    private void upload() {
        // A null UserDao.LOGIN_USER means no one is logged in; nothing is sent until the user logs
        // in and taps again.
        if (UserDao.LOGIN_USER == null)
            OauthUtil.showLoginDialog(this, rootView);
        else {
            loadingDialog.show();
            HttpUtil.uploadMark(link, words, body, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");

                        // On code 0 the success toast is queued and the screen closes; unlike
                        // MarkAddComment, no result code is set.
                        if (code == 0) {
                            sendMessage(1, "批注成功");
                            finish();
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Replies that are not JSON, or lack "code" or "msg", end here with the
                        // generic connection-error text.
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }

    }

    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private static class MyHandler extends Handler {
        WeakReference<MarkArticleActivity> reference;

        MyHandler(MarkArticleActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MarkArticleActivity activity = reference.get();
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        ToastUtil.getToastSuccess(msgString, activity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the shared OAuth API so that a login flow launched from the
        // login dialog receives its callback.
        OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
