/*
 * Sets a drawable from the given Resources as an ImageView's picture, through one static method.
 */
package com.selnozo.fullmp3;

import android.content.res.Resources;
import android.widget.ImageView;

/** Shows a screen's background picture. */
final class ImageLoader {

	private ImageLoader() {
	}

	static void loadInto(ImageView view, Resources resources, int drawableResId) {
		view.setImageDrawable(resources.getDrawable(drawableResId));
	}
}
