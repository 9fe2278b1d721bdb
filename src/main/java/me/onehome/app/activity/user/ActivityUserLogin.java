/*
 * Logs a user in by country code, phone and password on a background thread. On success it keeps
 * the loading dialog up while it binds the push service, retrying through the callback set on
 * ChatMessageReceiver. A successful bind sends the push ids to the server and keeps them in
 * OneHomeGlobals. If the bind attempts run out or the token call fails, the stored user info is
 * cleared. Every outcome after login opens the home screen as a fresh task; a failed login only
 * shows the server's error.
 */
package me.onehome.app.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivityShareSelectCountry_;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.api.ApiChatMsg;
import me.onehome.app.api.ApiUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.BaiduPushUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 手机号登录。login_v2 itself stores phone, password and prefixPhoneNum for the next start.
 */
@EActivity(R.layout.activity_user_login)
public class ActivityUserLogin extends ActivityBase {

    @ViewById
    TextView tv_select_country;
    @ViewById
    EditText et_phone;
    @ViewById
    EditText et_password;
    Dialog mLoadingDialog;
    /**
     * Sent to login_v2 as stored, leading zeros included.
     */
    String country_number = "0086";

    public static final int MAX_BIND_PUSH_SERVICE_TIMES = 3;
    /**
     * Counts bind starts; bindBdPush sets it to 1. A failure at 1 or 2 starts again, and a failure
     * at 3 gives up, so at most three binds are tried per login.
     */
    private int bindPushServiceTime = 0;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
    }

    @Click
    void tv_select_country() {
        // Request code 100 pairs with onCountryResult.
        startActivityForResult(new Intent(this, ActivityShareSelectCountry_.class), 100);
    }

    @OnActivityResult(100)
    void onCountryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            country_number = data.getStringExtra("country_number");
            if (!TextUtils.isEmpty(country_number)) {
                // Leading zeros are dropped for display only, e.g. "0086" shows as "+86".
                tv_select_country.setText("+" + country_number.replaceFirst("^0*", ""));
            }
        }
    }

    @Click
    void tv_forget_password() {
        Intent intent = new Intent(this, ActivityUserResetPassword_.class);
        // Carries the typed phone, even an empty one, to the reset screen as "mobiles".
        intent.putExtra("mobiles", et_phone.getText().toString());
        startActivity(intent);
    }

    @Click
    void bt_login() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_phone_num_not_null);
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_password_not_null);
        } else {
            mLoadingDialog.show();
            login(et_phone.getText().toString(), et_password.getText().toString());
        }
    }

    @Background
    void login(String phone, String password) {
        ApiUser apiUser = new ApiUser();
        boolean ret = apiUser.login_v2(phone, password, country_number);
        loginUi(ret, apiUser);
    }

    @UiThread
    void loginUi(boolean ret, ApiUser apiUser) {
        if (ret) {
            // The loading dialog is left up; setBaiduTokenUiThread dismisses it at the end of the
            // push steps.
            bindBdPush();
        } else {
            mLoadingDialog.dismiss();
            ToastUtil.showShort(this, apiUser.getErrorInfo());
        }
    }

    /** 绑定前准备-设置回调 */
    protected void bindBdPush() {
        // The receiver calls whatever listener is stored in this static field, so setting it
        // before the bind sends this attempt's results here.
        ChatMessageReceiver.CurrentOnBindListener = getOnBindListener();
        bindPushServiceTime = 1;
        BaiduPushUtil.startBindBdPush(this);
    }

    protected ChatMessageReceiver.OnBindListener getOnBindListener() {
        return new ChatMessageReceiver.OnBindListener() {
            @Override
            public void onBindSuccess(String appid, String userid, String channelid) {
                setBaiduTokenBackground(appid, userid, channelid);
            }

            @Override
            public void onBindFailed() {
                if (bindPushServiceTime < MAX_BIND_PUSH_SERVICE_TIMES) {
                    bindPushServiceTime++;
                    BaiduPushUtil.startBindBdPush(ActivityUserLogin.this);
                } else {
                    setBaiduTokenUiThread(false);
                }
            }
        };
    }

    /**
     * 设置百度推送token
     */
    @Background
    void setBaiduTokenBackground(String appid, String userid, String channelid) {
        ApiChatMsg apiChatMsg = new ApiChatMsg(ApiChatMsg.DATATYPEUNKNOW);
        // The server gets the user's _id as text together with the push userid and channelid;
        // appid is kept only locally.
        if (apiChatMsg.setBaiduToken(String.valueOf(OneHomeGlobals.userBean._id), userid, channelid)) {
            OneHomeGlobals.BaiduPushClientAppId = appid;
            OneHomeGlobals.BaiduPushClientUserId = userid;
            OneHomeGlobals.BaiduPushClientChannelId = channelid;
            setBaiduTokenUiThread(true);
        } else {
            setBaiduTokenUiThread(false);
        }
    }

    @UiThread
    void setBaiduTokenUiThread(boolean isSuccess) {
        mLoadingDialog.dismiss();
        if (!isSuccess) {
            // A push setup failure undoes the login's stored user info, yet the home screen still
            // opens.
            Utils.clearUserInfo(this);
            ToastUtil.showShort(this, "登陆失败");
        }
        gotoHome();
    }

    protected void gotoHome() {
        Intent intent = new Intent(this, ActivityHome_.class);
        // Clearing the task makes home the only activity left, so back does not return to this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
