/*
 * Tests three lookup tasks. MetadataFetchTask reads a stream's status from a local HTTP server
 * whose /7.html body and status code each test sets. AssetDownloadTask and RemoteDownloadTask read
 * tags that are registered in Robolectric's ShadowMediaMetadataRetriever under a matching data
 * source. Every listener callback appends to one results list. await() runs the main looper until
 * a result arrives and removes it, so each task run yields exactly one checked result, in order.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info lookups: a live stream's /7.html status from a small HTTP server, and tags. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

	/**
	 * Both listeners append here. An error is stored as a [uri, code] list so it compares equal to
	 * Arrays.asList(...).
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final PlaybackListener streamListener = new PlaybackListener() {
		public void onTrackLoaded(TrackInfo2 trackInfo) { results.add(trackInfo); }
		public void onError(String uri, int errorCode) { results.add(Arrays.asList(uri, errorCode)); }
	};
	private final TrackInfoListener2 tagListener = new TrackInfoListener2() {
		public void onTrackInfo(TrackInfo trackInfo) { results.add(trackInfo); }
	};
	private HttpServer server;
	/**
	 * page and code are volatile because fetch sets them on the test thread while the server's
	 * handler thread reads them.
	 */
	private volatile String page;
	private volatile int code;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; stream() reads back the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /7.html gets the page; any other path gets an empty body. The status test
			// passes only if the task requests this path.
			byte[] body = exchange.getRequestURI().getPath().equals("/7.html") ? page.getBytes("UTF-8") : new byte[0];
			// An empty body answers 404 whatever code is set.
			exchange.sendResponseHeaders(body.length > 0 ? code : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Stopping with no delay frees the port before the next test.
		server.stop(0);
	}

	/** Runs the main looper until the listener is told, for at most about ten seconds. */
	private Object await() throws InterruptedException {
		// Makes up to 1000 tries of 10 ms. Idling the main looper lets the task deliver its result
		// there.
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A second callback or none at all fails here.
		assertEquals(1, results.size());
		return results.remove(0);
	}

	private String stream() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	private Object fetch(String body, int status) throws InterruptedException {
		page = body;
		code = status;
		new MetadataFetchTask(streamListener).execute(stream());
		return await();
	}

	@Test
	public void statusPageGivesStreamStatus() throws Exception {
		// The comma-separated fields map, in the assertion's order, to 3 current listeners, status
		// 1, peak 7, max 32, unique 2 and bitrate 128. The rest, including its own comma, is the
		// title, with &amp; decoded to &.
		TrackInfo2 info = (TrackInfo2) fetch("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
				+ "<body>3,1,7,32,2,128,Band - Song, live &amp; loud</body></html>", 200);
		assertEquals("3 1 7 32 2 128 Band - Song, live & loud", info.getCurrentListeners() + " " + info.getStatus()
				+ " " + info.getPeakListeners() + " " + info.getMaxListeners() + " " + info.getUniqueListeners()
				+ " " + info.getBitrate() + " " + info.getSongTitle());
	}

	@Test
	public void otherPagesGiveErrors() throws Exception {
		// -3: not a status page; -2: an HTTP error
		assertEquals(Arrays.asList(stream(), -3), fetch("<html><body><h1>It works!</h1></body></html>", 200));
		assertEquals(Arrays.asList(stream(), -2), fetch("Service Unavailable", 503));
	}

	@Test
	public void assetTagsAreRead() throws Exception {
		// The file stays empty. The shadow finds the tags by a data source built from the same
		// descriptor, offset 0 and length 64, so the task must read it with those values.
		File file = File.createTempFile("track", ".mp3", RuntimeEnvironment.getApplication().getCacheDir());
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 64);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		new AssetDownloadTask(tagListener).execute(afd);
		TrackInfo info = (TrackInfo) await();
		assertEquals("Band/Album/1999", info.getArtist() + "/" + info.getAlbum() + "/" + info.getYear());
	}

	@Test
	public void remoteTagsAreReadAndAFailureGivesNull() throws Exception {
		String url = "http://example.com/a.mp3";
		String bad = "http://example.com/bad.mp3";
		// The remote source is keyed by the URL with an empty header map. The bad URL's source
		// throws instead.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad, new HashMap<String, String>()),
				new IllegalArgumentException("unreadable"));
		new RemoteDownloadTask(tagListener).execute(url);
		TrackInfo info = (TrackInfo) await();
		// Only the artist was registered; the album and year come back as empty strings.
		assertEquals("Band//", info.getArtist() + "/" + info.getAlbum() + "/" + info.getYear());
		new RemoteDownloadTask(tagListener).execute(bad);
		// A failed read reaches the listener as null, which still counts as one result.
		assertNull(await());
	}
}
