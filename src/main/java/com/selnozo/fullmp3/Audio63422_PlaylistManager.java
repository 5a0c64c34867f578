/*
 * Runs playlist jobs in the background. LOAD reads a playlist file and checks its age, EXPAND
 * appends tracks from string-array resources to the current playlist, and SAVE writes the current
 * playlist to a file. IntentService hands queued intents one at a time to onHandleIntent on a
 * worker thread, while onStartCommand sees each intent first on the main thread, which is where
 * CANCEL takes effect. The static currentPlaylist carries results between jobs, so EXPAND and SAVE
 * need an earlier LOAD or setCurrentPlaylist call. Each status change is mirrored into
 * SharedPreferences for the static query methods, and each outcome is announced by a broadcast.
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

public class Audio63422_PlaylistManager extends IntentService {

    /**
     * Last status reached by this instance. It is volatile because the worker thread writes it and
     * onDestroy reads it on the main thread. broadcastError and the not-loaded broadcast copy its
     * name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent on the main thread and read by the worker thread after each load and
     * before expanding. Nothing shown here clears it.
     */
    private volatile boolean cancelled;

    /**
     * File task of the running load or save. It is kept in a field so onStartCommand and onDestroy
     * can mark it cancelled while the worker is inside open or save.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Expander of the most recent EXPAND job, kept so the main thread can cancel it. A later LOAD
     * also treats its cancelled state as a cancelled load.
     */
    private volatile PlaylistExpander expander;
    /**
     * Playlist shared by all jobs of this class. It is set after a successful load or expansion
     * and read as input by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components supply the playlist that a following EXPAND or SAVE intent will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;

    }


// Constructor



    public Audio63422_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio63422_PlaylistManager");
    }



// Static methods



    static PlaylistStatus getStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when no job has stored a status yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferencesPlaylistManager = context.getSharedPreferences("com.selnozo.fullmp3.Audio63422.PlaylistManager", MODE_PRIVATE);
        if (preferencesPlaylistManager != null) {
            if (preferencesPlaylistManager.contains("STATUS")) {
                // setStatus stores the enum's name, so valueOf turns it back into the same
                // constant.
                status = PlaylistStatus.valueOf(preferencesPlaylistManager.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * True during LOADING or EXPANDING. It reads the stored status, so callers need no reference
     * to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True during SAVING, which also covers a save that follows an expansion, or during EXPANDING.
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
            if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.LOAD".equals(action)) {

                // Stored first so isLoadingOrExpanding reports the load while the file is being
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                // Default maximum age is a day; a value of zero or less
                // turns off the staleness check in loadPlaylist.
                final long maxAge = intent.getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // A missing or empty name fails at once with ERROR_LOADING and an ERROR broadcast,
                // without touching the file system.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // Checked after loading so a CANCEL that arrives mid-read wins. The result,
                    // even a loaded playlist, is dropped and currentPlaylist is left as it was.
                    // The expander test also catches an expander cancelled during an earlier
                    // EXPAND of this instance.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent iLoaded = new Intent();
                                iLoaded.setAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                iLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast is sent, so a receiver calling
                                // getCurrentPlaylist gets the new playlist. The status stays FRESH
                                // from loadPlaylist.
                                currentPlaylist = loadedPlaylist;
                                iLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
                                sendBroadcast(iLoaded);
                            }
                        }
                        else {
                            Intent iNotLoaded = new Intent();
                            iNotLoaded.setAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            iNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status at this point comes from loadPlaylist (STALE, NOT_FOUND,
                            // ERROR_LOADING), or stays LOADING if the file was cancelled.
                            iNotLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
                            iNotLoaded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(iNotLoaded);
                        }
                    }
                }
            }
            else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole expansion works on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist inputPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    String playlistId = inputPlaylist.getId();
                    // Each of the four ids must name a string-array resource. getStringArray
                    // throws Resources.NotFoundException otherwise, and the default 0 is not a
                    // valid id.
                    int filesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descRId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typRId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a name that is not empty. A null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL that came before the expansion started ends the job here with one
                    // CANCELLED_EXPANDING report, and the return skips everything after it.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (inputPlaylist != null) {
                        Resources rRes = getResources();
                        if (rRes != null) {
                            // Stored in the field before building, so a CANCEL or onDestroy on the
                            // main thread can stop it while build runs.
                            expander = new PlaylistExpander(playlistId);
                            if (expander != null) {
                                String[] files = rRes.getStringArray(filesResId);
                                String[] titles = rRes.getStringArray(titlesResId);
                                String[] descriptions = rRes.getStringArray(descRId);
                                String[] trackTypes = rRes.getStringArray(typRId);
                                // Copies tracks, source, playlist mode, repeat mode and owner from
                                // the input playlist, then adds the tracks described by the four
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
                    // Cancellation is tested before the result, so an expansion cancelled
                    // mid-build is reported as cancelled even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent iExpanded = new Intent();
                            iExpanded.setAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            iExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = expandedPlaylist;
                            iExpanded.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(iExpanded);
                        }
                        // Runs after the EXPANDED broadcast, so the status then moves on to SAVING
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
            else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.SAVE".equals(action)) {
                // Marks the job as saving before validation. With no current playlist or no name,
                // savePlaylist moves the status straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
        // a job the worker thread is still running. It flags the service, marks the file task and
        // expander cancelled, and asks the service to stop.
        if (intent != null && "com.selnozo.fullmp3.Audio63422.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }

        // super still queues the CANCEL intent, and onHandleIntent then does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        // A file task is left running while the status is SAVING, so a write in progress is not
        // marked cancelled. Running or pending loads are marked cancelled.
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

        // Stays null for every outcome except a fresh file. The caller treats null as not loaded
        // and reports it with the status set here.
        Playlist ret = null;

        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before open, so the measured age does not include the time spent reading.
                long msecs = System.currentTimeMillis();
                playlistFile.open(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long diff = msecs - playlistFile.timestamp;
                    // With maxAge 86,400,000 (one day) and a file stamped 90,000,000 ms before
                    // now, diff exceeds maxAge and the status becomes STALE. A timestamp later
                    // than now gives a negative diff and also counts as stale.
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

        // A null playlist, null name or empty name ends the save with ERROR_SAVING and an ERROR
        // broadcast that carries the name when there is one.
        if (inputPlaylist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so a CANCEL can mark it while save runs.
        playlistFile = new PlaylistFile(inputPlaylist);
        if (playlistFile == null) {
            return;
        }
        else {
            try {
                // On success the status becomes SAVED and PLAYLIST_SAVED carries the file name. An
                // IOException gives ERROR_SAVING and an ERROR broadcast instead.
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent iSaved = new Intent();
                iSaved.setAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
        // Updates the in-memory copy read by onDestroy and the broadcasts, then stores the same
        // name for getStatus.
        status = newStatus;
        SharedPreferences preferencesPlaylistManager = getSharedPreferences("com.selnozo.fullmp3.Audio63422.PlaylistManager", MODE_PRIVATE);
        if (preferencesPlaylistManager != null) {
            SharedPreferences.Editor preferencesPlaylistManagerEditor = preferencesPlaylistManager.edit();
            if (preferencesPlaylistManagerEditor != null) {
                preferencesPlaylistManagerEditor.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // current before the next step or broadcast.
                preferencesPlaylistManagerEditor.commit();
            }
        }
    }



    /**
     * Carries the current status, so callers set the failing status first. The file name and
     * playlist id are added only when they are not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent iListError = new Intent();
        iListError.setAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.ERROR");
        iListError.addCategory(Intent.CATEGORY_DEFAULT);
        iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null) iListError.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(iListError);
    }
}
