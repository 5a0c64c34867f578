package com.selnozo.fullmp3;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the running metadata task.
 */
final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {

	TaskCancelListener(Audio63255 audio63255) {
		activity = audio63255;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		// If no task is running, nothing happens and the dialog is not removed here.
		if (activity.metadataTask != null) {
			// true allows the running thread to be interrupted.
			activity.metadataTask.cancel(true);
			Audio63255.access$5300(activity);
			Audio63255.access$5000(activity);
			activity.removeDialog(3);
		}
	}

	final Audio63255 activity;
}
