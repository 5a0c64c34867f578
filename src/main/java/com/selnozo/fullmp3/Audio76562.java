/*
 * Activity that lists a playlist of audio tracks and controls playback through a bound
 * AudioService, with a bound AudioCacheService for downloads, cached progress and track info. In
 * onCreate the playlist is either built directly from resource arrays, or loaded or expanded
 * asynchronously by Audio76562_PlaylistManager, whose results arrive through the playlist
 * receiver. onStart binds both services and registers three broadcast receivers, and onStop undoes
 * all of this, so service and view references are only dependable between the two. Buttons, list
 * clicks and menus send intents to the service, while state comes back through the audio receiver
 * and the seekUpdater runnable. Shuffle and repeat modes are stored in a named preferences file
 * and read back on every use.
 */
package com.selnozo.fullmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio76562 extends SherlockListActivity implements View.OnClickListener {

   /**
    * Shared by all instances; it decides whether the action bar's home button acts as "up" for the
    * "list" screen.
    */
   private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();
   private static boolean initialLaunch = true;
   /**
    * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. Id 0 is taken by the about
    * dialog, so these must stay different from it.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int TRACK_PROGRESS_DIALOG = 3;
   /**
    * A value of -1 means the theme has not been resolved yet; onCreate resolves it once and
    * onStart applies it to the action bar.
    */
   int themeId = -1;
   /**
    * Replaced from the podcast preferences on every onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;
   private Toast toast = null;
   /**
    * True from onServiceConnected until the disconnect callback or the unbind in onStop;
    * seekUpdater stops rescheduling itself while it is false.
    */
   boolean serviceConnected = false;
   /**
    * Keeps onStart and playTrack from binding a second time while a bind is outstanding; it is
    * cleared on disconnect and when onStop unbinds.
    */
   private boolean bindRequested = false;
   /**
    * Set when the service connects holding a playlist other than this one. updateList then may
    * start track 0 and clears the flag once a service is present.
    */
   boolean needsSync;
   private final Handler handler = new Handler();
   /**
    * Remembers a showProgress request made before the refresh menu item exists.
    * onCreateOptionsMenu replays it, and it is kept across instance state.
    */
   private boolean progressPending;
   /**
    * Added to list positions to get playlist indexes. It is never assigned in this class, so the
    * two are equal.
    */
   private int listOffset;
   private ImageView backgroundImage;
   private View trackInfoView;
   /**
    * Null until the options menu is built, and also null when the refresh item was removed;
    * showProgress and hideProgress check it.
    */
   private MenuItem refreshItem;
   /**
    * Copied into showingTrackInfo when the track info dialog is dismissed by OK or cancel.
    */
   boolean trackInfoPending = false;
   boolean duringOnTrackInfoPending;
   private int displayRotation = -1;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView timeTotal;
   TextView timeCurrent;
   private TextView trackTitle;

   private ServiceConnection playerConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(final ComponentName name, final IBinder service) {
         audioService = (AudioService)((ServiceBinder)service).getService();

         // Sync is needed only when the activity already has a playlist that differs from the
         // service's. With no playlist yet, the flag stays false.
         needsSync = false;
         if (playlist != null) {
            needsSync = !playlist.isSameAs(audioService.getPlaylist());
         }
         serviceConnected = true;
         // serviceConnected is set first because seekUpdater, which refreshSeekBar may schedule,
         // reschedules itself only while it is true.
         refreshSeekBar();
      }

      @Override
      public void onServiceDisconnected(final ComponentName name) {
         audioService = null;
         // The seek bar is dropped so refreshSeekBar looks it up again, and bindRequested is
         // cleared so the next onStart binds again.
         seekBar = null;
         serviceConnected = false;
         bindRequested = false;
      }
   };

   private ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(final ComponentName name, final IBinder service) {
         cacheService = (AudioCacheService)((ServiceBinder)service).getService();
         // Each cache connection starts a new TrackInfoTask owned by this activity; onStop cancels
         // it when it unbinds the cache.
         trackInfoTask = new TrackInfoTask();
         trackInfoTask.owner = Audio76562.this;
         trackInfoTask.execute();
      }

      @Override
      public void onServiceDisconnected(final ComponentName name) {
         cacheService = null;
      }
   };

   // Blinks the current time while playback is paused
   ProgressIndicator progressController = new ProgressIndicator(new ProgressBlinkListener(this));

   Runnable seekUpdater = new Runnable() {
      // Runs every 1000 ms while the service reports playing and stops rescheduling once it
      // pauses, the service goes away, the connection drops or the seek bar is nulled. A position
      // of -1 resets the bar and shows 0:00 without rescheduling.
      public void run() {
         // The field is read once so every check and call in this run uses the same service
         // reference.
         final AudioService service = audioService;
         if (service != null && serviceConnected && seekBar != null) {
            int position = -1;
            position = service.getPosition();
            if (position != -1) {
               seekBar.setProgress(position);
               setTimeCurrent(TimeFormatter.format(position));
               if (service.isPlaying()) {
                  seekBar.postDelayed(seekUpdater, 1000);
               }
            } else {
               position = 0;
               seekBar.setProgress(position);
               setTimeCurrent("0:00");
            }
         }
      }
   };

   /**
    * Looked up again by refreshSeekBar on each call; nulled in onStop and when the service
    * disconnects.
    */
   SeekBar seekBar;
   /**
    * The last text passed to setTrackTitle. It is saved as "StatusText" and shown again in
    * onCreate.
    */
   String statusText;

   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
    * expandable.
    */
   private boolean needRefreshAction;

   /**
    * True when the resource arrays describe a playlist that the manager must expand, rather than
    * one built in place. It selects the load, reload and save paths in onCreate, onRestart and
    * onStop.
    */
   private boolean playlistExpandable;

   /**
    * The metadata task started by onPrepareDialog. Cancelling the progress dialog cancels it, and
    * onDestroy does too.
    */
   MetadataTask pendingTask;
   /**
    * The track info dialog fields, filled by fillTrackInfo and kept in instance state so a
    * recreated dialog shows the same text.
    */
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the track info text, read from the view in onSaveInstanceState and applied
    * after the description is set.
    */
   int trackInfoScrollY;
   /**
    * The item whose info the progress dialog is fetching. It is saved as "GettingTrackInfo" so a
    * recreated activity asks for it again.
    */
   AudioItem pendingItem;
   /**
    * The URL that isNewHtml compares against. It is volatile so a write from another thread is
    * seen by the UI thread.
    */
   volatile String lastBadHtml;
   PlaylistFile adapter;
   /**
    * The playlist this screen shows. It can stay null until the playlist manager delivers one.
    */
   Playlist playlist;

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(final View v) {
      if (v != null) {
         final int id = v.getId();
         if (id == R.id.play) {
            final AudioService service = audioService;
            if (service != null) {
               // The service is given this playlist before the play intent, so it plays from here.
               // The track index is the playlist's current index, or 0 when there is no playlist.
               service.setPlaylist(playlist);
               service.notifyPlaylistChanged();
               final Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
               intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            final AudioService service = audioService;
            if (service != null) {
               startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
            }
         } else if (id == R.id.stop) {
            final AudioService service = audioService;
            if (service != null) {
               startService(new Intent(service.getStopAction(), null, this, service.getClass()));
            }
         } else if (id == R.id.prev) {
            // When the service is playing this playlist, the service moves to the previous track.
            // Otherwise only the local current index moves and the list redraws, without starting
            // playback.
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
               if (playlist != null) {
                  playlist.previous();
                  final BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                  if (playlistAdapter != null) {
                     playlistAdapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.next) {
            // Works like previous: the service advances when it is playing this playlist, and
            // otherwise the local index moves with a MANUAL reason.
            if (isPlayingPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
               if (playlist != null) {
                  playlist.next(AdvanceReason.MANUAL);
                  final BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
                  if (playlistAdapter != null) {
                     playlistAdapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Toggles the mode: SEQUENTIAL goes to SHUFFLE and any other mode goes to SEQUENTIAL,
            // each with a toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            final RepeatMode repeatMode = getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the new
            // mode.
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
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(final android.view.MenuItem item) {
      boolean handled = true;
      final int itemId = item.getItemId();
      if (itemId != -1) {
         final int position = listOffset + itemId;
         switch (item.getGroupId()) {
            case 1:
               // Groups 1 to 3 set the selected track as ringtone, notification or alarm sound,
               // each only while its menu flag is on.
               if (ringtoneEnabled) {
                  setRingtone(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (notificationEnabled) {
                  setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (alarmEnabled) {
                  setRingtone(position, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               // Shares the track label as plain text, or the app name when the label is empty.
               // Missing playlists or items show a toast and no chooser.
               if (shareEnabled) {
                  String shareSubject = "";
                  Intent intent = null;
                  if (playlist != null) {
                     final AudioItem shareItem = playlist.getItem(position);
                     if (shareItem != null) {
                        shareSubject = buildTrackLabel(shareItem);
                        if (shareSubject.length() == 0) {
                           shareSubject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            case 6:
               if (playlist != null) {
                  final AudioItem infoItem = playlist.getItem(position);
                  if (infoItem != null) {
                     final AudioUri trackType = infoItem.getTrackType();
                     // Both track types store the item and open the progress dialog;
                     // onPrepareDialog decides how the info is fetched.
                     if (trackType.isLiveStream()) {
                        pendingItem = infoItem;
                        showDialog(TRACK_PROGRESS_DIALOG);
                     } else {
                        pendingItem = infoItem;
                        showDialog(TRACK_PROGRESS_DIALOG);
                     }
                  }
               }
               break;
            case 12:
               if (playlist != null) {
                  final AudioItem selectedItem = playlist.getItem(position);
                  // Live streams and items that are not cacheable are never downloaded. Without a
                  // bound cache service, the download is requested by starting the service with a
                  // DOWNLOAD intent.
                  if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.requestDownload(selectedItem.getUri(), false, false);
                     } else {
                        final Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                              AudioCacheService.class);
                        intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
                        // The AUTOPLAY extra carries the same value as the third argument to
                        // requestDownload, false for this group and true for group 11.
                        intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case 13:
               // A download can only be cancelled through a bound cache service, so nothing
               // happens while it is unbound.
               if (playlist != null && cacheService != null) {
                  final AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null) {
                     cacheService.cancelDownload(selectedItem.getUri());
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
               boolean paused = false;
               if (audioService != null && playlist != null) {
                  // Pauses only when the row is the current track of the playlist the service is
                  // playing. Auto-resume is switched off first.
                  paused = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  if (paused) {
                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                  }
               }
               break;
            case 17:
               if (audioService != null && playlist != null) {
                  final boolean stopped = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  if (stopped) {
                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                  }
               }
               break;
            case 18:
               if (audioService != null && playlist != null) {
                  // For the current track, the service seeks to 0 and the stored progress is
                  // cleared if the cache is bound. For any other row, only the stored progress is
                  // cleared, which needs the cache. The list is redrawn only when something was
                  // reset.
                  boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                  boolean reset = false;
                  if (isCurrentTrack) {
                     audioService.notifyPlaylistChanged();
                     audioService.setAutoResume(false);
                     audioService.seekTo(0);
                     if (cacheService != null) {
                        cacheService.setItemProgress(playlist.getUri(position), 0);
                     }
                     reset = true;
                  } else if (cacheService != null) {
                     cacheService.setItemProgress(playlist.getUri(position), 0);
                     reset = true;
                  }
                  if (reset) {
                     final BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                     if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 11:
               if (playlist != null) {
                  final AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                     if (cacheService != null) {
                        cacheService.requestDownload(selectedItem.getUri(), false, true);
                     } else {
                        final Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                              AudioCacheService.class);
                        intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
                        intent.putExtra("com.selnozo.fullmp3.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;
            case 19:
               if (playlist != null) {
                  final AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null) {
                     // Deletes the cached copy through the bound service, or by starting the cache
                     // service with a DELETE intent.
                     if (cacheService != null) {
                        cacheService.deleteCachedFile(selectedItem.getUri());
                     } else {
                        final Intent intent = new Intent("com.selnozo.fullmp3.AudioCache.action.DELETE", null, getApplicationContext(),
                              AudioCacheService.class);
                        intent.putExtra("com.selnozo.fullmp3.extra.FROM_URI", selectedItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            default:
               handled = super.onContextItemSelected(item);
               break;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // The controls layout is inflated into the stub. If inflation returns null, the stub is
      // hidden so no empty space remains.
      final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
      if (musicControlsStub != null) {
         musicControlsStub.setLayoutResource(R.layout.music_controls);
         // An inflated id of NO_ID leaves the inflated layout with its own id.
         musicControlsStub.setInflatedId(View.NO_ID);
         final View musicControlsView = musicControlsStub.inflate();
         if (musicControlsView == null) {
            musicControlsStub.setVisibility(View.GONE);
         } else {
            final TextView titleView = (TextView)musicControlsView.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  // If the colour string cannot be parsed, the title keeps its default colour.
                  titleView.setTextColor(ColorParser.parse("#f00000"));
               } catch (final IllegalArgumentException e) {
               }
            }
         }
      }
      // The play and pause buttons are kept in fields because updatePlayPauseButtons reuses them;
      // the other buttons only need their click listener.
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
      final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }
      final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      final ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
      if (stopButton != null) {
         stopButton.setOnClickListener(this);
      }
      final View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleIndicatorBox != null) {
         shuffleIndicatorBox.setOnClickListener(this);
      }
      final View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
      if (repeatIndicatorBox != null) {
         repeatIndicatorBox.setOnClickListener(this);
      }
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId(this);
      }
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, upNavigationPolicy.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      final ListView listView = getListView();
      // Enables the long-press menu that onCreateContextMenu builds for list rows.
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio76562_background_image);
      }
      final View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null) {
         backgroundFrosting.setBackgroundColor(0x7f333333);
      }
      boolean trackInfoRequested = false;
      // Track info counts as requested when the dialog was showing or a fetch was pending; it then
      // disables the saved-playlist age below.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         trackInfoRequested = showingTrackInfo;
         // The keys read here must match those written in onSaveInstanceState.
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingItem != null) {
            trackInfoRequested = true;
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
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      // Cleared until the service connects and compares playlists.
      needsSync = false;

      // When the manager is already loading or expanding, for example after a rotation, no new
      // request is sent. Expandability is worked out only on a fresh start, since restored flags
      // are kept otherwise. Progress is shown only while an expansion is running.
      if (Audio76562_PlaylistManager.isLoadingOrExpanding(this)) {
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio76562_track_types, R.array.Audio76562_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Audio76562_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      } else {
         // When no manager work is running, an expandable playlist is loaded from the saved file.
         // Any other playlist is built at once from the resource arrays using the stored modes and
         // shown straight away.
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio76562_track_types, R.array.Audio76562_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // Maximum age of the saved playlist: 0 while track info is showing or requested, else
            // one day.
            final long maxAge = showingTrackInfo || trackInfoRequested ? 0 : DateUtils.DAY_IN_MILLIS;
            loadPlaylist(maxAge);
         } else {
            playlist = new PlaylistExpander(this).setId("Audio76562/playlist_469913_341420_76562")
                  .setTracks(this, R.array.Audio76562_track_files,
                        R.array.Audio76562_track_titles,
                        R.array.Audio76562_track_descriptions,
                        R.array.Audio76562_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName()).build();
            updateList(listView);
         }
      }

      // Volume keys on this screen adjust the music stream.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

      ScreenSetup.apply(this);
      final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         displayRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      final int position = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {
         final AudioItem selectedItem = playlist.getItem(position);
         if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(6, info.position, 0,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, info.position, 0,
                  R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(final int id) {
      Dialog dialog;
      switch (id) {
         case 0:
            dialog = AboutDialogs.createDialog(this);
            break;
         case TRACK_INFO_DIALOG:
            // The inflated view is kept so onPrepareDialog can fill its fields and
            // onSaveInstanceState can read its scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder.setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(final DialogInterface dialog, final int whichButton) {
                        // OK and cancel both reset showingTrackInfo from trackInfoPending.
                        showingTrackInfo = trackInfoPending;
                     }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = trackInfoPending;
                     }
                  })
                  .create();
            break;
         case TRACK_PROGRESS_DIALOG:
            final ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(final DialogInterface dialog) {
                  // Cancelling forgets the item, so it is no longer saved or re-requested, and
                  // cancels the running fetch with interruption.
                  pendingItem = null;
                  if (pendingTask != null) {
                     pendingTask.cancel(true);
                     pendingTask = null;
                  }
               }
            });
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareMenuEnabled) {
         final MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               shareActionProvider.setShareIntent(buildShareIntent());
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

   @Override
   protected void onDestroy() {
      ActivityLifecycleHelper.onDestroy(this);
      super.onDestroy();
      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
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
   protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
      final int positionOffset = listOffset + position;
      if (positionOffset >= 0) {
         playTrack(positionOffset);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      boolean optionSelected = false;
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            optionSelected = true;
            break;
         case R.id.refresh:
            // The scroll position is saved before expansion so updateList can restore it when the
            // new playlist arrives.
            savePosition();
            expandPlaylist();
            optionSelected = true;
            break;
         case R.id.share:
            startActivity(buildShareIntent());
            optionSelected = true;
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            // The repeat items change the mode only when a playlist exists.
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               optionSelected = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               optionSelected = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               optionSelected = true;
            }
            break;
         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            optionSelected = true;
            break;
      }
      // The item goes to ActionBarHelper only when it was not handled here, and to the superclass
      // only when the helper also declines.
      if (optionSelected || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item))) {
         return true;
      }
      return false;
   }

   @Override
   protected void onPause() {
      ActivityLifecycleHelper.onPause(this);
      super.onPause();
      savePosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView textViewField;
            View headingView;
            View separatorView;

            textViewField = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textViewField != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  textViewField.setText(trackInfoTitle);
               } else {
                  textViewField.setText(getString(R.string.track_has_no_title));
               }
            }

            headingView = trackInfoView.findViewById(R.id.artist_heading);
            separatorView = trackInfoView.findViewById(R.id.artist_line);
            textViewField = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.VISIBLE);
               }
               if (textViewField != null) {
                  textViewField.setText(trackInfoArtist);
                  textViewField.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.GONE);
               }
               if (textViewField != null) {
                  textViewField.setVisibility(View.GONE);
               }
            }

            headingView = trackInfoView.findViewById(R.id.album_heading);
            separatorView = trackInfoView.findViewById(R.id.album_line);
            textViewField = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.VISIBLE);
               }
               if (textViewField != null) {
                  textViewField.setText(trackInfoAlbum);
                  textViewField.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.GONE);
               }
               if (textViewField != null) {
                  textViewField.setVisibility(View.GONE);
               }
            }

            headingView = trackInfoView.findViewById(R.id.year_heading);
            separatorView = trackInfoView.findViewById(R.id.year_line);
            textViewField = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.VISIBLE);
               }
               if (textViewField != null) {
                  textViewField.setText(trackInfoYear);
                  textViewField.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.GONE);
               }
               if (textViewField != null) {
                  textViewField.setVisibility(View.GONE);
               }
            }

            headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
            textViewField = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.VISIBLE);
               }
               if (textViewField != null) {
                  textViewField.setText(trackInfoShoutcast);
                  textViewField.setVisibility(View.VISIBLE);
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.GONE);
               }
               if (textViewField != null) {
                  textViewField.setVisibility(View.GONE);
               }
            }

            headingView = trackInfoView.findViewById(R.id.description_heading);
            separatorView = trackInfoView.findViewById(R.id.description_line);
            textViewField = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (headingView != null) {
                  headingView.setVisibility(View.VISIBLE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.VISIBLE);
               }
               if (textViewField != null) {
                  textViewField.setText(trackInfoDescription);
                  textViewField.setVisibility(View.VISIBLE);
                  final ScrollView trackInfoScroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (trackInfoScroll != null) {
                     // The scroll is posted so it runs after the view is laid out with the new
                     // text.
                     trackInfoScroll.post(new Runnable() {
                        @Override
                        public void run() {
                           trackInfoScroll.scrollTo(0, trackInfoScrollY);
                        }
                     });
                  }
               }
            } else {
               if (headingView != null) {
                  headingView.setVisibility(View.GONE);
               }
               if (separatorView != null) {
                  separatorView.setVisibility(View.GONE);
               }
               if (textViewField != null) {
                  textViewField.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == TRACK_PROGRESS_DIALOG) {
         final AudioItem item = pendingItem;
         if (item != null) {
            final AudioUri trackType = item.getTrackType();
            // A stream's metadata is fetched unless its URL equals lastBadHtml; in that case empty
            // info is shown straight away.
            if (trackType.isLiveStream()) {
               if (isNewHtml(item.getUri())) {
                  pendingItem = item;
                  final MetadataFetchTask task = new MetadataFetchTask(new StreamInfoCallback(this, item));
                  pendingTask = task;
                  task.execute(item.getUri());
               } else {
                  showTrackInfo(item, TrackInfo2.empty());
               }
            } else {
               pendingItem = item;
               final TrackInfoCallback3 trackInfoCallback = new TrackInfoCallback3(this, item);
               // Asset tracks are read through a file descriptor from the app's assets, and any
               // other track is downloaded by URI. Both report to the same callback.
               if (item.isAsset()) {
                  final AssetDownloadTask task = new AssetDownloadTask(trackInfoCallback);
                  pendingTask = task;
                  try {
                     final String fileName = item.getUri();
                     if (playlist == null) {
                        throw new IOException("Playlist not loaded: " + fileName);
                     }
                     final String assetDirectory = playlist.getFolder();
                     // For example, folder "audio" and file "a.mp3" give "audio/a.mp3", while a
                     // null or empty folder uses the file name alone.
                     String assetPath = assetDirectory == null || "".equals(assetDirectory) ?
                        fileName : assetDirectory + "/" + fileName;
                     final AssetFileDescriptor afd = getAssets().openFd(assetPath);
                     task.execute(afd);
                  } catch (final IOException ex) {
                     // A missing playlist or asset clears the pending state and posts
                     // TrackInfoRunnable3 instead of a fetch.
                     ex.printStackTrace();
                     pendingTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new TrackInfoRunnable3(this, item));
                     }
                  }
               } else {
                  final RemoteDownloadTask task = new RemoteDownloadTask(trackInfoCallback);
                  pendingTask = task;
                  task.execute(item.getUri());
               }
            }
         } else {
            if (handler != null) {
               // Without a pending item, NoTrackInfoRunnable is posted instead of starting a
               // fetch.
               handler.post(new NoTrackInfoRunnable(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      if (menuItem != null) {
         final SubMenu shuffleMenu = menuItem.getSubMenu();
         if (shuffleMenu != null) {
            final MenuItem shuffleItem = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                  R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (shuffleItem != null) {
               shuffleItem.setChecked(true);
            }
         }
      }
      menuItem = menu.findItem(R.id.repeat_mode);
      if (menuItem != null) {
         final SubMenu repeatMenu = menuItem.getSubMenu();
         if (repeatMenu != null) {
            final int repeatItemId;
            final RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
               case OFF:
                  repeatItemId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  repeatItemId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  repeatItemId = R.id.repeat_mode_all;
                  break;
               default:
                  repeatItemId = R.id.repeat_mode_off;
                  break;
            }
            final MenuItem repeatItem = repeatMenu.findItem(repeatItemId);
            if (repeatItem != null) {
               repeatItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityLifecycleHelper.onRestart();
         final PlaylistStatus playlistStatus = Audio76562_PlaylistManager.getStoredStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (playlistStatus == PlaylistStatus.SAVED) {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is kept and applied in onResume, then cleared so it is applied only once.
      listState = savedInstanceState.getParcelable("listState");
   }

   private Parcelable listState;

   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityLifecycleHelper.onResume(this);
   }

   private boolean retainingConfig;

   boolean showingTrackInfo;

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that a configuration-change retain is in progress; onPause clears the flag again.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      // The list state is also kept in the field, so onResume reapplies it if this instance
      // resumes.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }

      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is taken from the live view only while the dialog is showing; otherwise
      // the previous value is kept in the field.
      if (showingTrackInfo && trackInfoView != null) {
         final View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
         if (trackInfoScroll != null) {
            trackInfoScrollY = trackInfoScroll.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);

      outState.putBoolean("StartProgressWhenActionReady", progressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      if (cacheService == null) {
         bindService(new Intent("com.selnozo.fullmp3.AudioCache.action.START", null, this,
            AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
      }
      ActivityLifecycleHelper.onStart(this);
      ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
      playerType = PodcastPreferences.getPlayerType(this);
      if (!serviceConnected && !bindRequested) {
         bindRequested = true;
         final Intent serviceIntent = new Intent("com.selnozo.fullmp3.audio.action.START", null, this, AudioService.class);
         serviceIntent.putExtra("com.selnozo.fullmp3.extra.PLAYER_TYPE", 0);
         bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
      }
      if (audioReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.broadcast.STATE_CHANGED");
         filter.addAction("com.selnozo.fullmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.selnozo.fullmp3.broadcast.POSITION_CHANGED");
         filter.addAction("com.selnozo.fullmp3.broadcast.TRACK_CHANGED");
         filter.addAction("com.selnozo.fullmp3.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Audio76562$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio76562$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.selnozo.fullmp3.Audio76562.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio76562$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      refreshSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      if (cacheService != null) {
         unbindService(cacheConnection);
         cacheService = null;
      }
      // The playlist is saved only when it is expandable and the manager is not already saving or
      // expanding.
      if (playlistExpandable && !Audio76562_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      if (serviceConnected) {
         unbindService(playerConnection);
         serviceConnected = false;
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
      trackTitle = null;
      seekBar = null;
      hideProgress();
      ActivityLifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }

   /**
    * Sets the mode on both the local playlist and the service's playlist, updates the indicator,
    * stores the mode name, and shows a toast only for a non-empty message; the menu passes null.
    */
   private void setPlaylistMode(final PlaylistMode playlistMode, final String modeChangedMessage) {
      if (playlist != null) {
         playlist.setPlaylistMode(playlistMode);
         if (playlistMode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(playlistMode);
         // The service's playlist is shuffled again only when it does not share order with the
         // local playlist, which was just shuffled above.
         if (playlistMode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.sharesOrderWith(playlist))) {
            servicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(playlistMode);
      final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }
      if (modeChangedMessage != null && modeChangedMessage.length() > 0) {
         showToast(modeChangedMessage);
      }
   }

   /**
    * Applies the mode to the service, the playlist and the indicator, then stores its name; the
    * toast appears only for a non-empty message.
    */
   private void setRepeatMode(final RepeatMode repeatMode, final String modeChangedMessage) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (modeChangedMessage != null && modeChangedMessage.length() > 0) {
         showToast(modeChangedMessage);
      }
   }

   /**
    * The stored name wins, with OFF as the default. The playlist, service and OFF fallbacks are
    * reached only when no preferences object is returned.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (preferences != null) {
         repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeatMode == null) {
         if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
         } else if (audioService != null) {
            repeatMode = audioService.getRepeatMode();
         } else {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }

   /**
    * Reads the stored mode in the same way, with SEQUENTIAL as the default.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode playlistMode = null;
      final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
      if (preferences != null) {
         playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
    * Any mode other than SHUFFLE shows the "off" icon.
    */
   void updateShuffleIndicator(final PlaylistMode playlistMode) {
      final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         switch (playlistMode) {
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

   /**
    * An unknown mode shows the "repeat off" icon.
    */
   void updateRepeatIndicator(final RepeatMode repeatMode) {
      final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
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

   /**
    * The playlist travels through the manager's static field, which must be set before the SAVE
    * intent, since the intent carries only the file name.
    */
   final void savePlaylist() {
      final Intent serviceIntent = new Intent("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.SAVE", null, this, Audio76562_PlaylistManager.class);
      serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio76562_playlist.json");
      Audio76562_PlaylistManager.setCurrentPlaylist(playlist);
      startService(serviceIntent);
   }

   /**
    * The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver
    * expands the playlist in the second case.
    */
   private void loadPlaylist(final long maxAgeInMilliseconds) {
      final Intent serviceIntent = new Intent("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.LOAD", null, this, Audio76562_PlaylistManager.class);
      serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio76562_playlist.json");
      serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
      startService(serviceIntent);
   }

   /**
    * The adapter is created on the first call and afterwards only given the new playlist. The
    * scroll position saved by savePosition is restored. Pending sync then starts track 0 if the
    * service is idle, or stopped on another playlist. The flag is cleared only when a service is
    * present, so a later call can retry.
    */
   void updateList(final ListView playlistView) {
      if (playlistView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio76562));
         } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(playlist);
            }
         }
         final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
         if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            final int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         if (needsSync) {
            if (playlist != null) {
               if (audioService != null) {
                  final AudioService service = audioService;
                  if (service != null) {
                     final boolean playlistShared = playlist.isSameAs(service.getPlaylist());
                     if (service.isIdle() || (service.isStopped() && !playlistShared)) {
                        playTrack(0);
                     }
                  }
                  needsSync = false;
               }
            }
         }
      }
   }

   // Hands the freshly loaded playlist to the audio service, keeping its current track
   final void syncServicePlaylist(final Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         final Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // When the service already matches the current playlist, no index is carried over. A
            // service playing an unrelated playlist keeps it, and the method returns without
            // handing anything over.
            if (!servicePlaylist.matches(playlist)) {
               if (!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }
               // The service's index is kept when it still points at its current item. Otherwise
               // the current item is searched in the new playlist, first as an item and then by
               // URI. For example, a service index of -1 with current item X, where X sits at
               // index 5 of the new playlist, gives 5.
               int serviceTrackIndex = servicePlaylist.getCurrentIndex();
               if (serviceTrackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
                  final AudioItem serviceItem = audioService.getCurrentItem();
                  if (serviceItem != null) {
                     serviceTrackIndex = newPlaylist.indexOf(serviceItem);
                     if (serviceTrackIndex == -1) {
                        serviceTrackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                     }
                  } else {
                     serviceTrackIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(serviceTrackIndex)) {
                  newPlaylist.setCurrentIndex(serviceTrackIndex);
               }
            }
            // The new playlist also takes the service's player state before it is handed over.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.notifyPlaylistChanged();
      }
   }

   // Fills the track info dialog fields from the item and, for streams, the server metadata
   final void fillTrackInfo(final AudioItem item, final TrackInfo2 info) {
      // TrackInfo2.empty() is compared by reference. With metadata, the song title follows the
      // item title after a blank line, and the stream lines are built; a status of 0 reads
      // "offline" and any other value "online". Artist, album and year are always cleared, so
      // those rows stay hidden.
      if (info != null && info != TrackInfo2.empty()) {
         final String separator = System.getProperty("line.separator");
         if (info.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(separator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(info.getPeakListeners()))).append(separator)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(info.getMaxListeners()))).append(separator)
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
               .toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * True only when the cache is bound, the URI is non-empty and the cache's file for it exists on
    * disk.
    */
   final boolean isCached(final String uri) {
      return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getItemPath(uri)).exists();
   }

   /**
    * For example, title "Song" with album "A" and artist "B" gives "Song (A, B)", and the URI
    * follows after a space when the item allows sharing it. An empty title gives the URI alone.
    * The result is always wrapped in the "listening to" string, even when it is empty.
    */
   private String buildTrackLabel(final AudioItem trackItem) {
      String trackInfo = "";
      if (trackItem != null) {
         trackInfo = trackItem.getTitle();
         if (trackInfo != null && trackInfo.length() > 0) {
            final String albumInfo = trackItem.getAlbum();
            final String artistInfo = trackItem.getArtist();
            final String yearInfo = trackItem.getYear();
            final boolean hasAlbumInfo = albumInfo != null && albumInfo.length() > 0;
            final boolean hasArtistInfo = artistInfo != null && artistInfo.length() > 0;
            final boolean hasYearInfo = yearInfo != null && yearInfo.length() > 0;
            if (hasAlbumInfo || hasArtistInfo || hasYearInfo) {
               trackInfo += " (";
               if (hasAlbumInfo) {
                  trackInfo += albumInfo;
                  if (hasArtistInfo) {
                     trackInfo += ", " + artistInfo;
                  }
                  if (hasYearInfo) {
                     trackInfo += ", " + yearInfo;
                  }
               } else if (hasArtistInfo) {
                  trackInfo += artistInfo;
                  if (hasYearInfo) {
                     trackInfo += ", " + yearInfo;
                  }
               } else if (hasYearInfo) {
                  trackInfo += yearInfo;
               }
               trackInfo += ")";
            }
            if (trackItem.shouldShareUri()) {
               if (trackInfo.length() > 0) {
                  trackInfo += " ";
               }
               trackInfo += trackItem.getUri();
            }
         } else {
            final String uri = trackItem.getUri();
            if (uri != null && uri.length() > 0) {
               trackInfo = trackItem.getUri();
            } else {
               trackInfo = "";
            }
         }
      }
      return getString(R.string.listening_to, trackInfo);
   }

   /**
    * Prefers the service's now-playing text while it has a track, followed by the shareable URI;
    * otherwise it uses the label of the playlist's current item. When both give nothing, the text
    * is built from the app name.
    */
   private Intent buildShareIntent() {
      String shareSubject = "";
      if (audioService != null && audioService.hasTrack()) {
         String trackInfo = audioService.getNowPlayingText();
         if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track))) {
            shareSubject = getString(R.string.listening_to, trackInfo);
         }
         final AudioItem nowPlayingItem = audioService.getCurrentItem();
         if (nowPlayingItem != null && nowPlayingItem.shouldShareUri()) {
            if (shareSubject.length() > 0) {
               shareSubject += " ";
            }
            shareSubject += nowPlayingItem.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         shareSubject = buildTrackLabel(playlist.getCurrentItem());
      }
      if (shareSubject.length() == 0) {
         shareSubject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
      return intent;
   }

   /**
    * Without the refresh item, the request is remembered in progressPending until
    * onCreateOptionsMenu can apply it.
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
    * Also clears any remembered request, so a menu built later does not show the spinner.
    */
   final void hideProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Needs mounted external storage, a valid non-stream track and, for ringtones, a phone service.
    * The item, folder and type go to SetRingtoneService, whose result actions SetRingtoneReceiver
    * listens for. Each failure shows its own toast.
    */
   private void setRingtone(final int position, final int ringtoneType) {
      final String sdCardStatus = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
         if (playlist != null) {
            final AudioItem selectedTrack = (playlist == null || !playlist.isValidIndex(position)) ?
                  null : playlist.getItem(position);
            if (selectedTrack != null) {
               final AudioUri trackType = selectedTrack.getTrackType();
               if (!trackType.isLiveStream()) {
                  if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                     final Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", selectedTrack);
                     intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(intent);
                  } else {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
               Toast.LENGTH_LONG).show();
      }
   }

   /**
    * A null telephony manager counts as having phone service; only PHONE_TYPE_NONE counts as
    * having none.
    */
   private boolean hasPhoneService() {
      final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   AudioService audioService;
   private Audio76562$AudioServiceReceiver audioReceiver;
   private Audio76562$SetRingtoneReceiver ringtoneReceiver;
   private Audio76562$PlaylistManagerReceiver playlistReceiver;
   AudioCacheService cacheService;

   /**
    * These flags gate the context menu entries. None is reassigned in this class, so every entry
    * is offered.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;

   /**
    * Stores the first visible row and its pixel top, so row 4 scrolled up by 30 px gives listIndex
    * 4 and listTop -30; updateList restores them with setSelectionFromTop. These go to the
    * activity's own preferences, not the shared modes file.
    */
   private void savePosition() {
      final int index = getListView().getFirstVisiblePosition();
      final View v = getListView().getChildAt(0);
      final int top = (v == null) ? 0 : v.getTop();
      final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * A single Toast is reused, so quick mode changes replace its text instead of queuing several
    * toasts.
    */
   private void showToast(final String message) {
      if (message != null && message.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * True only when both exist and the service is holding this playlist; the receivers and buttons
    * use it to tell this playlist's playback from any other.
    */
   final boolean isPlayingPlaylist() {
      return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
   }

   /**
    * The current index is set even without a service. With a service, it is given this playlist,
    * auto-resume is switched off and the play intent carries the position. trackTitle is nulled so
    * refreshSeekBar sets the title again. When not connected, the service is bound with the same
    * intent.
    */
   void playTrack(final int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      if (((AudioItem)getListAdapter().getItem(position)) != null) {
         final AudioService service = audioService;
         if (service != null) {
            service.setPlaylist(playlist);
            service.notifyPlaylistChanged();
            service.setAutoResume(false);
            final Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.selnozo.fullmp3.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitle = null;
            if (!serviceConnected) {
               bindRequested = true;
               bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
               refreshSeekBar();
            }
         }
      }
   }

   /**
    * The seek bar is enabled only when the service is playing this playlist. Its maximum is the
    * duration, and a position or duration of -1 shows 0:00. The updater is scheduled only while
    * playing. The listener seeks to the last progress it saw when the touch ends.
    */
   final void refreshSeekBar() {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               if (trackTitle == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setTimeCurrent(TimeFormatter.format(position));
               } else {
                  position = 0;
                  seekBar.setProgress(position);
                  setTimeCurrent("0:00");
               }
               final int duration = audioService.getDuration();
               if (duration != -1) {
                  setTimeTotal(TimeFormatter.format(duration));
               } else {
                  setTimeTotal("0:00");
               }
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(seekUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
               int progress;

               @Override
               public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
                  this.progress = progress;
               }

               @Override
               public void onStartTrackingTouch(final SeekBar seekBar) {
               }

               @Override
               public void onStopTrackingTouch(final SeekBar seekBar) {
                  if (audioService != null) {
                     audioService.seekTo(progress);
                  }
               }
            });
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * Exactly one button is visible: pause while playing this playlist, play otherwise.
    */
   void updatePlayPauseButtons(final boolean playing) {
      final boolean playingPlaylist = playing && isPlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playingPlaylist) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playingPlaylist) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Only the three RingtoneManager types have names; any other value throws.
    */
   private String ringtoneTypeName(final int ringtoneType) {
      String typeString = null;
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            typeString = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            typeString = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            typeString = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return typeString;
   }

   /**
    * The view is looked up lazily and kept for later calls.
    */
   private void setTimeTotal(final String timeText) {
      if (timeTotal == null) {
         timeTotal = (TextView)findViewById(R.id.time_total);
      }
      if (timeTotal != null) {
         timeTotal.setText(timeText);
      }
   }

   final void setTimeCurrent(final String timeText) {
      if (timeCurrent == null) {
         timeCurrent = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrent != null) {
         timeCurrent.setText(timeText);
      }
   }

   /**
    * The playlist built here gets no setTracks call; the track resource ids travel in the intent,
    * and the manager is asked to save after expanding. The outcome arrives as PLAYLIST_EXPANDED or
    * ERROR. If building fails, a toast appears and the existing playlist is redrawn.
    */
   final void expandPlaylist() {
      final Intent serviceIntent = new Intent("com.selnozo.fullmp3.Audio76562.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio76562_PlaylistManager.class);
      final PlaylistExpander playlistExpander = new PlaylistExpander(this);
      final Playlist newPlaylist = playlistExpander.setId("Audio76562/playlist_469913_341420_76562").setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
      if (newPlaylist != null) {
         Audio76562_PlaylistManager.setCurrentPlaylist(newPlaylist);
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio76562_track_files);
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio76562_track_titles);
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio76562_track_descriptions);
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio76562_track_types);
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.FILENAME", "Audio76562_playlist.json");
         serviceIntent.putExtra("com.selnozo.fullmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(serviceIntent);
         showProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateList(getListView());
      }
   }

   /**
    * statusText is updated even when the view is missing, so saved state still holds the title.
    */
   final void setTrackTitle(final String title) {
      statusText = title;
      if (trackTitle == null) {
         trackTitle = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitle != null) {
         trackTitle.setText(title);
      }
   }

   /**
    * Clears the pending fetch, then posts the display work to the handler made with the activity,
    * so it runs on that thread whatever thread calls this.
    */
   final void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
      pendingTask = null;
      pendingItem = null;
      if (handler != null) {
         handler.post(new PlaybackStartRunnable(this, item, info));
      }
   }

   /**
    * A null URL is never new; any other URL is new unless it equals lastBadHtml.
    */
   final boolean isNewHtml(final String url) {
      return (url != null && !url.equals(lastBadHtml));
   }

   /**
    * The named file holding the shuffle and repeat modes, separate from the activity's own
    * preferences used for scroll position.
    */
   private final static String PREFERENCES_NAME = "com.selnozo.fullmp3.AudioActivity";

   /**
    * Started when the cache service connects and cancelled in onStop.
    */
   private TrackInfoTask trackInfoTask;

}
