package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import au.com.nordario.digital.virginaust.analytics.overlays.ITrackableOverlay;
import au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker;
import au.com.nordario.digital.virginaust.content.AssetView;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.content.RendererFactory;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.ButtonOverlay;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

/**
 * A tappable area drawn with its normal asset, and its down asset while pressed. A tap runs the
 * button's click bindings.
 */
public class ButtonOverlayView extends FrameLayout implements IOverlayView, ITrackableOverlay, View.OnClickListener {

	private final Article _article;
	private final ButtonOverlay _overlay;
	private final OverlayBindingActionService _bindingService;
	private final OverlayTracker _tracker;
	private final AssetView _normalView;
	private final AssetView _downView;
	private final OverlayLifecycleDelegate _lifecycleDelegate;

	public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context,
			Orientation orientation, OverlayBindingActionService bindingService, RendererFactory rendererFactory,
			SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
		super(context);
		_article = article;
		_overlay = overlay;
		_bindingService = bindingService;
		// Buttons are reported like links: a hyperlink overlay turns this off as its link tracks itself
		_tracker = new OverlayTracker(overlay, article, OverlayType.HYPERLINK);

		final boolean portrait = orientation == Orientation.PORTRAIT;
		_normalView = createAssetView(context, article, portrait ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset,
				rendererFactory, signalFactory);
		_downView = createAssetView(context, article, portrait ? overlay.portraitDownAsset : overlay.landscapeDownAsset,
				rendererFactory, signalFactory);
		if (_downView != null) {
			_downView.getLifecycleDelegate().addVisibilityBlocker(this);
		}

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, _tracker, signalFactory) {
			@Override
			public void onInView() {
				super.onInView();
				for (AssetView view : assetViews()) {
					view.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear(int pageOffset, WindowLocation windowLocation) {
				super.onNear(pageOffset, windowLocation);
				for (AssetView view : assetViews()) {
					view.getLifecycleDelegate().onNear(pageOffset, windowLocation);
				}
			}

			@Override
			public void onFar(int pageOffset, WindowLocation windowLocation) {
				super.onFar(pageOffset, windowLocation);
				for (AssetView view : assetViews()) {
					view.getLifecycleDelegate().onFar(pageOffset, windowLocation);
				}
			}

			@Override
			public void onOutside() {
				super.onOutside();
				for (AssetView view : assetViews()) {
					view.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				for (AssetView view : assetViews()) {
					view.getLifecycleDelegate().onExitFar();
				}
			}
		};
		// A button without art (a plain link area) is ready at once; art fades in when rendered
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);

		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}
		setOnClickListener(this);
	}

	private AssetView createAssetView(Context context, Article article, Asset asset, RendererFactory rendererFactory,
			SignalFactory signalFactory) {
		if (asset == null) {
			return null;
		}
		AssetView view = new AssetView(context, asset, rendererFactory.rendererForAsset(article, asset),
				LoadPriority.ContentType.OVERLAY, signalFactory);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private AssetView[] assetViews() {
		if (_normalView == null) {
			return _downView == null ? new AssetView[0] : new AssetView[] { _downView };
		}
		return _downView == null ? new AssetView[] { _normalView } : new AssetView[] { _normalView, _downView };
	}

	/**
	 * Shows the down asset, when there is one, while the button is pressed.
	 */
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (_downView != null) {
			if (pressed) {
				_downView.getLifecycleDelegate().removeVisibilityBlocker(this);
				if (_normalView != null) {
					_normalView.getLifecycleDelegate().addVisibilityBlocker(this);
				}
			}
			else {
				_downView.getLifecycleDelegate().addVisibilityBlocker(this);
				if (_normalView != null) {
					_normalView.getLifecycleDelegate().removeVisibilityBlocker(this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		_tracker.trackStart(false);
		_bindingService.runBindings(this, _overlay.bindings, OnEventOverlayBinding.Type.CLICK);
	}

	@Override
	public OverlayTracker getTracker() {
		return _tracker;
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
		for (AssetView view : assetViews()) {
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
