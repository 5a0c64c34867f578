package com.selnozo.fullmp3;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/** The screens' action bar: its theme, the Up button, and the menu items every screen has. */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/** The app's theme. */
	static int getThemeId(Context context) {
		// ApplicationInfo.theme is the application's theme from the manifest, or 0 when none is
		// set.
		return context.getApplicationInfo().theme;
	}

	/**
	 * The bar must not be null here, unlike in applyActionBarTheme.
	 */
	static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		applyActionBarTheme(actionBar, themeId);
	}

	/** The bar shows the screen's title; a screen without a bar is left alone. */
	static void applyActionBarTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Only a SherlockListActivity has a bar; any other activity gets null.
	 */
	static ActionBar getActionBar(Activity activity) {
		return activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
	}

	static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/** About opens the about dialog (id 0 on every screen); Up closes the screen. */
	@SuppressWarnings("deprecation")
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		// android.R.id.home is the id the bar gives its Up button.
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
