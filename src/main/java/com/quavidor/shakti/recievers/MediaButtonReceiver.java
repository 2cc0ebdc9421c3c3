/*
 * Turns hardware media button broadcasts into commands for MusicService. onReceive accepts only
 * the media-button action. handleMediaButtonEvents reads the KeyEvent and maps the play/pause,
 * next and previous key codes to command names. sendCommandToPlayer then delivers each name by
 * starting the service with an intent.
 */
package com.quavidor.shakti.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quavidor.shakti.services.MusicService;

public class MediaButtonReceiver extends BroadcastReceiver {
    public MediaButtonReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            handleMediaButtonEvents(intent, context);
        }
    }

    private void handleMediaButtonEvents(Intent intent, Context context) {
        if (intent == null || context == null)
            return;

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event == null)
            return;


        // A press arrives as a down event and then an up event. Returning on down means each press
        // sends one command, when the key is released.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
            return;

        // Key codes other than these three match no case and send nothing.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                sendCommandToPlayer(context, "cmd_play_pause");
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                sendCommandToPlayer(context, "cmd_next");
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                sendCommandToPlayer(context, "cmd_previous");
                break;
            }
        }

    }

    private void sendCommandToPlayer(Context context, String cmd_name) {
        // The same action and "cmd_name" extra layout is built in NetworkStateChangeReceiver, so
        // both receivers address the service the same way.
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.quavidor.devote.ACTION_CMD");
        intent.putExtra("cmd_name", cmd_name);
        context.startService(intent);
    }
}
