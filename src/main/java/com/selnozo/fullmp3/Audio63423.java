/*
 * Shows a fixed set of audio tracks as a list with playback controls and drives a separate
 * playback service. onStart binds that service and a cache service and registers three receivers,
 * whose callbacks update this activity's fields and views; onStop undoes all of it. The playlist
 * is either built in place from resource arrays or, when expandable, loaded from or expanded into
 * Audio63423_playlist.json by the playlist manager service, which returns it through its static
 * current playlist and a broadcast. Playback commands go to the service as intents carrying a
 * track index. Shuffle and repeat modes live in shared preferences and are applied to both the
 * local and the service playlist.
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

public class Audio63423 extends SherlockListActivity implements View.OnClickListener
{
    static boolean autoResume = true;
    /**
     * Decides in onCreate whether the action bar's home button navigates up.
     */
    private static UpNavigationPolicy navigationPolicy = new UpNavigationPolicy();
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only then, and the value is reused
     * for the action bar theme and for the app name in share text.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * bound and binding together keep onStart from binding twice: binding is set before each
     * bindService call, and onStop clears both after unbinding.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * Set through the service connection and null before that and after onDestroy, so every use
     * checks it directly or through isPlayingPlaylist.
     */
    AudioService audioService = null;
    /**
     * These switches all start true and are not changed here; they decide which context menu
     * entries are offered and handled and whether the share provider is built.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate; stays -1 when there is no default display.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private View trackInfoView = null;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    CacheSyncTask cacheSyncTask = null;

    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    private Audio63423$PlaylistManagerReceiver playlistReceiver = null;

    /**
     * Last text given to setTrackTitle, kept even without a title view; it is saved across
     * recreation and compared with the no_track string by the receivers.
     */
    String statusText = null;
    private Audio63423$AudioServiceReceiver audioReceiver = null;
    private Audio63423$SetRingtoneReceiver ringtoneReceiver = null;
    /**
     * The activity's own list; it is replaced when the manager reports a loaded or expanded list,
     * and isSameAs against the service's playlist decides whether the playback controls act on it.
     */
    Playlist playlist = null;


    /**
     * True when the resource arrays describe a list that the playlist manager must expand instead
     * of one built in place.
     */
    private boolean playlistExpandable = false;
    boolean cacheServiceBound = false;


    TextView timeCurrentView = null;
    private TextView timeTotalView = null;
    private TextView trackTitleView = null;
    private ImageView backgroundImage = null;
    /**
     * Scroll state of the list between onRestoreInstanceState and onResume; onResume applies it
     * once and clears it.
     */
    private Parcelable listState = null;

    /**
     * Added to each list position to get a playlist index; nothing here changes it from 0, so
     * position and index are equal.
     */
    private int listOffset = 0;


    /**
     * Drives the blinking elapsed time shown while paused; startBlinking and stopBlinking go
     * through it.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable4(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable positionUpdater = new ProgressUpdaterAlt(this);

    /**
     * Item whose track info is being fetched for dialog 3; saved under GettingTrackInfo so a
     * recreated activity can resume the fetch, and cleared when results are posted or the activity
     * is destroyed.
     */
    AudioItem pendingItem;
    PlaylistFile playlistLoader = null;
    boolean showingTrackInfo = false;

    AudioCacheService cacheService = null;

    /**
     * Action bar item that becomes an indeterminate spinner; null until onCreateOptionsMenu runs,
     * and when the refresh action is removed.
     */
    private MenuItem refreshItem = null;
    /**
     * Remembers a spinner request made before the menu existed so onCreateOptionsMenu can replay
     * it.
     */
    private boolean progressPending = false;
    /**
     * Whether the menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction = false;

    /**
     * Text sections of the track info dialog, filled by applyTrackInfo and saved across
     * recreation; onPrepareDialog hides any section that is null or empty.
     */
    String trackTitle = null;
    String trackAlbum = null;
    String trackArtist = null;
    String trackYear = null;
    String trackShoutcast = null;
    String trackDescription = null;
    /**
     * Vertical scroll of the track info dialog, saved only while the dialog is showing.
     */
    int scrollY = 0;

    private boolean configChanging = false;

    /**
     * A live stream item whose URI equals this value skips the metadata fetch in onPrepareDialog
     * and gets empty info; it is saved under LastBad7Html.
     */
    volatile String lastBadHtml = null;
    /**
     * When true, refreshList starts track 0 if the service is idle or stopped on another list;
     * onCreate resets it to false, and it is not saved across recreation.
     */
    boolean needsRefresh = false;

    /**
     * Background task fetching track info; cancelled in onDestroy and cleared when results are
     * posted.
     */
    MetadataTask probeTask = null;

    /**
     * Looked up again on every updateSeekBar and dropped in onStop, so no view is held after the
     * activity stops.
     */
    SeekBar seekBar = null;

    /**
     * Lets the service receiver turn a position into the time label; the formatting itself is in
     * TimeFormatter.
     */
    static String formatTime(int time)
    {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the title, then the non-empty values of album, artist and genre in parentheses, then
     * the URI when the item asks for it, all passed into the listening_to string. Example: title
     * "Song", album empty, artist "Band", genre "Rock", no URI gives "Song (Band, Rock)". An empty
     * title uses the URI alone, and a null item passes an empty string.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String genre = item.getGenre();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                if (hasAlbum || hasArtist || hasGenre)
                {
                    text += " (";
                    if (hasAlbum)
                    {
                        text += album;
                        if (hasArtist)
                            text += ", " + artist;
                        if (hasGenre)
                            text += ", " + genre;
                    }
                    else if (hasArtist)
                    {
                        text += artist;
                        if (hasGenre)
                            text += ", " + genre;
                    }
                    else if (hasGenre)
                        text += genre;
                    text += ")";
                }
                // The URI is appended only after a non-empty title, separated by one space.
                if (item.shouldShareUri())
                {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            }
            else
            {
                text = item.getUri();
                if (text == null || text.length() == 0)
                    text = "";
                else
                    text = item.getUri();
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks run in a fixed order, each failure ending in a long toast: external storage mounted,
     * a playlist, a valid index, not a live stream, and for the ringtone type a phone radio. Only
     * when all pass is SetRingtoneService started with the item, the playlist's folder and the
     * type; its result comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem selection = null;
                if (playlist.isValidIndex(index))
                    selection = playlist.getItem(index);
                if (selection != null)
                {
                    if (selection.getTrackType().isLiveStream())
                    {
// a live stream cannot be set
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are still allowed on devices without it.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
// the service sets the selected item
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", selection);
                        intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
// external storage is not available
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved list from Audio63423_playlist.json;
     * callers pass DAY_IN_MILLIS or 0 as maximum age. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED and is handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
// load from file
        Intent intent = new Intent("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.LOAD", null, this,
                Audio63423_PlaylistManager.class);
        intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio63423_playlist.json");
        intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist: the adapter is created on the first call and given the new
     * playlist later. The list position stored by savePreferences is then restored from the
     * activity's own preferences, and last a pending needsRefresh may start playback.
     */
    private void refreshList(ListView list)
    {
        if (list != null)
        {
            if (this.getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio63423));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }
// restore position
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // With nothing stored the list goes to the top. Example: listIndex 5 and listTop
                // -30 place row 5 thirty pixels above the list's top edge.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);

            }
            if (this.needsRefresh && playlist != null && audioService != null)
            {
                boolean audioPlaylistMatches = playlist.isSameAs(audioService.getPlaylist());
                // Track 0 starts when the service is idle, or stopped while holding a different
                // list; a service stopped on this list is left alone. The flag is cleared either
                // way, so one request starts playback at most once.
                if (audioService.isIdle() ||
                        audioService.isStopped() && !audioPlaylistMatches)
                {
// start playing the first track
                    playTrack(0);
                }
                needsRefresh = false;
            }
        }
    }

    /**
     * Static bridges like this one let the separate receiver classes reach private members of the
     * activity.
     */
    static void showPlaylist(Audio63423 activity, ListView list)
    {
        activity.refreshList(list);
    }

    /**
     * Fills the track info dialog fields. With real info, the title gains the stream's song title,
     * and the stream section lists online or offline status, current and unique listeners, peak,
     * maximum and bitrate, one per line. With null info or the empty instance, compared by
     * reference, only the item's title is kept and the stream section is blanked. Artist, album
     * and year are cleared in every case, and the description always comes from the item.
     */
    static void applyTrackInfo(Audio63423 activity, AudioItem item, TrackInfo2 info)
    {
        if (info != null && info != TrackInfo2.empty())
        {
            String newline = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
            // then "Tune".
            if (info.getSongTitle().length() > 0)
                activity.trackTitle = item.getTitle() + newline + newline + info.getSongTitle();
            else
                activity.trackTitle = item.getTitle();
            activity.trackShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(newline)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else
        {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        }
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getDescription();
    }

    /**
     * The fetch is marked finished before the result is posted to the main thread, so a later
     * onSaveInstanceState no longer stores it as pending.
     */
    private void postTrackInfo(AudioItem item, TrackInfo2 info)
    {
        probeTask = null;
        pendingItem = null;
        if (mainHandler != null)
            mainHandler.post(new ShowTrackRunnable2(this, item, info));
    }

    /**
     * SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon. A layout without
     * the indicator makes this a no-op.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
                break;
                case SHUFFLE:
                {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                }
                break;
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist, reshuffling it for SHUFFLE, and to the service's
     * playlist. It then updates the icon, stores the mode name under PLAYLIST_MODE in the shared
     * AudioActivity preferences where getPlaylistMode reads it, and shows the message when one is
     * given; menu callers pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
// set the mode, then refresh the indicator
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            // The service's playlist is reshuffled only when there is no local playlist or
            // sharesOrderWith returns false for it.
            if (mode == PlaylistMode.SHUFFLE &&
                    (playlist != null ?
                            !servicePlaylist.sharesOrderWith(playlist) :
                            true))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the change before returning.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other mode show the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (mode)
            {
                case OFF:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                }
                break;
                case ONE_TRACK:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                }
                break;
                case ALL_TRACKS:
                {
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                }
                break;
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * The service gets the mode first, then the local playlist, then the icon; the name is stored
     * under REPEAT_MODE for getRepeatMode. A null message, as from the options menu, shows no
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
// set the mode, then refresh the indicator
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when playback is reported and the
     * service holds this activity's playlist, play otherwise. Example: the service plays another
     * screen's list, so playing is true but isPlayingPlaylist is false and play stays visible.
     * Both buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean isPlaying = playing && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // flags queried by the receivers
    static boolean traceStateChange()
    {
        // Constant true, with no side effects.
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file the cache
     * service maps it to exists.
     */
    static boolean isCached(Audio63423 activity, String uri)
    {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getItemPath(uri)).exists();
    }

    /**
     * Null never counts as new; any other value is new unless it equals lastBadHtml.
     * onPrepareDialog passes a stream's URI here.
     */
    private boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Selects the track locally. Then, when the adapter has an item there and the service is
     * bound, it hands the service this playlist with auto resume off and starts it with the play
     * action and TRACK_INDEX. The same intent then binds the service if needed; when already
     * bound, the seek bar is refreshed at once.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        // The item comes from the adapter, so a list adapter must already be set.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoResume(false);
            Intent intent =
                    new Intent(audioService.getPlayAction(), null,
                            Audio63423.this, audioService.getClass());
            intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // fill it with the service's now-playing text.
            trackTitleView = null;
            if (!bound)
            {
                binding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    static void showTrackInfo(Audio63423 activity, AudioItem item, TrackInfo2 info)
    {
        activity.postTrackInfo(item, info);
    }

    /**
     * Prepares a newly loaded playlist so the service's playback carries on. If the service holds
     * a playlist that neither matches the activity's nor isSameAs the new one, nothing is handed
     * over. Otherwise the service's current track index is carried over when it can be found, the
     * service's player state is copied, and the service gets the new playlist. A service without a
     * playlist simply receives the new one.
     */
    static void syncServicePlaylist(Audio63423 activity, Playlist playlist)
    {
        if (activity.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                if (!servicePlaylist.matches(activity.playlist))
                {
                    if (!servicePlaylist.isSameAs(playlist))
                        return;
// copy the current track index to the new list to maintain playback
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index counts only if it points at the item the service is
                    // actually playing; otherwise that item is searched for in the new list by
                    // indexOf, then by URI. Example: index 3 holds the current item, so 3 is kept;
                    // if the item sits at 5 in the new list, indexOf gives 5.
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
                            activity.audioService.getCurrentItem()))
                    {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null)
                        {
                            trackIndex = playlist.indexOf(item);
                            if (trackIndex == -1)
                            {
// try to find its index from the url
                                trackIndex = playlist.indexOfUri(item.getUri());
                            }
                        }
                        else
                            trackIndex = -1;
                    }
                    // An index still -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(trackIndex))
                        playlist.setCurrentIndex(trackIndex);
                }
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.notifyPlaylistChanged();
        }
    }

    static void showPlaying(Audio63423 activity, boolean playing)
    {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * One Toast is created lazily and reused, its text replaced for each message; null or empty
     * messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Constant false, with no side effects.
     */
    static boolean tracePosition()
    {
        return false;
    }

    static boolean checkNewHtml(Audio63423 activity, String html)
    {
        return activity.isNewHtml(html);
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

    }

    /**
     * The view is looked up lazily and cached; a layout without it makes this a no-op.
     */
    private void setTotalTime(String time)
    {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(time);
    }

    static boolean traceNowPlayingText()
    {
        return true;
    }

    /**
     * Returns the new value, 0, so the call can sit inside an expression.
     */
    static int resetScrollY(Audio63423 activity)
    {
        activity.scrollY = 0;
        return 0;
    }

    /**
     * Cached lookup like setTotalTime; stopBlinking acts only once this has found the view.
     */
    final void setCurrentTime(String time)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(time);
    }

    /**
     * Constant false, with no side effects.
     */
    static boolean traceCacheState()
    {
        return false;
    }

    /**
     * Returns the new value, null, for use inside an expression.
     */
    static AudioItem clearPendingItem(Audio63423 activity)
    {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays, passing their
     * ids, the file name and SAVE_AFTER_EXPANDING, and starts the spinner. PlaylistManagerReceiver
     * handles the PLAYLIST_EXPANDED or ERROR broadcast that follows. If no copy can be built, a
     * toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent =
                new Intent("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Audio63423_PlaylistManager.class);
// create a temporary copy and hold on to it for the manager to expand
        Playlist playlistCopy =
                new PlaylistExpander(this)
                        .setId("Audio63423/playlist_469913_341420_63423").setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
        if (playlistCopy != null)
        {
            // The copy goes into the manager's static slot before the service is started, since
            // the intent does not carry it.
            Audio63423_PlaylistManager.setCurrentPlaylist(playlistCopy);
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63423_track_files);
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63423_track_titles);
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio63423_track_descriptions);
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio63423_track_types);
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio63423_playlist.json");
            intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is updated even without a view, so the title survives recreation and the
     * receivers can compare it with the no_track placeholder.
     */
    final void setTrackTitle(String title)
    {
        this.statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Returns null, the new value, for use inside an expression.
     */
    static MetadataTask clearProbeTask(Audio63423 activity)
    {
        activity.probeTask = null;
        return null;
    }

    /**
     * The stored preference wins, with OFF when none is stored. valueOf either returns a constant
     * or throws IllegalArgumentException for an unknown stored name, so the playlist, service and
     * OFF fallbacks are reached only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
            repeatMode =
                    RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                            RepeatMode.OFF.name()));
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
            mode =
                    PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                            PlaylistMode.SEQUENTIAL.name()));
        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in the activity's own preferences for
     * refreshList, plus the playlist's player state and current index when there is a playlist.
     * Example: row 5 scrolled 30 pixels up stores listIndex 5 and listTop -30; with no rows shown
     * the top is stored as 0.
     */
    private void savePreferences()
    {
        int index = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The test used across the activity and its receivers: true only when the service is bound, a
     * local playlist exists and isSameAs says the service holds it.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing until setCurrentTime has found the time view; then it stops the blink and
     * forces the time visible.
     */
    static void stopBlinking(Audio63423 activity)
    {
        if (activity.progressIndicator != null && activity.timeCurrentView != null)
        {
            activity.progressIndicator.stopBlinking();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An absent TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephony = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephony == null ? true : telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text when it has a track, skipping the no_track
     * placeholder and appending the item's URI when the item asks for it. Without a service track
     * it describes the local current item, and with nothing produced it names the app. Example:
     * text "Song" with a shareable URI gives listening_to("Song"), a space, then the URI.
     */
    private Intent buildShareIntent()
    {
        String share = "";
        if (audioService != null &&
                audioService.hasTrack())
        {
            String mediaText = audioService.getNowPlayingText();
            if (mediaText != null && mediaText.length() > 0 &&
                    !mediaText.equals(getString(R.string.no_track)))
                share = getString(R.string.listening_to, mediaText);
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (item.shouldShareUri())
                {
                    if (share.length() > 0)
                        share += " ";
                    share += item.getUri();
                }
            }
        }
        else if (playlist != null &&
                playlist.getCurrentIndex() != -1)
            share = getNowPlayingText(playlist.getCurrentItem());
        if (share.length() == 0)
            share = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has set refreshItem the request is only remembered, and
     * onCreateOptionsMenu replays it.
     */
    private void showProgressAction()
    {
        if (this.refreshItem != null)
        {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else
            progressPending = true;
    }

    /**
     * Unlike updateSeekBar, this keeps a seek bar already found and looks it up only when none is
     * held.
     */
    static void resetSeekBar(Audio63423 activity)
    {
        if (activity.seekBar == null)
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
        activity.setCurrentTime("0:00");
    }

    /**
     * Works before the menu exists; clearing progressPending also drops a request not yet shown.
     */
    final void hideProgressAction()
    {
        if (this.refreshItem != null)
            this.refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Syncs the seek bar with the service: enabled only when the service holds this playlist,
     * maximum set to the duration, progress and both time labels from the service, and -1 from the
     * service shown as 0:00. While playing, positionUpdater is posted one second later. A new
     * SeekBarListener3 is attached on each call; otherwise the bar is only disabled.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed only after the cached view was dropped, so a title
                    // already shown, such as an error message, is not replaced on each call.
                    if (this.trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int time = audioService.getDuration();
                    if (time != -1)
                        setTotalTime(TimeFormatter.format(time));
                    else
                        setTotalTime("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(positionUpdater, 1000);
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * The intent carries only the file name, so the playlist goes into the manager's static slot
     * before the SAVE request is started.
     */
    final void savePlaylist()
    {
        Intent intent =
                new Intent("com.selnozo.fullmp3.Audio63423.PlaylistManager.action.SAVE", null, this,
                        Audio63423_PlaylistManager.class);
        intent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio63423_playlist.json");
        Audio63423_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Audio63423 activity)
    {
        if (activity.progressIndicator != null)
            activity.progressIndicator.startBlinking();
    }

    /**
     * Both icons follow the stored preferences rather than the playlist's own modes.
     */
    static void updateModeIndicators(Audio63423 activity)
    {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio63423 activity)
    {
        activity.playTrack(0);
    }

    static boolean clearNeedsRefresh(Audio63423 activity)
    {
        activity.needsRefresh = false;
        return false;
    }

    static PlaylistFile clearPlaylistLoader(Audio63423 activity)
    {
        activity.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The helper is notified before super handles the back press.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop go to the service whatever list it holds; play first hands it this
     * playlist and starts at the playlist's current index, or 0 without one. Previous and next go
     * to the service only when it plays this playlist; otherwise they move the local current index
     * and redraw the rows. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box
     * cycles OFF, ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(View v)
    {

        if (v != null)
        {
            Intent intent;
            switch (v.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        intent =
                                new Intent(audioService.getPlayAction(), null,
                                        Audio63423.this, audioService.getClass());
                        intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null)
                    {
                        intent =
                                new Intent(audioService.getPauseAction(), null,
                                        Audio63423.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null)
                    {
                        intent =
                                new Intent(audioService.getStopAction(), null,
                                        Audio63423.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingPlaylist())
                    {
                        intent =
                                new Intent(audioService.getPreviousAction(), null,
                                        Audio63423.this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                case R.id.next:

                    if (isPlayingPlaylist())
                    {
                        intent =
                                new Intent(audioService.getNextAction(), null,
                                        Audio63423.this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode)
                    {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The group id picks the action and the item id carries the list position. Every handled group
     * returns true; an unknown group goes to super, and an item id of -1 skips the switch.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled;
        int group = item.getGroupId();
        int index = item.getItemId();

        if (index != -1)
        {
            index += listOffset;
            Intent intent;
            switch (group)
            {
                case 1: // ringtone
                    if (ringtoneEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification sound
                    if (notificationEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm sound
                    if (alarmEnabled)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: // share
                    // Shares the selected row's text rather than the playing track, naming the app
                    // if that text is empty.
                    if (shareEnabled)
                    {
                        intent = null;
                        if (playlist != null)
                        {
                            AudioItem selection = playlist.getItem(index);
                            if (selection != null)
                            {
                                String share = getNowPlayingText(selection);
                                if (share.length() == 0)
                                    share = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, share);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                // Only records the item and shows dialog 3; onPrepareDialog for that id starts the
                // fetch.
                case 6: // track info
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null)
                        {
                            // The isLiveStream() result is not used.
                            selection.getTrackType().isLiveStream();
                            pendingItem = selection;
                            showDialog(3);
                        }
                    }
                    break;
                // Live streams and items that are not cacheable are skipped. A bound cache service
                // gets the request directly; otherwise AudioCacheService is started with a
                // DOWNLOAD intent, here with AUTOPLAY true.
                case 11: // download and play
                {
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null && selection.isCacheable())
                        {
                            if (!selection.getTrackType().isLiveStream())
                            {
                                if (cacheService != null)
                                    cacheService.requestDownload(selection.getUri(), false, true);
                                else
                                {
                                    intent =
                                            new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(),
                                                    AudioCacheService.class);
                                    intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI",
                                            selection.getUri());
                                    intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }

                        }
                    }
                }
                break;
                // Same path as group 11, with AUTOPLAY false and a false last argument to
                // requestDownload.
                case 12: // download only
                {
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null && selection.isCacheable())
                        {
                            if (!selection.getTrackType().isLiveStream())
                            {
                                if (cacheService != null)
                                    cacheService.requestDownload(selection.getUri(), false, false);
                                else
                                {
                                    intent =
                                            new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(),
                                                    AudioCacheService.class);
                                    intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI",
                                            selection.getUri());
                                    intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }

                        }
                    }
                }
                break;
                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null)
                            cacheService.cancelDownload(selection.getUri());
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the service holds this playlist and the row is its
                // current track; other rows do nothing.
                case 16: // pause
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            intent =
                                    new Intent(audioService.getPauseAction(), null,
                                            Audio63423.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null)
                    {
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            intent =
                                    new Intent(audioService.getStopAction(), null,
                                            Audio63423.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // On the current row of the list the service holds, playback seeks to 0 and the
                // cached progress is reset. On any other row only the cached progress is reset,
                // which needs the cache service. The list is redrawn only if something changed.
                case 18: // rewind to the start
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        if (playlist.isSameAs(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index))
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setItemProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setItemProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        else
                            changed = false;
                        if (changed)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletion goes to the bound cache service or, without one, through a DELETE
                // intent to AudioCacheService.
                case 19: // delete the cached file
                {
                    if (playlist != null)
                    {
                        AudioItem selection = playlist.getItem(index);
                        if (selection != null)
                        {
                            if (cacheService != null)
                                cacheService.deleteCachedFile(selection.getUri());
                            else
                            {
                                intent =
                                        new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selection.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                default:
                    // Returns straight away so handled is not forced to true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
            handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Builds the screen: the music controls are inflated from their stub, buttons wired to
     * onClick, theme and action bar applied, the context menu registered and the background
     * loaded. Saved state then restores the dialog and title fields. Last, the playlist is
     * requested from the manager, built in place, or left to a load already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub controlsLayout = (ViewStub) findViewById(R.id.music_controls);
        if (controlsLayout != null)
        {
            controlsLayout.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps the id it declares itself.
            controlsLayout.setInflatedId(View.NO_ID);
            View inflatedView;
            inflatedView = controlsLayout.inflate();
            // Without an inflated view the stub is hidden, so the controls area takes no space.
            if (inflatedView == null)
                controlsLayout.setVisibility(View.GONE);
            else
            {
                TextView trackTitleView =
                        (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null)
                {
                    try
                    {
                        // The color string is parsed at run time; a value ColorParser rejects
                        // leaves the layout's color.
                        trackTitleView.setTextColor(ColorParser.parse("#eb0e15"));
                    }
                    catch (IllegalArgumentException e)
                    {
// keep default color
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ActionBarHelper.setupActionBar(ab, false, navigationPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }
        ListView list = this.getListView();
        this.registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadInto(backgroundImage, getResources(),
                    R.drawable.audio63423_background_image);
        }
        boolean useCachedTrackInfo = false;
        if (savedInstanceState != null)
        {
// restore from the saved state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress or an open info dialog counts as cached track info, which makes
            // the later load ask for maximum age 0 instead of one day.
            useCachedTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                this.setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsRefresh = false;
        // When the manager is not already loading or expanding, an expandable list is loaded from
        // its file and enables the refresh action; otherwise the playlist is built directly from
        // the four resource arrays and shown.
        if (!Audio63423_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio63423_track_types,
                            R.array.Audio63423_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
// load from file
                loadPlaylist(!showingTrackInfo && !useCachedTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                playlist =
                        new PlaylistExpander(this).setId("Audio63423/playlist_469913_341420_63423")
                                .setTracks(this, R.array.Audio63423_track_files,
                                        R.array.Audio63423_track_titles,
                                        R.array.Audio63423_track_descriptions,
                                        R.array.Audio63423_track_types)
                                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(getClass().getName()).build();
                refreshList(list);
            }
        }
        else
        {
            // A load or expand is already running: a fresh start recomputes expandability while a
            // restored instance keeps its saved flags, and the spinner shows only during an
            // expansion.
            if (savedInstanceState == null)
            {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audio63423_track_types,
                                R.array.Audio63423_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio63423_PlaylistManager.isExpanding(this))
            {
// the load or expand task is in progress
                showProgressAction();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenSetup.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();

    }

    /**
     * Items are added with the raw list position as id; onContextItemSelected adds listOffset
     * back. The ringtone entry is offered only when hasPhoneService() returns true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = itemInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            // Without an item the generic title is shown and the track info entry is left out.
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, itemInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled && hasPhoneService())
                menu.add(1, itemInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, itemInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, itemInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, itemInfo.position, 0,
                        R.string.audio_context_menu_share);
        }

    }

    /**
     * Dialog 0 is the about box, 2 the track info view, and 3 an indeterminate progress shown
     * while info is fetched, with CancelTaskOnCancelListener on cancel. Any other id goes to
     * super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder;
        Dialog dialog = null;
        switch (id)
        {
            case 0: // about
                dialog = AboutDialogs.createDialog(this);
                break;

            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this));
                dialog = builder.create();
                break;
            case 3: // getting track info
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track at menu creation time.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested before
     * the menu existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showProgressAction();
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The running info task is cancelled with interruption, the service and pending item are
     * dropped, and the background image's drawables are released.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (probeTask != null)
        {
            probeTask.cancel(true);
            probeTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * With listOffset 0 the clicked position is the playlist index; any non-negative index starts
     * playback.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle entries set handled to false after changing the mode, so ActionBarHelper and super
     * still see them. Repeat entries act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        Intent intent;
        int id = item.getItemId();
        switch (id)
        {
            case R.id.stop:
                if (this.audioService != null)
                {
                    intent =
                            new Intent(audioService.getStopAction(), null,
                                    Audio63423.this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                // The list position is stored first so refreshList can put the list back once the
                // expanded playlist arrives.
                savePreferences();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // List position and player state are written on every pause for refreshList to restore.
        savePreferences();
        configChanging = false;
    }

    /**
     * For dialog 2 the sections are filled from the track fields; for dialog 3 the track info
     * fetch for pendingItem is started.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText =
                        (TextView) trackInfoView
                                .findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackTitle != null && trackTitle.length() > 0)
                        titleText.setText(trackTitle);
                    else
                        titleText
                                .setText(getString(R.string.track_has_no_title));
                }
                // Each section follows one rule: heading, divider and text are shown when the
                // field is non-empty and hidden otherwise.
                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(
                        R.id.year_text);
                if (trackYear != null && trackYear.length() > 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        // Scrolling is posted to the scroll view instead of done inline, so it
                        // runs after the text change has been processed.
                        if (scroll != null)
                            scroll.post(new ScrollToBottomRunnable(this, scroll));
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Live streams are probed for stream metadata unless their URI equals lastBadHtml, in
            // which case empty info is posted at once. Bundled assets are opened from the
            // playlist's folder and read by AssetDownloadTask, and all other items go to
            // RemoteDownloadTask. Each task is kept in probeTask for cancellation.
            AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    if (isNewHtml(item.getUri()))
                    {
                        pendingItem = item;
                        SecondPlayerCallback listener =
                                new SecondPlayerCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        probeTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                    else
                    {
                        postTrackInfo(item, TrackInfo2.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    TrackInfoResultHandler handler = new TrackInfoResultHandler(this, item);
                    if (item.isAsset())
                    {
                        AssetDownloadTask task = new AssetDownloadTask(handler);
                        probeTask = task;
                        try
                        {
                            String mp3FileName = item.getUri();
                            String uri = mp3FileName;
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" open asset "music/a.mp3"; a
                            // null or empty folder opens the URI as given.
                            if (folderName != null && !"".equals(folderName))
                                uri = folderName + "/" + uri;
                            final AssetFileDescriptor mp3AssetFile = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[]{mp3AssetFile});
                        }
                        catch (IOException e)
                        {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // ResetTrackInfoRunnable is posted for the item.
                            e.printStackTrace();
                            probeTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                            {
                                mainHandler.post(new ResetTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        RemoteDownloadTask task = new RemoteDownloadTask(handler);
                        probeTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else
            {
                if (mainHandler != null)
                {
                    mainHandler.post(new ToastUnableTrackInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Each time the menu is shown, the submenu entries matching the stored shuffle and repeat
     * modes are checked; an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                item =
                        submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (item != null)
                    item.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null)
            {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode)
                {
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
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists the manager's status decides what to redo on return: EXPANDED triggers
     * a new expansion, SAVED a reload with one day maximum age, any other status nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio63423_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list applies it.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
// restore the stored scroll state
        if (this.listState != null)
        {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set here and cleared in onPause.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the pending fetch, dialog fields and flags under the keys onCreate and
     * onRestoreInstanceState read back; the dialog's scroll offset is captured only while it
     * shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                this.scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the cache and playback services unless already bound, registers the three receivers
     * once each and refreshes the seek bar. onStop undoes each binding and registration.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (!cacheServiceBound) {
            bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        // binding is set before bindService, so another onStart before the connection arrives does
        // not bind again.
        if (!bound && !binding)
        {
            binding = true;
            intent =
                    new Intent("com.selnozo.fullmp3.audio.action.START", null,
                            Audio63423.this, AudioService.class);
            intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Audio63423$AudioServiceReceiver(this);
            if (audioReceiver != null)
                this.registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio63423$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                this.registerReceiver(ringtoneReceiver, filter);
        }
        if (this.playlistReceiver == null)
        {
            IntentFilter filter =
                    new IntentFilter("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.selnozo.fullmp3.Audio63423.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio63423$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                this.registerReceiver(playlistReceiver, filter);
        }
        // If the connection has not delivered the service yet, audioService is null and this only
        // disables the bar.
        updateSeekBar();
    }

    /**
     * Undoes onStart in turn: unbinds the cache, saves an expandable playlist unless the manager
     * is already saving or expanding, cancels the cache sync task, unbinds playback and
     * unregisters the receivers.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (playlistExpandable && !Audio63423_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (bound)
        {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }
        if (this.audioReceiver != null)
        {
            this.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again, and the spinner is
        // hidden.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }
}
