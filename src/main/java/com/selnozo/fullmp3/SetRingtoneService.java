package com.selnozo.fullmp3;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): adds AUDIO_ITEM to the media store in the shared folder of that type,
 * copies the track into it (an asset under AUDIO_FOLDER, a cached file, or a download) and makes
 * it the default of that type. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	private static final String PREFIX = "com.selnozo.fullmp3.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// Without the extra, the track becomes the ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Starts as ERROR and becomes RINGTONE_SET only after the default is set, so any failure
		// before that reports ERROR.
		Intent result = new Intent(PREFIX + "ERROR");
		try {
			// Any type other than alarm or notification goes to the ringtones folder.
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			String uri = item.getUri();
			File cached = new File(new AudioCacheMap().createItemPath(uri));
			InputStream in = item.isAsset()
					? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
					: cached.exists() ? new FileInputStream(cached) : new URL(uri).openStream();
			ContentValues values = new ContentValues();
			// The last path segment: "a/b/song.mp3" gives "song.mp3"; a uri with no '/' is used
			// whole.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = sound == null ? null : getContentResolver().openOutputStream(sound);
			// The input is closed here because the finally below does not cover this path.
			if (out == null) {
				in.close();
				throw new IOException("The media store refused " + uri);
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			result.setAction(PREFIX + "RINGTONE_SET");
		} catch (IOException | RuntimeException e) {
			// The message may be null.
			result.putExtra("com.selnozo.fullmp3.extra.ERROR_MESSAGE", e.getMessage());
		}
		// Receivers match this broadcast only if their filter lists the default category.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}
}
