package me.onehome.app.common.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import me.onehome.app.common.calendar.SimpleMonthAdapter.CalendarDay;

/**
 * One month of DayPickerView: a title, the week-day header and a grid of days. Days that can't
 * be picked are grey, selected days are filled, and the tag (price) is drawn under the day.
 */
public class SimpleMonthView extends View {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF01AA9A;
    private static final int COLOR_IN_RANGE = 0xFFB3E5E0;

    private final SimpleMonthAdapter adapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int year, month, firstWeekDay, daysInMonth;
    private float downX, downY;

    public SimpleMonthView(Context context, SimpleMonthAdapter adapter) {
        super(context);
        this.adapter = adapter;
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar calendar = new GregorianCalendar(year, month, 1);
        firstWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        requestLayout();
        invalidate();
    }

    private float titleHeight() {
        return 44 * density;
    }

    private float headerHeight() {
        return 28 * density;
    }

    private float rowHeight() {
        return 52 * density;
    }

    private int rows() {
        return (firstWeekDay + daysInMonth + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (titleHeight() + headerHeight() + rows() * rowHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        paint.setColor(COLOR_TEXT);
        paint.setTextSize(16 * density);
        canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f, titleHeight() * 0.65f, paint);
        paint.setTextSize(12 * density);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_DAYS[i], cellWidth * (i + 0.5f), titleHeight() + headerHeight() * 0.65f, paint);
        }
        for (int d = 1; d <= daysInMonth; d++) {
            CalendarDay day = new CalendarDay(new GregorianCalendar(year, month, d));
            int cell = firstWeekDay + d - 1;
            float left = cellWidth * (cell % 7);
            float top = titleHeight() + headerHeight() + rowHeight() * (cell / 7);
            float centerX = left + cellWidth / 2;
            int selected = adapter.getSelectedState(day);
            boolean disabled = adapter.isPast(day) || adapter.isNoSelected(day) || adapter.isInvalid(day);
            int textColor = disabled ? COLOR_DISABLED : COLOR_TEXT;
            if (selected != 0) {
                paint.setColor(selected == 1 ? COLOR_SELECTED : COLOR_IN_RANGE);
                canvas.drawRect(left + 1, top + 1, left + cellWidth - 1, top + rowHeight() - 1, paint);
                textColor = selected == 1 ? Color.WHITE : COLOR_TEXT;
            }
            paint.setColor(textColor);
            paint.setTextSize(15 * density);
            canvas.drawText(String.valueOf(d), centerX, top + rowHeight() * 0.45f, paint);
            String tag = adapter.getTag(day);
            if (tag != null) {
                paint.setTextSize(10 * density);
                canvas.drawText(tag, centerX, top + rowHeight() * 0.8f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float gridTop = titleHeight() + headerHeight();
                if (event.getY() >= gridTop && Math.abs(event.getY() - downY) < rowHeight() / 2
                        && Math.abs(event.getX() - downX) < getWidth() / 14f) {
                    int column = (int) (event.getX() * 7 / getWidth());
                    int row = (int) ((event.getY() - gridTop) / rowHeight());
                    int d = row * 7 + column - firstWeekDay + 1;
                    if (d >= 1 && d <= daysInMonth) {
                        adapter.onDayClick(new CalendarDay(new GregorianCalendar(year, month, d)));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
