/*
 * When the loading dialog is cancelled, this interrupts the metadata task, clears the pending item
 * and the task reference, and removes dialog 3; with no task, it does nothing.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio63899 audio;

	LoadCancelListenerAlt(Audio63899 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.clearPendingItem();
			audio.clearMetadataTask();
			audio.removeDialog(3);
		}
	}
}
