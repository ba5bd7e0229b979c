package au.com.nordario.digital.virginaust.analytics.overlays;

/**
 * Implemented by overlays that expose a tracker for firing their own start, stop and view events.
 */
public interface ITrackableOverlay {

    /**
     * Returns Overlay Tracking object for firing individual tracks concerning the Overlay.
     */
    public OverlayTracker getTracker();
}
