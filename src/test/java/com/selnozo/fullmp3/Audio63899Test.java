/*
 * Checks the Audio63899 player screen end to end under Robolectric. Each test gets a freshly
 * opened screen from the @Before method and drives it through the shared Host: it taps rows,
 * clicks views by their id name, long-presses rows and picks menu items. It then reads the outcome
 * from view text and visibility, toasts, started intents and the screen's own playlist. The
 * assertions rely on the list order: Tone A 1, Tone C 2 and Tone E 3 at indexes 0 to 2, and a live
 * stream at index 3.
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

/** Screen Audio63899, opened from its launcher entry; its playlist comes from its manager. */
@RunWith(RobolectricTestRunner.class)
public class Audio63899Test {

	private Host host;
	private Audio63899 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		// The cast holds because the launcher entry named Audio63899 opens this activity class,
		// which lets the tests read fields such as playlist and lastBadHtml directly.
		screen = (Audio63899) host.open("Audio63899");
	}

	private String text(String id) {
		// Looks the view up by its resource id name, so a renamed id or a view that is not a
		// TextView fails here rather than in the assertion.
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	private boolean shows(String id) {
		// Only VISIBLE counts as shown, so both INVISIBLE and GONE read as hidden.
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithTheExpandedPlaylistOfItsArraysAndTheControls() {
		// The text dump of the screen is also passed as the assertion message, so a failure prints
		// what was actually on screen.
		String shown = host.screen(screen);
		// Rows are numbered from 0 and join the title and description with an em dash; a row
		// without a description, like the stream at 3, shows only its title.
		assertTrue(shown, shown.contains("0. Tone A 1 — A two-second sine tone at 480 Hz."));
		assertTrue(shown, shown.contains("3. Live stream"));
		assertTrue(shows("play") && !shows("pause"));
		assertNotNull(((ImageView) host.view(screen, "background_image")).getDrawable());
	}

	@Test
	public void aTappedTrackPlaysAndTheButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		// While playing, Pause replaces Play, which is why the opening test expects the reverse.
		assertTrue(shows("pause"));
		host.click(screen, "pause");
		assertTrue(shows("play"));
		// waitFor polls, because the blink hides the time only on a later tick after the pause.
		assertTrue("the time blinks while paused", host.waitFor(() -> !shows("time_current")));
		// From index 0, next moves to Tone C 2 at index 1 and prev returns to index 0.
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(shows("play"));
		// Stop clears the title, and a later Play starts again from Tone A 1.
		assertEquals("", text("track_title"));
		host.click(screen, "play");
		assertEquals("Tone A 1", text("track_title"));
	}

	@Test
	public void theSeekBarAndTimesFollowPlaybackAndSeek() throws Exception {
		host.tap(screen, 2);
		// Tone E 3 lasts two seconds, so the total reads 0:02, and after 1100 ms of playback the
		// current time reads 0:01.
		assertEquals("0:02", text("time_total"));
		host.settle(1100);
		assertEquals("0:01", text("time_current"));
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// Calling the listener directly with fromUser true stands in for a drag; a progress of 300
		// reads 0:00 at once, and after the seek reaches the service the position is back under
		// 1000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
		assertEquals("0:00", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1000);
	}

	@Test
	public void theBoxesAndMenuItemsSetShuffleAndRepeat() throws Exception {
		// Each box press toasts the mode it switched to, and the first repeat press selects the
		// current song.
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		// The menu items set a named mode outright, while the boxes step to the next one.
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		assertEquals(PlaylistMode.SEQUENTIAL, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
	}

	@Test
	public void theContextMenuSetsSoundsRefusesALiveStreamAndShares() throws Exception {
		// longPress returns the row title followed by its context items in brackets.
		assertEquals("Tone C 2: [Track info] [Set as ringtone] [Set as notification sound] [Set as alarm sound] [Share]",
				host.longPress(screen, 1));
		host.choose(screen, "Set as notification sound");
		// Setting a sound finishes in the background, so the test waits for the default
		// notification URI to appear.
		assertTrue(host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION) != null));
		host.longPress(screen, 3);
		host.choose(screen, "Set as alarm sound");
		// A live stream is refused with a toast that names the kind of sound asked for.
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		host.longPress(screen, 2);
		host.choose(screen, "Share");
		assertEquals("Listening to Tone E 3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void trackInfoShowsATracksDetails() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Track info");
		// The track info dialog can appear after a delay, so the check is polled, and the message
		// shows the dump if it never appears.
		assertTrue(host.screen(screen), host.waitFor(() -> host.screen(screen).contains("dialog: [Track info] [Tone A 1] [Description]")));
	}

	@Test
	public void aLiveStreamWhoseStatusPageFailedShowsItsOwnDetailsWithoutAskingAgain() throws Exception {
		// Setting lastBadHtml to the stream's address marks its status page as failed, so the info
		// dialog is built from the item's own description without a new lookup.
		screen.lastBadHtml = "http://localhost:8000/live";
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [Track info] [Live stream] [Description] [A live radio"));
	}

	@Test
	public void theOptionsMenuRefreshesSharesGoesToTheTrackStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		// Refresh replaces the Playlist object, so the old reference is kept to detect the swap by
		// identity.
		Playlist opened = screen.playlist;
		host.menu(screen, "refresh");
		// Both conditions must hold together, because the screen swaps in the new list before the
		// manager has finished saving it.
		assertTrue(host.waitFor(() -> screen.playlist != opened
				&& Audio63899_PlaylistManager.readStatus(screen) == PlaylistStatus.SAVED));
		assertEquals(4, screen.playlist.size());
		assertTrue("the new list goes on playing", screen.isPlayingPlaylist());
		host.menu(screen, "share");
		assertEquals("Listening to Tone A 1", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
