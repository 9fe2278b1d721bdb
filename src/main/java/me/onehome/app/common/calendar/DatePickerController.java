package me.onehome.app.common.calendar;

import java.util.List;

/**
 * Interface used to allow the DatePickerDialog to control the flow of the pickers from any fragment or Activity.
 */
public interface DatePickerController {
    /**
     * 日历日期选择事件
     */
    void onDayOfMonthSelected(int year, int month, int day);


    /**
     * 单选
     * 日历日期的范围选择事件
     */
    void onDateRangeSelected(List<SimpleMonthAdapter.CalendarDay> selectedDays);

    /**
     * 多选
     * 日历日期的范围选择事件,比如排期
     */
    void onDaysSelected(List<SimpleMonthAdapter.CalendarDay> selectedDays);

    /**
     * 当选择的日期不符合某种规则时，提示
     */
    void alertSelectedFail(FailEven even);


    /**
     * Reasons passed to alertSelectedFail when a chosen day or range breaks a selection rule, such
     * as too few days or an end before the start.
     */
    public enum FailEven {
        // 范围内出现已经选中的日期
        CONTAIN_NO_SELECTED,
        // 范围内出现无效的日期
        CONTAIN_INVALID,
        // 范围内的日期不够
        NO_REACH_LEAST_DAYS,
        // 范围内的日期太多
        NO_REACH_MOST_DAYS,
        // 结束日期在开始日期之前
        END_MT_START
    }
}
