package au.com.nordario.digital.virginaust.analytics.overlays.monitors;

import au.com.nordario.digital.virginaust.analytics.AnalyticsEventHelper;
import au.com.nordario.digital.virginaust.analytics.EngagementType;
import au.com.nordario.digital.virginaust.analytics.TrackEvent;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base monitoring and caching of overlay START events to be sent upon the subsequent STOP
 * of the overlay.  This class handles whether to dispatch associated dispatch of FOLIO_OVERLAY_STOP.
 */
public class OverlayStopMonitor {

    protected Signal.Handler<TrackEvent> _handler;
    /**
     * Keyed by overlay name, with at most one cached start per overlay until it is stopped.
     */
    protected Map<String, TrackEvent>  _overlayStartEvents;

    public OverlayStopMonitor(Signal.Handler<TrackEvent> handler) {
        _handler = handler;
        _overlayStartEvents = new HashMap<String, TrackEvent>();
    }

    public boolean isOverlayMonitored(String overlayName) {
        return _overlayStartEvents.containsKey(overlayName);
    }

    private String _currentOverlayBeingStopped;

    /**
     * True only while that overlay's stop event is being dispatched, so a handler can recognise
     * its own stop.
     */
    public boolean shouldSendOverlayStop(String overlayName) {
        return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayName);
    }

    /**
     * @param stopEvent is used for updating network and orientation values of the event(s) that were cached.
     *                  This is necessary as these values will be same values will be mutated in other places and will have a reference to them.
     */
    public void dispatchOverlayStoppedEvents(TrackEvent stopEvent) {
        Set<String> keys = _overlayStartEvents.keySet();
        // Keys are copied first because each dispatch removes its entry, and iterating the live
        // key set would throw ConcurrentModificationException.
        String[] keysArray = keys.toArray(new String[0]);
        for (String key : keysArray) {
            dispatchOverlayStoppedEvent(key, stopEvent);
        }
    }

    /**
     * The first start is kept. Later starts for the same overlay are ignored until a stop removes
     * it.
     */
    public void monitorOverlayStarted(TrackEvent event) {
        boolean isAlreadyMonitored = isOverlayMonitored(event.overlayName);
        if (!isAlreadyMonitored) {
            _overlayStartEvents.put(event.overlayName, event);
        }
    }

    /**
     * Dispatches stop event for overlay started previously
     *
     * @param event for the stop being dispatched.
     *              This is necessary as these values will be same values will be mutated in other places and will have a reference to them.
     */
    public void monitorOverlayStopped(TrackEvent event) {
        // Stops for overlays with no cached start are dropped.
        if (isOverlayMonitored(event.overlayName)) {
            dispatchOverlayStoppedEvent(event.overlayName, event);
        }
    }

    /** overlayName is required because stopEvent.overlayName will always be the original parent overlay's identifier
     * even if sub-overlays trigger this.
     *
     * @param stopEvent is used for updating network and orientation values of the event
     *                  for this overlay which was cached.
     */
    protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent stopEvent) {
        TrackEvent eventFromStart = _overlayStartEvents.get(overlayName);
        if (eventFromStart != null) {
            // The cached event itself is reused as the stop event, so its start types are
            // discarded here.
            eventFromStart.eventTypes.clear();
            eventFromStart.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(eventFromStart, stopEvent);
            // Removed before dispatch, so a handler that re-enters sees the overlay as no longer
            // monitored.
            _overlayStartEvents.remove(overlayName);
            _currentOverlayBeingStopped = overlayName;

            _handler.onDispatch(eventFromStart);

            // Cleared after dispatch, so shouldSendOverlayStop is false outside the handler call.
            _currentOverlayBeingStopped = null;
        }
    }

    /**
     * Returns null when the triggering overlay has no cached start.
     */
    public EngagementType getEngagementTypeOfTriggeringOverlay(String triggeringOverlayName) {
        EngagementType engagementType = null;
        TrackEvent event = _overlayStartEvents.get(triggeringOverlayName);
        if (event != null) {
            engagementType = event.engagementType;
        }
        return engagementType;
    }
}
