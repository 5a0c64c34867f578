package com.selnozo.fullmp3;

import android.media.MediaMetadataRetriever;

/** A track's tags as the track-info dialog shows them; a missing tag reads as "". */
final class TrackInfo {

	private final String artist;
	private final String album;
	private final String year;

	/** Reads the tags of the data source the retriever was given. */
	TrackInfo(MediaMetadataRetriever retriever) {
		artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		// Trimmed, so a tag of only spaces also reads as "".
		return value != null ? value.trim() : "";
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
