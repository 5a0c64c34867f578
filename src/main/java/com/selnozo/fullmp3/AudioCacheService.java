/*
 * An Android service, both bound and started, that keeps the in-memory audio cache and hands work
 * to other services: FileDownloader for downloads, and AudioCacheSaver and AudioCacheLoader for
 * writing the cache to a named file and reading it back. Their results come back as broadcasts to
 * the three receivers registered in onCreate. Those receivers update this class's package-private
 * fields (cache, cacheFileName, pendingPath, saving/savingFile, loading/loadingFile) and send
 * AudioCache broadcasts to the rest of the app. Switching files goes through requestFile: the
 * current file is saved, the new name waits in pendingPath, and the saver receiver loads it once
 * the save ends.
 */
package com.selnozo.fullmp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {
	@Override
	public IBinder onBind(Intent intent) {
	    // Each bind gets a new ServiceBinder wrapping this instance.
	    return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
	    // Returning true makes the system call onRebind when clients bind again after all have
	    // unbound.
	    return true;
	}
	
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private final Handler handler = new Handler();
	/**
	 * Set only by setCacheListener; that method does not pass the listener on to the cache map,
	 * whose own listener slot is used by CacheMapListener and CacheLoadListener.
	 */
	CacheListener cacheListener;
	/**
	 * Replaced by the loader receiver with a parcelled map and set to null in onDestroy, which is
	 * why the delegating methods below check for null.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	
	@Override
	public void onCreate() {
		// replace a missing or shared empty cache with a fresh one
		if(cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
			
		// Attached after the possible replacement above, so the listener always sits on the map
		// actually in use.
		cache.setCacheListener(new CacheMapListener(this));
		
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.selnozo.fullmp3.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.selnozo.fullmp3.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.selnozo.fullmp3.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if(downloaderReceiver != null)
            	registerAppReceiver(downloaderReceiver, filter);
		}
		
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.selnozo.fullmp3.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.selnozo.fullmp3.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
            	registerAppReceiver(saverReceiver, filter);
            	// The saving state is reset together with registration, so savingFile starts as an
            	// empty string rather than null.
            	saving = false;
            	savingFile = "";
            }
		}
		
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.selnozo.fullmp3.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.selnozo.fullmp3.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
            	registerAppReceiver(loaderReceiver, filter);
            	loading = false;
            	loadingFile = "";
            }
		}
		
	}
		
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receivers are registered as not exported, so broadcasts from other apps
		// do not reach them; earlier versions use the plain call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
		
	@Override
	public void onDestroy() {
		
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
        	savingFile = "";
		}
		
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
        	loadingFile = "";
		}
		
		// By this point the saver receiver is unregistered, so this final save's result is never
		// handled here; an empty cacheFileName (no file loaded yet) skips the save.
		saveCacheFile(cacheFileName);
		if(cache != null)
			cache.setCacheListener(null);
		
		// Clearing the cache makes the delegating methods return their fallbacks if they are
		// called after destruction.
		cache = null;
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The intent and its action are assumed non-null; a start intent without an action would
		// throw on the equals calls below.
		String action = intent.getAction();
		
		if(action.equals("com.selnozo.fullmp3.AudioCache.action.START")) {
			return Service.START_NOT_STICKY;
		} else if(action.equals("com.selnozo.fullmp3.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
			// A missing or empty name falls back to the default cache file name; LOAD_CACHE below
			// does the same.
			saveCacheFile(filename != null && filename.length() != 0 ?
					filename : "com.selnozo.fullmp3_cache.dat");
		} else if(action.equals("com.selnozo.fullmp3.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
			loadCache(filename != null && filename.length() != 0 ?
					filename : "com.selnozo.fullmp3_cache.dat");
		} else if(action.equals("com.selnozo.fullmp3.AudioCache.action.SET_ITEM")) {
			// nothing to do for this action
		} else if(action.equals("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD")) {
			// The boolean result is ignored; callers learn the outcome only through the broadcasts
			// that follow.
			requestDownload(intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI"),
					intent.getBooleanExtra("com.selnozo.fullmp3.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false));
		} else if(action.equals("com.selnozo.fullmp3.AudioCache.action.DELETE")) {
			deleteCachedFile(intent.getStringExtra("com.selnozo.fullmp3.extra.FROM_URI"));
		}
		
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public final CacheItem getCacheItem(String fromUri) {
		// Each getter returns a neutral value (empty item, empty string, NONE) when the cache has
		// been cleared.
		return cache == null ? CacheItem.empty() : cache.getCacheItem(fromUri);
	}
	
	@Override
	public final String getCacheDirectory() {
		return cache == null ? "" : cache.getCacheDirectory();
	}
	
	@Override
	public final void setCacheListener(CacheListener listener) {
		cacheListener = listener;
	}
	
	@Override
	public final void setItemProgress(String fromUri, int progress) {
		if(cache != null)
			cache.setItemProgress(fromUri, progress);
	}
	
	@Override
	public final void setItemState(String fromUri, int newTotal, CacheState newStatus) {
		if(cache != null)
			cache.setItemState(fromUri, newTotal, newStatus);
	}
	
	@Override
	public final void setItemStatus(String fromUri, CacheState newStatus) {
		if(cache != null)
			cache.setItemStatus(fromUri, newStatus);
	}
	
	@Override
	public final void setItemPath(String fromUri, String toPath) {
		if(cache != null)
			cache.setItemPath(fromUri, toPath);
	}
	
	/**
	 * The broadcast helpers all send an implicit broadcast with the DEFAULT category; the ERROR
	 * and STATUS_CHANGE variants report the URI under the FILE key rather than FROM_URI.
	 */
	final void broadcastDeleted(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.selnozo.fullmp3.extra.TO_PATH", toPath);
        sendBroadcast(localIntent);
    }
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.selnozo.fullmp3.extra.TO_PATH", toPath);
        localIntent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", autoplay);
        sendBroadcast(localIntent);
    }
	
	final void broadcastDownloading(String fromUri, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.DOWNLOADING");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.selnozo.fullmp3.extra.TO_PATH", toPath);
        sendBroadcast(localIntent);
    }
	
	final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE", errorMessage);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILE", fromUri);
        sendBroadcast(localIntent);
    }
	
	final void broadcastErrorFile(String fromUri) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILE", fromUri);
        sendBroadcast(localIntent);
    }
	
	final void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // FILE is set to an empty string rather than left out, marking an error tied to no
        // particular file.
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILE", "");
        sendBroadcast(localIntent);
    }
	
	final void broadcastStatusChange(String fromUri, CacheState newStatus) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.STATUS_CHANGE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name string.
        localIntent.putExtra("com.selnozo.fullmp3.extra.STATUS", newStatus.name());
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILE", fromUri);
        sendBroadcast(localIntent);
    }
	
	/**
	 * Returns true when a file is already on disk (and overwrite is false) or a download was
	 * started, and false when there is no cache, the URI is empty, or the network is unavailable.
	 * An item marked cached whose file is gone falls through and is downloaded again under a new
	 * path.
	 */
	public final boolean requestDownload(String fromUri, boolean overwrite, boolean autoplay) {
		
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			
			if(!overwrite && cache.isCached(fromUri)) {
				String toPath = cache.getItemPath(fromUri);
				File cachedFile = new File(toPath);
				if(cachedFile.exists()) {
					// The item's status is reset to READY, and ALREADY_IN_CACHE is sent instead of
					// starting a download.
					cache.setItemStatus(fromUri, CacheState.READY);
					Intent localIntent = new Intent();
			        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.ALREADY_IN_CACHE");
			        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        localIntent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
			        localIntent.putExtra("com.selnozo.fullmp3.extra.TO_PATH", toPath);
			        localIntent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", autoplay);
			        sendBroadcast(localIntent);
					return true;
				}
			}
				
				if(NetworkUtils.isNetworkAvailable()) {
					
					cache.setItemStatus(fromUri, CacheState.QUEUED);
					
					File root = new File(cache.getCacheDirectory());
					// The cache directory is created before createItemPath builds a path inside
					// it; the mkdirs result is not checked.
					root.mkdirs();
					
					String toPath = cache.createItemPath(fromUri);
					// The path is stored first so that the extra below reads it back from the
					// cache.
					cache.setItemPath(fromUri, toPath);
					
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
					intent.putExtra("com.selnozo.fullmp3.extra.TO_PATH", cache.getItemPath(fromUri));
					intent.putExtra("com.selnozo.fullmp3.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", autoplay);
					// The downloader always receives OVERWRITE false; the overwrite argument only
					// decides whether the cached-file shortcut above is skipped.
					intent.putExtra("com.selnozo.fullmp3.extra.OVERWRITE", false);
					
					ArrayList<String> unacceptableMimes = new ArrayList<String>();
					unacceptableMimes.add("text/html");
					intent.putStringArrayListExtra("com.selnozo.fullmp3.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimes);
					
					startService(intent);
					return true;
				}
		}
		
		return false;
	}
	
	/**
	 * Only an item whose status is DOWNLOADING gets a CANCEL intent; QUEUED and all other states
	 * are left alone. The resulting status change arrives through the downloader receiver's
	 * CANCELLED branch.
	 */
	public final void cancelDownload(String fromUri) {
		if(cache != null && fromUri != null && fromUri.length() > 0) {
			CacheState s = cache.getItemStatus(fromUri);
			if(s == CacheState.QUEUED) {
				// queued downloads are not cancelled
			} else if(s == CacheState.DOWNLOADING) {
				Intent stopIntent = new Intent("com.selnozo.fullmp3.FileDownloader.action.CANCEL", null, 
						getApplicationContext(), FileDownloader.class);
				stopIntent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", fromUri);
				startService(stopIntent);
			}
		}
	}
	
	@Override
	public final boolean hasItem(String fromUri) {
		return cache != null && cache.hasItem(fromUri) ? true : false;
	}
	
	@Override
	public final boolean isCached(String fromUri) {
		return cache != null && cache.isCached(fromUri) ? true : false;
	}
	
	@Override
	public final CacheState getItemStatus(String fromUri) {
		return cache == null ? CacheState.NONE : cache.getItemStatus(fromUri);
	}
	
	@Override
	public final String getItemPath(String fromUri) {
		return cache == null ? "" : cache.getItemPath(fromUri);
	}
	
	@Override
	public final String getTempPath(String fromUri) {
		return cache == null ? "" : cache.getTempPath(fromUri);
	}
	
	@Override
	public final String createItemPath(String fromUri) {
		return cache == null ? "" : cache.createItemPath(fromUri);
	}

	@Override
	public final void setItemDownloaded(String fromUri, boolean isDownloaded) {
		if(cache != null)
			cache.setItemDownloaded(fromUri, isDownloaded);
	}
	
	/**
	 * Returns true whenever the item is cached and the network is available, even if its path is
	 * empty or no file existed; otherwise it returns false. An existing file is deleted by
	 * DeleteFileTask with a FileDeleteAction for the URI and path.
	 */
	public final boolean deleteCachedFile(String fromUri) {
		
		if(cache != null && fromUri != null && fromUri.length() > 0) {
				
				if(NetworkUtils.isNetworkAvailable()) {
					if(cache.isCached(fromUri)) {
						String path = cache.getItemPath(fromUri);
						if(path != null && path.length() > 0) {
							File f = new File(path);
							if(f.exists())
								new DeleteFileTask(new FileDeleteAction(this, fromUri, path)).execute(path);
							else {
								// file already gone: only reset the cache entry
								cache.setItemDownloaded(fromUri, false);
								cache.setItemStatus(fromUri, CacheState.READY);
							}
						}
						return true;
					}
				}
		}
		
		return false;
	}

	/**
	 * cacheFileName names the file the current cache came from and is set only by the loader
	 * receiver; empty means none is loaded. pendingPath holds a file requested while another save
	 * was running.
	 */
	String cacheFileName = "";
	String pendingPath = "";
	
	/**
	 * Set together in saveCacheFile and cleared by the saver receiver or onDestroy.
	 */
	boolean saving;
	String savingFile;
	
	private void saveCacheFile(String filename) {
		// A save of the file already being saved is skipped, so repeated requests do not start
		// duplicate saver jobs.
		if(filename != null && filename.length() > 0 && 
				cache != null && !filename.equals(savingFile)) {
			
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast holds because cache is only ever assigned AudioCacheMap instances, here and
			// in the loader receiver.
			intent.putExtra("com.selnozo.fullmp3.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
			saving = true;
			savingFile = filename;
			startService(intent);
		}
	}
	
	/**
	 * Set together in loadCache and cleared by the loader receiver or onDestroy.
	 */
	boolean loading;
	String loadingFile;
	
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	
	final void broadcastLoaded(String filename) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
        sendBroadcast(localIntent);
	}
	
	final void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
        sendBroadcast(localIntent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent localIntent = new Intent();
        localIntent.setAction("com.selnozo.fullmp3.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
        sendBroadcast(localIntent);
	}
	
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * With no file loaded, the requested file is loaded at once. Requesting the current file drops
	 * any queued request. Any other name is queued, and a save of the current file is started; the
	 * saver receiver then performs the load.
	 */
	public final void requestFile(String filename) {
		if(filename != null && filename.length() > 0 ) {
			if(cacheFileName == null || cacheFileName.length() == 0)
				loadCache(filename);
			else {
				if(filename.equals(cacheFileName))
					pendingPath = "";
				else {
					// save the current cache first; the requested file is loaded once saving ends
					pendingPath = filename;
					saveCacheFile(cacheFileName);
				}
			}
		}
	}
	
	/**
	 * A load is skipped while the same file is still loading. Starting a file that is queued in
	 * pendingPath removes it from the queue.
	 */
	final void loadCache(String filename) {
		if(filename != null && filename.length() > 0 && 
				cache != null && !filename.equals(loadingFile)) {
			
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			if(filename.equals(pendingPath))
				pendingPath = "";
		}
	}

}
