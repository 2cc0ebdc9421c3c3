/*
 * Draws a divider under every item except the last, unlike the library, whose Builder also offers
 * showLastDivider, visibility providers and paint or drawable providers; this Builder has only
 * color, size and margins.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the flexible divider library's horizontal divider: a small working item
 * decoration that draws a line below every item of a vertical list except the last. With a color
 * set it draws a line of that color and size; without one it draws the theme's list divider.
 * Margins inset the line from the list's left and right edges.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE_PX = 2;

    private final Paint mPaint;
    private final Drawable mDrawable;
    private final int mSize;
    private final int mLeftMargin;
    private final int mRightMargin;
    private final Rect mBounds = new Rect();

    private HorizontalDividerItemDecoration(Builder builder) {
        mLeftMargin = builder.mLeftMargin;
        mRightMargin = builder.mRightMargin;
        if (builder.mHasColor) {
            mPaint = new Paint();
            mPaint.setColor(builder.mColor);
            mPaint.setStyle(Paint.Style.FILL);
            mDrawable = null;
            mSize = builder.mSize >= 0 ? builder.mSize : DEFAULT_SIZE_PX;
        } else {
            TypedArray attributes = builder.mContext.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            Drawable themeDivider = attributes.getDrawable(0);
            attributes.recycle();
            mDrawable = themeDivider;
            mPaint = themeDivider == null ? new Paint() : null;
            int drawableHeight = themeDivider != null ? themeDivider.getIntrinsicHeight() : -1;
            if (builder.mSize >= 0) {
                mSize = builder.mSize;
            } else {
                mSize = drawableHeight > 0 ? drawableHeight : DEFAULT_SIZE_PX;
            }
        }
    }

    /**
     * Treats each adapter position as its own row, unlike the library, which groups grid spans and
     * checks reverse layouts before deciding which items get a divider.
     */
    private boolean hasDividerBelow(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        return position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDividerBelow(view, parent)) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerBelow(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mBounds.set(left, top, right, top + mSize);
            if (mDrawable != null) {
                mDrawable.setBounds(mBounds);
                mDrawable.draw(canvas);
            } else {
                canvas.drawRect(mBounds, mPaint);
            }
        }
    }

    public static class Builder {
        private final Context mContext;
        private final Resources mResources;
        private boolean mHasColor;
        private int mColor;
        private int mSize = -1;
        private int mLeftMargin;
        private int mRightMargin;

        public Builder(Context context) {
            mContext = context;
            mResources = context.getResources();
        }

        public Builder colorResId(int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            mHasColor = true;
            return this;
        }

        public Builder sizeResId(int sizeId) {
            mSize = mResources.getDimensionPixelSize(sizeId);
            return this;
        }

        public Builder marginResId(int leftMarginId, int rightMarginId) {
            mLeftMargin = mResources.getDimensionPixelSize(leftMarginId);
            mRightMargin = mResources.getDimensionPixelSize(rightMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
