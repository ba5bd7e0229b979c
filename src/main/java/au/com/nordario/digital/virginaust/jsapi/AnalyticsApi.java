/*
 * Passes analytics calls from JavaScript on to TrackerService. call reads a "method" name and an
 * "event" object with a nested "variables" object from the action data. It maps purchase start,
 * purchase complete and custom events onto tracker calls, passing variable values through as
 * strings. getInitJson announces the service path, which getName supplies, to the page. One
 * singleton instance holds the injected tracker.
 */
package au.com.nordario.digital.virginaust.jsapi;

import au.com.nordario.digital.virginaust.analytics.PurchaseType;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService {

	TrackerService _trackerService;

	@Inject
	AnalyticsApi(TrackerService trackerService){
		_trackerService = trackerService;
	}
	@Override
	public String getName() {
		return "analyticsService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject json = null;
		try
		{
			json = new JSONObject();
			json.put("path",getName());
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			json = null;
		}
		return json;
	}
	
	@Override
	protected void call(JsApiAction action) {
		try {
			// If "method", "event" or "event.variables" is absent or of the wrong type, a
			// JSONException is thrown and the whole action is dropped with the warning below. This
			// holds even for trackCustomEvent, which still needs a "variables" object.
			final String method = action.data.getString("method");
			final JSONObject event = action.data.getJSONObject("event");
			final JSONObject eventVariables = event.getJSONObject("variables");
			// Method names are compared exactly and case-sensitively. Any other name falls through
			// to the unsupported-method warning.
			if(method.equals("trackPurchaseStart")){
				// optString returns "" for an absent key, so missing variables reach the tracker
				// as empty strings rather than null. A purchase start sends a blank price, while
				// the complete branch below passes purchasePrice through.
				_trackerService.trackFolioPurchaseExtra(
						TrackEventType.FOLIO_PURCHASE_START,
						PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
						eventVariables.optString("productId"),
						"", //no product text
						eventVariables.optString("folioManifestId"),
						"", //no purchase price
						null,
						null,
						eventVariables.optString("screenId"),
						eventVariables.optString("stackId"),
						eventVariables.optString("stackTitle"),
						eventVariables.optString("customVariable1"),
						eventVariables.optString("customVariable2"),
						eventVariables.optString("customVariable3"),
						eventVariables.optString("customVariable4"),
						eventVariables.optString("customVariable5"),
						eventVariables.optString("customVariable6"),
						eventVariables.optString("customVariable7"),
						eventVariables.optString("customVariable8"),
						eventVariables.optString("customVariable9"),
						eventVariables.optString("customVariable10"));				
			}
			else if(method.equals("trackPurchaseComplete")){
				_trackerService.trackFolioPurchaseExtra(
						TrackEventType.FOLIO_PURCHASE_COMPLETE,
						PurchaseType.fromString(eventVariables.optString("entitlementCategory")),
						eventVariables.optString("productId"),
						"", //no product text
						eventVariables.optString("folioManifestId"),
						eventVariables.optString("purchasePrice"),
						null,
						null,
						eventVariables.optString("screenId"),
						eventVariables.optString("stackId"),
						eventVariables.optString("stackTitle"),
						eventVariables.optString("customVariable1"),
						eventVariables.optString("customVariable2"),
						eventVariables.optString("customVariable3"),
						eventVariables.optString("customVariable4"),
						eventVariables.optString("customVariable5"),
						eventVariables.optString("customVariable6"),
						eventVariables.optString("customVariable7"),
						eventVariables.optString("customVariable8"),
						eventVariables.optString("customVariable9"),
						eventVariables.optString("customVariable10")
						);
			}
			else if(method.equals("trackCustomEvent")){
				// The event name is read from "analyticsEvent" on the event object itself, not
				// from its variables. For example, "customEvent3" is tracked as CUSTOM_EVENT3, but
				// "customEvent11" maps to null and nothing is tracked or logged.
				TrackEventType trackEventType = getCustomEventType(event.optString("analyticsEvent"));
				if(trackEventType != null){
					_trackerService.trackCustom(
							trackEventType,
							eventVariables.optString("productId"),
							eventVariables.optString("folioManifestId"),
							eventVariables.optString("purchasePrice"),
							eventVariables.optString("screenId"),
							eventVariables.optString("stackId"),
							eventVariables.optString("stackTitle"),
							eventVariables.optString("customVariable1"),
							eventVariables.optString("customVariable2"),
							eventVariables.optString("customVariable3"),
							eventVariables.optString("customVariable4"),
							eventVariables.optString("customVariable5"),
							eventVariables.optString("customVariable6"),
							eventVariables.optString("customVariable7"),
							eventVariables.optString("customVariable8"),
							eventVariables.optString("customVariable9"),
							eventVariables.optString("customVariable10")
							);
				}
			}
			else
			{
				DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
			}

		} catch (JSONException e) {
			// Covers both missing keys and values of the wrong type, since getString and
			// getJSONObject throw for either case.
			DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
		}
	}
	
	/**
	 * Matches the tag exactly against customEvent1 through customEvent10 and returns the constant
	 * with the same number. A null tag or any other string returns null. Because equals needs a
	 * full match, "customEvent1" does not catch "customEvent10".
	 */
	private TrackEventType getCustomEventType(String tag){
		TrackEventType trackEventType = null;
		if(tag!=null){
			if(tag.equals("customEvent1"))
				trackEventType = TrackEventType.CUSTOM_EVENT1;
			else if(tag.equals("customEvent2"))
				trackEventType = TrackEventType.CUSTOM_EVENT2;
			else if(tag.equals("customEvent3"))
				trackEventType = TrackEventType.CUSTOM_EVENT3;
			else if(tag.equals("customEvent4"))
				trackEventType = TrackEventType.CUSTOM_EVENT4;
			else if(tag.equals("customEvent5"))
				trackEventType = TrackEventType.CUSTOM_EVENT5;
			else if(tag.equals("customEvent6"))
				trackEventType = TrackEventType.CUSTOM_EVENT6;
			else if(tag.equals("customEvent7"))
				trackEventType = TrackEventType.CUSTOM_EVENT7;
			else if(tag.equals("customEvent8"))
				trackEventType = TrackEventType.CUSTOM_EVENT8;
			else if(tag.equals("customEvent9"))
				trackEventType = TrackEventType.CUSTOM_EVENT9;
			else if(tag.equals("customEvent10"))
				trackEventType = TrackEventType.CUSTOM_EVENT10;
		}
		return trackEventType;
	}
}
