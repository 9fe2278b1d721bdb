/*
 * Loads one order by orderId on a background thread and draws it on the UI thread. The action
 * buttons shown depend on the viewer's role and on the order's status and payStatus. Each action
 * (accept, refuse, cancel, pay, comment) calls the server in the background, then reloads the
 * order with changed true. That reload sets hasChanged, tells the static listener about the new
 * state and redraws. loadingDialog is shown before each action and dismissed by the reload or by
 * the failure path, and finish reports hasChanged to a caller that asked for a result.
 */
package me.onehome.app.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.activity.browse.ActivityBrowseOwner_;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.bean.BeanOrder;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;
import me.onehome.pay.PaymentProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 订单详情: shows one order to its owner (userRole 1) or its tenant (userRole 2) and offers what
 * the order's state allows. The owner accepts or refuses a new order; the tenant cancels, pays or
 * reviews it.
 */
@EActivity(R.layout.activity_order_owner_detail)
public class ActivityOrderOwnerDetail extends ActivityBase {
    /**
     * Request code for the comment screen; onCommentResult listens on the same value.
     */
    public static final int REQ_COMMENT = 1;

    /**
     * Told when an order's state moved; set by the order list, also called by the payment result.
     */
    public static OnOrderStatusChangedListener onOrderStatusChangedListener = null;
    /**
     * List position of the order open last.
     */
    public static int curPosition = 0;

    public interface OnOrderStatusChangedListener {
        void onOrderStatusChanged(int position, int status, int payStatus, int refundStatus);
    }

    @ViewById
    TextView tv_order_status, tv_order_no, tv_house_name, tv_house_checkInTime, tv_house_checkOutTime,
            tv_use_days, tv_people_num, tv_price_list, tv_save_price, tv_total_price, tv_user_role,
            tv_user_nickName, btn_accept, btn_refuse, btn_cancel, btn_pay, btn_comment;
    @ViewById
    ImageView iv_house_image, iv_user_head;
    @ViewById
    LinearLayout ll_actions, ll_progressbar;

    @Extra
    int orderId;
    @Extra
    int userRole;
    @Extra
    boolean isForResult;
    @Extra
    int position;

    /**
     * Stays null until a load succeeds, which is why the house, head, call and chat handlers
     * return early on null.
     */
    BeanOrder order = null;
    /**
     * Set only by a reload after a successful action.
     */
    boolean hasChanged = false;
    Dialog loadingDialog;

    @Click
    void backtrack() {
        finish();
    }

    /**
     * Every way out passes here, so a caller waiting for a result always gets hasChanged.
     */
    @Override
    public void finish() {
        if (isForResult) {
            Intent data = new Intent();
            data.putExtra("hasChanged", hasChanged);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @AfterViews
    void init() {
        curPosition = position;
        // The first load does not show the dialog; getOrderUiThread still dismisses it and hides
        // ll_progressbar, whether the load succeeds or fails.
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        getOrderBackground(false);
    }

    /**
     * changed marks a reload after an action that moved the order.
     */
    @Background
    void getOrderBackground(boolean changed) {
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeBeanOrder);
        if (apiOrder.getOrderInfoById(orderId, Utils.getCurrentCurrencyType())) {
            getOrderUiThread(apiOrder.beanOrder, changed);
        } else {
            getOrderUiThread(null, changed);
        }
    }

    @UiThread
    void getOrderUiThread(BeanOrder beanOrder, boolean changed) {
        ll_progressbar.setVisibility(View.GONE);
        loadingDialog.dismiss();
        if (beanOrder == null) {
            ToastUtil.showShort(this, "获取订单详情失败");
            return;
        }
        order = beanOrder;
        // The first load passes false, so neither hasChanged nor the listener is touched until an
        // action has succeeded.
        if (changed) {
            hasChanged = true;
            if (onOrderStatusChangedListener != null) {
                // The position extra is reported, not curPosition, which a later detail screen may
                // have overwritten.
                onOrderStatusChangedListener.onOrderStatusChanged(position, order.status, order.payStatus, order.refundStatus);
            }
        }
        String symbol = order.beanExchangeRate.symbol;
        tv_order_status.setText(order.getStatusStr(userRole));
        tv_order_no.setText("订单号 " + order.orderNo);
        ImageLoader.getInstance().displayImage(order.getHouseMainPictureUrl("large"), iv_house_image);
        tv_house_name.setText(order.houseTitle);
        tv_house_checkInTime.setText("入住时间 " + DateUtil.dateToString1(order.startDate));
        tv_house_checkOutTime.setText("退房时间 " + DateUtil.dateToString1(order.endDate));
        tv_use_days.setText("共" + order.useDays + "晚");
        tv_people_num.setText(order.peopleNum + "位房客");
        StringBuilder priceText = new StringBuilder();
        // Each entry becomes a line "key  value". With two entries the text is "A  1\nB  2\n", and
        // trim removes the last newline.
        Map<String, String> priceMap = Utils.parseOrderPrice(order.priceList);
        if (priceMap != null) {
            for (Map.Entry<String, String> entry : priceMap.entrySet()) {
                priceText.append(entry.getKey()).append("  ").append(entry.getValue()).append("\n");
            }
        }
        tv_price_list.setText(priceText.toString().trim());
        tv_save_price.setText("优惠 " + symbol + order.savePrice);
        tv_total_price.setText("总价 " + symbol + order.totalPrice);

        String url;
        if (userRole == BeanOrder.RoleOwner) {
            tv_user_role.setText("房客");
            tv_user_nickName.setText(order.userNickName);
            // An empty picture address falls back to the default head drawable.
            url = TextUtils.isEmpty(order.userUrl) ? null : order.getUserUrl("small");
        } else {
            tv_user_role.setText("房东");
            tv_user_nickName.setText(order.ownerNickName);
            url = TextUtils.isEmpty(order.ownerUrl) ? null : order.getOwnerUrl("small");
        }
        if (url == null) {
            iv_user_head.setImageResource(R.drawable.pic_default_header);
        } else {
            ImageLoader.getInstance().displayImage(url, iv_user_head);
        }

        boolean isOwner = userRole == BeanOrder.RoleOwner;
        // The order state is identified by status and payStatus together; each button set below is
        // keyed on these three pairs.
        boolean waitAudit = order.status == BeanOrder.StatusHasPlaced && order.payStatus == BeanOrder.PayStatusWaitingAudit;
        boolean waitPay = order.status == BeanOrder.StatusHasAccept && order.payStatus == BeanOrder.PayStatusWaitingPay;
        boolean waitComment = order.status == BeanOrder.StatusHasCompleted && order.payStatus == BeanOrder.PayStatusWaitingComment;
        setAction(btn_accept, isOwner && waitAudit);
        setAction(btn_refuse, isOwner && waitAudit);
        // A tenant can cancel while the order waits for audit, while it waits for payment, or
        // after it is paid.
        setAction(btn_cancel, !isOwner && (waitAudit || waitPay || order.status == BeanOrder.StatusHasPayed));
        setAction(btn_pay, !isOwner && waitPay);
        setAction(btn_comment, !isOwner && waitComment);
        // Checking only accept, cancel and comment is enough. refuse is visible exactly when
        // accept is, and pay needs waitPay for a tenant, which also shows cancel.
        ll_actions.setVisibility(btn_accept.getVisibility() == View.VISIBLE || btn_cancel.getVisibility() == View.VISIBLE
                || btn_comment.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void setAction(View action, boolean enabled) {
        action.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Click
    void ll_house() {
        if (order == null) return;
        Intent intent = new Intent(this, ActivityBrowseHouse_.class);
        intent.putExtra("id", order.houseId);
        intent.putExtra("isOwnerBrowse", userRole == BeanOrder.RoleOwner);
        startActivity(intent);
    }

    @Click
    void iv_user_head() {
        if (order == null) return;
        Intent intent = new Intent(this, ActivityBrowseOwner_.class);
        // Opens the other party's profile: the tenant's for an owner, the owner's for a tenant.
        intent.putExtra("id", userRole == BeanOrder.RoleOwner ? order.userId : order.ownerId);
        startActivity(intent);
    }

    @Click
    void tv_call() {
        if (order == null) return;
        // A phone number is dialled only once getAfterPayed reports the order as paid.
        if (!order.getAfterPayed()) {
            ToastUtil.showShort(this, userRole == BeanOrder.RoleOwner ? "付款后才能拨打房客电话" : "付款后才能拨打房东电话");
        } else {
            AppUtil.callup(this, userRole == BeanOrder.RoleOwner ? order.userPhone : order.ownerPhone, false);
        }
    }

    @Click
    void tv_chat() {
        if (order == null) return;
        if (userRole == BeanOrder.RoleOwner) {
            Utils.startChatDetail(this, order.userId, order.houseId, order.userNickName, order.userUrl);
        } else {
            Utils.startChatDetail(this, order.ownerId, order.houseId, order.ownerNickName, order.ownerUrl);
        }
    }

    @Click
    void btn_accept() {
        loadingDialog.show();
        // 1 accepts the order and 0 refuses it.
        auditBackground(1);
    }

    @Click
    void btn_refuse() {
        loadingDialog.show();
        auditBackground(0);
    }

    @Background
    void auditBackground(int isAdopt) {
        // actionDone runs on this background thread, so the reload or the failure path follows
        // from here.
        actionDone(new ApiOrder(ApiOrder.DataTypeUnknow).auditOrder(OneHomeGlobals.userBean.sid, orderId, isAdopt));
    }

    @Click
    void btn_cancel() {
        loadingDialog.show();
        // The status shown at tap time chooses which cancel call cancelBackground makes.
        cancelBackground(order.status);
    }

    /**
     * Before the owner accepts, after acceptance but unpaid, or after paying (refunded).
     */
    @Background
    void cancelBackground(int status) {
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeUnknow);
        String sid = OneHomeGlobals.userBean.sid;
        // A placed order uses cancelBeforeAudit and an accepted one cancelBeforeAccept. Any other
        // status, the paid state being the only other case with a visible cancel button, uses
        // cancelAfterPay.
        if (status == BeanOrder.StatusHasPlaced) {
            actionDone(apiOrder.cancelBeforeAudit(sid, orderId));
        } else if (status == BeanOrder.StatusHasAccept) {
            actionDone(apiOrder.cancelBeforeAccept(sid, orderId));
        } else {
            actionDone(apiOrder.cancelAfterPay(sid, orderId));
        }
    }

    /**
     * Runs on the background thread of the action: reloads the order, or reports the failure.
     */
    void actionDone(boolean isSuccess) {
        if (isSuccess) {
            // Queues a fresh load; its UI step dismisses the dialog and records the change.
            getOrderBackground(true);
        } else {
            actionFailedUiThread("操作失败");
        }
    }

    @UiThread
    void actionFailedUiThread(String message) {
        loadingDialog.dismiss();
        ToastUtil.showShort(this, message);
    }

    @Click
    void btn_pay() {
        loadingDialog.show();
        payBackground();
    }

    /**
     * The server names the amount, the provider takes it, then the server is told it was paid.
     */
    @Background
    void payBackground() {
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeUnknow);
        double amount = apiOrder.calculatePayPrice(orderId);
        // A negative amount is taken as failure, and the provider is never called.
        if (amount < 0) {
            actionFailedUiThread("获取支付金额失败");
            return;
        }
        // The && short-circuits: the server is told about the payment only when the provider
        // returns true, and payResult is true only when both succeed.
        boolean payResult = PaymentProvider.pay(this, order, amount)
                && apiOrder.payOrderCallback(orderId, ApiOrder.PayTypeAlipay);
        payUiThread(payResult);
    }

    @UiThread
    void payUiThread(boolean payResult) {
        loadingDialog.dismiss();
        // The result screen opens in both cases, but the order is reloaded only after a successful
        // payment.
        Intent intent = new Intent(this, ActivityOrderPaymentResult_.class);
        intent.putExtra("order", order);
        intent.putExtra("payResult", payResult);
        startActivity(intent);
        if (payResult) {
            getOrderBackground(true);
        }
    }

    @Click
    void btn_comment() {
        Intent intent = new Intent(this, ActivityOrderComment_.class);
        intent.putExtra("houseId", order.houseId);
        intent.putExtra("userId", order.userId);
        intent.putExtra("ownerId", order.ownerId);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, REQ_COMMENT);
    }

    @OnActivityResult(REQ_COMMENT)
    void onCommentResult(int resultCode, Intent data) {
        // The order is reloaded only when the comment screen returns OK with isComment true.
        if (resultCode == RESULT_OK && data.getBooleanExtra("isComment", false)) {
            loadingDialog.show();
            getOrderBackground(true);
        }
    }
}
