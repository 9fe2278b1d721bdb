/*
 * Shows a house summary above a six-month calendar where the host picks days and either gives them
 * a nightly price or marks them unavailable. On start, init shows a loading dialog and
 * getInvalidDateList fetches the house detail, the unavailable and ordered days, and the per-day
 * prices on a background thread. updateView fills the local lists and then registers this activity
 * as the picker's controller. onDaysSelected collects each selection, and the setup bar opens a
 * price dialog. Saving that dialog sets price and isValid, folds the choice into the local lists
 * through handleInvalidDays, and then lets submitInvalidCalendar upload them, so all of these
 * methods share the four lists and those two fields.
 */
package me.onehome.app.activity.order;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leaking.slideswitch.SlideSwitch;
import com.leaking.slideswitch.SlideSwitch.SlideListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiBrowse;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.DictRoomType;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.common.calendar.DatePickerController;
import me.onehome.app.common.calendar.DayPickerView;
import me.onehome.app.common.calendar.SimpleMonthAdapter;
import me.onehome.app.common.calendar.SimpleMonthAdapter.CalendarDay;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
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
public class ActivityOrderCalendarSetNoSelected extends ActivityBase implements DatePickerController {

    @ViewById
    LinearLayout ll_item_house_compact;

    @ViewById
    DayPickerView dayPickerView;

    @ViewById
    ImageView iv_house_image, iv_divider;

    @ViewById
    TextView tv_house_name, tv_house_desc, tv_house_day_price, tv_bar_title;

    @ViewById
    TextView tv_submit_calendar;

    @ViewById
    LinearLayout ll_setup;

    @Extra
    int id;

    @Extra
    int currency;

    /**
     * Default nightly price. Days without their own price show it as their tag, and the dialog
     * uses it as the hint when the selection has mixed prices or unavailable days.
     */
    @Extra
    int single_price;

    /**
     * Prints at most two decimals with no trailing zeros, so 300 becomes "300".
     */
    DecimalFormat priceFormater = new DecimalFormat("#.##");

    /**
     * Uploaded as a whole on every save, so it must already hold the edits made by
     * handleInvalidDays.
     */
    List<CalendarDay> invalidDateList = new ArrayList<CalendarDay>(); // 不可租的日历

    List<CalendarDay> calendarOrderList = new ArrayList<CalendarDay>(); // 订单的日历

    /**
     * Replaced by the picker's own list in onDaysSelected. handleInvalidDays later rewrites the
     * tags of these same objects.
     */
    List<CalendarDay> newSelectedDays = new ArrayList<CalendarDay>(); // 选中的列表

    /**
     * Each tag is the currency symbol followed by the price, which is the form initDialog strips
     * back to a number.
     */
    List<CalendarDay> calenderPriceList = new ArrayList<CalendarDay>(); // 设置价格的日历

    /**
     * Written by the dialog's save handler; read by handleInvalidDays and by
     * submitInvalidCalendar.
     */
    int price;

    /**
     * True keeps the selected days rentable at the new price; false marks them unavailable. The
     * dialog's switch sets it.
     */
    boolean isValid = true;

    private BeanHouseV2 houseInfo = null;

    @Click
    void backtrack() {
        finish();
    }

    /**
     * Called from the background method getInvalidDateList. houseInfo is stored in the field
     * before the UI-thread call, so getHouseInfoUiThread can read it.
     */
    protected void getHouseInfoBackground() {
        houseInfo = new ApiBrowse().browseHouseDetail(id,
                true, false, currency);

        if (houseInfo == null) {
            getHouseInfoUiThread(false);
        } else {
            getHouseInfoUiThread(true);
        }
    }

    @UiThread
    void getHouseInfoUiThread(boolean isSuccess) {
        if (isSuccess) {
            Log.e("ViewItemHouse",
                    "MainPictureUrl:"
                            + houseInfo.composeHousePictureUrl("large"));
            ImageLoaderUtil.displayImage(
                    houseInfo.composeHousePictureUrl("large"), iv_house_image);
            // A null or empty title shows a hint in place of text.
            if (houseInfo.title == null || houseInfo.title.equals("")) {
                tv_house_name.setHint("您还未给房源设置标题");
            } else {
                tv_house_name.setText(houseInfo.title);
            }
            tv_house_desc.setText(DictRoomType.getNameByType(houseInfo.roomType)
                    + "-" + houseInfo.cityName + "-" + houseInfo.commentCount
                    + "个评价");
            tv_house_day_price.setText(houseInfo.beanExchangeRate.symbol
                    + houseInfo.pricePerNight);
        } else {
            ToastUtil.showShort(this, "获取房源信息失败");
        }

    }

    @AfterViews
    void init() {
        tv_bar_title.setText("日历");
        tv_submit_calendar.setVisibility(View.GONE);
        ll_item_house_compact.setVisibility(View.VISIBLE);
        iv_divider.setVisibility(View.VISIBLE);

        final Calendar currentDate = Calendar.getInstance();
        final Calendar additionMonth = Calendar.getInstance();
        // Calendar is lenient by default, so a month past 11 rolls into the next year: October (9)
        // + 6 = 15 becomes April of the next year.
        additionMonth.set(Calendar.MONTH, currentDate.get(Calendar.MONTH) + 6);

        dayPickerView.setMonthDuration(currentDate, additionMonth);
        mLoadingDialog = DialogFactory.createLoadingDialog(this, false, false);
        // Dismissed in updateView once every fetch has returned.
        mLoadingDialog.show();
        getInvalidDateList();
    }

    @Background
    void getInvalidDateList() {
        // Runs on the same background thread before the calendar requests, so its UI update is
        // queued ahead of updateView.
        getHouseInfoBackground();

        ApiHouse apiHouseUnvalidDate = new ApiHouse(ApiHouse.DataTypeBeanCalendar);
        boolean getHouseUnvalidDateRet = apiHouseUnvalidDate
                .getHouseUnvalidDate(id);

        ApiHouse apiHouseSinglePrice = new ApiHouse(ApiHouse.DataTypeBeanCalendar);

        boolean getSinglePriceRet = apiHouseSinglePrice.getSinglePrice(id,
                true, Utils.getCurrencyByTypeNum(currency).symbol, currency);
        updateView(getHouseUnvalidDateRet, getSinglePriceRet,
                apiHouseUnvalidDate, apiHouseSinglePrice);
    }

    @UiThread
    void updateView(boolean getHouseUnvalidDateRet, boolean getSinglePriceRet,
                    ApiHouse apiHouseUnvalidDate, ApiHouse apiHouseSinglePrice) {
        mLoadingDialog.dismiss();

        // A failed request is reported and no controller is set, so no day can be picked and a
        // save cannot send the empty local list over the server's unavailable dates.
        if (getHouseUnvalidDateRet) {
            invalidDateList.clear();
            calendarOrderList.clear();
            invalidDateList.addAll(apiHouseUnvalidDate.beanCalendar.calendarInvalid);
            calendarOrderList.addAll(apiHouseUnvalidDate.beanCalendar.calendarOrder);
        } else {
            ToastUtil.showShort(this, "获取日历失败");
            return;
        }

        // If the price request fails, the old price list is kept (empty on first load) and days
        // fall back to the default tag.
        if (getSinglePriceRet) {
            calenderPriceList.clear();
            calenderPriceList.addAll(apiHouseSinglePrice.beanCalendar.calendarPrice);
        }

        // 选择日历类型
        dayPickerView.setNoSelectedDay(calendarOrderList);
        dayPickerView.setInvalidDays(invalidDateList);
        dayPickerView.setCalendarTag(calenderPriceList,
                Utils.getCurrencyByTypeNum(currency).symbol
                        + priceFormater.format(single_price));
        dayPickerView.setLimitSeleDaysNum(2, 50);
        dayPickerView.setSelectType(0);
        // Set last, so selection callbacks can only arrive after the lists are in place.
        dayPickerView.setController(this);
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

    }

    @Override
    public void onDateRangeSelected(List<CalendarDay> selectedDays) {

    }

    @Override
    public void onDaysSelected(List<CalendarDay> seleDaysList) {
        // A null or empty selection hides the setup bar.
        if (seleDaysList != null && seleDaysList.size() > 0) {
            ll_setup.setVisibility(View.VISIBLE);
        } else {
            ll_setup.setVisibility(View.GONE);
        }
        newSelectedDays = seleDaysList;
    }

    /**
     * Turns each picker rejection reason into a toast; any other reason is ignored.
     */
    @Override
    public void alertSelectedFail(FailEven even) {
        switch (even) {
            case CONTAIN_NO_SELECTED:
                Toast.makeText(this, "您选择的日期包含不可出租的日期，请重新选择",
                        Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this, "您选择的离开日期大于入住日期，请重新选择",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Background
    void submitInvalidCalendar() {
        // 调用提交接口，成功则刷新，不成功则弹出提示
        boolean updateSinglePriceRet = true;
        ApiHouse apiHouse = new ApiHouse(ApiHouse.DataTypeUnknow);
        // Sends the whole local unavailable list, not only the change.
        boolean updateInvalidDateRet = apiHouse.updateInvalidDates(id,
                listToStr(invalidDateList));
        // Prices are sent only when the switch was left on. Otherwise updateSinglePriceRet stays
        // true, so no price error is shown.
        if (isValid) {
            ApiHouse apiHouseSinglePrice = new ApiHouse(ApiHouse.DataTypeUnknow);

            updateSinglePriceRet = apiHouseSinglePrice.updateSinglePrice(id, price,
                    listToStr(newSelectedDays));
        }

        submit(updateInvalidDateRet, updateSinglePriceRet);
    }

    @UiThread
    void submit(boolean updateInvalidDateRet, boolean updateSinglePriceRet) {
        mLoadingDialog.dismiss();
        ((SimpleMonthAdapter) dayPickerView.getAdapter()).clearNewSelectedDays();
        dayPickerView.getAdapter().notifyDataSetChanged();
        if (!updateInvalidDateRet) {
            ToastUtil.showShort(this, "设置失败");
        }
        if (!updateSinglePriceRet) {
            ToastUtil.showShort(this, "设置价格失败");
        }
    }

    /**
     * Joins the dates of the list with commas, each formatted by DateUtil.dateToString8, so three
     * days give "d1,d2,d3" and an empty list gives "".
     */
    public String listToStr(List<CalendarDay> list) {

        String dateStr = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                dateStr += DateUtil.dateToString8(list.get(i).getDate());
            } else {
                dateStr += DateUtil.dateToString8(list.get(i).getDate()) + ",";
            }

        }
        return dateStr;
    }

    @Click
    void tv_calendar_setup() {
        // The dialog is built once and reused. initDialog runs on every show to reset the fields
        // and rebind the listeners.
        if (mSetPriceDialog == null) {
            mSetPriceDialog = DialogFactory.createDialog(this,
                    R.layout.dialog_calendar_set_price);
        }
        mSetPriceDialog.show();
        initDialog();
    }

    @Click
    void tv_calendar_cancel() {
        ((SimpleMonthAdapter) dayPickerView.getAdapter()).clearNewSelectedDays();
        dayPickerView.getAdapter().notifyDataSetChanged();
        ll_setup.setVisibility(View.GONE);
    }

    Dialog mSetPriceDialog;
    Dialog mLoadingDialog;

    protected void initDialog() {
        Button cancel = (Button) mSetPriceDialog.findViewById(R.id.btn_cancel);
        Button save = (Button) mSetPriceDialog.findViewById(R.id.btn_save);
        final SlideSwitch isValidSwitch = (SlideSwitch) mSetPriceDialog
                .findViewById(R.id.ss_is_valid);
        // Reset so the flag matches the switch, which is turned on just below.
        isValid = true;
        isValidSwitch.setState(true);
        final EditText EtPrice = (EditText) mSetPriceDialog
                .findViewById(R.id.et_price);
        EtPrice.setText("");
        int specialPrice = single_price;
        // Needs a non-empty selection, which holds because the setup bar is shown only then. With
        // an unavailable day or mixed tags the hint is the default price. Otherwise every day
        // shares one tag, and the hint is that tag without its first character, so "¥300" gives
        // 300.
        if ((isInvalid() || isDiffSinglePrice())) {
            specialPrice = single_price;
            EtPrice.setHint(String.valueOf(specialPrice));
        } else {
            specialPrice = Integer.valueOf(newSelectedDays.get(0).tag
                    .substring(1));
            EtPrice.setHint(newSelectedDays.get(0).tag.substring(1));
        }

        // The text was just cleared, so this puts the cursor at 0.
        EtPrice.setSelection(EtPrice.getText().toString().length());
        // 增加选择列表的时候，如果存在以前租出的状态，则价格会自动填充到输入框
        // 如果没有以前租出状态,设置默认的价格
        isValid = true;
        isValidSwitch.setSlideListener(new SlideListener() {
            @Override
            public void open() {
                isValid = true;
            }

            @Override
            public void close() {
                isValid = false;
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetPriceDialog.dismiss();
                ((SimpleMonthAdapter) dayPickerView.getAdapter())
                        .clearNewSelectedDays();
                dayPickerView.getAdapter().notifyDataSetChanged();
                ll_setup.setVisibility(View.GONE);
            }
        });
        // Captures the hint's price, so saving with an empty field applies that price.
        final int oldPrice = specialPrice;
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String newSinglePrice = EtPrice.getText().toString();
                if (!TextUtils.isEmpty(newSinglePrice)) {
                    BeanExchangeRate beanExchangeRate = new BeanExchangeRate();
                    beanExchangeRate.rate = Utils.getRateByType(currency);
                    // The allowed range comes from the currency's exchange rate and is cut to int.
                    int mostPrice = (int) Utils
                            .conversionCurrencyForMax(beanExchangeRate);
                    int leastPrice = (int) Utils
                            .conversionCurrencyForMin(beanExchangeRate);
                    // The input is compared as a double against both bounds, and an out-of-range
                    // value keeps the dialog open.
                    if (Double.valueOf(newSinglePrice) < leastPrice) {
                        ToastUtil.showShort(
                                ActivityOrderCalendarSetNoSelected.this, "最低不能小于"
                                        + leastPrice);
                        return;
                    }
                    if (Double.valueOf(newSinglePrice) > mostPrice) {
                        ToastUtil.showShort(
                                ActivityOrderCalendarSetNoSelected.this, "最高不能大于"
                                        + mostPrice);
                        return;
                    }

                }

                // The lists are updated here on the UI thread before submitInvalidCalendar reads
                // them on a background thread.
                mSetPriceDialog.dismiss();
                mLoadingDialog.show();

                if (!TextUtils.isEmpty(newSinglePrice)) {
                    price = Integer.valueOf(newSinglePrice);
                } else {
                    price = oldPrice;
                }
                ll_setup.setVisibility(View.GONE);
                handleInvalidDays();
                submitInvalidCalendar();
            }
        });
    }

    /**
     * Applies the dialog's choice to the local lists. With the switch on and price 300, each
     * selected day is tagged symbol+"300", any old price entry for that day is replaced, and the
     * day leaves the unavailable list. With the switch off, the tags stay as they were and the
     * days move into the unavailable list.
     */
    protected void handleInvalidDays() {
        List<CalendarDay> tempList = new ArrayList<SimpleMonthAdapter.CalendarDay>();
        List<CalendarDay> sameDayList = new ArrayList<SimpleMonthAdapter.CalendarDay>();
        // 1.当重新设置了租出状态，则直接清除存在不可租list里的内容 2.设置租出价格,则设置day的tag，则变了价格
        for (CalendarDay newSelectedDay : newSelectedDays) {
            if (isValid) {
                // 价格标签
                newSelectedDay.tag = Utils.getCurrencyByTypeNum(currency).symbol
                        + String.valueOf(price);
                for (CalendarDay calendarPriceDay : calenderPriceList) {
                    // Collected and removed after the loop, because removing from the list while
                    // iterating over it would throw.
                    if (newSelectedDay.compareTo(calendarPriceDay) == 0) {
                        sameDayList.add(calendarPriceDay);
                    }
                }
            }
            for (CalendarDay invalidDay : invalidDateList) {
                if (newSelectedDay.compareTo(invalidDay) == 0) {
                    tempList.add(invalidDay);
                }
            }
        }
        // tempList 存储出现重复的天
        calenderPriceList.removeAll(sameDayList);
        // Selected days are added here even when marked unavailable, keeping their existing tags.
        calenderPriceList.addAll(newSelectedDays);
        invalidDateList.removeAll(tempList);
        if (!isValid) {
            invalidDateList.addAll(newSelectedDays);
        }
    }

    /**
     * Compares the tags of every pair of selected days, skipping pairs with equal dates, and stops
     * at the first mismatch. A single day gives false.
     */
    protected boolean isDiffSinglePrice() {
        boolean isDiffSinglePrice = false;
        selectList: for (CalendarDay calendarDay : newSelectedDays) {
            for (CalendarDay calendarDay2 : newSelectedDays) {
                if (calendarDay.compareTo(calendarDay2) == 0) {
                    continue;
                }
                if (!calendarDay.tag.equals(calendarDay2.tag)) {
                    isDiffSinglePrice = true;
                    break selectList;
                }
            }
        }
        return isDiffSinglePrice;
    }

    /**
     * True if any selected day equals an unavailable day under compareTo. The loops do not stop
     * early.
     */
    protected boolean isInvalid() {
        boolean isInvalid = false;
        for (CalendarDay calendarDay : newSelectedDays) {
            for (CalendarDay calendarDay2 : invalidDateList) {
                if (calendarDay.compareTo(calendarDay2) == 0) {
                    isInvalid = true;
                }
            }
        }
        return isInvalid;
    }

}
