package me.onehome.app.common.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One row per month of DayPickerView. Holds the day lists the screen hands in (kept by
 * reference, so later changes to them show after notifyDataSetChanged) and the selection, and
 * turns taps into DatePickerController calls according to the select type:
 * 0 several single days (onDaysSelected), 1 a range (onDateRangeSelected), 2 browse only.
 * Days before today and no-selected days can never be picked. Invalid days can be picked in
 * type 0 (the owner opens them again) but not in a range.
 */
public class SimpleMonthAdapter extends BaseAdapter {
    private final Context context;
    private Calendar firstMonth, lastMonth;
    private int leastDays, mostDays = Integer.MAX_VALUE;
    private int selectType;
    private List<CalendarDay> noSelectedDays = new ArrayList<CalendarDay>();
    private List<CalendarDay> invalidDays = new ArrayList<CalendarDay>();
    private List<CalendarDay> tagDays = new ArrayList<CalendarDay>();
    private String defaultTag;
    private boolean displayTag = true;
    private DatePickerController controller;
    private SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();
    private List<CalendarDay> newSelectedDays = new ArrayList<CalendarDay>();
    private final CalendarDay today = new CalendarDay(Calendar.getInstance());

    public SimpleMonthAdapter(Context context) {
        this.context = context;
    }

    void setMonthDuration(Calendar start, Calendar end) {
        firstMonth = start;
        lastMonth = end;
    }

    void setLimitSeleDaysNum(int least, int most) {
        leastDays = least;
        mostDays = most;
    }

    void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    void setNoSelectedDays(List<CalendarDay> days) {
        noSelectedDays = days;
    }

    void setInvalidDays(List<CalendarDay> days) {
        invalidDays = days;
    }

    void setCalendarTag(List<CalendarDay> days, String defaultTag) {
        tagDays = days;
        this.defaultTag = defaultTag;
    }

    void setDisplayTag(boolean displayTag) {
        this.displayTag = displayTag;
    }

    void setController(DatePickerController controller) {
        this.controller = controller;
    }

    void setSelectedDays(SelectedDays<CalendarDay> selectedDays) {
        this.selectedDays = selectedDays;
    }

    public void clearNewSelectedDays() {
        newSelectedDays = new ArrayList<CalendarDay>();
    }

    @Override
    public int getCount() {
        if (firstMonth == null) {
            return 0;
        }
        return (lastMonth.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + lastMonth.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH) + 1;
    }

    /**
     * The first day of the month at this position.
     */
    @Override
    public Calendar getItem(int position) {
        Calendar month = new GregorianCalendar(firstMonth.get(Calendar.YEAR), firstMonth.get(Calendar.MONTH), 1);
        month.add(Calendar.MONTH, position);
        return month;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleMonthView view = convertView instanceof SimpleMonthView
                ? (SimpleMonthView) convertView : new SimpleMonthView(context, this);
        Calendar month = getItem(position);
        view.setMonth(month.get(Calendar.YEAR), month.get(Calendar.MONTH));
        return view;
    }

    private static CalendarDay find(List<CalendarDay> days, CalendarDay day) {
        if (days != null) {
            for (CalendarDay d : days) {
                if (d.compareTo(day) == 0) {
                    return d;
                }
            }
        }
        return null;
    }

    boolean isPast(CalendarDay day) {
        return day.compareTo(today) < 0;
    }

    boolean isNoSelected(CalendarDay day) {
        return find(noSelectedDays, day) != null;
    }

    boolean isInvalid(CalendarDay day) {
        return find(invalidDays, day) != null;
    }

    /**
     * The day's own price tag if it has one, else the default tag; null when tags are hidden.
     */
    String getTag(CalendarDay day) {
        if (!displayTag) {
            return null;
        }
        CalendarDay tagged = find(tagDays, day);
        return tagged != null ? tagged.tag : defaultTag;
    }

    /**
     * 0 not selected, 1 an end of the selection or a picked single day, 2 inside a range.
     */
    int getSelectedState(CalendarDay day) {
        if (selectType == 0) {
            return find(newSelectedDays, day) != null ? 1 : 0;
        }
        CalendarDay first = selectedDays.getFirst(), last = selectedDays.getLast();
        if ((first != null && first.compareTo(day) == 0) || (last != null && last.compareTo(day) == 0)) {
            return 1;
        }
        return first != null && last != null && first.compareTo(day) < 0 && day.compareTo(last) < 0 ? 2 : 0;
    }

    private CalendarDay tagged(CalendarDay day) {
        return new CalendarDay(day.getCalendar(), getTag(day));
    }

    /**
     * Called by the month view when a day is tapped.
     */
    public void onDayClick(CalendarDay day) {
        if (controller == null || selectType == 2 || isPast(day)) {
            return;
        }
        controller.onDayOfMonthSelected(day.year, day.month, day.day);
        if (selectType == 0) {
            selectDay(day);
        } else {
            selectRange(day);
        }
        notifyDataSetChanged();
    }

    private void selectDay(CalendarDay day) {
        if (isNoSelected(day)) {
            controller.alertSelectedFail(DatePickerController.FailEven.CONTAIN_NO_SELECTED);
            return;
        }
        CalendarDay selected = find(newSelectedDays, day);
        if (selected != null) {
            newSelectedDays.remove(selected);
        } else if (newSelectedDays.size() >= mostDays) {
            controller.alertSelectedFail(DatePickerController.FailEven.NO_REACH_MOST_DAYS);
            return;
        } else {
            newSelectedDays.add(tagged(day));
            Collections.sort(newSelectedDays);
        }
        controller.onDaysSelected(newSelectedDays);
    }

    /**
     * The first tap picks the start and reports a one-day list; the second picks the end and
     * reports every day from start to end inclusive. The end day itself (the leaving day) may be
     * a no-selected or invalid day; the days before it may not.
     */
    private void selectRange(CalendarDay day) {
        CalendarDay first = selectedDays.getFirst();
        ArrayList<CalendarDay> days = new ArrayList<CalendarDay>();
        if (first == null || selectedDays.getLast() != null || first.compareTo(day) == 0) {
            if (isNoSelected(day)) {
                controller.alertSelectedFail(DatePickerController.FailEven.CONTAIN_NO_SELECTED);
                return;
            }
            if (isInvalid(day)) {
                controller.alertSelectedFail(DatePickerController.FailEven.CONTAIN_INVALID);
                return;
            }
            selectedDays = new SelectedDays<CalendarDay>();
            selectedDays.setFirst(tagged(day));
            days.add(selectedDays.getFirst());
            controller.onDateRangeSelected(days);
            return;
        }
        if (day.compareTo(first) < 0) {
            controller.alertSelectedFail(DatePickerController.FailEven.END_MT_START);
            return;
        }
        Calendar calendar = first.getCalendar();
        CalendarDay current = first;
        while (current.compareTo(day) < 0) {
            if (isNoSelected(current)) {
                controller.alertSelectedFail(DatePickerController.FailEven.CONTAIN_NO_SELECTED);
                return;
            }
            if (isInvalid(current)) {
                controller.alertSelectedFail(DatePickerController.FailEven.CONTAIN_INVALID);
                return;
            }
            days.add(tagged(current));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            current = new CalendarDay(calendar);
        }
        days.add(tagged(day));
        if (days.size() < leastDays) {
            controller.alertSelectedFail(DatePickerController.FailEven.NO_REACH_LEAST_DAYS);
            return;
        }
        if (days.size() > mostDays) {
            controller.alertSelectedFail(DatePickerController.FailEven.NO_REACH_MOST_DAYS);
            return;
        }
        selectedDays.setLast(days.get(days.size() - 1));
        controller.onDateRangeSelected(days);
    }

    /**
     * One calendar day. compareTo is 0 for the same date; tag is the text shown under the day
     * (currency symbol and price).
     */
    public static class CalendarDay implements Serializable, Comparable<CalendarDay> {
        private static final long serialVersionUID = 1L;
        int year, month, day;
        public String tag;

        public CalendarDay(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        public CalendarDay(Calendar calendar, String tag) {
            this(calendar);
            this.tag = tag;
        }

        Calendar getCalendar() {
            return new GregorianCalendar(year, month, day);
        }

        public Date getDate() {
            return getCalendar().getTime();
        }

        @Override
        public int compareTo(CalendarDay another) {
            return (year * 10000 + month * 100 + day) - (another.year * 10000 + another.month * 100 + another.day);
        }
    }

    public static class SelectedDays<K> implements Serializable {
        private static final long serialVersionUID = 1L;
        private K first, last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
