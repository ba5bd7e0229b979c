// Stand-in for the outside measurement SDK's ADMS_Measurement tracker. It sends nothing anywhere: it keeps the
// variables set for the next hit and writes each tracked hit (track, trackLink) and each activity start or stop to
// the Android log under the tag "ADMS_Measurement", so a run can see what would have been sent. Called members only.
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement
{
	private static final String TAG = "ADMS_Measurement";
	private static ADMS_Measurement _instance;

	private final Map<String, String> _settings = new TreeMap<String, String>();
	private final Map<String, String> _hit = new TreeMap<String, String>();

	public static synchronized ADMS_Measurement sharedInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new ADMS_Measurement();
		}
		return _instance;
	}

	public synchronized void configureMeasurement(String reportSuiteIds, String trackingServer)
	{
		_settings.put("reportSuiteIds", reportSuiteIds);
		_settings.put("trackingServer", trackingServer);
	}

	public synchronized void setVisitorID(String visitorId)
	{
		_settings.put("visitorID", visitorId);
	}

	public synchronized void setCharSet(String charSet)
	{
		_settings.put("charSet", charSet);
	}

	public synchronized void setCurrencyCode(String currencyCode)
	{
		_settings.put("currencyCode", currencyCode);
	}

	public synchronized void setOfflineTrackingEnabled(boolean offlineTrackingEnabled)
	{
		_settings.put("offlineTrackingEnabled", String.valueOf(offlineTrackingEnabled));
	}

	public synchronized void startActivity(Activity activity)
	{
		Log.i(TAG, "startActivity " + activity.getClass().getSimpleName());
	}

	public synchronized void stopActivity()
	{
		Log.i(TAG, "stopActivity");
	}

	public synchronized void setAppState(String appState)
	{
		_hit.put("appState", appState);
	}

	public synchronized void setEvents(String events)
	{
		_hit.put("events", events);
	}

	public synchronized void setProducts(String products)
	{
		_hit.put("products", products);
	}

	public synchronized void setEvar(int index, String value)
	{
		_hit.put("eVar" + index, value);
	}

	public synchronized void setProp(int index, String value)
	{
		_hit.put("prop" + index, value);
	}

	/** Logs one page-view hit with the variables set since the last hit, then clears them. */
	public synchronized void track()
	{
		Log.i(TAG, "track " + _hit + " " + _settings);
		_hit.clear();
	}

	public synchronized void trackLink(String url, String linkType, String linkName, Hashtable<String, Object> variables, Hashtable<String, Object> contextData)
	{
		Log.i(TAG, "trackLink url=" + url + " type=" + linkType + " name=" + linkName + " " + _hit + " " + variables + " " + contextData);
		_hit.clear();
	}
}
