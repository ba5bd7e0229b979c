package au.com.nordario.digital.virginaust.content.overlays;

import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.Collections;
import java.util.List;

/**
 * Lifecycle delegate of an overlay view. It hands each lifecycle call on to the overlay's child
 * views, if it has any. When the overlay leaves the screen it tells the overlay's tracker, when
 * there is one, that the overlay stopped, so its next visit can start again.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {

	private final OverlayTracker _tracker;
	private final List<? extends IContent> _children;

	public OverlayLifecycleDelegate(IOverlayView overlayView, OverlayTracker tracker, SignalFactory signalFactory) {
		this(overlayView, tracker, signalFactory, Collections.<IContent>emptyList());
	}

	/**
	 * @param children the child views, whose lifecycles follow this one's (the list is read at each call)
	 */
	public OverlayLifecycleDelegate(IContent content, OverlayTracker tracker, SignalFactory signalFactory,
			List<? extends IContent> children) {
		super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
		_tracker = tracker;
		_children = children;
	}

	@Override
	public void onInView() {
		super.onInView();
		for (IContent child : _children) {
			child.getLifecycleDelegate().onInView();
		}
	}

	@Override
	public void onNear(int pageOffset, WindowLocation windowLocation) {
		super.onNear(pageOffset, windowLocation);
		for (IContent child : _children) {
			child.getLifecycleDelegate().onNear(pageOffset, windowLocation);
		}
	}

	@Override
	public void onFar(int pageOffset, WindowLocation windowLocation) {
		super.onFar(pageOffset, windowLocation);
		for (IContent child : _children) {
			child.getLifecycleDelegate().onFar(pageOffset, windowLocation);
		}
	}

	@Override
	public void onOutside() {
		super.onOutside();
		for (IContent child : _children) {
			child.getLifecycleDelegate().onOutside();
		}
	}

	@Override
	public void onExitFar() {
		super.onExitFar();
		for (IContent child : _children) {
			child.getLifecycleDelegate().onExitFar();
		}
	}

	@Override
	public void onFocus() {
		super.onFocus();
		for (IContent child : _children) {
			child.getLifecycleDelegate().onFocus();
		}
	}

	/**
	 * The children stop first, then this overlay.
	 */
	@Override
	public void onUnfocus() {
		for (IContent child : _children) {
			child.getLifecycleDelegate().onUnfocus();
		}
		super.onUnfocus();
		if (_tracker != null) {
			_tracker.trackStop();
		}
	}
}
