/*
 * Tests the Audio64572 player screen under Robolectric, opening it anew through Host for every
 * test. The tests drive the screen by taps, clicks on views named by id, long-presses, context
 * choices and options menu items. They check the result through view state, toasts, the player
 * service and started share intents. One test feeds a track listener directly with stream status
 * to see how it reaches the info dialog. Rows run Tone A 1, Tone C 2 and Tone E 3 at indexes 0 to
 * 2, then the live stream at index 3.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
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

/** Screen Audio64572, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio64572Test {

	private Host host;
	private Audio64572 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		// The cast holds because the launcher entry of that name opens this class, which the tests
		// need to reach playlist and removeDialog.
		screen = (Audio64572) host.open("Audio64572");
	}

	private String text(String id) {
		return ((TextView) host.view(screen, id)).getText().toString();
	}
	private boolean shows(String id) {
		// Returns false for both INVISIBLE and GONE.
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithItsBackgroundTracksAndControls() {
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("0. Tone A 1 — A two-second sine tone at 500 Hz.") && shown.contains("3. Live stream"));
		ImageView background = (ImageView) host.view(screen, "background_image");
		// Checks the exact drawable resource, not just that an image is set.
		assertEquals(R.drawable.audio64572_background_image, shadowOf(background.getDrawable()).getCreatedFromResId());
		// Stop is visible even when nothing is playing.
		assertTrue(shows("play") && !shows("pause") && shows("stop"));
	}

	@Test
	public void aTappedTrackPlaysTheSeekBarFollowsAndSeeksAndEachButtonDrivesThePlayer() throws Exception {
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		assertTrue(shows("pause"));
		// Tone A 1 lasts two seconds, and after 1100 ms of playback the current time reads 0:01.
		assertEquals("0:02", text("time_total"));
		host.settle(1100);
		assertEquals("0:01", text("time_current"));
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// A drag-like change to progress 500 shows 0:00 at once, and after 40 ms the service
		// position falls below 1000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
		assertEquals("0:00", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1000);
		host.click(screen, "pause");
		// Pause acts on the service and brings Play back.
		assertTrue(host.audioService.isPaused() && shows("play"));
		host.click(screen, "play");
		assertTrue(host.audioService.isPlaying());
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		// Stop leaves the service stopped, clears the title and shows Play again.
		assertTrue(host.audioService.isStopped() && shows("play"));
		assertEquals("", text("track_title"));
	}

	@Test
	public void theRepeatBoxSetsThePlayersRepeatModeAndTheMenuItemsSetTheModes() throws Exception {
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		// The repeat box sets the repeat mode on the player service as well, not only on the list.
		assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
		host.click(screen, "indicator_shuffle_box");
		assertTrue("Shuffle is on".equals(ShadowToast.getTextOfLatestToast()) && screen.playlist.getPlaylistMode() == PlaylistMode.SHUFFLE);
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		assertEquals(PlaylistMode.SEQUENTIAL, screen.getPlaylistMode());
		// After the menu items run, the screen and its playlist agree on both modes.
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
	}

	@Test
	public void trackInfoOfAnAssetTrack() throws Exception {
		assertTrue(host.longPress(screen, 2).startsWith("Tone E 3: [Track info] [Set as ringtone]"));
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen).contains("dialog: [Track info] [Tone E 3] [Description] [A two-second sine tone at 719 Hz.]"));
	}

	@Test
	public void aLiveStreamsStatusShowsInItsInfoUnlessItsLookupFailed() throws Exception {
		// The listener is built by hand for the stream item, so the status is delivered without a
		// network lookup.
		AudioItem stream = screen.playlist.getItem(3);
		new Audio64572TrackListener(screen, stream).onTrackLoaded(new TrackInfo2(2, 1, 5, 100, 3, 128, "On air"));
		host.settle(100);
		// Per this assertion, the first TrackInfo2 argument appears as the listener count, the
		// fifth as the unique count, and the text is appended to the title after a blank line.
		assertTrue(host.screen(screen).contains("[Live stream\n\nOn air] [Stream] [Server is online\nListeners: 2 (3 unique)"));
		// removeDialog drops the managed dialog with that id, so the next track info request
		// builds a new one instead of reusing the cached one.
		screen.removeDialog(2);
		// An error reported for the stream's address makes the later info dialog leave out the
		// server status lines.
		new Audio64572TrackListener(screen, stream).onError(stream.getUri(), -1);
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		String shown = host.screen(screen);
		assertTrue(shown, shown.contains("dialog: [Track info] [Live stream] [Description]") && !shown.contains("Server is"));
	}

	@Test
	public void aTrackBecomesTheRingtoneButALiveStreamIsRefused() throws Exception {
		host.longPress(screen, 1);
		host.choose(screen, "Set as ringtone");
		// SetRingtoneService copies the track out in the background.
		for (int i = 0; i < 30 && RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE) == null; i++) {
			host.settle(100);
		}
		// The wait above stops after thirty 100 ms steps, so this fails if the copy took longer
		// than about three seconds.
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE) != null);
		host.longPress(screen, 3);
		host.choose(screen, "Set as alarm sound");
		// The live stream at index 3 is refused, and the toast names the alarm sound.
		assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingATrackOrWhatIsPlaying() throws Exception {
		host.longPress(screen, 1);
		host.choose(screen, "Share");
		assertEquals("Listening to Tone C 2", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.menu(screen, "share");
		// With nothing played yet, the share text falls back to the application name.
		assertEquals("Listening to FullMP3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.tap(screen, 0);
		host.menu(screen, "share");
		// Once Tone A 1 is tapped, the menu share names the current track.
		assertEquals("Listening to Tone A 1", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theOptionsMenuRefreshesGoesToTheTrackStopsAndShowsAbout() throws Exception {
		host.tap(screen, 0);
		Playlist before = screen.playlist;
		host.menu(screen, "refresh");
		// Refresh replaces the Playlist object in the background, so this polls for at most three
		// seconds until the reference changes.
		for (int i = 0; i < 30 && screen.playlist == before; i++) {
			host.settle(100);
		}
		assertTrue(screen.playlist != before && screen.playlist.size() == 4);
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen), host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
