package au.com.nordario.digital.virginaust.content.overlays;

import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.model.Article;

/**
 * Content built by {@link OverlayFactory} for one {@link Overlay} of an article.
 */
public interface IOverlayView extends IContent {

    /**
     * @return the overlay data parsed from the folio
     */
    Overlay getData();

    /**
     * @return the article that contains the overlay
     */
    Article getArticle();
}
