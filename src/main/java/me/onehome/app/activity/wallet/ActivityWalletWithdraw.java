/*
 * Lets the user request a withdrawal from the wallet to the configured collection account in a
 * chosen currency. init starts two background loads: the account details for the user's collection
 * mode, and the wallet balance for beanExchangeRate, which starts as a new BeanExchangeRate.
 * Picking a currency in the dialog replaces beanExchangeRate and reloads the balance; updateView
 * then overwrites max_withdraw with the unfrozen balance in that currency. tv_submit checks the
 * typed amount against max_withdraw, and withdraw sends it with the selected currency's typeNum.
 * On success the confirmation screen opens and this one closes.
 */
package me.onehome.app.activity.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.api.ApiUser;
import me.onehome.app.api.ApiWallet;
import me.onehome.app.bean.BeanAliPay;
import me.onehome.app.bean.BeanBankCardInfo;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanPayPal;
import me.onehome.app.bean.BeanWallet;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_withdraw)
public class ActivityWalletWithdraw extends ActivityBase {
    @ViewById
    TextView tv_collection_mode_account;
    @ViewById
    EditText et_withdraw_amount;
    @ViewById
    LinearLayout ll_currency_type;
    @ViewById
    LinearLayout ll_share_loading;
    @ViewById
    TextView tv_collection_mode;
    @ViewById
    TextView tv_to_account_days;
    /**
     * Starts from the extra passed by the wallet screen and is replaced whenever a balance reply
     * arrives.
     */
    @Extra
    int max_withdraw;
    @ViewById
    TextView tv_currency_type;
    private BeanBankCardInfo beanBankCardInfo;
    private BeanAliPay beanAliPay;
    private BeanPayPal beanPayPal;
    Dialog CurrencyDialog;
    Dialog mLoadingDialog;
    List<BeanExchangeRate> currencyList;
    /**
     * Currency used for the balance and withdrawal requests; replaced when the user picks one from
     * the dialog.
     */
    BeanExchangeRate beanExchangeRate = new BeanExchangeRate();

    @Click
    void backtrack()
    {
        finish();
    }

    @AfterViews
    void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(this,false,false);
        getCollectionInfo();
        getWalletInfo(beanExchangeRate);
        // Mode 2 greys out the currency row and disables its clicks, so beanExchangeRate cannot be
        // changed through the dialog.
        if (OneHomeGlobals.userBean.getCollectionMode() == 2) {
            ll_currency_type.setBackgroundColor(getResources().getColor(R.color.hui_text));
            ll_currency_type.setEnabled(false);
        } else {
            ll_currency_type.setBackgroundColor(getResources().getColor(R.color.white));
            ll_currency_type.setEnabled(true);
        }
    }

    @Click
    void tv_submit() {
        String withdraw = et_withdraw_amount.getText().toString();
        // Empty input is refused. Otherwise the text is parsed as a double and compared with
        // max_withdraw, so 500.5 against 500 is refused and 500 passes.
        if (TextUtils.isEmpty(withdraw)) {
            ToastUtil.showShort(this, "输入的金额不能为空");
        } else if (Double.valueOf(withdraw) > max_withdraw) {
            ToastUtil.showShort(this, "钱包内余额不足！");
        } else {
            mLoadingDialog.show();
            withdraw();
        }
    }

    @Background
    void withdraw() {
        ApiWallet apiWallet = new ApiWallet();
        // The field is read again on the worker thread and parsed as a whole number.
        int amount = Integer.valueOf(et_withdraw_amount.getText().toString());
        boolean ret = apiWallet.withdraw(OneHomeGlobals.userBean._id, amount,beanExchangeRate.typeNum);
        updateView(ret);
    }

    @UiThread
    void updateView(boolean ret) {

        mLoadingDialog.dismiss();
        // This screen closes on success, so going back from the detail screen skips the withdraw
        // form.
        if (ret) {
            startActivity(new Intent(this, ActivityWalletWithdrawDetail_.class));
            finish();
        } else {
            ToastUtil.showShort(this, "提现失败，请重试！");
        }
    }

    protected void getCollectionInfo() {
        // Mode 0 skips the request and shows fixed text in both fields; other modes show the
        // inline loader until the reply arrives.
        if (OneHomeGlobals.userBean.getCollectionMode() != 0) {
            ll_share_loading.setVisibility(View.VISIBLE);
            getCollectionInfoBackground();
        } else {
            tv_collection_mode.setText("未设置");
            tv_collection_mode_account.setText("未设置");
        }
    }

    @Background
    void getCollectionInfoBackground() {
        ApiUser apiUser = new ApiUser();
        // Each mode fetches its own account type and stores it in its own field before the UI
        // callback reads it.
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
    void getCollectionInfoUiThread(boolean isSuccess)
    {
        ll_share_loading.setVisibility(View.GONE);
        if (isSuccess) {
            // The mode is read again here; isSuccess true means the bean for the mode read in the
            // background call was not null.
            switch (OneHomeGlobals.userBean.getCollectionMode()) {
                case 1:
                    tv_collection_mode.setText(beanBankCardInfo.bankName == null ? "" : beanBankCardInfo.bankName);
                    tv_collection_mode_account.setText(beanBankCardInfo.cardNum == null ? "" : beanBankCardInfo.cardNum);
                    tv_to_account_days.setText("预计5-7天到账");
                    break;
                case 2:
                    tv_collection_mode.setText("支付宝账户");
                    tv_collection_mode_account.setText(beanAliPay.cardNum == null ? "" : beanAliPay.cardNum);
                    tv_to_account_days.setText("预计1天到账");
                    break;
                case 3:
                    tv_collection_mode.setText("PayPal账户");
                    tv_collection_mode_account.setText(beanPayPal.cardNum == null ? "" : beanPayPal.cardNum);
                    tv_to_account_days.setText("预计5-7天到账");
                    break;
            }
        } else {
            ToastUtil.showShort(this, "获取支付方式失败");
        }
    }
    @Click
    void ll_currency_type()
    {
        // The network is checked before the loader is shown, so an offline tap only shows a toast.
        if (AppUtil.networkCheck()) {
            mLoadingDialog.show();
            getWithdrawCurrencyList();
        }else
        {
            ToastUtil.showShort(this, "当前无网络");
        }

    }

    @Background
    void getWithdrawCurrencyList() {
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeBeanExchangeRateList);
        boolean ret = apiHouse.getWithdrawCurrencyList();
        // The list is kept so the click listener can map a dialog index to a currency.
        currencyList = apiHouse.beanExchangeRateList;
        showCurrencyList(ret);
    }

    @UiThread
    void showCurrencyList(boolean ret) {
        mLoadingDialog.dismiss();
        if (ret) {
            // A new dialog is built after each successful fetch, using the latest list.
            CurrencyDialog = DialogFactory.createCurrencyDialog(this, currencyList, getCurrencyDialogOnClickListener());
            CurrencyDialog.show();
        } else {
            ToastUtil.showShort(this, "获取货币列表失败");
        }
    }
    protected DialogInterface.OnClickListener getCurrencyDialogOnClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog stays up until the balance for the picked currency reaches
                // updateView.
                mLoadingDialog.show();
                if (currencyList != null && currencyList.size() > 0) {
                    // which is the index of the tapped row, used directly as the list index.
                    beanExchangeRate = currencyList.get(which);
                    getWalletInfo(beanExchangeRate);
                }
            }
        };
    }
    @Background
    void getWalletInfo(BeanExchangeRate beanExchangeRate)
    {
        ApiWallet apiWallet = new ApiWallet();
        // Uses the parameter, not the field, so the reply matches the currency that was passed in.
        BeanWallet beanWallet = apiWallet.getWalletInfo(OneHomeGlobals.userBean._id,beanExchangeRate.typeNum);
        updateView(beanWallet,beanExchangeRate);
    }
    @UiThread
    void updateView(BeanWallet beanWallet,BeanExchangeRate beanExchangeRate)
    {
        mLoadingDialog.dismiss();
        // The currency label is set even when the balance fetch failed.
        tv_currency_type.setText(beanExchangeRate.type);

        if (beanWallet != null) {
            // The hint and the amount check use the unfrozen balance in the picked currency: 800
            // total with 300 frozen gives 500.
            int maxWithdraw = beanWallet.sumAsset - beanWallet.frozenAsset;
            max_withdraw = maxWithdraw;
            et_withdraw_amount.setHint("本次最多可以提现" + beanExchangeRate.symbol + maxWithdraw);
        }
    }
}
