/*
 * Reports connectivity to both audio and video playback. On every broadcast it asks NetworkUtils
 * whether a network is connected and picks one of two command names. It sends that name to
 * MusicService through a started-service intent, and to in-process observers through
 * NotificationManager under NETWORK_STATE_CHANGED.
 */
package com.quavidor.shakti.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavidor.shakti.internal.Notification;
import com.quavidor.shakti.manager.NotificationManager;
import com.quavidor.shakti.services.MusicService;
import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.NetworkUtils;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkStateChangeReceiver.class.getSimpleName();

    public NetworkStateChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isInternetOn = NetworkUtils.isNetworkConnected(context);
        Log.d(TAG, "isInternetOn: " + isInternetOn);
        // The current state is sent on every broadcast, whatever the previous state was, so the
        // same command can go out several times in a row.
        String cmd = isInternetOn ? "cmd_play_netowrk" : "cmd_pause_netowrk";
        sendCommandToPlayer(context, cmd);
        sendCommandToVideoPlayer(cmd);
    }

    private void sendCommandToVideoPlayer(String cmd) {
        Bundle bundle = new Bundle();
        // The bundle uses the same "cmd_name" key as the service intent extra, so both paths carry
        // the command under one name.
        bundle.putString("cmd_name", cmd);
        NotificationManager.getInstance().notifyObservers(Notification.NETWORK_STATE_CHANGED, bundle);
    }


    private void sendCommandToPlayer(Context context, String cmd) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.quavidor.devote.ACTION_CMD");
        intent.putExtra("cmd_name", cmd);
        context.startService(intent);
    }
}
