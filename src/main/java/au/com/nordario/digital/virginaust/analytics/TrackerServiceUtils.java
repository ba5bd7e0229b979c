/*
 * Asks the user, through a yes/no dialog, whether usage tracking should be on, and stores the
 * answer as the boolean preference keyed by analytics_tracking_mode. The dialog builder comes from
 * the injected AlertUtils, and the stored value goes through the injected PreferencesService.
 */
package au.com.nordario.digital.virginaust.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TrackerServiceUtils {
	
	protected static String USAGE_TRACKING_PREFERENCES_KEY = "UsageTrackingSetting";
	protected static String USAGE_TRACKING_PREFERENCES_ENABLE_KEY = "Enabled";

	/**
	 * Last dialog shown; it is kept so that a call made while it is still on screen does not open
	 * a second one.
	 */
	private AlertDialog _usagePromptDialog;
	private AlertUtils _alertUtils;
	private PreferencesService _preferenceService;
	
	@Inject
	public TrackerServiceUtils(AlertUtils alertUtils, PreferencesService preferenceService) {
		_alertUtils = alertUtils;
		_preferenceService = preferenceService;
	}
	
	public void showEnableUsageTrackerPrompt(Activity activity) {
		if (_usagePromptDialog == null || !_usagePromptDialog.isShowing()) {

			AlertDialog.Builder builder = _alertUtils.createAlertBuilder();

			builder.setTitle(activity.getResources().getString(R.string.enable_usage_tracker_title));
			builder.setMessage(activity.getResources().getString(R.string.enable_usage_tracker_text));

			builder.setPositiveButton(R.string.enable_usage_tracker_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The preference is written only from these two button handlers.
							_preferenceService.setBoolean(R.string.analytics_tracking_mode, true);						
						}
					});

			builder.setNegativeButton(R.string.enable_usage_tracker_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_preferenceService.setBoolean(R.string.analytics_tracking_mode, false);	
						}
					});

			_usagePromptDialog = builder.show();
			// Tapping outside the dialog no longer dismisses it, so that gesture cannot close it
			// without a button choice.
			_usagePromptDialog.setCanceledOnTouchOutside(false);
		}
	}
	
}
