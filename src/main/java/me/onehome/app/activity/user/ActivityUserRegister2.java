/*
 * Runs the second step of sign-up for a phone number passed in from the previous screen: the user
 * enters a verification code, a password and a nickname, and can ask for a fresh code once a
 * 60-second countdown ends. On submit, a background thread registers, logs in with the same
 * credentials and uploads the global user info. The result comes back on the UI thread. After a
 * successful login the screen binds the push service, retrying until it succeeds or gives up. It
 * then saves the push token on the server and opens the home screen. A loading dialog and the
 * mCanSubmit flag span this whole chain, and each end of the chain dismisses the dialog.
 */
package me.onehome.app.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.chat.receiver.ChatMessageReceiver;
import me.onehome.app.api.ApiChatMsg;
import me.onehome.app.api.ApiUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.BaiduPushUtil;
import me.onehome.app.util.PasswordUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_register2)
public class ActivityUserRegister2 extends ActivityBase {


    @ViewById
    Button bt_retrieve_verify_code;
    @ViewById
    EditText et_verify_password;
    @ViewById
    EditText et_nickname;
    @ViewById
    EditText et_password;
    @ViewById
    LinearLayout ll_clear_nickname;
    @ViewById
    LinearLayout ll_clear_password;
    @ViewById
    LinearLayout ll_nickname;
    @ViewById
    LinearLayout ll_password;
    @ViewById
    LinearLayout ll_verify_code;
    @Extra
    String phoneNum;
    @Extra
    String prefixPhoneNum;
    @ViewById
    LinearLayout ll_clear_verify;
    /**
     * One timer is created lazily by startTimer and reused on every restart. onDestroy cancels it.
     */
    MyCountDownTimer mCountDownTimer;
    Dialog mLoadingDialog;
    ApiUser apiUser = new ApiUser();
    /**
     * Blocks a second submit while a registration is in flight. bt_finish clears it, and
     * registerFailure and registerFinishUpdateView set it back.
     */
    boolean mCanSubmit = true;

    /**
     * Counts push-bind attempts for the current binding. bindBdPush resets it to 1, and
     * onBindFailed raises it on each retry.
     */
    private int bindPushServiceTime = 0; //注册绑定服务的次数
    public static final int MAX_BIND_PUSH_SERVICE_TIMES = 5; //最大注册绑定服务的次数


    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    public void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        et_password.setOnFocusChangeListener(getPasswordOnFocusChangeListener());
        et_verify_password.setOnFocusChangeListener(getverifyOnFocusChangeListener());
        et_nickname.setOnFocusChangeListener(getnicknameOnFocusChangeListener());
        et_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_password));
        // The countdown starts as soon as the views are bound, so the retrieve button stays locked
        // for the first minute on this screen.
        startTimer();
    }

    protected View.OnFocusChangeListener getPasswordOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear control shows only while the field has focus and holds text. Losing
                // focus hides it even if text remains.
                if (hasFocus && !TextUtils.isEmpty(et_password.getText().toString())) {
                    ll_clear_password.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_password.setVisibility(View.GONE);
                }
            }
        };
    }


    protected View.OnFocusChangeListener getverifyOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(et_verify_password.getText().toString())) {
                    ll_clear_verify.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_verify.setVisibility(View.GONE);
                }
            }
        };
    }

    protected View.OnFocusChangeListener getnicknameOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(et_nickname.getText().toString())) {
                    ll_clear_nickname.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_nickname.setVisibility(View.GONE);
                }
            }
        };
    }

    @AfterTextChange(R.id.et_password)
    void passwordAfterTextChange() {
        // After any edit, visibility follows emptiness alone, whatever the focus. A non-empty
        // field therefore shows its clear control while it is typed into.
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ll_clear_password.setVisibility(View.GONE);
        } else {
            ll_clear_password.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_nickname)
    void nicknameAfterTextChange() {
        if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            ll_clear_nickname.setVisibility(View.GONE);
        } else {
            ll_clear_nickname.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_verify_password)
    void verifyAfterTextChange() {
        if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ll_clear_verify.setVisibility(View.GONE);
        } else {
            ll_clear_verify.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void ll_clear_password() {
        et_password.setText("");
    }

    @Click
    void ll_clear_nickname() {
        et_nickname.setText("");
    }

    @Click
    void ll_clear_verify() {
        et_verify_password.setText("");
    }

    public void startTimer() {
        if (mCountDownTimer == null) {
            // Runs for 60000 ms in total with 1000 ms ticks, so the label counts down from about
            // 59 to 0 before onFinish re-enables the button.
            mCountDownTimer = new MyCountDownTimer(60000, 1000);
        }
        mCountDownTimer.start();

    }

    @Click
    void bt_retrieve_verify_code() {
        // The countdown restarts before the request goes out, so the button is locked again right
        // away, whatever the request returns.
        startTimer();
        getVerifyCode();
    }

    @Background
    public void getVerifyCode() {
        // Both phoneNum and prefixPhoneNum arrive as extras. This call passes 1 as the second
        // argument, where the reset-password screen passes 0.
        if (phoneNum != null) {
            boolean ret = apiUser.sendVerifyCode_v2(phoneNum, 1, prefixPhoneNum);
            showToast(ret);
        }
    }

    @UiThread
    public void showToast(boolean ret) {
        if (ret) {
            ToastUtil.showShort(this, R.string.register_verify_code_alert);
        } else {
            ToastUtil.showShort(this, "短信发送失败");
        }
    }

    @Click
    void bt_finish() {
        // The fields are checked in the order verification code, password, nickname. The first
        // empty one gets a toast and nothing is sent.
        if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_verify_not_null);
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_password_not_null);
        } else if (TextUtils.isEmpty(et_nickname.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_nickname_not_null);
        } else {
            // This check-and-clear runs on the UI thread, so extra taps are ignored until a result
            // handler sets mCanSubmit back to true.
            if (mCanSubmit) {
                mCanSubmit = false;
            } else {
                return;
            }
            mLoadingDialog.show();
            register();
        }
    }

    @Background
    void register() {
        // With no phoneNum nothing runs here, so the loading dialog and the cleared mCanSubmit stay
        // as they are.
        if (phoneNum != null) {
            // The login is run with the same phone, password and prefix. The return value of
            // editUserInfo_v2 is not used, and only the login result decides the next step.
            boolean ret = apiUser.register_v2(phoneNum, et_password.getText().toString()
                    , et_verify_password.getText().toString(), prefixPhoneNum, et_nickname.getText().toString());
            if (ret) {
                boolean loginRet = apiUser.login_v2(phoneNum, et_password.getText().toString(), prefixPhoneNum);
                apiUser.editUserInfo_v2(OneHomeGlobals.userBean);
                registerFinishUpdateView(loginRet);
            } else {
                registerFailure(ret);
            }
        }
    }

    @UiThread
    void registerFailure(boolean ret) {
        // A failed registration re-enables submit and empties the code field, so the user must
        // enter the code again.
        mLoadingDialog.dismiss();
        mCanSubmit = true;
        ToastUtil.showShort(this, "注册失败");
        et_verify_password.setText("");
    }

    @UiThread
    void registerFinishUpdateView(boolean ret) {
        mCanSubmit = true;
        // A successful login goes on to push binding with the loading dialog still showing. A
        // failed login skips binding and still opens the home screen.
        if (ret) {

            bindBdPush();

        } else {
            mLoadingDialog.dismiss();
            gotoHome();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the button after teardown. init always
        // creates the timer through startTimer.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Click
    void ll_verify_code() {
        et_verify_password.requestFocus();
        AppUtil.displaySoft(et_verify_password);
    }

    @Click
    void ll_password() {
        et_password.requestFocus();
        AppUtil.displaySoft(et_password);
    }

    @Click
    void ll_nickname() {
        et_nickname.requestFocus();
        AppUtil.displaySoft(et_nickname);
    }

    protected void bindBdPush() {
        // The listener is stored in a static field on ChatMessageReceiver, which is how the bind
        // outcome gets back to this activity.
        ChatMessageReceiver.CurrentOnBindListener = getOnBindListener();
        bindPushServiceTime = 1; //设置次数
        //启动绑定服务
        BaiduPushUtil.startBindBdPush(this);
    }

    protected ChatMessageReceiver.OnBindListener getOnBindListener() {
        return new ChatMessageReceiver.OnBindListener() {
            @Override
            public void onBindSuccess(String appId, String userId, String channelId) {
                setBaiduTokenBackground(appId, userId, channelId);
            }

            @Override
            public void onBindFailed() {
                // Trace: the first attempt runs with count 1. Each failure below 5 adds one and
                // retries, so attempts run at counts 1 to 5. After the fifth failure it gives up,
                // clears the stored user info and goes home.
                if (bindPushServiceTime < MAX_BIND_PUSH_SERVICE_TIMES) {
                    bindPushServiceTime += 1;
                    BaiduPushUtil.startBindBdPush(ActivityUserRegister2.this);
                } else {
                    mLoadingDialog.dismiss();
                    Utils.clearUserInfo(ActivityUserRegister2.this);
                    gotoHome();
                }
            }
        };
    }

    @Background
    void setBaiduTokenBackground(String appId, String userId, String channelId) {
        // The token is registered under the id of the global userBean that login_v2 filled. The
        // push ids go into OneHomeGlobals only when the server accepts them.
        ApiChatMsg apiChatMsg = new ApiChatMsg(ApiChatMsg.DATATYPEUNKNOW);
        if (apiChatMsg.setBaiduToken(String.valueOf(OneHomeGlobals.userBean._id), userId, channelId)) {
            OneHomeGlobals.BaiduPushClientAppId = appId;
            OneHomeGlobals.BaiduPushClientUserId = userId;
            OneHomeGlobals.BaiduPushClientChannelId = channelId;
            setBaiduTokenUiThread(true);
        } else {
            setBaiduTokenUiThread(false);
        }
    }

    @UiThread
    void setBaiduTokenUiThread(boolean isSuccess) {
        // Both outcomes end on the home screen. A failure first clears the stored user info.
        mLoadingDialog.dismiss();
        if (!isSuccess) {
            Utils.clearUserInfo(this);
        }
        gotoHome();
    }

    /**
     * @功能描述: 进入主页
     */
    protected void gotoHome() {
        Intent intent = new Intent(this, ActivityHome_.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so home becomes the
        // root and Back cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick locks the button, greys it and shows whole seconds left. For example,
            // 42700 ms left gives 42700 / 1000 = 42.
            bt_retrieve_verify_code.setClickable(false);
            bt_retrieve_verify_code.setBackgroundResource(R.drawable.button_reset);
            bt_retrieve_verify_code.setTextColor(getResources().getColor(R.color.text_grey_color));
            bt_retrieve_verify_code.setText("重新获取" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button becomes clickable again, turns green and shows
            // the label without a number.
            bt_retrieve_verify_code.setClickable(true);
            bt_retrieve_verify_code.setText("重新获取");
            bt_retrieve_verify_code.setBackgroundResource(R.drawable.button_reset_green);
            bt_retrieve_verify_code.setTextColor(getResources().getColor(R.color.bt_login_51bba8));
        }

    }

}
