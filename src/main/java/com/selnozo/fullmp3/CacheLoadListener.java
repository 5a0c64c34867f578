package com.selnozo.fullmp3;

/** Broadcasts the state changes of a cache map that the loader brought in. */
final class CacheLoadListener implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState newStatus) {
		// The receiver's service must be set before the loaded map reports any change.
		receiver.service.broadcastStatusChange(fromUri, newStatus);
	}
}
