/*
 * Shows a fixed set of tracks, read from resource arrays, as a list with play, pause, stop,
 * previous and next buttons, a seek bar and shuffle and repeat indicators. Playback runs in
 * AudioService: the activity binds to it and sends it start intents that carry a track index. The
 * playlist is either built directly from the arrays or loaded and expanded by the
 * Audio63262_PlaylistManager service. That service's broadcasts reach PlaylistManagerReceiver,
 * which replaces the playlist field and calls attachPlaylist and bindListAdapter. Shuffle and
 * repeat modes are stored in shared preferences and override the playlist's own values. Receivers
 * and service bindings are set up in onStart and released in onStop, and the list scroll position
 * is saved in onPause and restored in bindListAdapter.
 */
package com.selnozo.fullmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio63262 extends SherlockListActivity
    implements View.OnClickListener
{
    
	// Normal playback
	
	AudioService audioService;
	
    /** Incoming broadcast receiver */
    private AudioServiceReceiver audioServiceReceiver;
    
	/** Incoming broadcast receiver */
	private SetRingtoneReceiver ringtoneReceiver;
	
    /**
     * The list shown in the ListView. onCreate sets it for a fixed list; PlaylistManagerReceiver
     * replaces it when a loaded or expanded list arrives. It can be a different object from the
     * service's playlist, so isPlayingPlaylist compares the two with isSameAs.
     */
    Playlist playlist;    
    
    /**
     * Used to post track-info results back to the main thread, from postTrackInfo and from the
     * asset-open failure path in onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Created on first use by showToast and then reused, so each new message replaces the text of
     * one Toast instead of queuing another.
     */
    private Toast toast = null;
    
	/**
	 * Receivers call startBlinking when playback is Paused and stopBlinking in Preparing, Stopped
	 * and Playing; the blinking work runs in a BlinkRunnable3 bound to this activity.
	 */
	ProgressIndicator progressAnimator = new ProgressIndicator(new BlinkRunnable3(this));
	/**
	 * Looked up again on every refreshSeekBar and set to null in onStop, so receivers must
	 * null-check it before use.
	 */
	SeekBar seekBar;
	/**
	 * Filled lazily by setCurrentTime; AudioServiceReceiver also reads it to make the time visible
	 * again when blinking stops.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
    
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and share labels and
     * the action bar theme use it.
     */
    private int themeId = -1;
    /**
     * Reassigned from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * True when the track arrays must be expanded by the playlist manager rather than read
     * directly. It decides whether onStop saves the playlist and whether onRestart reloads it, and
     * it is kept in the saved instance state.
     */
    private boolean playlistExpandable;
    
	// Remembers that a bind to the service has been requested.
    private boolean bindRequested = false;
    
    // Track info dialog
    private View trackInfoView;
    
    /**
     * The three flags gate both adding and handling context menu groups 1 to 3. Group 1 is also
     * added only when the device has telephony.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    
    // Share menu item
    private boolean shareEnabled = true;
    
    // Share action in action bar
    private boolean shareMenuEnabled = true;
    
    boolean blinkVisible = false;
    
	/** Incoming broadcast receiver */
	private PlaylistManagerReceiver playlistManagerReceiver;	
	
	/**
	 * Non-null while the cache service is connected. When it is null, download and delete actions
	 * fall back to start intents, and isCached returns false.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Checked in onStart before binding the cache service, and reset in onStop after unbinding.
	 */
	boolean cacheServiceBound;
	
	private ImageView backgroundImage;
	
    static boolean autoResume = true;
    
    /**
     * Shared by all instances; onCreate asks it whether the home button should act as up for the
     * "list" screen.
     */
    private static UpNavigationPolicy sUpNavigationPolicy = new UpNavigationPolicy();
    
	/**
	 * Rotation of the default display, recorded at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
    
	// Options menu
	
	private boolean needRefreshAction;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	
    // Persistence file names
    public static final String PLAYLIST_FILENAME = "Audio63262_playlist.json";
    /**
     * Both playlist build paths use this id, so isSameAs can match a rebuilt or reloaded list
     * against the one the service holds.
     */
    public static final String PLAYLIST_ID = "Audio63262/playlist_469913_341420_63262";

    // Options menu
    
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh-progress request that arrived before the options menu existed;
     * onCreateOptionsMenu replays it. It is kept across recreation.
     */
    private boolean showProgressWhenReady;
    
    // Music controls
    
	private ImageButton pauseButton;
	/**
	 * Looked up lazily. updatePlayPauseButtons keeps exactly one of play and pause visible.
	 */
	private ImageButton playButton;
	
    // Context menu
    private int listOffset;
	
    // Keys for preferences
    
    public static final String PREFS_NAME = "com.selnozo.fullmp3.AudioActivity";
    /**
     * The repeat and playlist mode keys store enum names, which getRepeatMode and getPlaylistMode
     * read back with valueOf.
     */
    public static final String REPEAT_MODE = "REPEAT_MODE";
    public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    
	// Track info dialog
    
	AudioItem pendingTrackInfoItem;
	
	/**
	 * The track-info strings are filled by setTrackInfo, shown by onPrepareDialog for dialog 2 and
	 * saved in the instance state; a null or empty value hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Read by onPrepareDialog and onSaveInstanceState. When it is restored as true, onCreate loads
	 * the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The fetch currently running. onDestroy cancels it and postTrackInfo clears it when results
	 * arrive.
	 */
	MetadataTask metadataTask;
	/**
	 * Stream URI that isNewHtml refuses; onPrepareDialog then posts empty info instead of fetching
	 * again. It is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing so onCreate can restore
	 * it; receivers compare it with the no_track string.
	 */
	String statusText;
    /**
     * Scroll offset of the track-info dialog, saved only while that dialog shows and restored
     * through ScrollRestoreRunnableAlt.
     */
    int trackInfoScrollY;
    
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	CacheSyncTaskAlt cacheSyncTask;
	
	PlaylistFile pendingPlaylistTask;
	
    /** Binder interface for connecting to AudioService service */
    private ServiceConnection playerConnection =
        new PlayerServiceConnection3(this);
    
    /**
     * Binds AudioCacheService in onStart and is unbound in onStop.
     */
    private ServiceConnection cacheConnection =
        new CacheServiceConnection3(this);
    
    /**
     * Returns a label displaying what this activity is "listening to".
     */
	private String formatTrackLabel(AudioItem item)
	{		
    	// With neither a title nor a URI, the label is listening_to formatted with an empty
    	// string.
    	String result = "";
    	if (item != null) {
    		String title = item.getTitle();
    		// A title builds "title (artist, album, year)" from whichever parts are non-empty. For
    		// example, title "Song", artist "A" and year "1999" with no album give "Song (A,
    		// 1999)"; a title alone gives just "Song".
    		if ((title != null) && (title.length() > 0)) {
    			result = title;
    			String artist = item.getArtist();
    			String album = item.getAlbum();
    			String year = item.getYear();
    			boolean artistExists = (artist != null) && (artist.length() > 0);
    			boolean albumExists = (album != null) && (album.length() > 0);
    			boolean yearExists = (year != null) && (year.length() > 0);
    			if (artistExists || albumExists || yearExists) {
    				result += " (";
    				if (artistExists) {
    					result += artist;
    					if (albumExists) {
    						result += ", " + album;
    					}
    					if (yearExists) {
    						result += ", " + year;
    					}
    				} else if (albumExists) {
    					result += album;
    					if (yearExists) {
    						result += ", " + year;
    					}
    				} else if (yearExists) {
    					result += year;
    				}    				
    				result += ")";
    			}
    			// A shareable URI is appended after a space, for example "Song (A) http-uri".
    			if (item.shouldShareUri()) {
    				if (result.length() > 0) {
    					result += " ";
    				}
    				result += item.getUri();
    			}
    		} else {
    			// With no title the URI becomes the whole label, and the artist, album and year
    			// are ignored.
    			String defaultTitle = item.getUri();
    			if ((defaultTitle != null) && (defaultTitle.length() > 0)) {
    				result = item.getUri();
    			}
    		}
    	}
    	// Every path ends here, so the result is always wrapped in the listening_to format string.
    	return getString(R.string.listening_to, result);
	}
	
    /**
     * Sets the ringtone, notification or alarm sound from the track
     * at the specified index, using the SetRingtoneService.
     */
    private void setRingtone(int index, int type)
    {
    	// The checks run in this order: storage mounted, playlist present, index valid, track not
    	// a live stream, and telephony present for the ringtone type. The first check that fails
    	// shows its own toast and nothing is started.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
        	
    		// Copied to a local so every check and the intent below use the same list object.
    		Playlist playlist = this.playlist;
    		
    		if (playlist != null) {
    			
        		AudioItem item = null;
        		if (playlist != null) {
        			// An out-of-range index leaves item null, which leads to the
        			// could-not-get-item toast.
        			if (playlist.isValidIndex(index)) {
        				item = playlist.getItem(index);
        			}
        		}
        		
        		if (item != null) {
	        		if (item.getTrackType().isLiveStream()) {
	        			Toast.makeText(this,
	        				getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
	        				Toast.LENGTH_LONG).show();
	        		}
	        		else {
	        	    	// Only the ringtone type needs telephony; notification and alarm sounds
	        	    	// pass this check on any device.
	        	    	if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
	            			Toast.makeText(this,
	            					R.string.unable_to_set_ringtone_on_wifi,
	            					Toast.LENGTH_LONG).show();  
	    	    		}
	    	    		else {	    	    			
		    	    		// The item, the playlist folder and the type go to SetRingtoneService.
		    	    		// Its result comes back as a RINGTONE_SET or ERROR broadcast to the
		    	    		// SetRingtoneReceiver registered in onStart.
		    	    		Intent intent = new Intent(Audio63262.this, SetRingtoneService.class);
		    				intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", item);
		    				intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    				intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", type);	    			
		    				Audio63262.this.startService(intent);
	    	    		}
	    			}
        		}
        		else {
	    			Toast.makeText(this,
	    					R.string.error_could_not_get_selected_item,
	    					Toast.LENGTH_LONG).show();        			
        		}
    		}
    		else {
    			Toast.makeText(this,
    				R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Load the playlist from persistent storage.
     * 
     * @param maxAgeMilliSecs If the stored copy is more than this
     * many milli seconds old, it will be ignored.
     */
    private void loadPlaylistIfStale(long maxAgeMilliSecs)
    {
    	// The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; on the
    	// second, PlaylistManagerReceiver calls expandPlaylist. onCreate passes 0 or one day, and
    	// onRestart passes one day.
    	Intent intent = new Intent("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.LOAD", null, this, Audio63262_PlaylistManager.class);
    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
    	startService(intent);
    }
    
	/**
     * Refreshes the contents of the list.  Call when you detect that the playlist
     * object has been modified.
     */
	void bindListAdapter(ListView listView)
	{
		if (listView != null) {
	    	// The first call creates the adapter. Later calls only swap the playlist into the
	    	// existing adapter, so the ListView keeps one adapter object.
	    	if (getListAdapter() == null) {
	    		PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63262);
	    		setListAdapter(playlistAdapter);
	    	}	    	
	    	else {
	    		PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();	
	    		if (playlistAdapter!= null) {
	        		playlistAdapter.setPlaylist(playlist);
	    		}
	    	}
			//Restore previous view position			
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    	if (prefs != null) {
	    		int listIndex = prefs.getInt("listIndex",0);
	    		int listTop = prefs.getInt("listTop",0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
	    	}
	    	// When restoring the activity, the service may be stopped,
	    	// or paused on another list; then start from the first track.
	    	if ((pendingRestore) && (playlist != null) && (audioService != null)) {
    			boolean sameList = playlist.isSameAs(audioService.getPlaylist());
				if ((audioService.isStopped()) ||
						((audioService.isPaused()) && !sameList)) {	    									    				
				    playTrack(0);
	    		}	    			
				pendingRestore = false;
			}	    		    	
		}
	}
	
	/**
	 * Static helper that fills the activity's track-info fields from an item and its fetched info.
	 * It always blanks the artist, album and year, so onPrepareDialog hides those rows after this
	 * call.
	 */
	static void setTrackInfo(Audio63262 activity, AudioItem item, TrackInfo2 info)
	{
		// An identity comparison with TrackInfo2.empty(), the value onPrepareDialog posts when a
		// stream lookup is skipped; that case takes the plain-title branch.
		if ((info != null) && (info != TrackInfo2.empty())) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title is added after a blank line, for example "Station" and "Tune"
			// give "Station", an empty line, then "Tune".
			if (info.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline (online when getStatus is non-zero), current
			// and unique listeners, peak listeners, maximum listeners and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the cache service gives for that URI.
	 */
	static boolean isCached(Audio63262 activity, String uri)
	{
		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(activity.audioCacheService.getItemPath(uri)).exists();
	}
	
	/**
	 * Gives the playlist to the service and, when it replaces an equivalent list, carries over the
	 * current track and player state. It does nothing when the service or the playlist is null.
	 */
	static void attachPlaylist(Audio63262 ac, Playlist playlist) {
		
    	if ((ac.audioService != null) &&
    		(playlist != null)) {
    		Playlist currentList = ac.audioService.getPlaylist();
        	if (currentList != null) {        		
        		// currentList.matches(ac.playlist) comes first; when it fails and the lists also
        		// differ, the method returns before anything is changed.
        		if (!currentList.matches(ac.playlist)) {        		
        	    	if (!currentList.isSameAs(playlist)) {
        	    		return;
        	    	}
    	    		// Sync up to the most accurate currentIndex
    	    		// position possible.
    	    		int currentIndex = currentList.getCurrentIndex();
    	    		boolean sameTrack = false;
    	    		if (currentIndex != -1) {
    	    			sameTrack = AudioItem.isSameItem(
    	    				currentList.getItem(currentIndex), ac.audioService.getCurrentItem());
    	    		}
    	    		// Otherwise the playing item is looked up in the new list, first with indexOf
    	    		// and then by URI. For example, if the service holds index 3 but the playing
    	    		// track sits at index 5 in the reloaded list, currentIndex becomes 5.
    	    		if ((currentIndex == -1) || !sameTrack) {	        	    		
    		    		currentIndex = -1;	        
    		    		AudioItem currentItem = ac.audioService.getCurrentItem();	            		
    	        		if (currentItem != null) {
    	        			currentIndex = playlist.indexOf(currentItem);
    	        			if (currentIndex == -1) {
    	        				currentIndex = playlist.indexOfUri(currentItem.getUri());
    	        			}
    	        		}
    	    		}
    	    		// When no match is found (-1) or the index is out of range, the new list keeps
    	    		// its own current index.
    	    		if (playlist.isValidIndex(currentIndex)) {
    	    			playlist.setCurrentIndex(currentIndex);
    	    		}
        		}
    			// Runs whenever the service had a list, so the new list reports the service's
    			// state even when the index sync above was skipped.
    			playlist.setPlayerState(ac.audioService.getState());
        	}    		
        	ac.audioService.setPlaylist(playlist);
        	ac.audioService.notifyPlaylistChanged();
    	}
	}
	
    /**
     * Shows a progress icon in the options menu's refresh action,
     * which we do during playlist expand/save.
     */
    private void showRefreshProgress()
    {
    	// Without a menu item yet, only the request is remembered, and onCreateOptionsMenu calls
    	// this again once the refresh item exists.
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);    	    
    		showProgressWhenReady = false;
    	}
    	else {
    		showProgressWhenReady = true;
    	}
    }
    
    /**
     * Hide the progress "refresh" icon in the action bar.
     */
    final void hideRefreshProgress()
    {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
    	// Cleared even when there is no menu item, so a menu created later does not show a stale
    	// spinner.
    	showProgressWhenReady = false;
    }
	
	/**
	 * Displays playlist mode in a UI indicator.
	 * 
	 * @param mode
	 */
	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			// Any mode other than SHUFFLE, including unknown ones, shows the shuffle-off icon.
			switch (mode)
			{
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}	
	}
	
	/**
	 * Sets the playlist mode (order of playback).
	 * 
	 * @param mode
	 */
	private void setPlaylistMode(PlaylistMode mode, String menuItemText)
	{
		if (playlist != null) {
			// Switching to SHUFFLE reshuffles the list each time, even if it was already shuffled.
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {	
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's list is shuffled by itself only when there is no activity list or
			// sharesOrderWith reports that the two do not share an order.
			if ((mode == PlaylistMode.SHUFFLE) &&
				((playlist == null) || !servicePlaylist.sharesOrderWith(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		// Persisted so that getPlaylistMode, which reads the preference first, returns this mode
		// afterwards.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(PLAYLIST_MODE, mode.name());
				e.commit();
			}
		}
		
	    // The options menu passes null, so only the indicator toggles in onClick show a toast.
	    if ((menuItemText != null) &&
	    	(menuItemText.length() > 0)) {
	    	showToast(menuItemText);
	    }
	}
	
	/**
     * Displays repeat mode in a UI indicator.
	 * @param mode
	 */
	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode)
			{
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:				
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:					
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode for playback.
	 *
	 * @param mode
	 */
	private void setRepeatMode(RepeatMode mode, String menuItemText)
	{
		// The service and the activity list are both updated, and either may be null. The
		// preference written below is what getRepeatMode reads back.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(REPEAT_MODE, mode.name());
				e.commit();
			}
		}
		
	    if ((menuItemText != null) &&
    	    	(menuItemText.length() > 0)) {
	    	showToast(menuItemText);
	    }
	}
	
	void updatePlayPauseButtons(boolean isPlaying)
	{		
		// Show the pause button only while this playlist is playing.
		boolean enabled = isPlaying && isPlayingPlaylist();
		
		// Lazy lookup of the buttons. When the service plays this list and is playing, play is
		// hidden and pause is shown; in every other case the reverse.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enabled) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enabled) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}			
		}
	}
	
	/**
	 * Returns true for a non-null URI that differs from lastBadHtml; a stream URI that matches
	 * it is not looked up again.
	 */
	boolean isNewHtml(String uri)
	{
		return ((uri != null) && !uri.equals(lastBadHtml));
	}
		
    void playTrack(int position)
    {
    	if (playlist != null) {
    		// Update the playlist's cursor so that
    		// the adapter knows which row to highlight.
    		playlist.setCurrentIndex(position);
    	}
	    
	    // Needs a list adapter to be set. When the service is not connected, only the cursor moves
	    // and nothing starts.
	    if (((AudioItem) getListAdapter().getItem(position) != null) && (audioService != null)) {	    	
    		// The service adopts this list before the play intent, so the index in the intent
    		// refers to positions in this list.
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
    		// setAutoResume(false) goes before the start intent, which carries the track index
    		// itself.
    		audioService.setAutoResume(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", position);
	    	startService(i);
		    
		    // Cleared so that refreshSeekBar, which sets the title only while this view is null,
		    // fetches the new now-playing text.
		    trackTitleView = null;
		    
		    // Bind as well if not bound yet.
		    if (!serviceBound) {
		    	bindRequested = true;
		    	// The same play intent is used for the bind; refreshSeekBar then has to wait for
		    	// the connection, otherwise it runs at once.
		    	bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		    }
		    else {
		    	refreshSeekBar();
		    }
	    }
    }
    
    /**
     * Display a popup notification at the bottom of the screen.
     * 
     * @param message
     */
    private void showToast(String message)
    {
    	if ((message != null) && (message.length() > 0)) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }
    
    private String getRingtoneTypeName(int ringtoneType)
    {
    	String result = "";
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    	default:
    		// Callers pass only the three RingtoneManager constants; any other value throws before
    		// a toast is built.
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return result;
    }
    
    /**
     * Results of getting metadata for a track; posted to the handler.
     */
    void postTrackInfo(AudioItem item, TrackInfo2 info)
    {
    	// Cleared before posting, so a new info request can start while this result is still
    	// queued on the handler.
    	metadataTask = null;
    	pendingTrackInfoItem = null;
    	if (handler != null) {	    	
    		handler.post(new ShowTrackRunnable(this, item, info));
    	}       	
    }
    
    private void setTotalTime(String totalTime)
    {
    	// Both time setters look up their view once and reuse it; when the view does not exist the
    	// call does nothing.
    	if (totalTimeView == null) {
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(totalTime);
    	}
    }
    
    final void setCurrentTime(String currentTime)
    {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(currentTime);
    	}    	
    }
    
    final void expandPlaylist()
    {
    	// Uses the application context, so the request does not hold a reference to this activity.
    	Intent intent = new Intent("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63262_PlaylistManager.class);

    	// The list is built with its id, modes and owner but no tracks; the manager fills it from
    	// the four resource arrays named in the extras.
    	Playlist list = new PlaylistExpander(this)
			.setId(PLAYLIST_ID)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
    	if (list != null) {
    		// The list reaches the manager through its static current-playlist slot, not through
    		// the intent.
    		Audio63262_PlaylistManager.setCurrentPlaylist(list);
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63262_track_files);
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63262_track_titles);
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63262_track_descriptions);
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63262_track_types);
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    	// The result comes back as PLAYLIST_EXPANDED, which hides the spinner started below,
	    	// or as an ERROR broadcast with status ERROR_EXPANDING.
	    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showRefreshProgress();
    	}
    	else {
			// When the list cannot be built, the adapter is rebound to whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
    	}
    }
    
    final void setTrackTitle(String title)
    {
    	// Stored before the view check, so the text survives recreation through
    	// onSaveInstanceState even when no view is found.
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);    		
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}    	
    }
    
    /**
     * Returns the repeat mode.  The user preference takes precedence,
     * then the playlist, then the service; defaults to OFF.
     * 
     * @return
     */
    final RepeatMode getRepeatMode()
    {
    	// User preferences take precedence
    	RepeatMode result = null;
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null) {
    		// An unset preference reads as OFF. A stored name that is not a RepeatMode constant
    		// makes valueOf throw.
    		String repeatModeName = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
    		result = RepeatMode.valueOf(repeatModeName);
    	}
    	
    	if (result == null) {
	    	if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
	    	else {
				result = RepeatMode.OFF;
	    	}
    	}
		return result;
    }
    
    /**
     * Returns whether tracks are played in sequential order or
     * shuffled.  The user preference takes precedence, then the
     * playlist, then the service; defaults to SEQUENTIAL.
     * 
     * @return
     */
	final PlaylistMode getPlaylistMode()
	{
    	// User preferences take precedence
    	PlaylistMode result = null;
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null) {
    		// An unset preference reads as SEQUENTIAL. A stored name that is not a PlaylistMode
    		// constant makes valueOf throw.
    		String playlistModeName = prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name());
    		result = PlaylistMode.valueOf(playlistModeName);
    	}
    	
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getPlaylistMode();
    		}
    		else if (audioService != null) {
    			result = audioService.getPlaylistMode();
    		}
	    	else {
				result = PlaylistMode.SEQUENTIAL;
	    	}
    	}
    	return result;
    }
    
    /**
     * Saves the scroll position of the list and the playlist state
     * inside of Preferences.
     */
    private void saveListPosition()
    {
		// Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px
		// above the top saves 12 and -30, which setSelectionFromTop in bindListAdapter restores
		// exactly.
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View view = getListView().getChildAt(0);
		if (view != null) {
			listTop = view.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putInt("listIndex", listIndex);
				e.putInt("listTop", listTop);
				// The player state name and current index are written only when a playlist exists;
				// the commit still writes the scroll keys.
				if (playlist != null) {
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
    }
    
    /** Whether the service is bound. */
    boolean serviceBound = false;
    
    /**
     * onCreate sets it to false; while true, bindListAdapter may start track 0 and then clears it.
     */
    boolean pendingRestore;
    
    /**
     * Returns true if playlist currently controls the service's
     * playlist and contents.
     */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}
	
    /**
     * Returns true unless the phone type is NONE.
     */
	private boolean hasTelephony()
	{
		// Telephony is assumed present when no TelephonyManager is returned.
		boolean result = true;
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}
	
    private Intent buildShareIntent()
    {
    	// Three sources are tried in order. The first is the service's now-playing text, wrapped
    	// in listening_to unless it is empty or equals no_track, followed by the current URI when
    	// it is shareable. The second is the label of the playlist's current item. The last is the
    	// app name.
    	String listeningTo = "";
    	if ((audioService != null) && (audioService.hasTrack())) {
    		listeningTo = audioService.getNowPlayingText();
    		if ((listeningTo != null) &&
				(listeningTo.length() > 0) &&
				!listeningTo.equals(getString(R.string.no_track))) {
	   			 listeningTo = getString(R.string.listening_to, listeningTo);
    		}
    		else {
    			listeningTo = "";
    		}
    		AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}							    
				listeningTo += item.getUri();
			}
    	}
    	else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
    		listeningTo = formatTrackLabel(playlist.getCurrentItem());	    		
    	}

		// With every source empty, the text falls back to listening_to with the app name for this
		// theme.
		if (listeningTo.length() == 0) {
			String descriptor = ActionBarHelper.getAppName(this, themeId);
			listeningTo = getString(R.string.listening_to, descriptor);
		}	
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
    }
    
    private void showRefreshProgressIfExpanding()
    {
		if (Audio63262_PlaylistManager.isExpanding(this)) {
			showRefreshProgress();
		}
    }
    
    final void refreshSeekBar()
    {
    	// Looked up again on each call because onStop sets the field to null.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		// The bar is disabled whenever the service is missing or is playing another list.
    		if ((audioService != null) && isPlayingPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.hasTrack()) {
    				seekBar.setMax(audioService.getDuration());
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				int position = audioService.getPosition();
    				// A position or duration of -1 is shown as 0:00.
    				if (position != -1) {
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.format(position));
    				}
    				else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    				int duration = audioService.getDuration();
    				if (duration != -1) {
    					setTotalTime(TimeFormatter.format(duration));
    				}
    				else {
    					setTotalTime("0:00");
    				}
    				if (audioService.isPlaying()) {
    					// positionUpdater is scheduled one second ahead only while playing, so a
    					// paused or stopped player gets no periodic updates from here.
    					seekBar.postDelayed(positionUpdater, 1000L);
    				}
    			}
    			else {
    				seekBar.setProgress(0);
    			}
    			// A fresh listener is attached on every refresh, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else {
    			seekBar.setEnabled(false);
    		}
    	}
    }
    
    final void savePlaylist()
    {
    	Intent intent = new Intent("com.selnozo.fullmp3.Audio63262.PlaylistManager.action.SAVE", null, this, Audio63262_PlaylistManager.class);
    	intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	// The list goes through the manager's static slot before the service starts, as in
    	// expandPlaylist.
    	Audio63262_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public void onBackPressed()
	{
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}	

    /**
     * Gets called when the play, pause, stop etc action buttons
     * are pressed.
     */
	@Override
	public void onClick(View view)
	{
		if (view != null) {			
			int id = view.getId();
			// Play hands the service this list again before starting, so pressing play takes over
			// playback from another list.
			if (id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
		            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            int currentIndex = 0;
		            if (playlist != null) {
		            	// The current index of the playlist is sent; 0 is used only when there is
		            	// no playlist.
		            	currentIndex = playlist.getCurrentIndex();
		            }
		            i.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", currentIndex);
		            i.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
			    	startService(i);
				}
			}
			else if (id == R.id.pause) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.stop) {
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this list; otherwise they
				// move the list's cursor and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// The repeat indicator cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
				// OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:					
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = false;
		// onCreateContextMenu uses the row position as the item id and the action as the group id,
		// so listOffset turns the row into a playlist index.
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			menuItemIndex += listOffset;
			int groupId = item.getGroupId();
			// Groups 1 to 3 set the sound types, 4 shares, 6 shows track info, 11 and 12 download
			// with and without autoplay, 13 cancels a download, 14 and 15 play, 16 to 18 pause,
			// stop or restart the current track, and 19 deletes the cached file.
			switch(groupId) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					Playlist playlist = this.playlist;
					if (playlist != null) {	    	    					
		    			AudioItem audioItem = playlist.getItem(menuItemIndex);
		    			if (audioItem != null) {
		    				String listeningTo = formatTrackLabel(audioItem);
		    				if (listeningTo.length() == 0) {
		    					String descriptor = ActionBarHelper.getAppName(this, themeId);
		    					listeningTo = getString(R.string.listening_to, descriptor);
		    				}	    				
		    				intent = new Intent(Intent.ACTION_SEND);
		    				intent.setType("text/plain");
		    				intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		    			}
		    			else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    					Toast.LENGTH_LONG).show();
		    			}
					}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist,
	    					Toast.LENGTH_LONG).show();    				
	    			}
					if (intent != null) {
						this.startActivity(intent);
					}		    	
				}
				break;
			case 6:
			{
				// Showing dialog 3 makes onPrepareDialog start the fetch for pendingTrackInfoItem.
				if (playlist != null) {	    	    					
	    			AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null) {
	    				pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
			}
			break;
			case 11:
			{	   	    			
				if (playlist != null) {	    						
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					// Live streams and items that are not cacheable are skipped. When the cache
					// service is not connected, a DOWNLOAD start intent carries the URI and the
					// autoplay flag instead.
					if ((audioItem != null) &&
						audioItem.isCacheable() &&
						!audioItem.getTrackType().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.requestDownload(audioItem.getUri(), false, true);
			    	    }
			    	    else {
				    		Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);	    		
				    		startService(intent);
			    	    }
					}
				}	    	    				
			}
			break;
			case 12:
			{	   	    			
				if (playlist != null) {	    						
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					if ((audioItem != null) &&
						audioItem.isCacheable() &&
						!audioItem.getTrackType().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.requestDownload(audioItem.getUri(), false, false);
			    	    }
			    	    else {
				    		Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);	    		
				    		startService(intent);
			    	    }
					}
				}	    	    				
			}
			break;
			case 13:
			{
				// Cancelling needs the connected cache service; without it nothing happens.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
			}
			break;
			case 14:
			{
				playTrack(menuItemIndex);
			}
			break;
			case 15:
			{
				playTrack(menuItemIndex);
			}
			break;	
			case 16:
			{
				boolean pause = false;
				if (audioService != null) {
			    	if (playlist != null) {        			
			    		// Pause and stop act only when the service plays this list and the row is
			    		// its current track.
			    		if (playlist.isSameAs(audioService.getPlaylist()) && 
			    			playlist.isCurrentIndex(menuItemIndex)) {
			    			pause = true;	    			
			    		}
			        }
				}
				if (pause) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoResume(false);
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}			
			}
			break;
			case 17:	{
				boolean stop = false;
				if (audioService != null) {
			    	if (playlist != null) {        			
			    		if (playlist.isSameAs(audioService.getPlaylist()) && 
			    			playlist.isCurrentIndex(menuItemIndex)) {
			    			stop = true;	    			
			    		}
			        }
				}
				if (stop) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoResume(false);
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			}
			break;
			case 18:
			{
				if ((audioService != null) && (playlist != null)) {
					boolean restart = playlist.isSameAs(audioService.getPlaylist()) && 
		    			playlist.isCurrentIndex(menuItemIndex);
					boolean notify = false;
					// On the current track, playback seeks to 0 and the cached progress is reset.
					// On any other row, only the cached progress is reset, and only when the cache
					// service is connected.
					if (restart) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
		                	audioCacheService.setItemProgress(playlist.getUri(menuItemIndex), 0);	                						                	
						}
						notify = true;
					}
					else if (audioCacheService != null) {
		            	audioCacheService.setItemProgress(playlist.getUri(menuItemIndex), 0);
						notify = true;
					}
					if (notify) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			case 19:
				if (playlist != null) {	    	    					
	    			AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null) {						
						// When the cache service is not connected, the delete is sent as a start
						// intent.
						if (audioCacheService != null) {
				    		audioCacheService.deleteCachedFile(audioItem.getUri());
						}
						else {							
				    		Intent i = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    		i.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
				    		startService(i);
						}
					}
				}
				
			break;
			default:
				// Unknown groups return super's result directly, skipping result = true.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}	
	
  	@Override
	public void onCreate(Bundle savedInstanceState)
	{
  		super.onCreate(savedInstanceState);
  		
		setContentView(R.layout.audio_list);
      
		// View stub. Must be inflated once.
	       
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated view keeps the id from its own layout, so findViewById for
			// the control ids still works.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
		        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
		        if (trackTitle != null) {
		        	try {
		        		// A color string that ColorParser cannot parse leaves the title's default
		        		// color.
		        		trackTitle.setTextColor(ColorParser.parse("#fa0008"));
		        	} catch (IllegalArgumentException e) {
		
		        	}
		        }
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View indicator_shuffle_box = findViewById(R.id.indicator_shuffle_box);
		if (indicator_shuffle_box != null) {
			indicator_shuffle_box.setOnClickListener(this);
		}
		View indicator_repeat_box = findViewById(R.id.indicator_repeat_box);
		if (indicator_repeat_box != null) {
			indicator_repeat_box.setOnClickListener(this);
		}  	
      	
      	if (themeId == -1) {
    		this.themeId = ActionBarHelper.getThemeId(this);
      	}
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sUpNavigationPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio63262_background_image);				
		}
		
		View background_frosting = findViewById(R.id.background_frosting);
		if (background_frosting != null) {
			int frostColor = 0x7F333333;
			background_frosting.setBackgroundColor(frostColor);
		}
		
		boolean restoredPendingTrackInfo = false;
		// Restores the track-info fields, flags and status text saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastBadHtml = savedInstanceState.getString("LastBad7Html");
	    	pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (pendingTrackInfoItem != null) {
	    		restoredPendingTrackInfo = true;
	    	}
	    	
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
	    		setTrackTitle(statusText);
	    	}
	    	showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    	
		}
    	
		pendingRestore = false;
		// When the manager is already loading or expanding, no new request is started; its
		// broadcast will deliver the list.
		if (!Audio63262_PlaylistManager.isLoadingOrExpanding(this)) {
	    	boolean isExpandable = Playlist.isExpandable(this,
				R.array.Audio63262_track_types,
				R.array.Audio63262_track_files);
	    	playlistExpandable = isExpandable;	    	
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// A maximum age of 0 means a stored copy is never accepted while the info dialog
	    		// was open or pending, so the list is expanded again. Otherwise a copy up to one
	    		// day old is used.
	    		loadPlaylistIfStale(showingTrackInfo || restoredPendingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
	    	} else {
	    		// A fixed list is built directly from the four arrays and bound at once, with no
	    		// manager round trip.
	    		playlist = new PlaylistExpander(this)
					.setId(PLAYLIST_ID)
					.setTracks(this, R.array.Audio63262_track_files,
						R.array.Audio63262_track_titles,
						R.array.Audio63262_track_descriptions,
						R.array.Audio63262_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				bindListAdapter(listView);
	    	}
	    } else {
	    	if (savedInstanceState == null) {
	    		// Only a fresh start recomputes expandability; after recreation the restored
	    		// values are kept.
	    		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio63262_track_types, R.array.Audio63262_track_files);
	    	}
			showRefreshProgressIfExpanding();
		}
		
        // Makes the volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this,
			(LinearLayout)findViewById(R.id.contentLayout));
		ScreenSetup.apply(this);
		
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
        	displayRotation = d.getRotation();
        }
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu,v,menuInfo);
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
    	// The item id stays the row position; onContextItemSelected adds listOffset to it again.
    	int actualPosition = info.position + listOffset;
    	if ((playlist != null) && playlist.isValidIndex(actualPosition)) {
    		AudioItem item = playlist.getItem(actualPosition);
    		if (item != null) {    	    			
    			menu.setHeaderTitle(item.getTitle());        		
    			// The track-info entry is offered only when the item exists; the other entries are
    			// controlled by their enable flags.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    			        			
    		if (ringtoneEnabled && hasTelephony()) {
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);		    			
    		}
    		if (notificationEnabled) {
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
			if (shareEnabled) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
    	}
    }

	@Override
	protected Dialog onCreateDialog(final int id)
	{		
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = AboutDialogs.createDialog(this);
			break;
	    case 2:		    		
	    	LayoutInflater inflater = LayoutInflater.from(this);
	    	// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
	    	// dialog's rows and scroll view.
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok,
	        		new ProgressClickListenerAlt(this))
                .setOnCancelListener(new ProgressCancelListenerAlt(this))
	            .create();
	        break;
		case 3:
			// Dialog 3 is only an indeterminate progress dialog; onPrepareDialog starts the fetch,
			// and cancelling goes through TaskCancelListenerAlt.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
	    	progressDialog.setMessage(getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);	    	
            progressDialog.setOnCancelListener(new TaskCancelListenerAlt(this));
	        break;
        default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
	            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	            if (provider != null) {
	            	provider.setShareHistoryFileName("share_history.xml");
	            	// The share intent is built when the menu is created, so it reflects the track
	            	// at that moment.
	            	provider.setShareIntent(buildShareIntent());
	            }
            }    		
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for an expandable list. Keeping it lets showRefreshProgress
		// attach the spinner, and a spinner requested earlier is shown now.
		if (needRefreshAction) {				
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		
        // Cancel any pending track info task.
    	if (metadataTask != null) {
    		// Cancels the fetch with interruption so its result is not delivered after the
    		// activity is gone.
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
    	
    	pendingTrackInfoItem = null;
    	
		audioService = null;
				
		// Drops the drawable references of the background view when the activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}		
	}	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative index after the offset is ignored, but super is still called.
		int newPosition = position + listOffset;
		if (newPosition >= 0) {
			playTrack(newPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
		{
        case R.id.stop:
        	if (audioService != null) {
	            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(i);
        	}
        	break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			if (intent != null) {
				startActivity(intent);
			}
			break;
		// The shuffle items return false, so the call falls through to ActionBarHelper and super
		// as well.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items act only when a playlist exists; otherwise they also fall through.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
		}	
		// Handled items stop here; unhandled ones go first to ActionBarHelper and then to super.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onPause()
	{
    	ActivityLifecycleHelper.onPause(this);
    	super.onPause();
    	
    	// Save the scroll position so that it can be restored later.
		saveListPosition();
		
		retainingInstance = false;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
            case 2:
            	// The rows are filled only while showingTrackInfo is set; otherwise the dialog
            	// keeps its previous contents.
            	if ((showingTrackInfo) && (trackInfoView != null)) {
            		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            		if (textView != null) {
	            		if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
	            			textView.setText(trackInfoTitle);
	            		}
	            		else {
        					String str = getString(R.string.track_has_no_title);
        					textView.setText(str);
	            		}
            		}
            		// Update visibility of Artist line elements
            		View heading2 = trackInfoView.findViewById(R.id.artist_heading);
            		View line2 = trackInfoView.findViewById(R.id.artist_line);
            		TextView text2 = (TextView)trackInfoView.findViewById(R.id.artist_text);
            		if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            			if (heading2 != null) {
            				heading2.setVisibility(View.VISIBLE);
            			}
            			if (line2 != null) {
            				line2.setVisibility(View.VISIBLE);
            			}
            			if (text2 != null) {
            				text2.setText(trackInfoArtist);
            				text2.setVisibility(View.VISIBLE);
            			}
            		}
            		else {
            			if (heading2 != null) {
            				heading2.setVisibility(View.GONE);
            			}
            			if (line2 != null) {
            				line2.setVisibility(View.GONE);
            			}
            			if (text2 != null) {
            				text2.setVisibility(View.GONE);
            			}            			
            		}
            		// Update visibility of Album line elements
            		View heading3 = trackInfoView.findViewById(R.id.album_heading);
            		View line3 = trackInfoView.findViewById(R.id.album_line);
            		TextView text3 = (TextView)trackInfoView.findViewById(R.id.album_text);
            		if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            			if (heading3 != null) {
            				heading3.setVisibility(View.VISIBLE);
            			}
            			if (line3 != null) {
            				line3.setVisibility(View.VISIBLE);
            			}
            			if (text3 != null) {
            				text3.setText(trackInfoAlbum);
            				text3.setVisibility(View.VISIBLE);
            			}
            		}
            		else {
            			if (heading3 != null) {
            				heading3.setVisibility(View.GONE);
            			}
            			if (line3 != null) {
            				line3.setVisibility(View.GONE);
            			}
            			if (text3 != null) {
            				text3.setVisibility(View.GONE);
            			}            			
            		}
            		// Update visibility of Year line elements
            		View heading4 = trackInfoView.findViewById(R.id.year_heading);
            		View line4 = trackInfoView.findViewById(R.id.year_line);
            		TextView text4 = (TextView)trackInfoView.findViewById(R.id.year_text);
            		if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            			if (heading4 != null) {
            				heading4.setVisibility(View.VISIBLE);
            			}
            			if (line4 != null) {
            				line4.setVisibility(View.VISIBLE);
            			}
            			if (text4 != null) {
            				text4.setText(trackInfoYear);
            				text4.setVisibility(View.VISIBLE);
            			}
            		}
            		else {
            			if (heading4 != null) {
            				heading4.setVisibility(View.GONE);
            			}
            			if (line4 != null) {
            				line4.setVisibility(View.GONE);
            			}
            			if (text4 != null) {
            				text4.setVisibility(View.GONE);
            			}            			
            		}
            		// Update visibility of Shoutcast line elements
            		View heading5 = trackInfoView.findViewById(R.id.shoutcast_heading);
            		View line5 = trackInfoView.findViewById(R.id.shoutcast_line);
            		TextView text5 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            		if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            			if (heading5 != null) {
            				heading5.setVisibility(View.VISIBLE);
            			}
            			if (line5 != null) {
            				line5.setVisibility(View.VISIBLE);
            			}
            			if (text5 != null) {
            				text5.setText(trackInfoShoutcast);
            				text5.setVisibility(View.VISIBLE);
            			}
            		}
            		else {
            			if (heading5 != null) {
            				heading5.setVisibility(View.GONE);
            			}
            			if (line5 != null) {
            				line5.setVisibility(View.GONE);
            			}
            			if (text5 != null) {
            				text5.setVisibility(View.GONE);
            			}            			
            		}            		
            		// Update visibility of Description line elements
            		View heading6 = trackInfoView.findViewById(R.id.description_heading);
            		View line6 = trackInfoView.findViewById(R.id.description_line);
            		TextView text6 = (TextView)trackInfoView.findViewById(R.id.description_text);
            		if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            			if (heading6 != null) {
            				heading6.setVisibility(View.VISIBLE);
            			}
            			if (line6 != null) {
            				line6.setVisibility(View.VISIBLE);
            			}
            			if (text6 != null) {
            				text6.setText(trackInfoDescription);
            				text6.setVisibility(View.VISIBLE);
            				// Restore the scroll position of the description.
	            			ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	            			if (scrollView != null) {
	            				// Posted so the scroll position is restored after the dialog has
	            				// laid out its text.
	            				scrollView.post(new ScrollRestoreRunnableAlt(this, scrollView));
	            			}            				
            			}
            		}
            		else {
            			if (heading6 != null) {
            				heading6.setVisibility(View.GONE);
            			}
            			if (line6 != null) {
            				line6.setVisibility(View.GONE);
            			}
            			if (text6 != null) {
            				text6.setVisibility(View.GONE);
            			}            			
            		}
            	}
        	break;
            case 3:
            {
            	// Start the task that gets the info for the pending track.
            	AudioItem pending = pendingTrackInfoItem;
            	if (pending != null) {
            		// Live streams are queried with MetadataFetchTask. A URI equal to lastBadHtml
            		// is not fetched again, and empty info is posted at once.
            		if (pending.getTrackType().isLiveStream()) {
            			if (isNewHtml(pending.getUri())) {
            				pendingTrackInfoItem = pending;
            				ItemLoadListenerAlt listener = new ItemLoadListenerAlt(this, pending);
            				MetadataFetchTask task = new MetadataFetchTask(listener);
            				metadataTask = task;
            				task.execute(new String[]{pending.getUri()});
            			}
            			else {
            				postTrackInfo(pending, TrackInfo2.empty());
            			}
            		}
            		else {
            			pendingTrackInfoItem = pending;
            			TrackInfoListenerAlt listener = new TrackInfoListenerAlt(this, pending);
            			if (pending.isAsset()) {
            				AssetDownloadTask task = new AssetDownloadTask(listener);
            				metadataTask = task;
            				try {
            					String uri = pending.getUri();
            					String folder = playlist != null ? playlist.getFolder() : null;
            					// An asset path gets the playlist folder as a prefix. For example,
            					// folder "tracks" and URI "a.mp3" give "tracks/a.mp3"; a null or
            					// empty folder gives "a.mp3".
            					String path = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
            					task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
            				}
            				catch (IOException e) {
            					// When the asset cannot be opened, the task is dropped and
            					// ShowLoadedTrackRunnableAlt is posted for the item.
            					e.printStackTrace();
            					metadataTask = null;
            					pendingTrackInfoItem = null;
            					if (handler != null) {
            						handler.post(new ShowLoadedTrackRunnableAlt(this, pending));
            					}
            				}
            			}
            			else {
            				RemoteDownloadTask task = new RemoteDownloadTask(listener);
            				metadataTask = task;
            				task.execute(new String[]{pending.getUri()});
            			}
            		}
            	}
            	else if (handler != null) {
            		// With no pending item, for example after cancellation, an error runnable is
            		// posted instead.
            		handler.post(new TrackInfoErrorRunnableAlt(this));
            	}
            }
            break;
        default:
        	break;
		}
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entries that match the modes getPlaylistMode and
				// getRepeatMode report.
				PlaylistMode mode = getPlaylistMode();
				MenuItem modeItem = subMenu.findItem(mode == PlaylistMode.SEQUENTIAL ?				
					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId = 0;
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:				
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem = subMenu.findItem(itemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable lists reload. Status EXPANDED expands the list again, and status SAVED
		// loads the stored copy if it is at most one day old.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio63262_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, because the list may not be bound yet at this point.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			// Restored once and then cleared, so a later resume does not jump back to an old
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle persistentData)
	{
		super.onSaveInstanceState(persistentData);
		// Also kept in the field, so a later onResume restores the same state.
		listState = getListView().onSaveInstanceState();
	    persistentData.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
    	    persistentData.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
	    
	    persistentData.putString("LastBad7Html", lastBadHtml);
	    
	    persistentData.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The dialog's scroll offset is saved only while the dialog is showing and its view
	    // exists.
	    if ((showingTrackInfo) && (trackInfoView != null)) {
		    View scrollView = trackInfoView.findViewById(R.id.scrollview);
		    if (scrollView != null) {
		    	trackInfoScrollY = scrollView.getScrollY();
		    	persistentData.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
	    }
	    persistentData.putString("TrackInfoTitle", trackInfoTitle);
	    persistentData.putString("TrackInfoAlbum", trackInfoAlbum);
	    persistentData.putString("TrackInfoArtist", trackInfoArtist);
	    persistentData.putString("TrackInfoYear", trackInfoYear);
	    persistentData.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    persistentData.putString("TrackInfoDescription", trackInfoDescription);
	    persistentData.putBoolean("StartProgressWhenActionReady",
	    		showProgressWhenReady);
	    persistentData.putBoolean("NeedRefreshAction", needRefreshAction);
	    persistentData.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    persistentData.putString("StatusText", statusText);
	    	    
	}
	
    /**
     * Binds the service if not already bound, and registers
     * the broadcast receivers.
     */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The cache service is bound on every start when not bound, and onStop unbinds it.
		if (!cacheServiceBound) {
			bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBarHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
		
        playerType = PodcastPreferences.getPlayerType(this);

		// The player service is bound at most once until onStop resets both flags.
		if (!serviceBound && !bindRequested) {
			
            bindRequested = true;
            Intent startIntent = new Intent("com.selnozo.fullmp3.audio.action.START",
            	null, this, AudioService.class);
            startIntent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and set to null in onStop after being
		// unregistered, so the null checks prevent double registration.
		if (audioServiceReceiver == null) {	
			IntentFilter broadcastFilter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}
		
		if (ringtoneReceiver == null) {	
			IntentFilter broadcastFilter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, broadcastFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {	
			IntentFilter broadcastFilter = new IntentFilter("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_SAVED");						
			broadcastFilter.addAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction("com.selnozo.fullmp3.Audio63262.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, broadcastFilter);
			}
		}
		// Runs at the end of onStart, so the bar reflects the service only if the service is
		// already connected.
		refreshSeekBar();
	}
	
	@Override
	protected void onStop()
	{     
		super.onStop();
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio63262_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}
		
    	// Unbinding resets both flags, so the next onStart binds the player service again.
    	if (serviceBound) {
    		unbindService(playerConnection);

        	serviceBound = false;
        	bindRequested = false;
    	}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
    	// The cached views are dropped, so they are looked up again after the next start.
    	trackTitleView = null;
		
		seekBar = null;
	
    	// Also clears any pending spinner request.
    	hideRefreshProgress();
    	    	
    	ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
    /**
     * refreshSeekBar posts this one second ahead while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable3(this);

}
