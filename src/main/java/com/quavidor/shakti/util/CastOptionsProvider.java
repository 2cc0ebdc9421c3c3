/*
 * Gives the Cast framework its settings: a media notification and an expanded controller that both
 * open HomeActivity, under a receiver application ID given as a literal string.
 */
package com.quavidor.shakti.util;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.quavidor.shakti.ui.home.HomeActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the cast media notification opens HomeActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(HomeActivity.class.getName())
                .build();
        // The expanded controller is HomeActivity too, so the full-screen controls open in the
        // same activity as the notification.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(HomeActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId("YOUR_CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no session providers beyond the one for the receiver ID are added here.
        return null;
    }
}
