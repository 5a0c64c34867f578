package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for messages from the SetRingtoneService */
public class SetRingtoneReceiver extends BroadcastReceiver
{ 
	/** The activity that owns the receiver. */
	final Audio63262 activity;

	/**
	 * Constructor.  Takes a reference to an owning Activity to
	 * receive messages.
	 * @param audioActivity
	 */
	public SetRingtoneReceiver(Audio63262 audioActivity)
	{
		// The activity is kept for the receiver's lifetime; the receiver is unregistered in
		// onStop.
		activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Both outcomes are received, but neither changes the UI.
		if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone was set.
		}
		else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not handled here.
		}
	}
}
