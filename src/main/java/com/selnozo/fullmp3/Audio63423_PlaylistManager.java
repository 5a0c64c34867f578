/*
 * Carries out playlist work off the main thread. A LOAD intent reads a file and rejects it when
 * too old, EXPAND builds a larger playlist from the current one plus string-array resources, and
 * SAVE writes the current playlist out. Intents reach onStartCommand on the main thread, which
 * acts on CANCEL at once, and are then processed one after another by onHandleIntent on the
 * IntentService worker thread. Jobs hand their playlist to one another through the static
 * currentPlaylist, so EXPAND and SAVE depend on an earlier load or setCurrentPlaylist. Every
 * status is persisted to SharedPreferences for the static queries, and every outcome is broadcast.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63423_PlaylistManager extends IntentService {

    /**
     * Most recent status of this instance. It is volatile since the worker thread sets it and
     * onDestroy reads it on the main thread. Error and not-loaded broadcasts send its name as the
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by CANCEL on the main thread and tested by the worker thread after loading and before
     * expanding. No shown code lowers it again.
     */
    private volatile boolean cancelled;

    /**
     * File task of the current load or save, held in a field so onStartCommand and onDestroy can
     * mark it cancelled mid-operation.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Expander of the latest EXPAND job, held so the main thread can cancel it. A later LOAD in
     * the same instance also counts its cancelled state as a cancelled load.
     */
    private volatile PlaylistExpander expander;
    /**
     * Playlist passed between jobs of this class. A successful load or expansion writes it, and
     * EXPAND and SAVE take it as input.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Allows other components to provide the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;

    }


// Constructor



    public Audio63423_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio63423_PlaylistManager");
    }



// Static methods



    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferencesPlaylistManager = context.getSharedPreferences("com.selnozo.fullmp3.Audio63423.PlaylistManager", MODE_PRIVATE);
        if (preferencesPlaylistManager != null) {
            if (preferencesPlaylistManager.contains("STATUS")) {
                // The stored string is an enum name written by setStatus, so valueOf recovers the
                // constant.
                status = PlaylistStatus.valueOf(preferencesPlaylistManager.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * True during LOADING or EXPANDING. Because it reads the stored status, it works from any
     * context without access to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True during SAVING, which includes a save following an expansion, or during EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }



// Callbacks



    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.LOAD".equals(action)) {

                // Stored before reading so isLoadingOrExpanding sees the load in progress.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours; a value of zero or less disables the
                // staleness check.
                final long maxAge = intent.getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A null or empty name gives ERROR_LOADING and an ERROR broadcast straight away,
                // and no file is opened.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Tested after loading so a CANCEL that lands during the read takes priority.
                    // Any loaded playlist is thrown away and currentPlaylist is unchanged. A
                    // cancelled expander left from an earlier EXPAND of this instance also counts.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent iLoaded = new Intent();
                                iLoaded.setAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                iLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sending so a receiver that calls
                                // getCurrentPlaylist sees the loaded playlist. The status stays
                                // FRESH as loadPlaylist left it.
                                currentPlaylist = loadedPlaylist;
                                iLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(iLoaded);
                            }
                        }
                        else {
                            Intent iNotLoaded = new Intent();
                            iNotLoaded.setAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            iNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is the one loadPlaylist set (STALE, NOT_FOUND or
                            // ERROR_LOADING), or still LOADING when the file task was cancelled.
                            iNotLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
                            iNotLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(iNotLoaded);
                        }
                    }
                }
            }
            else if ("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Captured once so the expansion uses a single playlist even if setCurrentPlaylist
                // is called meanwhile.
                Playlist inputPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    String playlistId = inputPlaylist.getId();
                    // Each of the four ids must refer to a string-array resource. getStringArray
                    // throws Resources.NotFoundException otherwise, and the default 0 is not a
                    // valid id.
                    int filesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descRId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typRId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                    // Needs the flag and a name that is not empty. A null name passes this test
                    // and leads to ERROR_SAVING inside savePlaylist.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // The flag is read once and kept, so the report here and the later branch
                    // agree and a cancel before expansion produces exactly one CANCELLED_EXPANDING
                    // broadcast.
                    boolean cancelledEarly = cancelled;
                    if (cancelledEarly) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (inputPlaylist != null) {
                        Resources rRes = getResources();
                        if (rRes != null) {
                            // Assigned to the field before building so a CANCEL or onDestroy on
                            // the main thread can stop it while build is running.
                            expander = new PlaylistExpander(playlistId);
                            if (expander != null) {
                                String[] files = rRes.getStringArray(filesResId);
                                String[] titles = rRes.getStringArray(titlesResId);
                                String[] descriptions = rRes.getStringArray(descRId);
                                String[] trackTypes = rRes.getStringArray(typRId);
                                // Starts from the input playlist's tracks, source, playlist mode,
                                // repeat mode and owner, then adds the tracks given by the four
                                // resource arrays.
                                expandedPlaylist = expander
                                        .setTracks(inputPlaylist.getTracks())
                                        .setSource(inputPlaylist.getSource())
                                        .setPlaylistMode(inputPlaylist.getPlaylistMode())
                                        .setRepeatMode(inputPlaylist.getRepeatMode())
                                        .setOwner(inputPlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checks run in order: early cancel, then cancel during build, then a built
                    // playlist, then failure. A build cancelled midway is reported as cancelled
                    // even if it returned a playlist.
                    if (cancelledEarly) {
                        // Already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent iExpanded = new Intent();
                            iExpanded.setAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            iExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = expandedPlaylist;
                            iExpanded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(iExpanded);
                        }
                        // Happens after the EXPANDED broadcast, so the status goes on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        // Reached when resources were unavailable or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if ("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.SAVE".equals(action)) {
                // The status is SAVING before checks. A missing current playlist or file name
                // makes savePlaylist switch it to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread for every incoming intent before it is queued, so a CANCEL
        // reaches a job the worker is still running. It sets the flag, marks both tasks cancelled
        // and requests a stop.
        if (intent != null && "com.selnozo.fullmp3.Audio63423.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }

        // super still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        // While the status is SAVING the file task is left alone so a write is not marked
        // cancelled. A running or pending load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }



// Private methods



    private Playlist loadPlaylist(String fileName, long maxAge) {

        // Non-null only when the file opened and was fresh. The caller reports any null result
        // with the status chosen here.
        Playlist ret = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Sampled before open so reading time is not counted in the file's age.
                long msecs = System.currentTimeMillis();
                playlistFile.open(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long diff = msecs - playlistFile.timestamp;
                    // For example, with maxAge one day (86,400,000 ms) and a timestamp 90,000,000
                    // ms old, diff is greater than maxAge and the result is STALE. A future
                    // timestamp makes diff negative and is also stale.
                    if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        ret = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }



    private void savePlaylist(Playlist inputPlaylist, String fileName) {

        // Without a playlist or a non-empty name the save stops with ERROR_SAVING and an ERROR
        // broadcast, which includes the name if one was given.
        if (inputPlaylist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Held in the field so a CANCEL can mark it during save.
        playlistFile = new PlaylistFile(inputPlaylist);
        if (playlistFile == null) {
            return;
        }
        else {
            try {
                // Success sets SAVED and broadcasts PLAYLIST_SAVED with the name. An IOException
                // sets ERROR_SAVING and broadcasts ERROR.
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent iSaved = new Intent();
                iSaved.setAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_SAVED");
                iSaved.addCategory(Intent.CATEGORY_DEFAULT);
                iSaved.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(iSaved);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }



// Utility methods (Preferences, broadcast)



    private void setStatus(PlaylistStatus newStatus) {
        // Keeps the in-memory value used by onDestroy and the broadcasts, then stores the same
        // name for getStatus.
        status = newStatus;
        SharedPreferences preferencesPlaylistManager = getSharedPreferences("com.selnozo.fullmp3.Audio63423.PlaylistManager", MODE_PRIVATE);
        if (preferencesPlaylistManager != null) {
            SharedPreferences.Editor preferencesPlaylistManagerEditor = preferencesPlaylistManager.edit();
            if (preferencesPlaylistManagerEditor != null) {
                preferencesPlaylistManagerEditor.putString("STATUS", status.name());
                // commit is synchronous, so the stored status is up to date before the worker
                // moves on or broadcasts.
                preferencesPlaylistManagerEditor.commit();
            }
        }
    }



    /**
     * Sends the current status, so callers set the error status beforehand. The file name and
     * playlist id extras are included only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent iListError = new Intent();
        iListError.setAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.ERROR");
        iListError.addCategory(Intent.CATEGORY_DEFAULT);
        iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null) iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(iListError);
    }
}
