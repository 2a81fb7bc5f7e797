/*
 * Custom view drawing a 270° gauge: a grey track, a blue arc covering the share
 * curValues/maxValues of that track, and centred text. Each setter stores its value and calls
 * invalidate. onDraw then sizes stroke, text and arc from the smaller of width and height on every
 * pass, so the gauge follows the view's size.
 */
package com.zendatra.jincaopda.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条：弧长 = 当前值/最大值，中间显示文字
 */
public class ColorArcProgressBar extends View {
    /**
     * Angles are degrees clockwise from 3 o'clock, so starting at 135 and sweeping 270 leaves the
     * 90° gap centred at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private float maxValues = 100;
    private float curValues = 0;
    private String content = "";
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(Color.parseColor("#e0e0e0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#4e94f6"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        bgPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 6);
        // The radius keeps half a stroke inside the square so the stroke isn't clipped; a 300px
        // square gives stroke 20 and r 140.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, bgPaint);
        if (maxValues > 0) {
            // The value is clamped to [0, max] first, e.g. 30 of 120 sweeps 67.5°; a max of 0 or
            // less draws no arc.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * Math.max(0, Math.min(curValues, maxValues)) / maxValues, false, progressPaint);
        }
        // Moving the baseline by half of ascent+descent centres the text's glyph box vertically on
        // cy.
        canvas.drawText(content, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    public void setMaxValues(float maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(float currentValues) {
        curValues = currentValues;
        invalidate();
    }

    public void setContent(String content) {
        this.content = content;
        invalidate();
    }
}
