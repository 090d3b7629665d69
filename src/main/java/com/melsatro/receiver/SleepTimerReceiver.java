/*
 * When the sleep-timer broadcast fires, resets the stored timer and sends MusicService a stop
 * action.
 */
package com.melsatro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsatro.preferences.Preferences;
import com.melsatro.service.MusicService;

public class SleepTimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // setting sleep timer back to 0
        Preferences.getInstance().storeSleepTimer(context, 0L);

        // The service is started rather than bound, so the stop request reaches it even if it is
        // not running.
        Intent serviceIntent = new Intent(context, MusicService.class);
        serviceIntent.setAction("com.pr.MobiiMusicPlayer.ACTION_STOP");
        context.startService(serviceIntent);
    }
}
