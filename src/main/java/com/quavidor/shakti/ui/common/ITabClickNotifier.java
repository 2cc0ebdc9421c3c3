/*
 * Callback that reports a tab click with the clicked view and its position.
 */
package com.quavidor.shakti.ui.common;

import android.view.View;

public interface ITabClickNotifier {

	public void onTabClick(View view, int position);
}
