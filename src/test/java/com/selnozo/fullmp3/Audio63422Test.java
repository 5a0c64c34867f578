/*
 * Tests the screen Audio63422 end to end under Robolectric, opening it fresh for each test through
 * a Host. Its playlist manager has finished by the time the screen opens, so status SAVED and the
 * list size are checked without waiting, both after opening and after a refresh. The screen
 * exposes playlist and metadataTask, which the tests read to check the repeat mode and that no
 * metadata task is left held after track info. A stream's failed status page is set up by calling
 * PlayerCallback.onError, as the screen's player would.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

/** The screen Audio63422, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio63422Test {

	private Host host;
	/**
	 * Typed as Audio63422 so the tests can read playlist and metadataTask.
	 */
	private Audio63422 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		screen = (Audio63422) host.open("Audio63422");
	}

	private String text(String id) {
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	private boolean shows(String id) {
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	/**
	 * SAVED right after opening, with no wait, shows the manager's work is done by then.
	 */
	@Test
	public void opensWithTheTracksItsManagerExpandedAndTheControls() {
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("0. Tone A 1 — A two-second sine tone at 460 Hz."));
		assertTrue(shown, shown.contains("3. Live stream"));
		assertEquals(PlaylistStatus.SAVED, Audio63422_PlaylistManager.getStatus(screen));
		assertNotNull(((ImageView) host.view(screen, "background_image")).getDrawable());
		assertTrue(shows("play"));
		assertFalse(shows("pause"));
	}

	@Test
	public void aTappedTrackPlaysAndTheButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		assertTrue(shows("pause"));
		// Row 0's 2000 ms total formats as "0:02".
		assertEquals("0:02", text("time_total"));
		host.click(screen, "pause");
		assertTrue(shows("play"));
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(host.audioService.isStopped());
		assertEquals("", text("track_title"));
		// After a stop, play starts playback again.
		host.click(screen, "play");
		assertTrue(host.audioService.isPlaying());
	}

	@Test
	public void theSeekBarAndTimesFollowPlaybackAndSeek() throws Exception {
		host.tap(screen, 1);
		host.settle(1100);
		assertEquals("0:01", text("time_current"));
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// A drag to 1800 ms must bring the service's position to 1800 or beyond within 40 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1800, true);
		host.settle(40);
		assertTrue(host.audioService.getPosition() >= 1800);
	}

	@Test
	public void theShuffleAndRepeatBoxesAndMenuItemsAreKept() throws Exception {
		// One click from OFF gives ONE_TRACK, then one on shuffle turns it on.
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		assertEquals("SEQUENTIAL", screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYLIST_MODE", ""));
		// The repeat mode set from the menu must reach the playlist the screen holds, not only the
		// preferences.
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
	}

	@Test
	public void aLongPressSetsSoundsRefusesTheStreamAndShares() throws Exception {
		host.longPress(screen, 3);
		host.choose(screen, "Set as ringtone");
		assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		host.longPress(screen, 2);
		host.choose(screen, "Set as notification sound");
		// Polls up to 50 times 100 ms, about five seconds, for the service to set the notification
		// default.
		for (int i = 0; i < 50 && RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) == null; i++) {
			host.settle(100);
		}
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		// Chooses again from row 2's menu, so the shared title is that row's.
		host.choose(screen, "Share");
		assertEquals("Listening to Tone E 3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoShowsAnAssetsDetails() throws Exception {
		host.longPress(screen, 2);
		host.choose(screen, "Track info");
		host.settle(300);
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("dialog: [Track info] [Tone E 3] [Description] [A two-second sine tone at 679 Hz.]"));
		// Once the dialog is up the screen must hold no metadata task.
		assertNull(screen.metadataTask);
	}

	@Test
	public void aStreamWhoseStatusPageFailedShowsItsInfoWithoutAskingAgain() throws Exception {
		AudioItem stream = screen.playlist.getItem(3);
		// Reports an error with code -1 for the stream's uri through the same callback type the
		// player uses.
		new PlayerCallback(screen, stream).onError(stream.getUri(), -1);
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("dialog: [Track info] [Live stream] [Description]"));
		// Track info for the stream must open at once and leave no metadata task started.
		assertNull(screen.metadataTask);
	}

	@Test
	public void theOptionsMenuSharesRefreshesStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		host.menu(screen, "share");
		assertEquals("Listening to Tone A 1", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.menu(screen, "refresh");
		// Checked with no wait: the refresh has finished by the time the menu call returns.
		assertEquals(PlaylistStatus.SAVED, Audio63422_PlaylistManager.getStatus(screen));
		assertEquals(4, Audio63422_PlaylistManager.getCurrentPlaylist().size());
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
