/*
 * Handler that turns message codes into UI actions on a weakly held activity: error toasts, fixed
 * login-failure texts, and showing or hiding a LoginActivity's dialogs. Callers post through the
 * static sendMessage, with the error text as obj for code 0.
 */
package activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import utils.ToastUtil;

/**
 * 登录与账户编辑页面的消息处理
 */
public class HandlerUtil extends Handler{
    /**
     * Held weakly so queued messages do not keep the activity alive.
     */
    private WeakReference<Activity> activity;

    public HandlerUtil(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }
    //发送消息
    public static void sendMessage(int what,Object obj,Handler handler){
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
    @Override
    public void handleMessage(Message msg) {
        try {
            Activity activity = this.activity.get();
            // obj must be a String or null, or the cast throws and the message is dropped; codes
            // not listed are ignored.
            String msgString = (String) msg.obj;
            // Codes 0 and 100 to 105 work with any activity. Codes 1 to 3 assume a LoginActivity.
            // A mismatched activity throws ClassCastException, which is swallowed.
            switch (msg.what) {
                case 0:
                    //显示失败
                    ToastUtil.getToastError(msgString, activity);
                    break;
                case 1:
                    //提示昵称编辑对话框
                    ((LoginActivity) activity).editNameDialog.show();
                    break;
                case 2:
                    //显示进度条
                    ((LoginActivity) activity).loadingDialog.show();
                    break;
                case 3:
                    //隐藏进度条
                    ((LoginActivity) activity).loadingDialog.dismiss();
                    break;
                case 100:
                    ToastUtil.getToastError("网络连接错误",activity);
                    break;
                case 101:
                    ToastUtil.getToastError("QQ登录失败",activity);
                    break;
                case 102:
                    ToastUtil.getToastError("微博登录失败",activity);
                    break;
                case 103:
                    ToastUtil.getToastError("微信登录失败",activity);
                    break;
                case 104:
                    ToastUtil.getToastError("没有安装QQ客户端",activity);
                    break;
                case 105:
                    ToastUtil.getToastError("没有安装微信客户端",activity);
                    break;
            }
        }catch (Exception e){

        }
    }
}
