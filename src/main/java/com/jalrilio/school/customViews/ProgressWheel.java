/*
 * Draws a full rim circle, then a bar arc on top of it that sweeps as many degrees as the progress
 * value. Each setter changes a paint or the value and invalidates the view, so the next onDraw
 * shows the change.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the rim in full, and over it the bar for the progress, from 0 to 360 degrees clockwise
 * from the top.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp stroke is converted to pixels, so a density of 2 gives 16 px.
        float width = 8 * context.getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{rimPaint, barPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
        }
        // By default the rim is black at alpha 0x33, which is faint, and the bar is solid black.
        rimPaint.setColor(0x33000000);
        barPaint.setColor(0xFF000000);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by half the stroke so the centred stroke stays inside the square. For
        // example, a 200x100 view with a 16 px stroke gives a 100 px square and bounds from 58,8
        // to 142,92.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset, top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // A start of -90 degrees is the top, and a positive sweep runs clockwise, so a progress of
        // 90 draws a quarter ring.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
