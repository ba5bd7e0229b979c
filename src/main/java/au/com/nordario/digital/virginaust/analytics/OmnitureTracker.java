package au.com.nordario.digital.virginaust.analytics;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends track events to the measurement service through CustomAppMeasurement: the event numbers of the event's
 * types, its product for purchases, its event data as eVars and the app state as props.
 */
@Singleton
public class OmnitureTracker
{
   private final CustomAppMeasurement _measurement;

   @Inject
   public OmnitureTracker(Context context)
   {
      _measurement = new CustomAppMeasurement(context);
      // Hits made offline are kept and sent when the device is back online.
      _measurement.setOfflineTrackingEnabled(true);
   }

   public synchronized void track(TrackEvent event)
   {
      // Helper events (number 0) only carry state between events; they count nothing themselves.
      boolean countsSomething = false;
      for (TrackEventType type : event.eventTypes)
      {
         countsSomething |= !type.getKey().equals("event0");
      }
      if (!countsSomething)
      {
         return;
      }

      if (event.eventTypes.contains(TrackEventType.APP_START) && event.activity != null)
      {
         _measurement.startActivity(event.activity);
      }

      _measurement.configureMeasurement(event.reportSuiteId, event.trackerServer);
      _measurement.setVisitorId(event.visitorId);
      _measurement.setCharSet(event.charSet);
      _measurement.setCurrencyCode(event.currencyCode);
      _measurement.setAppState(event.getName());
      _measurement.setEvents(event.getEventsString());
      if (event.productId != null)
      {
         _measurement.setProducts(";" + event.productId + ";" + event.units + ";" + (event.price == null ? "" : event.price));
      }

      Object[] evars = { event.folioName, event.folioFulfillmentId, event.stackId, event.screenId, event.stackTitle, event.purchaseType,
         event.overlayName, event.overlayType, event.engagementType, event.triggeringOverlayId, event.url, event.urlDestination,
         event.errorType, event.downloadState, event.subscriberId, event.subscriberType, event.videoName,
         event.videoName == null ? null : event.videoOffset, event.videoName == null ? null : event.videoLength,
         event.custom1, event.custom2, event.custom3, event.custom4, event.custom5,
         event.custom6, event.custom7, event.custom8, event.custom9, event.custom10 };
      for (int i = 0; i < evars.length; i++)
      {
         if (evars[i] != null)
         {
            _measurement.setEvar(i + 1, evars[i].toString());
         }
      }

      Object[] props = { event.publicationId, event.viewerVersion, event.applicationVersion, event.osVersion, event.orientation,
         event.networkStatus, event.marketplace, event.distributionChannel, event.viewerType };
      for (int i = 0; i < props.length; i++)
      {
         if (props[i] != null)
         {
            _measurement.setProp(i + 1, props[i].toString());
         }
      }

      _measurement.track();

      if (event.eventTypes.contains(TrackEventType.APP_CLOSE))
      {
         _measurement.stopActivity();
      }
   }
}
