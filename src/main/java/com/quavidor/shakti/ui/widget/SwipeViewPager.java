/*
 * Both touch handlers are gated by one flag, so while it is off the pager neither takes a swipe
 * from its pages nor scrolls on its own touches.
 */
package com.quavidor.shakti.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off; setCurrentItem still works while it
 * is off.
 */
public class SwipeViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits: while disabled, ViewPager never sees the event, so no drag
        // starts.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch with the page's own views, which still get taps and
        // scrolls.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
