/*
 * Clears the Audio63255 activity's showingTrackInfo flag on any dialog button click; which button
 * was pressed is ignored.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ProgressClickListener implements android.content.DialogInterface.OnClickListener {

	ProgressClickListener(Audio63255 audio63255) {
		activity = audio63255;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}

	final Audio63255 activity;
}
