/*
 * The clip circle is rebuilt whenever the view's size changes and is applied around the
 * ImageView's own drawing.
 */
package me.onehome.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image clipped to the largest circle centred in the view.
 */
public class ViewCircularImage extends ImageView {
    /**
     * A single path is kept and reused, so drawing allocates nothing new.
     */
    private final Path clipPath = new Path();

    public ViewCircularImage(Context context) {
        super(context);
    }

    public ViewCircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side, e.g. a 200×100 view gets centre (100, 50) and
        // radius 50.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
