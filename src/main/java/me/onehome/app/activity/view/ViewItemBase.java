/*
 * Base row layout that keeps the owning activity and an optional click listener, which subclasses
 * can call instead of their default click action.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

public class ViewItemBase extends LinearLayout {

	protected Activity context;
	protected OnClickItemListener onClickItemListener;

	public ViewItemBase(Activity context) {
		super(context);
		this.context = context;
	}

	public void setOnClickItemListener(OnClickItemListener listener) {
		this.onClickItemListener = listener;
	}

	public interface OnClickItemListener {
		public void onClick(Context context);
	}

}
