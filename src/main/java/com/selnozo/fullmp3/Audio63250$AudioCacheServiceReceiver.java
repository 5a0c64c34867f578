/*
 * Declares a broadcast receiver that holds an activity reference but does nothing with any
 * broadcast it receives.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63250$AudioCacheServiceReceiver
	extends BroadcastReceiver {

	Audio63250 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
