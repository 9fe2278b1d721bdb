/*
 * Collects a bank name, address, SWIFT code, account number and account holder name, pre-fills
 * them from an optional BeanBankCardInfo extra, and submits them through ApiUser.editBankCardInfo.
 * When the user's collection mode is 0, tapping submit sends at once; any other mode first shows a
 * warning dialog whose confirm button starts the same submission. The loading dialog is shown, the
 * request runs on a background thread, and the UI-thread callback dismisses the dialog, shows a
 * toast and, on success, marks the bank card as the configured method in the global user bean.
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
import me.onehome.app.bean.BeanBankCardInfo;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bank_pay)
public class ActivityBankPay extends ActivityBase {
    Dialog loadingDialog;
    /**
     * Replaced on each submit tap that needs the warning; the inner listener dismisses the
     * instance this field holds when a button is clicked.
     */
    Dialog dialogWarningChangeCollectionMode = null;

    @Extra
    BeanBankCardInfo beanBankCardInfo = null;

    @ViewById
    EditText et_bank_name;

    @ViewById
    EditText et_bank_address;

    @ViewById
    EditText et_swift_code;

    @ViewById
    EditText et_bank_account;

    @ViewById
    EditText et_bank_account_name;

    @AfterViews
    void init() {
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);

        if (beanBankCardInfo != null) {
            et_bank_name.setText(beanBankCardInfo.bankName);
            et_bank_name.requestFocus();
            // Moves the cursor to the end of the pre-filled bank name so typing continues after
            // the existing text.
            et_bank_name.setSelection(et_bank_name.getText().length());
            et_bank_address.setText(beanBankCardInfo.bankAddress);
            // The bean's switfCode field feeds the SWIFT code box.
            et_swift_code.setText(beanBankCardInfo.switfCode);
            et_bank_account.setText(beanBankCardInfo.cardNum);
            et_bank_account_name.setText(beanBankCardInfo.userName);
        } else {
            et_bank_name.requestFocus();
        }
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void tv_submit() {
        // Any nonzero mode means a collection method already exists, so the user must confirm
        // before it is replaced.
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
        // Shown first so it stays visible for the whole background request;
        // submitCollectionModeUiThread is where it is dismissed.
        loadingDialog.show();
        submitCollectionModeBackground();
    }

    @Background
    void submitCollectionModeBackground() {
        ApiUser apiUser = new ApiUser();
        // The five texts are passed in the order name, address, SWIFT code, account, account name,
        // and this order has to match editBankCardInfo's parameters or values land in the wrong
        // fields.
        boolean result = apiUser.editBankCardInfo(et_bank_name.getText().toString(), et_bank_address.getText().toString(), et_swift_code.getText().toString(), et_bank_account.getText().toString(), et_bank_account_name.getText().toString());
        submitCollectionModeUiThread(result);
    }

    @UiThread
    void submitCollectionModeUiThread(boolean isSuccess) {
        loadingDialog.dismiss();
        if (isSuccess) {
            // All three flags are written together, so the bank card is the only method marked as
            // set after success.
            OneHomeGlobals.userBean.isSetBankCard = 1;
            OneHomeGlobals.userBean.isSetZhiFuBao = 0;
            OneHomeGlobals.userBean.isSetPayPal = 0;

            ToastUtil.showShort(this, "提交成功");
        } else {
            ToastUtil.showShort(this, "提交银行卡信息失败");
        }
    }

    private class DialogWarningChangeCollectionModeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only btn_submit triggers the request; cancel and any unexpected view only close the
            // dialog.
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
