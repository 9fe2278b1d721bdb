/*
 * Base activity that closes the screen on a rightward fling starting at the left edge; while
 * enabled, each touch is first offered to a GestureDetector and then dispatched as usual, and
 * screens such as ActivityGuide and ActivityHome switch it off with setSwipeBackEnable(false).
 */
package me.onehome.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 所有界面的基类: 从屏幕左边缘向右滑动关闭界面 (默认开启)
 */
public class ActivityBase extends FragmentActivity {

	private boolean swipeBackEnable = true;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float density = getResources().getDisplayMetrics().density;
				// The thresholds are in dp: at density 2 the touch must start less than 60 px from
				// the left, travel more than 200 px to the right, and move faster horizontally
				// than vertically.
				if (e1 != null && e1.getX() < 30 * density
						&& e2.getX() - e1.getX() > 100 * density
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable && gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
