/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions on behalf of the activity;
 * both branches are empty, so receiving either changes nothing.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63250$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio63250 activity;

		public Audio63250$SetRingtoneReceiver(Audio63250 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
{
			String action = intent.getAction();
			if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
