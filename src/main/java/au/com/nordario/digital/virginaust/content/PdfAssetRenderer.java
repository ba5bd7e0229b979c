/*
 * Renders one page of a PDF asset into a reference-counted bitmap, and refuses to run on the main
 * thread. Setters store the scaling factors, viewport, declared size, window size, justification
 * and scaling behavior in fields. render() copies them into a PdfPageBitmapRequest, computes the
 * source rectangle with calculateSrcRect, and sends the request down one of two paths chosen by
 * PdfUtils.enableMuPDF. getPageBitmapViaTetra issues an asynchronous request and blocks on a lock
 * until the inner sink's callback fires or 15 seconds pass; getPageBitmapViaMuPDF calls a
 * synchronous method. Both lazily create and open a PdfDocument that stays in _pdfDoc until
 * unload() releases it, and render() turns the response status into a bitmap or an exception.
 */
package au.com.nordario.digital.virginaust.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.HorizontalJustification;
import au.com.nordario.digital.virginaust.foliomodel.PdfAsset;
import au.com.nordario.digital.virginaust.foliomodel.ScalingBehavior;
import au.com.nordario.digital.virginaust.foliomodel.VerticalJustification;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.image.RefCountedPdfBitmap;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.pdf.PdfDocument;
import au.com.nordario.digital.virginaust.pdf.PdfManager;
import au.com.nordario.digital.virginaust.pdf.PdfPageBitmapRequest;
import au.com.nordario.digital.virginaust.pdf.PdfPageBitmapResponse;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.PdfUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Renders a page of a {@link PdfAsset} into a bitmap.
 */
public class PdfAssetRenderer extends AbstractRenderer {
    /**
     * _scalingFactor sizes the source rectangle and becomes the request's zoomLevel;
     * _anchorScalingFactor becomes anchorZoomLevel. Both start at 1 and change only through
     * setScalingFactor.
     */
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;
    /**
     * Upper bound on the anchor factor, applied only when the renderer is not viewport-scalable;
     * computed once from the asset in the constructor.
     */
    private final float _maxAnchorScalingFactor;
    /**
     * Viewport used by the previous render(). It is empty until the first render, then compared
     * with _viewportRect to enforce the fixed-viewport rule for non-scalable renderers.
     */
    private Rect _prevViewportRect = new Rect();
    /**
     * Clips the source rectangle and uses the same coordinates as the scaled page; only
     * setViewport changes it, and while it is empty the whole scaled page is used.
     */
    private Rect _viewportRect = new Rect();
    private boolean _isViewportScalable = false;
    private Dimension _contentDeclaredSize = null;
    /**
     * Becomes true on any setScalingBehavior call, even one passing null, and is never reset; it
     * switches calculateSrcRect to the overlay computation and is sent in the request.
     */
    private boolean _isOverlay = false;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;

    /**
     * Receives the result of one asynchronous page request. The library's callback writes the
     * result fields, then notifies the lock object given at construction, which
     * getPageBitmapViaTetra waits on. _status stays at the sentinel -1 until a result arrives, and
     * the wait loop keys on that value.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal) {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
            _status = status;
            _pageNum = pageNum;
            _cropBox = cropBox;
            _bitmap = bitmap;

            // notify must be called while holding the monitor of the same object the waiter uses,
            // or Java throws IllegalMonitorStateException.
            synchronized (_responseReadySignal) {
                _responseReadySignal.notify();
            }
        }
    };

    private final PdfAsset _asset;
    /**
     * Sink of the request in flight: a new one is attached for each Tetra request and set back to
     * null when that request finishes.
     */
    private PdfDocumentAdviseSink _sink = null;
    /**
     * Created lazily on the first render and reused across renders until unload() releases it and
     * sets the field back to null.
     */
    private PdfDocument _pdfDoc = null;

    public PdfAssetRenderer(final Article article, final PdfAsset asset,
                            final PrioritizedTaskScheduler<LoadPriority> scheduler, PdfManager pdfManager,
                            boolean isViewportScalable, FolioViewUtils folioViewUtils,
                            ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils) {

        super(scheduler);
        // A null article or folio fails here, before any of this renderer's own fields are set.
        if (article == null || article.getFolio() == null) {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;

        _pdfManager = pdfManager;

        _threadUtils = threadUtils;

        _bitmapFactory = bitmapFactory;

        _fileUtils = fileUtils;

        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // Both paths block: the Tetra path waits up to 15 seconds and the MuPDF path renders
        // synchronously, so calls from the main thread are refused outright.
        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // A non viewport-scalable renderer must render with the same viewport every time, while a
        // scalable one may change it between renders; the first render always passes because
        // _prevViewportRect is still empty.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable) {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }
        // Rect.set copies the coordinates, so later changes to _viewportRect do not alter the
        // recorded previous viewport.
        _prevViewportRect.set(_viewportRect);

        // This normalized path is both the request's file path and, on first use, the path the
        // PdfDocument is created from.
        final String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // asset page indices start from 1, request page numbers start from 0
        final int pageNum = Math.max(_asset.pageIndex - 1, 0);
        RefCountedPdfBitmap refPdfBitmap = null;
        // pageNum comes from the clamp above: pageIndex 3 gives page 2, and a pageIndex of 1, 0 or
        // any negative value gives page 0.
        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = filePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;
        request.scalingBehavior = _scalingBehavior;
        // Computed at this moment from the current scaling factor, viewport and overlay settings,
        // so setters must be called before render() to affect this request.
        request.srcRect = calculateSrcRect();
        request.declaredSize = _contentDeclaredSize;
        // The request holds this renderer's live Rect, not a copy.
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        PdfPageBitmapResponse response;
        // The static flag picks the backend for every renderer. Both methods return a response
        // carrying a status code and, on success, a bitmap.
        if (PdfUtils.enableMuPDF) {
            response = getPageBitmapViaMuPDF(request);
        } else {
            response = getPageBitmapViaTetra(request);
        }

        // Status 7 raises OutOfMemoryError, and 5 or 6 raise CancellationException. Status 0 with
        // a bitmap succeeds. Anything else raises IllegalStateException, including status 0 with
        // no bitmap and the status 1 set for a page mismatch.
        if (response != null) {
            if (response.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (response.status == 6 || response.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            } else if (response.status == 0 && response.refPdfBitmap != null) {
                if (response.refPdfBitmap != null) {
                    // The bitmap is tagged with the source rectangle it covers, the scaling factor
                    // used and the crop box; the MuPDF path always leaves the crop box null.
                    response.refPdfBitmap.setViewport(request.srcRect);
                    response.refPdfBitmap.setScalingFactor(_scalingFactor);
                    response.refPdfBitmap.setCropBox(response.cropBox);
                    refPdfBitmap = response.refPdfBitmap;
                }
            } else {
                throw new IllegalStateException("getPageBitmap failed");
            }
        }

        // Null only if the response itself was null, because every other outcome either assigns a
        // bitmap or throws.
        return refPdfBitmap;
    }

    /**
     * Issues the page request asynchronously and blocks until the sink reports, the 15-second
     * limit passes or the thread is interrupted, then converts the sink's fields into a response.
     */
    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest request) {
        if (_pdfDoc == null) {
            // Created once per renderer from the first request's file path and reused afterwards.
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // With a new lock and sink for each request, a late callback from an earlier request
        // writes to and notifies only its own objects, never this request's.
        final Object responseReadySignal = new Object();
        _sink = new PdfDocumentAdviseSink(responseReadySignal);

        // The sink is attached before getPageBitmapAsync so the callback has a target when it
        // fires.
        _pdfDoc.attachSink(_sink);

        // open() runs only when the document is not already open, so a reused document is not
        // reopened; if opening fails, the code logs and throws.
        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        final long start = System.currentTimeMillis();
        final long timeoutDuration = 15000;
        // The request is issued before the synchronized block. If the callback arrives first it
        // has already set _status, the loop condition skips the wait, and the early notify is not
        // lost.
        _pdfDoc.getPageBitmapAsync(request);
        synchronized(responseReadySignal) {
            // wait can return on notify, on timeout or spuriously, so the loop checks the sentinel
            // again each time.
            while (_sink._status == -1) {
                try {
                    responseReadySignal.wait(timeoutDuration);
                    final long timeDiff = System.currentTimeMillis() - start;
                    // Elapsed time is measured from before the request, not from this particular
                    // wait, so repeated wake-ups still stop after 15000 ms in total; a timeout is
                    // recorded as status 5.
                    if (timeDiff >= timeoutDuration) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", request.filePath, request.pageNum, timeDiff);
                        _sink._status = 5;
                    }

                    // On timeout or out-of-memory the document is closed and released through
                    // unload(). That also sets _pdfDoc to null, so the next render creates a new
                    // document.
                    if (_sink._status == 5 || _sink._status == 7) {
                        _pdfDoc.close();
                        unload();
                        break;
                    }
                }
                catch (InterruptedException ex) {
                    long diff = System.currentTimeMillis() - start;
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", request.filePath, request.pageNum, diff);
                    // An interrupt cancels the outstanding library request and is reported as
                    // status 6. The exception is consumed here and not rethrown, so the thread's
                    // interrupt flag stays cleared.
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }
            }
        }

        // _pdfDoc is null here when unload() ran above, and unload() has already detached the sink
        // in that case.
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
        }

        PdfPageBitmapResponse response = new PdfPageBitmapResponse();
        response.status = _sink._status;

        if (response.status == 0) {
            // A result for a different page than the one requested is logged and turned into
            // status 1, which render() treats as a failure.
            if (request.pageNum == _sink._pageNum) {
                response.pageNum = _sink._pageNum;
                if (_sink._bitmap != null) {
                    try {
                        // An OutOfMemoryError while building the ref-counted bitmap is caught and
                        // reported as status 7 instead of propagating from here.
                        response.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        response.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        response.refPdfBitmap = null;
                        response.status = 7;
                    }
                }
            } else {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", request.filePath, request.pageNum, (System.currentTimeMillis()-start));
                response.status = 1;
            }
        }

        _sink = null;
        return response;
    }

    /**
     * Synchronous variant in which the document renders the page on the calling thread. A null
     * bitmap is reported as status 6, so render() raises it as a cancellation.
     */
    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest request) {
        RefCountedBitmap refBitmap = null;
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(request.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        if (!_pdfDoc.isOpened() && !_pdfDoc.open()) {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", request.filePath, request.pageNum);
            throw new IllegalStateException("Failed to open PDF file.");
        }

        PdfPageBitmapResponse response = null;

        try {
            refBitmap = _pdfDoc.getPageBitmapSync(request);
            response = new PdfPageBitmapResponse();
            if (refBitmap != null) {
                response.status = 0;
                // The response takes the result of toPdf(). The finally block then releases the
                // reference returned by getPageBitmapSync on every path, including the
                // out-of-memory one.
                response.refPdfBitmap = refBitmap.toPdf();
                response.cropBox = null;
		    } else {
			    response.refPdfBitmap = null;
			    response.status = 6;  // reported as canceled
			}
        } catch (OutOfMemoryError e) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            // response is still null when the error happened inside getPageBitmapSync, before the
            // response object was created.
            if (response == null) {
                response = new PdfPageBitmapResponse();
            }
            response.refPdfBitmap = null;
            response.status = 7;
        } finally {
            if (refBitmap != null) {
                refBitmap.release();
            }
        }

        return response;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(final float anchorScalingFactor, final float scalingFactor) {
        if (!_isViewportScalable) { //if not viewport-scalable, then the scaling factor is bitmap anchor factor.
            // Example with a maximum of 2.0: an anchor of 3.0 sets both factors to 2.0, and the
            // scalingFactor argument is ignored.
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        } else { //viewport-scalable: anchor and scaling factors are kept separately
            // No cap applies here, so anchor factors above _maxAnchorScalingFactor pass through
            // unchanged.
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = scalingFactor;
        }
    }

    @Override
    public void setViewport(final Rect rect) {
        // Throwing for non-scalable renderers keeps their viewport empty, which is what lets the
        // check in render() pass on every render.
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }
        // A null or empty rect is ignored and the previous viewport stays. The coordinates are
        // copied, so the caller may reuse its own Rect.
        if (rect != null && !rect.isEmpty()) {
            _viewportRect.set(rect);
        }
    }

    /**
     * Returns the internal Rect itself, so a caller that changes it changes what the next render
     * uses.
     */
    @Override
    public Rect getViewport() {return _viewportRect;}

    @Override
    public void setContentDeclaredSize(Dimension declaredSize) {
        _contentDeclaredSize = declaredSize;
    }

    /**
     * Besides storing the behavior, this turns on overlay mode for good.
     */
    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize){
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification){
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    /**
     * Detaches the current sink, hands the document back to the library and clears the reference.
     * It does nothing when no document exists, so repeated calls are harmless.
     */
    @Override
    public void unload() {
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    /**
     * Set only in the constructor; used on each render to normalize the asset path.
     */
    final FileUtils _fileUtils;
    /**
     * Starts from the whole page scaled by _scalingFactor and rounded. Overlays delegate to
     * PdfUtils; otherwise a non-empty viewport clips the result. Example: a 600 by 800 asset at
     * factor 1.5 gives (0,0,900,1200), and a viewport of (100,200,500,700) clips it to exactly
     * that viewport.
     */
    private Rect calculateSrcRect()
    {
        int w = Math.round(_asset.size.width * _scalingFactor);
        int h = Math.round(_asset.size.height * _scalingFactor);
        Rect srcRect = new Rect(0, 0, w, h);

        if (_isOverlay){
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size,_viewportRect, _scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
        }else if (_viewportRect != null && !_viewportRect.isEmpty()) {
            // Rect.intersect leaves srcRect unchanged when the viewport lies wholly outside it, so
            // in that case the whole scaled page is requested.
            srcRect.intersect(_viewportRect);
        }

        // A null window size or viewport is logged as zeros.
        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                ((_windowSize != null) ? _windowSize.width : 0),
                ((_windowSize != null) ? _windowSize.height : 0),
                ((_viewportRect != null) ? _viewportRect.left : 0),
                ((_viewportRect != null) ? _viewportRect.top : 0),
                ((_viewportRect != null) ? _viewportRect.right : 0),
                ((_viewportRect != null) ? _viewportRect.bottom : 0));

        return srcRect;
    }

    @Override
    public String toString(){
        return getClass().getSimpleName()+ ", uri:" +_asset.uri;
    }

    /**
     * Assigned once in the constructor; its library creates and releases the PdfDocument
     * instances.
     */
    private PdfManager _pdfManager;
    /**
     * Checked at the start of render() to refuse calls made on the main thread.
     */
    ThreadUtils _threadUtils;
    /**
     * Used only by the Tetra path to build the ref-counted bitmap from the callback's bitmap.
     */
    BitmapFactory _bitmapFactory;
}
