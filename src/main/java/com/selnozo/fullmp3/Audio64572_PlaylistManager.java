package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Gets, fills and saves playlists in background.
 */
public class Audio64572_PlaylistManager extends IntentService {

	/**
	 * Action strings are built from this prefix; intents must use the same prefix plus LOAD,
	 * EXPAND, SAVE or CANCEL to be handled here.
	 */
	private String ACTION_PREFIX = "com.selnozo.fullmp3.Audio64572.PlaylistManager.action.";
	/**
	 * Base of every broadcast action this service sends, such as PACKAGE + ".broadcast.ERROR".
	 */
	private String PACKAGE = "com.selnozo.fullmp3.Audio64572.PlaylistManager";

	
	/** The currently loaded or expanded playlist */
	private static Playlist currentPlaylist;

	/** Playlist loading or saving */
	private volatile PlaylistFile playlistStorage;

	/** Expansion of the playlist with additional data */
	private volatile PlaylistExpander playlistBuilder;
	
	/** Indicates that a request to cancel processing has been received */
	private volatile boolean cancelRequested;
	
	/** The status of the Playlist Manager */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService needs a no-argument constructor; the name passed to super labels its worker
	 * thread.
	 */
	public Audio64572_PlaylistManager() {
		super("Audio64572_PlaylistManager");
	}
	
	/**
	 * Gets the currently loaded or expanded playlist.
	 * @return Currently loaded or expanded playlist, null if none is loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a stored playlist.
	 * Handles all I/O exceptions involved.
	 * @param filename The name of the file to load the playlist from.
	 * @param max_age_in_millisecs The maximum age of the stored playlist data in milliseconds.
	 * @return The loaded and processed playlist, or null if failed.
	 */
	private Playlist loadPlaylist(String filename, long max_age_in_millisecs) {
		// Stays null unless the stored data loads, is not cancelled, has not failed and is fresh
		// enough.
		Playlist playlist = null;
		playlistStorage = new PlaylistFile();
		if (playlistStorage != null) {
			try {
				// The time is read before the load, so a slow load does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				playlistStorage.open(this, filename);
				if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
					long age = now - playlistStorage.timestamp;
					// A max age of zero or less turns the age check off. A negative age means the
					// stored timestamp is in the future, which also counts as stale. With the
					// default 86400000 ms (24 h), data saved 25 hours ago is stale.
					if (max_age_in_millisecs > 0 && (age < 0 || age > max_age_in_millisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStorage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is a status of its own and is not logged as an error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Retrieves the status of the Playlist Manager from the shared preferences.
	 * @param context The context for the <code>ContextWrapper.getSharedPreferences</code> call.
	 * @return The status of the Playlist Manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
			.getSharedPreferences(
				"com.selnozo.fullmp3.Audio64572.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not a constant of
			// PlaylistStatus.
			status = PlaylistStatus.valueOf(
				prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
		return status;
	}
	
	/**
	 * Sets the current playlist to the given playlist.
	 * @param playlist The playlist to set the current playlist to.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio64572_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to storage.
	 * @param playlist The playlist to save.
	 * @param filename A new or existing filename for the playlist.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Empty or null input reports ERROR_SAVING without touching storage.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStorage = new PlaylistFile(playlist);
		if (playlistStorage == null) {
			return;
		}
		try {
			playlistStorage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			// Listeners get the filename so they can match the save to their request.
			intent.setAction(PACKAGE + ".broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets and stores the status of the Playlist Manager in shared preferences.
	 * @param status The new status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set before the preference is written, so broadcastError reports the newest
		// status even if the write does not happen.
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(
			"com.selnozo.fullmp3.Audio64572.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so a readStatus in another component sees the new
				// value right after this returns.
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts playlist error information.
	 * @param filename The filename of the playlist to report on.
	 * @param id The id of the playlist to report on.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(PACKAGE + ".broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers read the reason from the current status field, so setStatus must run before
		// this call.
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
		if (id != null)
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(intent);
	}
	
	/**
	 * Indicates that the playlist manager is currently expanding a playlist.
	 * @param context The context for the <code>ContextWrapper.getSharedPreferences</code> call.
	 * @return True if the playlist manager is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// The status comes from shared preferences, not from a running instance, so it keeps its
		// last value after the service stops.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Indicates that the playlist manager is currently loading or expanding a playlist.
	 * @return True if the playlist manager is loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates that the playlist manager is currently saving or expanding a playlist.
	 * @param context The context for the <code>ContextWrapper.getSharedPreferences</code> call.
	 * @return True if the playlist manager is saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	// METHODS OF LIFECYCLE EVENTS

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save is not cancelled on destroy, so a file being written is allowed to finish.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
				playlistStorage.state = TaskState.CANCELLED;
			}
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Actual implementation of tasks, in background.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent can arrive when the system restarts the service; it is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if ((ACTION_PREFIX + "LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
				// If the caller gives no max age, 24 hours is used; pass 0 or less to accept data
				// of any age.
				final long max_age_in_millisecs = intent.getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// This blocks the worker thread; a CANCEL intent may arrive meanwhile through
				// onStartCommand.
				Playlist playlist = loadPlaylist(filename, max_age_in_millisecs);
				// In case cancellation was requested while a blocking
				// process was running, dismiss the results of this operation.
				if (cancelRequested || 
					(playlistStorage != null && 
					 playlistStorage.isCancelled()) ||
					(playlistBuilder != null && 
					 playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// On success the loaded playlist replaces the shared current playlist before
				// listeners are told.
				if (playlist != null) {
					if (playlist != null) {
						Intent playlistIntent = new Intent();
						playlistIntent.setAction(PACKAGE + ".broadcast.PLAYLIST_LOADED");
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						playlistIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(playlistIntent);
					}
				}
				else {
					// STALE, NOT_FOUND and ERROR_LOADING all end here, with the status extra
					// telling them apart.
					Intent playlistIntent = new Intent();
					playlistIntent.setAction(PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED");
					playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
					playlistIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(playlistIntent);
				}
			}
			else if ((ACTION_PREFIX + "EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist from an earlier LOAD, or one set through
				// setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String id = playlist.getId();
				// A resource id of 0 is the default when the extra is absent; getStringArray then
				// throws Resources.NotFoundException.
				int files_res_id = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
				int titles_res_id = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptions_res_id = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int track_types_res_id = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
				// A null filename passes this check, so it is turned down later by savePlaylist
				// with ERROR_SAVING.
				boolean save = (!"".equals(filename)) && intent.getBooleanExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				// In case cancellation was requested prior to this
				// operation, dismiss the results of this operation.
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					// The cancelled status is already reported, so the request ends here.
					return;
				}
				// Expand the playlist object with additional information
				if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The builder is kept in a field so onStartCommand and onDestroy can
						// cancel it.
						playlistBuilder = new PlaylistExpander(playlist.getId());
						if (playlistBuilder != null) {
							String[] files = resources.getStringArray(files_res_id);
							String[] titles = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(descriptions_res_id);
							String[] trackTypes = resources.getStringArray(track_types_res_id);
							
							playlist = playlistBuilder
								.setTracks(playlist.getTracks())
								.setSource(playlist.getSource())
								.setPlaylistMode(playlist.getPlaylistMode())
								.setRepeatMode(playlist.getRepeatMode())
								.setOwner(playlist.getOwner())
								.addTracks(files, titles, descriptions, trackTypes)
								.build()
								;
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
				}
				// In case cancellation was requested while a blocking
				// process was running, dismiss the results of this operation.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				// Only a fully built playlist replaces the current one; on failure the old one
				// stays.
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent playlistIntent = new Intent();
						playlistIntent.setAction(PACKAGE + ".broadcast.PLAYLIST_EXPANDED");
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						playlistIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(playlistIntent);
					}
					// Saving runs only after the EXPANDED broadcast, so listeners learn of the
					// expansion even if the save fails.
					if (save) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			}
			else if ((ACTION_PREFIX + "SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
				// The current playlist is saved; a null playlist gives ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ((ACTION_PREFIX + "CANCEL").equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Intercepts the start command so we can see a cancellation request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may still be blocking, so a
		// cancel has to be seen here instead of waiting in the queue.
		if (intent != null && (ACTION_PREFIX + "CANCEL").equals(intent.getAction())) {
			// The flag is never cleared, so later intents given to this instance are also
			// cancelled.
			cancelRequested = true;
			if (playlistStorage != null) {
				playlistStorage.state = TaskState.CANCELLED;	
			}
			if (playlistBuilder != null) {
				playlistBuilder.cancel();
			}
			// stopSelf ends the service after the running work; onDestroy cancels any work still
			// pending.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
