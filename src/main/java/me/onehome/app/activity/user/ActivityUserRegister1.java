/*
 * Runs the first registration step. The user picks a country code and enters a phone number, and
 * sendVerifyCode_v2 is then called on a background thread. On success the second step opens with
 * the phone and country code. The loading dialog covers the request and is dismissed on either
 * outcome.
 */
package me.onehome.app.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareSelectCountry_;
import me.onehome.app.api.ApiUser;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 注册第一步：输入手机号并发送验证码，第二步在 ActivityUserRegister2
 */
@EActivity(R.layout.activity_user_register1)
public class ActivityUserRegister1 extends ActivityBase {

    @ViewById
    TextView tv_select_country;
    @ViewById
    EditText et_phone;
    Dialog mLoadingDialog;
    /**
     * Used until a country is picked and sent to the server as stored, leading zeros included.
     */
    String country_number = "0086";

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
        startActivityForResult(new Intent(this, ActivityShareSelectCountry_.class), 100);
    }

    @OnActivityResult(100)
    void onCountryResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            country_number = data.getStringExtra("country_number");
            if (!TextUtils.isEmpty(country_number)) {
                // Only the label drops leading zeros, e.g. "0086" shows as "+86"; country_number
                // keeps them.
                tv_select_country.setText("+" + country_number.replaceFirst("^0*", ""));
            }
        }
    }

    @Click
    void bt_next() {
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastUtil.showShort(this, R.string.register_phone_num_not_null);
        } else {
            mLoadingDialog.show();
            sendVerifyCode(et_phone.getText().toString());
        }
    }

    @Background
    void sendVerifyCode(String phone) {
        // The phone is sent as typed; only emptiness is checked before this.
        boolean ret = new ApiUser().sendVerifyCode_v2(phone, 1, country_number);
        sendVerifyCodeUi(ret, phone);
    }

    @UiThread
    void sendVerifyCodeUi(boolean ret, String phone) {
        mLoadingDialog.dismiss();
        if (ret) {
            Intent intent = new Intent(this, ActivityUserRegister2_.class);
            // This screen is not finished, so back from step two returns here with the number
            // still filled in.
            intent.putExtra("phoneNum", phone);
            intent.putExtra("prefixPhoneNum", country_number);
            startActivity(intent);
        } else {
            ToastUtil.showShort(this, "短信发送失败");
        }
    }
}
