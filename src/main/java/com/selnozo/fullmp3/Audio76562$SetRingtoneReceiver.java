/*
 * Listens for the ringtone service's result broadcasts and tells a successful set apart from an
 * error by the action string. Both branches are empty, so either broadcast is received without any
 * visible effect.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio76562$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio76562 activity;

   public Audio76562$SetRingtoneReceiver(final Audio76562 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      if ("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {

      } else if ("com.selnozo.fullmp3.SetRingtoneService.ERROR".equals(action)) {

      }
   }
}
