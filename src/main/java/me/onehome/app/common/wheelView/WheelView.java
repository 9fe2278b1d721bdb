/*
 * Draws adapter items as a vertical wheel with one centre row between two lines, moved by finger
 * drags and flings. All motion goes through setScrollPx, which clamps the pixel offset to the item
 * range, sets currentItem to the row nearest the centre and tells changing listeners when it
 * moves. onTouchEvent drags the wheel or starts a fling on the Scroller. computeScroll then runs
 * the fling and a final snap onto currentItem; scrolling ends only when the offset lands exactly
 * on an item. A tap without a drag reports the tapped index to click listeners.
 */
package me.onehome.app.common.wheelView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of VISIBLE_ITEMS rows. It scrolls by touch and fling, always comes to rest on
 * an item, and reports changes, scrolling and taps to its listeners.
 */
public class WheelView extends View {
	/**
	 * The default height is this many item heights.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	/**
	 * 0 means not measured yet; getItemHeight fills it lazily, and adapter changes reset it.
	 */
	private int itemHeight;
	/**
	 * Ranges over 0..(count-1)*itemHeight; item i is centred when this equals i*itemHeight.
	 */
	private int scrollPx; // pixel position of the centre row, 0 = first item
	private int currentItem;
	/**
	 * True from the first drag or fling until computeScroll finishes the snap.
	 */
	private boolean scrolling;
	private float lastY, downY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private Paint linePaint = new Paint();
	private List<View> itemViews = new ArrayList<View>();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * An adapter change drops the cached height, so the next measure and draw use fresh items.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
	}

	/**
	 * Swapping adapters unregisters the old observer, drops the cached item views and jumps back
	 * to item 0 without telling changing listeners.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		adapter.registerDataSetObserver(dataObserver);
		itemViews.clear();
		itemHeight = 0;
		scrollPx = 0;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * Measures item 0 with no size limits. With no items, or a measured height of 0, it falls back
	 * to 40 dp.
	 */
	private int getItemHeight() {
		if (itemHeight == 0) {
			if (count() > 0) {
				View view = adapter.getItem(0, null, null);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width falls back to 80 dp.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (80 * getResources().getDisplayMetrics().density);
		}
		// Five item heights, unless the parent fixes or caps the height.
		int height = getItemHeight() * VISIBLE_ITEMS;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		// top is the y of the centre row's upper edge; the two lines are drawn there and one item
		// height lower.
		int top = getHeight() / 2 - h / 2;
		// These are the indices that can show, plus one extra row on each side. For example, with
		// h 100, height 500, top 200 and scrollPx 300: first = max(0, 100/100-1) = 0 and last =
		// min(count-1, 600/100+1) = 7.
		int first = Math.max(0, (scrollPx - top) / h - 1);
		int last = Math.min(count() - 1, (scrollPx + getHeight() - top) / h + 1);
		int used = 0;
		// itemViews is a pool reused by slot, not by index: slot used's old view is passed to the
		// adapter as convertView.
		for (int i = first; i <= last; i++, used++) {
			View cached = used < itemViews.size() ? itemViews.get(used) : null;
			View view = adapter.getItem(i, cached, null);
			if (cached == null) {
				itemViews.add(view);
			} else if (view != cached) {
				itemViews.set(used, view);
			}
			// Each view is laid out at full width and one item height, then drawn by moving the
			// canvas; it is never added as a child.
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), h);
			canvas.save();
			// Item i sits i*h below the first item, shifted up by the offset; when scrollPx equals
			// i*h, it lands at top, which is the centre row.
			canvas.translate(0, top + i * h - scrollPx);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	private void setScrollPx(int px) {
		// Clamps the offset: with 10 items of 100 px it stays within 0..900.
		int max = Math.max(0, (count() - 1) * getItemHeight());
		scrollPx = Math.max(0, Math.min(max, px));
		// Rounds to the nearest item. With h 100, an offset of 149 gives (149+50)/100 = 1, and 150
		// gives 2.
		int item = (scrollPx + getItemHeight() / 2) / getItemHeight();
		// Listeners get the old and new index, possibly several times during one drag.
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private void startScrolling() {
		// The started callback fires once per scroll session, not on every move.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel does not consume touches.
		if (count() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running fling or snap.
				scroller.forceFinished(true);
				lastY = downY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Movement within the touch slop is not yet a drag, so a small wobble still counts
				// as a tap.
				if (scrolling || Math.abs(event.getY() - downY) > touchSlop) {
					startScrolling();
					// Moving the finger down lowers the offset, which brings earlier items to the
					// centre.
					setScrollPx(scrollPx - (int) (event.getY() - lastY));
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A tap is an UP with no drag; a cancel or a finished drag goes to the fling
				// branch.
				if (!scrolling && event.getAction() == MotionEvent.ACTION_UP) {
					int h = getItemHeight();
					// Turns the touch y into an index. With h 100, height 500 (so top 200),
					// scrollPx 300 and y 260: floor((260-200+300)/100) = 3.
					int tapped = (int) Math.floor((event.getY() - (getHeight() / 2 - h / 2) + scrollPx) / (float) h);
					if (tapped >= 0 && tapped < count()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(this, tapped);
						}
					}
				} else {
					// Velocity is in pixels per second. It is negated because an upward drag, with
					// negative velocity, moves toward later items.
					velocityTracker.computeCurrentVelocity(1000);
					startScrolling();
					// The fling is bounded to the same 0..(count-1)*h range as setScrollPx.
					scroller.fling(0, scrollPx, 0, -(int) velocityTracker.getYVelocity(), 0, 0,
							0, Math.max(0, (count() - 1) * getItemHeight()));
					invalidate();
				}
				// Nulling the tracker here is what lets computeScroll start running the fling.
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Does nothing while a finger is down (the tracker is still held) or while idle.
		if (!scrolling || velocityTracker != null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			setScrollPx(scroller.getCurrY());
			postInvalidate();
		} else if (scrollPx != currentItem * getItemHeight()) {
			scroller.startScroll(0, scrollPx, 0, currentItem * getItemHeight() - scrollPx);
			postInvalidate();
		} else {
			// Only an offset exactly on an item ends the session and notifies the finished
			// listeners.
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
