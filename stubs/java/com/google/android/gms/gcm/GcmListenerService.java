package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for GCM's message listener service (push: no message ever comes from a server).
 * A message is an intent started on the service, its extras being the message data and its
 * "from" extra the sender; onStartCommand hands it to onMessageReceived, so a test can drive it,
 * e.g. startService(new Intent(context, MyListener.class).putExtra("from", "sender")
 * .putExtra("title", "...")).
 */
public class GcmListenerService extends Service {

    private static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            // Called on the main thread here; GCM uses a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called with each message; the app overrides it.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
