/*
 * Fetches a GCM registration token for the configured sender id and stores it when one is
 * returned. It then broadcasts gcm_registeration_complete locally, whether or not the request
 * succeeded. GCMInstanceIDListenerService starts it after each token refresh.
 */
package com.quavidor.shakti.gcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.Utils;

/**
 * Registration service that invokes LocalBroadCastManager after registration is completed.
 */
public class GCMRegistrationIntentService extends IntentService {

    public static final String TAG = "GCMRegIntentService";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token request runs on the service's worker thread, so onHandleIntent returns once it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(GCMRegistrationIntentService.this);
                    // getToken makes a network request and may throw; a null result leaves the
                    // stored token unchanged.
                    String token = instanceID.getToken(DevoteGcmConstants.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    if(token != null) {
                        Utils.setDeviceGCMToken(GCMRegistrationIntentService.this, token);
                    }
                    // Logs only whether a token arrived, never its value.
                    Log.d(TAG, "GCM Registration Token received: " + (token != null));
                } catch (Exception e) {
                    Log.d(TAG, "Failed to complete token refresh" + e.toString());
                }

                // Sent after both success and failure, so receivers must read the stored token
                // rather than assume registration worked.
                Intent localIntent = new Intent("gcm_registeration_complete");
                LocalBroadcastManager.getInstance(GCMRegistrationIntentService.this).sendBroadcast(localIntent);
            }
        }).run();

    }
}
