/*
 * Runs playlist work off the main thread as an Android IntentService: each queued intent asks it
 * to load a playlist file, expand the current stub playlist from string-array resources, save the
 * current playlist, or cancel. Progress is recorded through setStatus, which keeps the status in a
 * field and also commits it to private shared preferences, so other components can poll it with
 * readStatus and the is* helpers. Results go out as broadcasts in the DEFAULT category, carrying
 * the filename, playlist id or status name. The static current playlist is shared across service
 * instances: LOAD and EXPAND replace it on success, EXPAND reads it as its stub, and SAVE writes
 * it out. CANCEL is handled in onStartCommand on the main thread, so it can flag and cancel the
 * task the worker thread is running.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63424_PlaylistManager extends IntentService {
    /**
     * Holds the task of the latest load or save and is replaced by each call of loadPlaylist and
     * savePlaylist. It is volatile because onStartCommand and onDestroy mark it cancelled from the
     * main thread while the worker thread is using it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Holds the builder from the latest EXPAND, so that a CANCEL or onDestroy can cancel it
     * mid-build. It stays null until the first expansion in this instance.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so once set, every later
     * LOAD or EXPAND handled by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast send its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it survives between service instances (an IntentService stops itself once its
     * queue is empty) and is the handoff point between callers and the worker thread.
     */
    private static Playlist currentPlaylist;

    public Audio63424_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates.
        super("Audio63424_PlaylistManager");
    }

    /**
     * Get the current playlist, regardless of status.
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Load an existing playlist file.
     * @param filename The file to load.
     * @param maxAgeMillis The maximum age (in milliseconds) of an acceptable playlist file. -1
     *                     allows any age, no matter how old. If the playlist file is older than this,
     *                     it is considered stale, and null is returned (see below).
     * @return The loaded Playlist, or null if the load was not successful (e.g., if the file did
     *         not exist or the data was bad).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null on every failure path, so the caller tells success only by a non-null result
        // and reads the reason from the status.
        Playlist playlist = null;
        // Stored in the field rather than a local, so that a CANCEL arriving on the main thread
        // can mark this load cancelled while it runs.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the age below is measured from when
                // loading began.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load sets no status here and leaves LOADING in place; onHandleIntent
                // then sees the cancelled file and reports CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // Cancelled or failed, leave playlist null.
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Any maxAgeMillis of 0 or below turns the check off, not only -1, because the
                    // test requires maxAgeMillis > 0. Example: a file stamped 25 hours ago gives
                    // 90,000,000 ms, which is more than the default 86,400,000 (one day), so it is
                    // STALE and null is returned.
                    long ageMillis = (now - playlistFile.timestamp);
                    // Age check is done with maxAgeMillis == -1 meaning no limit; they can load
                    // ancient playlists if they wish. Also, protect against the future (negative
                    // ageMillis) which probably means the device's clock is erroneous.
                    if ((maxAgeMillis > 0L) && ((ageMillis < 0L) || (ageMillis > maxAgeMillis))) {
                        // Too old or in the future, issue a warning.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file becomes a Playlist; a stale one loads but returns null
                        // with status STALE.
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise the stored name goes back
     * through valueOf, which throws IllegalArgumentException for a string that is not a constant
     * name. The preferences name and the STATUS key must match those used in setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.selnozo.fullmp3.Audio63424.PlaylistManager", 0);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * An EXPAND intent takes whatever is set here as the stub to expand, so this must be set
     * before that intent is handled.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio63424_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save a playlist in raw format.
     * @param playlist The playlist to save.
     * @param filename The filename to save the playlist under.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the save and falls through
        // to ERROR_SAVING with an ERROR broadcast.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier load task in the field, so onDestroy now sees this save.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                // An IOException here skips SAVED and the broadcast, prints the trace, and falls
                // through to ERROR_SAVING.
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast new playlist.
                Intent broadcast = new Intent();
                broadcast.setAction("com.selnozo.fullmp3.Audio63424.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
                // This return is what keeps a successful save from reaching the error reporting
                // after the if.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and commits the name synchronously to private preferences (mode 0), so a
     * readStatus call from another component made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = this.getSharedPreferences("com.selnozo.fullmp3.Audio63424.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString("STATUS", status.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must call setStatus first to record which step
     * failed. The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.selnozo.fullmp3.Audio63424.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus even when called from outside
     * the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Both LOADING and EXPANDING count as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Both SAVING and EXPANDING count as saving, so during an expansion isLoading and isSaving are
     * both true.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs when the service stops, including after stopSelf from a CANCEL. A load task that is
     * still pending or running is marked cancelled, except while the status is SAVING. The
     * expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        // Don't interrupt a save in progress.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a LOAD,
     * EXPAND and SAVE queued together run one after another against the same static current
     * playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.selnozo.fullmp3.Audio63424.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the filename is checked, so even a bad request shows LOADING until
                // ERROR_LOADING replaces it.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                // Throw out playlists that are too old to be as good as a newly-created one.
                // Protect against anything weird with a playlist built from the future that could
                // be because the device isn't running in the present (bad clock?).
                long maxAgeMillis = intent.getLongExtra(
                        "com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // The age limit above defaults to one day (86,400,000 ms) when the extra is
                // absent. A null or empty filename skips loading and reports ERROR_LOADING.
                if ((filename != null) && (!"".equals(filename))) {
                    // Do the loading and issue an event to receivers.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after the load returns, because a CANCEL can arrive mid-load; any
                    // cancellation overrides the status that loadPlaylist set and reports
                    // CANCELLED_LOADING. The expander test looks at whatever expander the last
                    // EXPAND left behind.
                    if (// Unless the operation was cancelled...
                            (!cancelled) &&
                                    // ... and neither the loader nor the expander was cancelled...
                                    (((playlistFile == null) || (!playlistFile.isCancelled())) &&
                                            ((expander == null) || (!expander.isCancelled())))) {
                        // ...send the appropriate event depending on success or failure.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.selnozo.fullmp3.Audio63424.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so
                                // receivers can fetch it with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.selnozo.fullmp3.Audio63424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.selnozo.fullmp3.Audio63424.PlaylistManager.action.EXPAND".equals(action)) {
                // Set before the stub is checked, so a missing stub still passes through EXPANDING
                // on its way to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // We load the current playlist stub and ask it to expand its data; this will
                // take a while.
                Playlist playlist = null;
                Playlist stubPlaylist = currentPlaylist;
                if (stubPlaylist != null) {
                    // The id is captured from the stub now, so the error broadcasts below can name
                    // it even when no expanded playlist is built.
                    String playlistId = stubPlaylist.getId();
                    // Data params.
                    int filesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test because "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    if ((!"".equals(filename)) &&
                            (intent.getBooleanExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                        saveAfterExpanding = true;
                    }

                    // A CANCEL handled before this intent came off the queue stops the expansion
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, stubPlaylist.getId());
                    } else if (stubPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before building, so that onStartCommand or
                            // onDestroy can cancel it while build runs.
                            expander = new PlaylistExpander(stubPlaylist.getId(), stubPlaylist.getName());
                            if (expander != null) {
                                // The stub supplies the id, name, title, description, type and
                                // creation time. Only the track arrays come from resources, passed
                                // in the order files, titles, descriptions, track types.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Fire the builder, hopefully it will do the job
                                playlist = expander.setTitle(stubPlaylist.getTitle()).
                                        setDescription(stubPlaylist.getDescription()).
                                        setType(stubPlaylist.getType()).
                                        setCreated(stubPlaylist.getCreated()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A cancel during build shows up here through the expander. Otherwise the
                    // outcome depends only on whether build returned a playlist.
                    if ((expander == null) || (!expander.isCancelled())) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.selnozo.fullmp3.Audio63424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the stub before the broadcast, so
                                // receivers and any later SAVE get the full version.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            // Saving comes after the EXPANDED broadcast, so the status moves on to
                            // SAVED or ERROR_SAVING, and receivers also get PLAYLIST_SAVED or
                            // ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no stub set there is nothing to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.selnozo.fullmp3.Audio63424.PlaylistManager.action.SAVE".equals(action)) {
                // Writes whatever the static playlist holds; if it is null, or the filename is
                // missing or empty, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME"));
            } else if ("com.selnozo.fullmp3.Audio63424.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelled in progress dialog.
                // Nothing to do, as the operation is essentially already cancelled in this call.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, which is why CANCEL is
     * acted on here: the flag and the task cancels reach the job the worker thread is running now.
     * The CANCEL intent is still passed to super and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.selnozo.fullmp3.Audio63424.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which again cancels any load or expansion still
                // pending or running.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
