/*
 * Stand-in for the Android support library's EnvironmentCompat, which support-v4 r7 (the last
 * support-v4 jar served) lacks: the one method the app calls.
 */
package android.support.v4.os;

import android.os.Environment;

import java.io.File;

public class EnvironmentCompat {
	/**
	 * The state (e.g. Environment.MEDIA_MOUNTED) of the storage device that holds the path;
	 * Environment.MEDIA_UNKNOWN when the platform cannot tell.
	 */
	public static String getStorageState(File path) {
		final String state = Environment.getExternalStorageState(path);
		return state != null ? state : Environment.MEDIA_UNKNOWN;
	}
}
