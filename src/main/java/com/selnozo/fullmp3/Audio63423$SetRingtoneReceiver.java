/*
 * Receives the ringtone service's result broadcasts; onReceive compares the action with
 * RINGTONE_SET and ERROR, and neither outcome changes the activity or shows anything.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63423$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio63423 activity;


   public Audio63423$SetRingtoneReceiver(Audio63423 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action);
      }
   }
}
