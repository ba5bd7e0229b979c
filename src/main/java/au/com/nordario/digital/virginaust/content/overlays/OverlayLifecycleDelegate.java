package au.com.nordario.digital.virginaust.content.overlays;

import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

/**
 * Lifecycle delegate of an overlay view. When the overlay leaves the screen it tells the overlay's
 * tracker, when there is one, that the overlay stopped, so its next visit can start again.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {

	private final OverlayTracker _tracker;

	public OverlayLifecycleDelegate(IOverlayView overlayView, OverlayTracker tracker, SignalFactory signalFactory) {
		super(overlayView, LoadPriority.ContentType.OVERLAY, signalFactory);
		_tracker = tracker;
	}

	@Override
	public void onUnfocus() {
		super.onUnfocus();
		if (_tracker != null) {
			_tracker.trackStop();
		}
	}
}
