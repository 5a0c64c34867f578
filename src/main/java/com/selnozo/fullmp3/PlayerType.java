package com.selnozo.fullmp3;

/** How the player gets its tracks; sent to AudioService by ordinal as PLAYER_TYPE. */
public enum PlayerType {
	/**
	 * Sent by ordinal, so new constants must go after STREAM; also stored by name.
	 */
	STREAM
}
