package com.quavidor.shakti.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's own LinearLayoutManager, so lists keep one import; it behaves as the androidx
 * one.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * orientation is HORIZONTAL or VERTICAL; reverseLayout lays items out from the end.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The constructor RecyclerView uses when the layout manager is named in a layout's XML.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
