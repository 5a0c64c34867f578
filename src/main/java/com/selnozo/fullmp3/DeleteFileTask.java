package com.selnozo.fullmp3;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then runs its action there. */
final class DeleteFileTask extends AsyncTask<String, Void, Void> {
	private final Runnable onDone;

	DeleteFileTask(Runnable onDone) {
		this.onDone = onDone;
	}

	@Override
	protected Void doInBackground(String... paths) {
		for (String path : paths) {
			// A failed delete is not reported here; the done action checks whether the file is
			// gone.
			new File(path).delete();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the main thread, even when no paths were given.
		onDone.run();
	}
}
