/*
 * Receives SetRingtoneService results for Audio63422 and tells the RINGTONE_SET action apart from
 * ERROR; onStart registers it and onStop unregisters it.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63422$SetRingtoneReceiver extends BroadcastReceiver
    {
    	
		final Audio63422 activity;
		
	    public Audio63422$SetRingtoneReceiver(Audio63422 activity) {
	        super();
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Comparing from the constant side keeps a null action from throwing.
	        if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        	
	        } else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {
	        	
	        }
	    }
    }
