/*
 * Lets a guest book a house: it shows a house summary, a guest-count stepper and a date picker,
 * works out the price, and submits the order. init seeds the price state from houseExtra.
 * ll_select_date opens the calendar screen, whose result arrives in onActivityResult. That method
 * stores the dates and night count, then calls displayPriceDetail, which runs setTotalPrice (built
 * on calculateTotalPrice) and classify, and rebuilds the per-price rows and priceList.
 * btn_submit_order shows the loading dialog and calls createOrderBackground, which sends the
 * shared fields to ApiOrder.createOrder off the UI thread. createOrderUiThread then reacts to the
 * result.
 */
package me.onehome.app.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.view.ViewItemHouseCompact;
import me.onehome.app.activity.view.ViewItemHouseCompact_;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.bean.BeanHouseItem;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.AddAndSubView;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.calendar.SimpleMonthAdapter;
import me.onehome.app.util.DateUtil;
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
 * 房东预定/租客入住
 */
@EActivity(R.layout.activity_order_op_subscribe)
public class ActivityOrderOpSubscribe extends ActivityBase {
    public static final String TAG = ActivityOrderOpSubscribe.class.getSimpleName();
    public static final int ReqCodeUnknow = 0;
    public static final int ReqCodeCalendarSelect = 1;
    public static final int MinPeopleNum = 1;
    public static final int MaxPeopleNum = 200;

    @ViewById
    LinearLayout ll_house_compact;
    @ViewById
    AddAndSubView ll_num_guest;

    @ViewById
    TextView tv_currency_type;
    @ViewById
    TextView tv_date_begin;
    @ViewById
    TextView tv_date_end;
    @ViewById
    TextView tv_discount;
    @ViewById
    TextView tv_total_price;

    @ViewById
    LinearLayout ll_special_price;

    Dialog loadingDialog;
    private DecimalFormat priceFormater;
    @ViewById
    Button btn_submit_order;
    @Extra
    BeanHouseV2 houseExtra;
    /**
     * House details taken from houseExtra in init; its _id, mainPictureUrl and pricePerNight feed
     * the summary view and the order request.
     */
    BeanHouseItem beanHouse = null;//房源基本信息

    String startDateStr = null, endDateStr = null;
    /**
     * Night count from DateUtil for the chosen range, or 0 when the calendar returns no start
     * date; it picks the discount tier in setTotalPrice.
     */
    int useDays;
    int peopleNum;
    /**
     * Order total after discount. It starts as one night at singlePrice and is recomputed from the
     * calendar's per-day prices each time dates come back.
     */
    double totalPrice;
    double singlePrice; //房屋单价
    /**
     * Amount taken off by the long-stay discount; it is 0 below 7 nights.
     */
    double savePrice;

    /**
     * Text summary of the per-price rows, rebuilt by displayPriceDetail and sent with the order as
     * a single string.
     */
    StringBuilder priceList = new StringBuilder();//跟特殊价格统计用

    int orderId = -1;//订单ID

    int payType = 1;//支付方式
    String userPayAccount = "";//用户支付账号

    boolean isPay = false;//支付标识位

    /**
     * Maps each nightly price to the number of selected nights at that price. LinkedHashMap keeps
     * the order in which each price first appears, so the rows follow the dates.
     */
    Map<Integer, Integer> categoryMap = new LinkedHashMap<>();

    @Click
    //回溯
    void backtrack() {
        finish();
    }

    /**
     * Keeps the returned order id on success, shows a toast with the outcome and closes the screen
     * either way.
     */
    @UiThread
    void backtrackUiThread(boolean isSuccess, ApiOrder apiOrder) {
        if (isSuccess) {
            orderId = apiOrder.beanOrder._id;
            ToastUtil.showShort(ActivityOrderOpSubscribe.this, "保存订单成功");
        } else {
            ToastUtil.showShort(ActivityOrderOpSubscribe.this, "保存订单失败");
        }
        this.finish();
    }

    @UiThread
    void backtrackWithoutSaveUiThread() {
        this.finish();
    }

    @AfterViews
    void init() {
        // The dialog is created once here and reused by btn_submit_order and createOrderUiThread.
        loadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        // The pattern "#" prints whole numbers only, so a total of 899.6 shows as 900.
        priceFormater = new DecimalFormat("#");

        beanHouse = houseExtra.getHouseItem();

        singlePrice = beanHouse.pricePerNight;
        peopleNum = 1;
        useDays = 1;
        totalPrice = singlePrice;
        savePrice = 0;

        ViewItemHouseCompact item = ViewItemHouseCompact_.build(this);
        item.initView(beanHouse, false);
        ll_house_compact.addView(item);

        ll_num_guest.setInitValue(peopleNum);
        ll_num_guest.setMinValue(MinPeopleNum);
        // The stepper is bounded by MinPeopleNum and the house's accommodateNum. Both listeners
        // only copy the new value into peopleNum, which is read when the order is built.
        ll_num_guest.setMaxValue(houseExtra.accommodateNum);
        ll_num_guest.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int newValue) {
                peopleNum = newValue;
            }

            @Override
            public void subListener(int newValue) {
                peopleNum = newValue;
            }
        });

        // The total label shows the currency symbol plus 0 until dates are picked, even though
        // totalPrice already holds one night's price.
        tv_total_price.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + "0");
        tv_currency_type.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol);
    }

    @Click
    void ll_select_date() {
        Intent intent = new Intent(ActivityOrderOpSubscribe.this, ActivityOrderCalendarDetail_.class);
        Log.e("ActivityOrder", "invalidDate" + houseExtra.invalidDate);

        intent.putExtra("houseId", houseExtra.id);
        // Empty strings replace null, so the calendar always receives string extras. The calendar
        // returns its choice to onActivityResult under ReqCodeCalendarSelect.
        if (null == startDateStr) {
            intent.putExtra("startDateStr", "");
        } else {
            intent.putExtra("startDateStr", startDateStr);
        }
        if (null == endDateStr) {
            intent.putExtra("endDateStr", "");
        } else {
            intent.putExtra("endDateStr", endDateStr);
        }

        intent.putExtra("singlePrice", singlePrice);
        startActivityForResult(intent, ReqCodeCalendarSelect);
    }

    @Click
    void btn_submit_order() {
        // Both date strings must be non-empty. The dialog shown here is dismissed in
        // createOrderUiThread.
        if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {
            loadingDialog.show();
            createOrderBackground();
        } else {
            ToastUtil.showShort(ActivityOrderOpSubscribe.this, "请选择入住日期和退房日期");
        }
    }

    @Background
    //创建订单
    void createOrderBackground() {
        // Runs on a background thread and reads the fields set by the calendar result and the
        // guest stepper, so their values at submit time are the ones sent.
        ApiOrder apiOrder = new ApiOrder(ApiOrder.DataTypeBeanOrder);
        if (apiOrder.createOrder(beanHouse._id, beanHouse.mainPictureUrl, totalPrice, savePrice, singlePrice, useDays, peopleNum,
                startDateStr, endDateStr, priceList.toString(), Utils.getCurrentCurrencyType())) {
            createOrderUiThread(true, apiOrder);

        } else {
            createOrderUiThread(false, apiOrder);
        }
    }

    @UiThread
    void createOrderUiThread(boolean isSuccess, ApiOrder apiOrder) {
        // On success this opens the order detail as tenant (userRole 2) and finishes this screen;
        // on failure the screen stays open so the user can submit again.
        loadingDialog.dismiss();
        if (isSuccess) {
            orderId = apiOrder.beanOrder._id;
            ToastUtil.showShort(ActivityOrderOpSubscribe.this, "提交订单成功");
            Intent intent = new Intent(this, ActivityOrderOwnerDetail_.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("userRole", 2);
            intent.putExtra("isForResult", false);
            startActivity(intent);
            this.finish();
        } else {
            ToastUtil.showShort(ActivityOrderOpSubscribe.this, "提交订单失败");
        }
    }

    /**
     * Discount tiers: 7 to 29 nights use discount7day, 30 or more use discount30day, and fewer
     * nights save nothing. Example: a per-day sum of 1000 over 10 nights with discount7day 0.1
     * gives savePrice 100 and totalPrice 900.
     */
    private void setTotalPrice(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
        //首先计算出总价
        calculateTotalPrice(selectedDays);
        //所有日期的总价减去折扣
        if (useDays >= 7 && useDays < 30) {
            savePrice = totalPrice * houseExtra.discount7day;
            totalPrice = totalPrice - savePrice;
        } else if (useDays >= 30) {
            savePrice = totalPrice * houseExtra.discount30day;
            totalPrice = totalPrice - savePrice;
        } else {
            savePrice = 0;
        }
        //显示价格
        tv_total_price.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + priceFormater.format(totalPrice));
        tv_discount.setText(priceFormater.format(savePrice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ReqCodeCalendarSelect:
                if (Activity.RESULT_OK == resultCode) {
                    // Both date strings are stored before the emptiness check. An empty start
                    // resets the labels and sets useDays to 0, and the price detail is still
                    // rebuilt from selectedDays.
                    startDateStr = data.getStringExtra("startDate");
                    endDateStr = data.getStringExtra("endDate");
                    List<SimpleMonthAdapter.CalendarDay> selectedDays
                            = (List<SimpleMonthAdapter.CalendarDay>) data.getSerializableExtra("selectedDays");
                    if (TextUtils.isEmpty(startDateStr)) {
                        tv_date_begin.setText("选择");
                        tv_date_end.setText("选择");
                        useDays = 0;
                    } else {
                        tv_date_begin.setText(startDateStr);
                        tv_date_end.setText(endDateStr);
                        useDays = DateUtil.getDateStrIntervalDay(startDateStr, endDateStr);
                    }
                    //加载每日订单价格明细列表
                    displayPriceDetail(selectedDays);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载每日订单价格明细列表
     *
     * @param selectedDays
     */
    protected void displayPriceDetail(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
        //首先计算出总价
        setTotalPrice(selectedDays);
        // classify fills categoryMap, which the loop below reads, so it must run first. priceList
        // is cleared so that repeated date selections do not pile up.
        classify(selectedDays);

        ll_special_price.removeAllViews();
        View childview;
        Iterator<Map.Entry<Integer, Integer>> iter = categoryMap.entrySet().iterator();
        priceList.delete(0, priceList.length());
        while (iter.hasNext()) {
            Map.Entry<Integer, Integer> entry = iter.next();
            // Example: with currency symbol S and nightly prices 300, 300 and 500, the rows read
            // S300*2晚 / S600 and S500*1晚 / S500, and priceList becomes S300*2晚,S600;S500*1晚,S500;
            String items = Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + entry.getKey() + "*" + entry.getValue() + "晚";
            String money = Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + (entry.getKey() * entry.getValue());
            childview = ActivityItemSinglePrice_.build(this, items, money);
            ll_special_price.addView(childview);
            priceList.append(items + "," + money + ";");
        }
    }

    /**
     * Sums every selected day except the last, so picking 4 days charges 3 nights. Each tag loses
     * its first character and the rest is parsed as an integer; a tag whose remaining text is 300
     * adds 300. The int it returns is the truncated total, but the callers here read the field
     * instead.
     */
    protected int calculateTotalPrice(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
        //算出总价,包含价格
        totalPrice = 0;
        for (int i = 0; i < selectedDays.size() - 1; i++) {
            int price = Integer.valueOf(selectedDays.get(i).tag.substring(1, selectedDays.get(i).tag.length()));
            totalPrice += price;
        }
        return (int) totalPrice;
    }

    protected void classify(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
        categoryMap.clear();

        // Uses the same day range and tag parsing as calculateTotalPrice, so the counts in
        // categoryMap add up to the nights that were priced.
        for (int i = 0; i < selectedDays.size() - 1; i++) {
            int price = Integer.valueOf(selectedDays.get(i).tag.substring(1, selectedDays.get(i).tag.length()));
            if (categoryMap.containsKey(price)) {
                int value = categoryMap.get(price);
                categoryMap.put(price, value + 1);
            } else {
                categoryMap.put(price, 1);
            }
        }
    }

    //alipay
    /*
     * 用于支付时的上下文显示
     */
    public static class AlixOnCancelListener
            implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        /**
         * Turns cancelling a dialog into a back-key press on the given activity, passing null as
         * the key event.
         */
        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
}
