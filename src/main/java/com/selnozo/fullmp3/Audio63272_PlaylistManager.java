/*
 * Serves playlist requests as an IntentService with its own action names and preferences file.
 * LOAD reads a playlist file that is recent enough, EXPAND grows the held playlist with
 * string-array resources, and SAVE writes the held playlist, each ending in a broadcast. Requests
 * run in order on the worker thread through onHandleIntent. onStartCommand meets CANCEL on the
 * main thread and flags the helper tasks held in volatile fields. setStatus records each phase in
 * a field and in preferences for the static queries, and the static currentPlaylist passes the
 * loaded or expanded playlist from one request to the next.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63272_PlaylistManager extends IntentService 
{
    /**
     * LOAD, EXPAND and SAVE are dispatched in onHandleIntent; CANCEL is handled in onStartCommand
     * as soon as it is delivered.
     */
    private static final String ACTION_LOAD                   = "com.selnozo.fullmp3.Audio63272.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND                 = "com.selnozo.fullmp3.Audio63272.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE                   = "com.selnozo.fullmp3.Audio63272.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL                 = "com.selnozo.fullmp3.Audio63272.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED carry EXTRA_STATUS
     * so receivers learn the reason.
     */
    private static final String BROADCAST_PLAYLIST_LOADED     = "com.selnozo.fullmp3.Audio63272.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.selnozo.fullmp3.Audio63272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.selnozo.fullmp3.Audio63272.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = "com.selnozo.fullmp3.Audio63272.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR               = "com.selnozo.fullmp3.Audio63272.PlaylistManager.broadcast.ERROR";

    /**
     * Shared extra keys for requests and broadcasts; the class-specific segment of the action
     * strings is absent here.
     */
    private static final String EXTRA_FILENAME                = "com.selnozo.fullmp3.PlaylistManager.extra.FILENAME";
    /**
     * A value of zero or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS       = "com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                  = "com.selnozo.fullmp3.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID             = "com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Each resource ID falls back to 0 when its extra is missing.
     */
    private static final String EXTRA_FILES_RES_ID            = "com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID           = "com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID     = "com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID      = "com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when the file name is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING    = "com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file written by setStatus and read by getStatus.
     */
    private static final String PLAYLIST_MANAGER_PREFS        = "com.selnozo.fullmp3.Audio63272.PlaylistManager";
    private static final String PREF_KEY_STATUS               = "STATUS";

    // One day:
    private static final long   DEFAULT_MAX_AGE_MILLISECS     = 86400000L;
    
    // Status for long-running tasks:
    private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;

    // Flag to indicate that a cancel request has been receieved:
    private volatile boolean cancelled;

    // Active PlaylistFile task (if any):
    private volatile PlaylistFile     playlistFile;

    // Active PlaylistExpander task (if any):
    private volatile PlaylistExpander playlistExpander;

    // The most recently loaded or expanded playlist:
    private static  Playlist          currentPlaylist; 

    /**
     * Only defers to IntentService, which starts the worker thread.
     */
    @Override public void onCreate() 
    {
        super.onCreate();
    }
    
    /**
     * Stops helper tasks that are pending or running before teardown, but spares the file task
     * while status is SAVING so a save is not interrupted.
     */
    @Override public void onDestroy() 
    {
        if ((status   != PlaylistStatus.SAVING)
         && (playlistFile != null)
         &&  (   playlistFile.isPending() 
              || playlistFile.isRunning() ) )
        {
            playlistFile.state = TaskState.CANCELLED;
        }

        if ((playlistExpander != null)
         &&  (playlistExpander.isPending() 
           || playlistExpander.isRunning() ) )
        {
            playlistExpander.cancel();
        }        
        
        // Called after the helpers are flagged, so they are marked before IntentService shuts its
        // worker down.
        super.onDestroy();
    }
    
    /**
     * The name becomes the IntentService worker thread's name.
     */
    public Audio63272_PlaylistManager() 
    {
        super("Audio63272_PlaylistManager");
    }

    // Upon receiving an "Intent", the Audio63272_PlaylistManager will attempt
    // to load an existing playlist from file or create a "new" playlist by
    // expanding one that has already been loaded.  Other requested operations 
    // are:
    //
    //      Save      Save the current playlist to a file.
    //      Cancel    Cancel any processing that may currently be underway.
    //
    //  Most of the work is done by two helper classes:
    //
    //      PlaylistFile       Responsible for loading playlists from files
    //                         and for saving playlists to files.
    //      PlaylistExpander   Responsible for "expanding" a loaded playlist.
    //
    @Override protected void onHandleIntent(Intent inIntent) 
    {
        // A null Intent is ignored without a status change.
        if (inIntent != null) 
        {
            String action         = inIntent.getAction();
            
        if (ACTION_LOAD.equals(action))
            {
                // Attempt to load an existing playlist from a file:
                this.setStatus(PlaylistStatus.LOADING);
                
                String  filename      = inIntent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day (86400000 ms) are treated as stale.
                long    maxAgeMillis  = inIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist daPlaylist    = null;
                // Rejected before any file access; a null name is omitted from the error
                // broadcast, while an empty one is included.
                if ((filename == null) || ("".equals(filename))) 
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } 
                else 
                {
                    // Returns a playlist only when open, the age check and the read all succeed;
                    // otherwise status holds STALE, NOT_FOUND or ERROR_LOADING.
                    daPlaylist = this.loadPlaylist(filename, maxAgeMillis);

                    // CANCEL can arrive on the main thread while loading runs, so the flag and
                    // both helpers are checked before anything is published; a playlist read after
                    // cancellation is dropped.
                    if ((this.cancelled)
                     ||  (    (this.playlistFile != null)
                            && (this.playlistFile.isCancelled()))
                     ||  (    (this.playlistExpander != null)
                            && (this.playlistExpander.isCancelled()))) 
                    {
                        // Cancelling at this point so that we won't broadcast "PLAYLIST_LOADED".
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } 
                    else if (daPlaylist != null) 
                    {
                        // New or existing playlist has just finished loading:
                        if (daPlaylist != null)
                        {
                            // currentPlaylist is replaced before sending, so receivers that call
                            // getCurrentPlaylist get the loaded playlist; status remains FRESH.
                            Intent intentPlaylistLoaded = new Intent();
                            intentPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Store reference to the loaded playlist:
                            Audio63272_PlaylistManager.currentPlaylist = daPlaylist;

                            intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(intentPlaylistLoaded);
                        }
                    } 
                    else 
                    {
                        // If we get to this branch then the specified playlist was not loaded.
                        Intent intentPlaylistNotLoaded = new Intent();
                        // The status extra tells listeners whether the file was stale, missing or
                        // unreadable.
                        intentPlaylistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        //     Pass along values that might be of some help to listeners:
                        intentPlaylistNotLoaded.putExtra(EXTRA_STATUS,   this.status.name());
                        intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        this.sendBroadcast(intentPlaylistNotLoaded);
                    }
                }
            } 
            else if (ACTION_EXPAND.equals(action)) 
            {
                // Attempt to expand or update a loaded playlist:
                this.setStatus(PlaylistStatus.EXPANDING);
                // Defaults used when no playlist is held and the extras are never read.
                String       playlistId       = null;
                int          filesResId       = 0;
                int          titlesResId      = 0;
                int          descripsResId    = 0;
                int          trackTypesResId  = 0;
                String       filename         = null;
                boolean      saveAfterExpand  = false;

                // Snapshot of the static field, so this request uses one object even if
                // setCurrentPlaylist runs meanwhile.
                Playlist     currentPlaylist  = Audio63272_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) 
                {
                    // With nothing loaded, the error broadcast carries the status alone.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String)null, (String)null);
                } 
                else 
                {
                    playlistId      = currentPlaylist.getId();
                    filesResId      = inIntent.getIntExtra(EXTRA_FILES_RES_ID,        0);
                    titlesResId     = inIntent.getIntExtra(EXTRA_TITLES_RES_ID,       0);
                    descripsResId   = inIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = inIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,  0);
                    filename        = inIntent.getStringExtra(EXTRA_FILENAME);
                    // Example: for an empty filename the result is false regardless of the flag;
                    // for a null filename "".equals(null) is false, so the flag decides, and
                    // savePlaylist later rejects the null name with ERROR_SAVING.
                    saveAfterExpand =      (!"".equals(filename)) 
                                        && (inIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Resources   strRes    = null;
                    Playlist    daPlaylist = null;

                    // A CANCEL received earlier stops the request before any resource is read.
                    if (this.cancelled) 
                    {
                        // Cancelling at this point so that we won't broadcast "PLAYLIST_EXPANDED".
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.getId());
                    } 
                    else if (currentPlaylist != null) 
                    {
                        // Build the expanded playlist from the current one:
                        strRes = this.getResources();
                        if (strRes != null) 
                        {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while build runs.
                            this.playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getSource());

                            if (this.playlistExpander != null) 
                            {
                                // No handler surrounds these reads. An ID with no string array,
                                // including the default 0 used when an extra is missing, makes
                                // getStringArray throw Resources.NotFoundException out of
                                // onHandleIntent, with status left at EXPANDING and no broadcast
                                // sent.
                                String[]   files       = strRes.getStringArray(filesResId);
                                String[]   titles      = strRes.getStringArray(titlesResId);
                                String[]   descrips    = strRes.getStringArray(descripsResId);
                                String[]   trackTypes  = strRes.getStringArray(trackTypesResId);

                                // The current playlist's items form the base; its titles,
                                // descriptions and track types follow, then the four resource
                                // arrays, and build returns the new playlist.
                                daPlaylist = this.playlistExpander
                                    .addBase      (currentPlaylist.getItems())
                                    .add          (currentPlaylist.getTitles())
                                    .add          (currentPlaylist.getDescriptions()) 
                                    .add          (currentPlaylist.getTrackTypes()) 
                                    .addResources (files, titles, descrips, trackTypes)
                                    .build        ();
                            }
                        }
                    }
                    
                    // A cancelled expander outranks a finished result, so nothing built after
                    // CANCEL is stored or announced.
                    if (    (this.playlistExpander != null)
                         && (this.playlistExpander.isCancelled())) 
                    {
                        // Cancelling at this point so that we won't broadcast "PLAYLIST_EXPANDED".
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError((String)null, playlistId);
                    } 
                    else if (daPlaylist != null) 
                    {
                        // New or existing playlist has just finished expanding:
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (daPlaylist != null)
                        {
                            // Status is already EXPANDED; the static playlist is swapped before
                            // the broadcast, which names the new playlist's id.
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Store reference to the expanded playlist:
                            Audio63272_PlaylistManager.currentPlaylist = daPlaylist;

                            intentPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, daPlaylist.getId());
                            this.sendBroadcast(intentPlaylistExpanded);
                        }
                        // Save playlist if requested:
                        if (saveAfterExpand) 
                        {
                            // Happens after the expansion broadcast, so PLAYLIST_SAVED or ERROR
                            // follows PLAYLIST_EXPANDED, and status moves through SAVING to SAVED
                            // or ERROR_SAVING.
                            this.savePlaylist(daPlaylist, filename); 
                        }
                    } 
                    else if (!this.cancelled)
                    {
                        // Skipped when the cancel flag is set, so a request stopped at the earlier
                        // cancel check is not also reported as ERROR_EXPANDING.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError((String)null, playlistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) 
            {
                // Attempt to save the current playlist to a file:
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist the latest LOAD, EXPAND or setCurrentPlaylist left in
                // the static field.
                this.savePlaylist(Audio63272_PlaylistManager.currentPlaylist,
                        inIntent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) 
            {
                // Cancellation requests are handled by onStartCommand, so there's nothing (additional) to do here.
            }
        }
    }

    /**
     * Runs on the main thread when each start is delivered, before the Intent joins the worker
     * queue, so CANCEL reaches a request already in progress. The flag is only ever set to true,
     * so it stays set for every later request in this instance.
     */
    @Override public int onStartCommand (Intent inIntent, int inFlags, int inStartId) 
    {
        // Cancellation is handled here rather than in onHandleIntent.
        if (   (inIntent != null)
            && (ACTION_CANCEL.equals(inIntent.getAction()))) 
        {
            this.cancelled = true;
            if (this.playlistFile != null) 
            {
                // Marked directly on the task; the LOAD branch reads isCancelled once loadPlaylist
                // returns.
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander  != null)
            {
                    this.playlistExpander.cancel();        
            }
            // Requests the service's stop, leading to onDestroy; the Intent still goes to super
            // below and reaches onHandleIntent as a no-op.
            this.stopSelf();
        }
        return super.onStartCommand(inIntent, inFlags, inStartId);
    }

    /**
     * The field feeds the broadcasts, and the persisted copy lets other components poll progress
     * through getStatus.
     */
    private void setStatus(PlaylistStatus inStatus) 
    {
        this.status = inStatus;
        SharedPreferences   sharedPrefs    = this.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) 
        {
            SharedPreferences.Editor    sharedPrefsEdtr   = sharedPrefs.edit();
            if (sharedPrefsEdtr != null) 
            {
                sharedPrefsEdtr.putString(PREF_KEY_STATUS, inStatus.name());
                // commit stores the value synchronously before returning.
                sharedPrefsEdtr.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if nothing was ever stored, otherwise the last stored status, which outlives
     * the service. valueOf succeeds because only enum names are written.
     */
    static PlaylistStatus getStatus(ContextWrapper inContext) 
    {
        PlaylistStatus     retStatus      = PlaylistStatus.UNKNOWN;
        SharedPreferences   sharedPrefs    = inContext.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (    (sharedPrefs != null)
             && (sharedPrefs.contains(PREF_KEY_STATUS)))
        {
            retStatus = PlaylistStatus.valueOf(sharedPrefs.getString(
                                                    PREF_KEY_STATUS, 
                                                    PlaylistStatus.UNKNOWN.name()));
        }
        return retStatus;
    }
    
    /**
     * True only while an EXPAND request has not yet recorded its outcome.
     */
    static boolean isExpanding (ContextWrapper inContext)
    {
        return (Audio63272_PlaylistManager.getStatus(inContext) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Lets callers avoid overlapping a load or expansion already under way.
     */
    static boolean isLoadingOrExpanding (ContextWrapper inContext) 
    {
        PlaylistStatus    status = Audio63272_PlaylistManager.getStatus(inContext);
        return (   (status == PlaylistStatus.LOADING) 
                || (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Statuses during which the held playlist is being written or replaced.
     */
    static boolean isSavingOrExpanding (ContextWrapper inContext) 
    {
        PlaylistStatus    status = Audio63272_PlaylistManager.getStatus(inContext);
        return (   (status == PlaylistStatus.SAVING) 
                || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Null until a LOAD or EXPAND succeeds or a caller sets a playlist.
     */
    static Playlist getCurrentPlaylist ()
    {
        return Audio63272_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Gives EXPAND and SAVE a playlist to work on without a prior LOAD.
     */
    static void setCurrentPlaylist (Playlist inPlaylist)
    {
        Audio63272_PlaylistManager.currentPlaylist = inPlaylist;
    }
    
    /**
     * Uses the status field as it stands, so callers record the failing status first; null
     * arguments are not added to the Intent.
     */
    private void broadcastError(String filename, String playlistId) 
    {
        Intent intentPlaylistLoadError = new Intent();
        intentPlaylistLoadError.setAction(BROADCAST_ERROR);
        intentPlaylistLoadError.addCategory(Intent.CATEGORY_DEFAULT);

        //     Pass along values that might be of some help to recipients:
        intentPlaylistLoadError.putExtra(EXTRA_STATUS, status.name());
        //     (Will only have one or the other but not both.)
        if (filename != null) 
        {
            intentPlaylistLoadError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) 
        {
            intentPlaylistLoadError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(intentPlaylistLoadError);
    }
    
    /**
     * Needs a playlist and a non-empty name; success broadcasts PLAYLIST_SAVED, while a bad input
     * or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) 
    {
        if (    (playlist != null) 
             && (filename != null)
             && (!"".equals(filename))) 
        {
            this.setStatus(PlaylistStatus.SAVING);
            // Held in the field so onStartCommand can flag it; onDestroy leaves it running while
            // status is SAVING.
            this.playlistFile = new PlaylistFile(playlist);
            if (this.playlistFile != null) 
            {
                try 
                {
                    this.playlistFile.save(this, filename);
                
                    this.setStatus(PlaylistStatus.SAVED);
                
                    Intent intentPlaylistSaved = new Intent();
                    intentPlaylistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
                    intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    intentPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(intentPlaylistSaved);
                    // Leaves before the shared failure handling below.
                    return; 
                } 
                catch (java.io.IOException inEx) 
                {
                    inEx.printStackTrace();
                }
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * Opens the file, checks its age, reads it, and records FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING; only FRESH comes with a playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) 
    {
        Playlist daPlaylist = null;

        this.playlistFile = new PlaylistFile();

        if (this.playlistFile != null) 
        {
            try 
            {
                // Read before open, so opening time is not counted in the age.
                long    now       = System.currentTimeMillis();
                this.playlistFile.open(this, filename);

                if (   (!this.playlistFile.isCancelled())
                    && (!this.playlistFile.hasFailed())) 
                {
                // Example: maxAgeMillis 86400000 against a file stamped 90000000 ms ago gives
                // fileAge 90000000, which is over the limit, so the result is STALE and null. A
                // future stamp gives a negative age, which is also STALE.
                long    fileAge   = now - this.playlistFile.timestamp;       
                    // maxAgeMillis:
                    //        <=0     Always use existing playlist if found.
                    //        >0      Use existing playlist only if "not too old".
                    if (maxAgeMillis > 0) 
                    {
                        if ((fileAge < 0) || (fileAge > maxAgeMillis)) 
                        {
                            this.setStatus(PlaylistStatus.STALE);
                            return daPlaylist;
                        }
                    }
                    // If we get to this point then we should have an up-to-date playlist:
                    daPlaylist = this.playlistFile.readPlaylist(this);
                    // Recorded only after readPlaylist returns, so a read error ends in
                    // ERROR_LOADING instead.
                    this.setStatus(PlaylistStatus.FRESH);
                }
                else if (this.playlistFile.hasFailed())
                {
                    // open reported failure without throwing, and ERROR_LOADING gives the
                    // NOT_LOADED broadcast a reason. A cancelled open leaves status at LOADING,
                    // and the LOAD branch then turns it into CANCELLED_LOADING.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } 
            catch (FileNotFoundException e) 
            {
                // FileNotFoundException is an IOException, so this catch has to come first for
                // NOT_FOUND to be reported on its own.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) 
            {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return daPlaylist;
    }

}
