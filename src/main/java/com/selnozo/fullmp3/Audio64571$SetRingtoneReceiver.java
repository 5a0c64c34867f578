/*
 * Holds the activity and listens for the ringtone service's result broadcasts. onReceive compares
 * the action with both names but changes no state and shows nothing.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives (and ignores!) messages from the "set ringtone" service.
public class Audio64571$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio64571 activity;

    public Audio64571$SetRingtoneReceiver(Audio64571 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action);
        }
    }
}
