// Stand-in for the SpeedView gauge library (com.github.anastr.speedviewlib), which no registry
// here serves. Written from this app's calls only: a 270-degree gauge from 0 to 100 whose needle
// moves to the value given to speedTo and shows it in figures; with tremble on (the default) the
// needle then shakes slightly around that value; the needle takes the indicator colour.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Both animators write the one speed field that onDraw reads, and speedTo cancels any running
 * tremble before its two-second move, so only one animator drives the needle at a time; when that
 * move ends, the tremble starts from its listener.
 */
public class SpeedView extends View {

    private static final float MIN_SPEED = 0f;
    private static final float MAX_SPEED = 100f;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float speed = MIN_SPEED;
    private float targetSpeed = MIN_SPEED;
    private boolean withTremble = true;
    private int indicatorColor = Color.parseColor("#2196F3");

    private ValueAnimator speedAnimator;
    private ValueAnimator trembleAnimator;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        // The attrs reach only View, so no gauge attributes are read from XML and the range stays
        // fixed at 0 to 100, unlike the library, whose gauges take styled attributes and a
        // settable range.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12 * density);
        indicatorPaint.setStrokeWidth(4 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        setIndicatorColor(indicatorColor);
    }

    /**
     * Moves the needle from where it is to the given speed (kept within 0..100).
     */
    public void speedTo(float newSpeed) {
        targetSpeed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, newSpeed));
        stopAnimators();
        speedAnimator = ValueAnimator.ofFloat(speed, targetSpeed);
        speedAnimator.setDuration(2000);
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (float) animation.getAnimatedValue();
                invalidate();
                if (animation.getAnimatedFraction() >= 1f && withTremble)
                    startTremble();
            }
        });
        speedAnimator.start();
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
        if (withTremble) {
            if (speedAnimator == null || !speedAnimator.isRunning())
                startTremble();
        } else if (trembleAnimator != null) {
            trembleAnimator.cancel();
            trembleAnimator = null;
            speed = targetSpeed;
            invalidate();
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        indicatorPaint.setColor(indicatorColor);
        progressPaint.setColor(indicatorColor);
        invalidate();
    }

    // Shakes the needle up to one unit either side of the target until tremble is turned off.
    private void startTremble() {
        if (trembleAnimator != null)
            return;
        float low = Math.max(MIN_SPEED, targetSpeed - 1);
        float high = Math.min(MAX_SPEED, targetSpeed + 1);
        trembleAnimator = ValueAnimator.ofFloat(targetSpeed, high, low, targetSpeed);
        trembleAnimator.setDuration(1000);
        trembleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        trembleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        trembleAnimator.start();
    }

    private void stopAnimators() {
        if (speedAnimator != null)
            speedAnimator.cancel();
        if (trembleAnimator != null)
            trembleAnimator.cancel();
        speedAnimator = null;
        trembleAnimator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float fraction = (speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);

        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float needle = radius - inset;
        canvas.drawLine(cx, cy, cx + (float) (needle * Math.cos(angle)), cy + (float) (needle * Math.sin(angle)), indicatorPaint);
        canvas.drawCircle(cx, cy, indicatorPaint.getStrokeWidth() * 2, indicatorPaint);

        canvas.drawText(String.valueOf(Math.round(speed)), cx, cy + radius * 0.6f, textPaint);
    }
}
