/*
 * Shows a booking calendar for one house, running from today to six months ahead. On creation it
 * shows a loading dialog and, on a background thread, fetches the house's date lists and per-day
 * prices. It uses two separate ApiHouse instances so that each result keeps its own beanCalendar.
 * The UI-thread callback takes whichever lists loaded, keeps the empty defaults for a call that
 * failed, and configures the DayPickerView. The submit button is hidden and every selection
 * callback is empty, so this screen acts on no selection.
 */
package me.onehome.app.activity.order;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.calendar.DatePickerController;
import me.onehome.app.common.calendar.DayPickerView;
import me.onehome.app.common.calendar.SimpleMonthAdapter;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_calendar_detail)
public class ActivityBrowseCalendar extends ActivityBase implements DatePickerController {
    @ViewById TextView tv_bar_title;
    @ViewById TextView tv_submit_calendar;
    @ViewById DayPickerView dayPickerView;
    @Extra int houseId;
    /**
     * Default nightly price, formatted with the currency symbol as the calendar's general tag next
     * to the per-day price list.
     */
    @Extra int single_price;

    List<SimpleMonthAdapter.CalendarDay> invalidDateList = new ArrayList<SimpleMonthAdapter.CalendarDay>();
    List<SimpleMonthAdapter.CalendarDay> calendarOrderList = new ArrayList<SimpleMonthAdapter.CalendarDay>();
    List<SimpleMonthAdapter.CalendarDay> calenderPriceList = new ArrayList<SimpleMonthAdapter.CalendarDay>();
    /**
     * The pattern keeps up to two decimals and drops trailing zeros; single_price is an int, so
     * 350 formats as "350".
     */
    DecimalFormat priceFormater = new DecimalFormat("#.##");
    Dialog mLoadingDialog;

    @Click
    void backtrack(){
        finish();
    }

    @AfterViews
    void init(){
        tv_bar_title.setText("可订日期");
        tv_submit_calendar.setVisibility(View.GONE);
        mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
        mLoadingDialog.show();
        getCalendarData();
    }

    /*
     * 获取日期
     */
    @Background
    void getCalendarData(){
        ApiHouse apiHouseUnvalidDate = new ApiHouse(ApiHouse.DataTypeBeanCalendar);
        boolean getHouseUnvalidDateRet = apiHouseUnvalidDate.getHouseUnvalidDate(houseId);
        ApiHouse apiHouseSinglePrice = new ApiHouse(ApiHouse.DataTypeBeanCalendar);
        // Prices are requested in the currently selected currency, passing both its symbol and its
        // type number.
        boolean getSinglePriceRet = apiHouseSinglePrice.getSinglePrice(houseId, false, Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol, Utils.getCurrentCurrencyType());
        parseInvalidDateList(getHouseUnvalidDateRet, getSinglePriceRet, apiHouseUnvalidDate, apiHouseSinglePrice);
    }

    @UiThread
    protected void parseInvalidDateList(boolean getHouseUnvalidDateRet, boolean getSinglePriceRet, ApiHouse apiHouseUnvalidDate, ApiHouse apiHouseSinglePrice){
        mLoadingDialog.dismiss();
        // When a call fails, its lists stay as the empty initial ArrayLists, so the calendar still
        // opens, just without those marks.
        if (getHouseUnvalidDateRet)
        {
            invalidDateList = apiHouseUnvalidDate.beanCalendar.calendarOrder;
            calendarOrderList = apiHouseUnvalidDate.beanCalendar.calendarInvalid;
        }
        if (getSinglePriceRet){
            calenderPriceList = apiHouseSinglePrice.beanCalendar.calendarPrice;
        }
        //初始化日历
        Calendar currentTime = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar is lenient by default, so a month past December rolls into the next year; month
        // index 9 (October) plus 6 gives April of the following year.
        endDate.set(Calendar.MONTH, currentTime.get(Calendar.MONTH) + 6);
        dayPickerView.setMonthDuration(currentTime, endDate);
        dayPickerView.setLimitSeleDaysNum(2, 50);
        dayPickerView.setSelectType(2);
        dayPickerView.setNoSelectedDay(calendarOrderList);
        dayPickerView.setInvalidDays(invalidDateList);
        dayPickerView.setCalendarTag(calenderPriceList, Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + priceFormater.format(single_price));
        // Registers this activity for selection events; every callback below is empty, so
        // selections and selection failures are ignored here.
        dayPickerView.setController(this);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
    }

    @Override
    public void onDaysSelected(List<SimpleMonthAdapter.CalendarDay> seleDaysList) {
    }

    @Override
    public void onDateRangeSelected(List<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }

    @Override
    public void alertSelectedFail(DatePickerController.FailEven even) {
    }
}
