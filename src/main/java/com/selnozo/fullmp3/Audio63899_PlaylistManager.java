/*
 * Queues playlist LOAD, EXPAND and SAVE requests onto one IntentService worker thread and
 * announces each result with a broadcast whose action names this class. LOAD opens a saved file
 * through PlaylistFile and rejects it when it is older than the requested age. EXPAND appends
 * tracks from four string-array resources to the current playlist through PlaylistExpander, and
 * SAVE writes the current playlist to a file. Results pass through the static current playlist,
 * which is set before the success broadcast so receivers can fetch it. Status changes are
 * persisted in this class's own preferences file and read back by static queries, while a CANCEL
 * intent is acted on as it arrives in onStartCommand.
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

public class Audio63899_PlaylistManager extends IntentService {

    /**
     * Static, so it is kept between service instances for as long as the process lives. SAVE and
     * EXPAND take it as input, and a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the value persisted by setStatus. broadcastError, the PLAYLIST_NOT_LOADED broadcast
     * and onDestroy read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The most recent PlaylistFile, for either a load or a save. It is volatile because
     * onStartCommand and onDestroy read it on the main thread while the worker thread assigns it.
     */
    private volatile PlaylistFile store;
    /**
     * The expander of the latest EXPAND, which CANCEL or onDestroy can cancel.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset here. After it is set, every later LOAD or EXPAND on this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audio63899_PlaylistManager() {
        super("Audio63899_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Opens filename and returns its playlist only when the read completes and the file's
     * timestamp falls within maxAge. A failed read sets ERROR_LOADING here. A cancelled read
     * returns null and leaves the status unchanged, and the caller's cancel check then sets
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        store = new PlaylistFile();

        if (store != null) {

            try {
                // Sampled before open, so the measured age does not include the time the read
                // takes.
                long now = System.currentTimeMillis();
                store.open(this, filename);

                if (store.isCancelled() || store.hasFailed()) {
                    if (store.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // Example: with maxAge 86,400,000 ms, a file written 3,600,000 ms ago is FRESH and
                // its playlist is built. A file written 90,000,000 ms ago is STALE, and null is
                // returned.
                long playlistAge = now - store.timestamp;

                // A maxAge of zero or less skips the check. A negative age means the stored
                // timestamp is ahead of the clock, and that also counts as stale.
                if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it is caught first to report
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Static, so other components can check progress through their own Context. Returns UNKNOWN
     * before the first setStatus; valueOf throws IllegalArgumentException if the stored string
     * names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.selnozo.fullmp3.Audio63899.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            readStatus = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    /**
     * Package-visible, so other code can set the playlist that the next SAVE or EXPAND starts
     * from.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }
    /**
     * Shared by SAVE and by EXPAND with saveAfterExpanding. A null playlist or a null or empty
     * filename is rejected without touching store; otherwise the playlist is written through a new
     * PlaylistFile. A rejection or an IOException ends in ERROR_SAVING and an ERROR broadcast, and
     * success ends in SAVED and PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        boolean error = false;

        if (aPlaylist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(aPlaylist);
        }

        if (!error && store != null) {
            try {
                store.save(this, filename);
            } catch (IOException e) {
                error = true;
                e.printStackTrace();
            }

        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVED);

            Intent broadcastIntent;

            broadcastIntent = new Intent();
            broadcastIntent.setAction(
                    "com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Every state change goes through here, which keeps the field and the persisted STATUS entry
     * equal. commit is synchronous, so the value is stored before the request's next step runs.
     * The preferences name must match readStatus.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        SharedPreferences prefs =
                getSharedPreferences("com.selnozo.fullmp3.Audio63899.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the failure status before calling.
     * Null arguments leave their extras out.
     */
    private void broadcastError(String filename, String playlistID) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These three queries read only the persisted status, so they work from any Context without a
     * reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        if (readStatus == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True while a LOAD or an EXPAND is in progress, the two requests that can replace the current
     * playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        if (readStatus == PlaylistStatus.LOADING ||
                readStatus == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SAVING or EXPANDING; an EXPAND can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        if (readStatus == PlaylistStatus.SAVING ||
                readStatus == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running PlaylistFile is marked CANCELLED unless the status is SAVING, which
        // leaves a write in progress untouched. A pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Remains null unless a LOAD or EXPAND yields a playlist, and that decides whether a
        // success broadcast or a failure broadcast is sent.
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.LOAD".equals(action)) {

                // Stored before any check, so a status query made during the read sees LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.
                        getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                // When the caller sends no age limit, DateUtils.DAY_IN_MILLIS, 86,400,000 ms, is
                // used.
                long maxAge = intent.
                        getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    playlist = loadPlaylist(filename, maxAge);

                    Intent broadcastIntent;

                    // The flag and the cancelled store or expander all come from CANCEL. Any of
                    // them turns the result into CANCELLED_LOADING and discards a loaded playlist.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The STATUS extra carries loadPlaylist's reason: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        if (playlist == null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Publishing before sendBroadcast means receivers calling
                                // getCurrentPlaylist see the loaded playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
            } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist basePlaylist = getCurrentPlaylist();

                // With no current playlist there is nothing to expand, so the request ends with
                // ERROR_EXPANDING and an ERROR broadcast that has no filename or id.
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistID = basePlaylist.getId();

                    // All four IDs are required. The default 0 is not a valid resource ID, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResID = intent.
                            getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.
                            getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.
                            getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.
                            getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.
                            getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;

                    // A null filename passes this test; if SAVE_AFTER_EXPANDING is set,
                    // savePlaylist then fails with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding =
                                intent.getBooleanExtra(
                                        "com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        // Ends the request here, so a cancelled EXPAND sends exactly one ERROR
                        // broadcast and never builds.
                        return;
                    } else {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander receives only the id. It copies the tracks, source,
                            // playlist mode, repeat mode and owner of the base playlist, adds the
                            // resource-array tracks, and build returns the new playlist.
                            expander = new PlaylistExpander(basePlaylist.getId());

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResID);
                                final String[] titles = resources.getStringArray(titlesResID);
                                final String[] descriptions = resources.getStringArray(descriptionsResID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResID);

                                playlist =
                                        expander.setTracks(basePlaylist.getTracks()).
                                                setSource(basePlaylist.getSource()).
                                                setPlaylistMode(basePlaylist.getPlaylistMode()).
                                                setRepeatMode(basePlaylist.getRepeatMode()).
                                                setOwner(basePlaylist.getOwner()).
                                                addTracks(files, titles, descriptions, trackTypes).
                                                build();
                            }
                        }
                    }

                    Intent broadcastIntent;

                    // A CANCEL that came before this request has ended it above; one that comes
                    // during the build is seen through the expander.
                    if ((expander != null && expander.isCancelled())) {        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        // A null result means build returned null or getResources returned null,
                        // and the request ends with ERROR_EXPANDING.
                        if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        } else {
                            // EXPANDED is set, then the new playlist becomes current before
                            // PLAYLIST_EXPANDED is sent with its id. The optional save comes last,
                            // so a failed save still leaves the expanded playlist current.
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                }
            } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.SAVE".equals(action)) {

                // Set before the playlist and filename are checked; savePlaylist replaces it with
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist basePlaylist = getCurrentPlaylist();

                String filename = intent.
                        getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");

                savePlaylist(basePlaylist, filename);
            } else if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives and before IntentService queues it, so a
     * CANCEL reaches a request already running on the worker thread. The CANCEL intent is then
     * queued as well.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
