/*
 * Supplies the media route controller dialog with a custom theme, no title bar and a disabled
 * cover-art view; CustomMediaRouteDialogFactory returns this fragment to the router.
 */
package com.quavidor.shakti.ui.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import com.quavidor.shakti.R;

public class CustomMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

	@Override
	public MediaRouteControllerDialog onCreateControllerDialog(
			Context context, Bundle b) {
		return new CustomMediaRouteControllerDialog(context, R.style.CustomChromeCastTheme);
	}

	private class CustomMediaRouteControllerDialog extends MediaRouteControllerDialog {

		public CustomMediaRouteControllerDialog(Context context,
				int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
            // The title feature is removed before super.onCreate, because window features must be
            // requested before the dialog sets its content.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			getDialog().findViewById(R.id.mr_art).setEnabled(false); // Disables the cover art view
		}
	}
}
