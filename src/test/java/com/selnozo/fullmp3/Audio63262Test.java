/*
 * Tests the second screen end to end under Robolectric, opening it fresh for each test and driving
 * it through a Host. This screen exposes its playlist and lastBadHtml fields, which the tests read
 * or set directly to check the player's list and to skip a stream status request. Shown times
 * follow TimeFormatter, which truncates to whole seconds, and stored modes are read back from the
 * shared "com.selnozo.fullmp3.AudioActivity" preferences. Several asserts join two values into one
 * string so that a single equality checks both.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The second screen, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio63262Test {

	private Host host;
	/**
	 * Typed as Audio63262 so the tests can reach playlist and lastBadHtml.
	 */
	private Audio63262 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		screen = (Audio63262) host.open("Audio63262");
	}

	private String text(String id) { return ((TextView) host.view(screen, id)).getText().toString(); }

	/**
	 * INVISIBLE, as while the paused time blinks, reads as not shown.
	 */
	private boolean shows(String id) { return host.view(screen, id).getVisibility() == View.VISIBLE; }

	/**
	 * Reads a stored mode by key; "" for a missing key, so an unset mode fails the checks.
	 */
	private String prefs(String key) { return screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", 0).getString(key, ""); }

	@Test
	public void opensWithItsBackgroundTracksAndControls() {
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("0. Tone A 1 — A two-second sine tone at 450 Hz."));
		assertTrue(shown, shown.contains("3. Live stream"));
		assertNotNull(((ImageView) host.view(screen, "background_image")).getDrawable());
		assertTrue(shows("play") && !shows("pause"));
		// This screen draws its track title in its own red.
		assertEquals(0xFFFA0008, ((TextView) host.view(screen, "track_title")).getCurrentTextColor());
	}

	@Test
	public void aTappedTrackPlaysAndTheButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 0);
		assertTrue(text("track_title").equals("Tone A 1") && shows("pause"));
		host.click(screen, "pause");
		assertTrue(shows("play"));
		boolean blinked = false;
		// blinked is updated after each 100 ms settle and tested before the next, so the loop
		// stops at the first hidden frame or after about one second.
		for (int i = 0; i < 10 && !blinked; i++, blinked = !shows("time_current")) host.settle(100);
		assertTrue("the time blinks while paused", blinked);
		// Resuming must show the time again as well as play.
		host.click(screen, "play");
		assertTrue(host.audioService.isPlaying() && shows("time_current"));
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(host.audioService.isStopped() && text("track_title").isEmpty());
	}

	@Test
	public void theSeekBarAndTimesFollowPlaybackAndSeek() throws Exception {
		host.tap(screen, 1);
		// Row 1's total of 2000 ms formats as "0:02"; 1100 ms later the time reads "0:01".
		assertEquals("0:02", text("time_total"));
		host.settle(1100);
		assertEquals("0:01", text("time_current"));
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// A drag to 200 ms gives 200/1000 = 0 s, "0:00"; a position under 1000 then shows the seek
		// went back from about 1100 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
		assertEquals("0:00", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1000);
	}

	@Test
	public void theShuffleAndRepeatBoxesAndMenuItemsSetTheModes() throws Exception {
		host.click(screen, "indicator_repeat_box");
		// One click from OFF gives ONE_TRACK, with its toast.
		assertEquals("Repeating the current song ONE_TRACK", ShadowToast.getTextOfLatestToast() + " " + prefs("REPEAT_MODE"));
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on SHUFFLE", ShadowToast.getTextOfLatestToast() + " " + prefs("PLAYLIST_MODE"));
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		assertEquals("SEQUENTIAL ALL_TRACKS", prefs("PLAYLIST_MODE") + " " + prefs("REPEAT_MODE"));
		// The playlist the screen holds must carry the repeat mode the menu set.
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
	}

	@Test
	public void trackInfoListsTheRowsItemsAndShowsATracksDetails() throws Exception {
		// An asset row offers five items, in this order, after its title.
		assertEquals("Tone E 3: [Track info] [Set as ringtone] [Set as notification sound] [Set as alarm sound] [Share]",
				host.longPress(screen, 2));
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [Track info] [Tone E 3] [Description]"));
	}

	@Test
	public void aStreamWhoseStatusFailedBeforeShowsItsOwnDetails() throws Exception {
		// Not asked again: its own title and description show with no stream status.
		screen.lastBadHtml = "http://localhost:8000/live";
		// No wait follows the choice: without a status request the dialog is up at once.
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [Track info] [Live stream] [Description]"));
	}

	@Test
	public void aTrackBecomesTheNotificationSoundButALiveStreamIsRefused() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Set as notification sound");
		// Polls up to 50 times 100 ms, about five seconds, for the service to set the notification
		// default.
		for (int i = 0; i < 50 && RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) == null; i++) host.settle(100);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		host.longPress(screen, 3);
		host.choose(screen, "Set as alarm sound");
		// The refusal names the sound type chosen.
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAStreamAddsItsUri() throws Exception {
		host.longPress(screen, 3);
		host.choose(screen, "Share");
		Intent sent = shadowOf(host.app).getNextStartedActivity();
		// For a stream the shared text ends with the stream's uri after its title.
		assertEquals(Intent.ACTION_SEND + " Listening to Live stream http://localhost:8000/live",
				sent.getAction() + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOptionsMenuSharesRefreshesStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		host.menu(screen, "share");
		assertEquals("Listening to Tone A 1", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Keeps the old list so the loop can wait, up to about five seconds, for a different
		// object to replace it.
		Playlist before = screen.playlist;
		host.menu(screen, "refresh");
		for (int i = 0; i < 50 && screen.playlist == before; i++) host.settle(100);
		// The expanded list replaces the service's list and keeps the track playing.
		assertEquals(4, screen.playlist.size());
		assertTrue(screen.playlist == host.audioService.getPlaylist() && host.audioService.isPlaying());
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
