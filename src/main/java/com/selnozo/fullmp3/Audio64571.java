/*
 * Drives one playlist screen: it lists the tracks, controls an audio service through start-service
 * intents, and reflects playback in a control bar, a seek bar and a track-info dialog. The audio
 * and cache services are bound in onStart and unbound in onStop, and the three broadcast receivers
 * are registered and unregistered in the same pair; the receivers call back into package-visible
 * fields and methods here. A playlist is either built straight from resource arrays or, when
 * expandable, loaded, expanded and saved as a JSON file by a playlist manager service that replies
 * by broadcast. Repeat and shuffle modes live in shared preferences and are read back on each use.
 */
package com.selnozo.fullmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio64571 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoResume = true;
	private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();
	/**
	 * -1 means the theme has not been looked up; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item; null before the menu exists or when the menu has no refresh action, in
	 * which case showProgress only records the request.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
	 * it, and it survives recreation through the saved bundle.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * True for expandable playlists; decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Guards the filling of the track-info dialog in onPrepareDialog and is saved across
	 * recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices in item clicks and context menus.
	 */
	private int listOffset;
	/**
	 * The playlist this screen shows; it can differ from the one the service holds, and
	 * isServicePlaying compares the two with isSameAs.
	 */
	Playlist playlist;
	PlaylistFile playlistLoadTask;
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * One Toast reused by showToast so a new message replaces the text instead of queueing another
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
	 * string by the service receiver.
	 */
	String statusText;
	/**
	 * serviceBinding marks a bind in flight so onStart and playTrack do not bind twice; onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	AudioService audioService;
	private Audio64571$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Checked by onStart before binding and cleared by onStop after unbinding the cache service.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio64571$SetRingtoneReceiver setRingtoneReceiver;
	private Audio64571$PlaylistManagerReceiver playlistManagerReceiver;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareItemEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Text for the track-info dialog sections; filled by applyStreamInfo or the fetch callbacks,
	 * read by onPrepareDialog, saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info the progress dialog is fetching; non-null means a fetch is pending, which
	 * onCreate treats like a showing dialog.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The running fetch; onDestroy cancels it and fetchTrackInfo clears it.
	 */
	MetadataTask metadataTask;
	/**
	 * Volatile, so a write from another thread is seen by the next read. hasNewHtml compares a
	 * stream URI with it, and an equal URI skips the network fetch.
	 */
	volatile String lastBad7Html;
	private boolean playlistIsExpandable;
	boolean playOnLoad;
	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean changingConfiguration;
	BackgroundTask backgroundTask;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressCallback(this));
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdateRunnable(this);

	/**
	 * Builds the "listening to" text for one item. With no display title it uses the URI, or an
	 * empty name. Otherwise it appends the non-empty tag title, album and artist in parentheses,
	 * then the URI when the item allows sharing it. Example: title "Song", empty tag title, album
	 * "A", artist "B" gives "Song (A, B)". A null item still yields the wrapped empty name.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String str;
		if (audioItem != null) {
			String displayTitle = audioItem.getTitle();
			if (displayTitle == null || displayTitle.length() <= 0) {
				String uri = audioItem.getUri();
				// The no-title case uses the URI whether or not shouldShareUri allows it.
				str = (uri == null || uri.length() <= 0) ?
						"" :
						audioItem.getUri();
			} else {
				String titleString = displayTitle;
				String tagTitle = audioItem.getTagTitle();
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				boolean tagTitleHasText = tagTitle != null && tagTitle.length() > 0;
				boolean albumHasText = album != null && album.length() > 0;
				boolean artistHasText = artist != null && artist.length() > 0;
				// The parentheses appear only when at least one tag field has text, so a bare
				// title stays bare.
				if (tagTitleHasText || albumHasText || artistHasText) {
					titleString = titleString + " (";
					if (tagTitleHasText) {
						titleString = titleString + tagTitle;
						if (albumHasText) {
							titleString = titleString + ", " + album;
						}
						if (artistHasText) {
							titleString = titleString + ", " + artist;
						}
					} else if (albumHasText) {
						titleString = titleString + album;
						if (artistHasText) {
							titleString = titleString + ", " + artist;
						}
					} else if (artistHasText) {
						titleString = titleString + artist;
					}
					titleString = titleString + ")";
				}
				if (audioItem.shouldShareUri()) {
					if (titleString.length() > 0) {
						titleString = titleString + " ";
					}
					titleString = titleString + audioItem.getUri();
				}
				str = titleString;
			}
		} else {
			str = "";
		}
		return getString(R.string.listening_to, str);
	}

	/**
	 * Validates, then hands the item to SetRingtoneService. In order it checks that external
	 * storage is mounted, that a playlist exists, that the position is valid, that the item is not
	 * a live stream and, for ringtones only, that the device has phone service; each failure shows
	 * its own toast. Notification and alarm sounds skip the phone check.
	 */
	private void setRingtoneOrSound(int position, int ringtoneType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so callers must pass one of them.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds; PlaylistManagerReceiver handles the LOADED and NOT_LOADED replies. onCreate
	 * passes 0 when track info must be restored, and onRestart passes one day.
	 */
	private void loadPlaylistIfStale(long maxAgeMillisecs) {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64571.PlaylistManager.action.LOAD", null, this, Audio64571_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64571_playlist.json");
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter the first time and swapping its
	 * playlist afterwards, then restores the scroll position that saveListPosition stored. When
	 * playOnLoad is set and a playlist and the service both exist, it plays track 0 if the service
	 * is idle, or stopped on a different playlist. It then clears playOnLoad, so autoplay happens
	 * at most once per request.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio64571));
			} else {
				// The cast holds because the only setListAdapter call in the class installs a
				// PlaylistAdapter.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own preferences file, separate from the shared
			// "AudioActivity" file that holds the repeat and shuffle modes.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (playOnLoad && playlist != null && audioService != null) {
				boolean playingCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Example: service idle gives playTrack(0); service stopped on this same playlist
				// leaves it alone.
				if (audioService.isIdle() || (audioService.isStopped() && !playingCurrentPlaylist)) {
					playTrack(0);
				}
				playOnLoad = false;
			}
		}
	}

	// Fills the track info fields from a live stream's metadata.
	void applyStreamInfo(AudioItem audioItem, TrackInfo2 streamInfo) {
		// TrackInfo2.empty() is compared by identity, so only that shared instance counts as "no
		// info". A separate empty object would take the first branch.
		if (streamInfo != null && streamInfo != TrackInfo2.empty()) {
			// When the stream reports a song, the title becomes the item title, two line
			// separators, then the song title.
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				this.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				this.trackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, max listeners and bitrate.
			this.trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = audioItem.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Stream info has no artist, album or year, so these are blanked and their dialog sections
		// hide; the description always comes from the item.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Last step of a fetch: clears the running task and the pending item, then posts
	 * PrepareAndShowRunnable to the UI thread. onPrepareDialog calls it directly with
	 * TrackInfo2.empty() when it skips a stream fetch.
	 */
	void fetchTrackInfo(AudioItem audioItem, TrackInfo2 streamInfo) {
		this.metadataTask = null;
		this.gettingTrackInfo = null;
		if (this.handler != null) {
			this.handler.post(new PrepareAndShowRunnable(this, audioItem, streamInfo));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon. The image view is null if the control bar
	 * was not inflated.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, updates the icon, stores
	 * the mode, and toasts when given text. The local playlist is reshuffled whenever SHUFFLE is
	 * chosen. The service playlist is reshuffled only when there is no local playlist or
	 * sharesOrderWith reports that it does not share the local one's order.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.sharesOrderWith(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf, so renaming a constant makes the
				// stored value throw on read.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getPlaylistMode sees the new value at once.
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the icon and stores the name
	 * under REPEAT_MODE, which getRepeatMode reads before anything else.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * When both buttons exist, exactly one is visible. Pause shows only when the caller says
	 * playing and the service holds this playlist; otherwise play shows. The buttons are looked up
	 * lazily and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isServicePlaying();
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the cache service has a downloaded file for this URI.
	boolean isCached(String uri) {
		// Only the file's existence at the path getItemPath returns is tested; there is no cache
		// lookup beyond that.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getItemPath(uri)).exists();
	}

	/**
	 * True for any non-null value that differs from lastBad7Html; null never counts as new.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(this.lastBad7Html);
	}

	/**
	 * Makes position i current, hands the playlist to the service, turns auto-resume off and sends
	 * the play action with the track index. If the service is not bound yet, it binds with the
	 * same intent and returns; otherwise it refreshes the seek bar. With no service connection
	 * only the current index moves.
	 */
	void playTrack(int i) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(i);
		}
		// Needs the adapter that refreshList installs; getListAdapter() is null before that.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(i);
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.notifyPlaylistChanged();
			this.audioService.setAutoResume(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", i);
			startService(intent);
			// Dropping the cached view makes the next setTrackTitle look it up again, and lets
			// updateSeekBar take the title from the service.
			this.trackTitle = null;
			if (!this.serviceBound) {
				this.serviceBinding = true;
				bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or no new playlist nothing happens. With a service that holds no
		// playlist, the new one is handed over without copying any index or state.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// A service playlist that matches the activity's current one passes the new
				// playlist as it is. Otherwise the new playlist must be the same playlist
				// (isSameAs), or the method returns and the service keeps its own.
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Locates the playing track in the new playlist. The service playlist's index
					// is kept when that slot still holds the playing item; otherwise the item,
					// then its URI, is searched for. Example: the service is on index 3 but slot 3
					// now holds another item, and indexOf finds the playing item at 5, so 5
					// becomes current. A result of -1 leaves the new index unchanged.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
						AudioItem currentTrack = this.audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's player state onto the new playlist before the handover.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Reuses one Toast so rapid changes replace the text of the toast on screen.
	 */
	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(toastString);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager type constants to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int i) {
		String str;
		switch (i) {
			case RingtoneManager.TYPE_RINGTONE:
				str = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				str = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				str = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + i);
		}
		return str;
	}

	/**
	 * Looks up and caches the view on first use; null text views are skipped.
	 */
	private void setTimeTotal(String timeTotal) {
		if (this.timeTotal == null) {
			this.timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotal != null) {
			this.timeTotal.setText(timeTotal);
		}
	}

	/**
	 * The cached view survives onStop, unlike trackTitle and seekBar. stopProgressIndicator needs
	 * it set.
	 */
	final void setTimeCurrent(String timeCurrent) {
		if (this.timeCurrent == null) {
			this.timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrent != null) {
			this.timeCurrent.setText(timeCurrent);
		}
	}

	/**
	 * Builds a playlist shell with this screen's id, modes and owner, publishes it as the
	 * manager's current playlist, and asks the manager to fill it from the four resource arrays
	 * and save the result to the JSON file. The spinner shows until PLAYLIST_EXPANDED or an
	 * expansion error arrives. If the builder returns null, a toast shows and the list is redrawn
	 * with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64571.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio64571_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setId("Audio64571/playlist_469913_341420_64571").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expanded != null) {
			// The shell is published before the intent is sent.
			Audio64571_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio64571_track_files);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio64571_track_titles);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio64571_track_descriptions);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio64571_track_types);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64571_playlist.json");
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Stores the text in statusText before touching the view, so it is kept and saved even when
	 * the view is missing.
	 */
	final void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (this.trackTitle == null) {
			this.trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitle != null) {
			this.trackTitle.setText(trackTitle);
		}
	}

	/**
	 * Reads the stored name, defaulting to OFF when none is stored. A stored name that matches no
	 * constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, under PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshList passes to
	 * setSelectionFromTop, plus the playlist's player state and current index. Example: row 12
	 * scrolled 30 px off the top stores listIndex 12 and listTop -30. An empty list stores an
	 * offset of 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and holds the same playlist as this screen; the
	 * service receiver and the prev, next and pause-row actions depend on it.
	 */
	final boolean isServicePlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	// Stops the paused-time indicator and shows the current time again.
	void stopProgressIndicator() {
		// Does nothing until timeCurrent has been looked up by setTimeCurrent or resetSeekBar.
		if (this.progressIndicator != null && this.timeCurrent != null) {
			this.progressIndicator.stopBlinking();
			this.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts as a phone when no TelephonyManager is returned or its phone type is not NONE, so
	 * only a device that reports no phone type loses the ringtone entry.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		return telephonyManager == null || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the share text. It prefers the service's now-playing text, unless that is the
	 * no-track string, plus the playing item's URI when it may be shared. With no track in the
	 * service it uses buildTrackLabel on the playlist's current item, and finally "listening to"
	 * plus the app name.
	 */
	private Intent createShareIntent() {
		String headerString = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			String playbackTitle = this.audioService.getNowPlayingText();
			if (playbackTitle != null && playbackTitle.length() > 0 && !playbackTitle.equals(getString(R.string.no_track))) {
				headerString = getString(R.string.listening_to, playbackTitle);
			}
			AudioItem playbackItem = this.audioService.getCurrentItem();
			if (playbackItem != null && playbackItem.shouldShareUri()) {
				if (headerString.length() > 0) {
					headerString = headerString + " ";
				}
				headerString = headerString + playbackItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			headerString = buildTrackLabel(this.playlist.getCurrentItem());
		}
		if (headerString.length() == 0) {
			headerString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
		}
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", headerString);
		return intent;
	}

	/**
	 * Shows the indeterminate spinner in the refresh action if that item exists; otherwise it
	 * records the request for onCreateOptionsMenu to replay.
	 */
	private void showProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenActionReady = false;
			return;
		}
		this.startProgressWhenActionReady = true;
	}

	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Also cancels any pending request, so a later menu creation does not show the spinner.
	 */
	final void hideProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.startProgressWhenActionReady = false;
	}

	/**
	 * Looks the seek bar up again on every call and disables it unless the service holds this
	 * playlist. With a track it sets the max from the duration, the progress and elapsed text from
	 * the position, and the total text, using 0:00 when either value is -1. While the service is
	 * playing it posts positionUpdater one second ahead. It installs a fresh change listener and
	 * syncs the play and pause buttons on each call.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService == null || !isServicePlaying()) {
				this.seekBar.setEnabled(false);
				return;
			}
			this.seekBar.setEnabled(true);
			if (this.audioService.hasTrack()) {
				this.seekBar.setMax(this.audioService.getDuration());
				// A null cached title view, as after playTrack or onStop, makes the title come
				// from the service.
				if (this.trackTitle == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int position = this.audioService.getPosition();
				if (position != -1) {
					this.seekBar.setProgress(position);
					setTimeCurrent(TimeFormatter.format(position));
				} else {
					this.seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration != -1) {
					setTimeTotal(TimeFormatter.format(duration));
				} else {
					setTimeTotal("0:00");
				}
				if (this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.positionUpdater, 1000);
				}
			} else {
				// Without a track the bar stays enabled at 0 and the time texts are left as they
				// are.
				this.seekBar.setProgress(0);
			}
			this.seekBar.setOnSeekBarChangeListener(new SeekBarProgressHandler(this));
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist as the manager's current one and then asks the manager to write it to
	 * the JSON file; the PLAYLIST_SAVED reply needs no handling.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64571.PlaylistManager.action.SAVE", null, this, Audio64571_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64571_playlist.json");
		Audio64571_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	// Starts the paused-time indicator.
	void startProgressIndicator() {
		if (this.progressIndicator != null) {
			this.progressIndicator.startBlinking();
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist's own modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes control-bar taps. Play hands the playlist to the service and plays its current index
	 * (0 with no playlist). Pause and stop only send actions. Previous and next go through the
	 * service when it plays this playlist; otherwise they move the local index and redraw the
	 * list. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.notifyPlaylistChanged();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isServicePlaying()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlaying()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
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
						return;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						return;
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
	 * Dispatches context actions by group id. The item id holds the list position, and listOffset
	 * is added to get the playlist index. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6.
	 * The other groups handle a download with or without autoplay (11, 12), cancel (13), play (14,
	 * 15), pause (16), stop (17), restart (18) and delete (19). Known groups return true even when
	 * a guard skipped the work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled;
		int itemId = menuItem.getItemId();
		// An item id of -1 goes straight to the superclass.
		if (itemId != -1) {
			int position = itemId + this.listOffset;
			Intent intent;
			AudioItem audioItem;
			switch (menuItem.getGroupId()) {
				case 1:
					if (this.ringtoneEnabled) {
						setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationSoundEnabled) {
						setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmSoundEnabled) {
						setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (this.shareItemEnabled) {
						if (this.playlist != null) {
							audioItem = this.playlist.getItem(position);
							if (audioItem != null) {
								String label = buildTrackLabel(audioItem);
								if (label.length() == 0) {
									label = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
								}
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", label);
							} else {
								intent = null;
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							intent = null;
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Stores the item for onPrepareDialog, which starts the right fetch
							// when the progress dialog (id 3) is prepared.
							this.gettingTrackInfo = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							// Without a bound cache service the download goes out as a DOWNLOAD
							// intent; with one, requestDownload is called directly. Its last
							// argument follows the AUTOPLAY extra of the intent path: true here,
							// false in group 12.
							if (this.audioCacheService == null) {
								intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
								startService(intent);
							} else {
								this.audioCacheService.requestDownload(audioItem.getUri(), false, true);
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService == null) {
								intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
								startService(intent);
							} else {
								this.audioCacheService.requestDownload(audioItem.getUri(), false, false);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent path.
					if (this.playlist != null && this.audioCacheService != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoResume(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 17:
					if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoResume(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				case 18:
					if (this.audioService != null && this.playlist != null) {
						boolean changed;
						// For the playing row, the service seeks to 0 and the cached progress is
						// reset. For any other row only the cached progress is reset, which needs
						// the cache service. The list redraws only when something changed.
						if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
							this.audioService.notifyPlaylistChanged();
							this.audioService.setAutoResume(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setItemProgress(this.playlist.getUri(position), 0);
							}
							changed = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setItemProgress(this.playlist.getUri(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							// Deletion uses a DELETE intent when the cache service is not bound,
							// and a direct call when it is.
							if (this.audioCacheService == null) {
								intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							} else {
								this.audioCacheService.deleteCachedFile(audioItem.getUri());
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Builds the screen: inflates the control bar into its stub, wires the buttons to onClick,
	 * sets up the action bar and background, restores the saved dialog and progress flags, and
	 * then gets a playlist. An expandable playlist is requested from the manager unless the
	 * manager is already busy, in which case the reply comes by broadcast. Any other playlist is
	 * built here from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it.
			viewStub.setInflatedId(View.NO_ID);
			View controlsLayout = viewStub.inflate();
			if (controlsLayout == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) controlsLayout.findViewById(R.id.track_title);
				if (textView != null) {
					// A color the parser rejects leaves the default text color.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, upNavigationPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadInto(this.backgroundImage, getResources(), R.drawable.audio64571_background_image);
		}
		view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo = false;
		// Restores the track info dialog state. restoringTrackInfo is set when the dialog was
		// showing or a fetch was pending, which forces the playlist to load right away below.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			restoringTrackInfo = this.showingTrackInfo;
			this.lastBad7Html = savedInstanceState.getString("LastBad7Html");
			this.gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.gettingTrackInfo != null) {
				restoringTrackInfo = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Autoplay on load starts off for every creation.
		this.playOnLoad = false;
		// While the manager is loading or expanding, no new request is sent and the registered
		// receiver gets the result. On a fresh start the expandable flags are worked out again;
		// after recreation they come from the bundle.
		if (!Audio64571_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio64571_track_types, R.array.Audio64571_track_files);
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				// A maximum age of one day. It drops to 0 so the playlist
				// loads at once when track info must be restored.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if (this.showingTrackInfo || restoringTrackInfo) {
					maxAge = 0;
				}
				loadPlaylistIfStale(maxAge);
			} else {
				this.playlist = new PlaylistExpander(this).setId("Audio64571/playlist_469913_341420_64571").setTracks(this, R.array.Audio64571_track_files, R.array.Audio64571_track_titles, R.array.Audio64571_track_descriptions, R.array.Audio64571_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On recreation the flags restored from the bundle stand.
			if (savedInstanceState == null) {
				boolean expandable = Playlist.isExpandable(this, R.array.Audio64571_track_types, R.array.Audio64571_track_files);
				this.playlistIsExpandable = expandable;
				this.needRefreshAction = expandable;
			}
			if (Audio64571_PlaylistManager.isExpanding(this)) {
				// Puts the spinner back for an expansion that is still running.
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenSetup.apply(this);
		Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.displayRotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		// The menu items carry the raw list position as their id; onContextItemSelected adds
		// listOffset again.
		int position = adapterContextMenuInfo.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem audioItem = this.playlist.getItem(position);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires phone service, matching the wifi-only check in
			// setRingtoneOrSound.
			if (this.ringtoneEnabled && hasPhoneService()) {
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareItemEnabled) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about dialog; 2 is track info, whose view is kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState; 3 is the indeterminate progress shown during a
	 * fetch, cancelled through TaskCancelListener. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogs.createDialog(this);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the screen menu and then the default one. The share provider gets a share intent
	 * built at this moment. The refresh item is kept only for expandable playlists, and a spinner
	 * requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenActionReady) {
				showProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels a running fetch so its callback does not reach a destroyed activity, then drops
		// the service reference and the background image's drawables.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.gettingTrackInfo = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int i, long id) {
		// A negative position is ignored.
		int position = i + this.listOffset;
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(listView, view, i, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				handled = true;
				// The list position is saved first so refreshList can restore it when the
				// expansion reply arrives.
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				handled = true;
				startActivity(createShareIntent());
				break;
			// The shuffle items set handled to false, so they also pass on to ActionBarHelper and the
			// superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items stay unhandled and fall through to the
				// helper and the superclass.
				if (this.playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			// Always shows the "no current track" toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (!handled) {
			// ActionBarHelper gets the first chance at unhandled items, before the superclass.
			handled = ActionBarHelper.handleOptionsItem(this, menuItem) ? true : super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Saves the list position and player state on every pause and clears the flag set in
	 * onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		this.changingConfiguration = false;
	}

	/**
	 * For dialog 2 it fills each section (title, artist, album, year, shoutcast, description) from
	 * the trackInfo fields, hiding a section's heading, line and text when its field is empty; an
	 * empty title shows a no-title string. For dialog 3 it starts the fetch for gettingTrackInfo:
	 * stream metadata for live streams, and an asset or remote task for files.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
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
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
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
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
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
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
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
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the pending
							// layout pass.
							scrollView.post(new ScrollRunnable(this, scrollView));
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
		} else if (id == 3) {
			AudioItem audioItem = this.gettingTrackInfo;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A stream URI equal to lastBad7Html skips the network and shows the dialog
					// with no stream info.
					if (hasNewHtml(audioItem.getUri())) {
						this.gettingTrackInfo = audioItem;
						MetadataCallback metadataCallback = new MetadataCallback(this, audioItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(metadataCallback);
						this.metadataTask = fetchTask;
						fetchTask.execute(new String[]{audioItem.getUri()});
					} else {
						fetchTrackInfo(audioItem, TrackInfo2.empty());
					}
				} else {
					this.gettingTrackInfo = audioItem;
					AssetCallback assetCallback = new AssetCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetDownloadTask assetTask = new AssetDownloadTask(assetCallback);
						this.metadataTask = assetTask;
						try {
							String fileName = audioItem.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// The asset path is folder/file when the playlist has a non-empty
							// folder, else the file name alone; folder "mp3" and "a.mp3" give
							// "mp3/a.mp3".
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							this.metadataTask = null;
							this.gettingTrackInfo = null;
							if (this.handler != null) {
								this.handler.post(new ErrorPostRunnable(this, audioItem));
							}
						}
					} else {
						RemoteDownloadTask remoteTask = new RemoteDownloadTask(assetCallback);
						this.metadataTask = remoteTask;
						remoteTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else if (this.handler != null) {
				// With no pending item, NoTrackRunnable is posted instead.
				this.handler.post(new NoTrackRunnable(this));
			}
		}
	}

	/**
	 * Each time the menu opens, it checks the submenu entries that match the stored shuffle and
	 * repeat modes; an unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem modeItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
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
	 * For expandable playlists it reads the manager's last status. EXPANDED starts a fresh
	 * expansion, SAVED loads the file if it is older than a day, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio64571_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// onRestoreInstanceState runs after onStart and before onResume, so the list state is
		// applied once in onResume.
		this.listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it.
		this.changingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the pending fetch item, the dialog texts and scroll offset, the
	 * spinner and refresh flags and the status text, which onCreate and onRestoreInstanceState
	 * read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		// Written only when non-null; onCreate then reads null.
		if (this.gettingTrackInfo != null) {
			bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
		}
		bundle.putString("LastBad7Html", this.lastBad7Html);
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is captured only while the dialog is showing; otherwise the
				// last stored value is saved again.
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the cache and audio services and registers the three receivers, each guarded so a
	 * repeated onStart does not add a second copy; onStop reverses every step. If the service is
	 * not connected yet, the closing updateSeekBar call just disables the bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!cacheServiceBound) {
			bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding blocks a second bind while the first is pending.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.selnozo.fullmp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
			bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio64571$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Audio64571$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.selnozo.fullmp3.Audio64571.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio64571$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Undoes onStart: unbinds both services, unregisters the receivers and nulls them so onStart
	 * creates them again, saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the background task, and drops the cached title and seek bar views so
	 * they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		// Skipped while the manager is saving or expanding.
		if (this.playlistIsExpandable && !Audio64571_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (this.backgroundTask != null) {
			this.backgroundTask.cancel(true);
			this.backgroundTask = null;
		}
		if (this.serviceBound) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitle = null;
		this.seekBar = null;
		// Also clears a pending spinner request, so the next menu starts without it.
		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
