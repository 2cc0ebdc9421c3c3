/*
 * Passes each download broadcast on to the encryption service. When the intent has extras, the
 * DownloadManager id is read and EncryptService is started under a wake lock with that id under
 * "download_id".
 */
package com.quavidor.shakti.ui.mydownloads;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.quavidor.shakti.encrypt.EncryptService;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || context == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle.getLong gives 0 when the extra is absent.
            long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            Intent service = new Intent(context, EncryptService.class);
            service.putExtra("download_id", downloadId);
            WakefulBroadcastReceiver.startWakefulService(context, service);
        }
    }

}
