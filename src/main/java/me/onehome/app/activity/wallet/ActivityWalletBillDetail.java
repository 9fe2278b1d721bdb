/*
 * Shows one month of bill detail: income rows in a list plus income and withdrawal totals in the
 * current currency. init shows today's year and month, moves the shared calendar to the first of
 * the month and fetches that month. getBillDetail runs the request in the background, and
 * updateView fills the adapter and the totals on the UI thread. Picking a date shows the loading
 * dialog and fetches in the same way. updateView hides both the inline loader and the dialog
 * whatever the result.
 */
package me.onehome.app.activity.wallet;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.wallet.adapter.WalletBillDetailAdapter;
import me.onehome.app.api.ApiWallet;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_wallet_bill_detail)
public class ActivityWalletBillDetail extends ActivityBase{
    @ViewById
    TextView tv_bill_year;
    @ViewById
    TextView tv_bill_month;
    @ViewById
    ListView lv_wallet_bill_detail;
    @ViewById
    LinearLayout ll_share_loading;
    @ViewById
    TextView tv_bill_income;
    @ViewById
    TextView tv_bill_withdraw;
    @ViewById
    TextView tv_label_currency;
    @ViewById
    TextView tv_label_currency2;


    Dialog mLoadingDialog;
    Dialog mDateDialog;

    WalletBillDetailAdapter mWalletBillDetailAdapter;

    /**
     * After init it holds the first day of the current month; the date picker takes its starting
     * date from it.
     */
    Calendar calendar;

    @Click
    void backtrack()
    {
        finish();
    }

    @AfterViews
    void init()
    {
        // The inline loader covers the first fetch; later fetches use mLoadingDialog instead.
        ll_share_loading.setVisibility(View.VISIBLE);
        mLoadingDialog = DialogFactory.createLoadingDialog(this,false,false);
        calendar = Calendar.getInstance();
        tv_bill_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so adding 1 gives the calendar month: January shows as 1.
        tv_bill_month.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
        mWalletBillDetailAdapter = new WalletBillDetailAdapter(this);
        lv_wallet_bill_detail.setAdapter(mWalletBillDetailAdapter);
        // Moving to day 1 sends the start of the month as the request date; the 17th becomes the
        // 1st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        tv_label_currency.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol);
        tv_label_currency2.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol);
        getBillDetail(calendar.getTime());

    }

    @Background
    void getBillDetail(Date date) {
        ApiWallet apiWallet = new ApiWallet();
        JSONObject jsonObject = apiWallet.getBillDetail(OneHomeGlobals.userBean._id, date, Utils.getCurrentCurrencyType());
        updateView(jsonObject);
    }

    @UiThread
    void updateView(JSONObject jsonObject)
    {
        ll_share_loading.setVisibility(View.GONE);
        mLoadingDialog.dismiss();
        // A null reply leaves the previous rows and totals in place.
        if(jsonObject != null)
        {
            mWalletBillDetailAdapter.setData(jsonObject.optJSONArray("incomeDetail"));
            JSONObject sum = jsonObject.optJSONObject("sum");
            // Sums keep their fraction, so 12.9 shows as 12.9. A missing key shows 0.
            tv_bill_income.setText(Utils.formatMoneyNumber(sum.optDouble("incomeSum", 0)));
            tv_bill_withdraw.setText(Utils.formatMoneyNumber(sum.optDouble("withdrawSum", 0)));
        }

    }

    @Click
    void rl_selected_date()
    {
        // The picker is built once, from the calendar's date at that moment, and reused
        // afterwards. The listener's parameter shadows the field, so a pick never changes the
        // field, and the picked date is sent without being moved to day 1.
        if(mDateDialog == null)
            mDateDialog = DialogFactory.createDefaultDatePickerDialog(this, calendar.getTime(), new DialogFactory.DatePickerSelectListener() {
                @Override
                public void getCalendar(Calendar calendar) {
                    mLoadingDialog.show();
                    tv_bill_year.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                    tv_bill_month.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
                    getBillDetail(calendar.getTime());
                }
            });
        mDateDialog.show();
    }
}
