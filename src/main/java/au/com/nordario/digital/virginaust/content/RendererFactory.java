/*
 * Shared source of renderers for folio assets. It owns two PrioritizedTaskScheduler instances
 * built over one BackgroundExecutor, one given to every PDF renderer and one to every raster
 * renderer, and chooses the renderer class by the asset's runtime type. Its five collaborators are
 * @Inject fields filled after construction, so the constructor cannot use them. releaseResources()
 * cancels both queues and then queues a release of the PDF library.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.pdf.PdfLibrary;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {
    private final BackgroundExecutor _executor;
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        // Every PDF renderer shares this scheduler and every raster renderer shares the other one,
        // and both schedulers are built over the same executor.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    /**
     * A PdfAsset gets a non viewport-scalable PdfAssetRenderer whose declared size is set from the
     * asset. A RasterAsset gets a RasterAssetRenderer, and any other type throws
     * IllegalArgumentException. A null asset fails both instanceof checks and throws
     * NullPointerException from asset.getClass().
     */
    public AbstractRenderer rendererForAsset(Article article, final Asset asset) {
        AbstractRenderer renderer = null;

        if (asset instanceof PdfAsset) {
            renderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler, _pdfManager, false, _folioViewUtils,
                                            _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
        } else {
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    /**
     * Same as the PDF branch above, except that the caller decides viewport scalability. A
     * scalable renderer accepts setViewport and keeps the anchor and scaling factors apart.
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset asset, boolean isDoublePageSpread, boolean isViewportScalable) {
        AbstractRenderer renderer = new PdfAssetRenderer(article, asset, _pdfScheduler, _pdfManager, isViewportScalable, _folioViewUtils,
                                                         _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(asset.size);

        return renderer;
    }

    public void releaseResources() {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();
        // The library release runs as a task on the PDF scheduler rather than on the calling
        // thread.
        ListenableFutureTask<Boolean> task = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        _pdfScheduler.schedule(task , null);
    }

    /**
     * Static, so the callable holds only the library captured when releaseResources() ran and no
     * reference to the factory. It returns true whenever the library's releaseResources() returns
     * normally.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                return true;
            }
        };
    }

    /**
     * Package-visible so the injection adapter can assign them. They are null until injection and
     * are passed unchanged into every renderer created.
     */
    @Inject PdfManager _pdfManager;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject FileUtils _fileUtils;
}
