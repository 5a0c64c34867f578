package com.selnozo.fullmp3;

import java.io.File;

/** Run when a DeleteFileTask ends: resets the track's cache entry and broadcasts DELETED. */
final class FileDeleteAction implements Runnable {
	private final AudioCacheService service;
	private final String fromUri;
	private final String path;

	FileDeleteAction(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	@Override
	public void run() {
		// A file that still exists means the delete failed; the entry is then left unchanged.
		if (new File(path).exists()) {
			service.broadcastErrorFile(fromUri);
		} else {
			// The flag is cleared and the state set before the DELETED broadcast, so receivers see
			// the reset entry.
			service.setItemDownloaded(fromUri, false);
			service.setItemStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		}
	}
}
