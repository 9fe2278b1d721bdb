package me.onehome.app.common.dynamicGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView with an edit mode in which a held item can be dragged to a new place. The adapter
 * must implement DynamicGridAdapterInterface. While dragging, the item moves one cell at a time;
 * onDragPositionsChanged(old, new) fires for each step before the adapter reorders, so at that
 * moment getItem(old) is the dragged item and getItem(new) the one it swaps with.
 */
public class DynamicGridView extends GridView {

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private boolean mEditMode;
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mHoverBitmap;
    private int mHoverLeft, mHoverTop;
    private float mDownX, mDownY, mLastX, mLastY;
    private OnEditModeChangeListener mOnEditModeChangeListener;
    private OnDragListener mOnDragListener;
    private final Paint mHoverPaint = new Paint();

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHoverPaint.setAlpha(200);
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        mOnEditModeChangeListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    /**
     * Enters edit mode and, for a valid position, starts dragging that item from the last touch.
     */
    public void startEditMode(int position) {
        if (!mEditMode) {
            mEditMode = true;
            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChanged(true);
            }
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (position == INVALID_POSITION || child == null
                || !((DynamicGridAdapterInterface) getAdapter()).canReorder(position)) {
            return;
        }
        mHoverBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(mHoverBitmap));
        mHoverLeft = child.getLeft();
        mHoverTop = child.getTop();
        mDownX = mLastX;
        mDownY = mLastY;
        mDragPosition = position;
        child.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        if (mOnDragListener != null) {
            mOnDragListener.onDragStarted(position);
        }
        invalidate();
    }

    public void stopEditMode() {
        endDrag();
        if (mEditMode) {
            mEditMode = false;
            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChanged(false);
            }
        }
    }

    private void endDrag() {
        mDragPosition = INVALID_POSITION;
        mHoverBitmap = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLastX = event.getX();
        mLastY = event.getY();
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) mLastX, (int) mLastY);
                DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
                if (target != INVALID_POSITION && target != mDragPosition && adapter.canReorder(target)) {
                    int step = target > mDragPosition ? 1 : -1;
                    while (mDragPosition != target) {
                        if (mOnDragListener != null) {
                            mOnDragListener.onDragPositionsChanged(mDragPosition, mDragPosition + step);
                        }
                        adapter.reorderItems(mDragPosition, mDragPosition + step);
                        mDragPosition += step;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            boolean dragged = getFirstVisiblePosition() + i == mDragPosition;
            getChildAt(i).setVisibility(dragged ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHoverBitmap != null) {
            canvas.drawBitmap(mHoverBitmap, mHoverLeft + mLastX - mDownX, mHoverTop + mLastY - mDownY, mHoverPaint);
        }
    }
}
