package me.onehome.app.common.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Calendar;
import java.util.List;

import me.onehome.app.common.calendar.SimpleMonthAdapter.CalendarDay;
import me.onehome.app.common.calendar.SimpleMonthAdapter.SelectedDays;

/**
 * A scrolling list of months (SimpleMonthAdapter). Each setter hands its value to the adapter
 * and redraws. Select types: 0 several days, 1 a range, 2 browse only.
 */
public class DayPickerView extends ListView {
    private final SimpleMonthAdapter adapter;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new SimpleMonthAdapter(context);
        setDivider(null);
        setAdapter(adapter);
    }

    @Override
    public SimpleMonthAdapter getAdapter() {
        return adapter;
    }

    public void setMonthDuration(Calendar start, Calendar end) {
        adapter.setMonthDuration(start, end);
        adapter.notifyDataSetChanged();
    }

    public void setLimitSeleDaysNum(int least, int most) {
        adapter.setLimitSeleDaysNum(least, most);
    }

    public void setSelectType(int selectType) {
        adapter.setSelectType(selectType);
        adapter.notifyDataSetChanged();
    }

    public void setSelectedDays(SelectedDays<CalendarDay> selectedDays) {
        adapter.setSelectedDays(selectedDays);
        adapter.notifyDataSetChanged();
    }

    public void setDisplayTag(boolean displayTag) {
        adapter.setDisplayTag(displayTag);
        adapter.notifyDataSetChanged();
    }

    public void setNoSelectedDay(List<CalendarDay> days) {
        adapter.setNoSelectedDays(days);
        adapter.notifyDataSetChanged();
    }

    public void setInvalidDays(List<CalendarDay> days) {
        adapter.setInvalidDays(days);
        adapter.notifyDataSetChanged();
    }

    public void setCalendarTag(List<CalendarDay> days, String defaultTag) {
        adapter.setCalendarTag(days, defaultTag);
        adapter.notifyDataSetChanged();
    }

    public void setController(DatePickerController controller) {
        adapter.setController(controller);
    }
}
