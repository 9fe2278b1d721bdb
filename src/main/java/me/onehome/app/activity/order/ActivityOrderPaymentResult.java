/*
 * Shows the outcome of paying for the order passed as an extra. init shows the order's amount and
 * number. If payResult is true, it reloads the order from the server in the background to confirm
 * the payment; otherwise it shows failure at once. payCallbackUiThread counts the payment as
 * successful only for the server's status and payStatus pair, then notifies the order list through
 * ActivityOrderOwnerDetail's static listener.
 */
package me.onehome.app.activity.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 房客 - 支付结果
 */
@EActivity(R.layout.activity_order_payment_result)
public class ActivityOrderPaymentResult extends ActivityBase {

    @ViewById
    LinearLayout ll_progressBar;
    @ViewById
    ImageView iv_pay_result;
    @ViewById
    TextView tv_order_amount_value;
    @ViewById
    TextView tv_pay_result;
    @ViewById
    TextView tv_order_no;
    
    @Extra
    BeanOrder order;
    @Extra
    boolean payResult;

    /**
     * Static callback run once the server check has finished, whether it succeeded or not; it is
     * not run when payResult is false.
     */
    public static OnPayListener onPayListener=null;

    public interface OnPayListener {
        void onPay();
    }

    @AfterViews
    void init(){

        ll_progressBar.setVisibility(View.VISIBLE);

        // The amount comes from the passed-in order and its exchange-rate symbol, before any
        // server check.
        tv_order_amount_value.setText(order.beanExchangeRate.symbol+order.totalPrice);
        tv_order_no.setText(order.orderNo);
        if(payResult){
            payCallbackBackground();
        }else{
            payFailureUpdateView();
        }
    }


    @Background
    void payCallbackBackground(){
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeBeanOrder);
        if (apiOrder.getOrderInfoById(order._id,
                Utils.getCurrentCurrencyType())) {
            payCallbackUiThread(true, apiOrder);
        } else {
            payCallbackUiThread(false, apiOrder);
        }
    }

    @UiThread
    void payCallbackUiThread(boolean isSuccess, ApiOrder apiOrder){
        ll_progressBar.setVisibility(View.GONE);
        // The passed-in order is replaced by the server's copy whatever the outcome.
        order=apiOrder.beanOrder;
        if (isSuccess){
            int status = apiOrder.beanOrder.status;
            int payStatus = apiOrder.beanOrder.payStatus;

            // Shows success only for status 6 with payStatus 3, and pushes those values to the
            // order list at ActivityOrderOwnerDetail.curPosition. Any other state shows failure.
            if (status == 6 && payStatus == 3) {
                iv_pay_result.setImageResource(R.drawable.ic_pay_success);
                tv_pay_result.setText(R.string.pay_result_success);
                if (ActivityOrderOwnerDetail.onOrderStatusChangedListener != null) {
                    ActivityOrderOwnerDetail.onOrderStatusChangedListener.onOrderStatusChanged(ActivityOrderOwnerDetail.curPosition,
                            6, 3, 0);
                }
                ToastUtil.showShort(this, "支付回调成功");
            } else {
                payFailureUpdateView();
            }

        }else{
            payFailureUpdateView();
        }
        if (onPayListener != null) {
            onPayListener.onPay();
        }
    }

    /**
     * Hides the progress bar if it is still showing; on the path from init it was just made
     * visible, so it is hidden right away.
     */
    protected void payFailureUpdateView(){
        if(ll_progressBar.getVisibility()==View.VISIBLE){
            ll_progressBar.setVisibility(View.GONE);
        }
        iv_pay_result.setImageResource(R.drawable.ic_pay_failure);
        tv_pay_result.setText(R.string.pay_result_failure);
        ToastUtil.showShort(this, "支付回调失败");
    }

    @Click
    void bt_close(){
        this.finish();
    }

}
