/*
 * Wallet home screen: shows the total and frozen balance and leads to the withdraw, bill list,
 * bill detail and collection account screens. Each onResume calls init, which shows the loader,
 * disables the withdraw button and starts getWalletInfo in the background. updateView then enables
 * withdrawal only when the total exceeds the frozen amount. The fetched wallet is kept in
 * beanWallet so the withdraw click can pass on the unfrozen balance. The withdraw, bill and detail
 * buttons check the network first and open a no-network screen otherwise.
 */
package me.onehome.app.activity.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.me.ActivityCollectionMode_;
import me.onehome.app.api.ApiWallet;
import me.onehome.app.bean.BeanWallet;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_main)
public class ActivityWalletMain extends ActivityBase {
    @ViewById
    LinearLayout ll_loading;
    @ViewById
    TextView tv_sumAsset;
    @ViewById
    TextView tv_frozenAsset;
    @ViewById
    TextView tv_wallet_withdraw;
    /**
     * Last wallet reply, written on the background thread; null when the fetch failed.
     */
    BeanWallet beanWallet;

    @Click
    void backtrack()
    {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balances after returning from a withdrawal or
        // from account setup.
        init();
    }

    public void init() {

        ll_loading.setVisibility(View.VISIBLE);
        // The button starts grey and disabled so it cannot be tapped before beanWallet is loaded.
        tv_wallet_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_reset));
        tv_wallet_withdraw.setTextColor(getResources().getColor(R.color.hui_text));
        tv_wallet_withdraw.setEnabled(false);
        getWalletInfo();
    }

    @Background
    void getWalletInfo() {
        ApiWallet apiWallet = new ApiWallet();
        BeanWallet beanWallet = apiWallet.getWalletInfo(OneHomeGlobals.userBean._id, Utils.getCurrentCurrencyType());
        // Stored before updateView so the withdraw click uses the same wallet the screen shows.
        this.beanWallet = beanWallet;
        updateView(beanWallet);
    }

    @UiThread
    void updateView(BeanWallet beanWallet) {
        ll_loading.setVisibility(View.GONE);
        if (beanWallet != null) {
            tv_sumAsset.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + Utils.formatMoneyNumber(beanWallet.sumAsset));
            tv_frozenAsset.setText("冻结中" + Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + Utils.formatMoneyNumber(beanWallet.frozenAsset));
            // Withdrawal needs a positive unfrozen balance: a total of 500 with 500 frozen
            // disables the button, while 501 enables it.
            if (beanWallet.sumAsset <= beanWallet.frozenAsset) {
                tv_wallet_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_reset));
                tv_wallet_withdraw.setTextColor(getResources().getColor(R.color.hui_text));
                tv_wallet_withdraw.setEnabled(false);
            } else {
                tv_wallet_withdraw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_bk_round_green));
                tv_wallet_withdraw.setTextColor(getResources().getColor(R.color.white));
                tv_wallet_withdraw.setEnabled(true);
            }
        } else {
            // The button stays disabled from init when the fetch fails.
            ToastUtil.showShort(this, "数据获取失败！");
        }
    }

    @Click
    void ll_collection_account() {
        startActivity(new Intent(this, ActivityCollectionMode_.class));
    }

    @Click
    void tv_wallet_withdraw() {
        if (AppUtil.networkCheck()) {
            // Mode 0 is the case in which ActivityWalletWithdraw skips fetching account details;
            // here it shows a toast instead of opening that screen.
            if (OneHomeGlobals.userBean.getCollectionMode() == 0) {
                ToastUtil.showShort(this, "请先设置您的收款账户！");
            } else {
                Intent intent = new Intent(this, ActivityWalletWithdraw_.class);
                // Passes total minus frozen as an int extra, read into max_withdraw; 800 minus 300
                // gives 500.
                intent.putExtra("max_withdraw", beanWallet.sumAsset - beanWallet.frozenAsset);
                startActivity(intent);
            }
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(this, "提现");
        }
    }
    @Click
    void tv_wallet_bill()
    {
        if (AppUtil.networkCheck()) {
            startActivity(new Intent(this, ActivityWalletBill_.class));
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(this, "账单");
        }
    }

    @Click
    void tv_bill_detail()
    {
        if (AppUtil.networkCheck()) {
            startActivity(new Intent(this, ActivityWalletBillDetail_.class));
        } else {
            ActivityShareNoNetwork.startNoShareNoNetWorkActivity(this, "明细");
        }
    }
}
