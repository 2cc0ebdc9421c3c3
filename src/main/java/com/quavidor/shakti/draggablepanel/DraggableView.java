/*
 * Keeps two numbers, a vertical offset from 0 (maximized) to 1 (minimized) and a sideways shift in
 * pixels, and turns them into the children's scale, translation and alpha in applyOffsets, which
 * runs after every layout and every offset change. onInterceptTouchEvent takes a gesture from the
 * children when it starts on the minimized player or becomes a vertical drag of the maximized one.
 * onTouchEvent then follows the finger, and settle animates to an end state on release. At most
 * one ValueAnimator runs at a time, and touches are ignored while it does. The listener hears
 * every offset change and, after each animation, the state it ended in.
 */
package com.quavidor.shakti.draggablepanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A two-part player panel. Its first child is the drag view (the player), its second child the
 * view below it (the details and list). Maximized, both fill the panel; dragged down, the drag
 * view shrinks to half its size into the bottom right corner while the second view fades out,
 * and once minimized the small player can be swiped off to either side to close it. A tap on the
 * minimized player maximizes it again. Touches outside the minimized player pass through to what
 * lies behind the panel.
 */
public class DraggableView extends RelativeLayout {
    /**
     * Drag view scale when fully minimized; at offset t the scale is 1 - t * 0.5, so offset 0.5
     * gives 0.75.
     */
    private static final float MINIMIZED_SCALE = 0.5f;
    /**
     * Gap between the minimized player and the panel's right and bottom edges.
     */
    private static final int MARGIN_DP = 8;
    private static final long ANIMATION_DURATION = 300;
    /**
     * Part of the minimized player's width it must be swiped to close when let go.
     */
    private static final float CLOSE_FRACTION = 0.5f;
    /**
     * Drag modes: one is picked per gesture when the finger passes the touch slop, then kept until
     * it lifts.
     */
    private static final int NO_DRAG = 0;
    private static final int VERTICAL_DRAG = 1;
    private static final int HORIZONTAL_DRAG = 2;

    /**
     * Set in onFinishInflate; while it is null, the methods that use it return early or ignore
     * touches.
     */
    private View mDragView;
    private View mSecondView;
    private DraggableListener mDraggableListener;
    private boolean mDragEnabled = true;
    /**
     * The state last asked for: it is set when maximize, minimize or a close starts, so it can
     * differ from mVerticalOffset while an animation runs.
     */
    private boolean mMaximized = true;
    /**
     * 0 when maximized, 1 when minimized.
     */
    private float mVerticalOffset;
    /**
     * Sideways shift of the drag view in pixels, from a swipe or a close.
     */
    private float mHorizontalShift;
    /**
     * The running animation, or null; while it is set, touch handling is off.
     */
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMargin;
    private VelocityTracker mVelocityTracker;
    /**
     * Whether this gesture began on the drag view as drawn; later events of a gesture that did not
     * are refused.
     */
    private boolean mTouchOnDragView;
    private int mDragMode = NO_DRAG;
    private float mDownX;
    private float mDownY;
    /**
     * Offset at touch down; a vertical drag adds dy / range to it, so the drag moves on from
     * wherever the panel was.
     */
    private float mDownVerticalOffset;

    public DraggableView(Context context) {
        this(context, null);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDragView = getChildAt(0);
        mSecondView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setDraggableListener(DraggableListener draggableListener) {
        mDraggableListener = draggableListener;
    }

    /**
     * Turns dragging and swiping off, e.g. while the player is full screen.
     */
    public void setDragEnabled(boolean dragEnabled) {
        mDragEnabled = dragEnabled;
    }

    /**
     * Sets the drag view's height, e.g. the screen height for a full screen player.
     */
    public void setTopViewHeight(int topViewHeight) {
        if (mDragView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mDragView.getLayoutParams();
        params.height = topViewHeight;
        mDragView.setLayoutParams(params);
    }

    public boolean isMaximized() {
        return mMaximized;
    }

    /**
     * The sideways shift is reset here and takes effect at the next applyOffsets, which the offset
     * update runs.
     */
    public void maximize() {
        mMaximized = true;
        mHorizontalShift = 0;
        animateVerticalOffset(0f);
    }

    public void minimize() {
        mMaximized = false;
        mHorizontalShift = 0;
        animateVerticalOffset(1f);
    }

    public void closeToLeft() {
        mMaximized = false;
        // Slides the player a full panel width to the left, where applyOffsets has faded it out,
        // and reports onClosedToLeft at the end.
        animateHorizontalShift(-getWidth(), true);
    }

    private void closeToRight() {
        mMaximized = false;
        animateHorizontalShift(getWidth(), true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The ranges depend on the laid-out bounds, so the placement is worked out again after
        // each layout, e.g. after setTopViewHeight changes the player's height.
        applyOffsets();
    }

    private float getVerticalRange() {
        // Distance from the player's bottom to the panel's bottom less the margin, e.g. 1600 - 24
        // - 600 = 976; it is 0 when the player already reaches that far.
        return Math.max(0, getHeight() - mMargin - mDragView.getBottom());
    }

    /**
     * Places both views for the current offsets.
     */
    private void applyOffsets() {
        if (mDragView == null) {
            return;
        }
        float scale = 1f - mVerticalOffset * (1f - MINIMIZED_SCALE);
        float horizontalRange = Math.max(0, getWidth() - mMargin - mDragView.getRight());
        // With the pivot at the bottom right corner, scaling keeps that corner in place, and the
        // translations carry it towards the panel's bottom right corner, at the margin from both
        // edges when there is room.
        mDragView.setPivotX(mDragView.getWidth());
        mDragView.setPivotY(mDragView.getHeight());
        mDragView.setScaleX(scale);
        mDragView.setScaleY(scale);
        mDragView.setTranslationY(mVerticalOffset * getVerticalRange());
        mDragView.setTranslationX(mVerticalOffset * horizontalRange + mHorizontalShift);
        float visibleWidth = mDragView.getWidth() * scale;
        // The player fades as it is swiped: a shown width of 200 and a shift of 100 give alpha
        // 0.5, and a shift of 200 or more gives 0.
        mDragView.setAlpha(visibleWidth > 0 ? Math.max(0f, 1f - Math.abs(mHorizontalShift) / visibleWidth) : 1f);
        if (mSecondView != null) {
            mSecondView.setTranslationY(mVerticalOffset * getVerticalRange());
            // The view below moves down with the player and fades out: offset 0.25 gives alpha
            // 0.75.
            mSecondView.setAlpha(1f - mVerticalOffset);
            // Hidden once minimized, so touches reach what lies behind the panel.
            mSecondView.setVisibility(mVerticalOffset >= 1f ? INVISIBLE : VISIBLE);
        }
    }

    private void setVerticalOffset(float offset) {
        // Offsets are held between 0 and 1, so a drag past either end stops there, e.g. 1.3
        // becomes 1.
        mVerticalOffset = Math.max(0f, Math.min(1f, offset));
        applyOffsets();
        if (mDraggableListener != null) {
            mDraggableListener.onUpdateDragViewPosition(mVerticalOffset);
        }
    }

    private void setHorizontalShift(float shift) {
        mHorizontalShift = shift;
        applyOffsets();
        if (mDraggableListener != null && mDragView != null && mDragView.getWidth() > 0) {
            float visibleWidth = mDragView.getWidth() * mDragView.getScaleX();
            // Reported as shift over shown width, capped at 1; a zero width is skipped so nothing
            // is divided by it.
            mDraggableListener.onUpdateDragViewHorizontalPosition(Math.min(1f, Math.abs(shift) / visibleWidth));
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Listeners are removed first because cancel also ends the animator, whose end
            // listener would otherwise set the old target and report a state that was never
            // reached.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateVerticalOffset(final float target) {
        cancelAnimation();
        if (mDragView == null || !isLaidOut()) {
            // Nothing to animate yet; the offset is applied at the first layout.
            setVerticalOffset(target);
            notifyVerticalEnd(target);
            return;
        }
        // Starts from the current offset, so an animation begun mid-drag carries on from where the
        // player is.
        mAnimator = ValueAnimator.ofFloat(mVerticalOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVerticalOffset((float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                setVerticalOffset(target);
                notifyVerticalEnd(target);
            }
        });
        mAnimator.start();
    }

    private void notifyVerticalEnd(float target) {
        if (mDraggableListener == null) {
            return;
        }
        if (target <= 0f) {
            mDraggableListener.onMaximized();
        } else {
            mDraggableListener.onMinimized();
        }
    }

    /**
     * Slides the drag view sideways to target; when close is set the panel reports that it was
     * closed to that side at the end.
     */
    private void animateHorizontalShift(final float target, final boolean close) {
        cancelAnimation();
        if (mDragView == null || !isLaidOut()) {
            setHorizontalShift(target);
            if (close) {
                notifyClosed(target);
            }
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mHorizontalShift, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHorizontalShift((float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                setHorizontalShift(target);
                if (close) {
                    notifyClosed(target);
                }
            }
        });
        mAnimator.start();
    }

    private void notifyClosed(float target) {
        if (mDraggableListener == null) {
            return;
        }
        if (target < 0) {
            mDraggableListener.onClosedToLeft();
        } else {
            mDraggableListener.onClosedToRight();
        }
    }

    /**
     * Whether the point falls on the drag view as it is shown now (moved and scaled).
     */
    private boolean isOnDragView(float x, float y) {
        if (mDragView == null || mDragView.getVisibility() != VISIBLE) {
            return false;
        }
        float scaleX = mDragView.getScaleX();
        float scaleY = mDragView.getScaleY();
        // Scaling about the pivot moves the left edge right by pivot * (1 - scale): a 400 px wide
        // view scaled to 0.5 about its right edge starts 200 px further right.
        float left = mDragView.getLeft() + mDragView.getTranslationX() + mDragView.getPivotX() * (1 - scaleX);
        float top = mDragView.getTop() + mDragView.getTranslationY() + mDragView.getPivotY() * (1 - scaleY);
        return x >= left && x < left + mDragView.getWidth() * scaleX
                && y >= top && y < top + mDragView.getHeight() * scaleY;
    }

    private boolean isMinimizedInPlace() {
        // True once the offset has reached 1 and no maximize has been asked for since.
        return !mMaximized && mVerticalOffset >= 1f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, without a drag view or while animating, events are left to the children.
        if (!mDragEnabled || mDragView == null || mAnimator != null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // The minimized player takes every touch: it is dragged, swiped or tapped whole.
                return mTouchOnDragView && isMinimizedInPlace();
            case MotionEvent.ACTION_MOVE:
                // Only a maximized player's vertical drags are taken from the children; sideways
                // moves stay with them.
                if (mTouchOnDragView && mMaximized) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // With a slop of 24 px, dy 30 and dx 10 make a vertical drag; dy 30 and dx 40
                    // do not.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mDragMode = VERTICAL_DRAG;
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Each gesture gets a fresh VelocityTracker; one left from an earlier gesture is recycled
     * first.
     */
    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownVerticalOffset = mVerticalOffset;
        mDragMode = NO_DRAG;
        mTouchOnDragView = isOnDragView(mDownX, mDownY);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragEnabled || mDragView == null || mAnimator != null) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            // A touch off the drag view is declined, so the rest of that gesture is not sent here.
            return mTouchOnDragView;
        }
        if (!mTouchOnDragView) {
            return false;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == NO_DRAG) {
                    // Sideways swipes are possible only when not maximized; any other move past
                    // the slop in y, including an upward drag of the minimized player, becomes
                    // vertical.
                    if (!mMaximized && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mDragMode = HORIZONTAL_DRAG;
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mDragMode = VERTICAL_DRAG;
                    }
                }
                if (mDragMode == VERTICAL_DRAG) {
                    float range = getVerticalRange();
                    if (range > 0) {
                        // Started at 0 with a range of 976, a dy of 488 gives offset 0.5.
                        setVerticalOffset(mDownVerticalOffset + dy / range);
                    }
                } else if (mDragMode == HORIZONTAL_DRAG) {
                    setHorizontalShift(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragMode == NO_DRAG) {
                    // A tap on the minimized player.
                    if (!mMaximized) {
                        maximize();
                    }
                } else {
                    settle(dx);
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles, so the panel is not left between states.
                if (mDragMode != NO_DRAG) {
                    settle(dx);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    /**
     * Ends a drag: a vertical one goes to whichever state it is nearer or was flung towards, a
     * sideways one closes the player when swiped far enough and springs back otherwise.
     */
    private void settle(float dx) {
        float velocityY = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocityY = mVelocityTracker.getYVelocity();
        }
        if (mDragMode == VERTICAL_DRAG) {
            boolean toMinimized;
            // A fling decides by its direction, so a fast downward flick minimizes even from
            // offset 0.2; a slow release goes to the nearer end.
            if (Math.abs(velocityY) > mMinFlingVelocity) {
                toMinimized = velocityY > 0;
            } else {
                toMinimized = mVerticalOffset > 0.5f;
            }
            if (toMinimized) {
                minimize();
            } else {
                maximize();
            }
        } else if (mDragMode == HORIZONTAL_DRAG) {
            float visibleWidth = mDragView.getWidth() * mDragView.getScaleX();
            // A player 400 px wide shown at scale 0.5 is 200 px wide: a swipe of -120 passes 100
            // and closes it to the left, while one of 80 springs back.
            if (Math.abs(dx) > visibleWidth * CLOSE_FRACTION) {
                if (dx < 0) {
                    closeToLeft();
                } else {
                    closeToRight();
                }
            } else {
                animateHorizontalShift(0f, false);
            }
        }
    }

    private void endTouch() {
        mDragMode = NO_DRAG;
        mTouchOnDragView = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
