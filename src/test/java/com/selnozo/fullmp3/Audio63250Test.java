/*
 * Tests the first screen end to end under Robolectric: each test opens it fresh through a Host,
 * drives it with taps, clicks, long presses and menu items, and checks views, toasts, stored
 * preferences, the audio service and the playlist manager. Shown times follow TimeFormatter, which
 * truncates to whole seconds, so a two-second tone reads "0:02" and 1100 ms in reads "0:01". Work
 * done on the services' own threads is awaited with host.waitFor or host.settle before asserting.
 * Repeat and playlist modes are read back by name from the "com.selnozo.fullmp3.AudioActivity"
 * preferences.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first screen, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio63250Test {

	/**
	 * Built anew for every test in open(), together with the screen it launches.
	 */
	private Host host;
	private Activity screen;

	/**
	 * Runs before each test, so every test starts from a newly opened screen reached by its
	 * launcher name.
	 */
	@Before
	public void open() throws Exception {
		host = new Host();
		screen = host.open("Audio63250");
	}

	/**
	 * Looks a TextView up by its resource id name, e.g. text("track_title").
	 */
	private String text(String id) {
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	/**
	 * Only VISIBLE counts; the blink check below looks for INVISIBLE directly.
	 */
	private boolean shows(String id) {
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	/**
	 * The list holds the four items of the screen's arrays, numbered from 0 with title and
	 * description; before anything plays only play is shown.
	 */
	@Test
	public void opensWithTheTracksOfItsArraysAndTheControls() {
		String screenText = host.screen(screen);
		assertTrue(screenText, screenText.contains("0. Tone A 1 — A two-second sine tone at 440 Hz."));
		assertTrue(screenText, screenText.contains("3. Live stream"));
		assertEquals(4, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(shows("play"));
		assertFalse(shows("pause"));
		assertNotNull(((android.widget.ImageView) host.view(screen, "background_image")).getDrawable());
	}

	@Test
	public void aTappedTrackPlaysAndTheControlsFollowThePlayer() throws Exception {
		// Row 0 starts Tone A 1; its total of 2000 ms formats as 2000/1000 = 2 s, "0:02".
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		assertTrue(shows("pause"));
		assertEquals("0:02", text("time_total"));
		// After 1100 ms the position truncates to 1 s, "0:01".
		host.settle(1100);
		assertEquals("0:01", text("time_current"));

		host.click(screen, "pause");
		assertTrue(shows("play"));
		boolean blinked = false;
		// Polls at most 10 times, 100 ms apart, so the time must go INVISIBLE within about one
		// second of pausing.
		for (int i = 0; i < 10 && !blinked; i++) {
			host.settle(100);
			blinked = host.view(screen, "time_current").getVisibility() == View.INVISIBLE;
		}
		assertTrue("the time blinks while paused", blinked);

		// Next from row 0 lands on row 1; stop then empties the title and shows play again.
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(shows("play"));
		assertEquals("", text("track_title"));
	}

	/**
	 * Pauses at about one second, then a refresh builds a new copy of the playlist; play must
	 * carry on at "0:01" instead of starting the track over.
	 */
	@Test
	public void aPausedTrackGoesOnInANewCopyOfThePlaylist() throws Exception {
		host.tap(screen, 0);
		host.settle(1100);
		host.click(screen, "pause");
		host.menu(screen, "refresh");
		assertTrue(host.waitFor(() -> Audio63250_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED));
		host.click(screen, "play");
		assertTrue(host.audioService.isPlaying());
		assertEquals("0:01", text("time_current"));
	}

	@Test
	public void itsCacheMapIsKeptFromTheFirstRun() throws Exception {
		// Destroying the cache service must leave its map in the app's files under the screen's
		// own name.
		host.cacheService.onDestroy();
		host.settle(100);
		assertTrue(screen.getFileStreamPath("Audio63250_cache.dat").exists());
		// A second service asked for that file must adopt it as its cache file.
		AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		next.requestFile("Audio63250_cache.dat");
		assertTrue(host.waitFor(() -> next.cacheFileName.equals("Audio63250_cache.dat")));
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		host.tap(screen, 1);
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// A drag to 1500 ms (fromUser true) shows 1500/1000 = 1 s, "0:01", at once; 40 ms later
		// the service must have seeked to 1500 or beyond.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		assertEquals("0:01", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() >= 1500);
	}

	@Test
	public void shuffleTogglesAndRepeatCyclesWithToastsAndIsKept() throws Exception {
		// From OFF, three clicks cycle ONE_TRACK, ALL_TRACKS and back to OFF, each with its toast
		// and stored value.
		String[] toasts = { "Repeating the current song", "Repeating all songs", "Repeat is off" };
		String[] modes = { "ONE_TRACK", "ALL_TRACKS", "OFF" };
		for (int i = 0; i < 3; i++) {
			host.click(screen, "indicator_repeat_box");
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE)
					.getString("REPEAT_MODE", ""));
		}
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		// The menu items set a mode directly instead of stepping through the cycle.
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		// The mode comes from the service when it holds a playlist, otherwise from the stored
		// PLAYLIST_MODE.
		assertEquals(PlaylistMode.SEQUENTIAL, host.audioService.getPlaylist() == null
				? PlaylistMode.valueOf(screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", 0).getString("PLAYLIST_MODE", ""))
				: host.audioService.getPlaylistMode());
		assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", 0).getString("REPEAT_MODE", ""));
	}

	@Test
	public void aTrackBecomesTheAlarmSoundThroughTheService() throws Exception {
		// The alarm choice runs through SetRingtoneService on its worker thread, so the test waits
		// for the new TYPE_ALARM default.
		host.longPress(screen, 1);
		host.choose(screen, "Set as alarm sound");
		assertTrue(host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null));
	}

	@Test
	public void ringtonesAreRefusedForALiveStreamWithoutAPhoneOrStorage() throws Exception {
		// Row 3 is the live stream, refused with a toast before any service is started.
		host.longPress(screen, 3);
		host.choose(screen, "Set as ringtone");
		assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());

		shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// Without a phone type the long-press menu text, items in brackets, must not list the
		// ringtone item.
		assertFalse(host.longPress(screen, 0).contains("[Set as ringtone]"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Chooses from row 0's menu still open; with storage removed the choice ends in a toast.
		host.choose(screen, "Set as notification sound");
		assertEquals("Cannot set the notification sound: no external storage.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTracksDetails() throws Exception {
		host.longPress(screen, 2);
		host.choose(screen, "Track info");
		host.waitFor(() -> host.screen(screen).contains("dialog: [Track info]"));
		String shown = host.screen(screen);
		// The dialog text lists the title, a Description label and the track's description.
		assertTrue(shown, shown.contains("dialog: [Track info] [Tone E 3] [Description] [A two-second sine tone at 659 Hz.]"));
	}

	@Test
	public void sharingSendsTheListeningToText() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Share");
		// The share starts an ACTION_SEND activity whose text is "Listening to " and the track
		// title.
		Intent sent = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Tone A 1", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOptionsMenuRefreshesStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		host.menu(screen, "refresh");
		// A refresh while playing must reach SAVED with all four items.
		assertTrue(host.waitFor(() -> Audio63250_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED));
		assertEquals(4, Audio63250_PlaylistManager.getCurrentPlaylist().size());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
