package com.selnozo.fullmp3;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one screen with the settings they play under. Its id is the playlist's folder,
 * which asset tracks are relative to. Built by PlaylistExpander, kept by PlaylistFile.
 */
public class Playlist {

	private final String id;
	private final List<AudioItem> tracks;
	private final PlaylistSource source;
	private final PlaylistMode playlistMode;
	private final RepeatMode repeatMode;
	private final String owner;

	Playlist(String id, List<AudioItem> tracks, PlaylistSource source, PlaylistMode playlistMode,
			RepeatMode repeatMode, String owner) {
		this.id = id;
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.source = source;
		this.playlistMode = playlistMode;
		this.repeatMode = repeatMode;
		this.owner = owner;
	}

	public String getId() {
		return id;
	}

	public List<AudioItem> getTracks() {
		return tracks;
	}

	public PlaylistSource getSource() {
		return source;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public String getOwner() {
		return owner;
	}
}
