package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app's file FILENAME; broadcasts LOADED with it (an empty map when the
 * file does not exist yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.selnozo.fullmp3.extra.FILENAME");
		// Starts as ERROR; only the success paths below switch it to LOADED.
		Intent done = new Intent("com.selnozo.fullmp3.AudioCacheLoader.broadcast.ERROR");
		try {
			DataInputStream in = new DataInputStream(openFileInput(filename));
			try {
				done.putExtra("com.selnozo.fullmp3.extra.AUDIO_CACHE", AudioCacheMap.read(in));
				done.setAction("com.selnozo.fullmp3.AudioCacheLoader.broadcast.LOADED");
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// A file that exists but cannot be opened keeps ERROR.
			if (!getFileStreamPath(filename).exists()) { // a cache file not written yet is an empty map
				done.putExtra("com.selnozo.fullmp3.extra.AUDIO_CACHE", new AudioCacheMap());
				done.setAction("com.selnozo.fullmp3.AudioCacheLoader.broadcast.LOADED");
			}
		} catch (IOException | IllegalArgumentException e) {
			// the ERROR action stays
		}
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.selnozo.fullmp3.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}
