/*
 * Broadcast receiver that keeps a reference to the activity; its onReceive ignores every intent it
 * is given.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio64572$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio64572 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
