/*
 * Broadcast receiver whose onReceive only calls Audio63423.traceCacheState, a static query that
 * returns false and changes no state.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63423$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio63423 activity;


   @Override
   public void onReceive(Context context, Intent intent) {
      Audio63423.traceCacheState();
   }
}
