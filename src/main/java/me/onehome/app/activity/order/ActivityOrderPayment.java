/*
 * Payment screen for a tenant's order; it only binds its layout and closes on the back button,
 * since init does nothing.
 */
package me.onehome.app.activity.order;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 房客 - 订单 - 支付
 */
@EActivity(R.layout.activity_order_payment)
public class ActivityOrderPayment extends ActivityBase {

    @Click
    void backtrack() {
        this.finish();
    }

    @AfterViews
    void init(){

    }
}
