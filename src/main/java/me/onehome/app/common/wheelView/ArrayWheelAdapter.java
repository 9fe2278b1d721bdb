/*
 * Serves a fixed array to a wheel. getItemsCount gives the array length, getItem(index) gives an
 * element's toString text, and the view form of getItem builds or reuses a centred one-line
 * TextView showing that text. Observers are held in a DataSetObservable.
 */
package me.onehome.app.common.wheelView;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred one-line TextView showing toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter, WheelAdapter {
	private Context context;
	private T[] items;
	/**
	 * Applied in sp on every getItem call, so a new size shows the next time items are drawn.
	 */
	private int textSize = 24;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Text size in sp.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Also runs on reused views, which resets any look left over from another index; subclasses
	 * can override it.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		// The padding is 12 raw pixels, not dp. Together with the text size it sets the item
		// height that a wheel measures.
		view.setPadding(0, 12, 0, 12);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Any convertView that is not a TextView is dropped and a new one is built.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText(getItem(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// An empty slot is a blank TextView.
		return convertView != null ? convertView : new TextView(context);
	}

	@Override
	public String getItem(int index) {
		// Throws for an index outside 0..length-1 and for a null element.
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		// Returns -1 whatever the items are.
		return -1;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
