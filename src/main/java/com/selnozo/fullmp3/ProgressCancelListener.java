/*
 * Clears the Audio63255 activity's showingTrackInfo flag whenever the dialog this listener is
 * attached to gets cancelled.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {

	ProgressCancelListener(Audio63255 audio63255) {
		activity = audio63255;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}

	final Audio63255 activity;
}
