package au.com.nordario.digital.virginaust.analytics.overlays.monitors;

import au.com.nordario.digital.virginaust.analytics.AnalyticsEventHelper;
import au.com.nordario.digital.virginaust.analytics.TrackEvent;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.signal.Signal;

/**
 * Video-specific monitoring and caching of overlay START events to be sent upon the subsequent STOP
 * or MILESTONE event of the overlay.  This class handles whether to dispatch video-specific events.
 */
public class VideoOverlayMonitor extends OverlayStopMonitor{

    public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    /** For video overlays with a cached start event, copies the engagement type of that start event
     * onto the given event.
     */
    public TrackEvent updateEventFromStart(TrackEvent event) {
        if (event.overlayType == OverlayType.VIDEO) {
            if (_overlayStartEvents.containsKey(event.overlayName)) {
                // get the engagement type from the cached start event for the related overlay
                event.engagementType = _overlayStartEvents.get(event.overlayName).engagementType;
            }
        }
        return event;
    }

    /**
     * Returns null and logs when no start is cached.
     */
    public TrackEvent getMilestoneVideoEvent(String overlayName, TrackEventType milestoneType) {
        TrackEvent milestoneEvent = null;
        if (!_overlayStartEvents.containsKey(overlayName)) {
            DpsLog.e(DpsLogCategory.ANALYTICS,"Video-Milestone id: %s not tracked (no start event found)", overlayName);
        } else {
            // The cached start instance is returned and left in the map. Its types are replaced by
            // the milestone type, and a later stop replaces them again and still dispatches.
            milestoneEvent = _overlayStartEvents.get(overlayName);
            milestoneEvent.eventTypes.clear();
            milestoneEvent.eventTypes.add(milestoneType);
            AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(milestoneEvent, milestoneEvent);
        }
        return milestoneEvent;
    }
}
