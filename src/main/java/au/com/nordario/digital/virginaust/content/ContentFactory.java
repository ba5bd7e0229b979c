/*
 * Turns a Tile from an article into the IContent view that displays it, choosing the view by the
 * runtime type of the tile's content asset. Raster and PDF content are wrapped in a CrossfadeView
 * together with an optional background view built from the tile's browse thumbnail. PDF content
 * also gets a second foreground view at viewport priority. HTML content becomes an HtmlAssetView,
 * which takes the article's named anchor and trusted-content flag. The renderers come from the
 * injected RendererFactory, and every view created here receives the shared SignalFactory.
 */
package au.com.nordario.digital.virginaust.content;

import android.content.Context;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.HtmlAsset;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single instance is shared within the object graph, so the injected collaborators below are
 * shared by every view it creates.
 */
@Singleton
public class ContentFactory {

    /**
     * These fields are package-private so the inject adapter in this package can assign them
     * directly. They stay null until injection has run, so calling contentForTile on an instance
     * created with plain new would fail when building any view.
     */
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject BitmapFactory _bitmapFactory;
    @Inject FolioViewModel _folioViewModel;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject PdfManager _pdfManager;
    @Inject RendererFactory _rendererFactory;
    @Inject SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {
    }

    /**
     * Returns null in two cases: when the tile is null, and when the content is not a raster, PDF
     * or HTML asset. Callers must handle a null result.
     */
    public IContent contentForTile(final Article article, final Tile tile, final Context context) {
        
        IContent content = null;
        
        if (tile == null) {
            //do nothing
        } else {
            RasterAsset background = null;
            // A thumbnail is used as the background only when it is a RasterAsset. For any other
            // thumbnail type, background stays null and no background view is built.
            if (tile.browseThumbnail != null && tile.browseThumbnail instanceof RasterAsset) {
                background = (RasterAsset) tile.browseThumbnail;
            }
            // The branches are tested in order and only the first matching type is used.
            if (tile.content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset) tile.content,
                                                background, context);
            }
            else if (tile.content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset) tile.content,
                                             background, context);
            }
            else if (tile.content instanceof HtmlAsset) {
                content = contentForHtmlAsset(article, (HtmlAsset) tile.content,
                                              background, context);
            }
        }
        
        return content;
    }

    private CrossfadeView contentForRasterAsset(final Article article,
                                                    final RasterAsset rasterAsset,
                                                    final RasterAsset background,
                                                    final Context context) {

        final AssetView backgroundView = backgroundView(article, background, context);

        // The foreground gets TILE_FOREGROUND priority, while the background view gets
        // TILE_BACKGROUND priority. Both use renderers from the same rendererForAsset call.
        final AssetView view = new AssetView(context, rasterAsset, _rendererFactory.rendererForAsset(article, rasterAsset),LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

        // The null argument is the view slot that the PDF path fills with its viewport view. A
        // raster tile has no viewport view.
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, view, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(final Article article,
                                                    final PdfAsset pdfAsset,
                                                    final RasterAsset background,
                                                    final Context context) {
        // background.uri is read only when a background exists, so a PDF tile without a thumbnail
        // logs null instead of throwing.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", pdfAsset.uri.toString(), background == null ? null : background.uri.toString());

        final AssetView backgroundView = backgroundView(article, background, context);

        // Both PDF renderers are built for the same asset and differ only in the final boolean
        // argument. This one uses false and is shown at TILE_FOREGROUND priority.
        final AssetView view = new AssetView(context, pdfAsset, _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, false),LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

        // The second renderer passes true as the final argument, and its view is queued at
        // TILE_VIEWPORT priority.
        final AssetView viewportView = new AssetView(context, pdfAsset, _rendererFactory.rendererForPdfAsset(article, pdfAsset, false, true),LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);

        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundView, view, viewportView, _signalFactory, -1);
    }

    /**
     * Returns null when there is no background, and that null is passed on to CrossfadeView as its
     * background view.
     */
    private AssetView backgroundView(final Article article, final RasterAsset background, final Context context) {
        return background == null ? null : new AssetView(context, background, _rendererFactory.rendererForAsset(article, background),
                                                         LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
    }

    /**
     * HTML tiles get no background view and no crossfade; the background argument is not passed
     * on.
     */
    private IContent contentForHtmlAsset(final Article article,
                                                    final HtmlAsset htmlAsset,
                                                    final RasterAsset background,
                                                    final Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // The anchor is taken from the article when the view is created, so it applies only to
        // this view instance.
        final String namedAnchor = article.getAndResetNamedAnchor();

        return new HtmlAssetView(context, htmlAsset, LoadPriority.ContentType.TILE_FOREGROUND, namedAnchor, article.isTrustedContent() , _signalFactory, _activityLifecycleService);
    }
}
