/*
 * Drives AudioService through its start intents on Robolectric's main looper and checks the
 * broadcasts it sends, then drives SetRingtoneService the same way. setUp registers one receiver
 * that turns each broadcast into a short string and collects it in heard, then creates the service
 * and takes the instance from its binder. The helpers start and setRingtone clear heard, deliver
 * one intent, let the looper run, and return what was collected. Each assertion therefore sees
 * only the broadcasts of its own step. Playlists are built from asset tracks under FOLDER.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** AudioService bound and started by intents, and SetRingtoneService started by one. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	/**
	 * Prefix of every extra key used here; the receiver and start append STATE, NOW_PLAYING_TEXT,
	 * TRACK_INDEX or PLAYER_TYPE to it.
	 */
	private static final String EXTRA = "com.selnozo.fullmp3.extra.";
	private static final String FOLDER = "Audio63250/playlist_469913_341420_63250";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Broadcasts in arrival order, each as "ACTION_SUFFIX state text". The receiver fills it on
	 * the main looper, and each helper clears it before starting a service.
	 */
	private final List<String> heard = new ArrayList<String>();
	private AudioService service;

	@Before
	public void setUp() {
		// The host's part: Robolectric's MediaPlayer plays any source for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		IntentFilter filter = new IntentFilter();
		// The three AudioService broadcasts share one prefix; the two SetRingtoneService answers
		// are added below under their own.
		for (String b : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
			filter.addAction("com.selnozo.fullmp3.broadcast." + b);
		}
		filter.addAction("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.selnozo.fullmp3.SetRingtoneService.ERROR");
		// A broadcast carrying CATEGORY_DEFAULT matches a filter only if the filter lists that
		// category too.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// For example, action "com.selnozo.fullmp3.broadcast.STATE_CHANGED" with STATE
				// "Playing" becomes "STATE_CHANGED Playing", and an ERROR broadcast with neither
				// extra becomes just "ERROR".
				heard.add(action.substring(action.lastIndexOf('.') + 1)
						+ (intent.hasExtra(EXTRA + "STATE") ? " " + intent.getStringExtra(EXTRA + "STATE") : "")
						+ (intent.hasExtra(EXTRA + "NOW_PLAYING_TEXT") ? " " + intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT") : ""));
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// One intent serves both to build the service and to bind it.
		Intent bind = new Intent("com.selnozo.fullmp3.audio.action.START").putExtra(EXTRA + "PLAYER_TYPE", 0);
		AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
		// The tests call the instance the binder hands back, as a bound client would.
		service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
	}

	/**
	 * Each file becomes an asset track whose title and description are both "Track " plus the file
	 * name, so the now-playing text reads, e.g., "Track track1.mp3".
	 */
	private Playlist playlist(String... files) {
		String[] titles = new String[files.length];
		String[] types = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			titles[i] = "Track " + files[i];
			types[i] = "asset";
		}
		return new PlaylistExpander(FOLDER).addTracks(files, titles, titles, types).build();
	}

	/** Starts the service with the action and gives it time; returns what it broadcast. */
	private List<String> start(String action, int trackIndex, long millis) {
		heard.clear();
		// The intent goes straight to onStartCommand rather than through startService. A negative
		// trackIndex leaves TRACK_INDEX out, as for pause, next, previous and stop.
		Intent intent = new Intent(action, null, app, service.getClass());
		if (trackIndex >= 0) {
			intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
		}
		service.onStartCommand(intent, 0, 1);
		// idleFor advances the looper's clock: with one-second tracks, 100 ms keeps a track
		// playing while 1500 ms lets it end. The copy returned is unaffected by later clears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return new ArrayList<String>(heard);
	}

	@Test
	public void playsPausesMovesAndStops() {
		service.setPlaylist(playlist("track1.mp3", "track2.mp3"));
		service.notifyPlaylistChanged();
		assertEquals(List.of("STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Track track1.mp3", "STATE_CHANGED Playing"),
				start(service.getPlayAction(), 0, 100));
		assertEquals("Track track1.mp3", service.getNowPlayingText());
		assertEquals(1000, service.getDuration());

		// Pause and a later play from Paused each send only a state change, with no new
		// preparation or now-playing text.
		assertEquals(List.of("STATE_CHANGED Paused"), start(service.getPauseAction(), -1, 100));
		assertEquals(List.of("STATE_CHANGED Playing"), start(service.getPlayAction(), 0, 100));
		assertEquals(List.of("STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Track track2.mp3", "STATE_CHANGED Playing"),
				start(service.getNextAction(), -1, 100));
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		// Index 1 is the text that follows Preparing, showing the move back to the first track.
		assertEquals("NOW_PLAYING_TEXT_CHANGED Track track1.mp3", start(service.getPreviousAction(), -1, 100).get(1));
		assertEquals(List.of("STATE_CHANGED Stopped"), start(service.getStopAction(), -1, 100));
		// Once stopped, the service reports a position of -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void theEndOfTheLastTrackStopsOrGoesBackToTheFirst() {
		service.setPlaylist(playlist("track1.mp3", "track2.mp3"));
		// With no repeat mode set, the last track (index 1) ends within 1500 ms and the final
		// broadcast is Stopped.
		assertEquals("STATE_CHANGED Stopped", lastOf(start(service.getPlayAction(), 1, 1500)));

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		List<String> heard = start(service.getPlayAction(), 1, 1500);
		// The last broadcast is Playing, so the one before it names the track prepared after the
		// end: with ALL_TRACKS, index 1 wraps to index 0.
		assertEquals("NOW_PLAYING_TEXT_CHANGED Track track1.mp3", heard.get(heard.size() - 2));
		assertEquals(0, service.getPlaylist().getCurrentIndex());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		heard = start(service.getPlayAction(), 1, 1500);
		// ONE_TRACK prepares the same track (index 1) again.
		assertEquals("NOW_PLAYING_TEXT_CHANGED Track track2.mp3", heard.get(heard.size() - 2));
	}

	@Test
	public void aTrackThatCannotBeOpenedIsAnError() {
		service.setPlaylist(playlist("missing.mp3"));
		// The player cannot open this file, so the error broadcast comes last, with a Stopped
		// state among the earlier ones.
		List<String> heard = start(service.getPlayAction(), 0, 100);
		assertEquals("ERROR", lastOf(heard));
		assertTrue(heard.contains("STATE_CHANGED Stopped"));
		assertTrue(service.isStopped());
	}

	private static String lastOf(List<String> list) {
		return list.get(list.size() - 1);
	}

	/** Starts SetRingtoneService with the track and waits for its answer. */
	private String setRingtone(String file, int type) throws Exception {
		heard.clear();
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_ITEM", new AudioItem(file, "Ring", "", "asset"))
				.putExtra("com.selnozo.fullmp3.SetRingtoneService.AUDIO_FOLDER", FOLDER)
				.putExtra("com.selnozo.fullmp3.SetRingtoneService.RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
		// Polls up to 500 times, 10 ms apart (about five seconds), and idles the looper so a
		// broadcast posted from other threads is delivered. If none arrives, get(0) throws.
		for (int i = 0; i < 500 && heard.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard.get(0);
	}

	@Test
	public void setsATrackAsTheDefaultRingtone() throws Exception {
		assertEquals("RINGTONE_SET", setRingtone("track2.mp3", RingtoneManager.TYPE_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		// The default ringtone URI must open to exactly the asset's bytes, so the whole file was
		// copied.
		try (InputStream asset = app.getAssets().open(FOLDER + "/track2.mp3");
				InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
			assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
		}

		// A track that cannot be opened answers ERROR, here with the alarm type.
		assertEquals("ERROR", setRingtone("missing.mp3", RingtoneManager.TYPE_ALARM));
	}
}
