/*
 * Runs each listed screen's playlist manager through its LOAD, SAVE, EXPAND and CANCEL actions as
 * Robolectric services. It checks both the broadcast answers and the playlist left in the
 * manager's static current playlist, which is read and set by reflection. run registers a receiver
 * for the screen's five answers and starts the manager with any earlier actions, then the tested
 * one. It polls the main looper until the expected number of answers arrive, waits a little
 * longer, unregisters and asserts the count. Files are private app files named per test.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Each screen's playlist manager, started by intents as Android starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Prefix for request extras and for the STATUS extra on answers.
	 */
	private static final String EXTRA = "com.selnozo.fullmp3.PlaylistManager.extra.";

	/**
	 * Each run is labelled with its screen name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> managers() {
		List<Object[]> screens = new ArrayList<Object[]>();
		for (String screen : new String[] { "Audio63250", "Audio63262", "Audio63422", "Audio63423",
				"Audio63899", "Audio64571", "Audio64572", "Audio76562" }) {
			screens.add(new Object[] { screen });
		}
		return screens;
	}

	private final String screen;
	private final Class<? extends Service> manager;
	private final Application app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	public PlaylistManagerTest(String screen) throws ClassNotFoundException {
		this.screen = screen;
		// The manager class is found as the screen name plus "_PlaylistManager"; construction
		// fails with ClassNotFoundException if no such class exists.
		this.manager = (Class<? extends Service>) Class.forName("com.selnozo.fullmp3." + screen + "_PlaylistManager");
	}

	/** Starts the manager with the action and waits for its answer. */
	private Intent run(String action, Intent intent) throws Exception {
		return run(action, intent, 1).get(0);
	}

	/** Starts the manager with the earlier actions, then the action, and waits for that many answers. */
	private List<Intent> run(String action, Intent intent, int count, String... earlier) throws Exception {
		final List<Intent> answers = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String reply : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR" }) {
			// Every screen's answers live under its own prefix, so this receiver hears only the
			// manager under test.
			filter.addAction("com.selnozo.fullmp3." + screen + ".PlaylistManager.broadcast." + reply);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent answer) {
				answers.add(answer);
			}
		};
		app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		ServiceController<? extends Service> service = Robolectric.buildService(manager).create();
		for (String before : earlier) {
			// All actions go to one service instance, so state left by an earlier action such as
			// CANCEL is in place when the tested action arrives. Earlier ones use startId 0, the
			// tested one 1.
			service.withIntent(new Intent("com.selnozo.fullmp3." + screen + ".PlaylistManager.action." + before)).startCommand(0, 0);
		}
		intent.setAction("com.selnozo.fullmp3." + screen + ".PlaylistManager.action." + action);
		service.withIntent(intent).startCommand(0, 1);
		// Up to 500 polls, 10 ms apart. Idling the looper delivers broadcasts the manager posts
		// from other threads.
		for (int i = 0; i < 500 && answers.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra 50 ms lets a surplus answer arrive, so the count assertion below also rejects
		// answers beyond the expected number.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// Each run has its own receiver and list, so answers never leak into a later run.
		app.unregisterReceiver(receiver);
		assertEquals(action + " answers", count, answers.size());
		return answers;
	}

	private String answer(Intent intent) {
		// For example, "...PlaylistManager.broadcast.PLAYLIST_SAVED" gives "PLAYLIST_SAVED".
		return intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
	}

	private Playlist current() throws Exception {
		// invoke(null) because getCurrentPlaylist is static.
		return (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}

	/** Expands from the screen's arrays and saves; answers EXPANDED then SAVED. */
	private List<Intent> expand(String filename) throws Exception {
		return run("EXPAND", expansion(filename), 2);
	}

	/** A request to expand the current playlist from the screen's arrays and save it. */
	private Intent expansion(String filename) throws Exception {
		// The starting playlist has no tracks, id screen + "/list" and ALL_TRACKS; expanding adds
		// the screen's arrays to it, and the loaded copy must keep that id and mode.
		manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class)
				.invoke(null, new PlaylistExpander(screen + "/list").setRepeatMode(RepeatMode.ALL_TRACKS).build());
		Intent intent = new Intent();
		// A fully qualified "package:type/name" lets getIdentifier take null type and package,
		// e.g. "com.selnozo.fullmp3:array/Audio63250_track_files".
		String arrays = "com.selnozo.fullmp3:array/" + screen;
		intent.putExtra(EXTRA + "FILES_RES_ID", app.getResources().getIdentifier(arrays + "_track_files", null, null));
		intent.putExtra(EXTRA + "TITLES_RES_ID", app.getResources().getIdentifier(arrays + "_track_titles", null, null));
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", app.getResources().getIdentifier(arrays + "_track_descriptions", null, null));
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", app.getResources().getIdentifier(arrays + "_track_types", null, null));
		intent.putExtra(EXTRA + "FILENAME", filename);
		// Saving after expanding makes EXPAND answer twice: EXPANDED, then SAVED.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	private Intent load(String filename, long maxAge) throws Exception {
		// The maximum age is in milliseconds; 86400000 is one day.
		return run("LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
	}

	@Test
	public void expandsFromTheScreensArraysSavesAndLoadsItBack() throws Exception {
		List<Intent> answers = expand("list.json");
		assertEquals("PLAYLIST_EXPANDED", answer(answers.get(0)));
		assertEquals("PLAYLIST_SAVED", answer(answers.get(1)));
		Playlist expanded = current();
		String[] files = app.getResources().getStringArray(app.getResources()
				.getIdentifier(screen + "_track_files", "array", app.getPackageName()));
		assertEquals(files.length, expanded.getTracks().size());
		// Each track's URI is the raw entry of the files array; this check needs at least two
		// files.
		assertEquals(files[1], expanded.getTracks().get(1).getUri());

		// Clearing the current playlist means what follows can only have come from LOAD reading
		// the file.
		manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, (Object) null);
		assertEquals("PLAYLIST_LOADED", answer(load("list.json", 86400000L)));
		Playlist loaded = current();
		assertEquals(screen + "/list", loaded.getId());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(files.length, loaded.getTracks().size());
		for (int i = 0; i < files.length; i++) {
			AudioItem a = expanded.getTracks().get(i), b = loaded.getTracks().get(i);
			assertEquals(Arrays.asList(a.getUri(), a.getTitle(), a.getDescription(), a.getType()),
					Arrays.asList(b.getUri(), b.getTitle(), b.getDescription(), b.getType()));
		}
		// The status is kept in shared preferences named after the screen's manager. valueOf
		// throws on any string that is not a PlaylistStatus name, including the "" default.
		assertEquals("FRESH", PlaylistStatus.valueOf(app.getSharedPreferences(
				"com.selnozo.fullmp3." + screen + ".PlaylistManager", Context.MODE_PRIVATE).getString("STATUS", "")).name());
	}

	@Test
	public void saveWritesTheCurrentPlaylist() throws Exception {
		manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class)
				.invoke(null, new PlaylistExpander(screen).addTracks(new String[] { "a.mp3" }, new String[] { "A" },
						new String[] { "" }, new String[] { "asset" }).build());
		assertEquals("PLAYLIST_SAVED", answer(run("SAVE", new Intent().putExtra(EXTRA + "FILENAME", "saved.json"))));
		// A maximum age of 0 still loads here, unlike 1 ms below.
		assertEquals("PLAYLIST_LOADED", answer(load("saved.json", 0)));
		assertEquals("a.mp3", current().getTracks().get(0).getUri());
	}

	@Test
	public void loadTellsWhyNothingWasLoaded() throws Exception {
		Intent missing = load("missing.json", 86400000L);
		assertEquals("PLAYLIST_NOT_LOADED", answer(missing));
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

		expand("old.json");
		// The 5 ms sleep makes the saved file older than the 1 ms maximum age, so it loads as
		// STALE.
		Thread.sleep(5);
		Intent stale = load("old.json", 1);
		assertEquals("PLAYLIST_NOT_LOADED", answer(stale));
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));

		app.openFileOutput("broken.json", Context.MODE_PRIVATE).write("{not json".getBytes("UTF-8"));
		// A file that is not valid JSON reports ERROR_LOADING; which answer action carries it is
		// not checked.
		assertEquals("ERROR_LOADING", load("broken.json", 0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void anExpandAfterACancelAnswersOnlyThatItWasCancelled() throws Exception {
		// After CANCEL, the EXPAND gives exactly one answer, and the extra wait in run shows that
		// no EXPANDED or SAVED follows.
		Intent cancelled = run("EXPAND", expansion("list.json"), 1, "CANCEL").get(0);
		assertEquals("ERROR", answer(cancelled));
		assertEquals("CANCELLED_EXPANDING", cancelled.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void emptyFileNameIsAnError() throws Exception {
		// An empty name is an ERROR answer rather than PLAYLIST_NOT_LOADED, for loading and for
		// saving alike.
		Intent loading = load("", 0);
		assertEquals("ERROR", answer(loading));
		assertEquals("ERROR_LOADING", loading.getStringExtra(EXTRA + "STATUS"));
		Intent saving = run("SAVE", new Intent().putExtra(EXTRA + "FILENAME", ""));
		assertEquals("ERROR", answer(saving));
		assertEquals("ERROR_SAVING", saving.getStringExtra(EXTRA + "STATUS"));
	}
}
