/*
 * Tracks which overlays in a folio are open so stop events can be sent when the reader moves away,
 * closes the app or finishes the folio activity. Start, stop and query calls are routed by overlay
 * type to one monitor per type, each built in initWithHandler around the shared handler that
 * receives dispatched events; hyperlinks have no monitor and are kept in a list instead. A
 * FolioPosition records the last folio, stack and screen seen, and monitorContentView compares new
 * events against it to decide when to flush stops. initWithHandler must run first, since the
 * monitors and list are null until then.
 */
package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.analytics.overlays.monitors.AudioOverlayMonitor;
import au.com.nordario.digital.virginaust.analytics.overlays.monitors.OverlayStopMonitor;
import au.com.nordario.digital.virginaust.analytics.overlays.monitors.VideoOverlayMonitor;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsOverlayTrackingMonitor
{
   /**
    * Null until initWithHandler runs; it also acts as the flag that makes later init calls do
    * nothing.
    */
   private Signal.Handler<TrackEvent> _handler = null;
   /**
    * Hyperlink start events, which get no stop of their own; they are turned into stops and
    * dispatched on the next flush.
    */
   private List<TrackEvent> _startOnlyOverlayEvents;
   private OverlayStopMonitor _slideshowMonitor;
   private OverlayStopMonitor _scrollableFrameMonitor;
   private OverlayStopMonitor _webMonitor;
   private OverlayStopMonitor _imageSequenceMonitor;
   private VideoOverlayMonitor _videoMonitor;
   private OverlayStopMonitor _audioMonitor;
   /**
    * Empty at first and replaced by a fresh empty position on app close or activity finish, so the
    * next start or content view sets it anew.
    */
   private FolioPosition _currentPosition = new FolioPosition();

   @Inject public AnalyticsOverlayTrackingMonitor()
   {
   }

   /**
    * Only the first call takes effect, so every monitor shares the first handler given; a later
    * call with a different handler is ignored.
    */
   public void initWithHandler(Signal.Handler<TrackEvent> handler)
   {
      if (_handler == null)
      {
         _handler = handler;
         _startOnlyOverlayEvents = new LinkedList<>();
         _slideshowMonitor = new OverlayStopMonitor(handler);
         _videoMonitor = new VideoOverlayMonitor(handler);
         _scrollableFrameMonitor = new OverlayStopMonitor(handler);
         _webMonitor = new OverlayStopMonitor(handler);
         _imageSequenceMonitor = new OverlayStopMonitor(handler);
         // The audio monitor is an AudioOverlayMonitor held under the OverlayStopMonitor type.
         _audioMonitor = new AudioOverlayMonitor(handler);
      }
   }

   /**
    * Returns null before initWithHandler.
    */
   public VideoOverlayMonitor getVideoOverlayMonitor()
   {
      return _videoMonitor;
   }

   public void monitorOverlayStarted(TrackEvent event)
   {
      // Seeds the position from the first started overlay if none is recorded yet, so a later
      // content view on that same screen does not flush it.
      _currentPosition.setPositionIfNeeded(event);
      switch (event.overlayType)
      {
         case AUDIO:
            _audioMonitor.monitorOverlayStarted(event);
            break;
         case SCROLLABLE_FRAME:
            _scrollableFrameMonitor.monitorOverlayStarted(event);
            break;
         case VIDEO:
            _videoMonitor.monitorOverlayStarted(event);
            break;
         case IMAGE_SEQUENCE:
            _imageSequenceMonitor.monitorOverlayStarted(event);
            break;
         case WEBVIEW:
            _webMonitor.monitorOverlayStarted(event);
            break;
         case SLIDESHOW:
            _slideshowMonitor.monitorOverlayStarted(event);
            break;
         // Hyperlinks are only stored; monitorOverlayStopped has no hyperlink case, so they end
         // only through dispatchOverlayStoppedEvents.
         case HYPERLINK:
            _startOnlyOverlayEvents.add(event);
            break;
         default:
            break;
      }
   }

   public void monitorOverlayStopped(TrackEvent event)
   {
      switch (event.overlayType)
      {
         case AUDIO:
            _audioMonitor.monitorOverlayStopped(event);
            break;
         case SCROLLABLE_FRAME:
            _scrollableFrameMonitor.monitorOverlayStopped(event);
            break;
         case VIDEO:
            _videoMonitor.monitorOverlayStopped(event);
            break;
         case IMAGE_SEQUENCE:
            _imageSequenceMonitor.monitorOverlayStopped(event);
            break;
         case WEBVIEW:
            _webMonitor.monitorOverlayStopped(event);
            break;
         case SLIDESHOW:
            _slideshowMonitor.monitorOverlayStopped(event);
            break;
         default:
            break;
      }
   }

   public void monitorContentView(TrackEvent event)
   {
      // Flushes when the folio or stack changes, and for horizontal layouts also when the screen
      // changes; e.g. stack A screen 1 to stack A screen 2 flushes only if the event's layout is
      // HORIZONTAL. With no recorded position the stored ids are null, so the equals checks fail
      // and the first content view flushes and records its position.
      if (!_currentPosition.isSameStackAs(event) ||
         (event.folioLayoutType == LayoutType.HORIZONTAL && !_currentPosition.isSameScreenAs(event)))
      {
         dispatchOverlayStoppedEvents(event);
         _currentPosition.setPositionFrom(event);
      }
   }

   public void monitorAppClose(TrackEvent event)
   {
      dispatchOverlayStoppedEvents(event);
      // Resets the position so the next session seeds it again from its first start or content
      // view.
      _currentPosition = new FolioPosition();;
   }

   public void monitorFolioActivityIsFinishing(TrackEvent event)
   {
      dispatchOverlayStoppedEvents(event);
      _currentPosition = new FolioPosition();;
   }

   private void dispatchOverlayStoppedEvents(TrackEvent event)
   {
      // Each stored hyperlink start is reused as its stop event: its types are replaced with
      // FOLIO_OVERLAY_STOP and its network and orientation refreshed from the triggering event
      // before dispatch.
      for (TrackEvent storedEvent : _startOnlyOverlayEvents)
      {
         storedEvent.eventTypes.clear();
         storedEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
         AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(storedEvent, event);
         _handler.onDispatch(storedEvent);
      }
      // Cleared after the loop so each hyperlink stop is sent once.
      _startOnlyOverlayEvents.clear();

      // Each per-type monitor except the video one flushes its own open overlays using the same
      // triggering event.
      _slideshowMonitor.dispatchOverlayStoppedEvents(event);
      _scrollableFrameMonitor.dispatchOverlayStoppedEvents(event);
      _webMonitor.dispatchOverlayStoppedEvents(event);
      _imageSequenceMonitor.dispatchOverlayStoppedEvents(event);
      _audioMonitor.dispatchOverlayStoppedEvents(event);
   }

   /**
    * Delegates by overlay type and name; hyperlinks and other types give false.
    */
   public boolean isOverlayMonitored(TrackEvent event)
   {
      boolean isOverlayMonitored = false;
      switch (event.overlayType)
      {
         case AUDIO:
            isOverlayMonitored = _audioMonitor.isOverlayMonitored(event.overlayName);
            break;
         case SCROLLABLE_FRAME:
            isOverlayMonitored = _scrollableFrameMonitor.isOverlayMonitored(event.overlayName);
            break;
         case VIDEO:
            isOverlayMonitored = _videoMonitor.isOverlayMonitored(event.overlayName);
            break;
         case IMAGE_SEQUENCE:
            isOverlayMonitored = _imageSequenceMonitor.isOverlayMonitored(event.overlayName);
            break;
         case WEBVIEW:
            isOverlayMonitored = _webMonitor.isOverlayMonitored(event.overlayName);
            break;
         case SLIDESHOW:
            isOverlayMonitored = _slideshowMonitor.isOverlayMonitored(event.overlayName);
            break;
         default:
            break;
      }

      return isOverlayMonitored;
   }

   public boolean shouldSendOverlayStop(TrackEvent event)
   {
      // Defaults to true, so hyperlinks and any type without a monitor get a stop sent; otherwise
      // that type's monitor decides by overlay name.
      boolean shouldSendOverlayStop = true;
      switch (event.overlayType)
      {
         case AUDIO:
            shouldSendOverlayStop = _audioMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         case SCROLLABLE_FRAME:
            shouldSendOverlayStop = _scrollableFrameMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         case VIDEO:
            shouldSendOverlayStop = _videoMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         case IMAGE_SEQUENCE:
            shouldSendOverlayStop = _imageSequenceMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         case WEBVIEW:
            shouldSendOverlayStop = _webMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         case SLIDESHOW:
            shouldSendOverlayStop = _slideshowMonitor.shouldSendOverlayStop(event.overlayName);
            break;
         default:
            break;
      }

      return shouldSendOverlayStop;
   }

   /**
    * Uses the triggering overlay's type and id rather than the event's own overlay; returns null
    * when the owning monitor or the hyperlink list has no match.
    */
   public EngagementType getEngagementTypeOfTriggeringOverlay(TrackEvent event)
   {
      EngagementType engagementType = null;
      switch (event.triggeringOverlayType)
      {
         case AUDIO:
            engagementType = _audioMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case SCROLLABLE_FRAME:
            engagementType = _scrollableFrameMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case VIDEO:
            engagementType = _videoMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case IMAGE_SEQUENCE:
            engagementType = _imageSequenceMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case WEBVIEW:
            engagementType = _webMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case SLIDESHOW:
            engagementType = _slideshowMonitor.getEngagementTypeOfTriggeringOverlay(event.triggeringOverlayId);
            break;
         case HYPERLINK:
            // A hyperlink counts as user initiated if any stored hyperlink start has a name equal
            // to the triggering id; the break only leaves the loop, and control then runs on into
            // default.
            for (TrackEvent storedEvent : _startOnlyOverlayEvents)
            {
               if (storedEvent.overlayName != null && storedEvent.overlayName.equals(event.triggeringOverlayId))
               {
                  engagementType = EngagementType.USER_INITIATED;
                  break;
               }
            }
         default:
            break;
      }

      return engagementType;
   }

   /**
    * Holds the last seen folio fulfillment id, stack id and screen id; all are null until set.
    */
   private class FolioPosition
   {
      private String folioFulfillmentId;
      private String stackId;
      private String screenId;

      public boolean isSameStackAs(TrackEvent event)
      {
         return event.folioFulfillmentId.equals(folioFulfillmentId) && event.stackId.equals(stackId);
      }

      public boolean isSameScreenAs(TrackEvent event)
      {
         // A screen matches only when its folio and stack also match.
         return event.screenId.equals(screenId) && isSameStackAs(event);
      }

      public void setPositionFrom(TrackEvent event)
      {
         folioFulfillmentId = event.folioFulfillmentId;
         stackId = event.stackId;
         screenId = event.screenId;
      }

      public void setPositionIfNeeded(TrackEvent event)
      {
         // Only the folio id is checked as the unset marker, since setPositionFrom writes all
         // three fields together.
         if (folioFulfillmentId == null)
         {
            setPositionFrom(event);
         }
      }
   }
}
