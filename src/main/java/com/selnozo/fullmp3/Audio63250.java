/*
 * Runs a single-playlist audio screen: a list of tracks plus play, pause, stop, previous and next
 * controls, a seek bar, time labels and a title that mirror a bound player service. On create the
 * playlist is either built straight from string-array resources or requested from a playlist
 * manager service that loads or expands it, and the manager's answer reaches mPlaylist through a
 * broadcast receiver. Commands go to the player as intents aimed at the bound service's class, and
 * its broadcasts come back as UI updates; the bindings to the player and cache services and all
 * three receivers exist from onStart to onStop. Shuffle and repeat modes live in a shared
 * preferences file and are applied to both the local playlist and the service's copy. Row context
 * menus and a progress dialog lead to ringtone setting, sharing, downloads and a track-info dialog
 * filled by background tasks.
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

public class Audio63250 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean sAutoResume = true;
	boolean mBlinkVisible = false;
	/**
	 * Every load, expand and save request to the manager carries this same file name.
	 */
	private static final String sPlaylistFilename = "Audio63250_playlist.json";
	/**
	 * Created with the activity, so posted runnables run on the thread that created it; track-info
	 * results reach the dialogs through it.
	 */
	final private Handler handler = new Handler();
	/**
	 * Refreshed from preferences on each onStart.
	 */
	private PlayerType mPlayerType = PlayerType.STREAM;	
	/**
	 * Reused by showToast, which only swaps the text, so a new message replaces the previous one's
	 * text instead of creating another toast.
	 */
	private Toast mToast = null;
	/**
	 * mBound is cleared in onStop; bindRequested stops onStart and playTrack from calling
	 * bindService again while a bind is outstanding, and it is reset along with mBound.
	 */
	boolean mBound = false;
	private boolean bindRequested = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean mRetainingConfig;
	/**
	 * Each receiver is null while unregistered: onStart registers only the null ones and onStop
	 * nulls them after unregistering.
	 */
	private Audio63250$PlaylistManagerReceiver mPlaylistReceiver;
	private Audio63250$AudioServiceReceiver mAudioServiceReceiver;
	private Audio63250$SetRingtoneReceiver mRingtoneReceiver;
	/**
	 * -1 until onCreate resolves the theme through ActionBarHelper; once set it is not looked up
	 * again.
	 */
	int themeId = -1;
	/**
	 * Looked up lazily and cached; updatePlayPauseButtons keeps exactly one of the two visible.
	 */
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * The playlist the list shows. It is replaced outright when the manager delivers a loaded or
	 * expanded one, and isSameAs against the service's playlist decides whether this screen
	 * controls playback.
	 */
	Playlist mPlaylist;
	/**
	 * Track-info fetch behind the progress dialog; cleared by postTrackInfo or by an asset open
	 * failure, and cancelled in onDestroy.
	 */
	MetadataTask mLoadTask;
	TextView mCurrentTime;
	private TextView mTotalTime;
	/**
	 * Looked up again by updateSeekBar and nulled in onStop, so receiver updates that check it are
	 * skipped until then.
	 */
	SeekBar mSeekBar;
	/**
	 * Null while unbound; the download and delete actions then start the cache service with an
	 * intent instead of calling it.
	 */
	AudioCacheService mCacheService;
	boolean mCacheServiceBound;
	PendingRequest mPendingRequest;
	private ServiceConnection mConnection = new PlayerServiceConnection(this);
	private ServiceConnection mCacheConnection = new CacheServiceConnection(this);
	/**
	 * Static, so every instance shares it; it decides whether the action bar uses home-as-up for
	 * the list screen.
	 */
	private static UpNavigationPolicy sUpNavigationPolicy = new UpNavigationPolicy();
	private TextView mTrackTitle;
	private ImageView mBackgroundImage;
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	/**
	 * Last text given to setTrackTitle. It is kept even when the title view is missing, compared
	 * with the no-track string by the receivers and saved across recreation.
	 */
	String mStatusText;
	/**
	 * Item whose info the progress dialog should load. It is set before
	 * showDialog(DIALOG_PROGRESS), read in onPrepareDialog and saved in the instance state, so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem mPendingItem;	
	/**
	 * startTimeBlink and stopTimeBlink drive this indicator for the current-time label.
	 */
	ProgressIndicator mProgressIndicator = new ProgressIndicator(new BlinkRunnable(this));
	/**
	 * All five switches start true. The first four gate both adding a context entry and acting on
	 * it; shareActionEnabled gates the share action provider in the options menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PROGRESS = 3;
	/**
	 * Id given to PlaylistExpander for both the directly built playlist and the expanded one.
	 */
	private static final String PAGE_URL = "Audio63250/playlist_469913_341420_63250";
	/**
	 * Display rotation read at the end of onCreate; stays -1 when no display is returned.
	 */
	private int mDisplayRotation = -1;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Builds the share line for an item: its title, then in parentheses whichever of tag title,
	 * album and artist are non-empty, joined by commas, then the URI when the item allows sharing
	 * it. Example: title Song, album Blue and no tag title or artist give Song (Blue). An item
	 * without a title uses its URI alone, or an empty text if that is missing too, and a null item
	 * also gives an empty text. The result is always passed through the listening_to format
	 * string.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String title = item.getTagTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean haveTitle = (title != null && title.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				if (haveTitle || haveAlbum || haveArtist) {
					text += " (";
					if (haveTitle) {
						text += title;
						if (haveAlbum) {
							text += ", " + album;
						}
						if (haveArtist) {
							text += ", " + artist;
						}
					} else if (haveAlbum) {
						text += album;
						if (haveArtist) {
							text += ", " + artist;
						}
					} else if (haveArtist) {
						text += artist;				
					}
					text += ")";
				}
				// The URI is added only after a titled description, since the untitled branch
				// already shows it.
				if (item.shouldShareUri()) {										
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();										
				}
			} else {
				String filename = item.getUri();
				text = (filename != null && filename.length() > 0)
					? item.getUri() : "";
			}
		}
		return getString(R.string.listening_to, text);
	}	

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream and, for a ringtone, that the device has a phone; each
	 * failed check shows a long toast naming the problem. When all pass, SetRingtoneService is
	 * started with the item, the playlist's folder and the RingtoneManager type.
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
				AudioItem item = null;
				if (mPlaylist != null) {
					if (mPlaylist.isValidIndex(position)) {
						item = mPlaylist.getItem(position);
					}
					if (item != null) {
						if (item.getTrackType().isLiveStream()) {
							String typeText = ringtoneTypeName(type);
							String notSet = getString(R.string.unable_to_set_live_stream,
									typeText);
							Toast.makeText(this, notSet,
									Toast.LENGTH_LONG).show();
						} else if (!hasPhone() && type ==
							RingtoneManager.TYPE_RINGTONE) {
							int stringResId = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, stringResId,
								Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
								SetRingtoneService.class);
							intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM",
								item);
							intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER",
								mPlaylist.getFolder());
							intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE",
								type);
							startService(intent);
						}
					} else {
						int stringResId = R.string.error_could_not_get_selected_item;
						Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
		} else {
			String noStorageText = getString(
				R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(type));
			Toast.makeText(this, noStorageText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds.
	 * onCreate passes a day, or 0 when track info was showing or being fetched, and onRestart
	 * passes a day. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * answers.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent("com.selnozo.fullmp3.Audio63250.PlaylistManager.action.LOAD", null,
			this, Audio63250_PlaylistManager.class);
		i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", sPlaylistFilename);
		i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAge);
		startService(i);
	}

	/**
	 * Attaches or refreshes the adapter for mPlaylist, restores the scroll position saved by
	 * savePosition, and starts the first track if a refresh was pending and the service is idle or
	 * stopped on some other playlist.
	 */
	void updateList(ListView l) {
		if (l == null) {
			return;
		}
		// The adapter is created on the first call only; later calls point the existing adapter at
		// the current mPlaylist.
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist,
				R.layout.audio_list_row_audio63250);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter
				= (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(mPlaylist);
			}
		}
		// Both keys default to 0, which puts the first row at the top.
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		if (p != null) {
			int index = p.getInt("listIndex", 0);
			int top = p.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
		// The flag stays set until a call finds both a playlist and a bound service. Example: a
		// stopped service already holding this playlist gives sameList true, so nothing starts,
		// and the flag is still cleared.
		if (mRefreshPending && mPlaylist != null && mAudioService != null) {
			boolean sameList = mPlaylist
				.isSameAs(mAudioService.getPlaylist());
			if (mAudioService.isIdle()
				|| (mAudioService.isStopped() && !sameList)) {
				playTrack(0);
			}
			mRefreshPending = false;
		}
	}

	/**
	 * Fills the track-info fields for a live stream. With real info the title gets the song title
	 * after a blank line, and mTrackInfoShoutcast lists online or offline status, current and
	 * unique listeners, peak listeners, maximum listeners and bitrate, one per line, where status
	 * 0 means offline. Without info the item title stands alone and the stream section is empty.
	 * Artist, album and year are always cleared, and the description comes from the item.
	 */
	void applyStreamInfo(AudioItem item, TrackInfo2 info) {
		// TrackInfo2.empty() is compared by identity, so only that exact instance counts as empty.
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title Radio and song title Tune give Radio, a blank line, then Tune;
			// an empty song title leaves just Radio.
			if (info.getSongTitle().length() > 0) {
				mTrackInfoTitle = item.getTitle() + lineSeparator
					+ lineSeparator + info.getSongTitle();
			} else {
				mTrackInfoTitle = item.getTitle();
			}
			mTrackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()),
					Integer.valueOf(info.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate())))
				.toString();
		} else {
			mTrackInfoTitle = item.getTitle();
			mTrackInfoShoutcast = "";
		}
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a fetch. Clearing the task and the pending item means onSaveInstanceState no longer
	 * records a fetch in progress, and the info itself is handed to TrackInfoPoster on the
	 * handler's thread.
	 */
	void postTrackInfo(final AudioItem item,
		final TrackInfo2 info) {
		mLoadTask = null;
		mPendingItem = null;
		if (handler != null) {
			handler.post(new TrackInfoPoster(this, item, info));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off image; nothing happens if the layout has
	 * no indicator.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator
			= (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to both the local playlist and the service playlist, then persists it. The
	 * service copy is reshuffled only when it does not already share its order with mPlaylist, so that
	 * both lists keep the same shuffled order.
	 */
	private void setPlaylistMode(PlaylistMode mode, String changeText) {
		if (mPlaylist != null) {
			mPlaylist.setPlaylistMode(mode);
			// Each switch to SHUFFLE reshuffles the local list again; SEQUENTIAL only sets the
			// mode.
			if (mode == PlaylistMode.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}
		Playlist p = (mAudioService != null)
			? mAudioService.getPlaylist() : null;
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// With no local playlist there is nothing to share an order with, so the service
				// list is always shuffled.
				if (mPlaylist != null ? !p.sharesOrderWith(mPlaylist) : true) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Both modes live in this named preferences file, separate from the activity-private
		// preferences that hold the list position; commit writes it before returning.
		SharedPreferences prefs = getSharedPreferences(
			"com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		// Menu selections pass null and get no toast; the shuffle and repeat boxes pass text.
		if (changeText != null && changeText.length() > 0) {
			showToast(changeText);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator
			= (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike the shuffle mode, the repeat mode goes to the service itself rather than its
	 * playlist, then to the local playlist, the indicator and the shared preferences.
	 */
	private void setRepeatMode(RepeatMode mode, String changeText) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences p = getSharedPreferences(
			"com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor edit = p.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (changeText != null && changeText.length() > 0) {
			showToast(changeText);
		}
	}

	/**
	 * Shows pause when active and play otherwise. A request to show active is downgraded when this
	 * screen's playlist is not the one the service plays, so playback started elsewhere shows the
	 * play button here.
	 */
	void updatePlayPauseButtons(boolean playerActive) {
		playerActive = (playerActive && isPlayingPlaylist());
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(
				R.id.play);
		}
		if (mPlayButton != null) {
			if (playerActive) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(
				R.id.pause);
		}
		if (mPauseButton != null) {
			if (playerActive) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}	

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return mCacheService != null && uri != null && uri.length() > 0
			&& new File(mCacheService.getItemPath(uri)).exists();
	}

	/**
	 * Null counts as not new. onPrepareDialog uses this to skip the metadata fetch for a stream
	 * whose URI equals mLastBad7Html.
	 */
	boolean isNewHtml(String uri) {
		boolean isNew = (uri != null
			&& !uri.equals(mLastBad7Html));
		return isNew;
	}

	/**
	 * Makes the index current locally, hands mPlaylist to the service and sends it a play intent
	 * for that index with auto-resume turned off. The item comes from the list adapter, so the
	 * adapter must already be set; a null item returns before the service is touched, though the
	 * local index has already moved.
	 */
	void playTrack(int trackIndex) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(trackIndex);
		}
		AudioItem trackItem = (AudioItem) getListAdapter()
			.getItem(trackIndex);
		if (trackItem == null) {
			return;
		}
		if (mAudioService != null) {
			mAudioService.setPlaylist(mPlaylist);
			mAudioService.notifyPlaylistChanged();
			mAudioService.setAutoResume(false);
			Intent audioService = new Intent(mAudioService.getPlayAction(),
				null, this, mAudioService.getClass());
			audioService.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX",
				trackIndex);
			startService(audioService);
			// Dropping the cached title view makes the next updateSeekBar refill the title from
			// the service's now-playing text.
			mTrackTitle = null;
			// When not yet bound, the play intent doubles as the bind intent; once bound, the seek
			// bar is refreshed at once.
			if (!mBound) {
				bindRequested = true;
				bindService(audioService, mConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Brings the service's playlist in line with a newly loaded copy of this playlist.
	void syncServicePlaylist(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist startingPlaylist = mAudioService.getPlaylist();
			if (startingPlaylist != null) {
				// A service list that matches mPlaylist keeps its index. Otherwise the index is
				// carried over only if the service list is the same playlist as the new one; any
				// other playlist returns without handing the new one to the service.
				if (!startingPlaylist.matches(mPlaylist)) {
					if (!startingPlaylist.isSameAs(playlist)) {
						return;
					}
					int startingTrackIndex = startingPlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// is actually playing; otherwise that item is searched for in the new list,
					// first as an item and then by URI. Example: index 3 while the playing item
					// now sits at 5 gives 5.
					if (startingTrackIndex == -1
						|| !AudioItem.isSameItem(startingPlaylist
							.getItem(startingTrackIndex),
							mAudioService.getCurrentItem())) {
						AudioItem item = mAudioService.getCurrentItem();
						if (item != null) {
							startingTrackIndex = playlist.indexOf(item);
							if (startingTrackIndex == -1) {
								startingTrackIndex = playlist
									.indexOfUri(item.getUri());
							}
						} else {
							startingTrackIndex = -1;
						}
					}
					// -1, or any index outside the new list, leaves its current index unchanged.
					if (playlist.isValidIndex(startingTrackIndex)) {
						playlist.setCurrentIndex(startingTrackIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, whether or not
				// the index changed.
				playlist.setPlayerState(mAudioService.getState());
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, and the callers pass only the three types.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "",
					Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(message);
				mToast.show();
			}
		}
	}

	/**
	 * Looks the view up on first use and caches it; a layout without it is skipped.
	 */
	private void setTotalTime(String time) {
		if (mTotalTime == null) {
			mTotalTime = (TextView) findViewById(R.id.time_total);
		}
		if (mTotalTime != null) {
			mTotalTime.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (mCurrentTime == null) {
			mCurrentTime = (TextView) findViewById(R.id.
				time_current);
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(time);
		}
	}

	/**
	 * Builds a playlist holding only the page id, source, modes and owner, publishes it as the
	 * manager's current playlist and starts the manager with the track resource arrays, asking it
	 * to save after expanding; progress shows until the expand result or error broadcast. If the
	 * expander returns null, a toast appears and the list is refreshed with the existing
	 * mPlaylist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.selnozo.fullmp3.Audio63250.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio63250_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
			.setId(PAGE_URL)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			// Published before startService, the same order savePlaylist uses.
			Audio63250_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio63250_track_files);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio63250_track_titles);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio63250_track_descriptions);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio63250_track_types);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME",
				sPlaylistFilename);
			i.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(i);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * mStatusText is set even when the view is missing, so receivers comparing it with the
	 * no-track string see the latest title.
	 */
	final void setTrackTitle(String text) {
		this.mStatusText = text;
		if (mTrackTitle == null) {
			mTrackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitle != null) {
			mTrackTitle.setText(text);
		}
	}

	/**
	 * Reads the stored mode, OFF when none is stored; the stored string must be a RepeatMode name.
	 * The playlist, then the service, then OFF are consulted only when getSharedPreferences
	 * returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences p = getSharedPreferences(
			"com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (p != null) {
			mode = RepeatMode.valueOf(
				p.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getRepeatMode();
			} else if (mAudioService != null) {
				mode = mAudioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle mode, with SEQUENTIAL as both the default and
	 * the last fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences p = getSharedPreferences(
			"com.selnozo.fullmp3.AudioActivity", MODE_PRIVATE);
		if (p != null) {
			mode = PlaylistMode.valueOf(
				p.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getPlaylistMode();
			} else if (mAudioService != null) {
				mode = mAudioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its child's top offset, so row 12 scrolled 30 pixels up
	 * stores index 12 and top -30, which setSelectionFromTop in updateList restores. With a
	 * playlist it also stores the player state name and the current index.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor edit = p.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (mPlaylist != null) {
					edit.putString("playerState",
						mPlaylist.getPlayerState().name());
					edit.putInt("currentTrack",
						mPlaylist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only with a bound service whose playlist isSameAs mPlaylist; the receivers, the button
	 * visibility, the seek bar and previous/next all use it to decide whether this screen owns
	 * playback.
	 */
	final boolean isPlayingPlaylist() {
		return (mAudioService != null && mPlaylist != null
			&& mPlaylist.isSameAs(mAudioService.getPlaylist()));
	}

	/**
	 * Does nothing until the current-time view has been looked up; otherwise the label is left
	 * visible once blinking stops.
	 */
	void stopTimeBlink() {
		if (mProgressIndicator != null && mCurrentTime != null) {
			mProgressIndicator.stopBlinking();
			mCurrentTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treats a missing telephony service as a phone; only PHONE_TYPE_NONE counts as phoneless.
	 */
	private boolean hasPhone() {
		TelephonyManager tele = (TelephonyManager) getSystemService(
			Context.TELEPHONY_SERVICE);
		return (tele == null
				|| tele.getPhoneType()
					!= TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds a plain-text send intent. With a service track it uses the now-playing text, unless
	 * that is the no-track string, plus the item's URI when shareable; otherwise it describes the
	 * playlist's current item, where -1 means none. A text that is still empty falls back to
	 * listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (mAudioService != null && mAudioService.hasTrack()) {
			String title = mAudioService.getNowPlayingText();
			if (title != null && title.length() > 0
				&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = mAudioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {										
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();	
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			AudioItem item = mPlaylist.getCurrentItem();
			text = describeItem(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to,
				ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Refresh menu item while the options menu keeps it, null otherwise.
	 */
	private MenuItem mRefreshItem;

	/**
	 * mNeedRefreshAction keeps the refresh item in the menu for expandable playlists;
	 * mProgressPending remembers a showProgress call made before that item existed, so
	 * onCreateOptionsMenu can apply it.
	 */
	private boolean mNeedRefreshAction;
	private boolean mProgressPending;

	/**
	 * Swaps the refresh item for an indeterminate progress view, or defers the request until the
	 * menu exists.
	 */
	private void showProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(R.layout.
				actionbar_indeterminate_progress);
			mProgressPending = false;
		} else {
			mProgressPending = true;
		}
	}

	void resetSeekBar() {
		if (mSeekBar == null) {
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Also drops any deferred request, so a later menu creation does not show progress.
	 */
	final void hideProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		mProgressPending = false;
	}	

	/**
	 * Track-info dialog content, filled by applyStreamInfo or the info tasks, saved in
	 * onSaveInstanceState and shown by onPrepareDialog, which hides any null or empty section.
	 */
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	private View mTrackInfoView;
	/**
	 * True while the info dialog should show its content; onPrepareDialog fills the dialog only
	 * when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog shows and restored in
	 * onCreate.
	 */
	int mTrackInfoScrollY;
	String mTrackInfoTitle;

	/**
	 * Re-finds the seek bar on each call, since onStop nulls it. When this screen owns playback
	 * and the service has a track, the maximum is the duration, progress and labels come from the
	 * position, and -1 shows as 0:00; while playing, seekUpdater is scheduled a second later.
	 * Without a track the bar is zeroed, and when another playlist is playing the bar is disabled.
	 */
	final void updateSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mAudioService != null && isPlayingPlaylist()) {
				mSeekBar.setEnabled(true);
				if (mAudioService.hasTrack()) {
					mSeekBar.setMax(mAudioService.getDuration());
					// A null title view means none has been looked up since playTrack or onStop,
					// so the now-playing text is shown.
					if (mTrackTitle == null) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}
					int position = mAudioService.getPosition();
					if (position != -1) {
						mSeekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						mSeekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = mAudioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
					if (mAudioService.isPlaying()) {
						mSeekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					mSeekBar.setProgress(0);
				}
				this.mSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(mAudioService.isPlaying());
			} else {
				mSeekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves mPlaylist through the manager, which takes the playlist from its static field, so the field
	 * is set before the service starts.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.selnozo.fullmp3.Audio63250.PlaylistManager.action.SAVE", null,
			this, Audio63250_PlaylistManager.class);
		save.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", sPlaylistFilename);
		Audio63250_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(save);
	}

	void startTimeBlink() {
		if (mProgressIndicator != null) {
			mProgressIndicator.startBlinking();
		}
	}

	/**
	 * Both indicators follow the stored modes, not the playlist's own.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode,
		int resultCode, Intent back) {
		super.onActivityResult(requestCode, resultCode, back);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands mPlaylist to the service and plays its current index, or 0 without a playlist;
	 * pause and stop only send the service action. Previous and next go through the service only
	 * when it plays this playlist; otherwise they move the local current index and redraw the rows
	 * without starting playback. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the
	 * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (mAudioService != null) {
				mAudioService.setPlaylist(mPlaylist);
				mAudioService.notifyPlaylistChanged();
				Intent i = new Intent(mAudioService.getPlayAction(), null, this,
					mAudioService.getClass());
				i.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX",
					(mPlaylist != null) ? mPlaylist.getCurrentIndex() : 0);
				i.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE",
					0);
				startService(i);
			}
		} else if (id == R.id.pause) {
			if (mAudioService != null) {
				Intent i = new Intent(mAudioService.getPauseAction(), null, this,
					mAudioService.getClass());
				startService(i);
			}
		} else if (id == R.id.stop) {
			if (mAudioService != null) {
				Intent i = new Intent(mAudioService.getStopAction(), null, this,
					mAudioService.getClass());
				startService(i);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent i = new Intent(mAudioService.getPreviousAction(), null, this,
					mAudioService.getClass());
				startService(i);
			} else {
				if (mPlaylist != null) {
					mPlaylist.previous();
					BaseAdapter adapter
						= (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent i = new Intent(mAudioService.getNextAction(), null, this,
					mAudioService.getClass());
				startService(i);
			} else {
				if (mPlaylist != null) {
					mPlaylist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter
						= (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			PlaylistMode mode = getPlaylistMode();
			if (mode == PlaylistMode.SEQUENTIAL) {
				String changeText = getString(
					R.string.audio_shuffle_is_on);
				setPlaylistMode(PlaylistMode.SHUFFLE, changeText);
			} else {
				String changeText = getString(
					R.string.audio_shuffle_is_off);
				setPlaylistMode(PlaylistMode.SEQUENTIAL, changeText);
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			switch (mode) {
				case OFF:
					String changeText = getString(
						R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, changeText);
					break;
				case ONE_TRACK:
					changeText = getString(
						R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, changeText);
					break;
				case ALL_TRACKS:
					changeText = getString(
						R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, changeText);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The item id is the adapter position stored by onCreateContextMenu, and the group picks the
	 * action; adding listOffset gives the playlist index, equal to the position while the offset
	 * is 0. CONTEXT_DO_NOTHING and unknown groups fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int menuItemIndex = item.getItemId();
		if (menuItemIndex == CONTEXT_DO_NOTHING) {
			return super.onContextItemSelected(item);
		}
		int position = menuItemIndex + listOffset;
		int groupId = item.getGroupId();
		boolean handled = true;
		switch (groupId) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION:
				if (notificationMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_ALARM:
				if (alarmMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (mPlaylist != null) {
						AudioItem audioItem = mPlaylist.getItem(position);
						if (audioItem != null) {
							String label = describeItem(audioItem);
							if (label.length() == 0) {
								label = getString(R.string.listening_to,
									ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, label);
						} else {
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						mPendingItem = audioItem;
						// mPendingItem is set before showDialog because onPrepareDialog reads it
						// to pick and start the fetch.
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getTrackType().isLiveStream()) {
						// A bound cache service takes the request directly; otherwise an intent
						// with the URI and autoplay true starts the service. The same pattern
						// below uses autoplay false for plain downloads.
						if (mCacheService != null) {
							mCacheService.requestDownload(audioItem.getUri(),
								false, true);
						} else {
							Intent downloadService = new Intent(
								"com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
							downloadService.putExtra(
								"com.selnozo.fullmp3.extra.FROM_URI",
								audioItem.getUri());
							downloadService.putExtra(
								"com.selnozo.fullmp3.extra.AUTOPLAY", true);
							startService(downloadService);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType()
						.isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.requestDownload(audioItem.getUri(), false,
								false);
						} else {
							Intent downloadService = new Intent(
								"com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
							downloadService.putExtra(
								"com.selnozo.fullmp3.extra.FROM_URI",
								audioItem.getUri());
							downloadService.putExtra(
								"com.selnozo.fullmp3.extra.AUTOPLAY", false);
							startService(downloadService);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (mPlaylist != null) {
					if (mCacheService != null) {
						AudioItem audioItem = mPlaylist.getItem(position);
						if (audioItem != null) {
							mCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_SET_TRACK:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PAUSE:
				// Pause and stop act only on the current row of the playlist the service plays;
				// other rows are ignored without feedback.
				if (mAudioService != null && mPlaylist != null
					&& mPlaylist.isSameAs(mAudioService.getPlaylist())
					&& mPlaylist.isCurrentIndex(position)) {
					mAudioService.notifyPlaylistChanged();
					mAudioService.setAutoResume(false);
					startService(new Intent(mAudioService.getPauseAction(), null,
						this, mAudioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (mAudioService != null && mPlaylist != null
					&& mPlaylist.isSameAs(mAudioService.getPlaylist())
					&& mPlaylist.isCurrentIndex(position)) {
					mAudioService.notifyPlaylistChanged();
					mAudioService.setAutoResume(false);
					startService(new Intent(mAudioService.getStopAction(), null,
						this, mAudioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_RESET_DOWNLOAD:
				// For the current row of the playing list, the player also seeks to 0; the cached
				// progress is zeroed only with a bound cache service, and the rows are redrawn
				// only when one of these happened.
				if (mAudioService != null && mPlaylist != null) {
					boolean updateList;
					if (mPlaylist.isSameAs(mAudioService.getPlaylist())
						&& mPlaylist.isCurrentIndex(position)) {
						mAudioService.notifyPlaylistChanged();
						mAudioService.setAutoResume(false);
						mAudioService.seekTo(0);
						if (mCacheService != null) {
							mCacheService.setItemProgress(mPlaylist.getUri(position), 0);
						}
						updateList = true;
					} else if (mCacheService != null) {
						mCacheService.setItemProgress(mPlaylist.getUri(position), 0);
						updateList = true;
					} else {
						updateList = false;
					}
					if (updateList) {
						BaseAdapter adapter
							= (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DELETE_FILE:
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(position);
					if (audioItem != null) {
						// Like downloads, deletion calls a bound cache service directly or
						// otherwise starts it with a DELETE intent.
						if (mCacheService != null) {
							mCacheService.deleteCachedFile(
								audioItem.getUri());
						} else {
							Intent deleteService = new Intent(
								"com.selnozo.fullmp3.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class);
							deleteService.putExtra(
								"com.selnozo.fullmp3.extra.FROM_URI",
								audioItem.getUri());
							startService(deleteService);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets up the controls, listeners, theme and background, and restores the saved dialog, title
	 * and menu state. Unless the manager is already loading or expanding, an expandable playlist
	 * is requested from the saved file and a plain one is built at once from the track resource
	 * arrays and shown. While the manager is busy, its result arrives later through the playlist
	 * receiver, and progress shows if it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean gettingTrackInfo = false;
		setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub)
			findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id rather than assigning a new one.
			musicControlsStub.setInflatedId(View.NO_ID);
			View realView = musicControlsStub.inflate();
			if (realView == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) realView.findViewById(
					R.id.track_title);
				if (tv != null) {
					// If ColorParser throws IllegalArgumentException, the text color from the
					// layout stays.
					try {
						tv.setTextColor(ColorParser.parse("#fc0000"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.stop);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab,
				false, sUpNavigationPolicy.shouldUseHomeAsUp(
					this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		mBackgroundImage = (ImageView) findViewById(R.id.
			background_image);
		if (mBackgroundImage != null) {
			ImageLoader.loadInto(mBackgroundImage, getResources(),
				R.drawable.audio63250_background_image);
		}
		View backgroundOverlay = findViewById(R.id.
			background_frosting);
		if (backgroundOverlay != null) {
			backgroundOverlay.setBackgroundColor(0x7F333333);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString(
				"LastBad7Html");
			mPendingItem = (AudioItem) savedInstanceState.
				getParcelable("GettingTrackInfo");
			// An info fetch under way or an open info dialog makes the load below use maxAge 0
			// instead of a day.
			gettingTrackInfo = (mPendingItem != null) || showingTrackInfo;
			mTrackInfoTitle = savedInstanceState.getString(
				"TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString(
				"TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString(
				"TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString(
				"TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString(
				"TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString(
				"TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt(
				"TrackInfoScrollY", 0);
			mStatusText = savedInstanceState.getString(
				"StatusText");
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}
			mProgressPending = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean(
				"NeedRefreshAction");
			mPlaylistIsExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable");
		}
		// Cleared on each creation, so no updateList call starts a track until the flag is set
		// again.
		mRefreshPending = false;
		if (!Audio63250_PlaylistManager.isLoadingOrExpanding(this)) {
			mPlaylistIsExpandable = Playlist.isExpandable(this,
				R.array.Audio63250_track_types,
				R.array.Audio63250_track_files);
			if (mPlaylistIsExpandable) {
				mNeedRefreshAction = true;
				long maxAge = (!showingTrackInfo && !gettingTrackInfo)
					? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAge);
			} else {
				mPlaylist = new PlaylistExpander(this)
					.setId(PAGE_URL)
					.setTracks(this,
						R.array.Audio63250_track_files,
						R.array.Audio63250_track_titles,
						R.array.Audio63250_track_descriptions,
						R.array.Audio63250_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateList(listView);
			}
		} else {
			// Expandability is recomputed only on a first creation; after recreation the restored
			// value stands.
			if (savedInstanceState == null) {
				mPlaylistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio63250_track_types,
					R.array.Audio63250_track_files);
				mNeedRefreshAction = mPlaylistIsExpandable;
			}
			if (Audio63250_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(
			this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenSetup.apply(this);
		WindowManager windMgr = (WindowManager) getSystemService(
			Context.WINDOW_SERVICE);
		Display display = windMgr.getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	/**
	 * Nulled in onDestroy and null until binding provides it, so callers check it before use.
	 */
	AudioService mAudioService;
	/**
	 * Item id that onContextItemSelected passes straight to the superclass.
	 */
	private static final int CONTEXT_DO_NOTHING = -1;

	/**
	 * Entries are added only for a valid playlist row: track info when it has an item, ringtone
	 * only on a device with a phone, then notification, alarm and share when enabled. Each entry's
	 * item id is the adapter position, which onContextItemSelected offsets back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info
			= (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (mPlaylist != null) {
			if (mPlaylist.isValidIndex(position)) {
				AudioItem item = mPlaylist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(CONTEXT_MENU_GROUP_TRACK_INFO,
						info.position, 0,
						R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(
						R.string.audio_context_menu_title);
				}
				if (ringtoneMenuEnabled && hasPhone()) {
					int stringResId = R.string.audio_context_menu_ringtone;
					menu.add(CONTEXT_MENU_GROUP_RINGTONE,
						info.position, 0,
						stringResId);
				}
				if (notificationMenuEnabled) {
					int stringResId =
						R.string.audio_context_menu_notification_sound;
					menu.add(CONTEXT_MENU_GROUP_NOTIFICATION,
						info.position, 0,
						stringResId);
				}
				if (alarmMenuEnabled) {
					int stringResId = R.string.audio_context_menu_alarm_sound;
					menu.add(CONTEXT_MENU_GROUP_ALARM,
						info.position, 0,
						stringResId);
				}
				if (shareMenuEnabled) {
					menu.add(CONTEXT_MENU_GROUP_SHARE,
						info.position, 0,
						R.string.audio_context_menu_share);
				}
			}
		}
	}	

	/**
	 * Track info inflates a fresh view kept in mTrackInfoView for onPrepareDialog to fill; the
	 * progress dialog is indeterminate and gets a cancel listener holding this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				mTrackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView)
					.setPositiveButton(android.R.string.ok,
						new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
				break;
			case DIALOG_PROGRESS:
				int resId = R.string.getting_track_info;
				ProgressDialog progressDialog
					= new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(
					getString(resId));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
					new CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is set only here, from the state at menu creation. The refresh
	 * item is kept when mNeedRefreshAction is set, and a deferred showProgress is applied once
	 * that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider
					= (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					final String fileName = SHARE_HISTORY_FILE_NAME;
					shareActionProvider.setShareHistoryFileName(fileName);
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (mNeedRefreshAction) {
			mRefreshItem = menu.findItem(R.id.refresh);
			if (mProgressPending) {
				showProgress();
			}
		} else {
			mRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * When set, the next updateList that finds a playlist and a bound service clears it and may
	 * start the first track.
	 */
	boolean mRefreshPending;

	/**
	 * Whether the track resources describe an expandable playlist; gates reloading on restart and
	 * saving on stop.
	 */
	private boolean mPlaylistIsExpandable;

	/**
	 * Cancels an unfinished info fetch and clears the background image's drawables and reference.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		mPendingItem = null;
		mAudioService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position,
		long id) {
		// Adds listOffset to the row position; a negative result plays nothing.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (mAudioService != null) {
					Intent i = new Intent(mAudioService.getStopAction(), null,
						this, mAudioService.getClass());
					startService(i);
				}
				break;
			case R.id.refresh:
				// Saves the scroll position first, so updateList can restore it after the expanded
				// list arrives.
				savePosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(createShareIntent());
				break;
			// Shuffle items apply the mode yet report unhandled, so ActionBarHelper and the
			// superclass still see them; repeat items are unhandled without a playlist.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			
			case R.id.repeat_mode_off:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			
			case R.id.goto_current_track:
				Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
				break;
		}
		if (!handled
			&& !ActionBarHelper.handleOptionsItem(this, item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause for updateList to restore.
		savePosition();
		mRetainingConfig = false;
	}

	/**
	 * For track info, fills the title, or the no-title text, and shows artist, album, year, stream
	 * info and description, each with its heading and line, only when non-empty. For the progress
	 * dialog, starts a fetch for mPendingItem: stream metadata for a live stream unless its URI
	 * equals mLastBad7Html, an asset task for assets and a remote task otherwise, each reporting
	 * through a callback that holds this activity.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && mTrackInfoView != null) {
				TextView title = (TextView) mTrackInfoView.findViewById(
					R.id.title_text);
				if (title != null) {
					if (mTrackInfoTitle != null
						&& mTrackInfoTitle.length() > 0) {
						title.setText(mTrackInfoTitle);
					} else {
						String untitled = getString(
							R.string.track_has_no_title);
						title.setText(untitled);
					}
				}
				View artistHeadingView = mTrackInfoView.findViewById(
					R.id.artist_heading);
				View artistLineView = mTrackInfoView.findViewById(
					R.id.artist_line);
				TextView artistTextView = (TextView) mTrackInfoView
					.findViewById(R.id.artist_text);
				if (mTrackInfoArtist != null
					&& mTrackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(mTrackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = mTrackInfoView.findViewById(
					R.id.album_heading);
				View albumLineView = mTrackInfoView.findViewById(
					R.id.album_line);
				TextView albumTextView = (TextView) mTrackInfoView
					.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null
					&& mTrackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(mTrackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = mTrackInfoView.findViewById(
					R.id.year_heading);
				View yearLineView = mTrackInfoView.findViewById(
					R.id.year_line);
				TextView yearTextView = (TextView) mTrackInfoView
					.findViewById(R.id.year_text);
				if (mTrackInfoYear != null
					&& mTrackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(mTrackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = mTrackInfoView.findViewById(
					R.id.shoutcast_heading);
				View shoutcastLineView = mTrackInfoView.findViewById(
					R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) mTrackInfoView
					.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null
					&& mTrackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(mTrackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descHeadingView = mTrackInfoView.findViewById(
					R.id.description_heading);
				View descLineView = mTrackInfoView.findViewById(
					R.id.description_line);
				TextView descTextView = (TextView) mTrackInfoView
					.findViewById(R.id.description_text);
				if (mTrackInfoDescription != null
					&& mTrackInfoDescription.length() > 0) {
					if (descHeadingView != null) {
						descHeadingView.setVisibility(View.VISIBLE);
					}
					if (descLineView != null) {
						descLineView.setVisibility(View.VISIBLE);
					}
					if (descTextView != null) {
						descTextView.setText(mTrackInfoDescription);
						descTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)
							mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll happens on a later pass of
							// the view's queue, after these updates.
							scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
						}
					}
				} else {
					if (descHeadingView != null) {
						descHeadingView.setVisibility(View.GONE);
					}
					if (descLineView != null) {
						descLineView.setVisibility(View.GONE);
					}
					if (descTextView != null) {
						descTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			AudioItem item = mPendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String streamUri = item.getUri();
					if (isNewHtml(streamUri)) {
						mPendingItem = item;
						PlaybackErrorCallback callback
							= new PlaybackErrorCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						mLoadTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						// A URI equal to mLastBad7Html gets empty info at once, with no fetch.
						TrackInfo2 info = TrackInfo2.empty();
						postTrackInfo(item, info);
					}
				} else {
					mPendingItem = item;
					InfoResultCallback callback
						= new InfoResultCallback(this, item);
					if (item.isAsset()) {
						AssetDownloadTask task = new AssetDownloadTask(callback);
						mLoadTask = task;
						try {
							String filename = item.getUri();
							// Asset paths are relative to the playlist folder when one is set:
							// folder a and URI b.mp3 open a/b.mp3.
							String path = mPlaylist != null ? mPlaylist.getFolder() : null;
							if (path != null && !"".equals(path)) {
								filename = path + "/" + filename;
							}
							AssetFileDescriptor descriptor
								= getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { descriptor });
						} catch (IOException ie) {
							ie.printStackTrace();
							mLoadTask = null;
							mPendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoDialogRunnable(this, item));
							}
						}
					} else {
						RemoteDownloadTask task = new RemoteDownloadTask(callback);
						mLoadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, ToastErrorRunnable is posted instead.
				if (handler != null) {
					handler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored modes each time the menu is prepared; an
	 * unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				MenuItem modeItem = subMenu.findItem(
					(mode == PlaylistMode.SEQUENTIAL)
					? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int itemId;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	/**
	 * For an expandable playlist, an EXPANDED status re-expands it and SAVED reloads it with a
	 * day's maximum age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPlaylistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio63250_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * List scroll state restored from the instance state, applied once in onResume and then
	 * cleared.
	 */
	private Parcelable listState;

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
		mRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. mPendingItem is stored only when set, so a missing key
	 * restores null, and the info dialog's scroll offset is read live only while that dialog
	 * shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (mPendingItem != null) {
			outState.putParcelable("GettingTrackInfo",
				mPendingItem);
		}
		outState.putString("LastBad7Html", mLastBad7Html);
		outState.putBoolean("ShowingTrackInfo",
			showingTrackInfo);
		if (showingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription",
			mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
			mProgressPending);
		outState.putBoolean("NeedRefreshAction",
			mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
			mPlaylistIsExpandable);
		outState.putString("StatusText",
			mStatusText);
	}

	/**
	 * Binds the player unless it is bound or a bind is outstanding, binds the cache service unless
	 * it is bound, registers each receiver not yet registered, then refreshes the seek bar from
	 * whatever service state is available.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		mPlayerType = PodcastPreferences.getPlayerType(this);
		if (!mBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent bindService = new Intent("com.selnozo.fullmp3.audio.action.START",
					null, this, AudioService.class);
				bindService.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE",
					0);
				bindService(bindService, mConnection, BIND_AUTO_CREATE);
			}
		}
		if (!mCacheServiceBound) {
			bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
				AudioCacheService.class), mCacheConnection, BIND_AUTO_CREATE);
		}
		if (mAudioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.selnozo.fullmp3.broadcast.STATE_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new Audio63250$AudioServiceReceiver(this);
			if (mAudioServiceReceiver != null) {
				registerReceiver(mAudioServiceReceiver, filter);
			}
		}
		if (mRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mRingtoneReceiver = new Audio63250$SetRingtoneReceiver(this);
			if (mRingtoneReceiver != null) {
				registerReceiver(mRingtoneReceiver, filter);
			}
		}
		if (mPlaylistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.selnozo.fullmp3.Audio63250.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistReceiver = new Audio63250$PlaylistManagerReceiver(this);
			if (mPlaylistReceiver != null) {
				registerReceiver(mPlaylistReceiver, filter);
			}
		}	
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache refresh task, unbinds both services and unregisters all receivers, undoing onStart.
	 * The cached title and seek bar views are dropped so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mPlaylistIsExpandable) {
			if (!Audio63250_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (mCacheRefreshTask != null) {
			mCacheRefreshTask.cancel(true);
			mCacheRefreshTask = null;
		}
		
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
			// Resetting bindRequested lets the next onStart bind again.
			bindRequested = false;
		}
		if (mCacheServiceBound) {
			unbindService(mCacheConnection);
			mCacheServiceBound = false;
		}
		if (mAudioServiceReceiver != null) {
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}
		if (mRingtoneReceiver != null) {
			unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
		}
		if (mPlaylistReceiver != null) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
		}	
		mTrackTitle = null;
		mSeekBar = null;
		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Volatile, so a write on one thread is seen by reads on others; saved and restored with the
	 * instance state and compared by isNewHtml.
	 */
	volatile String mLastBad7Html;
	/**
	 * Cancelled and cleared in onStop.
	 */
	CacheRefreshTask mCacheRefreshTask;

	/**
	 * Context-menu group ids switched on by onContextItemSelected; onCreateContextMenu adds
	 * entries only in the ringtone, notification, alarm, share and track-info groups.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_SET_TRACK = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_RESET_DOWNLOAD = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_FILE = 19;

	/**
	 * Added to adapter positions to get playlist indexes; 0 makes them equal.
	 */
	private int listOffset = 0;
}
