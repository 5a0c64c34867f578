/*
 * Downloads one file for each queued intent on the IntentService worker thread, while
 * onStartCommand sees every intent first on the main thread. The two threads share only the
 * volatile cancelUri: a CANCEL sets it at once, and the read loop of the running download polls it
 * between reads. Each outcome is sent as a broadcast that carries the request's own extras.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, asking for ACCEPT_HEADER and refusing a
 * reply of one of the UNACCEPTABLE_MIME_TYPES. The file is written beside TO_PATH and moved there
 * whole. Broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {

	private static final String EXTRA = "com.selnozo.fullmp3.extra.";
	private static final String CANCEL = "com.selnozo.fullmp3.FileDownloader.action.CANCEL";

	/** The URI whose download is to stop; set on the main thread by a CANCEL. */
	private volatile String cancelUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs as soon as a CANCEL arrives, even while an earlier download is still reading;
		// the CANCEL intent itself is queued too but does nothing in onHandleIntent.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			cancelUri = intent.getStringExtra(EXTRA + "FROM_URI");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
		File to = new File(toPath);
		// An existing target counts as finished unless OVERWRITE is set, so DOWNLOADED goes out
		// with no DOWNLOADING before it and nothing is fetched.
		if (to.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
			broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
			return;
		}
		broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
		// The same ".part" suffix that AudioCacheMap.getTempPath adds.
		File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			// Only the bare type is compared: "Audio/MPEG; charset=x" becomes "audio/mpeg". A
			// reply with no type becomes "null" through String.valueOf.
			String mime = String.valueOf(connection.getContentType()).split(";")[0].trim().toLowerCase();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
			if (unacceptable != null && unacceptable.contains(mime)) {
				throw new IOException("Unacceptable MIME type " + mime);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The cancel check runs before each read of up to 8192 bytes, so a cancel stops
				// the copy within one buffer.
				while (!fromUri.equals(cancelUri) && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// Clearing cancelUri keeps a later download of the same URI from being stopped by this
			// cancel.
			if (fromUri.equals(cancelUri)) {
				cancelUri = null;
				part.delete();
				broadcast("CANCELLED", fromUri, toPath, autoplay, null);
			} else if (part.renameTo(to)) {
				broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
			} else {
				// The IOException below deletes the ".part" file and reports ERROR, as for any
				// failed request.
				throw new IOException("Cannot write " + toPath);
			}
		} catch (IOException e) {
			part.delete();
			broadcast("ERROR", fromUri, toPath, autoplay, e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void broadcast(String what, String fromUri, String toPath, boolean autoplay, String errorMessage) {
		Intent intent = new Intent("com.selnozo.fullmp3.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		intent.putExtra(EXTRA + "TO_PATH", toPath);
		intent.putExtra(EXTRA + "AUTOPLAY", autoplay);
		// Only an ERROR carries a message.
		if (errorMessage != null) {
			intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(intent);
	}
}
