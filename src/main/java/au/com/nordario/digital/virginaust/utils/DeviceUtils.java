package au.com.nordario.digital.virginaust.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.model.Orientation;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the installed app, and the activities' orientation requests.
 */
@Singleton
public class DeviceUtils {
	private final Context _context;

	@Inject
	public DeviceUtils(Context context) {
		_context = context;
	}

	/**
	 * Requests the orientation the manifest locks the activity to, if it names one.
	 */
	public void setOrientationFromManifestLock(Activity activity) {
		try {
			final ActivityInfo info = _context.getPackageManager().getActivityInfo(activity.getComponentName(), 0);

			if (info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				activity.setRequestedOrientation(info.screenOrientation);
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			DpsLog.w(DpsLogCategory.UTILS, e, "No manifest entry for %s", activity.getComponentName());
		}
	}

	/**
	 * Limits the activity to the given orientations; with useSensor it turns with the device
	 * within them.
	 */
	public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean useSensor) {
		switch (orientations) {
		case PORTRAIT_ONLY:
			activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE_ONLY:
			activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case BOTH:
			activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		default:
			break;
		}
	}

	/**
	 * @return the app's version name, or null when unknown.
	 */
	public String getMarketingVersion() {
		final PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	/**
	 * @return the app's version code, or "" when unknown.
	 */
	public String getClientVersion() {
		final PackageInfo info = getPackageInfo();
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public String getApplicationId() {
		return _context.getPackageName();
	}

	/**
	 * The device's Android id; where it has none, an id made once and kept for this install.
	 */
	public synchronized String getDeviceId() {
		final String androidId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (androidId != null) {
			return androidId;
		}

		final SharedPreferences preferences = _context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String deviceId = preferences.getString("deviceId", null);

		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", deviceId).apply();
		}
		return deviceId;
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public Orientation getCurrentOrientation() {
		return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The device's natural orientation (the one it shows when not rotated).
	 */
	public Orientation getDefaultOrientation() {
		final int rotation = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		final boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		final Orientation current = getCurrentOrientation();

		if (!rotated) {
			return current;
		}
		return current == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * The usable screen in portrait: width the short edge, height the long one.
	 */
	public Dimension getPortraitDisplaySpace() {
		final Dimension screen = getUsableScreenDimensions();
		return new Dimension(Math.min(screen.width, screen.height), Math.max(screen.width, screen.height));
	}

	public Dimension getLandscapeDisplaySpace() {
		final Dimension screen = getUsableScreenDimensions();
		return new Dimension(Math.max(screen.width, screen.height), Math.min(screen.width, screen.height));
	}

	/**
	 * The screen area apps may use, in pixels, as currently oriented.
	 */
	public Dimension getUsableScreenDimensions() {
		final DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}

	private PackageInfo getPackageInfo() {
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			DpsLog.w(DpsLogCategory.UTILS, e, "No package info");
			return null;
		}
	}
}
