/*
 * Tests the screen Audio63423 end to end under Robolectric, opening it fresh for each test through
 * a Host. Besides the playing, seeking, mode and long-press flows of the other screens, it checks
 * that a playlist file saved under the manager's file name is what a later start shows, and that a
 * screen recreated from saved state while fetching track info still shows the dialog. Reopening
 * through opened() replaces the screen the test holds, as the track info test does before its
 * second dialog. Shown times follow TimeFormatter, which truncates to whole seconds.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screen Audio63423, opened from its launcher entry with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class Audio63423Test {

	private Host host;
	/**
	 * Typed as Audio63423 so the tests can set lastBadHtml and call its own methods.
	 */
	private Audio63423 screen;

	@Before
	public void open() throws Exception {
		host = new Host();
		screen = opened();
	}

	/** Lets time pass until this holds, for at most about five seconds (the services work on threads of their own). */
	/** Opens the screen and waits for the playlist its manager hands it (its live stream makes it expandable). */
	private Audio63423 opened() throws Exception {
		// Each call launches a new instance; callers assign it to screen.
		return (Audio63423) host.open("Audio63423");
	}

	private String text(String id) {
		return ((TextView) host.view(screen, id)).getText().toString();
	}

	/**
	 * INVISIBLE, as while the paused time blinks, reads as not shown.
	 */
	private boolean shows(String id) {
		return host.view(screen, id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithItsBackgroundTheExpandedTracksAndTheControls() {
		String shown = host.screen(screen);
		// Row 0 here describes its own tone; row 3 is the live stream.
		assertTrue(shown, shown.contains("0. Tone A 1 — A two-second sine tone at 470 Hz.") && shown.contains("3. Live stream"));
		assertTrue(shows("play"));
		assertNotNull(((ImageView) host.view(screen, "background_image")).getDrawable());
	}

	@Test
	public void anotherStartTakesThePlaylistItsManagerLoads() throws Exception {
		// Saves a one-track list under the manager's file name, so the next start must show one
		// row instead of the screen's four.
		new PlaylistFile(new PlaylistExpander("Audio63423/playlist_469913_341420_63423")
				.setTracks(Arrays.asList(new AudioItem("track2.mp3", "Tone C 2", "", "asset"))).build())
				.save(host.app, "Audio63423_playlist.json");
		screen = opened();
		assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aTappedTrackPlaysTheTimesFollowAndTheSeekBarAndButtonsDriveThePlayer() throws Exception {
		host.tap(screen, 0);
		assertEquals("Tone A 1", text("track_title"));
		assertEquals("0:02", text("time_total"));
		host.settle(1100);
		assertEquals("0:01", text("time_current"));
		SeekBar seekBar = (SeekBar) host.view(screen, "seekbar");
		// A drag to 300 ms gives 300/1000 = 0 s, "0:00"; a position under 1000 shows the seek went
		// back from about 1100 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
		assertEquals("0:00", text("time_current"));
		host.settle(40);
		assertTrue(host.audioService.getPosition() < 1000);
		host.click(screen, "pause");
		assertTrue(shows("play"));
		// The time must go hidden while paused before play is clicked.
		host.waitFor(() -> !shows("time_current"));
		assertFalse("the time blinks while paused", shows("time_current"));
		host.click(screen, "play");
		assertTrue(shows("pause"));
		host.click(screen, "next");
		assertEquals("Tone C 2", text("track_title"));
		host.click(screen, "prev");
		assertEquals("Tone A 1", text("track_title"));
		host.click(screen, "stop");
		assertTrue(host.audioService.isStopped());
		assertEquals("", text("track_title"));
	}

	@Test
	public void theModeBoxesAndMenuItemsSetShuffleAndRepeat() throws Exception {
		host.click(screen, "indicator_repeat_box");
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		host.click(screen, "indicator_shuffle_box");
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "shuffle_mode_off");
		host.menu(screen, "repeat_mode_all");
		// The screen text names the indicator drawables the modes show.
		assertTrue(host.screen(screen).contains("shuffle ic_indicator_shuffle_off  repeat ic_indicator_repeat_all"));
		assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", 0).getString("REPEAT_MODE", ""));
	}

	@Test
	public void aLongPressedTrackIsSharedOrSetAsAlarmSoundAndALiveStreamIsRefused() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Share");
		assertEquals("Listening to Tone A 1", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.longPress(screen, 1);
		host.choose(screen, "Set as alarm sound");
		// The alarm choice runs through SetRingtoneService on its worker thread, so the test waits
		// for the TYPE_ALARM default.
		host.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM) != null);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
		host.longPress(screen, 3);
		host.choose(screen, "Set as ringtone");
		assertEquals("A live stream cannot be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		// With storage removed, a choice from row 3's menu still open ends in a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.choose(screen, "Set as notification sound");
		assertEquals("Cannot set the notification sound: no external storage.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsAnAssetsTagsOrAtOnceAStreamWhoseStatusPageFailedBefore() throws Exception {
		host.longPress(screen, 2);
		host.choose(screen, "Track info");
		host.waitFor(() -> host.screen(screen).contains("dialog: [Track info]"));
		assertTrue(host.screen(screen).contains("dialog: [Track info] [Tone E 3] [Description] [A two-second sine tone at 689 Hz.]"));
		screen = opened(); // the host prepares a dialog only once per screen
		// Marking the stream's uri as failed makes its dialog show at once with its own
		// description, which the assert checks without waiting.
		screen.lastBadHtml = "http://localhost:8000/live";
		host.longPress(screen, 3);
		host.choose(screen, "Track info");
		assertTrue(host.screen(screen).contains("dialog: [Track info] [Live stream] [Description] [A live radio stream"));
	}

	@Test
	public void aScreenRecreatedWhileItFetchesTrackInfoPreparesItsProgressDialogAgain() throws Exception {
		host.longPress(screen, 0);
		host.choose(screen, "Track info", 0);
		Bundle state = new Bundle();
		// Saves state while the track info fetch for row 0 is under way.
		screen.onSaveInstanceState(state);
		// Android prepares the recreated screen's progress dialog before the manager hands over the
		// playlist; Robolectric leaves that step to the test.
		Audio63423 recreated = Robolectric.buildActivity(Audio63423.class).setup(state).get();
		recreated.showDialog(3);
		host.settle(300);
		// The recreated screen must still end up showing row 0's details.
		assertTrue(host.screen(recreated).contains("dialog: [Track info] [Tone A 1] [Description]"));
	}

	@Test
	public void theOptionsMenuSharesRefreshesGoesToTheTrackStopsAndShowsAbout() throws Exception {
		host.menu(screen, "share");
		// With no track playing yet, the shared text names the app.
		assertEquals("Listening to FullMP3", shadowOf(host.app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		host.tap(screen, 1);
		host.menu(screen, "refresh");
		// The refresh expands the list to four items while row 1 plays.
		host.waitFor(() -> Audio63423_PlaylistManager.getCurrentPlaylist().size() == 4);
		// The expanded list goes to the player, which keeps playing from it.
		assertTrue(screen.isPlayingPlaylist());
		// The service's list must match the manager's new list.
		assertTrue(host.audioService.getPlaylist().matches(Audio63423_PlaylistManager.getCurrentPlaylist()));
		host.menu(screen, "goto_current_track");
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		host.menu(screen, "stop");
		assertTrue(host.audioService.isStopped());
		host.menu(screen, "about");
		assertTrue(host.screen(screen).contains("dialog: [About FullMP3]"));
	}
}
