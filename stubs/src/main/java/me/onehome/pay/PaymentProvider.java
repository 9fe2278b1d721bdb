// Stand-in for the payment provider (the billing service the app pays orders through, not rebuilt
// here): no money moves; it answers unpaid unless a test sets `paid`.
package me.onehome.pay;

import android.app.Activity;

import me.onehome.app.bean.BeanOrder;

public class PaymentProvider {

    /** What pay answers; only tests set it. */
    public static boolean paid = false;

    /** Pays amount for the order; true when paid. Called off the UI thread. */
    public static boolean pay(Activity activity, BeanOrder order, double amount) {
        return paid;
    }
}
