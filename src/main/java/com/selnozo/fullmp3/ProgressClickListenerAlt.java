/*
 * Clears the Audio63262 activity's showingTrackInfo flag on any dialog button click; which button
 * was pressed is ignored.
 */
package com.selnozo.fullmp3;

import android.content.DialogInterface;

final class ProgressClickListenerAlt
	implements android.content.DialogInterface.OnClickListener {

	ProgressClickListenerAlt(Audio63262 audio63262) {
		activity = audio63262;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

	final Audio63262 activity;
}
