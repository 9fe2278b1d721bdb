/*
 * Lets the user pick a stay range for a house on a calendar and hands it back to the calling
 * screen. init bounds the calendar to six months, sets the day limits, preselects the range passed
 * in as extras, and then either loads booked dates and prices in the background or attaches the
 * controller at once. getCalendarData makes both API calls off the main thread and passes both
 * results to parseInvalidDateList on the UI thread, which fills the picker and only then registers
 * this activity as its controller. onDateRangeSelected finishes with RESULT_OK once the range
 * spans more than one day; backtrack finishes with RESULT_CANCELED.
 */
package me.onehome.app.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.calendar.DatePickerController;
import me.onehome.app.common.calendar.DayPickerView;
import me.onehome.app.common.calendar.SimpleMonthAdapter;
import me.onehome.app.common.calendar.SimpleMonthAdapter.CalendarDay;
import me.onehome.app.common.calendar.SimpleMonthAdapter.SelectedDays;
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

@EActivity(R.layout.activity_order_calendar_detail)
public class  ActivityOrderCalendarDetail extends ActivityBase implements DatePickerController {

    /**
     * Number of months after the current one that the calendar shows.
     */
    public static final int                           ValidMonthNum      = 6;

    @ViewById
    TextView                                          tv_bar_title;
    @ViewById
    TextView                                          tv_submit_calendar;
    @ViewById
    DayPickerView                                     dayPickerView;

    @Extra
    int                                               houseId;
    @Extra
    String                                            startDateStr;
    @Extra
    String                                            endDateStr;
    @Extra
    double                                            singlePrice;   // 房租每天的价格
    private int                                       totalPrice;    // 租借日期的总价

    private Date                                      startDate          = null;
    private Date                                      endDate            = null;
    /**
     * Prints at most two decimals and drops trailing zeros, so 120.50 becomes "120.5" and 120.0
     * becomes "120".
     */
    DecimalFormat                                     priceFormater      = new DecimalFormat("#.##");
    /**
     * These lists start empty, so the picker still gets empty lists when a fetch fails.
     */
    List<SimpleMonthAdapter.CalendarDay>              invalidDateList    = new ArrayList<SimpleMonthAdapter.CalendarDay>();
    List<CalendarDay>                                 calendarOrderList  = new ArrayList<CalendarDay>();
    List<SimpleMonthAdapter.CalendarDay>              calenderPriceList  = new ArrayList<SimpleMonthAdapter.CalendarDay>();
    /**
     * Filled by onDateRangeSelected and sent back to the caller in selectedFinished.
     */
    List<SimpleMonthAdapter.CalendarDay>              selectedDays       = new ArrayList<SimpleMonthAdapter.CalendarDay>(); // 已选定的天

    private Dialog                                    mLoadingDialog;

    @Click
    void backtrack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    protected void selectedFinished() {
        Intent data = new Intent();
        data.putExtra("startDate", DateUtil.dateToString1(startDate));
        data.putExtra("endDate", DateUtil.dateToString1(endDate));
        // putExtra needs a Serializable, so the list handed over by the picker must really be
        // serializable or this cast throws at runtime.
        data.putExtra("selectedDays", (Serializable) selectedDays);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @AfterViews
    void init() {
        tv_bar_title.setText("选择日期");
        tv_submit_calendar.setVisibility(View.GONE);
        // 设置日期的显示范围
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so a month past December rolls into the next year. For
        // example, August (7) plus 6 gives 13, which becomes February of the next year.
        endCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH) + ValidMonthNum);
        dayPickerView.setMonthDuration(startCalendar, endCalendar);
        // 设置可选择的天数范围
        dayPickerView.setLimitSeleDaysNum(2, 365);
        dayPickerView.setSelectType(1);
        // 设置已选定的天
        setSelectedDays();
        // -1 means there is no house to query, so the calendar shows no tags and no blocked dates.
        if (houseId != -1) { // 从后台更新日历上的数据
            // Created only in this branch; parseInvalidDateList dismisses it and is reached only
            // through getCalendarData.
            mLoadingDialog = DialogFactory.createLoadingDialog(this, true, true);
            mLoadingDialog.show();
            getCalendarData();
        }
        else { // 显示初始化的数据
            dayPickerView.setDisplayTag(false);
            dayPickerView.setController(this);
        }
    }

    @Background
    void getCalendarData() {
        // Separate ApiHouse objects, because each keeps its own beanCalendar result, which
        // parseInvalidDateList reads afterwards.
        ApiHouse apiHouseUnvalidDate = new ApiHouse(ApiHouse.DataTypeBeanCalendar);
        boolean getHouseUnvalidDateRet = apiHouseUnvalidDate.getHouseUnvalidDate(houseId);
        ApiHouse apiHouseSinglePrice = new ApiHouse(ApiHouse.DataTypeBeanCalendar);
        boolean getSinglePriceRet = apiHouseSinglePrice.getSinglePrice(houseId, false,
                Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol,
                Utils.getCurrentCurrencyType());
        // 将获取日期的结果和日历的价格提供给界面
        parseInvalidDateList(getHouseUnvalidDateRet, getSinglePriceRet, apiHouseUnvalidDate, apiHouseSinglePrice);
    }

    /**
     * The annotation posts this call to the main thread, since it changes views that
     * getCalendarData cannot touch from the background.
     */
    @UiThread
    protected void parseInvalidDateList(boolean getHouseUnvalidDateRet, boolean getSinglePriceRet,
            ApiHouse apiHouseUnvalidDate, ApiHouse apiHouseSinglePrice) {

        // Dismissed before the result checks, so the dialog closes even when both calls fail.
        mLoadingDialog.dismiss();
        // 整理获取到的不可用的日期
        if (getHouseUnvalidDateRet) {
            // When this call fails, both lists keep their earlier values, which are empty at
            // first.
            invalidDateList = apiHouseUnvalidDate.beanCalendar.calendarOrder;
            calendarOrderList = apiHouseUnvalidDate.beanCalendar.calendarInvalid;
        }
        // 整理获取到的日历上显示的价格数据
        if (getSinglePriceRet) {
            calenderPriceList = apiHouseSinglePrice.beanCalendar.calendarPrice;
        }
        dayPickerView.setNoSelectedDay(calendarOrderList);
        dayPickerView.setInvalidDays(invalidDateList);
        dayPickerView.setDisplayTag(true);
        // The default tag is the current currency symbol followed by the formatted nightly price,
        // such as the symbol plus "120.5" for 120.50.
        dayPickerView.setCalendarTag(calenderPriceList,
                Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol
                        + priceFormater.format(singlePrice));
        // Registered only after blocked days and prices are set, so selection callbacks start once
        // the picker has its data.
        dayPickerView.setController(this);

    }

    /**
     * A null or empty extra leaves the matching Date null and that end of the range unset.
     */
    private void setSelectedDays() { // 设置已选定的天

        SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays = new SelectedDays<SimpleMonthAdapter.CalendarDay>();
        Log.e("OrderCalendar", "开始日期:" + startDateStr);
        if (startDateStr != null && !startDateStr.equals("")) {
            startDate = DateUtil.strToDate2(startDateStr);
            Calendar firstSelectedDayCalendar = Calendar.getInstance();
            firstSelectedDayCalendar.setTime(startDate);
            CalendarDay firstSelectedDayDate = new CalendarDay(
                    firstSelectedDayCalendar);
            selectedDays.setFirst(firstSelectedDayDate);

        }
        Log.e("OrderCalendar", "结束日期:" + endDateStr);
        if (endDateStr != null && !endDateStr.equals("")) {
            endDate = DateUtil.strToDate2(endDateStr);
            Calendar endSelectedDayCalendar = Calendar.getInstance();
            endSelectedDayCalendar.setTime(endDate);
            CalendarDay lastSelectedDayDate = new CalendarDay(
                    endSelectedDayCalendar);
            selectedDays.setLast(lastSelectedDayDate);
        }
        // The local selectedDays shadows the field of the same name; only the picker receives this
        // object.
        dayPickerView.setSelectedDays(selectedDays);

    }

    /**
     * Left empty: only a completed range ends this screen.
     */
    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
    }

    @Override
    public void onDateRangeSelected(List<CalendarDay> selectedDays) { // 获取到日期的点击事件

        if (selectedDays != null) {
            // The first and last entries of the list are the ends of the range.
            startDate = selectedDays.get(0).getDate();
            endDate = selectedDays.get(selectedDays.size() - 1).getDate();
            // Equal ends mean only a start has been tapped; clearing both dates stops a half range
            // from being sent back.
            if (!startDate.equals(endDate)) { // 只有开始日期和结束日期不相同的情况下,即至少有一天日期被选中
                this.selectedDays = selectedDays;
                selectedFinished();
            }
            else { // 只有开始日期
                startDate = null;
                endDate = null;
            }
        }
    }

    @Override
    public void onDaysSelected(List<CalendarDay> seleDaysList) {
    }

    /**
     * Each failure kind gets its own short toast, and the user stays on the calendar to pick
     * again.
     */
    @Override
    public void alertSelectedFail(FailEven even) { // 选定失败时的提醒
        switch (even) {
            case CONTAIN_NO_SELECTED:
                Toast.makeText(this, "您选择的日期包含不可出租的日期，请重新选择", Toast.LENGTH_SHORT)
                        .show();
                break;
            case NO_REACH_LEAST_DAYS:
                Toast.makeText(this, "您选择的日期小于最小天数，请重新选择",
                        Toast.LENGTH_SHORT).show();
                break;
            case NO_REACH_MOST_DAYS:
                Toast.makeText(this, "您选择的日期大于最大天数，请重新选择",
                        Toast.LENGTH_SHORT).show();
                break;
            case END_MT_START:
                Toast.makeText(this, "您选择的离开日期早于入住日期，请重新选择",
                        Toast.LENGTH_SHORT).show();
                break;
            case CONTAIN_INVALID:
                ToastUtil.showShort(this, "您选择的日期包含不可用日期，请重新选择");
                break;
            // Any other failure kind is ignored without a message.
            default:
                break;
        }
    }

}
