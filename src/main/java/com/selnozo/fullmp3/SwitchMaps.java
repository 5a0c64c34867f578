/*
 * Builds four static int tables, indexed by enum ordinal, that map each listed constant to a case
 * number counting from 1. Constants not listed stay 0. The tables are filled once, when the class
 * is loaded.
 */
package com.selnozo.fullmp3;

// Ordinal lookup tables used by switch statements over these enums.
final class SwitchMaps {

	static final int playOrder[] = new int[PlaylistMode.values().length];
	static final int playlistStatus[];
	static final int playerState[];
	static final int repeatMode[];

	static  {
		// Each store sits in its own try block. A constant missing from the enum at run time
		// throws NoSuchFieldError, which then only leaves that slot at 0 and does not stop the
		// later entries.
		try {
			playOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {

		}
		try {
			playOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror1) {

		}
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror2) {

		}
		try {
			playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror3) {

		}
		try {
			playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror4) {

		}
		// Example: playerState[PlayerState.Paused.ordinal()] ends up holding 4, so a switch over
		// it reaches its fourth case for Paused.
		playerState = new int[PlayerState.values().length];
		try {
			playerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror5) {

		}
		try {
			playerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror6) {

		}
		try {
			playerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror7) {

		}
		try {
			playerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror8) {

		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror9) {

		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror10) {

		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror11) {

		}
	}
}
