package com.ec.zizera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: a grey rim with an arc over it and a line of text in the middle.
 * setProgress shows a fixed arc for a percentage; spin turns a short arc round until the next
 * setProgress with a value of 0 or more.
 */
public class ProgressWheel extends View {

    private static final int SPIN_ARC_DEGREES = 90;
    private static final int SPIN_STEP_DEGREES = 8;
    private static final long SPIN_FRAME_DELAY_MS = 16;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private float barWidth;
    private int progressDegrees = 0;
    private int spinOffset = 0;
    private boolean isSpinning = false;
    private String text = "";

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barWidth = 4 * density;

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(Color.LTGRAY);

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.DKGRAY);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    private void updateBounds(int w, int h) {
        float left = getPaddingLeft() + barWidth / 2;
        float top = getPaddingTop() + barWidth / 2;
        float right = w - getPaddingRight() - barWidth / 2;
        float bottom = h - getPaddingBottom() - barWidth / 2;
        // Keep the circle round and centred when the view is not square.
        float size = Math.min(right - left, bottom - top);
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        circleBounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        if (isSpinning) {
            canvas.drawArc(circleBounds, spinOffset - 90, SPIN_ARC_DEGREES, false, barPaint);
        } else if (progressDegrees > 0) {
            canvas.drawArc(circleBounds, -90, progressDegrees, false, barPaint);
        }

        if (text != null && text.length() > 0) {
            // Centre the text vertically on the baseline.
            float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
        }

        if (isSpinning) {
            spinOffset = (spinOffset + SPIN_STEP_DEGREES) % 360;
            postInvalidateDelayed(SPIN_FRAME_DELAY_MS);
        }
    }

    /**
     * Shows the given percentage (0 to 100) and stops spinning. A negative value changes nothing,
     * so a wheel that was set spinning keeps spinning.
     */
    public void setProgress(int percent) {
        if (percent < 0) {
            return;
        }
        isSpinning = false;
        progressDegrees = Math.min(percent, 100) * 360 / 100;
        invalidate();
    }

    /**
     * Turns a short arc round the rim until setProgress is called.
     */
    public void spin() {
        isSpinning = true;
        invalidate();
    }

    /**
     * Sets the text drawn in the middle of the wheel.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

}
