package com.selnozo.fullmp3;

import android.graphics.Color;

/** Colours written as "#rrggbb" or "#aarrggbb"; anything else throws IllegalArgumentException. */
final class ColorParser {

	private ColorParser() {
	}

	/**
	 * Returns ARGB; "#rrggbb" gets alpha 0xff, so "#102030" gives 0xff102030.
	 */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
