/*
 * Exercises the Audio64571 player screen under Robolectric, one freshly opened screen per test
 * from the @Before method. The tests act through Host by tapping rows, clicking views by id name,
 * long-pressing rows and choosing menu items. They check view text, visibility and colour, toasts,
 * dialogs, started intents, the player service and fields of the screen such as metadataTask. The
 * list holds Tone A 1, Tone C 2 and Tone E 3 at indexes 0 to 2, followed by the live stream at
 * index 3.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screen Audio64571, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio64571Test {

	private Host host;
	private Audio64571 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		// The cast holds because the launcher entry named Audio64571 opens this class, which gives
		// the tests direct access to fields such as playlist, showingTrackInfo and metadataTask.
		screen = (Audio64571) host.open("Audio64571");
	}

	private String text(String id) {
		// Finds the view by its id name and reads its text as a String.
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	private boolean shows(String id) {
		// Treats both INVISIBLE and GONE as not shown.
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithItsBackgroundItsTracksAndTheControls() {
		assertTrue(host.screen(screen).contains("2. Tone E 3 — A two-second sine tone at 709 Hz."));
		// Four rows: the three tones and the live stream.
		assertEquals(4, screen.getListAdapter().getCount());
		assertEquals(R.drawable.audio64571_background_image,
				shadowOf(((ImageView) host.view(screen, "background_image")).getDrawable()).getCreatedFromResId());
		// The title colour is compared as a full ARGB int, with alpha included.
		assertEquals(0xffbebebe, ((TextView) host.view(screen, "track_title")).getCurrentTextColor());
		assertTrue(shows("play") && !shows("pause"));
	}

	@Test
	public void aTappedTrackPlaysAndTheButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 1);
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "pause");
		assertTrue(shows("play"));
		// Polls for at most ten 100 ms steps, about a second, and stops as soon as the blinking
		// time is hidden.
		for (int i = 0; i < 10 && shows("time_current"); i++) {
			host.settle(100);
		}
		assertFalse("the time blinks while paused", shows("time_current"));
		host.click(screen, "play");
		// Resuming brings back Pause and makes the time visible again.
		assertTrue(shows("pause") && shows("time_current"));
		host.click(screen, "next");
		assertEquals("Tone E 3", text("track_title"));
		// The first prev goes from Tone E 3 at index 2 back to index 1, and the second goes to
		// Tone A 1.
		host.click(screen, "prev");
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(host.audioService.isStopped());
		assertEquals("", text("track_title"));
	}

	@Test
	public void theSeekBarSeeksOnlyWhileThisPlaylistPlays() throws Exception {
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// The bar stays disabled until a track of this screen's playlist is playing.
		assertFalse(seekBar.isEnabled());
		host.tap(screen, 0);
		host.settle(1100);
		// After 1100 ms of the two-second Tone A 1, the two fields read 0:01 and 0:02.
		assertEquals("0:01 / 0:02", text("time_current") + " / " + text("time_total"));
		// The listener is called directly with fromUser true as if dragged; progress 100 shows
		// 0:00 at once, and the service position follows after the settle.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
		assertEquals("0:00", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1000);
	}

	@Test
	public void shuffleAndRepeatFromTheBoxesAndTheMenu() throws Exception {
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		// The screen's getters report the same modes as its playlist.
		assertEquals(PlaylistMode.SEQUENTIAL, screen.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.getRepeatMode());
		// The dump names the indicator drawables, separated by two spaces, so the icons are
		// checked along with the modes.
		assertTrue(host.screen(screen).contains("shuffle ic_indicator_shuffle_off  repeat ic_indicator_repeat_all"));
	}

	@Test
	public void trackInfoOpensAndItsButtonClosesIt() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen).contains("dialog: [Track info] [Tone A 1] [Description] [A two-second sine tone at 490 Hz.]"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The dialog closes through the main looper, so a short settle runs before the flag is
		// read.
		host.settle(20);
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void cancellingTheProgressOfAStreamsTrackInfoStopsTheFetch() throws Exception {
		// Track info for the stream at index 3 starts a metadata fetch behind a cancellable
		// progress dialog.
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		assertNotNull(screen.metadataTask);
		ShadowDialog.getLatestDialog().cancel();
		host.settle(20);
		// Cancelling that dialog must clear both the task and gettingTrackInfo, so that a later
		// request starts a new fetch.
		assertTrue(screen.metadataTask == null && screen.gettingTrackInfo == null);
	}

	@Test
	public void longPressSetsSoundsRefusesALiveStreamAndShares() throws Exception {
		assertEquals("Live stream: [Track info] [Set as ringtone] [Set as notification sound] [Set as alarm sound] [Share]",
				host.longPress(screen, 3));
		host.choose(screen, "Set as ringtone");
		// The refusal toast names the kind of sound chosen.
		assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		host.longPress(screen, 2);
		host.choose(screen, "Set as notification sound");
		// Copying the track out runs in the background, so this polls for up to thirty 100 ms
		// steps, about three seconds.
		for (int i = 0; i < 30 && RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) == null; i++) {
			host.settle(100);
		}
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		host.longPress(screen, 1);
		host.choose(screen, "Share");
		assertEquals("Listening to Tone C 2", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOptionsMenuSharesRefreshesFindsStopsAndShowsAbout() throws Exception {
		host.tap(screen, 2);
		host.menu(screen, "share");
		assertEquals("Listening to Tone E 3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.menu(screen, "refresh");
		// Unlike the other screens, this refresh is checked at once without waiting: the status
		// must already read SAVED.
		assertEquals(PlaylistStatus.SAVED, Audio64571_PlaylistManager.readStatus(screen));
		// The refreshed list must match what the service is playing.
		assertTrue(screen.playlist.isSameAs(host.audioService.getPlaylist()));
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
