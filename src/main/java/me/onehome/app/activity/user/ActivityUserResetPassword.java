/*
 * Resets a forgotten password by phone number. The user enters or keeps the number, picks a
 * country code, requests a verification code and then submits the code with a new password. The
 * code request and the reset each run on a background thread with a fresh ApiUser and report back
 * on the UI thread through a matching *Ui method. country_number is shared state: it starts at a
 * default and is replaced by the country picker result, and both requests send it. Per-field focus
 * and text-change hooks show or hide the clear controls.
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
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareSelectCountry_;
import me.onehome.app.api.ApiUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.PasswordUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_reset_password)
public class ActivityUserResetPassword extends ActivityBase {


    @ViewById
    Button bt_get_verify;
    @ViewById
    EditText et_verify_password;
    @ViewById
    EditText et_password;
    /**
     * Despite its name, this field holds the phone number. It is prefilled from the mobiles extra.
     */
    @ViewById
    EditText tv_verify;
    @ViewById
    LinearLayout ll_clear_phone;
    @ViewById
    LinearLayout ll_clear_password;
    @ViewById
    LinearLayout ll_clear_verify;
    @Extra
    String mobiles;
    @ViewById
    LinearLayout ll_new_password;
    @ViewById
    LinearLayout ll_verify_code;
    Dialog mLoadingDialog;
    @ViewById
    TextView tv_select_country;
    @ViewById
    LinearLayout ll_phone_num;
    /**
     * Replaced by a new timer on every startTimer call.
     */
    CountDownTimer mCountDownTimer = null;
    /**
     * Calling code sent with both requests. It defaults to "0086" and is replaced in
     * onActivityResult.
     */
    String country_number = "0086";

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    public void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        tv_verify.setText(mobiles);
        tv_verify.requestFocus();
        et_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_password));
        tv_verify.setOnFocusChangeListener(getPhoneOnFocusChangeListener());
        et_password.setOnFocusChangeListener(getPasswordOnFocusChangeListener());
        et_verify_password.setOnFocusChangeListener(getVerifyOnFocusChangeListener());
    }

    protected View.OnFocusChangeListener getPhoneOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear control shows only while the phone field has focus and holds text.
                if (hasFocus && !TextUtils.isEmpty(tv_verify.getText().toString())) {
                    ll_clear_phone.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_phone.setVisibility(View.GONE);
                }
            }
        };
    }

    protected View.OnFocusChangeListener getVerifyOnFocusChangeListener() {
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

    protected View.OnFocusChangeListener getPasswordOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(et_password.getText().toString())) {
                    ll_clear_password.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_password.setVisibility(View.GONE);
                }
            }
        };
    }

    @AfterTextChange(R.id.tv_verify)
    void phoneAfterTextChange() {
        if (TextUtils.isEmpty(tv_verify.getText().toString())) {
            ll_clear_phone.setVisibility(View.GONE);
        } else {
            ll_clear_phone.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_password)
    void passwordAfterTextChange() {
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ll_clear_password.setVisibility(View.GONE);
        } else {
            ll_clear_password.setVisibility(View.VISIBLE);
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

    /**
     * These click handlers are bound to the input fields themselves, so tapping the phone,
     * password or code field erases its contents.
     */
    @Click
    void tv_verify() {
        tv_verify.setText("");
    }


    @Click
    void et_password() {
        et_password.setText("");
    }

    @Click
    void et_verify_password() {
        et_verify_password.setText("");
    }

    @Click
    void bt_get_verify() {

        // Only the phone number is checked here. The code is requested first and then the
        // countdown starts.
        if (TextUtils.isEmpty(tv_verify.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_phone_num_not_null);
        } else {
            sendVerifyCode();
            startTimer();
        }
    }

    public void startTimer() {
        // Each call builds a new 60-second timer that locks the button and counts down whole
        // seconds, for example 30500 ms left shows 30. onFinish restores clickability, text colour
        // and the plain label. The grey background set in onTick stays as it is.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_get_verify.setClickable(false);
                bt_get_verify.setBackgroundResource(R.drawable.button_reset);
                bt_get_verify.setTextColor(getResources().getColor(R.color.text_grey_color));
                bt_get_verify.setText("重新获取" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                bt_get_verify.setClickable(true);
                bt_get_verify.setText("重新获取");
                bt_get_verify.setTextColor(getResources().getColor(R.color.bt_login_51bba8));
            }

        };
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    @Background
    public void sendVerifyCode() {
        ApiUser apiUser = new ApiUser();
        // Sends the typed phone number with 0 as the second argument and the current
        // country_number.
        boolean ret = apiUser.sendVerifyCode_v2(tv_verify.getText().toString(), 0, country_number);
        sendVerifyCodeUi(ret, apiUser);
    }

    @UiThread
    public void sendVerifyCodeUi(boolean ret, ApiUser apiUser) {
        if (ret) {
            // The success toast repeats the number read from the field at that moment.
            ToastUtil.showShort(this, "验证码已发送到" + tv_verify.getText().toString() + "，请注意查收");
        } else {
            ToastUtil.showShort(this, "验证码获取失败");
        }
    }

    @Click
    void bt_fulfill() {
        // Network availability is checked before any field, then phone, code and new password in
        // that order.
        if (!AppUtil.networkCheck()) {
            ToastUtil.showShort(this, "当前网络不可用");
            return;
        }
        if (TextUtils.isEmpty(tv_verify.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_phone_num_not_null);
        } else if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_verify_not_null);
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_password_not_null);
        } else {
            resetPassword();
        }
    }

    @Background
    public void resetPassword() {

        ApiUser apiUser = new ApiUser();
        // A fresh ApiUser per request ties getErrorDesc to this call only. That is why the
        // instance is passed on to resetPasswordUi.
        boolean ret = apiUser.resetPassword_v2(tv_verify.getText().toString(), et_password.getText().toString()
                , et_verify_password.getText().toString(), country_number);
        resetPasswordUi(ret, apiUser);
    }

    @UiThread
    public void resetPasswordUi(boolean ret, ApiUser apiUser) {
        // On success the screen toasts and finishes back to its caller. On failure the error text
        // from the same ApiUser is shown and the fields are kept.
        mLoadingDialog.dismiss();
        if (ret) {
            ToastUtil.showShort(this, R.string.reset_password_success);
            finish();
        } else {
            ToastUtil.showShort(this, apiUser.getErrorDesc());
        }
    }


    @Click
    void tv_select_country() {
        // Request code 100 is matched in onActivityResult to pick up the chosen country.
        startActivityForResult(new Intent(this, ActivityShareSelectCountry_.class), 100);
    }

    @Click
    void ll_phone_num() {
        tv_verify.requestFocus();
        AppUtil.displaySoft(tv_verify);
    }

    @Click
    void ll_verify_code() {
        et_verify_password.requestFocus();
        AppUtil.displaySoft(et_verify_password);
    }

    @Click
    void ll_new_password() {
        et_password.requestFocus();
        AppUtil.displaySoft(et_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100 is handled, and the code is read from the
        // "country_number" extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            country_number = data.getStringExtra("country_number");
            if (!TextUtils.isEmpty(country_number)) {
                // The regex strips leading zeros for display only. For example, "0086" is shown as
                // "+86", while country_number keeps "0086".
                tv_select_country.setText("+" + country_number.replaceFirst("^0*", ""));
            }
        }
    }
}
