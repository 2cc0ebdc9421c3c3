package com.quavidor.shakti.custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Puts the same space around every item of a list or grid. Items of the first row also get the
 * space above them, so the gap at the top matches the gaps between rows.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add space, so items are 2 × space apart but only space from the outer
        // edges, e.g. 8 gives 16 between columns.
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // NO_POSITION (e.g. for an item being removed) gets no top space.
        int position = parent.getChildAdapterPosition(view);
        // The first span-count positions form the first row, e.g. 0 to 2 in a 3-span grid.
        outRect.top = (position != RecyclerView.NO_POSITION && position < getSpanCount(parent)) ? mSpace : 0;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager is treated as a one-column list.
        return 1;
    }
}
