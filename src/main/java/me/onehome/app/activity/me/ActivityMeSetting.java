/*
 * Settings screen for the signed-in user: about page, image cache clearing, feedback, store
 * rating, currency choice and logout. Logout asks for confirmation, calls the server on a
 * background thread, then on the UI thread either unbinds push first, finishing through the unbind
 * callbacks, or goes straight to clearGlobalData. Changing the currency sends the choice to the
 * server in the background. On success it updates the global user and the label, then sends a
 * local broadcast. Every logout path ends in clearGlobalData, which restarts the app at the
 * welcome screen.
 */
package me.onehome.app.activity.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareEditText;
import me.onehome.app.activity.ActivityWelcome_;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_setting)
public class ActivityMeSetting extends ActivityBase implements ChatMessageReceiver.OnUnBindListener {

    public static final String TAG = ActivityMeSetting.class.getSimpleName();

    Dialog currencyDialog;
    @ViewById
    TextView tv_currency_type;
    List<BeanExchangeRate> currencyList;

    @AfterViews
    void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, false, false);

        // Reads the global user's exchange-rate type, so the screen expects
        // OneHomeGlobals.userBean and its beanExchangeRate to be set when it opens.
        tv_currency_type.setText(OneHomeGlobals.userBean.beanExchangeRate.type);
    }

    @Click
    void backtrack() {
        this.finish();
    }

    @Click
    void ll_setting_about() {
        startActivity(new Intent(this, ActivityMeSettingAbout_.class));
    }

    @Click
    void ll_clear_cache() {
        // Clears only the image loader's disk cache; images held in memory are left alone.
        ImageLoader.getInstance().clearDiskCache();
        ToastUtil.showShort(this, "清理完成");
    }

    @Click
    void ll_about_feedback() {
        if (AppUtil.networkCheck()) {
            // Request code 100 links the editor's result to the check in onActivityResult.
            ActivityShareEditText.startShareEditText(this, 100, "", "意见反馈", "提交", 10, 20, 0);
        } else {
            ToastUtil.showShort(this, "您现在没有连接网络，请检查网络设置");
        }
    }

    @Click
    void ll_setting_comment() {
        // Opens this app's own store page through the market scheme, in a new task.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 100 is handled. Empty or missing text gets a reminder
        // toast, and any other text gets a confirmation toast; nothing is sent from here.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String option = data.getStringExtra("strOutput");
            if (option == null || option.equals("")) {
                ToastUtil.showShort(this, "您没有填写意见内容");
            } else {
                Toast.makeText(this, "您的意见已经提交", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Click
    void tv_out_login() {

        // Only the positive button shows the loading dialog and starts logout; other buttons do
        // nothing.
        Dialog dialog = DialogFactory.createDialog(this, R.string.dialog_title, R.string.logout_message,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                mLoadingDialog.show();
                                logout();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
    }

    Dialog mLoadingDialog;

    @Background
    void logout() {
        ApiUser apiUser = new ApiUser();
        boolean ret = apiUser.logout_v2();
        logoutRetForView(ret, apiUser);
    }

    @UiThread
    void logoutRetForView(boolean ret, ApiUser apiUser) {
        if (ret) {
            // 退出登录，如已绑定百度推送，要解绑百度推送
            if (OneHomeGlobals.BaiduPushBindFlag) {
                // Registers this activity so the push receiver can report back through
                // onUnBindSuccess or onUnBindFailed. The loading dialog stays up until one of them
                // runs.
                ChatMessageReceiver.CurrentOnUnBindListener = this;
                PushManager.stopWork(this);
            } else {
                clearGlobalData();
                mLoadingDialog.dismiss();
            }


        } else {
            // A failed server logout still signs the user out locally. The server's error text is
            // shown only when a network is available.
            if (AppUtil.networkCheck()) {
                ToastUtil.showShort(this, apiUser.getErrorDesc());
            }
            // 清掉本地登录数据，并跳转至欢迎界面
            clearGlobalData();
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onUnBindSuccess() {
        // Clears the bind flag and the static listener, so the receiver no longer holds this
        // finishing activity.
        OneHomeGlobals.BaiduPushBindFlag = false;
        ChatMessageReceiver.CurrentOnUnBindListener = null;
        clearGlobalData();
        mLoadingDialog.dismiss();
    }

    private void clearGlobalData() {
        Utils.clearUserInfo(this);
        OneHomeGlobals.userBean = null;
        Intent it = new Intent(this, ActivityWelcome_.class);
        // New-task together with clear-task removes every activity beneath, so Back cannot return
        // to signed-in screens.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        this.finish();
    }

    @Override
    public void onUnBindFailed() {
        ToastUtil.showShort(this, "解绑百度推送失败");
        clearGlobalData();
        mLoadingDialog.dismiss();
    }

    @Click
    void ll_currency_type() {
        // 获取货币列表
        currencyList = Utils.getCurrencyList();
        // The dialog is built on the first tap and reused after that. Its click position is used
        // as an index into currencyList.
        if (currencyDialog == null) {
            currencyDialog = DialogFactory.createCurrencyDialog(this, currencyList, getCurrencyDialogOnClickListener());
        }
        currencyDialog.show();
    }

    protected DialogInterface.OnClickListener getCurrencyDialogOnClickListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // set currencyType
                updateCurrency(which);
            }
        };
    }

    @Background
    void updateCurrency(int position) {
        // position is the tapped dialog row and must fall within currencyList.
        BeanExchangeRate beanExchangeRate = currencyList.get(position);

        int typeNum = beanExchangeRate.typeNum;

        // Captures the global user now; it is changed only on the UI thread, after the server
        // accepts the new currency.
        BeanUser beanUser = OneHomeGlobals.userBean;

        ApiUser apiUser = new ApiUser();
        boolean ret = apiUser.updateCurrencyType(OneHomeGlobals.userBean._id, typeNum);
        updateView(ret, beanUser, beanExchangeRate);
    }

    @UiThread
    void updateView(boolean ret, BeanUser beanUser, BeanExchangeRate beanExchangeRate) {

        if (ret) {
            beanUser.currency = beanExchangeRate.typeNum;
            // Looks up the full exchange-rate entry by typeNum, so the stored currency number and
            // rate object match.
            beanUser.beanExchangeRate = Utils.getCurrencyByTypeNum(beanExchangeRate.typeNum);
            OneHomeGlobals.userBean = beanUser;
            tv_currency_type.setText(beanExchangeRate.type);

            // 广播通知切换货币成功
            Intent intent = new Intent("me.onehome.app.CurrencyBroadcastReceiver");
            // Sent only after a successful change, so listeners for this action refresh for a
            // currency the server has accepted.
            LocalBroadcastManager.getInstance(ActivityMeSetting.this).sendBroadcast(intent);
        } else {
            ToastUtil.showShort(this, "设置失败");
        }
    }
}
