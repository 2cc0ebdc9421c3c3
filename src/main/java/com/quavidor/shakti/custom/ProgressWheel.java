/*
 * Draws a round-capped 270-degree arc that turns at 270 degrees per second. Each onDraw moves the
 * start angle on by the uptime since the last frame and, while the view is shown, asks for another
 * frame, so drawing itself drives the turn. onVisibilityChanged restarts the clock and the loop
 * when the view is shown again.
 */
package com.quavidor.shakti.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavidor.shakti.R;

/**
 * An indeterminate progress indicator: an arc that turns for as long as the view is shown.
 */
public class ProgressWheel extends View {
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int BAR_WIDTH_DP = 3;
    private static final float SPIN_DEGREES_PER_SECOND = 270f;
    private static final float ARC_LENGTH = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mStartAngle;
    /**
     * Uptime of the previous frame; it stays 0 until the first draw, so that frame draws without
     * moving the angle.
     */
    private long mLastTimeAnimated;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(dpToPx(BAR_WIDTH_DP));
        mBarPaint.setColor(ContextCompat.getColor(context, R.color.very_soft_orange));
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives this default when the parent leaves the size open, and caps it or
        // replaces it with the parent's size otherwise.
        int defaultSize = (int) dpToPx(DEFAULT_SIZE_DP) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        // The wheel is round, so it takes the smaller side.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the oval's edge, so half its width is taken off each side to
        // keep it inside the padding.
        float inset = mBarPaint.getStrokeWidth() / 2;
        mCircleBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                w - getPaddingRight() - inset, h - getPaddingBottom() - inset);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // The turn starts again from now, not from when the wheel was last drawn.
            mLastTimeAnimated = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (mLastTimeAnimated != 0) {
            // A 16 ms frame moves the arc by 16 * 270 / 1000 = 4.32 degrees; the modulo keeps the
            // angle below 360.
            mStartAngle = (mStartAngle + (now - mLastTimeAnimated) * SPIN_DEGREES_PER_SECOND / 1000f) % 360f;
        }
        mLastTimeAnimated = now;
        // Canvas angles start at three o'clock, so 90 is taken off to start the turn at twelve.
        canvas.drawArc(mCircleBounds, mStartAngle - 90, ARC_LENGTH, false, mBarPaint);
        // Once the view is hidden no further frame is asked for, and the loop stops until it is
        // visible again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
