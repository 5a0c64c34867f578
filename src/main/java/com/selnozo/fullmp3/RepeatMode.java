package com.selnozo.fullmp3;

/** What the player does at the end of a track; kept by name in the screens' preferences. */
public enum RepeatMode {
	/**
	 * Saved by name, so renaming a constant loses the stored mode.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
