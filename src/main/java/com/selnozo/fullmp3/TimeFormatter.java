package com.selnozo.fullmp3;

/** Player times, given in milliseconds, as minutes and seconds: "0:00", "3:07", "61:40". */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(int millis) {
		// Negative times show as "0:00"; fractions are dropped, so 1999 gives "0:01".
		int seconds = Math.max(millis, 0) / 1000;
		// Minutes do not roll into hours: 3700000 gives "61:40".
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
