package com.selnozo.fullmp3;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up a live stream's status: executed with the stream's URI, it fetches /7.html from that
 * server, whose body holds the SHOUTcast status line
 * {@code currentlisteners,status,peak,max,unique,bitrate,songtitle}, and reports it as a
 * {@link TrackInfo2}. A failure is reported with the stream's URI and a negative code:
 * <ul>
 * <li>-1: the server could not be reached or read (bad URI, connection or I/O failure);</li>
 * <li>-2: the server answered with an HTTP status other than 200;</li>
 * <li>-3: the page is not a status line, so the server is no SHOUTcast server.</li>
 * </ul>
 * The screens remember the URI on -1 and -3 and look it up no more.
 */
final class MetadataFetchTask extends MetadataTask<String, TrackInfo2> {

	private static final int ERROR_CONNECTION = -1;
	private static final int ERROR_HTTP = -2;
	private static final int ERROR_NOT_STATUS = -3;

	/**
	 * Applies separately to connecting and to reading, so a lookup can take up to about 30 s.
	 */
	private static final int TIMEOUT_MS = 15000;
	/** A status page is a few hundred bytes; anything past this is no status page. */
	private static final int MAX_PAGE_BYTES = 16 * 1024;
	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final PlaybackListener listener;
	private String uri;
	private int errorCode;

	MetadataFetchTask(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo2 doInBackground(String... uris) {
		// Only the first URI is used.
		uri = uris[0];
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(uri);
			URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			connection = (HttpURLConnection) status.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// A SHOUTcast server answers with the page only to a browser; others get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; fullmp3)");
			// If the status request itself fails, it throws and is reported as -1.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = ERROR_HTTP;
				return null;
			}
			TrackInfo2 info = parse(read(connection));
			if (info == null) {
				errorCode = ERROR_NOT_STATUS;
			}
			return info;
		} catch (IOException | RuntimeException e) {
			errorCode = ERROR_CONNECTION;
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo2 info) {
		// Runs on the main thread, so the listener can update the screen.
		if (info != null) {
			listener.onTrackLoaded(info);
		} else {
			listener.onError(uri, errorCode);
		}
	}

	/** The page as text, read up to MAX_PAGE_BYTES. */
	private static String read(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		InputStream in = connection.getInputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			// The size is checked before each read, so the page can reach 16384 + 4095 = 20479
			// bytes.
			while (page.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1) {
				page.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return page.toString("UTF-8");
	}

	/** The status line in the page's body (or the whole page without one), or null if none. */
	private static TrackInfo2 parse(String page) {
		Matcher body = BODY.matcher(page);
		// fromHtml also turns entities such as &amp; in the title into characters.
		String line = Html.fromHtml(body.find() ? body.group(1) : page).toString().trim();
		// The song title is last and may itself hold commas.
		String[] fields = line.split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		int[] numbers = new int[6];
		try {
			for (int i = 0; i < numbers.length; i++) {
				// If any of the first six fields is not an integer, the page counts as no status
				// line (-3).
				numbers[i] = Integer.parseInt(fields[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new TrackInfo2(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
				numbers[5], fields[6].trim());
	}
}
