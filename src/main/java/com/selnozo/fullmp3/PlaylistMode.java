package com.selnozo.fullmp3;

/** The order a playlist plays in; kept by name in the screens' preferences. */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
