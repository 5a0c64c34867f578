package com.selnozo.fullmp3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen with the settings they play under. Its id is the playlist's folder,
 * which asset tracks are relative to. Positions follow the play order: the tracks' own order, or
 * a shuffled one. Built by PlaylistExpander, kept by PlaylistFile.
 */
public class Playlist {

	private final String id;
	private final List<AudioItem> tracks;
	/**
	 * Maps play position to index in tracks: with order [2, 0, 1], position 0 plays tracks[2].
	 */
	private final List<Integer> order = new ArrayList<Integer>();
	private final PlaylistSource source;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private final String owner;
	/**
	 * A position in the play order, not an index into tracks; -1 means no current track.
	 */
	private int currentIndex = -1;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, List<AudioItem> tracks, PlaylistSource source, PlaylistMode playlistMode,
			RepeatMode repeatMode, String owner) {
		this.id = id;
		// Copied, so later changes to the caller's list do not reach this playlist.
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.source = source;
		this.repeatMode = repeatMode;
		this.owner = owner;
		for (int i = 0; i < tracks.size(); i++) {
			order.add(i);
		}
		// setPlaylistMode only reorders for SEQUENTIAL, so SHUFFLE needs the shuffle call below.
		setPlaylistMode(playlistMode);
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	/**
	 * True when any track of the arrays comes from the network; such a playlist is loaded,
	 * expanded and kept by its screen's playlist manager instead of being built at once.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		String[] types = context.getResources().getStringArray(typesResId);
		String[] files = context.getResources().getStringArray(filesResId);
		// Only as far as the shorter array reaches; extra entries in the longer one are ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (!new AudioItem(files[i], "", "", types[i]).isAsset()) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	/** The folder that asset tracks are in. */
	public String getFolder() {
		return id;
	}

	/** The tracks in their own order. */
	public List<AudioItem> getTracks() {
		return tracks;
	}

	public PlaylistSource getSource() {
		return source;
	}

	public String getOwner() {
		return owner;
	}

	/** The same playlist, though perhaps another copy of it. */
	public boolean isSameAs(Playlist other) {
		// Two playlists with a null id are never the same.
		return other != null && id != null && id.equals(other.id);
	}

	/** This very object. */
	public boolean matches(Object other) {
		return this == other;
	}

	/** The same tracks in the same play order. */
	public boolean sharesOrderWith(Playlist other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!AudioItem.isSameItem(getItem(i), other.getItem(i))) {
				return false;
			}
		}
		return true;
	}

	/** The player's state, which the list shows on the current track. */
	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/** The track at this position of the play order. */
	public AudioItem getItem(int index) {
		// Checked against tracks, which always has as many entries as order.
		return isValidIndex(index) ? tracks.get(order.get(index)) : null;
	}

	/** The position of the track in the play order, or -1. */
	public int indexOf(AudioItem item) {
		// Matches by equals and takes the first equal track.
		int i = tracks.indexOf(item);
		return i < 0 ? -1 : order.indexOf(i);
	}

	/** The position of the first track with this URI in the play order, or -1. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < order.size(); i++) {
			if (getItem(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	/** The URI of the track at this position, or null. */
	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/** Back to SEQUENTIAL puts the tracks in their own order again; the current track stays. */
	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		if (playlistMode == PlaylistMode.SEQUENTIAL) {
			reorder(false);
		}
	}

	/** A new play order; the current track stays current. */
	public void shuffle() {
		reorder(true);
	}

	private void reorder(boolean shuffled) {
		// Taken before reordering, because positions change underneath it.
		AudioItem current = getCurrentItem();
		// Sorting restores the tracks' own order, which is what SEQUENTIAL leaves in place.
		Collections.sort(order);
		if (shuffled) {
			Collections.shuffle(order);
		}
		if (current != null) {
			currentIndex = indexOf(current);
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Moves to the next track: the same one again when a track ends under ONE_TRACK; from the
	 * last track back to the first under ALL_TRACKS or when asked by hand. False when a track
	 * ends on the last one with repeat OFF.
	 */
	public boolean next(AdvanceReason reason) {
		if (tracks.isEmpty()) {
			return false;
		}
		// Only a track ending stays put under ONE_TRACK; a MANUAL advance still moves on.
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		if (currentIndex + 1 < tracks.size()) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL) {
			currentIndex = 0;
		} else {
			return false;
		}
		return true;
	}

	/** Moves to the track before, from the first one round to the last. */
	public void previous() {
		if (!tracks.isEmpty()) {
			// A current index of -1 counts as 0. With 5 tracks, 0 and -1 both give (0 + 4) % 5 =
			// 4, and 3 gives 2.
			currentIndex = (Math.max(currentIndex, 0) + tracks.size() - 1) % tracks.size();
		}
	}
}
