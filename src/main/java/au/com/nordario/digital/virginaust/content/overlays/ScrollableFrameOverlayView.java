package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayStartTracker;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.ScrollableFrameOverlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.view.ScrollView2D;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A scrollable frame: a scroll view over content larger than the overlay, made of the frame's own
 * overlays. The first scroll by the reader counts as the overlay's start.
 */
public class ScrollableFrameOverlayView implements IOverlayView, ITrackableOverlay {

	@Inject OverlayFactory _overlayFactory;
	@Inject ViewFactory _viewFactory;
	@Inject FolioViewUtils _folioViewUtils;

	private final Article _article;
	private final ScrollableFrameOverlay _overlay;
	private final ScrollView2D _scrollView;
	private final List<IOverlayView> _overlayViews = new ArrayList<IOverlayView>();
	private final OverlayStartTracker _tracker;
	private final OverlayLifecycleDelegate _lifecycleDelegate;

	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation,
			SignalFactory signalFactory) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayStartTracker(overlay, article, OverlayType.SCROLLABLE_FRAME);

		final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
		Dimension contentSize = orientation == Orientation.PORTRAIT ? overlay.portraitContentSize : overlay.landscapeContentSize;
		if (contentSize == null) {
			contentSize = new Dimension(bounds.width(), bounds.height());
		}

		// The content: the frame's overlays at their bounds in the content
		final FrameLayout content = new FrameLayout(context);
		for (Overlay child : overlay.overlays) {
			Rect childBounds = _folioViewUtils.getCurrentOverlayBounds(child, orientation);
			IOverlayView childView = childBounds == null ? null
					: _overlayFactory.contentForOverlay(context, article, child, null, orientation);
			if (childView != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(childBounds.width(), childBounds.height());
				params.leftMargin = childBounds.left;
				params.topMargin = childBounds.top;
				content.addView(childView.getView(), params);
				if (childView instanceof ITrackableOverlay) {
					((ITrackableOverlay) childView).getTracker().setParent(_tracker);
				}
				_overlayViews.add(childView);
			}
		}

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(overlay.contentDescriptionForAutomation);
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, bounds.width(),
				(float) contentSize.width / bounds.width(), bounds.height(), (float) contentSize.height / bounds.height());
		_scrollView.addView(content, 0, new RelativeLayout.LayoutParams(contentSize.width, contentSize.height));
		_scrollView.setScalingEnabled(false);
		_scrollView.setOnScrollListener(new ScrollView2D.OnScrollListener() {
			@Override
			public void onScrollChanged(ScrollView2D view) {
				_tracker.trackStart(false);
			}

			@Override
			public void onScrollSettled(ScrollView2D view) {
			}
		});

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _tracker, signalFactory, _overlayViews);
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
	}

	@Override
	public View getView() {
		return _scrollView;
	}

	@Override
	public boolean setLayerType(int layerType) {
		_scrollView.setLayerType(layerType, null);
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

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
