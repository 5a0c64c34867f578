/*
 * Writes a parcelled cache map to a private app file with AudioCacheMap.write, the format
 * AudioCacheLoader reads back with AudioCacheMap.read.
 */
package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the AUDIO_CACHE map into the app's file FILENAME; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.selnozo.fullmp3.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier contents rather than appending to them.
			DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				map.write(out);
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			result = "ERROR";
		}
		// Receivers tell which save finished by the FILENAME extra.
		Intent done = new Intent("com.selnozo.fullmp3.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}
