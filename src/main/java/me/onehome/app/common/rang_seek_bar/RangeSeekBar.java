/*
 * Draws a horizontal track with two round thumbs and lets a drag pick a whole-number sub-range of
 * the absolute range. valueToX and xToValue map positions both ways over the same inset track:
 * padding plus one thumb diameter at each end. A touch picks the nearer thumb, and moveThumb keeps
 * min at or below max, so selectedMin <= selectedMax holds after every move. Setting the range
 * resets the selection to the full range.
 */
package me.onehome.app.common.rang_seek_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a whole-number range between the range values. Each thumb's
 * value is drawn above it, after the currency symbol.
 */
public class RangeSeekBar extends View {
    /**
     * The full range; the selection is reset to it whenever it changes.
     */
    private int absoluteMin = 0, absoluteMax = 100;
    private int selectedMin = 0, selectedMax = 100;
    private String currency = "";
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture, so the thumbs never swap during
     * a drag.
     */
    private int dragging; // 0 none, 1 min thumb, 2 max thumb

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(13 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        invalidate();
    }

    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        resetSelectedValues();
    }

    /**
     * Until the user drags, both getters return the full range.
     */
    public void resetSelectedValues() {
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    /**
     * Autoboxed from an int field, so the result is never null.
     */
    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    /**
     * Thumb radius of 12 dp, also used for the track insets and the text offset.
     */
    private float radius() {
        return 12 * density;
    }

    private float valueToX(int value) {
        // The track starts one thumb diameter inside the left padding and ends the same distance
        // before the right padding.
        float left = getPaddingLeft() + radius() * 2;
        float width = getWidth() - getPaddingRight() - radius() * 2 - left;
        // Avoids dividing by zero when min equals max; every value then sits at the track start.
        if (absoluteMax == absoluteMin) {
            return left;
        }
        // For example, with range 0..1000, left 40 and width 400, the value 250 maps to 40 +
        // 400*250/1000 = 140.
        return left + width * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
    }

    private int xToValue(float x) {
        float left = getPaddingLeft() + radius() * 2;
        float width = getWidth() - getPaddingRight() - radius() * 2 - left;
        // Clamped to 0..1, so touches past either end give the range bounds. A track width of zero
        // or less maps every touch to the minimum.
        float ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left) / width));
        // Rounds to the nearest whole value: a ratio of 0.256 over 0..1000 gives 256.
        return absoluteMin + Math.round(ratio * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 56 dp of content plus vertical padding, then limited by the parent's spec.
        int height = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits 36 dp below the top padding, leaving room above it for the value text.
        float lineY = getPaddingTop() + 36 * density;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFDDDDDD);
        // The grey full-length track is drawn first, then the selected part on top of it.
        canvas.drawLine(valueToX(absoluteMin), lineY, valueToX(absoluteMax), lineY, paint);
        paint.setColor(0xFF01AA9A);
        canvas.drawLine(minX, lineY, maxX, lineY, paint);
        canvas.drawCircle(minX, lineY, radius(), paint);
        canvas.drawCircle(maxX, lineY, radius(), paint);
        paint.setColor(0xFF333333);
        // The text baseline sits 6 dp above the top of the thumbs.
        float textY = lineY - radius() - 6 * density;
        canvas.drawText(currency + selectedMin, minX, textY, paint);
        canvas.drawText(currency + selectedMax, maxX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not take the touch.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                // When both thumbs sit together, dragging left takes the min thumb.
                dragging = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin)) ? 1 : 2;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap also moves the chosen thumb straight to the touch point.
                moveThumb(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Claiming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (dragging == 1) {
            // The min thumb cannot pass the max thumb; dragging it further right leaves the two
            // equal.
            selectedMin = Math.min(value, selectedMax);
        } else if (dragging == 2) {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
    }
}
