/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast that carries CATEGORY_DEFAULT. The latest loaded or
 * expanded playlist is kept in a static field that outlives the service instance. ACTION_SAVE,
 * ACTION_EXPAND and the package-level accessors all read it back from there. Every status change
 * is also written synchronously to a private SharedPreferences file, so other components can ask
 * through the static query methods whether work is in progress without a service instance.
 * Cancellation arrives through onStartCommand on the main thread, which flags the running job and
 * then stops the service.
 */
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

public class Audio63273_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD = "com.selnozo.fullmp3.Audio63273.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.selnozo.fullmp3.Audio63273.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.selnozo.fullmp3.Audio63273.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.selnozo.fullmp3.Audio63273.PlaylistManager.action.CANCEL";

    /**
     * Receivers must match these actions together with CATEGORY_DEFAULT, which every broadcast
     * here adds; NOT_LOADED and ERROR also carry the PlaylistStatus name under EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.selnozo.fullmp3.Audio63273.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.selnozo.fullmp3.Audio63273.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.selnozo.fullmp3.Audio63273.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.selnozo.fullmp3.Audio63273.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.selnozo.fullmp3.Audio63273.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.selnozo.fullmp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.selnozo.fullmp3.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file that holds the persisted status under STATUS_KEY; its name includes this
     * class's own segment, so this class's status is stored apart.
     */
    private static final String SHARED_PREFS = "com.selnozo.fullmp3.Audio63273.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread; it
     * mirrors the last value passed to setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist survives the service being destroyed between requests; it is replaced
     * only after a successful load or expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistFile fileStore;
    private volatile PlaylistExpander expander;
    /**
     * Set only by onStartCommand for ACTION_CANCEL and never cleared, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio63273_PlaylistManager() {
        super("Audio63273_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file store is left running while the status is SAVING, so teardown cancels only a
        // load; a pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order, so load, expand and
     * save never overlap within this instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a saved playlist more than one day old counts as stale; zero
                // or a negative value turns the age check off in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename skips the file store entirely and ends in
                // ERROR_LOADING; the error broadcast then lacks a filename extra when the name was
                // null.
                if (playlistFilename != null && !("").equals(playlistFilename)) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // A cancel that arrived while loading wins over any result: the loaded
                    // playlist is discarded and currentPlaylist keeps its old value.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (isNewPlaylistParsed(playlist)) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist sees the new one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(broadcast);
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here status holds whatever loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, still LOADING if the store reported cancelled or
                            // failed after open, or FRESH if reading returned null.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the playlist published by an earlier load or
                // expand; with none, the request fails with ERROR_EXPANDING and no id.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistID = sourcePlaylist.getId();
                    // Each id must name a string-array resource: Resources.getStringArray throws
                    // Resources.NotFoundException for an unknown id, and 0 is never a valid
                    // resource id, so callers must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off here; a null filename passes this test,
                    // but savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!("").equals(playlistFilename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;
                    // A cancel received before this request began stops it before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else {
                        if (sourcePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is kept in the field so onStartCommand and
                                // onDestroy can cancel it while the build runs.
                                expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                                if (expander != null) {
                                    String[] filenames = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(trackTypesResId);
                                    // The result copies the source's description, artwork,
                                    // existing tracks and extras, then appends tracks built from
                                    // the four parallel resource arrays.
                                    playlist = expander.withDescription(sourcePlaylist.getDescription())
                                            .withArtwork(sourcePlaylist.getArtwork())
                                            .withTracks(sourcePlaylist.getTracks())
                                            .withExtras(sourcePlaylist.getExtras())
                                            .addTracks(filenames, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    // A cancelled expander takes precedence over a built playlist, so a cancel
                    // during the build discards its result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (isNewPlaylistParsed(playlist)) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Saving runs after the expanded broadcast, so receivers get
                        // BROADCAST_PLAYLIST_EXPANDED first, then BROADCAST_PLAYLIST_SAVED or
                        // BROADCAST_ERROR.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, playlistFilename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist was last published; if there is none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Opens the named file through a new PlaylistFile, checks its age, and reads it only when it
     * is fresh; in every other case it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                long checkTimestamp = System.currentTimeMillis();
                fileStore.open(this, playlistFilename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long playlistAge = checkTimestamp - fileStore.timestamp;
                    // Example: now 1,000,000,000 and file timestamp 913,600,000 give an age of
                    // 86,400,000 ms, exactly one day, which still counts as fresh with the
                    // default; one millisecond more is stale. A timestamp in the future gives a
                    // negative age and is also stale.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Success sets SAVED and broadcasts BROADCAST_PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and BROADCAST_ERROR.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist != null && playlistFilename != null && !("").equals(playlistFilename)) {
            // Setting SAVING before the store is replaced means onDestroy will not cancel this
            // write.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status persisted by setStatus from any context, giving UNKNOWN when nothing is
     * stored; PlaylistStatus.valueOf throws IllegalArgumentException if the stored name is not one
     * of its constants.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            readStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    /**
     * The field is set first and the preference is written with commit, which writes
     * synchronously, so a static query made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers set the failure status first; the filename and id extras
     * are added only when they are non-null.
     */
    private void broadcastError(String playlistFilename, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null)
            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
        if (playlistID != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(broadcast);
    }

    /**
     * These checks read the persisted value, not the field, so they work from any component
     * without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Only a null check: any non-null playlist counts as newly parsed.
     */
    private boolean isNewPlaylistParsed(Playlist playlist) {
        return playlist != null;
    }

    /**
     * Called on the main thread as each intent arrives, before it is queued for onHandleIntent, so
     * a cancel can reach a job that is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, so onDestroy runs and repeats the task cancellation.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
