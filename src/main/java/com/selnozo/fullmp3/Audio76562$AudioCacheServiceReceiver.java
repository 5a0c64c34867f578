/*
 * Broadcast receiver that holds a reference to the audio activity; its onReceive ignores every
 * intent it gets.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio76562$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio76562 activity;

   @Override
   public void onReceive(final Context context, final Intent intent) {
   }
}
