package com.selnozo.fullmp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track packed in the app's assets: executed with the track's
 * AssetFileDescriptor, which it closes, and reports a {@link TrackInfo}, or null when the track
 * cannot be read.
 */
final class AssetDownloadTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {

	private final TrackInfoListener2 listener;

	AssetDownloadTask(TrackInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
		// Only the first descriptor is used.
		AssetFileDescriptor descriptor = descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// An asset's descriptor can cover the whole package file, so the offset and length
			// pick out just this track.
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
				descriptor.close();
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
