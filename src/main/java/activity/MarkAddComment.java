/*
 * Lets the user write a reply to one mark, identified by the "mk" intent extra, and posts it to
 * the server. Tapping the right view runs uploadComment, which shows the loading dialog, sends the
 * text and parses the JSON reply. Each outcome is turned into a message for MyHandler, which shows
 * an error or success toast. On a zero result code the activity returns result code 22 and
 * finishes, which tells the opener to reload.
 */
package activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.orange.garlalor.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.ClickUtil;
import com.orange.maichong.util.DialogUtils;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.MeizuUtil;
import utils.ToastUtil;

public class MarkAddComment extends BaseActivity {
    private View left,right;
    /**
     * Built together with the activity, so it runs on the looper of the thread that creates the
     * activity. It holds the activity only weakly, so queued messages do not keep a closed screen
     * alive.
     */
    private MyHandler handler = new MyHandler(this);
    private Dialog loadingDialog;
    private EditText editText;
    private String markId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_add_comment);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        editText = (EditText) findViewById(R.id.et_mark_add_comment);
        left = findViewById(R.id.iv_mark_left);
        right = findViewById(R.id.tv_mark_add_comment);
        loadingDialog = DialogUtils.createLoadingDialog(this);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadComment();
            }
        });

        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // MarkCommentActivity fills this extra from the markId query value of its own link.
        markId = getIntent().getStringExtra("mk");
    }

    /**
     * 上传评论
     */
    private void uploadComment(){
        String comment = editText.getText().toString();
        // Only the exact empty string is refused, with a plain toast; text made only of spaces is
        // still sent.
        if (comment.equals("")){
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        }
        else {
            loadingDialog.show();
            HttpUtil.uploadMarkComment(markId, comment, new HttpUtil.HttpRespond() {
                @Override
                public void respond(HTTPConfig.HttpResult result, String resultString) {
                    // Dismissed before parsing, so the dialog closes on every reply, malformed
                    // ones included.
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");

                        if (code == 0) {
                            // Must be set before finish so the opener receives it;
                            // MarkCommentActivity reloads its comments when it gets 22.
                            setResult(22);
                            sendMessage(1, "评论成功");
                            finish();
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that is not JSON, or lacks "code" or "msg", ends here and is
                        // shown as the generic connection error.
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        }
    }

    /**
     * Wraps a what code and a payload in a pooled Message: what 0 shows an error toast and what 1
     * a success toast, each with the payload string.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    private static class MyHandler extends Handler {
        WeakReference<MarkAddComment> reference;

        MyHandler(MarkAddComment activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MarkAddComment activity = reference.get();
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
}
