package com.selnozo.fullmp3;

/** Where a playlist's tracks come from; the screens build theirs from their own track arrays. */
public enum PlaylistSource {
	AUTOMATIC
}
