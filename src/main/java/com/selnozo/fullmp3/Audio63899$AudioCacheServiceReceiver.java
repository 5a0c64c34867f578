/*
 * Broadcast receiver that keeps a reference to the player activity but takes no action on any
 * intent it receives.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63899$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio63899 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
