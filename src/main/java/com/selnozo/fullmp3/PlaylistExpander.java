package com.selnozo.fullmp3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: the playlist managers carry a playlist's tracks and settings over and add
 * the tracks of a screen's four track arrays. A manager may cancel it from another thread.
 */
public class PlaylistExpander {

	/**
	 * Volatile so a cancel() from another thread is seen by the loop in addTracks and by build.
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;

	public PlaylistExpander(String id) {
		this.id = id;
	}

	/** For a screen: the id, tracks and settings are set one by one. */
	public PlaylistExpander(Context context) {
	}

	/** The playlist's id, which is also the folder of its asset tracks. */
	public PlaylistExpander setId(String id) {
		this.id = id;
		return this;
	}

	/** The tracks of a screen's four track arrays. */
	public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
			int typesResId) {
		// Replaces any tracks set before rather than adding to them.
		tracks.clear();
		return addTracks(context.getResources().getStringArray(filesResId),
				context.getResources().getStringArray(titlesResId),
				context.getResources().getStringArray(descriptionsResId),
				context.getResources().getStringArray(typesResId));
	}

	public PlaylistExpander setTracks(List<AudioItem> items) {
		tracks.clear();
		tracks.addAll(items);
		return this;
	}

	public PlaylistExpander setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/** Adds one track for each file, with the title, description and type at its index. */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// The first add marks the expander running; a cancelled one stays cancelled.
		if (state == TaskState.PENDING) {
			state = TaskState.RUNNING;
		}
		// The titles, descriptions and types arrays must be at least as long as files. A cancel
		// stops the loop and keeps the tracks added so far.
		for (int i = 0; i < files.length && !isCancelled(); i++) {
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
		}
		return this;
	}

	/** Returns null once cancelled. */
	public Playlist build() {
		// Null even when all tracks were added before the cancel.
		if (isCancelled()) {
			return null;
		}
		state = TaskState.FINISHED;
		// Playlist copies the track list, so this expander's list can change afterwards without
		// affecting it.
		return new Playlist(id, tracks, source, playlistMode, repeatMode, owner);
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
