/*
 * Clears the Audio63262 activity's showingTrackInfo flag whenever the dialog this listener is
 * attached to gets cancelled.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ProgressCancelListenerAlt
	implements android.content.DialogInterface.OnCancelListener {

	ProgressCancelListenerAlt(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}

	final Audio63262 activity;
}
