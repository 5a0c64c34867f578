package com.selnozo.fullmp3;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist a screen hands it, with MediaPlayer: an asset track from the app's assets,
 * a track in the cache from its file, any other from its URI. Screens bind to it with
 * com.selnozo.fullmp3.audio.action.START and start it with the actions its getters return.
 * It broadcasts STATE_CHANGED, POSITION_CHANGED (every second while playing),
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "com.selnozo.fullmp3.audio.action.";
	private static final String BROADCAST = "com.selnozo.fullmp3.broadcast.";
	private static final String EXTRA = "com.selnozo.fullmp3.extra.";

	/**
	 * Position ticks are posted to the looper of the thread that created the service.
	 */
	private final Handler handler = new Handler();
	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			// The tick reposts itself only while Playing, so pausing, stopping or failing ends the
			// one-second loop.
			if (state == PlayerState.Playing) {
				broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
				handler.postDelayed(this, 1000);
			}
		}
	};

	private MediaPlayer player;
	private boolean prepared;
	private boolean streaming;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private PlayerType playerType = PlayerType.STREAM;
	private boolean autoResume = true;

	@Override
	public IBinder onBind(Intent intent) {
		// PLAYER_TYPE must be a PlayerType ordinal; without the extra, the previous type is kept.
		playerType = PlayerType.values()[intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal())];
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			playerType = PlayerType.values()[intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal())];
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				// Without TRACK_INDEX this is -1, which plays the current track.
				play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
			} else if (getPauseAction().equals(action)) {
				// A pause that arrives during Preparing or Stopped is ignored.
				if (state == PlayerState.Playing) {
					player.pause();
					setState(PlayerState.Paused);
				}
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getNextAction().equals(action)) {
				// The new track is played only when the playlist actually moves; otherwise
				// playback is left as it is.
				if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
					playCurrent();
				}
			} else if (getPreviousAction().equals(action)) {
				if (playlist != null && playlist.size() > 0) {
					playlist.previous();
					playCurrent();
				}
			}
			// This is reset after every command, so setAutoResume(false) affects only the command
			// that follows it.
			autoResume = true;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	/** The playlist itself, which screens change in place. */
	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** After setPlaylist: the track being played stays current in the new playlist. */
	public void notifyPlaylistChanged() {
		// When the track is not in the new playlist, the playlist's own current index stays.
		if (playlist != null && currentItem != null) {
			int index = playlist.indexOfUri(currentItem.getUri());
			if (index >= 0) {
				playlist.setCurrentIndex(index);
			}
		}
	}

	/**
	 * Whether the next PLAY of the paused track goes on where it was paused; false makes it start
	 * over. It holds for the next action only.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** True until a track has been played. */
	public boolean isIdle() {
		return currentItem == null;
	}

	/** True when the track is playing from the network rather than from a file. */
	public boolean isStreaming() {
		return streaming;
	}

	/** True when a track is prepared, so its position and duration are known. */
	public boolean hasTrack() {
		return prepared;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return currentItem == null ? "" : currentItem.getTitle();
	}

	/** In milliseconds; -1 without a prepared track. */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** In milliseconds; -1 without a prepared track. */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
	}

	public RepeatMode getRepeatMode() {
		return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/** The track at index, or the current one for -1; the paused track goes on when autoResume. */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (index < 0) {
			// A negative index means the current track, or track 0 when the playlist has no
			// current index.
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		// Resuming needs all three conditions: Paused, autoResume, and the same item; anything
		// else restarts the track from the beginning.
		if (state == PlayerState.Paused && autoResume && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			player.start();
			setState(PlayerState.Playing);
			return;
		}
		playlist.setCurrentIndex(index);
		playCurrent();
	}

	private void playCurrent() {
		// Releasing first clears prepared, so getPosition and getDuration return -1 while the next
		// track prepares.
		release();
		currentItem = playlist.getCurrentItem();
		if (currentItem == null) {
			setState(PlayerState.Stopped);
			return;
		}
		// Receivers get TRACK_CHANGED before the Preparing state and the new now-playing text.
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		setState(PlayerState.Preparing);
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			String uri = currentItem.getUri();
			File cached = new File(new AudioCacheMap().createItemPath(uri));
			// Only the URI branch below sets streaming; asset and cached tracks count as files.
			streaming = false;
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				// With folder "music" and URI "a.mp3", this opens "music/a.mp3"; a null or empty
				// folder uses the URI alone.
				AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
				fd.close();
			} else if (cached.exists()) {
				player.setDataSource(cached.getPath());
			} else {
				streaming = true;
				player.setDataSource(this, Uri.parse(uri));
			}
			// The state stays Preparing until onPrepared starts playback.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail(currentItem.getTitle() + ": " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set before setState(Playing), so the first position tick reads a real
		// position.
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
	}

	/** At the end of a track: the next one as the repeat mode says, or stop. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
			playCurrent();
		} else {
			// stop also calls stopSelf, unlike fail.
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail(getNowPlayingText() + ": " + what + ", " + extra);
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	/**
	 * The service keeps running after a failure, so a screen can still send PLAY.
	 */
	private void fail(String message) {
		release();
		setState(PlayerState.Stopped);
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
	}

	private void stop() {
		release();
		setState(PlayerState.Stopped);
		// The service ends only once no screen is bound to it.
		stopSelf();
	}

	private void release() {
		// No tick is left pending for a player that is about to be released.
		handler.removeCallbacks(positionUpdater);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType.ordinal()));
		if (newState == PlayerState.Playing) {
			// Removing before posting keeps a repeated Playing state from starting a second
			// one-second loop.
			handler.removeCallbacks(positionUpdater);
			handler.post(positionUpdater);
		}
	}

	private void broadcast(Intent intent) {
		// An intent matches a filter only if the filter lists all of the intent's categories, so
		// receivers must declare DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
