/*
 * Broadcast receiver for Audio63422 whose onReceive only calls the static
 * Audio63422.isCacheRefreshEnabled check.
 */
package com.selnozo.fullmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio63422$AudioCacheServiceReceiver extends BroadcastReceiver {
 Audio63422 activity;

 @Override
 public void onReceive(Context context, Intent intent)
 {
   Audio63422.isCacheRefreshEnabled();
 }
}
