package com.selnozo.fullmp3;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track on the network: executed with the track's URL, and reports a
 * {@link TrackInfo}, or null when the track cannot be read.
 */
final class RemoteDownloadTask extends MetadataTask<String, TrackInfo> {

	private final TrackInfoListener2 listener;

	RemoteDownloadTask(TrackInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The header-map form takes a network URL; the map is empty, so no request headers are
			// added.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// Runs on every path, so the retriever is released even when reading fails.
				retriever.release();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
