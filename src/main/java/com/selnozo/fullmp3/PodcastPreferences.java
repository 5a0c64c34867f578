package com.selnozo.fullmp3;

import android.content.Context;

/** The player settings the screens read. */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** The stored player type, STREAM unless another is set. */
	static PlayerType getPlayerType(Context context) {
		// A stored name with no matching constant makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(context.getSharedPreferences("com.selnozo.fullmp3.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
