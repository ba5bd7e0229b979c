/*
 * Serves the Javascript side's settings path. It reports whether analytics tracking is enabled,
 * opens the native settings screen on request, and pushes later changes of the tracking flag back
 * to Javascript. The tracker service passed to the constructor supplies the enabled state for both
 * the initial payload and the updates.
 */
package au.com.nordario.digital.virginaust.jsapi;

import android.app.Activity;
import android.content.Intent;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.settings.SettingsActivity;
import au.com.nordario.digital.virginaust.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript message API for viewer settings such as analytics tracking.
 */
public class SettingsApi extends JsApiService {

	//
	// Member Variables
	//

	private TrackerService _trackerService = null;
	private Signal.Handler<Boolean> _changeHandler = null;

	//
	// Public Interface
	//

	@Override
	public String getName() {
		return "settingsService";
	}
	
	@Inject
	public SettingsApi(TrackerService trackerService) {
		_trackerService = trackerService;
	}

	@Override
	protected JSONObject getInitJson() {
		// Builds path settingsService with update.analytics.update holding isEnabled, the tracker
		// flag, and isSupported, always true. On a JSONException the error is logged and null is
		// returned instead of a partial object.
		JSONObject result = null;
		try {
			result = new JSONObject();

			JSONObject update = new JSONObject();
			result.put("path", getName());
			{
				JSONObject analytics = new JSONObject();

				{
					JSONObject analyticsUpdate = new JSONObject();
					analyticsUpdate.put("isEnabled", _trackerService.getTrackerEnabled());
					analyticsUpdate.put("isSupported",true);
					analytics.put("update", analyticsUpdate);
				}

				update.put("analytics", analytics);
			}

			result.put("update", update);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			result = null;
		}
		return result;
	}

	@Override
	protected void call(JsApiAction action) {
		try {
			// A message without a string method field throws JSONException and is only logged as a
			// warning; unknown method names are logged and ignored.
			String method = action.data.getString("method");
			if (method.equals("displaySettingsDialog")) {
				Activity activity = MainApplication.getCurrentActivity();
                Intent intent = new Intent(activity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of stacking
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, 0);
			} else {
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}
		} catch (JSONException e) {
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}

	@Override
	public JSONObject onActivate() {
		// Each tracker-enabled dispatch sends the path plus an update holding isEnabled under the
		// analytics key, matching the analytics section of the initial payload.
		_changeHandler = new Signal.Handler<Boolean>() {

			@Override
			public void onDispatch(Boolean isEnabled) {
				JSONObject content = new JSONObject();
				JSONObject update = new JSONObject();
				try {
					content.put("path", getName());
					update.put("isEnabled", isEnabled);
					content.put("update", update);
					sendUpdate(content, "analytics");
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}

			}
		};
		_trackerService.getTrackerEnabledSignal().add(_changeHandler);
		return super.onActivate();
	}


}
