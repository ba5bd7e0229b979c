/*
 * Adds video playback events to OverlayTracker and always reports the overlay as VIDEO, with the
 * same name, article index and screen index. A video start is sent once and then suppressed until
 * a stop re-arms it. Pauses and resumes are sent on every call.
 */
package au.com.nordario.digital.virginaust.analytics.overlays;

import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;

/**
 * VideoOverlayTracker class is for handling firing video-specific track events
 */
public class VideoOverlayTracker extends OverlayTracker{

    private boolean _shouldSendVideoStart = true;

    public VideoOverlayTracker(Overlay folioOverlay, Article article) {
        super(folioOverlay, article, OverlayType.VIDEO);
    }

    public void trackVideoStart(int positionMs, int durationMs) {
        if (_shouldSendVideoStart) {
            _shouldSendVideoStart = false;
            _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, positionMs, durationMs);
        }
    }

    public void trackVideoStop(int positionMs) {
        // Start is re-armed before the stop is sent, so the next trackVideoStart after any stop is
        // reported, even if no start came before this stop.
        _shouldSendVideoStart = true;
        _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, positionMs);
    }

    public void trackVideoPause(int positionMs) {
        _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, positionMs);
    }

    public void trackVideoResume(int positionMs) {
        _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, positionMs);
    }
}
