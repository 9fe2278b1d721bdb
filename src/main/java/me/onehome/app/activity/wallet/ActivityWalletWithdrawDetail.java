/*
 * Confirmation screen shown after a successful withdrawal; both the OK button and the back control
 * simply close it.
 */
package me.onehome.app.activity.wallet;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_wallet_withdraw_detail)
public class ActivityWalletWithdrawDetail extends ActivityBase{
    @Click
    void tv_ok()
    {
        finish();
    }
    @Click
    void backtrack()
    {
        finish();
    }
}
