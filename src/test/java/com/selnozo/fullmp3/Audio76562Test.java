/*
 * Covers the Audio76562 player screen under Robolectric through Host. The screen is held as a
 * plain Activity, and it is cast only where one of its fields is needed. Each test opens the
 * screen anew and drives it with taps, clicks by view id name, long-presses and menu items. It
 * then checks text, visibility, toasts, the player service, the list adapter, default sound URIs
 * and share intents. The rows are Tone A 1, Tone C 2 and Tone E 3 at indexes 0 to 2, then the live
 * stream at index 3.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen Audio76562, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio76562Test {

	private Host host;
	/**
	 * Typed as Activity because most checks go through Host; the one field the tests set is
	 * reached by a cast at its use.
	 */
	private Activity screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		screen = host.open("Audio76562");
	}

	private String text(String id) {
		// Reads the text of the view with this id name.
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	private boolean shows(String id) {
		// True only for VISIBLE.
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	private String shown() {
		// Takes a new dump on every call, so each check sees the current screen.
		return host.screen(screen);
	}

	@Test
	public void opensWithItsBackgroundItsTracksAndTheControls() {
		assertTrue(shown(), shown().contains("0. Tone A 1 — A two-second sine tone at 510 Hz.") && shown().contains("3. Live stream"));
		assertTrue(shows("play") && !shows("pause"));
		assertNotNull(((android.widget.ImageView) host.view(screen, "background_image")).getDrawable());
	}

	@Test
	public void aTappedTrackPlaysAndTheButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		assertTrue(shows("pause"));
		assertEquals("0:02", text("time_total"));
		host.click(screen, "pause");
		assertTrue(shows("play"));
		boolean blinked = false;
		// Stops at the first step where the time is INVISIBLE, checked exactly, so GONE would not
		// count as a blink; the limit is ten 100 ms steps.
		for (int i = 0; i < 10 && !blinked; i++) {
			host.settle(100);
			blinked = host.view(screen, "time_current").getVisibility() == View.INVISIBLE;
		}
		assertTrue("the time blinks while paused", blinked);
		host.click(screen, "play");
		assertTrue(host.audioService.isPlaying());
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(host.audioService.isStopped());
		assertEquals("", text("track_title"));
	}

	@Test
	public void theSeekBarSeeksWhenTheTouchEnds() throws Exception {
		host.tap(screen, 1);
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Changing the progress alone does not seek: the position stays under 1500 until the touch
		// ends, and only then does the seek to 1500 reach the service.
		listener.onProgressChanged(seekBar, 1500, true);
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1500);
		listener.onStopTrackingTouch(seekBar);
		host.settle(40);
		assertTrue(host.audioService.getPosition() >= 1500);
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() throws Exception {
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		// The dump names the shuffle indicator drawable, so the icon change is checked along with
		// the toast.
		assertTrue(shown(), shown().contains("shuffle ic_indicator_shuffle_on"));
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		// With shuffle off, the list again shows Tone A 1 as row 0, and both indicators show the
		// modes set from the menu.
		assertTrue(shown(), shown().contains("0. Tone A 1") && shown().contains("shuffle ic_indicator_shuffle_off  repeat ic_indicator_repeat_all"));
	}

	@Test
	public void aTrackBecomesTheAlarmSoundAndALiveStreamIsRefused() throws Exception {
		host.longPress(screen, 2);
		host.choose(screen, "Set as alarm sound");
		// Polls for up to one hundred 50 ms steps, about five seconds, while the alarm sound is
		// copied in the background.
		for (int i = 0; i < 100 && RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) == null; i++) {
			host.settle(50);
		}
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
		host.longPress(screen, 3);
		host.choose(screen, "Set as notification sound");
		// The live stream is refused, and the toast names the notification sound.
		assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsAFilesDetails() throws Exception {
		host.longPress(screen, 1);
		host.choose(screen, "Track info");
		// The info dialog is checked after a fixed 300 ms settle rather than polled.
		host.settle(300);
		assertTrue(shown(), shown().contains("dialog: [Track info] [Tone C 2] [Description] [A two-second sine tone at 593 Hz.]"));
	}

	@Test
	public void aStreamWhoseStatusPageFailedIsNotAskedAgain() throws Exception {
		((Audio76562) screen).lastBadHtml = "http://localhost:8000/live";
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		// With lastBadHtml set to the stream's address above, the dialog shows only the item's own
		// details.
		assertTrue(shown(), shown().contains("dialog: [Track info] [Live stream] [Description]"));
	}

	@Test
	public void sharingATrackAndTheShareAction() throws Exception {
		host.longPress(screen, 3);
		host.choose(screen, "Share");
		// A live stream's share text puts its address after the title.
		assertEquals("Listening to Live stream http://localhost:8000/live",
				shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.tap(screen, 2);
		host.menu(screen, "share");
		assertEquals("Listening to Tone E 3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOptionsMenuRefreshesGoesToTheTrackStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		host.menu(screen, "refresh");
		host.settle(300);
		// This manager exposes the stored status as getStoredStatus, and the refreshed list must
		// have been saved within the 300 ms settle.
		assertEquals(PlaylistStatus.SAVED, Audio76562_PlaylistManager.getStoredStatus(screen));
		// The count is read from the ListView's adapter, since the screen is typed as a plain
		// Activity.
		assertEquals(4, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(shown(), shown().contains("dialog: [About FullMP3]"));
	}
}
