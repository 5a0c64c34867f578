/*
 * Broadcast receiver for the ringtone service's results: it tells a ringtone-set broadcast from an
 * error broadcast by action name, but takes no action for either of them.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63899$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio63899 activity;

    public Audio63899$SetRingtoneReceiver(Audio63899 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
