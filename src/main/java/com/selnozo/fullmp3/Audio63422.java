/*
 * Shows one fixed playlist of tracks described by resource arrays. It drives a bound AudioService
 * for playback and an AudioCacheService for downloads, and mirrors their state in a seek bar,
 * play/pause buttons, time labels and shuffle/repeat indicators. On start it binds both services
 * and registers three receivers; the service and the playlist manager answer through broadcasts
 * handled by the $-named receiver classes, which work directly on this activity's package-level
 * fields and static helpers. An expandable playlist is loaded or expanded by
 * Audio63422_PlaylistManager and handed over through the manager's static current playlist. onStop
 * unbinds, unregisters and saves, so each onStart binds and registers again.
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
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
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

/**
 * onClick is the single handler for the transport buttons and the shuffle and repeat boxes wired
 * in onCreate, and it dispatches on the view id.
 */
public class Audio63422 extends SherlockListActivity  implements
        View.OnClickListener {
	
	/**
	 * 0xffffffff is -1 as a signed int. The themeId == -1 test in onCreate is therefore true
	 * on first creation, and the theme id is fetched from ActionBarHelper.
	 */
	int themeId = 0xffffffff;
	
	/**
	 * Builds the screen in a fixed order: inflate the music controls, attach click listeners,
	 * apply the action bar theme, restore saved state and then pick the playlist source. The
	 * playlist decision comes after restoring because a restored track-info request changes the
	 * maximum age asked of the load.
	 */
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);
    	
    	ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    	if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	// NO_ID keeps the id that the inflated layout declares itself, so lookups such as
	    	// R.id.track_title and R.id.play still find the views.
	    	stub.setInflatedId(View.NO_ID);
	    	View musicControlsView = stub.inflate();
	    	if (musicControlsView == null) {
	    		stub.setVisibility(View.GONE);
	    	} else {
	    		TextView trackTitle = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An unparsable colour throws IllegalArgumentException; catching it leaves
						// the layout's own title colour.
						trackTitle.setTextColor(com.selnozo.fullmp3.ColorParser.parse("#eb0c0c"));
						
					} catch (IllegalArgumentException e) {
					}
				}
			}
    	}

    	// Play and pause are cached in fields because updatePlayPauseButtons toggles their
    	// visibility on every state change; the other buttons only need their listener.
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
    	ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
    	if (previousButton != null) {
			previousButton.setOnClickListener(this);
    	}
    	ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
    	if (stopButton != null) {
			stopButton.setOnClickListener(this);
    	}
    	ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    	if (nextButton != null) {
			nextButton.setOnClickListener(this);
    	}
    	View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    	if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
    	}
    	View repeatBox = findViewById(R.id.indicator_repeat_box);
    	if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
    	}
    	
    	if (themeId == -1) {
			themeId = com.selnozo.fullmp3.ActionBarHelper.getThemeId(this);
    	}
		
		
    	ActionBar actionBar = getSupportActionBar();
		
    	if (actionBar != null) {
			// Whether home acts as up is left to the shared static sUpNavigationPolicy.
			com.selnozo.fullmp3.ActionBarHelper.setupActionBar(actionBar, false, sUpNavigationPolicy.shouldUseHomeAsUp(this, "list"));
			com.selnozo.fullmp3.ActionBarHelper.applyTheme(this, actionBar, themeId);
    	}
		
		
		ListView listView = getListView();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	com.selnozo.fullmp3.ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio63422_background_image);
	 	}
	    
	    View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
	    	// Alpha 127 of 255 gives a roughly half-transparent dark grey layer over the
	    	// background image.
	    	backgroundFrosting.setBackgroundColor(Color.argb(127, 51, 51, 51));
	    }
	    
	    boolean restoredTrackInfo = false;
	    // A restored non-null pendingItem means a track-info request was running when the activity
	    // was recreated; restoredTrackInfo then makes the playlist load ask for a maximum age of 0
	    // instead of one day.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_PREFERENCE);
	    	lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_PREFERENCE);
	        pendingItem = savedInstanceState.getParcelable(TRACK_INFO_PREFERENCE);
	        if (pendingItem != null) {
	        	restoredTrackInfo = true;
	        }
	        trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				// The title view is filled from the saved text at once; setTrackTitle also keeps
				// it in statusText for the next save.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
	    }
	    
	    // pendingSync starts false on every creation; refreshList auto-plays track 0 only while it
	    // is true.
	    pendingSync = false;
	       
		// While the manager is busy, its PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast will
		// deliver the playlist, so no new request is started here.
		if (!com.selnozo.fullmp3.Audio63422_PlaylistManager.isLoadingOrExpanding(this)) {
	       	playlistExpandable = com.selnozo.fullmp3.Playlist.isExpandable(this, R.array.Audio63422_track_types, R.array.Audio63422_track_files);
	       	
	       	// An expandable playlist needs the refresh action in the options menu and comes from
	       	// the manager's saved file.
	       	if (playlistExpandable) {
	       		this.needRefreshAction = true;
	       		// a saved playlist may be up to one day old unless track info is being shown
	       		startPlaylistLoad(showingTrackInfo || restoredTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
	       		
	       	} else {
	       		// A non-expandable playlist is built at once from the four resource arrays, with
	       		// modes from preferences, and shown without the manager.
	       		playlist = (new com.selnozo.fullmp3.PlaylistExpander(this))
		   				.setId(Audio63422_PLAYLIST_NAME)
		   				.setTracks(this, R.array.Audio63422_track_files, R.array.Audio63422_track_titles, R.array.Audio63422_track_descriptions, R.array.Audio63422_track_types)
		   				.setSource(com.selnozo.fullmp3.PlaylistSource.AUTOMATIC)
		   				.setPlaylistMode(getPlaylistMode())
		   				.setRepeatMode(getRepeatMode())
		   				.setOwner(this.getClass().getName())
		   				.build();
	       		
	       		refreshList(listView);
	       	}
    	} else {
    		// On a fresh start the expandable flag is computed here; after recreation the value
    		// restored from the bundle is kept.
    		if (savedInstanceState == null) {
    			playlistExpandable = com.selnozo.fullmp3.Playlist.isExpandable(this, R.array.Audio63422_track_types, R.array.Audio63422_track_files);
    			this.needRefreshAction = playlistExpandable;
	       	}
    		if (com.selnozo.fullmp3.Audio63422_PlaylistManager.isExpanding(this)) {
    			// If the options menu doesn't exist yet, showProgress only sets progressPending,
    			// and onCreateOptionsMenu shows the spinner later.
    			showProgress();
    		}
    	}
    	
	    // The hardware volume keys then adjust the music stream while this activity is in front,
	    // even when nothing is playing.
	    setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
	    
    	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    	com.selnozo.fullmp3.ActivityLifecycleHelper.onCreate(this, contentLayout);
    	com.selnozo.fullmp3.ScreenSetup.apply(this);
	    
	    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	// lastRotation keeps the display rotation seen at creation.
	    	lastRotation = display.getRotation();
	    }
	}
	
	 /**
	  * Inflates the screen menu and then the default menu into the same Menu. The share item gets
	  * its provider's history file and intent only when sharing is on, and is removed otherwise.
	  * refreshItem is kept only when needRefreshAction is set, and a spinner requested before the
	  * menu existed (progressPending) is shown now.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
	    	MenuInflater inflater = getSupportMenuInflater();
	    	inflater.inflate(R.menu.audio_list_options_menu, menu);
	    	if (shareMenuEnabled) {
				MenuItem shareItem = menu.findItem(R.id.share);
				if (shareItem != null) {
					ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
					if (shareProvider != null) {
						shareProvider.setShareHistoryFileName("share_history.xml");
						shareProvider.setShareIntent(createShareIntent());
					}
				}
			} else {
				menu.removeItem(R.id.share);
			}
	    	
	    	inflater.inflate(R.menu.default_options_menu, menu);
	    	
			if (needRefreshAction) {
				refreshItem = menu.findItem(R.id.refresh);
				if (progressPending) {
					showProgress();
				}
			} else {
				refreshItem = null;
				menu.removeItem(R.id.refresh);
			}
	    	return super.onCreateOptionsMenu(menu);
	    }
	
	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String TRACK_INFO_PREFERENCE = "GettingTrackInfo";
	private static final String LAST_BAD_7_HTML_PREFERENCE = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_PREFERENCE = "ShowingTrackInfo";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Item whose track info is being fetched; it is saved in the bundle only when non-null and
	 * cleared when the result is posted or the fetch fails.
	 */
	com.selnozo.fullmp3.AudioItem pendingItem;
	/**
	 * The running metadata fetch, cancelled in onDestroy.
	 */
	com.selnozo.fullmp3.MetadataTask metadataTask;
	/**
	 * isNewHtml skips a live-stream metadata fetch when the URI equals this value; it is saved and
	 * restored with the instance state.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Gates onPrepareDialog filling the track-info view and onSaveInstanceState storing that
	 * view's scroll position.
	 */
	boolean showingTrackInfo;
	
	boolean pendingSync;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	
	/**
	 * Set when showProgress ran before refreshItem existed; onCreateOptionsMenu then shows the
	 * spinner.
	 */
	private boolean progressPending;

	private MenuItem refreshItem;

	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the playlist comes through Audio63422_PlaylistManager; onRestart and onStop act only
	 * when it is set.
	 */
	private boolean playlistExpandable;
	
	private static final String Audio63422_PLAYLIST_NAME = "Audio63422/playlist_469913_341420_63422";

    int trackInfoScrollY;

	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track string before
	 * blanking the title.
	 */
	String statusText;  

	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	

	/**
	 * Saves the list scroll state, the pending track-info item, the track-info texts, the progress
	 * and menu flags and the title. The scroll offset of the track-info dialog is read from the
	 * live view and written only while that dialog is shown.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
	        savedInstanceState.putParcelable(TRACK_INFO_PREFERENCE, pendingItem);
	    }
		savedInstanceState.putString(LAST_BAD_7_HTML_PREFERENCE, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_PREFERENCE, showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}
	
	/**
	 * One policy instance shared by every Audio63422 instance.
	 */
	private static UpNavigationPolicy sUpNavigationPolicy = new UpNavigationPolicy();
	
	public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * The list scroll is applied after onRestoreInstanceState and then cleared, so a later resume
	 * doesn't jump back to it.
	 */
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		com.selnozo.fullmp3.ActivityLifecycleHelper.onResume(this);
	}

	/**
	 * A null URI is never new, and neither is one equal to lastBadHtml; onPrepareDialog then posts
	 * empty info instead of fetching.
	 */
	private boolean isNewHtml(String s) {
        return ((s != null) && !(s.equals(lastBadHtml)));
    }
	
	/**
	 * Package-level bridge to the private isNewHtml for other classes in the package.
	 */
	static boolean isNewHtmlFor(Audio63422 activity, String s) {
		return activity.isNewHtml(s);
	}
	
	/**
	 * Builds the text for an item: the title, then the non-empty artist, album and year in
	 * brackets, then the URI when shouldShareUri is set, all wrapped in the listening_to string.
	 * Example: title Song, artist A, no album and year 1999 give Song (A, 1999). An empty title
	 * falls back to the URI or to an empty string, and a null item also puts an empty string
	 * inside the wrapper.
	 */
	private String buildNowPlayingText(com.selnozo.fullmp3.AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			if ((result != null) && (result.length() > 0)) {
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				if ((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
				}
				if ((album != null) && (album.length() > 0)) {
					hasAlbum = true;
				}
				if ((year != null) && (year.length() > 0)) {
					hasYear = true;
				}
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasAlbum) {
						result += album;
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				if (item.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				result = item.getUri();
				if ((result == null) || (result.length() == 0)) {
					result = "";
				}
			}
		}
		return getString(R.string.listening_to, result);	
	}
		
	/**
	 * Checks in order external storage, the playlist, the index, a live stream and, for a
	 * ringtone, telephony, showing a toast at the first failure. Otherwise it hands the item, the
	 * playlist folder and the RingtoneManager type to SetRingtoneService, whose RINGTONE_SET and
	 * ERROR actions SetRingtoneReceiver listens for. getSoundTypeName throws for any other type,
	 * so callers pass only the three RingtoneManager types.
	 */
	private void setAsSound(int position, int soundType) {
		String externalStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				com.selnozo.fullmp3.AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    		} else {
		    			Intent intent = new Intent(this, com.selnozo.fullmp3.SetRingtoneService.class);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
		    		}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
	    } else {
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Current playlist shown in the list; the receivers replace it when the manager delivers one.
	 */
	Playlist playlist;
	
	/**
	 * Null until the connection delivers the service, and null again after onDestroy.
	 */
	com.selnozo.fullmp3.AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set once bindService is called, so onStart doesn't bind again before serviceBound is set;
	 * onStop resets both flags.
	 */
	private boolean bindRequested = false;
	private Audio63422$AudioServiceReceiver audioServiceReceiver;

	private ServiceConnection audioConnection = new AlbumPlayerServiceConnection(this);
	
	com.selnozo.fullmp3.AudioCacheService cacheService;
	boolean cacheBound;
	private ServiceConnection cacheConnection = new AlbumPlayerCacheConnection(this);      
	
	/**
	 * Blinks the current-time label through AlbumPlayerBlinkRunnable while playback is paused.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new AlbumPlayerBlinkRunnable(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdater(this);
	
	PendingRequest backgroundLoader;
	
	CacheSyncTask2 backgroundTask;
	
	/**
	 * Added to a list position to give the playlist index; it starts at 0, so the two match.
	 */
	private int positionOffset;
	
	boolean blinkVisible = false;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Asks the manager to load the saved playlist file, passing the maximum age it accepts; the
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.LOAD", null, this, Audio63422_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", Audio63422_PLAYLIST_FILE_NAME);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Hands a playlist to the audio service while keeping the track the service is on. With no
	 * service playlist it is set directly. If the service playlist matches the activity's, only
	 * the player state is copied. If it isSameAs the new one, the current index carries over: the
	 * service index is reused when the item there is the service's current item, otherwise that
	 * item is looked up by identity, then by URI. Any other service playlist is left untouched.
	 * Example: index 3 holding the current item gives the new playlist index 3, if valid.
	 */
	static void applyPlaylist(Audio63422 context, Playlist playlist) {
		if ((context.audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = context.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.matches(context.playlist)) {
	            	if (servicePlaylist.isSameAs(playlist)) {
	            		int newTrackIndex = -1;
	            		int trackIndex = servicePlaylist.getCurrentIndex();
	            		if ((trackIndex == -1) || (!com.selnozo.fullmp3.AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), context.audioService.getCurrentItem()))) {
	                		AudioItem currentTrack = context.audioService.getCurrentItem();
	            			if (currentTrack != null) {
	            				newTrackIndex = playlist.indexOf(currentTrack);
	            				if (newTrackIndex == -1) {
	            					newTrackIndex = playlist.indexOfUri(currentTrack.getUri());
	            				}
	            			}
	                	} else {
	                		newTrackIndex = trackIndex;
	                	}
	            		if (playlist.isValidIndex(newTrackIndex)) {
	            			playlist.setCurrentIndex(newTrackIndex);
	            		}
	            	} else {
	            		return;
	            	}
	            }
				// The copied state lets the list rows show the service's play state.
				playlist.setPlayerState(context.audioService.getState());
			}
			context.audioService.setPlaylist(playlist);
			context.audioService.notifyPlaylistChanged();
		}
	}
	
	private Audio63422$SetRingtoneReceiver setRingtoneReceiver;

	private Audio63422$PlaylistManagerReceiver playlistManagerReceiver;
	  
	private View trackInfoView;
	
	private static final String Audio63422_PLAYLIST_FILE_NAME = "Audio63422_playlist.json";
	
	static boolean autoResume = true;
    
    private ImageView backgroundImage;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	
	/**
	 * The text is kept in statusText so it is saved across recreation; the view is looked up
	 * lazily because onStop and playTrack drop the cached reference.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(trackTitle);
        }
	}

	private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
	
	private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";

	private int lastRotation = -1;

	/**
	 * Builds a playlist with id, modes and owner but no tracks, and parks it as the manager's
	 * current playlist. The manager fills it from the four resource arrays, saves it and answers
	 * with PLAYLIST_EXPANDED. If the builder returns null, a toast appears and the list is redrawn
	 * with the old playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63422_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setId(Audio63422_PLAYLIST_NAME)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
   				.setRepeatMode(getRepeatMode())
   				.setOwner(this.getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio63422_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63422_track_files);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63422_track_titles);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63422_track_descriptions);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63422_track_types);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", Audio63422_PLAYLIST_FILE_NAME);
   			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
    
    /**
     * Creates the adapter on first use and afterwards swaps in the current playlist, then restores
     * the scroll saved by saveListPosition. With pendingSync set, it starts track 0 when the
     * service is idle, or stopped on a different playlist; it clears the flag only once both a
     * playlist and a service exist.
     */
    private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
	        	setListAdapter(new com.selnozo.fullmp3.PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63422));
	        } else {
	        	PlaylistAdapter adapter = (com.selnozo.fullmp3.PlaylistAdapter)getListAdapter();
		        if (adapter != null) {
		        	adapter.setPlaylist(playlist);
		        }
	        }
			SharedPreferences listPositionPreferences = getPreferences(MODE_PRIVATE);
            if (listPositionPreferences != null) {
               	int index = listPositionPreferences.getInt(LAST_INDEX_PREFERENCE, 0);
               	int top = listPositionPreferences.getInt(LAST_TOP_PREFERENCE, 0);
               	getListView().setSelectionFromTop(index, top);
            }
            if (pendingSync) {
            	if ((playlist != null) && (audioService != null)) {
            		boolean audioPlaylistMatches = playlist.isSameAs(audioService.getPlaylist());
                	if (audioService.isIdle() || ((audioService.isStopped()) && (!audioPlaylistMatches))) {
		            	playTrack(0);
		            }
                	pendingSync = false;
            	}
            }
		}
	}
    
    static void refreshListOf(Audio63422 activity, ListView listView) {
    	activity.refreshList(listView);
    }

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Fills the track-info fields from a live-stream status. The title gets the stream's song
	 * title after two line breaks when there is one, and the status block lists online or offline,
	 * listeners, peak, maximum and bitrate, each on its own line. Without info, or with the
	 * TrackInfo2.empty() instance (compared by identity), only the item title is kept. Artist,
	 * album and year are always blanked, and the description comes from the item.
	 */
	static void fillTrackInfo(Audio63422 activity, AudioItem item, TrackInfo2 info) {
		if ((info != null) && (info != TrackInfo2.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the request state before posting, so an instance-state save during the wait no longer
	 * stores a finished request; the runnable runs on the handler's thread.
	 */
	private void postTrackInfo(AudioItem item, TrackInfo2 info) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new AlbumPlayerPlayItemRunnable(this, item, info));
		}
	}
	
	static void deliverTrackInfo(Audio63422 activity, AudioItem item, TrackInfo2 info) {
		activity.postTrackInfo(item, info);
	}
	
	/**
	 * True only when a cache service is bound, the URI is non-empty and a file exists at the
	 * service's path for it.
	 */
	static boolean isCached(Audio63422 activity, String uri) {
		return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.cacheService.getItemPath(uri)).exists();
	}
	
	void setTimeTotalText(String total) {
        setTimeTotal(total);
	}

	/**
	 * Created with the activity, so it posts to the thread that created it.
	 */
	private final Handler handler = new Handler();
    
    /**
     * One Toast is reused, so quickly repeated mode toggles replace its text instead of stacking
     * new toasts.
     */
    private void showToast(String message) {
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

	private Toast toast = null;
    
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		
		return soundTypeName;
	}
	
	/**
	 * Without a TelephonyManager the device is treated as having telephony; otherwise phone type
	 * NONE rules out setting a ringtone.
	 */
	private  boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }
	
	/**
	 * Picks the share text in order. First comes the service's now-playing text, unless it is the
	 * no_track string, plus the URI when shouldShareUri is set. Without a service track it uses
	 * the local playlist's current item. When both leave it empty, it uses the app name wrapped in
	 * listening_to.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, nowPlayingText);
			}
			com.selnozo.fullmp3.AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.shouldShareUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			String title = com.selnozo.fullmp3.ActionBarHelper.getAppName(this, themeId);
			shareText = getString(R.string.listening_to, title);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Without the menu item the request is remembered in progressPending for onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears progressPending, so a spinner requested earlier won't appear later.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	SeekBar seekBar;

	TextView timeCurrentView;

	private TextView timeTotalView;

	private TextView trackTitleView;

	/**
	 * Looks up the seek bar afresh and enables it only when the service plays this playlist. With
	 * a track, it sets the maximum to the duration, shows position and total (treating -1 as 0:00)
	 * and posts positionUpdater a second later if playing. In that case the listener and the
	 * button state are set again on every call. A null trackTitleView, as after playTrack, makes
	 * it refresh the title from the service.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
			if ((audioService != null) && (isPlayingThisPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
			        seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(com.selnozo.fullmp3.TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(com.selnozo.fullmp3.TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
	        	seekBar.setOnSeekBarChangeListener(new AlbumPlayerSeekListener(this));
	            updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	            seekBar.setEnabled(false);
	        }
		}
    }

	/**
	 * The playlist goes to the manager through its static field before the SAVE request starts,
	 * since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio63422.PlaylistManager.action.SAVE", null, this, Audio63422_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", Audio63422_PLAYLIST_FILE_NAME);
		Audio63422_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
		
	/**
	 * Applies the mode to both playlists, shuffling the local one, and shuffles the service one
	 * separately only when sharesOrderWith says it doesn't share the local order. The mode is
	 * stored with commit, which writes synchronously, so getPlaylistMode sees it at once.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if ((playlistMode == PlaylistMode.SHUFFLE) && ((playlist == null) || (!servicePlaylist.sharesOrderWith(playlist)))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences playerPreferences = getSharedPreferences(AUDIO_ACTIVITY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (playerPreferences != null) {
		   	SharedPreferences.Editor editor = playerPreferences.edit();
		   	if (editor != null) {
			   	editor.putString(PLAYLIST_MODE_PREFERENCE, playlistMode.name());
		    	editor.commit();
		   	}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
		   	switch(playlistMode) {
		   	case SEQUENTIAL:
		   		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		   		break;
		   	case SHUFFLE:
		   		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		   		break;
		   	default:
		   		shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		   		break;
		   	}
	    }
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
		   	switch (repeatMode) {
		   	case OFF:
		   		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
		   	}
	    }
	}
	
	static void updateModeIndicators(Audio63422 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Sets the mode on the service and the playlist, updates the icon and stores the name in
	 * shared preferences, where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			 playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences playerPreferences = getSharedPreferences(AUDIO_ACTIVITY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (playerPreferences != null) {
		   	SharedPreferences.Editor editor = playerPreferences.edit();
		   	if (editor != null) {
			   	editor.putString(REPEAT_MODE_PREFERENCE, repeatMode.name());
		    	editor.commit();
		   	}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is shown when both are found: pause while the service plays
	 * this playlist, play otherwise, even when another playlist is playing.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		final boolean isPlaying = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	static void showPlayPause(Audio63422 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	final void setTimeCurrent(String currentTime) {
        if (timeCurrentView == null) {
        	timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
        	timeCurrentView.setText(currentTime);
        }
	}
	
	private void setTimeTotal(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}
	
	/**
	 * Reads the stored mode name, defaulting to SEQUENTIAL. valueOf either returns a constant or
	 * throws on an unknown name, so the fallback to the playlist, the service or SEQUENTIAL runs
	 * only when getSharedPreferences returns null.
	 */
	final com.selnozo.fullmp3.PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences playerPreferences = getSharedPreferences(AUDIO_ACTIVITY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (playerPreferences != null) {
        	playlistMode = PlaylistMode.valueOf(playerPreferences.getString(PLAYLIST_MODE_PREFERENCE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
        	if (playlist != null) {
        		playlistMode = playlist.getPlaylistMode();
        	} else if (audioService != null) {
        		playlistMode = audioService.getPlaylistMode();
        	} else {
        		playlistMode = PlaylistMode.SEQUENTIAL;
        	}
        }
        return playlistMode;
    }
	
	/**
	 * Keys for the activity's own preferences file (getPreferences), written by saveListPosition
	 * and read by refreshList.
	 */
	static final String LAST_INDEX_PREFERENCE = "listIndex";
	static final String LAST_TOP_PREFERENCE = "listTop";
	static final String PLAYER_STATE_PREFERENCE = "playerState";
	static final String CURRENT_TRACK_PREFERENCE = "currentTrack";
	
	/**
	 * Name of the shared preferences file holding the repeat and shuffle modes.
	 */
	static final String AUDIO_ACTIVITY_SHARED_PREFERENCES = "com.selnozo.fullmp3.AudioActivity";
	
	/**
	 * Same reading rule as getPlaylistMode, defaulting to OFF.
	 */
	final com.selnozo.fullmp3.RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
        SharedPreferences playerPreferences = getSharedPreferences(AUDIO_ACTIVITY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        if (playerPreferences != null) {
        	repeatMode = RepeatMode.valueOf(playerPreferences.getString(REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
        	if (playlist != null) {
        		repeatMode = playlist.getRepeatMode();
        	} else if (audioService != null){
        		repeatMode = audioService.getRepeatMode();
        	} else {
        		repeatMode = RepeatMode.OFF;
        	}
        }
        return repeatMode;
	}

	/**
	 * Moves the local index to the position. When the service exists, it gives the service the
	 * playlist, turns off auto-resume and starts its play action with TRACK_INDEX. trackTitleView
	 * is dropped so the next updateSeekBar refreshes the title from the service. If not yet bound
	 * it binds with the same intent; otherwise the seek bar is refreshed at once. Nothing is
	 * played while audioService is null.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		com.selnozo.fullmp3.AudioItem currentItem = (com.selnozo.fullmp3.AudioItem)getListAdapter().getItem(position);
		if (currentItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", position);
				startService(intent);
				trackTitleView = null;
				if (serviceBound == false) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	static void playFirstTrack(Audio63422 activity) {
		activity.playTrack(0);
	}
	
	/**
	 * Stores the first visible row and its top offset, so refreshList can return to the same pixel
	 * position. It also stores the player state and current index when there is a playlist.
	 * Example: row 12 scrolled 30 pixels up stores 12 and -30.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences listPositionPreferences = getPreferences(MODE_PRIVATE);
		if (listPositionPreferences != null) {
			SharedPreferences.Editor editor = listPositionPreferences.edit();
			if (editor != null) {
				editor.putInt(LAST_INDEX_PREFERENCE, firstVisiblePosition);
				editor.putInt(LAST_TOP_PREFERENCE, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_PREFERENCE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREFERENCE, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service and a playlist that isSameAs the service's.
	 */
	final boolean isPlayingThisPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
	}
	
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Fixed switches queried by the receiver classes.
	 */
	static boolean isSeekBarSyncEnabled() {
		return true;
	}
	
	static boolean isPositionLoggingEnabled() {
		return false;
	}
	
	static boolean isNowPlayingTextEnabled() {
		return true;
	}
	
	static boolean isCacheRefreshEnabled() {
		return false;
	}
	
	/**
	 * Each clear helper stores and returns the reset value (0, null or false).
	 */
	static int resetTrackInfoScrollY(Audio63422 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static AudioItem clearPendingItem(Audio63422 activity) {
		activity.pendingItem = null;
		return null;
	}
	
	static MetadataTask clearMetadataTask(Audio63422 activity) {
		activity.metadataTask = null;
		return null;
	}
	
	static boolean clearPendingSync(Audio63422 activity) {
		activity.pendingSync = false;
		return false;
	}
	
	static PendingRequest clearBackgroundLoader(Audio63422 activity) {
		activity.backgroundLoader = null;
		return null;
	}
	
	/**
	 * Does nothing until setTimeCurrent has looked up the time label, because it tests the cached
	 * reference.
	 */
	static void stopProgressIndicator(Audio63422 activity) {
		if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
			activity.progressIndicator.stopBlinking();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	static void startProgressIndicator(Audio63422 activity) {
		if (activity.progressIndicator != null) {
			activity.progressIndicator.startBlinking();
		}
	}
	
	/**
	 * Unlike stopProgressIndicator, this looks up the seek bar itself when the cached one was
	 * dropped.
	 */
	static void resetSeekBar(Audio63422 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before super, which may finish the activity.
		com.selnozo.fullmp3.ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play gives the service the playlist and sends the current index, or 0 without a playlist.
	 * Previous and next go to the service only while it plays this playlist; otherwise they move
	 * the local index and redraw the rows. The shuffle box toggles between SEQUENTIAL and SHUFFLE,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
					break;
				}
			}
		}
	}
	
	/**
	 * Items carry the list position as item id and the action as group id, as set in
	 * onCreateContextMenu; the playlist index is positionOffset plus that id.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int position = positionOffset + itemId;
		switch (item.getGroupId()) {
		// Groups 1 to 3 set the item as ringtone, notification or alarm sound through setAsSound.
		case 1:
			if (ringtoneEnabled) {
				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationSoundEnabled) {
				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmSoundEnabled) {
				setAsSound(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			// Shares the selected item's text rather than the playing track's.
			if (shareEnabled) {
				Intent shareIntent;
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						String nowPlayingText = buildNowPlayingText(selectedItem);
						String shareText = nowPlayingText.length() == 0
								? getString(R.string.listening_to, com.selnozo.fullmp3.ActionBarHelper.getAppName(this, themeId)) : nowPlayingText;
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					shareIntent = null;
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case 6:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					selectedItem.getTrackType().isLiveStream();
					// The item is parked in pendingItem; onPrepareDialog for
					// DIALOG_GETTING_TRACK_INFO starts the fetch for it.
					pendingItem = selectedItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case 11:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(position);
				// Groups 11 and 12 download a cacheable, non-stream item with autoplay on and off;
				// without a bound cache service the request goes to AudioCacheService as an
				// intent.
				if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.requestDownload(selectedItem.getUri(), false, true);
					} else {
						Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		case 12:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(position);
				if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
					if (cacheService != null) {
						cacheService.requestDownload(selectedItem.getUri(), false, false);
					} else {
						Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		case 13:
			if ((playlist != null) && (cacheService != null)) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					cacheService.cancelDownload(selectedItem.getUri());
				}
			}
			break;
		// Groups 14 and 15 both play the item.
		case 14:
			playTrack(position);
			break;
		case 15:
			playTrack(position);
			break;
		case 16:
			// Pause and stop apply only when the item is the current track of the playlist the
			// service is playing.
			if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case 17:
			if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.notifyPlaylistChanged();
				audioService.setAutoResume(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:
			if ((audioService != null) && (playlist != null)) {
				boolean changed;
				// For the current track the service also seeks to 0; otherwise only the cached
				// progress is reset, which needs a bound cache service. Rows are redrawn only when
				// something changed.
				if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
					if (cacheService != null) {
						cacheService.setItemProgress(playlist.getUri(position), 0);
					}
					changed = true;
				} else if (cacheService != null) {
					cacheService.setItemProgress(playlist.getUri(position), 0);
					changed = true;
				} else {
					changed = false;
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					if (cacheService != null) {
						cacheService.deleteCachedFile(selectedItem.getUri());
					} else {
						Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
						startService(intent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Every handled group consumes the click, even when its flag or guards made it do nothing.
		return true;
	}
	
	/**
	 * Adds the info, ringtone, notification, alarm and share items for a valid row; the ringtone
	 * item also needs telephony. The row position, not the playlist index, is stored as the item
	 * id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + positionOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialogs are created once per id and reused; trackInfoView is kept so onPrepareDialog can
	 * fill it and onSaveInstanceState can read its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
					.setOnCancelListener(new ResetLoadingOnCancel(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Cancels a running metadata fetch, drops the service and pending item, and releases the
	 * background image view's drawables and reference.
	 */
	@Override
	protected void onDestroy() {
		com.selnozo.fullmp3.ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Row position plus positionOffset gives the playlist index; negative results are ignored.
		int trackIndex = positionOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList restores it once the expanded
			// playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items return false, so ActionBarHelper and super also see the click.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Short-circuits: a handled item skips ActionBarHelper, and super runs only when neither
		// handled it.
		return handled || com.selnozo.fullmp3.ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		com.selnozo.fullmp3.ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll saved here is what refreshList restores after an expansion or a recreation.
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * For the track-info dialog, each of the artist, album, year, stream and description sections
	 * is shown only when its text is non-empty, and the saved scroll is applied once the
	 * description is laid out. For the loading dialog it starts a fetch: live streams use
	 * MetadataFetchTask unless the URI equals lastBadHtml, assets use AssetDownloadTask and other
	 * items use RemoteDownloadTask. Without a pending item an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text is laid out.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						PlayerCallback callback = new PlayerCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetDownloadTask task = new AssetDownloadTask(callback);
						metadataTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// An asset sits under the playlist folder when one is set: folder
							// music and URI a.mp3 open music/a.mp3.
							String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							// An unopenable asset clears the request and posts TrackInfoRunnable
							// for the item.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteDownloadTask task = new RemoteDownloadTask(callback);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}
	
	/**
	 * Checks the shuffle and repeat sub-items that match the stored modes, with OFF checked for
	 * any other repeat mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Acts only for an expandable playlist: an EXPANDED manager state leads to a fresh expansion,
	 * and a SAVED state to a load accepting a file up to a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			com.selnozo.fullmp3.ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio63422_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * Binds the cache and audio services unless already bound or requested, reads the player type
	 * and registers the three receivers. onStop unregisters and nulls the receivers, so these null
	 * checks register them again. The seek bar is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!cacheBound) {
			bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		com.selnozo.fullmp3.ActivityLifecycleHelper.onStart(this);
		com.selnozo.fullmp3.ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.selnozo.fullmp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
			// Player type 0 is sent with the bind intent, the same value the play button sends.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63422$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio63422$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.selnozo.fullmp3.Audio63422.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio63422$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		// An expandable playlist is written back on each stop, except while the manager is saving
		// or expanding; an expansion already saves through SAVE_AFTER_EXPANDING.
		if (playlistExpandable && !Audio63422_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so later lookups find them anew after a restart; hideProgress
		// also clears progressPending.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		com.selnozo.fullmp3.ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
