/*
 * Collects an Alipay account number and real name, pre-fills them from an optional BeanAliPay
 * extra, and submits them through ApiUser.editZhiFuBaoInfo. When the user's collection mode is 0,
 * tapping submit sends at once; any other mode first shows a warning dialog whose confirm button
 * starts the same submission. Submission shows the loading dialog, runs the network call on a
 * background thread, and passes the boolean result back to the UI thread. That step dismisses the
 * dialog, shows a toast and, on success, marks Alipay as the configured method in the global user
 * bean.
 */
package me.onehome.app.activity.me;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanAliPay;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ali_pay)
public class ActivityAliPay extends ActivityBase {
    Dialog loadingDialog;
    /**
     * A new dialog is created on each submit tap that needs the warning, and the listener
     * dismisses whichever one this field holds at that moment.
     */
    Dialog dialogWarningChangeCollectionMode = null;

    @ViewById
    EditText et_true_name;

    @ViewById
    EditText et_ali_account;

    @Extra
    BeanAliPay beanAliPay = null;

    @AfterViews
    void init() {
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);

        if (beanAliPay != null) {
            et_ali_account.setText(beanAliPay.cardNum);
            et_ali_account.requestFocus();
            // Puts the cursor after the pre-filled account text so the user can keep typing
            // without tapping first.
            et_ali_account.setSelection(et_ali_account.getText().length());
            et_true_name.setText(beanAliPay.userName);
        } else {
            et_ali_account.requestFocus();
        }
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void tv_submit() {
        // A nonzero mode means some collection method is already set, so replacing it needs
        // confirmation.
        if (OneHomeGlobals.userBean.getCollectionMode() != 0) {
            dialogWarningChangeCollectionMode = DialogFactory.createDialog(this, R.layout.dialog_warning_change_collection_mode);
            dialogWarningChangeCollectionMode.show();

            DialogWarningChangeCollectionModeOnClickListener btnOnClickListener = new DialogWarningChangeCollectionModeOnClickListener();

            Button btnSubmit = (Button) dialogWarningChangeCollectionMode.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(btnOnClickListener);

            Button btnCancel = (Button) dialogWarningChangeCollectionMode.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(btnOnClickListener);
        } else {
            submitCollectionMode();
        }
    }

    private void submitCollectionMode() {
        // Shown before the background call so it covers the whole request; only the UI-thread
        // result callback dismisses it.
        loadingDialog.show();
        submitCollectionModeBackground();
    }

    @Background
    void submitCollectionModeBackground() {
        ApiUser apiUser = new ApiUser();
        // The field texts are read on the background thread just as the request is built, so they
        // hold whatever the user typed before confirming.
        boolean result = apiUser.editZhiFuBaoInfo(et_ali_account.getText().toString(), et_true_name.getText().toString());
        submitCollectionModeUiThread(result);
    }

    @UiThread
    void submitCollectionModeUiThread(boolean isSuccess) {
        loadingDialog.dismiss();
        if (isSuccess) {
            // The three flags are set together so that only Alipay reads as configured after a
            // successful save.
            OneHomeGlobals.userBean.isSetBankCard = 0;
            OneHomeGlobals.userBean.isSetZhiFuBao = 1;
            OneHomeGlobals.userBean.isSetPayPal = 0;

            ToastUtil.showShort(this, "提交成功");
        } else {
            ToastUtil.showShort(this, "提交支付宝信息失败");
        }
    }

    private class DialogWarningChangeCollectionModeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only btn_submit sends the request; cancel and any other view just close the dialog.
            switch (view.getId()) {
                case R.id.btn_submit:
                    submitCollectionMode();
                    dialogWarningChangeCollectionMode.dismiss();
                    break;
                case R.id.btn_cancel:
                    dialogWarningChangeCollectionMode.dismiss();
                    break;
                default:
                    dialogWarningChangeCollectionMode.dismiss();
                    break;
            }
        }
    }
}
