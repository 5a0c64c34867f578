/*
 * Declares a broadcast receiver that holds an activity reference and takes no action on any
 * broadcast it receives.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for the audio cache
public class Audio64571$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio64571 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
