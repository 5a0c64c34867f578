/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a broadcast. A loaded or expanded playlist goes
 * into a static field that later EXPAND and SAVE requests read. Each status change passes through
 * setStatus, which also writes it to a private preferences file so the static queries work from
 * any context. CANCEL is handled on the main thread in onStartCommand by flagging volatile fields
 * that the worker checks after its long steps.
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

/********************** CLASS Audio63262_PlaylistManager **********************/
public class Audio63262_PlaylistManager extends IntentService {

	/************************** PRIVATE FIELDS ***************************/
	
	private volatile boolean cancelled = false;
	
	/**
	 * Shared by all instances and outlives any one of them; set by a successful LOAD or EXPAND and
	 * read by EXPAND and SAVE, so a SAVE before any load fails with ERROR_SAVING.
	 */
	private static Playlist currentPlaylist;
	
	private volatile PlaylistExpander expander = null;
	
	/**
	 * Last value passed to setStatus; broadcastError and the NOT_LOADED broadcast copy it into
	 * their STATUS extra, and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Replaced by both loadPlaylist and savePlaylist, so after a save the cancel paths act on the
     * save's task, not the earlier load's.
     */
    private volatile PlaylistFile file;

	
	/************************** BASIC METHODS ****************************/

	public Audio63262_PlaylistManager() {
		super("Audio63262_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    /**
     * Returns the playlist only when the file opens without failing or being cancelled and is
     * young enough; otherwise returns null and records STALE, NOT_FOUND or ERROR_LOADING, but on
     * cancellation leaves status at LOADING for the caller to change.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	PlaylistStatus filestatus;
    	Playlist playlist = null;
    	long now, filetime, fileage;
    	
    	file = new PlaylistFile();
    	
     	if (file != null) {
     		try { 
        		now = System.currentTimeMillis();
        		
     			file.open(this, filename);
     			
		    	if (!file.isCancelled() && !file.hasFailed()) {
		        	filetime = file.timestamp;
		        	
		        	fileage = now - filetime;
		        	
			    	// A limit of zero or less turns the check off, and a negative age (timestamp
			    	// in the future) counts as stale. Example: with the one-day default of
			    	// 86,400,000 ms, a file written 25 hours ago has age 90,000,000 and is STALE.
			    	if (maxAgeMillisecs > 0 && (fileage < 0 || fileage > maxAgeMillisecs)) {
			    		filestatus = PlaylistStatus.STALE;
			    		setStatus(filestatus);
			    	}
			    	else {
				    	playlist = file.getPlaylist(this);
				    	
				    	filestatus = PlaylistStatus.FRESH;
				    	setStatus(filestatus);
			    	}
		    	}
		    	else if (!file.isCancelled()) {
		    		filestatus = PlaylistStatus.ERROR_LOADING;
		    		setStatus(filestatus);
		    	}
			}
	    	catch (FileNotFoundException e) {
	    		//file not found
	    		filestatus = PlaylistStatus.NOT_FOUND;
	    		setStatus(filestatus);
			}
	    	catch (IOException e) {
	    		e.printStackTrace();
	    		
	    		//error
	    		filestatus = PlaylistStatus.ERROR_LOADING;
	    		setStatus(filestatus);
			}
     	}
    	
    	return playlist;
    }
	
	/**
	 * Reads what setStatus persisted, so it works from any context without a live service
	 * instance; returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs;
	    
	    prefs = c.getSharedPreferences("com.selnozo.fullmp3.Audio63262.PlaylistManager", MODE_PRIVATE);
	    
	    if (prefs != null && prefs.contains("STATUS")) {
		    s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	    }
	    
	    return s;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio63262_PlaylistManager.currentPlaylist = playlist;
	}

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an ERROR broadcast;
     * otherwise it writes through a new PlaylistFile and sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	Intent intent;
    	
		if (playlist == null || filename == null || "".equals(filename)) {
			//error
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
		else {
			// Needed because EXPAND with SAVE_AFTER_EXPANDING arrives here without the SAVE
			// branch, and onDestroy spares the file task only while status is SAVING.
			setStatus(PlaylistStatus.SAVING);
	    	
            file = new PlaylistFile(playlist);
            
	    	if (file != null) {
				try {
					if (false) {
						throw (IOException) null;
					}
					
					file.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
				
					intent = new Intent();
					intent.setAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_SAVED");
				    intent.addCategory(Intent.CATEGORY_DEFAULT);
				    intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
				     
				    sendBroadcast(intent);
				}
				catch (IOException e) {
					e.printStackTrace();
					
					setStatus(PlaylistStatus.ERROR_SAVING);
					
					broadcastError(filename, null);
				}
	    	}
		}
    }
	
	private void setStatus(PlaylistStatus newStatus) {
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;
		
		status = newStatus;
		
	    prefs = getSharedPreferences("com.selnozo.fullmp3.Audio63262.PlaylistManager", MODE_PRIVATE);
	    
	    if (prefs != null) {
	    	prefsEditor = prefs.edit();
	    	
	    	if (prefsEditor != null) {
			    prefsEditor.putString("STATUS", newStatus.name());
			    prefsEditor.commit();
	    	}
	    }
	}
	
	/**
	 * Callers set the failing status first because the STATUS extra is taken from the field;
	 * FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent;
		
		intent = new Intent();
		intent.setAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
	    
		if (filename != null) {
		    intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null) {
		    intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		    
	    sendBroadcast(intent);
	}
	
	/**
	 * This helper and the two below read the persisted status, so they report the last step any
	 * instance recorded; for example, after SAVED all three return false.
	 */
	static boolean isExpanding(ContextWrapper c) {
		boolean expanding = false;

		switch (getStatus(c)) {
			case EXPANDING:
				expanding = true;
				break;
			default:
				expanding = false;
				break;
		}
		
		return expanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		boolean loadingOrExpanding = false;
		
		switch (getStatus(c)) {
			case LOADING:
			case EXPANDING:
				loadingOrExpanding = true;
				break;
			default:
				loadingOrExpanding = false;
				break;
		}
		
		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		boolean savingOrExpanding = false;
		
		switch (getStatus(c)) {
			case SAVING:
			case EXPANDING:
				savingOrExpanding = true;
				break;
			default:
				savingOrExpanding = false;
				break;
		}
		
		return savingOrExpanding;
	}

	/************************ OVERRIDDEN METHODS *************************/

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels a pending or running load task and expander when the service is destroyed, but
	 * leaves the file task alone while status is SAVING.
	 */
	@Override
	public void onDestroy() {
    	if (status != PlaylistStatus.SAVING && file != null) {
			if (file.isPending() || file.isRunning()) {
    			file.state = TaskState.CANCELLED;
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
	 * Each branch sets its busy status before working, so the static queries see it during the
	 * work, and ends in a success or error broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action, filename, playlistId;
		Playlist p = null;
		long maxAgeMillisecs;
		int fileResId, titleResId, descResId, filetypeResId;
		boolean saveAfterwards;
		Intent intent1;
		Resources resources;
		
		if (intent != null) {
			action = intent.getAction();

			// Without a MAX_AGE extra the limit is one day; passing 0 or less loads the file
			// whatever its age.
			if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				// DateUtils.DAY_IN_MILLIS is 24 h.
				filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
				// defaults to one day
				maxAgeMillisecs = intent.getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    													DateUtils.DAY_IN_MILLIS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else {
				    p = loadPlaylist(filename, maxAgeMillisecs);
				    
				    // Checked before the result, so a cancel that arrives during the load wins
				    // even if a playlist was read.
				    if (cancelled || (file != null && file.isCancelled()) || 
				    		(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
				    }
				    else if (p != null) {
				    	if (p != null) {
				    		intent1 = new Intent();
							intent1.setAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_LOADED");
					    	intent1.addCategory(Intent.CATEGORY_DEFAULT);
				    		
					    	setCurrentPlaylist(p);
					    	
					    	intent1.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
					    	
					    	sendBroadcast(intent1);
				    	}
				    }
				    else {
				    	intent1 = new Intent();
						intent1.setAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				    	intent1.addCategory(Intent.CATEGORY_DEFAULT);
				    	// The STATUS extra gives the reason, for example STALE, NOT_FOUND or
				    	// ERROR_LOADING.
				    	intent1.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
				    	intent1.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
				    	
				    	sendBroadcast(intent1);
				    }
				}
			}
			else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				p = getCurrentPlaylist();
				
				if (p != null) {
					// Kept apart from p because p is set to null on failure while the error
					// broadcasts still need the id.
					playlistId = p.getId();
				
					fileResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					titleResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					descResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					filetypeResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
					
					// An empty filename turns saving off; a null filename leaves
					// SAVE_AFTER_EXPANDING in effect, and the save then ends in ERROR_SAVING.
					if ("".equals(filename)) {
						saveAfterwards = false;
					}
					else {
						saveAfterwards = intent.getBooleanExtra(
												"com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
												false);
					}
					
					// Set only by CANCEL in onStartCommand and never cleared in this class, so
					// later LOAD and EXPAND requests on the same instance also end as cancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, p.getId());
						
						p = null;
						return;
					}
					else if (p != null) {
						resources = getResources();
						
						if (resources != null) {
							expander = new PlaylistExpander(p.getId());
							
							if (expander != null) {
								String[] files = resources.getStringArray(fileResId);
								String[] titles = resources.getStringArray(titleResId);
								String[] descriptions = resources.getStringArray(descResId);
								String[] trackTypes = resources.getStringArray(filetypeResId);
								
							    // Copies tracks, source, modes and owner into a builder with the
							    // same id, appends the resource tracks and replaces p with the
							    // built playlist.
							    p = expander.setTracks(p.getTracks())
												.setSource(p.getSource())
												.setPlaylistMode(p.getPlaylistMode())
												.setRepeatMode(p.getRepeatMode())
												.setOwner(p.getOwner())
												.addTracks(files, titles, descriptions, trackTypes)
												.build();
							}
							else {
								p = null;
							}
						}
						else {
							p = null;
						}
					}
					else {
						p = null;
					}
				
					// A cancel that arrives during the build is seen only here, after build
					// returns, and wins over a non-null result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					}
					else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
				    	
						if (p != null) {
				    		intent1 = new Intent();
							intent1.setAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					    	intent1.addCategory(Intent.CATEGORY_DEFAULT);
				    		
					    	setCurrentPlaylist(p);
					    	
					    	intent1.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", p.getId());
					    	
					    	sendBroadcast(intent1);
				    	}
					
						// Runs after PLAYLIST_EXPANDED is sent, so receivers get that broadcast
						// even if the save then fails; the save sends its own result broadcast.
						if (saveAfterwards) {
							savePlaylist(p, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				}
				else {
					//error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
			
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.CANCEL".equals(action)) {
				//cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL acts while onHandleIntent is
	 * still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		
		if (intent != null) {
			action = intent.getAction();

			if ("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.CANCEL".equals(action)) {
				//stop the thread in case the IntentService is in the middle of LOADING or EXPANDING
	    		cancelled  = true;
	    		
	    		if (file != null) {
		    		file.state = TaskState.CANCELLED;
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
/************************End Of Classes************************************/
