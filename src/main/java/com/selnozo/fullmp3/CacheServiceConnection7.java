/*
 * When the cache service connects, this stores it, marks it bound, requests a cache file and
 * starts a LoadTask. On disconnect, both the flag and the reference are cleared.
 */
package com.selnozo.fullmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
	final Audio63899 audio;

	CacheServiceConnection7(Audio63899 audio) { this.audio = audio; }

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		this.audio.cacheServiceBound = true;
		this.audio.cacheService.requestFile("Audio63899_cache.dat");
		// The task is created only after cacheService is set, because doInBackground does nothing
		// and returns false when cacheService is null.
		this.audio.loadTask = new LoadTask();
		this.audio.loadTask.audio = this.audio;
		this.audio.loadTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.audio.cacheServiceBound = false;
		this.audio.cacheService = null;
	}
}
