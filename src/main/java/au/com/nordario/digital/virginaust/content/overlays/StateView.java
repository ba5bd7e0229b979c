package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.foliomodel.MultiStateOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One state of a multi-state overlay: the state's overlays, placed at their bounds within the
 * parent overlay. Their trackers report to the parent's tracker.
 */
public class StateView extends FrameLayout implements IContent {

	private final List<IOverlayView> _overlayViews = new ArrayList<IOverlayView>();
	private final OverlayLifecycleDelegate _lifecycleDelegate;

	public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore,
			Orientation orientation, OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils,
			OverlayTracker parentTracker, SignalFactory signalFactory) {
		super(context);

		for (Overlay overlay : state.overlays) {
			Rect bounds = folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
			IOverlayView overlayView = bounds == null ? null
					: overlayFactory.contentForOverlay(context, article, overlay, dataStore, orientation);
			if (overlayView != null) {
				LayoutParams params = new LayoutParams(bounds.width(), bounds.height());
				params.leftMargin = bounds.left;
				params.topMargin = bounds.top;
				addView(overlayView.getView(), params);
				if (overlayView instanceof ITrackableOverlay) {
					((ITrackableOverlay) overlayView).getTracker().setParent(parentTracker);
				}
				_overlayViews.add(overlayView);
			}
		}

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory, _overlayViews);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
		int estimate = 0;
		for (IOverlayView view : _overlayViews) {
			estimate += view.getMemoryEstimate(lifecycleState);
		}
		return estimate;
	}
}
