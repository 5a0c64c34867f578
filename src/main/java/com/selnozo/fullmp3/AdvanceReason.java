package com.selnozo.fullmp3;

/** Why a playlist moves to its next track: by hand, or because a track ended. */
public enum AdvanceReason {
	/**
	 * MANUAL is a user's skip; AUTOMATIC follows a track ending.
	 */
	MANUAL, AUTOMATIC
}
