package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for messages from the AudioCacheService */
public class AudioCacheServiceReceiver extends BroadcastReceiver
{ 
	/** The activity that owns the receiver. */
	Audio63262 activity;

	/**
	 * Receives nothing in practice; the owning activity is only read into a local.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio63262 activity = this.activity;
	}
}
