/*
 * Handles a forced-offline broadcast by showing a dialog that cannot be dismissed without choosing
 * to log in again or to log out. Re-login reads the stored credentials, calls login_v2 in the
 * background and reports the result on the UI thread; a failed attempt falls through to the same
 * quit path as logging out. Quit stops Baidu push if it is bound, clears all shared preferences
 * and the global user, and restarts the welcome screen in a new task.
 */
package me.onehome.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager.LayoutParams;

import com.baidu.android.pushservice.PushManager;

import me.onehome.app.OneHomeApplication;
import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.api.ApiUser;
import me.onehome.app.util.SharedPreferencesUtils;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.UiThread;

/**
 * 强制下线广播接收者
 * 
 */
@EReceiver
public class OfflineBroadCastReceiver extends BroadcastReceiver implements ChatMessageReceiver.OnUnBindListener {

    public OfflineBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 强制离线提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        MyDialogBtnListener listener = new MyDialogBtnListener();

        AlertDialog alertDialog = builder.setTitle(R.string.dialog_title) // 标题
                .setMessage(R.string.offline_alert_message)// 内容
                .setPositiveButton(R.string.offline_alert_btn_login_again, listener)// 重新登录按钮
                .setNegativeButton(R.string.offline_alert_btn_logout, listener)// 退出登录按钮
                .create();

        // Together with the next line, this forces the user to press one of the two buttons, so
        // the offline state is always handled.
        alertDialog.setCanceledOnTouchOutside(false);// 点击提示框外部是否消失
        alertDialog.setCancelable(false);// 点击返回键是否消失

        // The system-alert window type lets the dialog appear from a receiver context, which has
        // no activity window of its own.
        alertDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    class MyDialogBtnListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which tells the two buttons apart; any other value does nothing.
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                loginRequest();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                quit();
                break;
            }
        }
    }

    @Background
    public void loginRequest() {
        // Reads the same keys that the splash login uses. A missing value is passed on as null
        // with no check.
        String mobile = SharedPreferencesUtils.getString(OneHomeApplication.getAppContext(),
                "phone", null);
        String password = SharedPreferencesUtils.getString(OneHomeApplication.getAppContext(),
                "password", null);
        String prefixPhoneNum = SharedPreferencesUtils.getString(OneHomeApplication.getAppContext(),
                "prefixPhoneNum", null);

        ApiUser apiUser = new ApiUser();
        boolean ret = apiUser.login_v2(mobile, password, prefixPhoneNum);
        requestReturnUi(ret);
    }

    @UiThread
    public void requestReturnUi(boolean ret) {
        if (ret) {
            ToastUtil.showShort(OneHomeApplication.getAppContext(), "登陆成功!");
        } else {
            ToastUtil.showShort(OneHomeApplication.getAppContext(), "登陆失败!");
            quit();
        }
    }

    /**
     * Steps run in this order: push unbinding starts first, then stored data and the global user
     * are cleared, then the welcome screen opens.
     */
    void quit() {
        unregisterBdPush();
        clearGlobalData();
        goToLogin();
    }

    @Override
    public void onUnBindSuccess() {
        // Clearing the flag makes a later quit skip stopping push again.
        OneHomeGlobals.BaiduPushBindFlag = false;
        ToastUtil.showShort(OneHomeApplication.getAppContext(), "解绑百度推送成功");
        ChatMessageReceiver.CurrentOnUnBindListener = null; // 清除监听
    }

    @Override
    public void onUnBindFailed() {
        ToastUtil.showShort(OneHomeApplication.getAppContext(), "解绑百度推送失败");
    }

    /**
     * 清除全局数据
     */
    private void clearGlobalData() {
        // This removes every saved key, including phone and password, so the splash will not
        // attempt an automatic login afterwards.
        SharedPreferencesUtils.clear(OneHomeApplication.getAppContext());
        OneHomeGlobals.userBean = null;
    }

    /**
     * 取消百度推送服务
     */
    protected void unregisterBdPush() {
        // Push is stopped only when the bind flag is set; otherwise no unbind listener is
        // registered.
        if (OneHomeGlobals.BaiduPushBindFlag) {
            ChatMessageReceiver.CurrentOnUnBindListener = this; // 注册解绑百度推送监听
            // 由onUnBindListener回调，清除监听
            PushManager.stopWork(OneHomeApplication.getAppContext());
        }
    }

    /**
     * 跳转到欢迎界面
     */
    protected void goToLogin() {
        Intent it = new Intent(OneHomeApplication.getAppContext(), ActivityWelcome_.class);
        // NEW_TASK is required when starting from the application context; CLEAR_TASK removes the
        // existing activities, so back cannot return to logged-in screens.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        OneHomeApplication.getAppContext().startActivity(it);
    }
}
