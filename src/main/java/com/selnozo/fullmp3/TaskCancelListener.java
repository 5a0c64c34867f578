/*
 * On dialog cancel, a running metadataTask is cancelled with interruption, it and gettingTrackInfo
 * are cleared, and dialog 3 is removed; with no task nothing happens.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {

	TaskCancelListener(Audio64571 audio64571) {
		activity = audio64571;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.gettingTrackInfo = null;
			activity.metadataTask = null;
			activity.removeDialog(3);
		}
	}

	final Audio64571 activity;
}
