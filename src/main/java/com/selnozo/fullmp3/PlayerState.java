package com.selnozo.fullmp3;

/** The player's state, broadcast by name in STATE_CHANGED. */
public enum PlayerState {
	/**
	 * Broadcast by name, so renaming a constant changes what receivers read.
	 */
	Preparing, Playing, Paused, Stopped
}
