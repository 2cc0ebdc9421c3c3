/*
 * A single callback that passes the selected home list entry as its CategoryListResponse.
 */
package com.quavidor.shakti.ui.interfaces;

import com.quavidor.shakti.model.CategoryListResponse;

public interface OnHomeItemSelectedListener {
    void onHomeListItemSelected(CategoryListResponse response);
}
