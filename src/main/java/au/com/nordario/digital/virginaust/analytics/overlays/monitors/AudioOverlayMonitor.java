package au.com.nordario.digital.virginaust.analytics.overlays.monitors;

import au.com.nordario.digital.virginaust.analytics.TrackEvent;
import au.com.nordario.digital.virginaust.analytics.TrackEventType;
import au.com.nordario.digital.virginaust.signal.Signal;

/**
 * Audio-specific monitoring and caching of overlay START events to be sent upon the subsequent STOP
 * of the overlay.  This class handles whether to dispatch audio-specific tracks on START
 * or STOP associated dispatch of FOLIO_OVERLAY_STOP.
 */
public class AudioOverlayMonitor extends OverlayStopMonitor {

    public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler) {
        super(handler);
    }

    /**
     * Tracks that an overlay has been started, and sends a tracking request (AUDIO_STARTED)
     * for the start of audio if the overlay has not already been tracked.
     */
    @Override
    public void monitorOverlayStarted(TrackEvent event) {
        // Must be read before super caches the event. Otherwise the overlay always looks monitored
        // and AUDIO_STARTED is never sent.
        boolean audioTrackNotYetSent = !isOverlayMonitored(event.overlayName);
        super.monitorOverlayStarted(event);
        if (audioTrackNotYetSent) {
            event = TrackEvent.duplicateEventWithAllProperties(event, TrackEventType.AUDIO_STARTED);
            _handler.onDispatch(event);
        }
    }

    @Override
    public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent stopEvent) {
        // Read before super removes the cached entry. Afterwards the lookup would return null.
        TrackEvent eventInfoFromStart = _overlayStartEvents.get(overlayName);
        super.dispatchOverlayStoppedEvent(overlayName, stopEvent);
        // AUDIO_STOPPED follows FOLIO_OVERLAY_STOP and copies the cached event after super updated
        // its network and orientation.
        if (eventInfoFromStart != null) {
            eventInfoFromStart = TrackEvent.duplicateEventWithAllProperties(eventInfoFromStart, TrackEventType.AUDIO_STOPPED);
            _handler.onDispatch(eventInfoFromStart);
        }
    }
}
