/*
 * Runs AudioCacheService under Robolectric against a local HTTP server that serves fake audio, an
 * HTML page, a 404 path and a download held open by a latch. A receiver collects every cache
 * broadcast into answers. The send helper starts an action, runs any IntentService the cache
 * starts and waits for a chosen final broadcast. The tests cover downloading and then finding a
 * cached copy, refusing HTML and missing pages, deleting, saving the cache map and loading it into
 * a second service, and cancelling a running download. Each test builds its own server, receiver
 * and service, and the server is stopped after each test.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioCacheService started by intents, with a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Every extra key is this prefix followed by a name such as FROM_URI, TO_PATH, FILENAME, FILE
	 * or ERROR_MESSAGE.
	 */
	private static final String EXTRA = "com.selnozo.fullmp3.extra.";
	/**
	 * Twenty-two bytes that the tests compare byte for byte with the downloaded file.
	 */
	private static final byte[] TRACK = "ID3 not really a track".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver and cleared by send before each action, so it holds only that
	 * action's broadcasts in order.
	 */
	private final List<Intent> answers = new ArrayList<Intent>();
	private HttpServer server;
	private AudioCacheService service;
	private String base;
	/**
	 * Holds the /slow reply after its first four bytes until the cancel test counts it down; a
	 * reply that is never released waits up to five seconds.
	 */
	private final CountDownLatch slow = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.endsWith(".html") ? "<html></html>".getBytes() : TRACK;
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
			// The content length is the full body length, and paths starting with /missing get 404
			// but still receive a body.
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// The first four bytes are sent and flushed before the rest, so a /slow download
				// is already under way while it waits on the latch.
				out.write(body, 0, 4);
				out.flush();
				if (path.startsWith("/slow")) {
					slow.await(5, TimeUnit.SECONDS);
				}
				out.write(body, 4, body.length - 4);
			} catch (InterruptedException e) {
				// The handler may throw only IOException, so an interrupted wait is wrapped in
				// one.
				throw new IOException(e);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter();
		// Listens for every result broadcast the tests wait on, DOWNLOADING included, so answers
		// records the progress broadcast too.
		for (String b : new String[] { "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED" }) {
			filter.addAction("com.selnozo.fullmp3.AudioCache.broadcast." + b);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// The service is created but not started; each test delivers its intents by calling
		// onStartCommand directly.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Sends the action to the service and plays the host until its last answer is one of the ends. */
	private Intent send(AudioCacheService to, String action, String extra, String value, String... ends) throws Exception {
		answers.clear();
		// startId is always 1 here, because each call carries a single action.
		to.onStartCommand(new Intent("com.selnozo.fullmp3.AudioCache.action." + action).putExtra(EXTRA + extra, value), 0, 1);
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			// The main looper is idled first so the cache's request to start a worker is recorded;
			// that worker is then built by class name and given the intent, since Robolectric does
			// not start services by itself.
			if (started != null) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started)
						.create().startCommand(0, 1);
			}
			if (!answers.isEmpty()) {
				// Only the latest broadcast is checked, so an earlier DOWNLOADING does not end the
				// wait, and each end is matched after a dot so DOWNLOADED cannot match
				// DOWNLOADING.
				Intent last = answers.get(answers.size() - 1);
				for (String end : ends) {
					if (last.getAction().endsWith("." + end)) {
						return last;
					}
				}
			}
			Thread.sleep(10);
		}
		// 500 rounds of 10 ms give each action about five seconds before the test fails.
		throw new AssertionError(action + " got no answer of " + String.join(", ", ends));
	}

	@Test
	public void downloadsATrackOnceThenFindsItInTheCache() throws Exception {
		String uri = base + "/track.mp3";
		Intent done = send(service, "DOWNLOAD", "FROM_URI", uri, "DOWNLOADED", "ERROR");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.DOWNLOADED", done.getAction());
		// DOWNLOADING arrives first, and the file's path comes with the final broadcast as
		// TO_PATH.
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.DOWNLOADING", answers.get(0).getAction());
		String path = done.getStringExtra(EXTRA + "TO_PATH");
		assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
		assertTrue(service.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, service.getItemStatus(uri));

		// A second request for the same URI answers ALREADY_IN_CACHE with the same path and does
		// not fetch the file again.
		Intent again = send(service, "DOWNLOAD", "FROM_URI", uri, "ALREADY_IN_CACHE", "DOWNLOADED");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.ALREADY_IN_CACHE", again.getAction());
		assertEquals(path, again.getStringExtra(EXTRA + "TO_PATH"));
	}

	@Test
	public void refusesAnHtmlReplyAndAMissingPage() throws Exception {
		// The page is served as text/html, so the error message names that type, FILE carries the
		// URI, and no file is left at its cache path.
		Intent html = send(service, "DOWNLOAD", "FROM_URI", base + "/page.html", "DOWNLOADED", "ERROR");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.ERROR", html.getAction());
		assertTrue(html.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
		assertEquals(base + "/page.html", html.getStringExtra(EXTRA + "FILE"));
		assertFalse(new File(service.getItemPath(base + "/page.html")).exists());

		// A 404 sets the item's state to ERROR, and the URI does not count as cached.
		Intent missing = send(service, "DOWNLOAD", "FROM_URI", base + "/missing.mp3", "DOWNLOADED", "ERROR");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.ERROR", missing.getAction());
		assertEquals(CacheState.ERROR, service.getItemStatus(base + "/missing.mp3"));
		assertFalse(service.isCached(base + "/missing.mp3"));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String uri = base + "/track.mp3";
		String path = send(service, "DOWNLOAD", "FROM_URI", uri, "DOWNLOADED", "ERROR").getStringExtra(EXTRA + "TO_PATH");
		Intent deleted = send(service, "DELETE", "FROM_URI", uri, "DELETED", "ERROR");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.DELETED", deleted.getAction());
		assertFalse(new File(path).exists());
		assertFalse(service.isCached(uri));
		// After the delete the item is still known but returns to READY.
		assertEquals(CacheState.READY, service.getItemStatus(uri));
	}

	@Test
	public void savedCacheMapLoadsBackIntoAnotherService() throws Exception {
		String uri = base + "/track.mp3";
		String path = send(service, "DOWNLOAD", "FROM_URI", uri, "DOWNLOADED", "ERROR").getStringExtra(EXTRA + "TO_PATH");
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.SAVED",
				send(service, "SAVE_CACHE", "FILENAME", "cache.dat", "SAVED", "ERROR").getAction());

		// A second service starts empty and knows the URI only after it loads the map saved under
		// cache.dat.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(other.hasItem(uri));
		assertEquals("com.selnozo.fullmp3.AudioCache.broadcast.LOADED",
				send(other, "LOAD_CACHE", "FILENAME", "cache.dat", "LOADED", "ERROR").getAction());
		assertTrue(other.isCached(uri));
		// The loaded entry keeps the original file path and the DOWNLOADED state.
		assertEquals(path, other.getItemPath(uri));
		assertEquals(CacheState.DOWNLOADED, other.getItemStatus(uri));
	}

	@Test
	public void cancelStopsADownloadUnderWay() throws Exception {
		String uri = base + "/slow.mp3";
		// The action is sent by hand instead of through send, so that the test keeps a handle on
		// the FileDownloader and can feed it the cancel request.
		service.onStartCommand(new Intent("com.selnozo.fullmp3.AudioCache.action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		// Waits up to about five seconds for the downloader to report DOWNLOADING; the server is
		// holding the rest of the body on the latch by then.
		for (int i = 0; i < 500 && service.getItemStatus(uri) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.cancelDownload(uri);
		// The service intent started since the cancel is delivered to the same downloader instance
		// with startId 2, so it reaches the object running the download.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// Releasing the latch lets the server finish, so the download can end as cancelled instead
		// of hanging.
		slow.countDown();
		for (int i = 0; i < 500 && service.getItemStatus(uri) != CacheState.CANCELLED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheState.CANCELLED, service.getItemStatus(uri));
		// A cancelled download leaves no file at its cache path, and the item does not count as
		// cached.
		assertFalse(new File(service.getItemPath(uri)).exists());
		assertFalse(service.isCached(uri));
	}
}
