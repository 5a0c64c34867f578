/*
 * Handles playlist load, expand and save requests in sequence on the IntentService worker thread
 * and announces each result with a broadcast. Loading goes through PlaylistFile.open and keeps the
 * playlist only if its timestamp is inside the allowed age or the age limit is off. Expanding
 * passes the current playlist's tracks, source, modes and owner, plus entries from four
 * string-array resources, through a PlaylistExpander, and can then save the result; saving writes
 * the current playlist. The result is held in a static field shared across instances, and every
 * status change is stored in a field and in private SharedPreferences for the static is* queries.
 * A CANCEL is handled on the main thread in onStartCommand by setting flags the worker checks.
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

public class Audio76562_PlaylistManager extends IntentService
{
	/**
	 * One playlist for all instances and static callers; only a successful load or expand, or
	 * setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written by onStartCommand on the main thread and read by the worker, so it is volatile;
	 * nothing here clears it again for this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * The PlaylistFile of the latest open or save, marked cancelled from the main thread by a
	 * CANCEL or by onDestroy.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;

	/**
	 * Latest status given to setStatus; read by broadcastError, by the NOT_LOADED broadcast and by
	 * onDestroy's SAVING test.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio76562_PlaylistManager()
	{
		super("Audio76562_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return Audio76562_PlaylistManager.currentPlaylist;
	}

	/**
	 * Gives back a playlist only for a successful, fresh read. Otherwise it returns null with
	 * status STALE, NOT_FOUND or ERROR_LOADING; if the read was cancelled the status is left
	 * unchanged for onHandleIntent to judge.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;

		storage = new PlaylistFile();

		if (storage != null)
		{
			try
			{
				// Read before open, so the time the open takes is not added to the age.
				long now = System.currentTimeMillis();
				
				storage.open(this, filename);

				if (!storage.isCancelled() && !storage.hasFailed())
				{
					long age = now - storage.timestamp;
					
					// A non-positive limit accepts any age. For example, with a limit of
					// 86,400,000 a file written 30 hours ago has age 108,000,000 and is STALE, and
					// a future timestamp makes age negative and also STALE.
					if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs)))
					{
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (storage.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay ahead of IOException, its superclass, or the missing-file
				// case could not be told apart and reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Lets any component read the persisted status through its own ContextWrapper, falling back to
	 * UNKNOWN when no value is stored; an unrecognised stored name makes Enum.valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences("com.selnozo.fullmp3.Audio76562.PlaylistManager", Context.MODE_PRIVATE);
		if ((sp != null) && sp.contains("STATUS"))
		{
			status = Enum.valueOf(PlaylistStatus.class, sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio76562_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reports success as SAVED plus a PLAYLIST_SAVED broadcast with the filename. Any of a null
	 * playlist, a null or empty filename, or an IOException from save reaches ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistFile(playlist);

			if (storage != null)
			{
				try
				{
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);

					// Leaves before the shared failure handling below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so the new status is visible to getStoredStatus as soon as
	 * this returns; anything broadcasting the status must run after it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences sp = getSharedPreferences("com.selnozo.fullmp3.Audio76562.PlaylistManager", Context.MODE_PRIVATE);
		if ((sp != null))
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}		
	}

	/**
	 * The broadcast's STATUS is the field's current value, so each caller sets the status first;
	 * null filename or id extras are left out.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * The static checks use the stored status, not the field, so they see the last value written
	 * by any instance of this class.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = getStoredStatus(context);
		
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = getStoredStatus(context);
		
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Forcibly cancel any file processing still in progress
		// (except when saving the playlist - always allow that to finish).
		if (status != PlaylistStatus.SAVING)
		{
			if ((storage != null) && (storage.isPending() || storage.isRunning()))
			{
				storage.state = TaskState.CANCELLED;
			}
		}

		// Unlike storage, the expander is cancelled even while saving.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Executes on the worker thread, one intent at a time; anything other than the four actions,
	 * or a null intent, is ignored. Storing LOADING first means isLoadingOrExpanding is true for
	 * the whole load.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			//
			// If requested, load the playlist.
			//
			if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;
				
				final String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
				// The default is 24 hours.
				final long maxAgeMillisecs = intent.getLongExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if ((filename != null) && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked on the service flag and on both tasks, so a
					// cancelled open that returned null is reported as CANCELLED_LOADING rather
					// than NOT_LOADED.
					if (!cancelled && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								//
								// Done
								//
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sendBroadcast so receivers calling
								// getCurrentPlaylist get the loaded playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							//
							// Not loaded
							//
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason left by loadPlaylist, such as STALE or NOT_FOUND.
							broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// An absent or empty filename fails before any file is opened.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			//
			// If requested, expand the currently loaded playlist.
			//
			else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// A local snapshot keeps the input fixed even if setCurrentPlaylist runs
				// meanwhile.
				final Playlist existingPlaylist = currentPlaylist;
				Playlist playlist = null;
				
				if (existingPlaylist != null)
				{
					String playlistId = existingPlaylist.getId();  // Save this for error reporting!
					
					// Absent extras give resource id 0, so callers must supply real string-array
					// ids for getStringArray.
					int filesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String expandedFilename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");
					// True only with the flag set and a non-empty filename; a null filename still
					// passes, and savePlaylist then ends in ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(expandedFilename) && intent.getBooleanExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());
						// Ends the request here, so no later status change or broadcast follows
						// the cancellation.
						return;
					}
					else if (existingPlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(existingPlaylist.getId());

							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Carries over the tracks, source, playlist mode, repeat mode and
								// owner of the existing playlist, adds entries from the four
								// resource arrays, and build() returns the expanded playlist.
								playlist = expander.setTracks(existingPlaylist.getTracks())
										.setSource(existingPlaylist.getSource())
										.setPlaylistMode(existingPlaylist.getPlaylistMode())
										.setRepeatMode(existingPlaylist.getRepeatMode())
										.setOwner(existingPlaylist.getOwner())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked before the success case, so a cancellation during build wins even if
					// a playlist came back.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast, as after a load.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving follows the EXPANDED broadcast, so PLAYLIST_SAVED or an error
						// arrives after it.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, expandedFilename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No current playlist exists, so the error has no filename or id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			//
			// Or, if requested, save the current expanded playlist.
			//
			else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.SAVE".equals(action))
			{
				// Marking SAVING first protects the write from onDestroy's cancellation and makes
				// isSavingOrExpanding true.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME");

				// Writes whatever currentPlaylist holds now; with none loaded the result is
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			}
			//
			// Or, if requested, cancel any ongoing activity.
			//
			else if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.CANCEL".equals(action))
			{
				// do nothing here...
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//
		// If requested, cancel any ongoing intent. Do this here rather than in onHandleIntent,
		// because otherwise we would be queued behind the intent we're trying to cancel!
		//
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.CANCEL".equals(action))
			{
				// The flag and the two task cancellations let work already running on the worker
				// notice the request.
				cancelled = true;

				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				
				// Requests the stop that leads to onDestroy.
				this.stopSelf();
			}
		}

		// The CANCEL intent is still queued by super and later does nothing in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
