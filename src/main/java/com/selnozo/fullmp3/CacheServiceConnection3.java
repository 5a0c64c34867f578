/*
 * Connects the activity to its cache service: on connect it stores the service, marks it bound,
 * requests the cache file and starts a CacheSyncTaskAlt pass; on disconnect it clears both fields.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

	CacheServiceConnection3(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestFile("Audio63262_cache.dat");
		activity.cacheSyncTask = new CacheSyncTaskAlt();
		// doInBackground reads the playlist and both services through this field, so it must be
		// set before execute.
		activity.cacheSyncTask.activity = activity;
		activity.cacheSyncTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}

	final Audio63262 activity;
}
