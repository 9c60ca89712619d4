/*
 * Custom view that paints a faint full ring and, on top of it, an arc whose sweep follows a
 * progress value clamped to 0..1. setProgress stores the value and asks for a redraw. onDraw fits
 * both shapes to the current view size on every draw.
 */
package com.calravel.pma.feature.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular buffer indicator: a faint ring with an arc covering the progress (0..1), clockwise
 * from the top.
 */
public class HoloCircularProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke converted to pixels, for example 12 px at density 3.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.argb(60, 255, 255, 255));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(Color.rgb(144, 202, 249));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.5 becomes 1 (full circle) and -0.2 becomes 0 (no arc).
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke, because a stroke is centred on its path and would otherwise
        // be cut at the view edges.
        float inset = arc.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is twelve o'clock; a progress of 0.25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress, false, arc);
    }
}
