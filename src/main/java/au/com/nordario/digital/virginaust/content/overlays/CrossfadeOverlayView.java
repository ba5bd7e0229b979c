package au.com.nordario.digital.virginaust.content.overlays;

import android.content.Context;

import au.com.nordario.digital.virginaust.content.CrossfadeView;
import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.foliomodel.ImageOverlay;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

/**
 * An image overlay of several layers: the background shows until the foreground is ready, and the
 * viewport layer renders the zoomed part of a PDF image.
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {

	private final Article _article;
	private final ImageOverlay _overlay;

	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, IContent backgroundView,
			IContent foregroundView, IContent viewportView, SignalFactory signalFactory, Article article,
			ImageOverlay overlay, int crossfadeDuration) {
		super(context, contentType, backgroundView, foregroundView, viewportView, signalFactory, crossfadeDuration);
		_article = article;
		_overlay = overlay;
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
