/*
 * When the instance id token is refreshed, clears the stored notification-subscription flag and
 * starts GCMRegistrationIntentService to fetch and store a new token.
 */
package com.quavidor.shakti.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.quavidor.shakti.util.Utils;

/**
 * Instance id listener service.
 */
public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Utils.setIsSubscribedToNotification(this, false);

        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        this.startService(intent);
    }
}
