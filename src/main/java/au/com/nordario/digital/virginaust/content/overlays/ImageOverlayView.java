package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;

import au.com.nordario.digital.virginaust.content.AbstractRenderer;
import au.com.nordario.digital.virginaust.content.AssetView;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.ImageOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

/**
 * One layer of an image overlay: the asset of the overlay drawn by its renderer.
 */
public class ImageOverlayView extends AssetView implements IOverlayView {

	private final Article _article;
	private final ImageOverlay _overlay;
	/** Raster layers may be cached in a hardware layer; PDF layers are rendered again at each scale. */
	private final boolean _layerTypeSupported;

	public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation,
			AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory,
			boolean layerTypeSupported) {
		super(context, asset, renderer, contentType, signalFactory);
		_article = article;
		_overlay = overlay;
		_layerTypeSupported = layerTypeSupported;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return _layerTypeSupported && super.setLayerType(layerType);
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
