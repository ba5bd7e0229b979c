/*
 * Wraps the Adobe ADMS_Measurement shared instance so callers configure and send analytics through
 * one object; every method passes its arguments straight to the matching tracker call, so that
 * library's rules on order and values apply.
 */
package au.com.nordario.digital.virginaust.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;

public class CustomAppMeasurement
{
   /**
    * Fetched once in the constructor and reused for every call.
    */
   private final ADMS_Measurement _tracker;

   public CustomAppMeasurement(Context context)
   {
      _tracker = ADMS_Measurement.sharedInstance(context);
   }
   public void startActivity(Activity activity)
   {
      _tracker.startActivity(activity);
   }
   public void stopActivity()
   {
      _tracker.stopActivity();
   }
   public void setProducts(String products)
   {
      _tracker.setProducts(products);
   }
   public void setAppState(String appState)
   {
      _tracker.setAppState(appState);
   }

   public void setEvents(String eventString)
   {
      _tracker.setEvents(eventString);
   }

   /**
    * The index picks which numbered eVar slot receives the value; setProp does the same for props.
    */
   public void setEvar(int index, String value)
   {
      _tracker.setEvar(index, value);
   }

   public void setProp(int index, String propValue)
   {
      _tracker.setProp(index, propValue);
   }

   public void setVisitorId(String visitorId)
   {
      _tracker.setVisitorID(visitorId);
   }

   public void configureMeasurement(String trackingId, String trackingServer)
   {
      _tracker.configureMeasurement(trackingId, trackingServer);
   }

   public void setCharSet(String charSet)
   {
      _tracker.setCharSet(charSet);
   }

   public void setCurrencyCode(String currencyCode)
   {
      _tracker.setCurrencyCode(currencyCode);
   }

   public void setOfflineTrackingEnabled(boolean offlineTrackingEnabled)
   {
      _tracker.setOfflineTrackingEnabled(offlineTrackingEnabled);
   }

   /**
    * Sends a hit built from the values set so far; trackLink instead sends a link hit with
    * per-call variable and context-data tables.
    */
   public void track()
   {
      _tracker.track();
   }

   public void trackLink(String url, String linkType, String linkName, Hashtable<String, Object> variables, Hashtable<String, Object> contextData)
   {
      _tracker.trackLink(url, linkType, linkName, variables, contextData);
   }
}
