/*
 * Static builders for the app's dialogs, each returning a Dialog that the caller must show.
 * AlertDialog builders cover item lists, confirm prompts and inflated layouts, while Dialog with a
 * style covers loading and custom screens. The date and time pickers report the user's choice to a
 * Calendarlistener or DatePickerSelectListener on confirm. selectDateDialog and selectTimeDialog
 * keep the in-progress choice in static fields, which are seeded when the dialog is built and read
 * when sure is tapped.
 */
package me.onehome.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.me.ActivityMeUserInfoEdit;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.common.wheelView.ArrayWheelAdapter;
import me.onehome.app.common.wheelView.WheelView;
import me.onehome.app.util.DateUtil;

/**
 * 对话框工厂 (Dialog)
 * 
 */
public class DialogFactory {

	/**
	 * Holds the inflater of the first Activity passed to getLayoutInflater.
	 */
	public static LayoutInflater layoutInflater = null;

	/**
	 * Despite its name it returns nothing. It stores the first activity's inflater in the static
	 * field, and later calls leave it unchanged; synchronized stops two threads from both
	 * assigning it.
	 */
	public synchronized static void getLayoutInflater(Activity activity) {
		if (layoutInflater == null) {
			layoutInflater = activity.getLayoutInflater();
		}
	}

	/**
	 * Builds a list dialog from an array resource. The listener's which argument is the tapped row
	 * index, and a touch outside cancels the dialog.
	 */
	public static Dialog createDialog(Context context, int itemsId,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(itemsId, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static Dialog createDialog(Context context, String[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static Dialog createDialog(Context context,
			List<ApiLocation.ApiLocationData> list, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Labels are built in list order, so which in the listener indexes straight back into
		// list.
		String[] labels = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			labels[i] = list.get(i).chnName;
		}
		builder.setItems(labels, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 创建货币切换dialog
	 * 
	 * @param context
	 * @param list
	 * @param listener
	 * @return
	 */
	public static Dialog createCurrencyDialog(Context context,
			List<BeanExchangeRate> list, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] labels = new String[list.size()];
		int i = 0;
		if (list != null) {
			for (i = 0; i < list.size(); i++) {
				// Shows each rate's type string, so the row index matches the list position.
				labels[i] = list.get(i).type;
			}
		}
		builder.setItems(labels, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static Dialog createDialog(Context context, int titleId, int messId,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The positive and negative buttons share one listener and are told apart by its which
		// argument.
		builder.setTitle(titleId).setMessage(messId)
				.setPositiveButton(R.string.dialog_pos, listener)
				.setNegativeButton(R.string.dialog_neg, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * negBtnMess labels the negative button and posBtnMess labels the positive one. A single
	 * listener serves both, so tell them apart by the button argument.
	 */
	public static Dialog createDialog(Context context, int titleId, int messId,
			int negBtnMess, int posBtnMess, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setMessage(messId)
				.setPositiveButton(posBtnMess, listener)
				.setNegativeButton(negBtnMess, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static Dialog createNoTitleDialog(Context context, int messId,
			DialogInterface.OnClickListener listener, int posBtnTextId, int negBtnTextId) {
		// Uses the framework's Holo light dialog theme. In the parameter list the positive label
		// comes before the negative one.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(messId)
				.setPositiveButton(posBtnTextId, listener)
				.setNegativeButton(negBtnTextId, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 创建自定义布局的dialog
	 * 
	 * @param activity
	 * @param layoutId
	 * @return
	 */
	public static Dialog createDialog(Activity activity, int layoutId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Inflated with this activity's own inflater and a null root, so the root element's own
		// layout params are ignored.
		View layout = activity.getLayoutInflater().inflate(layoutId, null);
		builder.setView(layout);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog creatDialog(Context context, String titleStr,
			String messStr, DialogInterface.OnClickListener posListener,
			DialogInterface.OnClickListener negListener) {
		// Each button gets its own listener, and touches outside the dialog do not cancel it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr).setMessage(messStr)
				.setPositiveButton(R.string.dialog_pos, posListener)
				.setNegativeButton(R.string.dialog_neg, negListener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog createDialog(Context context, String titleStr,
			String messStr, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleStr).setMessage(messStr)
				.setPositiveButton(R.string.dialog_pos, listener)
				.setNegativeButton(R.string.dialog_neg, listener);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	public static Dialog createLoadingDialog(Context context,
			boolean setCancelable, boolean setCanceledOnTouchOutside) {
		// Built on the app's CoustomDialog style with the loading layout. Both cancel flags come
		// from the caller.
		Dialog dialog = new Dialog(context, R.style.CoustomDialog);
		dialog.setContentView(R.layout.view_dialog_loading);
		dialog.setCancelable(setCancelable);
		dialog.setCanceledOnTouchOutside(setCanceledOnTouchOutside);
		return dialog;
	}

	/**
	 * 自定义样式dialog
	 * 
	 * @param context
	 * @param layout
	 * @param setCancelable
	 * @param setCanceledOnTouchOutside
	 * @return
	 */
	public static Dialog createCustomDialog(Context context, int style,
			int layout, boolean setCancelable, boolean setCanceledOnTouchOutside) {
		Dialog dialog = new Dialog(context, style);
		dialog.setContentView(layout);
		dialog.setCancelable(setCancelable);
		dialog.setCanceledOnTouchOutside(setCanceledOnTouchOutside);
		return dialog;
	}

	public interface Calendarlistener {
		public void getCalendarlistener(String date);
	}

	public static Dialog selectCalendartDialog(
			final ActivityMeUserInfoEdit mContext,
			final Calendarlistener calendarListener) {

		// A wheel-based date picker whose three wheels are filled from string-array resources.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_date_layout);
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView sure = (TextView) dialog.findViewById(R.id.sure);

		final String[] months = mContext.getResources().getStringArray(
				R.array.month_item);
		final String[] days = mContext.getResources().getStringArray(
				R.array.day_item);
		final String[] years = mContext.getResources().getStringArray(
				R.array.year_item);
		// Adapters are set only when all three arrays have entries.
		if (years.length > 0 && months.length > 0 && days.length > 0) {
			year.setViewAdapter(new DateArrayAdapter(mContext, years));
			month.setViewAdapter(new DateArrayAdapter(mContext, months));
			day.setViewAdapter(new DateArrayAdapter(mContext, days));
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result joins the selected year, month and day strings with no separator,
				// each indexed by its wheel's current position. Its format depends entirely on the
				// array contents.
				calendarListener.getCalendarlistener(years[year
						.getCurrentItem()]
						+ months[month.getCurrentItem()]
						+ days[day.getCurrentItem()]);
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public interface DatePickerSelectListener {
		public void getCalendar(Calendar calendar);
	}

	/**
	 * 默认显示datepicker，隐藏日列
	 * @param context
	 * @param preDate 显示的时间
	 * @param listener
	 * @return
	 */
	public static Dialog createDefaultDatePickerDialog(final Context context,
			Date preDate, final DatePickerSelectListener listener) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(preDate);
		// The same Calendar is changed and handed to the listener on every pick. The day of month is
		// the picker's, which it keeps within the picked month, so a short month does not roll over.
		DatePickerDialog dateDialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						listener.getCalendar(calendar);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		try {
			DatePicker dp = dateDialog.getDatePicker();
			Field daySpinnerField;
			// Hides the day column by reading the DatePicker's private mDaySpinner field through
			// reflection. If the field is not found, the error is printed and the dialog keeps its
			// day column. The same dialog is returned either way.
			daySpinnerField = dp.getClass().getDeclaredField("mDaySpinner");
			daySpinnerField.setAccessible(true);
			View mDaySpinner = (View) daySpinnerField.get(dp);
			mDaySpinner.setVisibility(View.GONE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return dateDialog;
	}

	/**
	 * 选择日期的dialog
	 * @param mContext
	 * @param calendarListener
	 * @param time
	 * @return
	 */
	public static Dialog selectDateDialog(final Context mContext,
			final Calendarlistener calendarListener, String time) {
		final Dialog dialog = new Dialog(mContext);
		// If DateUtil.strToDate2 gives null, the picker opens on the current date.
		final Date preDate = DateUtil.strToDate2(time);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_ordate_layout);
		final DatePicker dp = (DatePicker) dialog.findViewById(R.id.dpPicker); 
		Calendar calendar = Calendar.getInstance(); 
		if (preDate != null) calendar.setTime(preDate);
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		/** 默认选中传入的日期 */ 
		pickedYear = year;
    	pickedMonth = monthOfYear;
    	pickedDay = dayOfMonth;
		
        dp.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
        	/** 设置监听器，检测改变的时间 */
        	@Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pickedYear = year;
                pickedMonth = monthOfYear;
                pickedDay = dayOfMonth;
        	}
        });
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView sure = (TextView) dialog.findViewById(R.id.sure);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//消除日期选择器界面的虚拟键盘
				dp.clearFocus();
				// Writes the picked fields back into the same Calendar, then formats it with
				// DateUtil.dateToString5 for the callback.
				calendar.set(Calendar.YEAR, pickedYear);
				calendar.set(Calendar.MONTH, pickedMonth);
				calendar.set(Calendar.DAY_OF_MONTH, pickedDay);
				String dateStr = DateUtil.dateToString5(calendar.getTime());
				calendarListener.getCalendarlistener(dateStr);
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static Dialog selectTimeDialog(final Context mContext,
			final Calendarlistener calendarListener, String time) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_time_layout);
		final TimePicker tp = (TimePicker) dialog.findViewById(R.id.tmPicker);
		tp.setIs24HourView(true);
		// 初始化时间
		int time_hour = 0, time_min = 0;
		// Null or empty time starts at 00:00. Otherwise, after removing whitespace, hours and minutes
		// are read on either side of the colon: " 09 : 30" and "9:30" both give 9 and 30.
		if (time != null && time.length() != 0) {
			time = time.replaceAll("\\s*", "");
			String[] hm = time.split(":");
			time_hour = Integer.valueOf(hm[0]);
			time_min = Integer.valueOf(hm[1]);
		}
		tp.setCurrentHour(time_hour);
		tp.setCurrentMinute(time_min);
		// Seeded like the date fields, so confirming at once returns the parsed time.
		hour = time_hour;
		min = time_min;
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour = hourOfDay;
				min = minute;
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView sure = (TextView) dialog.findViewById(R.id.sure);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//消除时间选择器界面的虚拟键盘
				tp.clearFocus();
				// The values are not zero-padded, so hour 9 and minute 5 are sent as "9:5".
				calendarListener.getCalendarlistener(String.valueOf(hour)
						+ ":" + String.valueOf(min));
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Selections shared by every dialog from selectDateDialog and selectTimeDialog. Because they
	 * are static, opening a second dialog reseeds them, and confirming the first dialog then
	 * reports the second's values.
	 */
	private static int pickedYear;
	private static int pickedMonth;
	private static int pickedDay;
	private static int hour, min;

	/**
	 * Wheel adapter for the calendar dialog that sets text size 16 and a sans-serif typeface on
	 * each item view. getItem just defers to the base adapter.
	 */
	private static class DateArrayAdapter extends ArrayWheelAdapter<String> {
		public DateArrayAdapter(Context context, String[] items) {
			super(context, items);
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
	}

}
