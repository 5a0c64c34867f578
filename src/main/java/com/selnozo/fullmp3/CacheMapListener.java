package com.selnozo.fullmp3;

/** Broadcasts the state changes of the service's own cache map. */
final class CacheMapListener implements CacheListener {
	private final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState newStatus) {
		// Uses the same broadcast as loaded maps, so receivers cannot tell which map changed.
		service.broadcastStatusChange(fromUri, newStatus);
	}
}
