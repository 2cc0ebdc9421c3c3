package com.quavidor.shakti.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.shakti.R;

/**
 * A scrollable tab strip for a ViewPager: one tab per page titled with the adapter's page title,
 * a line under the current tab that follows the pager while it scrolls, and the selected tab's
 * text in the highlight colour. Tabs share the width when they all fit and scroll otherwise.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TEXT_SIZE_SP = 14;

    private final LinearLayout mTabsContainer;
    private final PageListener mPageListener = new PageListener();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private final int mSelectedTextColor;
    private final int mTextColor;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Child index equals page index. With mCurrentPositionOffset (0 to 1, the way towards the next
     * page) it places the line.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the tab row to the strip's width, so the weight-1 tabs can share it when they
        // fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator line is never drawn.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dpToPx(INDICATOR_HEIGHT_DP);
        mTabPadding = dpToPx(TAB_PADDING_DP);
        mSelectedTextColor = ContextCompat.getColor(context, R.color.very_soft_orange);
        mTextColor = ContextCompat.getColor(context, R.color.very_soft_orange_70);
        mIndicatorPaint.setColor(mSelectedTextColor);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to the pager and builds one tab per page of its current adapter. Call it
     * again after the adapter's pages change.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            // An earlier pager would otherwise go on moving this strip.
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        // pager must not be null.
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * The listener is told of the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager without an adapter gives an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Added in page order, so the child at index i is page i's tab; scrolling, colouring
            // and drawing rely on this.
            addTab(i, adapter.getPageTitle(i));
        }
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTextColor(mCurrentPosition);
        // The tab can be scrolled to only once the new tabs are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                // Reads the pager at run time, since it may have moved or been replaced since the
                // post.
                if (mPager != null) {
                    scrollToChild(mPager.getCurrentItem(), 0);
                }
            }
        });
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager != null) {
                    // position is fixed when the tab is built; tabs are rebuilt when the pages
                    // change.
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Weight 1 shares the spare width out when all tabs fit on screen.
        mTabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Shows the tab at position as the selected one.
     */
    public void updateTextColor(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            // Also drives state-list drawables on the tab.
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? mSelectedTextColor : mTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the current tab in the middle of the strip where the strip can scroll that far.
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        // E.g. strip 1080 wide, tab left 900 and 200 wide: 900 - 440 = 460. scrollTo keeps it
        // within the scrollable range.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While the pager scrolls, the line slides towards the next tab by the same fraction.
        View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentPositionOffset > 0f && nextTab != null) {
            // E.g. offset 0.25, current tab left 0, next tab left 200: the line starts at 50.
            lineLeft += mCurrentPositionOffset * (nextTab.getLeft() - lineLeft);
            lineRight += mCurrentPositionOffset * (nextTab.getRight() - lineRight);
        }
        int height = getHeight();
        // The canvas is already shifted by the scroll, so the tabs' own left and right are used
        // unchanged.
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left while scrolling; positionOffset is the fraction of
            // the way to position + 1.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // The pixel offset keeps the centred tab moving along with the pager's drag.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            updateTextColor(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                // Any offset left over from the scroll is cleared, so the line ends fully under
                // one tab.
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
