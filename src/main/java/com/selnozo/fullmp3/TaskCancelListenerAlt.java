/*
 * On dialog cancel, a running metadataTask is cancelled with interruption, it and
 * pendingTrackInfoItem are cleared, and dialog 3 is removed; with no task nothing happens.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class TaskCancelListenerAlt
	implements android.content.DialogInterface.OnCancelListener {

	TaskCancelListenerAlt(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
			activity.pendingTrackInfoItem = null;
			activity.metadataTask = null;
			activity.removeDialog(3);
		}
	}

	final Audio63262 activity;
}
