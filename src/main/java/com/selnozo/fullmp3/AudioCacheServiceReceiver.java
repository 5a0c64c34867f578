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
	 * Receives nothing in practice; it ignores every message.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
