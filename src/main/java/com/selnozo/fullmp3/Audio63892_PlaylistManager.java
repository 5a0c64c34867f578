package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading a "core" playlist from a local file and expanding it
 * by adding additional tracks from string array resources. Results are returned to
 * the main app by Broadcast Intent. Expanded playlist data may optionally be saved out to a file.
 *
 * The methods <code>getCurrentPlaylist()</code>, <code>setCurrentPlaylist()</code> and
 * <code>getStatus()</code> may be used by other components to access class data.
 *
 * <p>
 * Communications from callers of this service is by <code>Intent</code>. Caller specifies
 * the desired action using the <code>Action</code> component of their <code>Intent</code>:
 *
 * <ul>
 * <li>"..LOAD" to load a named file containing data defining a "core" playlist.</li>
 * <li>"..EXPAND" to expand the current playlist by adding additional tracks to it.</li>
 * <li>"..SAVE" to save the current playlist to a named file.</li>
 * <li>"..CANCEL" to cancel current operation (*ING).</li>
 * </ul>
 * If the action is <code>"..LOAD"</code> then the caller also specifies the name of the
 * file to load - stored as <code>String</code> data in the intent.<br>
 * When loading is performed the maximum age of the file - after which the data is considered
 * to be "stale" and will not be loaded - is also provided. This age is specified in milliseconds and
 * the default is 86400000 (24 hours).<br>
 * If the action is <code>"..EXPAND"</code> then the <code>Intent</code> is to contain 4 integers
 * with the res id values of the 4 string arrays to be added in order to "expand" the playlist.<br>
 * If the action is <code>"..SAVE"</code> then the caller also specifies the name of the
 * file to save to - stored as <code>String</code> data in the intent.
 *
 * Communications from this service to other components is by Broadcast Intent.
 *
 */
public class Audio63892_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread in onHandleIntent and read on the main thread in onDestroy, so
     * it is volatile. It also feeds the STATUS extra of every error and not-loaded broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save. onStartCommand and onDestroy reach the running read or
     * write through this field to mark it CANCELLED.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so each later LOAD or
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance and is shared with components using
     * getCurrentPlaylist and setCurrentPlaylist. It is replaced only after a successful load or
     * expand.
     */
    private static Playlist currentPlaylist;

    public Audio63892_PlaylistManager() {
        // IntentService uses this name for its single worker thread. Intents are handled one at a
        // time, in arrival order.
        super(Audio63892_PlaylistManager.class.getSimpleName());
    }

    /**
     * Get the current playlist.
     *
     * @return <code>Playlist</code> The current main playlist or null if not yet created.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Load playlist data from a named file.
     *
     * @param filename The name of the file from which to load.
     * @param maxAge The maximum age at which loading will be attempted rather than deemed stale.
     * @return The loaded <code>Playlist</code> or null if it was not loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        this.playlistFile = new PlaylistFile();
        if (this.playlistFile != null) {
            long currentAge;
            try {
                // The clock is read before the file is read, so the time spent reading does not
                // count toward the file's age.
                long now = System.currentTimeMillis();
                this.playlistFile.read(this, filename);
                // A cancelled or failed read leaves the status as set by the caller, normally
                // LOADING, and returns null.
                if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
                    /* Cancelled or failed */
                } else {
                    currentAge = now - this.playlistFile.timestamp;
                    // A maxAge of zero or less turns the staleness check off. A timestamp in the
                    // future gives a negative age and counts as STALE. For example, with maxAge
                    // 86400000 and a file written 90000000 ms ago, the age exceeds the limit, so
                    // nothing is loaded.
                    if ((maxAge <= 0) || ((currentAge >= 0) && (currentAge <= maxAge))) {
                        result = this.playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, separate from other read errors, so
                // receivers of the not-loaded broadcast can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Retrieve the last known status of the manager.
     * This is stored persistently and should be correct "most" of the time.
     *
     * @param contextWrapper The <code>ContextWrapper</code> used to read the stored status.
     * @return The last known status or <code>PlaylistStatus.UNKNOWN</code> if not stored.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Other components read this static method with their own context, so the status is shared
        // through private preferences rather than through the instance field.
        SharedPreferences preferences = contextWrapper.getSharedPreferences(SharedPreflix, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(SharedKeyStatus)) {
                // valueOf throws IllegalArgumentException if the stored text is not a
                // PlaylistStatus constant name.
                result = PlaylistStatus.valueOf(preferences.getString(SharedKeyStatus, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Set the current playlist. This may be used by other components which are maintaining
     * a playlist separate<br>
     * to this component's original copy.
     *
     * @param currentPlaylist The playlist to set as current.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio63892_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Save a specified playlist to a named file.
     *
     * @param playlist The playlist to be saved.
     * @param newFilename The name of the file to be saved to.
     */
    private void savePlaylist(Playlist playlist, String newFilename) {
        // A null or empty name, or no playlist, gives ERROR_SAVING and an error broadcast without
        // touching any file.
        if ((playlist != null) && (newFilename != null) && !"".equals(newFilename)) {
            // SAVING must be in place before the write, because onDestroy skips cancelling the
            // file while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistFile(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.write(this, newFilename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    // The SAVED status is stored before this broadcast, so a receiver calling
                    // getStatus sees SAVED.
                    intent.setAction(BroadcastPlaylistSaved);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(ExtrapreflixFilename, newFilename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(newFilename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(newFilename, null);
        }
    }

    /**
     * Set the current status of the manager and store it persistently.
     *
     * @param status The status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field must be updated before any broadcast, because broadcastError and the
        // not-loaded intent copy this.status.name().
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(SharedPreflix, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(SharedKeyStatus, status.name());
                // commit writes synchronously, so the new status is visible to getStatus callers
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Report an error by sending a Broadcast.
     *
     * @param filename The name of the file being loaded or saved, or null if n/a.
     * @param playlistId The ID of the playlist concerned or null if n/a.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BroadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set an error or cancelled status just before calling this method, and that
        // status is what receivers get.
        intent.putExtra(ExtrapreflixStatus, this.status.name());
        if (filename != null) {
            intent.putExtra(ExtrapreflixFilename, filename);
        }
        if (playlistId != null) {
            intent.putExtra(ExtraPreflixPlaylistId, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Get whether the manager is currently expanding a playlist.
     *
     * @param contextWrapper The <code>ContextWrapper</code> used to read the stored status.
     * @return true if currently expanding, otherwise false.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper).equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Get whether the manager is currently loading or expanding a playlist.
     *
     * @param contextWrapper The <code>ContextWrapper</code> used to read the stored status.
     * @return true if currently loading or expanding, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status.equals(PlaylistStatus.LOADING) || status.equals(PlaylistStatus.EXPANDING);
    }

    /**
     * Get whether the manager is currently saving or expanding a playlist.
     *
     * @param contextWrapper The <code>ContextWrapper</code> used to read the stored status.
     * @return true if currently saving or expanding, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status.equals(PlaylistStatus.SAVING) || status.equals(PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish when the service is destroyed. A load in progress
        // is marked CANCELLED.
        if (!this.status.equals(PlaylistStatus.SAVING)) {
            if (this.playlistFile != null) {
                if (this.playlistFile.isRunning() || this.playlistFile.isPending()) {
                    this.playlistFile.state = PlaylistFileState.CANCELLED;
                }
            }
        }
        if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
            // The expander is cancelled only while it is running or pending, so a finished expand
            // is not marked cancelled after the fact.
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ActionLoad.equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(ExtrapreflixFilename);
                long maxAge = intent.getLongExtra(ExtrapreflixMaxAgeMillis, DefaultMaxAgeMillis);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading returns, because the CANCEL intent is
                    // seen on the main thread while the load runs on the worker thread. An
                    // expander cancelled by an earlier request also makes this load count as
                    // cancelled.
                    if (this.cancelled ||
                            ((this.playlistFile != null) && this.playlistFile.isCancelled()) ||
                            ((this.expander != null) && this.expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentLoaded = new Intent();
                            intentLoaded.setAction(BroadcastPlaylistLoaded);
                            intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist get the new one.
                            currentPlaylist = playlist;
                            intentLoaded.putExtra(ExtrapreflixFilename, filename);
                            sendBroadcast(intentLoaded);
                        }
                    } else {
                        Intent intentNotLoaded = new Intent();
                        intentNotLoaded.setAction(BroadcastPlaylistNotLoaded);
                        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left, for example STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING after a failed read.
                        intentNotLoaded.putExtra(ExtrapreflixStatus, this.status.name());
                        intentNotLoaded.putExtra(ExtrapreflixFilename, filename);
                        sendBroadcast(intentNotLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ActionExpand.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A snapshot of the static playlist is taken, so a setCurrentPlaylist call during
                // expansion does not change the source tracks.
                Playlist oldPlaylist = currentPlaylist, expandedPlaylist = null;
                if (oldPlaylist != null) {
                    String oldPlaylistId = oldPlaylist.getId();
                    // A missing extra gives resource id 0, and getStringArray then throws
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(ExtrapreflixFilesResId, 0);
                    final int titlesResId = intent.getIntExtra(ExtraPreflixTitlesResId, 0);
                    final int descriptionsResId = intent.getIntExtra(ExtraPreflixDescriptionsResId, 0);
                    final int trackTypesResId = intent.getIntExtra(ExtrapreflixTrackTypesResId, 0);
                    final String filename = intent.getStringExtra(ExtrapreflixFilename);
                    // "".equals(null) is false, so a null filename with the flag set still reaches
                    // savePlaylist, which then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SaveAfterExpanding, false);
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    } else if (getResources() != null) {
                        // The playlist keeps the old id and title. The existing tracks, category,
                        // description and last-modified value are copied over before the new
                        // tracks are added.
                        this.expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
                        if (this.expander != null) {
                            String[] files = getResources().getStringArray(filesResId);
                            String[] titles = getResources().getStringArray(titlesResId);
                            String[] descs = getResources().getStringArray(descriptionsResId);
                            String[] types = getResources().getStringArray(trackTypesResId);
                            expandedPlaylist = this.expander
                                    .withTracks(oldPlaylist.getTracks())
                                    .withCategory(oldPlaylist.getCategory())
                                    .withDescription(oldPlaylist.getDescription())
                                    .withLastModified(oldPlaylist.getLastModified())
                                    .addTracks(files, titles, descs, types)
                                    .build()
                                    ;
                        }
                    }
                    // Checked after build, since a CANCEL that arrives during expansion reaches
                    // the expander from the main thread.
                    if (this.cancelled || ((this.expander != null) && this.expander.isCancelled())) {
                        if (!this.status.equals(PlaylistStatus.CANCELLED_EXPANDING)) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(BroadcastPlaylistExpanded);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // see the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            intent2.putExtra(ExtraPreflixPlaylistId, expandedPlaylist.getId());
                            sendBroadcast(intent2);
                        }
                        if (saveAfterExpanding) {
                            // The save happens after the expanded broadcast, so receivers hear of
                            // EXPANDED before SAVED or the save error.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ActionSave.equals(action)) {
                // The save branch leaves SAVING stored before the filename is checked, so
                // onDestroy does not cancel the write.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(ExtrapreflixFilename);
                savePlaylist(currentPlaylist, filename);
            } else if (ActionCancel.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ActionCancel.equals(intent.getAction())) {
            // This runs on the main thread while onHandleIntent may be busy on the worker thread.
            // The volatile flags let the worker see the cancel.
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = PlaylistFileState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // The CANCEL intent is still passed to super and queued. onHandleIntent ignores it
            // when it comes up.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** The Action code for the LOAD operation */
    static final String ActionLoad = "com.selnozo.fullmp3.Audio63892.PlaylistManager.action.LOAD";

    /** The Action code for the EXPAND operation */
    static final String ActionExpand = "com.selnozo.fullmp3.Audio63892.PlaylistManager.action.EXPAND";

    /** The Action code for the SAVE operation */
    static final String ActionSave = "com.selnozo.fullmp3.Audio63892.PlaylistManager.action.SAVE";

    /** The Action code for the CANCEL operation */
    static final String ActionCancel = "com.selnozo.fullmp3.Audio63892.PlaylistManager.action.CANCEL";

    /** The Broadcast Action code to be used when the current playlist has been loaded */
    static final String BroadcastPlaylistLoaded = "com.selnozo.fullmp3.Audio63892.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** The Broadcast Action code to be used when the playlist has NOT BEEN loaded */
    static final String BroadcastPlaylistNotLoaded = "com.selnozo.fullmp3.Audio63892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** The Broadcast Action code to be used when the current playlist has been expanded */
    static final String BroadcastPlaylistExpanded = "com.selnozo.fullmp3.Audio63892.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** The Broadcast Action code to be used when the current playlist has been saved */
    static final String BroadcastPlaylistSaved = "com.selnozo.fullmp3.Audio63892.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** The Broadcast Action code to be used when an operation fails or is cancelled */
    static final String BroadcastError = "com.selnozo.fullmp3.Audio63892.PlaylistManager.broadcast.ERROR";

    /** Shared preferences file name */
    private static final String SharedPreflix = "com.selnozo.fullmp3.Audio63892.PlaylistManager";

    /** Intent Extrapreflix for file name */
    static final String ExtrapreflixFilename = "com.selnozo.fullmp3.PlaylistManager.extra.FILENAME";

    /** Intent Extrapreflix for max file age in milliseconds */
    static final String ExtrapreflixMaxAgeMillis = "com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Intent Extrapreflix for playlistId */
    static final String ExtraPreflixPlaylistId = "com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID";

    /** Intent Extrapreflix for playlist status */
    static final String ExtrapreflixStatus = "com.selnozo.fullmp3.PlaylistManager.extra.STATUS";

    /** Intent Extrapreflix for file resource ID */
    static final String ExtrapreflixFilesResId = "com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID";

    /** Intent Extrapreflix for title resource ID */
    static final String ExtraPreflixTitlesResId = "com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID";

    /** Intent Extrapreflix for description resource ID */
    static final String ExtraPreflixDescriptionsResId = "com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** Intent Extrapreflix for track type resource ID */
    static final String ExtrapreflixTrackTypesResId = "com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Intent Extrapreflix for indicating playlist save required after expanding */
    static final String SaveAfterExpanding = "com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Default maximum file age (24 hours) after which the data is considered stale */
    private static final long DefaultMaxAgeMillis = 86400000L;

    /** Shared preference Key for storing the last status */
    private static final String SharedKeyStatus = "STATUS";

}
