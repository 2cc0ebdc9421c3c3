package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Stand-in for the Cast framework's button factory: gives the menu's media route item the route
 * selector for the app's receiver. No cast device is ever found, so the route picker stays empty.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        ActionProvider provider = MenuItemCompat.getActionProvider(item);
        CastOptions options = CastContext.getSharedInstance(context).getCastOptions();
        // No MediaRouteActionProvider: item left as is here; the Cast framework throws
        // IllegalArgumentException.
        if (provider instanceof MediaRouteActionProvider && options != null
                && options.getReceiverApplicationId() != null) {
            MediaRouteSelector selector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()))
                    .build();
            ((MediaRouteActionProvider) provider).setRouteSelector(selector);
        }
        return item;
    }
}
