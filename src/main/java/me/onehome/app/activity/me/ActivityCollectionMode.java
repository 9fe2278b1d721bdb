/*
 * Shows the user's current payment collection method and routes to the bank card, Alipay or PayPal
 * edit screens, with mode values 1, 2 and 3 selecting them throughout. Every onResume reads the
 * global collection mode: 0 shows the waiting layout, while any other value shows the success
 * layout and fetches that method's details on a background thread. The details are then displayed
 * on the UI thread. Each fetched bean is cached in its own field and passed as an extra to the
 * matching edit screen. An edit screen opened before the fetch finishes, or for a method that was
 * not fetched, therefore gets null and starts empty.
 */
package me.onehome.app.activity.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiUser;
import me.onehome.app.bean.BeanAliPay;
import me.onehome.app.bean.BeanBankCardInfo;
import me.onehome.app.bean.BeanPayPal;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_collection_mode)
public class ActivityCollectionMode extends ActivityBase {
    Dialog loadingDialog;

    @ViewById
    FrameLayout rl_collection_layout_success;

    @ViewById
    FrameLayout rl_collection_layout_waiting;

    @ViewById
    TextView tv_collection_mode;

    @ViewById
    TextView tv_collection_mode_account;

    /**
     * Only the field for the current mode is filled by getCollectionInfoBackground; the other two
     * keep null or whatever an earlier fetch stored.
     */
    private BeanBankCardInfo beanBankCardInfo = null;
    private BeanAliPay beanAliPay = null;
    private BeanPayPal beanPayPal = null;

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void ll_bank_pay() {
        Intent intent = new Intent(this, ActivityBankPay_.class);
        // The extra key has to match the @Extra field name in ActivityBankPay, or the form opens
        // empty.
        intent.putExtra("beanBankCardInfo", beanBankCardInfo);
        startActivity(intent);
    }

    @Click
    void ll_ali_pay() {
        Intent intent = new Intent(this, ActivityAliPay_.class);
        intent.putExtra("beanAliPay", beanAliPay);
        startActivity(intent);
    }

    @Click
    void ll_pay_pal() {
        Intent intent = new Intent(this, ActivityPayPal_.class);
        intent.putExtra("beanPayPal", beanPayPal);
        startActivity(intent);
    }

    @AfterViews
    void init() {
        // Created here because onResume, which runs after the views are ready, shows this dialog
        // whenever a mode is set.
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so the layout and the fetched details follow the global mode
        // every time the screen returns to the foreground.
        if (OneHomeGlobals.userBean.getCollectionMode() != 0) {
            rl_collection_layout_waiting.setVisibility(View.GONE);
            rl_collection_layout_success.setVisibility(View.VISIBLE);
            loadingDialog.show();
            // The matching UI-thread callback dismisses the loading dialog after the fetch.
            getCollectionInfoBackground();
        } else {
            rl_collection_layout_waiting.setVisibility(View.VISIBLE);
            rl_collection_layout_success.setVisibility(View.GONE);
        }
    }

    @Background
    void getCollectionInfoBackground() {
        ApiUser apiUser = new ApiUser();
        // Each case stores the fetched bean in its own field and reports success only when the API
        // returned a non-null bean.
        switch (OneHomeGlobals.userBean.getCollectionMode()) {
            case 1:
                beanBankCardInfo = apiUser.getBankCardInfo();
                if (beanBankCardInfo != null) {
                    getCollectionInfoUiThread(true);
                } else {
                    getCollectionInfoUiThread(false);
                }
                break;
            case 2:
                beanAliPay = apiUser.getZhiFuBaoInfo();
                if (beanAliPay != null) {
                    getCollectionInfoUiThread(true);
                } else {
                    getCollectionInfoUiThread(false);
                }
                break;
            case 3:
                beanPayPal = apiUser.getPayPalInfo();
                if (beanPayPal != null) {
                    getCollectionInfoUiThread(true);
                } else {
                    getCollectionInfoUiThread(false);
                }
                break;
        }
    }

    @UiThread
    void getCollectionInfoUiThread(boolean isSuccess) {
        loadingDialog.dismiss();
        if (isSuccess) {
            // The mode is read again here instead of being passed in; the background call has just
            // filled the field for that mode.
            switch (OneHomeGlobals.userBean.getCollectionMode()) {
                case 1:
                    // A null bank name or card number is shown as empty text, not "null".
                    tv_collection_mode.setText(beanBankCardInfo.bankName == null ? "" : beanBankCardInfo.bankName);
                    tv_collection_mode_account.setText(beanBankCardInfo.cardNum == null ? "" : beanBankCardInfo.cardNum);
                    break;
                case 2:
                    tv_collection_mode.setText("支付宝账户");
                    tv_collection_mode_account.setText(beanAliPay.cardNum == null ? "" : beanAliPay.cardNum);
                    break;
                case 3:
                    tv_collection_mode.setText("PayPal账户");
                    tv_collection_mode_account.setText(beanPayPal.cardNum == null ? "" : beanPayPal.cardNum);
                    break;
            }
        } else {
            ToastUtil.showShort(this, "获取支付方式失败");
        }
    }

    @Click
    void ll_collection_mode() {
        // Opens the editor for the current mode with the cached bean, so the form is pre-filled
        // once the fetch has succeeded.
        switch (OneHomeGlobals.userBean.getCollectionMode()) {
            case 1:
                Intent intent1 = new Intent(this, ActivityBankPay_.class);
                intent1.putExtra("beanBankCardInfo", beanBankCardInfo);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(this, ActivityAliPay_.class);
                intent2.putExtra("beanAliPay", beanAliPay);
                startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(this, ActivityPayPal_.class);
                intent3.putExtra("beanPayPal", beanPayPal);
                startActivity(intent3);
                break;
        }
    }

    @Click
    void bt_change_collection_mode() {
        // The list items come from R.array.collection_mode, and their order must follow the 1, 2,
        // 3 mode numbering used below.
        Dialog dialog = DialogFactory.createDialog(this, R.array.collection_mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list index starts at zero, so adding 1 maps positions 0, 1 and 2 to modes 1,
                // 2 and 3; for example, tapping the second entry (which = 1) opens the Alipay
                // screen.
                switch (which + 1) {
                    case 1:
                        Intent intent1 = new Intent(ActivityCollectionMode.this, ActivityBankPay_.class);
                        intent1.putExtra("beanBankCardInfo", beanBankCardInfo);
                        startActivity(intent1);
                        dialog.dismiss();
                        break;
                    case 2:
                        Intent intent2 = new Intent(ActivityCollectionMode.this, ActivityAliPay_.class);
                        intent2.putExtra("beanAliPay", beanAliPay);
                        startActivity(intent2);
                        dialog.dismiss();
                        break;
                    case 3:
                        Intent intent3 = new Intent(ActivityCollectionMode.this, ActivityPayPal_.class);
                        intent3.putExtra("beanPayPal", beanPayPal);
                        startActivity(intent3);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // Shown only when the factory returned a dialog.
        if (dialog != null) {
            dialog.show();
        }
    }
}
