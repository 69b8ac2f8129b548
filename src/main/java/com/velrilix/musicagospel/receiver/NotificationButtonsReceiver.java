/*
 * Forwards each notification button broadcast to PlayerService by starting it with the same
 * action, so onStartCommand does all the handling, and a service that is not running is created
 * first.
 */
package com.velrilix.musicagospel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrilix.musicagospel.services.PlayerService;

/**
 * Receives the player notification's buttons (Config.NOTIFICATION_CLOSE, _PLAY, _PAUSE, _NEXT,
 * _PREVIOUS) and hands the action to PlayerService.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PlayerService.class).setAction(intent.getAction()));
    }
}
