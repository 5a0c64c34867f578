package com.selnozo.fullmp3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as JSON in the app's files folder, with the time it was saved. A manager opens
 * the file, checks its timestamp for age, then takes the playlist; or saves one.
 */
public class PlaylistFile {

	/** Set to CANCELLED by a manager on another thread. */
	volatile TaskState state = TaskState.PENDING;

	/** When the opened file was saved, in milliseconds since the epoch. */
	long timestamp;

	private Playlist playlist;
	private JSONObject json;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file; FileNotFoundException when it doesn't exist, IOException when it can't be read. */
	public void open(Context context, String filename) throws IOException {
		// A cancel made before open is replaced here; only a cancel during the read counts.
		state = TaskState.RUNNING;
		try {
			FileInputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				// Stops at end of stream or after the first read that follows a cancel; the
				// partial bytes are dropped.
				while ((n = in.read(buffer)) > 0 && !isCancelled()) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// Returns without an exception: json stays unset and the state stays CANCELLED.
			if (isCancelled()) {
				return;
			}
			// Decoded as UTF-8, the charset save writes with.
			json = new JSONObject(bytes.toString("UTF-8"));
			// A missing or non-numeric timestamp throws JSONException, rethrown below as
			// IOException.
			timestamp = json.getLong("timestamp");
			// A cancel during parsing keeps CANCELLED rather than being overwritten with FINISHED.
			if (!isCancelled()) {
				state = TaskState.FINISHED;
			}
		} catch (JSONException e) {
			// FAILED is set before rethrowing, so hasFailed is true for any caller that catches
			// the exception.
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** The playlist of the opened file. */
	public Playlist getPlaylist(Context context) throws IOException {
		try {
			// Requires a successful open first; json is null otherwise.
			JSONObject p = json.getJSONObject("playlist");
			JSONArray items = p.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject t = items.getJSONObject(i);
				tracks.add(new AudioItem(t.getString("uri"), t.optString("title"),
						t.optString("description"), t.optString("type")));
			}
			// org.json's put drops a key whose value is null, so a null id or owner is missing
			// from the file. The null fallback here brings it back as null.
			return new PlaylistExpander(p.optString("id", null))
					.setTracks(tracks)
					.setSource(PlaylistSource.valueOf(p.getString("source")))
					.setPlaylistMode(PlaylistMode.valueOf(p.getString("playlistMode")))
					.setRepeatMode(RepeatMode.valueOf(p.getString("repeatMode")))
					.setOwner(p.optString("owner", null))
					.build();
		} catch (JSONException | IllegalArgumentException e) {
			// An unknown source, mode or repeat name from valueOf is reported as IOException, like
			// malformed JSON.
			throw new IOException(e);
		}
	}

	/** Writes the playlist given to the constructor, stamped with the time now. */
	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				items.put(new JSONObject()
						.put("uri", item.getUri())
						.put("title", item.getTitle())
						.put("description", item.getDescription())
						.put("type", item.getType()));
			}
			JSONObject p = new JSONObject()
					.put("id", playlist.getId())
					.put("source", playlist.getSource().name())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("owner", playlist.getOwner())
					.put("tracks", items);
			String text = new JSONObject()
					.put("timestamp", System.currentTimeMillis())
					.put("playlist", p)
					.toString();
			// The file is opened only after the whole text is built, so a JSONException leaves the
			// old file untouched.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
