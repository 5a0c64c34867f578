/*
 * Broadcast receiver for the ringtone service's result and error broadcasts; it matches both
 * actions but does nothing for either, and keeps the activity it was built with.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio64572$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio64572 activity;

	public Audio64572$SetRingtoneReceiver(Audio64572 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Neither broadcast needs handling here.
		if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
