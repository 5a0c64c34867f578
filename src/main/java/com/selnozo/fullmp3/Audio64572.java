/*
 * Activity that lists a playlist of tracks with play, pause, stop, previous and next buttons,
 * shuffle and repeat indicators, a seek bar and a now-playing title. The playlist is built
 * directly from array resources or, when it is expandable, loaded or expanded by the
 * Audio64572_PlaylistManager service, whose broadcasts come back through the
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers, and onStop unbinds and unregisters them. Playback commands are intents sent with
 * startService after the service has been handed this playlist, and the service's broadcasts drive
 * the controls through the static helpers below. Repeat and shuffle modes are stored in the shared
 * preferences "com.selnozo.fullmp3.AudioActivity", and the list position is stored in the
 * activity's own preferences on pause.
 */
package com.selnozo.fullmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Audio64572 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoResume = true;
	private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();

	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once through
	 * ActionBarHelper.
	 */
	int themeIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * Set while a bind to the audio service is pending, so onStart does not bind again. onStop
	 * clears it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * The activity's own playlist. The service may be playing this one or another one, and
	 * isPlayingPlaylist compares the two.
	 */
	Playlist playlist;

	// Item whose track info is being fetched.
	AudioItem pendingItem;

	PendingRequest pendingRequest;

	/**
	 * Switches for the context menu actions; onCreateContextMenu adds an item only when its switch
	 * is on, and onContextItemSelected checks it again.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareInOptionsMenu = true;

	private final Handler uiHandler = new Handler();

	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is asked for before the options menu exists;
	 * onCreateOptionsMenu then shows it. It is kept across recreation in the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh menu item is kept; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotationValue = -1;
	boolean cacheServiceBound;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainedConfig;

	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private Audio64572$AudioServiceReceiver audioServiceReceiver;
	private Audio64572$SetRingtoneReceiver setRingtoneReceiver;
	private Audio64572$PlaylistManagerReceiver playlistManagerReceiver;

	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, even when the view was not found. It is saved in the
	 * instance state, and the receivers compare it with the no-track string.
	 */
	String statusText;

	/**
	 * List view state taken from the saved instance state; onResume applies it once and then
	 * clears it.
	 */
	private Parcelable listState;

	private View trackInfoView;

	private ServiceConnection audioConnection = new Audio64573PlayerConnection(this);
	private ServiceConnection audioCacheConnection = new Audio64572CacheConnection(this);

	/**
	 * True while the track info dialog is showing. onPrepareDialog fills the dialog only when it
	 * is set, and onCreate loads the playlist with age 0 when it is set.
	 */
	boolean showingTrackInfo;

	// Values shown in the track info dialog.
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, saved only while the dialog shows.
	 */
	int trackInfoScrollY;

	private ImageView albumArtView;
	/**
	 * Task fetching track info for pendingItem. onDestroy cancels it, and showTrackInfo clears it
	 * once a result arrives.
	 */
	MetadataTask currentTask;

	/**
	 * Builds the "listening to" text for an item: title, then any of album, artist and genre in
	 * that order in parentheses, then the item's URI when it is to be shared.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		String album = null;
		String artist = null;
		String genre = null;
		if (item != null) {
			String title = item.getTitle();
			// An item with no title falls back to its URI alone, with no album, artist or
			// genre added.
			if (title != null && title.length() > 0) {
				text = item.getTitle();
				album = item.getAlbum();
				artist = item.getArtist();
				genre = item.getGenre();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				if (hasAlbum || hasArtist || hasGenre) {
					text += " (";
					if (hasAlbum) {
						text += album;

						if (hasArtist) {
							text += ", " + artist;
						}

						if (hasGenre) {
							text += ", " + genre;
						}
					}
					else if (hasArtist) {
						text += artist;

						if (hasGenre) {
							text += ", " + genre;
						}
					}
					else if (hasGenre) {
						text += genre;
					}

					text += ")";
				}
				if (item.shouldShareUri()) {
					text += (text.length() > 0 ? " " : "") + item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				text = uri != null && uri.length() > 0 ? item.getUri() : "";
			}
		}
		return getString(R.string.listening_to, text);
	}

	private String getTypeName(final int type) {
		String typeName = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
			break;
		}

		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
			break;
		}

		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
			break;
		}

		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return typeName;
	}

	private void setAsRingtone(final int trackNumber, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackNumber)) {
					item = playlist.getItem(trackNumber);
				}
				if (item != null) {
					// Live streams cannot be set as any sound type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64572.PlaylistManager.action.LOAD", null, this, Audio64572_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64572_playlist.json");
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio64572);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}

			if (pendingPlaylistSync) {
				if (playlist != null && audioService != null) {
					boolean matches = playlist.isSameAs(audioService.getPlaylist());
					// Starts track 0 when the service is idle, or when it is stopped and is
					// playing a different playlist.
					if (audioService.isIdle()
							|| (audioService.isStopped() && !matches)) {
						playTrack(0);
					}
					pendingPlaylistSync = false;
				}
			}
		}
	}

	private void showTrackInfo(AudioItem item, TrackInfo2 info) {
		pendingItem = null;
		currentTask = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoAction(this, item, info));
		}
	}

	// Helpers used by the receivers and listeners of this activity.

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void updateList(Audio64572 audio, ListView view) {
		audio.refreshList(view);
	}

	/**
	 * Fills the track info fields. A null info or the shared TrackInfo2.empty() value means no stream
	 * details, so the stream section is left empty.
	 */
	static void applyTrackInfo(Audio64572 audio, AudioItem item, TrackInfo2 info) {
		// The identity check against TrackInfo2.empty() is how onPrepareDialog's repeat-URL path,
		// which passes that value, ends up with no stream lines.
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: title "Song" with song title "Now playing" gives "Song", two line breaks, then
			// "Now playing".
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Builds the stream lines: online or offline from the status, then listeners, peak, max and
			// bitrate, each on its own line.
			audio.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
						: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(audio.getString(R.string.metadata_current_listeners,
						Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_peak_listeners,
						Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_max_listeners,
						Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always reset to empty here, so onPrepareDialog hides those
		// sections after any result.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for it
	 * exists on disk.
	 */
	static boolean isCached(Audio64572 audio, String uri) {
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getItemPath(uri)).exists();
	}

	static void postTrackInfo(Audio64572 audio, AudioItem item, TrackInfo2 info) {
		audio.showTrackInfo(item, info);
	}

	// Hands the new playlist to the service, keeping the service's current track where possible.
	static void syncServicePlaylist(Audio64572 audio, Playlist newPlaylist) {
		// When the service already holds a different playlist, the current track is carried over
		// into the new one, first by item, then by its URI; if it cannot be matched the new
		// playlist keeps its own selection.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service playlist matches the activity's current playlist, the index
				// carry-over below is skipped and only the player state is copied.
				if (!servicePlaylist.matches(audio.playlist)) {
					// A service playlist that is not the same as the new one is left untouched,
					// and the service is not given the new playlist.
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), audio.audioService.getCurrentItem())) {
						AudioItem serviceItem = audio.audioService.getCurrentItem();
						if (serviceItem != null) {
							currentTrackIndex = newPlaylist.indexOf(serviceItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's player state into the new playlist before handing it
				// over.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			// Also reached when the service holds no playlist; in that case the new playlist is
			// handed over without copying a player state.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.notifyPlaylistChanged();
		}
	}

	static void showPlayingButtons(Audio64572 audio, boolean playing) {
		audio.updatePlayButtons(playing);
	}

	static boolean isNewHtml(Audio64572 audio, String b7Url) {
		return audio.hasNewHtml(b7Url);
	}

	/**
	 * These setters return the cleared value so that callers can use them inside expressions.
	 */
	static int resetTrackInfoScrollY(Audio64572 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Audio64572 audio) {
		audio.pendingItem = null;
		return null;
	}

	static MetadataTask clearCurrentTask(Audio64572 audio) {
		audio.currentTask = null;
		return null;
	}

	/**
	 * Requires both the indicator and the time view. It stops the blinking and leaves the time
	 * visible, even if the blinking had hidden it.
	 */
	static void resumeProgressIndicator(Audio64572 audio) {
		if (audio.progressIndicator != null && audio.currentTimeView != null) {
			audio.progressIndicator.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again when onStop has dropped it, then shows position zero.
	 */
	static void resetPosition(Audio64572 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	/**
	 * Starts the time label blinking, which is how a paused track is shown.
	 */
	static void pauseProgressIndicator(Audio64572 audio) {
		if (audio.progressIndicator != null) {
			audio.progressIndicator.startBlinking();
		}
	}

	/**
	 * Redraws both indicators from getPlaylistMode and getRepeatMode, so they follow the stored
	 * preferences.
	 */
	static void updateModeIndicators(Audio64572 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio64572 audio) {
		audio.playTrack(0);
	}

	static boolean clearPendingPlaylistSync(Audio64572 audio) {
		audio.pendingPlaylistSync = false;
		return false;
	}

	static PendingRequest clearPendingRequest(Audio64572 audio) {
		audio.pendingRequest = null;
		return null;
	}

	private int listOffset;

	boolean blinkVisible = false;

	Audio64572CacheSyncTask loadTask;

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon. The view is looked up on each call
	 * because it is not cached.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				imageView.setImageDrawable(drawable);
				break;
			}

			case SHUFFLE: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				imageView.setImageDrawable(drawable);
				break;
			}

			default: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				imageView.setImageDrawable(drawable);
				break;
			}
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, shuffling it when the mode is SHUFFLE, and then
	 * to the service's playlist. It then redraws the indicator, stores the mode name under
	 * PLAYLIST_MODE and shows a toast only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		final SharedPreferences preferences;
		final Playlist audioServicePlaylist;

		// Set the Playlist Mode
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		else {
			audioServicePlaylist = null;
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service playlist is reshuffled only when there is no activity playlist or
				// when sharesOrderWith reports that the two do not share an order.
				if (playlist == null
						|| (playlist != null && !audioServicePlaylist.sharesOrderWith(playlist))) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);

		preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getPlaylistMode called right after reads the new
				// value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode other than the three known ones shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				imageView.setImageDrawable(drawable);
				break;
			}

			case ONE_TRACK: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				imageView.setImageDrawable(drawable);
				break;
			}

			case ALL_TRACKS: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				imageView.setImageDrawable(drawable);
				break;
			}

			default: {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				imageView.setImageDrawable(drawable);
				break;
			}
			}
		}
	}

	/**
	 * Sends the mode to the service, then the playlist, then the indicator, and stores the name
	 * under REPEAT_MODE. Menu items pass a null message, so they show no toast, while the
	 * indicator box passes a message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		final SharedPreferences preferences;

		// Set the Repeat Mode
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		preferences = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only when playing is true and the service is playing this activity's
	 * playlist. For example, playing=true with another playlist in the service still shows play.
	 * Both buttons are looked up lazily and cached.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for a null URL or one equal to lastBadHtml, so a URL already recorded there is not
	 * fetched again.
	 */
	private boolean hasNewHtml(String b7Url) {
		return b7Url != null && !b7Url.equals(lastBadHtml);
	}

	/**
	 * Volatile because it may be written off the UI thread. It is saved in the instance state
	 * under "LastBad7Html" and restored in onCreate.
	 */
	volatile String lastBadHtml;

	/**
	 * Selects the track, asks the service to play it and then
	 * updates the now playing UI, binding to the service first if needed.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item comes from the list adapter, so refreshList must have set the adapter before a
		// track can be played.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				// The service's playlist is replaced and notifyPlaylistChanged called before the play intent, so the
				// service plays from this playlist.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Dropping the cached title view makes the next setTrackTitle look the view up
				// again. It also lets updateNowPlaying, which sets the title only when this field
				// is null, take the title from the service.
				trackTitleView = null;
				if (!serviceBound) {
					// If we have to connect to the service, start updating our UI when
					// we've connected.
					serviceBindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Reuses one Toast instance, changing its text for each message. Null or empty text shows
	 * nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio64572.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Looks the time view up lazily and keeps it for later calls; it does nothing when the layout
	 * has no such view.
	 */
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Builds a fresh playlist with the current modes and stores it as the manager's current
	 * playlist, then starts EXPAND with the track resource arrays and asks the manager to save
	 * afterwards. The refresh spinner shows until PLAYLIST_EXPANDED or ERROR arrives. If build
	 * returns null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64572.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio64572_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setId("Audio64572/playlist_469913_341420_64572")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio64572_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio64572_track_files);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio64572_track_titles);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio64572_track_descriptions);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio64572_track_types);
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64572_playlist.json");
			intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text is still saved
	 * and compared by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * If a specific repeat mode has been set by the user, use that mode.
	 * Otherwise, if we have a current playlist, use its repeat mode.
	 * Otherwise, if we have a service instance, use that.
	 * Otherwise, use OFF.
	 * @return the repeat mode to use when creating a playlist
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode;
		final SharedPreferences prefs;
		repeatMode = null;
		prefs = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode
			// constant and never returns null, so the fallbacks below run only when prefs is null.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}


	/**
	 * If a specific playlist mode has been set by the user, use that mode.
	 * Otherwise, if we have a current playlist, use its mode.
	 * Otherwise, if we have a service instance, use that.
	 * Otherwise, default to sequential.
	 * @return the playlist mode to use when creating a playlist
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode;
		final SharedPreferences prefs;
		playlistMode = null;
		prefs = getSharedPreferences("com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode: a stored name that is not a PlaylistMode constant
			// throws, and the fallbacks run only when prefs is null.
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				}
				else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which refreshList reads back as
	 * listIndex and listTop. When a playlist exists, it also stores its player state name and
	 * current index.
	 */
	private void saveListPosition() {
		final int listIndex;
		final int listTop;

		listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child at 0, so the offset is 0.
		listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service is unbound or the activity has no playlist; otherwise it is
	 * whatever isSameAs reports for the two playlists.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaylist = false;
		if (audioService != null && playlist != null) {
			isPlaylist = playlist.isSameAs(audioService.getPlaylist());
		}
		return isPlaylist;
	}

	boolean pendingPlaylistSync;

	// True unless the device reports no phone radio; ringtones
	// can only be set on phones.
	private boolean hasPhoneService() {
		final TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null ? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes from the service while it has a track, otherwise from the playlist's current
	 * item, and falls back to a generic message when both are empty.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
				}
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = describeItem(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			// Example: with no service track and no current index, the text is listening_to filled
			// with the app name for the current theme.
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Inflates the layout and music controls and wires the buttons. It restores the track info and
	 * refresh state from the bundle, then either starts a playlist load or builds the playlist
	 * directly, and finally applies screen setup and records the rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The layout resource must be set before inflating.
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			// This causes the view to be inflated and added
			// to the layout.
			View container = stub.inflate();
			if (container == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView) container.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// If ColorParser rejects the string, the title keeps its layout colour.
						String colorName = "#bebebe";
						tv.setTextColor(ColorParser.parse(colorName));
					}
					catch (IllegalArgumentException e) {
						// just keep current color
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, upNavigationPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		albumArtView = (ImageView) findViewById(R.id.background_image);
		if (albumArtView != null) {
			ImageLoader.loadInto(albumArtView, getResources(), R.drawable.audio64572_background_image);
		}

		// Semi-transparent frosting behind the list.
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// True when a fetch was in progress or the info dialog was showing; either one makes the
		// load below ignore the one-day age limit.
		boolean trackInfoRequested = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoRequested = true;
			}
			else {
				trackInfoRequested = showingTrackInfo;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every create, so refreshList starts no track until something sets this again.
		pendingPlaylistSync = false;
		// isLoadingOrExpanding reports whether the manager already has a load in progress; only if not does this
		// start one or build the playlist directly.
		if (!Audio64572_PlaylistManager.isLoadingOrExpanding(this)) {
			// check for playlist expandability
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio64572_track_types, R.array.Audio64572_track_files);
			// An expandable playlist is only loaded here; the result arrives later as
			// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through the receiver.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load regardless of age when showing or fetching track info.
				long age = showingTrackInfo || trackInfoRequested
				? 0L
				: DateUtils.DAY_IN_MILLIS;
				loadPlaylist(age);
			}
			else {
				// A fixed playlist is built synchronously from the four track arrays and shown at
				// once.
				playlist = new PlaylistExpander(this)
				.setId("Audio64572/playlist_469913_341420_64572")
				.setTracks(this, R.array.Audio64572_track_files, R.array.Audio64572_track_titles, R.array.Audio64572_track_descriptions, R.array.Audio64572_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
				refreshList(lv);
			}
		}
		else {
			// With a saved bundle, playlistExpandable and needRefreshAction were already restored
			// above, so they are only recomputed on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio64572_track_types, R.array.Audio64572_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already running gets its spinner back; PLAYLIST_EXPANDED or ERROR will
			// remove it.
			if (Audio64572_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // volume keys control the music stream

		ActivityLifecycleHelper.onCreate(this, LinearLayout.class.cast(findViewById(R.id.contentLayout)));

		ScreenSetup.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotationValue = display.getRotation();
		}
	}

	// True if the playlist can be expanded by the playlist manager.
	private boolean playlistExpandable;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the service this playlist and starts it at the current index, or at 0 with no
	 * playlist. Pause and stop only send intents. Previous and next go to the service when it
	 * plays this playlist; otherwise they just move the local selection and redraw the list
	 * without playing. The shuffle box toggles the mode, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio64572.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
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
				}
			}
		}
	}
	/**
	 * The item id holds the list position, to which listOffset is added to get the playlist index,
	 * and the group id picks the action. Groups 1 to 4 and 6 match the items added by
	 * onCreateContextMenu. Ids of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int trackNumber = item.getItemId();
		if (trackNumber != -1) {
			trackNumber += listOffset;

			int group = item.getGroupId();
			switch (group) {
			case 1: {
				if (ringtoneEnabled) {
					setAsRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case 2: {
				if (notificationEnabled) {
					setAsRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case 3: {
				if (alarmEnabled) {
					setAsRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			case 4: {
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackNumber);
						if (selectedItem != null) {
							String shareText = describeItem(selectedItem);
							// A non-empty description is shared as is; an empty one falls back to
							// the app-name message.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}

			case 6: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackNumber);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// showDialog(3) opens the progress dialog, and onPrepareDialog for id 3
						// starts fetching info for pendingItem.
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			}

			// Groups 11 and 12 queue a download with autoplay on or off. Only cacheable items
			// that are not live streams qualify; when the cache service is not bound an intent is
			// sent instead.
			case 11: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackNumber);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}

			case 12: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackNumber);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}

			case 13: {
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(trackNumber);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				break;
			}

			case 14: {
				playTrack(trackNumber);
				break;
			}

			case 15: {
				playTrack(trackNumber);
				break;
			}

			// Pause, stop and restart act only when the row is the current index of the playlist
			// the service is playing.
			case 16: { // Pause.
				if (audioService != null) {
					boolean sameTrack = false;
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())) {
							sameTrack = playlist.isCurrentIndex(trackNumber);
						}
					}
					if (sameTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}

			case 17: { // Stop.
				if (audioService != null) {
					boolean sameTrack = false;
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())) {
							sameTrack = playlist.isCurrentIndex(trackNumber);
						}
					}
					if (sameTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}

			case 18: { // Restart.
				if (audioService != null && playlist != null) {
					boolean sameTrack = false;
					if (playlist.isSameAs(audioService.getPlaylist())) {
						sameTrack = playlist.isCurrentIndex(trackNumber);
					}
					boolean playlistUpdated = false;
					// Restart on the playing track seeks to 0 and also clears the cached progress.
					// On another track it only clears the cached progress, which needs the cache
					// service to be bound. The list is redrawn only when something changed.
					if (sameTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						playlistUpdated = true;
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(trackNumber), 0);
						}
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getUri(trackNumber), 0);
							playlistUpdated = true;
						}
					}
					if (playlistUpdated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

			// Deletes the cached file through the bound cache service or, when unbound, through a
			// DELETE intent to it.
			case 19: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackNumber);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						}
						else {
							Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}

			default: {
				result = super.onContextItemSelected(item);
				break;
			}
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * The menu is built only for a valid playlist index. Items carry the list position as their
	 * id, not the playlist index, because onContextItemSelected adds listOffset again. The
	 * ringtone item also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackNumber = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackNumber)) {
			AudioItem item = playlist.getItem(trackNumber);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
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

	/**
	 * Id 0 is the about dialog and id 2 the track info dialog, whose view is kept in trackInfoView
	 * for onPrepareDialog to fill. Id 3 is the cancellable progress dialog shown while info is
	 * fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
		case 0: {
			dialog = AboutDialogs.createDialog(this);
			break;
		}

		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Audio64572ClickListener(this))
			.setOnCancelListener(new Audio64572CancelListener(this))
			.create();
			break;
		}

		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio64572AbortListener(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareInOptionsMenu) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					// The share intent is built once, when the menu is created, so it reflects the
					// now-playing state at that moment.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keep the refresh item only when the playlist can be refreshed.
		if (needRefreshAction) {
			// Kept so that showRefreshProgress can attach the spinner later; a spinner requested
			// before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch and drops references to the service and the pending item,
	 * then clears both drawables of the background image view.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackNumber = position;
		trackNumber += listOffset;
		// Only a non-negative playlist index is played; the superclass is called either way.
		if (trackNumber >= 0) {
			playTrack(trackNumber);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}

		// Saves the list position first, so that refreshList can restore it once the expanded
		// playlist arrives.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		}

		case R.id.share: {
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		}

		// The shuffle items leave handled false, so they are also passed to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}

		// The repeat items change the mode only when a playlist exists; otherwise they fall
		// through to ActionBarHelper.
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		default: {
			break;
		}
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause and clears retainedConfig.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainedConfig = false;
	}

	/**
	 * For id 2, each of the artist, album, year, stream and description sections is shown only
	 * when its text is non-empty, and otherwise its heading, line and text are hidden. For id 3,
	 * it starts the info fetch for pendingItem, or posts a toast task when there is no item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						// A null or empty title shows the no-title string.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView;
				View lineView;
				TextView textView;

				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so the saved scroll offset is applied after the dialog has
							// laid out its text.
							scrollView.post(new Audio64572ScrollTask(this, scrollView));
						}
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				// Live streams are fetched by url, and only when the url differs
				// from the last one fetched; a repeat shows the dialog with no stream details.
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						Audio64572TrackListener listener = new Audio64572TrackListener(this, item);
						currentTask = new MetadataFetchTask(listener);
						((MetadataFetchTask) currentTask).execute(item.getUri());
					}
					else {
						TrackInfo2 ti = TrackInfo2.empty();
						showTrackInfo(item, ti);
					}
				}
				else {
					pendingItem = item;
					Audio64572InfoListener listener = new Audio64572InfoListener(this, item);
					// Asset items are read from the app assets under the playlist
					// folder, e.g. folder "F" with path "a.mp3" opens "F/a.mp3".
					if (item.isAsset()) {
						currentTask = new AssetDownloadTask(listener);
						try {
							String path = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;

							if (folderName != null && !"".equals(folderName)) {
								path = folderName + "/" + path;
							}
							((AssetDownloadTask) currentTask).execute(getAssets().openFd(path));
						} catch (IOException ioe) {
							// If the asset cannot be opened, the task and item are cleared before
							// the fallback task is posted, so nothing is left waiting.
							ioe.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Audio64572LoadTask(this, item));
							}
						}
					}
					else {
						currentTask = new RemoteDownloadTask(listener);
						((RemoteDownloadTask) currentTask).execute(item.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					uiHandler.post(new Audio64572ToastTask(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu item that matches the current shuffle and repeat modes; an unknown repeat
	 * mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			com.actionbarsherlock.view.SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				int id = -1;
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				else {
					id = R.id.shuffle_mode_on;
				}
				com.actionbarsherlock.view.MenuItem modeItem = shuffleMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			com.actionbarsherlock.view.SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				int id = -1;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}
				com.actionbarsherlock.view.MenuItem modeItem = repeatMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for an expandable playlist: a manager status of EXPANDED expands again, SAVED reloads
	 * with the one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Audio64572_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Keeps the list state for onResume, which applies it after the adapter is set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * GettingTrackInfo is written only while a fetch is pending, so onCreate reads null otherwise.
	 * The scroll offset is read from the dialog only while it shows; otherwise the last value is
	 * kept in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the cache service unless it is bound, and the audio service unless it is bound or a
	 * bind is pending. Each receiver is registered only when its field is null, so each is
	 * registered at most once between onStop calls. The final updateNowPlaying refreshes the
	 * controls; with no service yet it just disables the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!cacheServiceBound) {
			bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		ActivityLifecycleHelper.onStart(this);
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyActionBarTheme(actionBar, themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent intent = new Intent("com.selnozo.fullmp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio64572$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio64572$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.selnozo.fullmp3.Audio64572.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio64572$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Unbinds the services and resets the bind flags so that the next onStart binds again. It
	 * saves an expandable playlist, cancels loadTask, unregisters the receivers and drops the
	 * cached title view and seek bar, so that later lookups find the views again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (cacheServiceBound) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
		}

		// An expandable playlist is saved on stop unless the manager reports, through isSavingOrExpanding, that it
		// should not be saved now.
		if (playlistExpandable && !Audio64572_PlaylistManager.isSavingOrExpanding(this)) {
			// The manager reports through isSavingOrExpanding whether a save or expansion is under
			// way, and no save is started while one is.
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Removes the spinner from the refresh item and cancels any spinner still waiting for the
	 * menu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Blinks the current time while playback is paused, driven by the blink task built on this
	 * activity.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new Audio64572BlinkTask(this));

	/**
	 * The playlist reaches the manager through its static current playlist, which must be set
	 * before SAVE is started. The PLAYLIST_SAVED reply needs no handling.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.selnozo.fullmp3.Audio64572.PlaylistManager.action.SAVE", null, this, Audio64572_PlaylistManager.class);
		intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio64572_playlist.json");
		Audio64572_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Shows the progress view on the refresh item, or remembers to do so
	// once the options menu has been created.
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * The seek bar is enabled only while the service plays this playlist. Position and duration of
	 * -1 show as "0:00", and position updates are scheduled once per second only while playing.
	 */
	final void updateNowPlaying() {
		// Looked up on every call, because onStop drops the cached seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when the title view is not cached;
					// playTrack and onStop clear it to force this.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int p = audioService.getPosition();
					if (p != -1) {
						seekBar.setProgress(p);
						setCurrentTime(TimeFormatter.format(p));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int d = audioService.getDuration();
					if (d != -1) {
						setTotalTime(TimeFormatter.format(d));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, positionUpdater is posted once, one second later, on the
						// seek bar's handler.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on every call while the service plays this
				// playlist.
				seekBar.setOnSeekBarChangeListener(new Audio64573SeekListener(Audio64572.this));

				updatePlayButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Runnable that updateNowPlaying posts one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new Audio64572ProgressTask(this);
}
