/*
 * Runs playlist work on a background queue: it loads a playlist file, expands the in-memory
 * playlist with tracks taken from string-array resources, and saves it back to a file. Requests
 * arrive as intents that onHandleIntent handles one at a time, and each outcome is announced by a
 * broadcast carrying the file name, the playlist id or the status. The current playlist lives in a
 * static field that the load, expand and save handlers share with other code through the static
 * accessors. Every status change is also committed to shared preferences, so the static busy
 * checks can be answered from any ContextWrapper. A cancel intent is intercepted in
 * onStartCommand, which flags the running tasks and stops the service.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio76563_PlaylistManager extends IntentService {
    // Intent Actions
    private static final String ACTION_LOAD = "com.selnozo.fullmp3.Audio76563.PlaylistManager.action.LOAD";
    /**
     * Acted on in onStartCommand, on the main thread, rather than in the queue, so it can reach a
     * task the worker thread is still running.
     */
    private static final String ACTION_CANCEL = "com.selnozo.fullmp3.Audio76563.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.selnozo.fullmp3.Audio76563.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.selnozo.fullmp3.Audio76563.PlaylistManager.action.SAVE";

    // Broadcast Actions
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent for a missing, stale or unreadable file; EXTRA_STATUS tells receivers which of these it
     * was.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Shared by load, expand and save failures and by cancellations; the filename or playlist id
     * extra identifies which request it answers.
     */
    private static final String BROADCAST_ERROR =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager.broadcast.ERROR";

    // Extra Data
    private static final String EXTRA_FILENAME =
            "com.selnozo.fullmp3.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Public because callers building an expand intent must supply these four resource ids; each
     * defaults to 0 when absent.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.selnozo.fullmp3.PlaylistManager.extra.STATUS";
    /**
     * Preference file holding the last status name under PREF_STATUS, written by setStatus and
     * read by readStatus.
     */
    private static final String PREFS_NAME =
            "com.selnozo.fullmp3.Audio76563.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onHandleIntent assigns these on the worker thread while onStartCommand and
     * onDestroy read them on the main thread to cancel work.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;
    /**
     * Only a cancel intent sets this, and once set it holds for every later request handled by
     * this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives the service instance: it is the input to EXPAND and SAVE, and it is
     * replaced after a successful load or expansion.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file read ends without cancellation or failure and the
     * file is young enough; otherwise it returns null and leaves the reason in status. A cancelled
     * read leaves status unchanged, so the caller must check storage.isCancelled() itself.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Ignore last modification time
                    if (maxAgeMillis <= 0) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Check last modification time of file
                        long fileAge = currentTime - storage.lastModified;
                        if ((fileAge >= 0) && (fileAge <= maxAgeMillis)) {
                            // Playlist file was saved recently, so load it
                            playlist = storage.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            // Playlist file is older than the allowed age
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // File doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // Reached only for IOExceptions other than FileNotFoundException; that subclass is
                // taken by the earlier catch and reported as NOT_FOUND.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last committed by setStatus, so it works from any context without a running
     * service, and gives UNKNOWN when nothing was ever stored. The stored text must be a
     * PlaylistStatus constant name, because valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file and broadcasts SAVED with the file name. It sets
     * ERROR_SAVING and broadcasts an error when the playlist is null, the name is null or empty,
     * or the write throws. SAVING is set before writing so that onDestroy leaves this write alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.write(this, filename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            // Broadcast that the playlist was saved
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory copy used by broadcasts and onDestroy, and commits the name
     * synchronously so readStatus in another component sees it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The error intent always carries the current status name; the filename and playlist id are
     * added only when non-null, so receivers must allow either one to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks reflect whatever status was last committed, not whether the service is actually
     * running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return ((s == PlaylistStatus.LOADING) ||
                (s == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return ((s == PlaylistStatus.SAVING) ||
                (s == PlaylistStatus.EXPANDING));
    }

    /**
     * IntentService needs a name for its worker thread.
     */
    public Audio76563_PlaylistManager() {
        super("Audio76563_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel the storage task while it is saving
        if ((status != PlaylistStatus.SAVING) &&
            (storage != null) && (storage.isPending() || storage.isRunning()))
        {
            // Marks a pending or running load as cancelled, and below cancels a running expansion,
            // so work still under way stops with the service; a save is exempt so it can finish.
            storage.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so load, expand and save never
     * overlap each other; only a cancel arrives concurrently, through onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status stays LOADING for the whole read, and isLoadingOrExpanding reports that
                // to other components.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. A value of zero or
                // less turns off the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the null result, because a cancelled read
                    // also returns null and must be reported as CANCELLED_LOADING rather than as
                    // not loaded.
                    if (cancelled ||
                        (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Broadcast that the playlist was not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Broadcast that the playlist was loaded
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared current playlist before the
                            // broadcast is sent, so a receiver can fetch it with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A missing or empty file name fails at once, without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist playlist = null;
                // Expansion works from the playlist already loaded; with none, it ends in
                // ERROR_EXPANDING and the error carries no id.
                final Playlist unexpanded = currentPlaylist;
                if (unexpanded != null) {
                    playlistId = unexpanded.getId();
                    // Each id defaults to 0 when absent, but all four must name string arrays,
                    // since getStringArray throws Resources.NotFoundException for an unknown id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the flag set and a file name other than the
                    // empty string; a null name passes this test and then fails in savePlaylist as
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpanded.getId());
                    } else if (unexpanded != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(unexpanded.getId(), unexpanded.getName());
                            if (expander != null) {
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);
                                // Builds the expanded playlist from the existing tracks with their
                                // title, description and track-type data, followed by the four
                                // resource arrays, under the original id and name.
                                playlist = expander.start(unexpanded.getTracks()).add(unexpanded.getTitle())
                                        .add(unexpanded.getDescription()).add(unexpanded.getTrackTypes())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled expansion is never broadcast as
                    // expanded or saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that the playlist was expanded
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist before broadcasting and before the
                            // optional save, which writes this same expanded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Save playlist to file
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever playlist is current, which may be null; in that case
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Currently handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a cancel take effect while
     * onHandleIntent is busy. It sets the flag, marks the file task and the expander cancelled,
     * and stops the service. The cancel intent is still passed to super.onStartCommand, and
     * onHandleIntent ignores it when it comes through the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
