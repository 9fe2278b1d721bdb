/*
 * Lets the user enter a PayPal account and real name and submit them as the collection method. An
 * optional extra pre-fills both fields. If the user's current collection mode is nonzero, a
 * warning dialog must be confirmed before submitting. The network call runs on a background
 * thread, and its boolean result comes back to the UI thread, which closes the loading dialog,
 * updates the global user flags and shows a toast.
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
import me.onehome.app.bean.BeanPayPal;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay_pal)
public class ActivityPayPal extends ActivityBase {
    @ViewById EditText et_pay_pal_account;
    @ViewById EditText et_true_name;
    /**
     * Created once in init and reused for each submit: shown before the background call and
     * dismissed in the UI-thread callback.
     */
    Dialog loadingDialog;
    /**
     * Rebuilt on every submit tap while the collection mode is nonzero; the click listener
     * dismisses whichever instance was assigned last.
     */
    Dialog dialogWarningChangeCollectionMode = null;

    /**
     * When present, the fields are pre-filled from it.
     */
    @Extra BeanPayPal beanPayPal = null;

    @AfterViews
    void init(){
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        if (beanPayPal != null){
            et_pay_pal_account.setText(beanPayPal.cardNum);
            et_pay_pal_account.requestFocus();
            // Puts the cursor after the pre-filled account text, so typing appends; for a
            // 12-character account the cursor lands at index 12.
            et_pay_pal_account.setSelection(et_pay_pal_account.getText().length());
            et_true_name.setText(beanPayPal.userName);
        } else {
            et_pay_pal_account.requestFocus();
        }
    }

    @Click
    void backtrack(){
        finish();
    }

    @Click
    void tv_submit(){
        // A nonzero mode means some collection method is already chosen, so switching needs
        // confirmation; mode 0 submits straight away.
        if (OneHomeGlobals.userBean.getCollectionMode() != 0) {
            dialogWarningChangeCollectionMode = DialogFactory.createDialog(this, R.layout.dialog_warning_change_collection_mode);
            dialogWarningChangeCollectionMode.show();
            DialogWarningChangeCollectionModeOnClickListener btnOnClickListener =  new DialogWarningChangeCollectionModeOnClickListener();
            Button btnSubmit = (Button) dialogWarningChangeCollectionMode.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(btnOnClickListener);
            Button btnCancel = (Button) dialogWarningChangeCollectionMode.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(btnOnClickListener);
        } else {
            submitCollectionMode();
        }
    }

    private void submitCollectionMode(){
        loadingDialog.show();
        submitCollectionModeBackground();
    }

    @Background
    void submitCollectionModeBackground(){
        ApiUser apiUser = new ApiUser();
        // The EditText contents are read off the UI thread and sent as typed, with no trimming or
        // empty check here.
        boolean ret = apiUser.editPayPalInfo(et_pay_pal_account.getText().toString(), et_true_name.getText().toString());
        submitCollectionModeUiThread(ret);
    }

    @UiThread
    void submitCollectionModeUiThread(boolean isSuccess){
        // Dismissed before either branch, so the spinner also closes on failure.
        loadingDialog.dismiss();
        if (isSuccess){
            // Success leaves PayPal as the only method flagged by clearing the other two flags;
            // these globals change only on success.
            OneHomeGlobals.userBean.isSetBankCard = 0;
            OneHomeGlobals.userBean.isSetZhiFuBao = 0;
            OneHomeGlobals.userBean.isSetPayPal = 1;
            ToastUtil.showShort(this, "提交成功");
        } else {
            ToastUtil.showShort(this, "提交PayPal信息失败");
        }
    }

    private class DialogWarningChangeCollectionModeOnClickListener implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_cancel:
                        dialogWarningChangeCollectionMode.dismiss();
                        break;
                    case R.id.btn_submit:
                        // Submission starts before the warning closes, so the loading dialog is
                        // already showing when the warning goes away.
                        submitCollectionMode();
                        dialogWarningChangeCollectionMode.dismiss();
                        break;
                    // Any other view id just closes the dialog.
                    default:
                        dialogWarningChangeCollectionMode.dismiss();
                        break;
                }
            }
    }
}
