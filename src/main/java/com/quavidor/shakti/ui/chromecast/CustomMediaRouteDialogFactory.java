/*
 * Makes the media router show CustomMediaRouteControllerDialogFragment as its controller dialog in
 * place of the default one.
 */
package com.quavidor.shakti.ui.chromecast;

import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {
	 @Override
     public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
         return new CustomMediaRouteControllerDialogFragment();
     }

}
