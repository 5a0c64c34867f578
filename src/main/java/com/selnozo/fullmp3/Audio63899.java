/*
 * Shows one fixed playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and steers a separately running audio service. The playlist is either built at once
 * from resource arrays or, when expandable, loaded or expanded by a playlist manager service whose
 * results come back as broadcasts. The activity binds to the audio and cache services in onStart
 * and drops those bindings and its three receivers in onStop. Shuffle and repeat modes are kept in
 * one preferences file, while list scroll position and player state go to the activity's own
 * preferences. Context menu actions set ringtones, share, show track info, and manage cached
 * downloads per row.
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

public class Audio63899 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoResume = true;
    /**
     * Asked once per onCreate whether the action bar's home button should act as Up for the "list"
     * screen.
     */
    private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();

    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * The URI compared by isNewTrack; a live stream whose URI equals it gets empty track info
     * rather than a new metadata fetch. Kept across restarts through the saved state.
     */
    volatile String lastBadHtml;
    /**
     * Item whose track info is being fetched. It is saved under GETTING_TRACK_INFO, and a non-null
     * value after a restart means a fetch was in progress.
     */
    AudioItem pendingItem;
    /**
     * The running track-info task, cancelled in onDestroy and cleared once its result arrives.
     */
    MetadataTask metadataTask;
    /**
     * Scroll offset of the track-info dialog, saved while it is showing and restored with the
     * instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    /**
     * True when the track resources call for expansion by the playlist manager; gates loading in
     * onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    LoadTask loadTask;
    /**
     * When true, bindListAdapter starts track 0 if the service is idle or stopped on another
     * playlist, and then resets it.
     */
    boolean needsReload;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retaining;
    /**
     * Last text given to setTrackTitle, kept even while no title view exists so it can be saved
     * and restored.
     */
    String statusText;

    boolean blinkVisible;
    private Audio63899$PlaylistManagerReceiver playlistReceiver;

    private Audio63899$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Bound audio service, or null before binding and after onDestroy; most controls do nothing
     * while it is null.
     */
    AudioService audioService;
    private Audio63899$AudioServiceReceiver audioReceiver;

    private Parcelable listState;

    /**
     * The refresh menu item, or null when the menu isn't built yet or has no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Records that the refresh spinner was asked for before the menu existed; onCreateOptionsMenu
     * shows it once the item is created.
     */
    private boolean refreshSpinning;
    /**
     * Whether the refresh item stays in the options menu; set for expandable playlists.
     */
    private boolean needsRefresh;

    /**
     * Theme id looked up once per instance and reused for the action bar and app name.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    boolean trackInfoLoading = false;

    /**
     * One Toast reused by showToast so a new message replaces the old one instead of queueing.
     */
    private Toast toast = null;

    /**
     * serviceBound and bindRequested together stop a second bindService call before the connection
     * is marked bound.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * These flags gate both the creation of the matching context menu entries and their handling.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;

    boolean showingTrackInfo;

    // Offset between list rows and playlist indexes.
    private int listOffset;

    /**
     * Created with the activity, so posted runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Bound cache service, or null; download, delete and progress actions fall back to intents
     * when it is absent.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    PlaylistFile playlistLoadTask;

    /**
     * File name the playlist manager uses for the saved playlist in load, save and expand
     * requests.
     */
    private static final String PLAYLIST_FILENAME = "Audio63899_playlist.json";

    /**
     * Shared preferences file holding the shuffle and repeat modes, separate from the activity's
     * own getPreferences file.
     */
    private static final String PREFS_NAME = "com.selnozo.fullmp3.AudioActivity";
    /**
     * These keys are written to the activity's own preferences by saveListState.
     */
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String LIST_INDEX_NAME = "listIndex";
    private static final String LIST_TOP_NAME = "listTop";
    /**
     * The keys below name entries in the instance-state Bundle.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";

    /**
     * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Blinks the elapsed-time view while paused; showProgress stops it and hideProgress starts it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable6(this));
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private TextView trackTitleView;

    TextView timeCurrentView;

    private TextView timeTotalView;

    SeekBar seekBar;

    /**
     * Posted one second ahead by refreshSeekBar while a track is playing.
     */
    Runnable progressUpdater = new ProgressUpdater3(this);

    /**
     * Reads the repeat mode from PREFS_NAME; a missing entry yields OFF through the default, and a
     * stored name that isn't a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode retval = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String repeatModeName = settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
            retval = RepeatMode.valueOf(repeatModeName);
        }
        // Used only when no preferences object is available: the playlist's mode, then the
        // service's, then OFF.
        if (retval == null) {
            if (playlist != null)
                retval = playlist.getRepeatMode();
            else if (audioService != null)
                retval = audioService.getRepeatMode();
            else
                retval = RepeatMode.OFF;
        }
        return retval;
    }

    /**
     * Same lookup as getRepeatMode for the shuffle setting, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode retval = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String playlistModeName = settings.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name());
            retval = PlaylistMode.valueOf(playlistModeName);
        }
        if (retval == null) {
            if (playlist != null)
                retval = playlist.getPlaylistMode();
            else if (audioService != null)
                retval = audioService.getPlaylistMode();
            else
                retval = PlaylistMode.SEQUENTIAL;
        }
        return retval;
    }

    /**
     * Builds the controls, restores dialog and title state from the Bundle, then decides how the
     * playlist is obtained before the window and display setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub here; if inflation yields nothing the stub
        // is hidden so no empty space remains.
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.music_controls);
            controlsView.setInflatedId(View.NO_ID);
            View controlsLayout = controlsView.inflate();
            if (controlsLayout == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView)controlsLayout.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A color the parser rejects leaves the title in its layout color.
                    try {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Button fields are kept between calls, so they are looked up only while still null.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.stop);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null)
            shuffleBox.setOnClickListener(this);
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null)
            repeatBox.setOnClickListener(this);

        // themeId starts at -1, so the theme id is looked up only once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Registers the list for long-press menus built in onCreateContextMenu.
            boolean canGoUp = upNavigationPolicy.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, canGoUp);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio63899_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        // Set when a track-info fetch was under way before the restart; it forces a fresh playlist
        // load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            // Restores the title text before the playlist exists, so a title survives a rotation.
            if (statusText != null)
                setTrackTitle(statusText);

            refreshSpinning = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needsRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Cleared on every creation, so no automatic playback is pending at start.
        needsReload = false;

        // While the manager is already loading or expanding, no new request is made; its broadcast
        // will deliver the playlist.
        if (!Audio63899_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio63899_track_types, R.array.Audio63899_track_files);
            if (!playlistExpandable) {
                // A non-expandable playlist is built at once from the resource arrays, with
                // current modes, and bound to the list right away.
                playlist = new PlaylistExpander(this).setId("Audio63899/playlist_469913_341420_63899").setTracks(this, R.array.Audio63899_track_files, R.array.Audio63899_track_titles, R.array.Audio63899_track_descriptions, R.array.Audio63899_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
                bindListAdapter(listView);
            } else {
                // Expandable playlists show the refresh item; the list is filled later by the
                // manager's broadcast.
                needsRefresh = true;
                // 0 asks for a fresh playlist. A maximum age of one day lets a
                // saved copy up to a day old be reused. The zero age is kept while track info is
                // being shown or fetched.
                long maxAgeMillis = 0L;
                if (!showingTrackInfo && !gettingTrackInfo)
                    maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            }
        } else {
            // On a restart the expandable flag came from the Bundle; only a fresh start needs to
            // compute it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio63899_track_types, R.array.Audio63899_track_files);
                needsRefresh = playlistExpandable;
            }
            // An expansion already running shows the refresh spinner now, or as soon as the menu
            // exists.
            if (Audio63899_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenSetup.apply(this);
        // Reads the display rotation once the window is set up.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Builds the "listening to" text. If the title is empty, the location is used instead.
     * Otherwise the title may be followed by "(tag title, album, artist)" with empty parts left out,
     * e.g. "Song (Tag, Album, Artist)" or "Song (Artist)". The location is appended when the item
     * allows it.
     */
    private String nowPlayingText(AudioItem item) {
        // The result is always wrapped in the listening_to format, so an item with neither title
        // nor URI still gives that text with an empty argument.
        String retval = "";
        if (item != null) {
            retval = item.getTitle();
            // Without a title, the URI stands alone and no tag details are added.
            if (retval == null || retval.length() <= 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    retval = "";
                } else {
                    retval = item.getUri();
                }
            } else {
                String tagTitle = item.getTagTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTagTitle = tagTitle != null && tagTitle.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // Example: title "Song", no tag title, album "Album", artist "Artist" gives "Song
                // (Album, Artist)"; with only the artist it gives "Song (Artist)".
                if (hasTagTitle || hasAlbum || hasArtist) {
                    retval = retval + " (";
                    if (hasTagTitle) {
                        retval = retval + tagTitle;
                        if (hasAlbum) {
                            retval = retval + ", " + album;
                        }
                        if (hasArtist) {
                            retval = retval + ", " + artist;
                        }
                    } else if (hasAlbum) {
                        retval = retval + album;
                        if (hasArtist) {
                            retval = retval + ", " + artist;
                        }
                    } else if (hasArtist) {
                        retval = retval + artist;
                    }
                    retval = retval + ")";
                }
                // A space separates the URI only from a non-empty text, so no leading space
                // appears.
                if (item.shouldShareUri()) {
                    if (retval.length() > 0)
                        retval = retval + " ";
                    retval = retval + item.getUri();
                }
            }
        }
        retval = getString(R.string.listening_to, new Object[] { retval });
        return retval;
    }

    /**
     * which is a playlist index, and ringtoneType is a RingtoneManager type. External storage must be
     * mounted, and live streams are refused. A ringtone is refused on devices with no phone radio.
     */
    private void setRingtone(int which, int ringtoneType) {
        // The storage check runs first, so with storage unavailable no playlist or item lookups
        // happen.
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            AudioItem currentItem = null;
            if (playlist != null) {
                // An invalid index leaves currentItem null and ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(which))
                    currentItem = playlist.getItem(which);
                if (currentItem != null) {
                    // Live streams have no file to copy, so every sound type is refused for them.
                    if (currentItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work is done by SetRingtoneService; its result is broadcast back to
                        // SetRingtoneReceiver.
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", currentItem);
                        setIntent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setIntent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { typeName(ringtoneType) }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String typeName(int type) {
        String retval = "";
        switch (type) {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_RINGTONE:
                retval = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                retval = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                retval = getString(R.string.alarm_sound);
        }

        return retval;
    }

    /**
     * The view is looked up once and cached; onStop and playTrack reset the cache so the next call
     * finds the current view.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Same lookup-once pattern as setTrackTitle, for the total-duration label.
     */
    private void setTotalTime(String text) {
        if (timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    final void setCurrentTime(String text) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Looks the seek bar up again on every call and fills it from the service. It is enabled only
     * while this activity's playlist is the one the service holds; otherwise it is disabled and
     * nothing else changes.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means onStop or playTrack dropped it, so the title is
                    // refilled from the service's text.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    // The service reports -1 for an unknown position; the bar and clock then show
                    // zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The updater is posted only while playing, so a paused track leaves the bar
                    // where it is.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Shows the pause button and hides the play button only when playing is true and this
     * activity's playlist is in the service; any other case shows play and hides pause.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPlayButton = playing && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPlayButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until setCurrentTime has cached the time view, since that view must be made
     * visible again after blinking.
     */
    final void showProgress() {
        if (progressIndicator != null && timeCurrentView != null) {
            progressIndicator.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for the paused state: the elapsed-time view starts blinking.
     */
    void hideProgress() {
        if (progressIndicator != null)
            progressIndicator.startBlinking();
    }

    /**
     * Clears both the spinner and the pending flag, so onCreateOptionsMenu will not start it
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        refreshSpinning = false;
    }

    /**
     * If the menu isn't built yet, only the flag is set and onCreateOptionsMenu shows the spinner
     * later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Rewinds the bar and clock without touching its maximum or enabled state.
     */
    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String whatToSay) {
        if (whatToSay != null && whatToSay.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(whatToSay);
                toast.show();
            }
        }
    }

    /**
     * Assumes a phone radio when no TelephonyManager is available; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean retval = true;
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                retval = false;
        }
        return retval;
    }

    /**
     * A null URL is never new; any other URL is new unless it equals lastBadHtml.
     */
    boolean isNewTrack(String url) {
        boolean retval = false;
        if (url != null && !url.equals(lastBadHtml))
            retval = true;
        return retval;
    }

    /**
     * The playlist goes to the manager through its static slot before the SAVE intent starts the
     * service, since the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.SAVE", null, this, Audio63899_PlaylistManager.class);
        saveIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio63899_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Starts a fresh expansion from the resource arrays. The playlist passed on has the id,
     * source, modes and owner but no tracks; the intent carries the resource ids, and the manager
     * saves the result and broadcasts PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio63899_PlaylistManager.class);
        Playlist currentPlaylist =
                new PlaylistExpander(this).setId("Audio63899/playlist_469913_341420_63899").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (currentPlaylist != null) {
            Audio63899_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63899_track_files);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63899_track_titles);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63899_track_descriptions);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63899_track_types);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is rebound to whatever playlist the activity
            // already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            bindListAdapter(listView);
        }
    }

    /**
     * Asks the manager for the saved playlist no older than maxAgeMillis; the answer arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.selnozo.fullmp3.Audio63899.PlaylistManager.action.LOAD", null, this, Audio63899_PlaylistManager.class);
        loadIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on first use and afterwards swaps in the current playlist, then restores
     * the scroll position saved by saveListState. Does nothing with a null list view.
     */
    void bindListAdapter(ListView listView) {
        if (listView == null) {
            return;
        }
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63899));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt(LIST_INDEX_NAME, 0);
            int listTop = settings.getInt(LIST_TOP_NAME, 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        if (needsReload && playlist != null && audioService != null) {
            boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
            boolean isIdle = audioService.isIdle();
            boolean isStopped = audioService.isStopped();
            // Reads as isIdle || (isStopped && !isSamePlaylist): an idle service always starts
            // track 0, a stopped one only when it holds another playlist.
            if (isIdle || isStopped && !isSamePlaylist) {
                playTrack(0);
            }
            needsReload = false;
        }
    }

    /**
     * Starts playback of a list position through the service and marks it as the playlist's
     * current index. Does nothing for a null item or while the service is unbound.
     */
    void playTrack(int which) {
        if (playlist != null)
            playlist.setCurrentIndex(which);

        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        if (item != null && audioService != null) {
            // The service receives this playlist before the play intent so the track index refers
            // to it.
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", which);
            startService(i);
            // Forces refreshSeekBar to reload the title from the service.
            trackTitleView = null;
            // Binding with the play intent; when already bound, the seek bar is refreshed at once
            // instead.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Gives the service currentPlaylist while keeping the track it is playing. If the service has
     * a playlist that doesn't match this.playlist, its current item is located in currentPlaylist.
     * Example: the service index is 3 but item 3 differs from its current item; that item is then
     * found at 5 in currentPlaylist by item or by URI, and index 5 is set.
     */
    void applyPlaylist(Playlist currentPlaylist) {
        if (audioService != null && currentPlaylist != null) {
            Playlist oldServicePlaylist = audioService.getPlaylist();
            if (oldServicePlaylist != null) {
                if (!oldServicePlaylist.matches(playlist)) {
                    // A different playlist is playing in the service; leave it alone.
                    if (!oldServicePlaylist.isSameAs(currentPlaylist)) {
                        return;
                    }
                    int position = oldServicePlaylist.getCurrentIndex();
                    // -1 means the service playlist has no current index, so the item has to be
                    // searched for.
                    if (position == -1
                            || !AudioItem.isSameItem(oldServicePlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem servicePlaylistItem = audioService.getCurrentItem();
                        if (servicePlaylistItem != null) {
                            position = currentPlaylist.indexOf(servicePlaylistItem);
                            if (position == -1) {
                                position = currentPlaylist.indexOfUri(servicePlaylistItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // A position that stayed -1 leaves currentPlaylist's own index unchanged.
                    if (currentPlaylist.isValidIndex(position)) {
                        currentPlaylist.setCurrentIndex(position);
                    }
                }
                // Copies the service's state for any existing service playlist, matched or not.
                currentPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(currentPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the "off" icon.
     */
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
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the playlist isSameAs the
     * service's; many UI updates are gated by this.
     */
    final boolean isPlayingPlaylist() {
        boolean retval = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.isSameAs(servicePlaylist))
                retval = true;
        }
        return retval;
    }

    /**
     * Indicators follow the stored preferences rather than the playlist objects.
     */
    void updateModes() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Applies the mode to the local and the service playlist, updates the icon, stores it with a
     * synchronous commit and shows the optional toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
            // Choosing SHUFFLE reshuffles the local playlist every time, even if it was already
            // shuffled.
            if (newMode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
            if (newMode == PlaylistMode.SHUFFLE) {
                // The service copy is reshuffled only when it doesn't share its order with the
                // local playlist, or when there is no local playlist.
                boolean newShuffle = playlist != null ? !servicePlaylist.sharesOrderWith(playlist) : true;
                if (newShuffle)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The service takes the repeat mode directly rather than through its playlist; the mode is
     * stored with a synchronous commit.
     */
    private void setRepeatMode(RepeatMode newMode, String toastText) {
        if (audioService != null)
            audioService.setRepeatMode(newMode);
        if (playlist != null)
            playlist.setRepeatMode(newMode);
        updateRepeatIndicator(newMode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the cache
     * path exists.
     */
    boolean hasCachedFile(String fromUri) {
        boolean retval = false;
        if (cacheService != null && fromUri != null && fromUri.length() > 0) {
            String toFilePath = cacheService.getItemPath(fromUri);
            File toFile = new File(toFilePath);
            if (toFile.exists()) {
                retval = true;
            }
        }
        return retval;
    }

    /**
     * Clears the field and returns null, its new value.
     */
    AudioItem clearPendingItem() {
        pendingItem = null;
        return null;
    }

    MetadataTask clearMetadataTask() {
        metadataTask = null;
        return null;
    }

    /**
     * Fills the fields shown by the track-info dialog. An absent result, or the shared empty
     * instance compared by identity, gives only the item title and description. Artist, album and
     * year are always blanked, so onPrepareDialog hides those rows.
     */
    void fillTrackInfo(AudioItem currentItem, TrackInfo2 trackInfo) {
        if (trackInfo == null || trackInfo == TrackInfo2.empty()) {
            trackInfoTitle = currentItem.getTitle();
            trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            String artistTitle = trackInfo.getSongTitle();
            // Example: title "Station" and song title "Artist - Song" give "Station", a blank
            // line, then "Artist - Song".
            if (artistTitle.length() > 0) {
                trackInfoTitle =  currentItem.getTitle() + newLine + newLine + artistTitle;
            } else {
                trackInfoTitle = currentItem.getTitle();
            }
            // A status of 0 counts as offline; any other value as online.
            String shoutcastStatus = trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
            shoutcastStatus += newLine + getString(R.string.metadata_current_listeners, new Object[] { trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners() } ) +
                    newLine + getString(R.string.metadata_peak_listeners, new Object[] { trackInfo.getPeakListeners() }) +
                    newLine + getString(R.string.metadata_max_listeners, new Object[] { trackInfo.getMaxListeners() }) +
                    newLine + getString(R.string.metadata_bitrate, new Object[] { trackInfo.getBitrate() });
            trackInfoShoutcast = shoutcastStatus;
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = currentItem.getDescription();
    }

    /**
     * Ends the fetch and defers showing the result to the handler's queue.
     */
    void showTrackInfo(AudioItem currentItem, TrackInfo2 trackInfo) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null)
            handler.post(new TrackLoadRunnable(this, currentItem, trackInfo));
    }

    /**
     * Clears the flag and returns its new value, false.
     */
    boolean clearNeedsReload() {
        needsReload = false;
        return needsReload;
    }

    PlaylistFile clearPlaylistLoad() {
        playlistLoadTask = null;
        return null;
    }

    int resetTrackInfoScroll() {
        trackInfoScrollY = 0;
        return trackInfoScrollY;
    }

    /**
     * Stores the first visible row and its top pixel offset, 0 when no row is drawn, plus the
     * playlist's player state and current index. bindListAdapter reads the scroll values back.
     */
    private void saveListState() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View itemView = listView.getChildAt(0);
        int listTop = itemView == null ? 0 : itemView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_NAME, listIndex);
                editor.putInt(LIST_TOP_NAME, listTop);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles taps on the transport buttons and the shuffle and repeat boxes. Play, pause and stop
     * need the bound service; previous and next fall back to moving only the local playlist when
     * the service is playing another one.
     */
    @Override
    public void onClick(View button) {
        if (button != null) {
            switch (button.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // The service gets this playlist before the play intent, so the index
                        // refers to it.
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Index 0 is used when there is no playlist.
                        int trackIndex = 0;
                        if (playlist != null)
                            trackIndex = playlist.getCurrentIndex();
                        i.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", trackIndex);
                        int playerTypeNumber = 0;
                        i.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", playerTypeNumber);
                        startService(i);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent s = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(s);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent s = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(s);
                    }
                    break;
                case R.id.prev:
                    // The service moves only when playing this playlist; otherwise only the local
                    // cursor moves and the rows are redrawn to show it.
                    if (isPlayingPlaylist()) {
                        Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(i);
                    } else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(i);
                    } else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    PlaylistMode currentPlaylistMode = getPlaylistMode();
                    // Only SEQUENTIAL turns shuffle on; any other stored mode turns it off.
                    if (currentPlaylistMode == PlaylistMode.SEQUENTIAL)
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));

                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode currentRepeatMode = getRepeatMode();
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, announcing each
                    // step.
                    switch (currentRepeatMode) {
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
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Item ids are list positions set in onCreateContextMenu and the group id picks the action;
     * listOffset turns a position into a playlist index. An id of -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean retval;
        if (id != -1) {
            // listOffset stays at its default 0 here, so row 4 maps to playlist index 4.
            id += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled)
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);

                    break;
                case 2:
                    if (notificationEnabled)
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled)
                        setRingtone(id, RingtoneManager.TYPE_ALARM);

                    break;
                case 4:
                    // The share text is built from the long-pressed row, not the playing track;
                    // the app name fills in for empty text.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(id);
                            if (item1 != null) {
                                String whatToSay = nowPlayingText(item1);
                                if (whatToSay.length() == 0)
                                    whatToSay = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, themeId) });
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", whatToSay);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            item1.getTrackType().isLiveStream();
                            // The fetch is started by onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO, which reads this item.
                            pendingItem = item1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Cacheable non-live items are downloaded; the last requestDownload argument and
                // the AUTOPLAY extra both say whether to play once done. Without a bound cache
                // service the request goes by intent.
                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null && item1.isCacheable() && !item1.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(item1.getUri(), false, true);
                            } else {
                                Intent i = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.selnozo.fullmp3.extra.FROM_URI", item1.getUri());
                                i.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null && item1.isCacheable() && !item1.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(item1.getUri(), false, false);
                            } else {
                                Intent i = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.selnozo.fullmp3.extra.FROM_URI", item1.getUri());
                                i.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            cacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(id);
                    break;
                case 15:
                    playTrack(id);
                    break;
                // Pause, stop and restart act on the service only when the row is the current item
                // of the playlist it is playing.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isItemCurrent = isSamePlaylist && playlist.isCurrentIndex(id);
                        if (isSamePlaylist && isItemCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isItemCurrent = isSamePlaylist && playlist.isCurrentIndex(id);
                        if (isSamePlaylist && isItemCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                // The current item is rewound with seekTo(0) and its cached progress cleared; any
                // other row only has its cached progress cleared, which needs the cache service.
                case 18:
                    boolean itemReset = false;
                    if (audioService != null && playlist != null) {
                        boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                        boolean isItemCurrent = isSamePlaylist && playlist.isCurrentIndex(id);
                        if (isSamePlaylist && isItemCurrent) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            itemReset = true;

                            if (cacheService != null) {
                                cacheService.setItemProgress(playlist.getUri(id), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setItemProgress(playlist.getUri(id), 0);
                            itemReset = true;
                        }
                        // Rows are redrawn only when something was reset, so stored progress shown
                        // in rows updates.
                        if (itemReset) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(id);
                        if (item1 != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(item1.getUri());
                            } else {
                                Intent i = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.selnozo.fullmp3.extra.FROM_URI", item1.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            retval = true;
        } else {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Builds the long-press menu for valid rows only; every entry uses the raw row position as its
     * item id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int realPosition = ai.position + listOffset;
        if (playlist != null && playlist.isValidIndex(realPosition)) {
            AudioItem item = playlist.getItem(realPosition);
            // Track info is offered only when the row has an item; otherwise the menu gets a
            // generic title.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, ai.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, the same rule setRingtone checks.
            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, ai.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, ai.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, ai.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, ai.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialogs are built once per id; their contents are refreshed in onPrepareDialog each time
     * they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retval = null;
        switch (id) {
            default:
                retval = super.onCreateDialog(id);
                break;
            case DIALOG_ABOUT:
                retval = AboutDialogs.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissFlagClickListenerAlt(this))
                .setOnCancelListener(new DismissFlagCancelListenerAlt(this))
                .create();
                retval = dialog;
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListenerAlt(this));
                retval = progressDialog;
                break;
        }
        return retval;
    }

    /**
     * Builds the options menu from two menu resources: the share item or its removal, then the
     * default items with the refresh item kept only for expandable playlists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it holds the text current when the menu is
                    // created.
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            // Replays a spinner requested before the menu existed.
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a plain-text share: the service's track text unless it is the "no track" text, plus
     * the URI when allowed; otherwise the playlist's current item; otherwise the app name. The
     * text is non-null in all three branches, so its length can always be checked.
     */
    private Intent createShareIntent() {
        String whatToSay = null;
        if (audioService != null && audioService.hasTrack()) {
            String playbackTitle = audioService.getNowPlayingText();
            whatToSay = "";
            if (playbackTitle != null) {
                if (playbackTitle.length() > 0) {
                    if (!playbackTitle.equals(getString(R.string.no_track))) {
                        whatToSay = getString(R.string.listening_to, new Object[] { playbackTitle });
                    }
                }
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (whatToSay.length() > 0)
                    whatToSay = whatToSay + " ";
                whatToSay = whatToSay + currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            whatToSay = nowPlayingText(item);
        } else {
            whatToSay = "";
        }
        if (whatToSay.length() == 0) {
            String showTitle = ActionBarHelper.getAppName(this, themeId);
            whatToSay = getString(R.string.listening_to, new Object[] { showTitle });
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", whatToSay);
        return shareIntent;
    }

    /**
     * Cancels any running track-info fetch and drops the background drawable so its image is no
     * longer referenced.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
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

    /**
     * Clicked positions are shifted by listOffset; a negative index is not played.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int realPosition = position + listOffset;
        if (realPosition >= 0)
            playTrack(realPosition);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here set valid, which skips the helper and the superclass. Shuffle items still
     * fall through to them, and repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valid = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent s = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(s);
                }
                valid = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the expansion replaces the list.
                saveListState();
                expandPlaylist();
                valid = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                valid = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    valid = true;
                    break;
                }
                valid = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    valid = true;
                    break;
                }
                valid = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    valid = true;
                    break;
                }
                valid = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                valid = true;
                break;
            default:
                break;
        }
        return valid || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on every pause and clears the retaining flag.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retaining = false;
    }

    /**
     * Fills the track-info dialog from the trackInfo fields, or starts a fetch for the
     * getting-track-info dialog. Every section's heading, divider and text are shown together when
     * its text is non-empty and hidden together otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = null;
                View artistLine = null;
                TextView artistTextView = null;
                artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }
                View albumHeading = null;
                View albumLine = null;
                TextView albumTextView = null;
                albumHeading = trackInfoView.findViewById(R.id.album_heading);
                albumLine = trackInfoView.findViewById(R.id.album_line);
                albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }
                View yearHeading = null;
                View yearLine = null;
                TextView yearTextView = null;
                yearHeading = trackInfoView.findViewById(R.id.year_heading);
                yearLine = trackInfoView.findViewById(R.id.year_line);
                yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }
                View shoutcastHeading = null;
                View shoutcastLine = null;
                TextView shoutcastTextView = null;
                shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }
                View descriptionHeading = null;
                View descriptionLine = null;
                TextView descriptionTextView = null;
                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll step is posted to the ScrollView's queue so it runs after the
                        // pending layout.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnableAlt(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is fetched only when isNewTrack says its URI differs from
                // lastBadHtml; otherwise empty info is shown at once.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        pendingItem = item;
                        TrackLoadListenerAlt listener = new TrackLoadListenerAlt(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        metadataTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, TrackInfo2.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetDownloadTask task = new AssetDownloadTask(callback);
                        metadataTask = task;
                        try {
                            String assetPath = item.getUri();
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3"; a null or empty folder
                            // uses the URI alone.
                            String fullBasePath = playlist != null ? playlist.getFolder() : null;
                            if (fullBasePath != null && !"".equals(fullBasePath))
                                assetPath = fullBasePath + "/" + assetPath;
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[] { fileDescriptor });
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoUpdaterAlt(this, item));
                        }
                    } else {
                        RemoteDownloadTask task = new RemoteDownloadTask(callback);
                        metadataTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // No pending item means nothing to fetch, so an error toast is posted.
                if (handler != null)
                    handler.post(new TrackInfoErrorToastAlt(this));
            }
        }
    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
            boolean isSequential = getPlaylistMode() == PlaylistMode.SEQUENTIAL;
            MenuItem subItem = subMenu.findItem(isSequential ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (subItem != null)
                subItem.setChecked(true);
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                // OFF and any mode without its own item keep the "off" entry.
                int subItemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                default:
                    break;
                case OFF:
                    break;
                case ONE_TRACK:
                    subItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    subItemId = R.id.repeat_mode_all;
                }
                MenuItem subItem = subMenu.findItem(subItemId);
                if (subItem != null)
                    subItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, picks up the manager's last status: EXPANDED runs a new expansion
     * and SAVED reloads a copy up to a day old. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio63899_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where it is applied to the list once.
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use so a later resume doesn't jump back to an old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending fetch item, the track-info fields and the menu
     * flags read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        if (pendingItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is taken only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshSpinning);
        outState.putBoolean(NEED_REFRESH_ACTION, needsRefresh);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);

    }

    /**
     * Binds the cache and audio services, registers the three receivers that onStop removes, and
     * finally refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // cacheServiceBound is cleared in onStop, so the cache service is bound again on the next
        // start.
        if (!cacheServiceBound) {
            bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind before the connection marks the service bound.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.selnozo.fullmp3.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when absent; onStop unregisters them and sets
        // them to null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio63899$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio63899$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.selnozo.fullmp3.Audio63899.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio63899$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // Runs after registration so the controls match the service's current state.
        refreshSeekBar();
    }

    /**
     * Undoes onStart: unbinds both services, unregisters the receivers, and drops cached views so
     * the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audio63899_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // Stops the spinner so a later menu rebuild won't replay it.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
