package com.selnozo.fullmp3;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connectivity, from Android's ConnectivityManager. Its callers have no context at
 * hand, so it asks the process for its Application.
 */
final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * ActivityThread.currentApplication is reached by reflection because no Context is passed in.
	 * Any reflective failure, like a missing connectivity service, reads as no network, so both
	 * checks below return false.
	 */
	private static NetworkInfo activeNetwork() {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	static boolean isWifiConnected() {
		NetworkInfo info = activeNetwork();
		// Wi-Fi counts only while it is also the connected active network, so a Wi-Fi network that
		// is not active gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
