/*
 * Renders PDF pages asynchronously through a per-document PageView, on top of the shared
 * PdfDocument bookkeeping. Until onOpened sets _opened, page requests open the document in the
 * PageView. After that, they ask the PageView for a page bitmap directly. A compare-and-set on
 * _renderPending admits one outstanding render at a time, and cancelGetPageBitmap clears that
 * flag. Posting to the worker thread and trimming the cache are forwarded to the owning
 * TetraPdfLibrary.
 */
package au.com.nordario.digital.virginaust.pdf;

import au.com.nordario.digital.virginaust.image.RefCountedBitmap;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

public class TetraPdfDocument extends PdfDocument {
    private final PageView _pageView;

    public TetraPdfDocument(TetraPdfLibrary pdfLibrary, String filePath) {
        super(pdfLibrary, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close() {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable task) {
        // The cast relies on the document having been built with a TetraPdfLibrary, which the
        // constructor's parameter type requires.
        if (_pdfLibrary == null) throw new IllegalStateException("_pdfLibrary is null");
        ((TetraPdfLibrary) _pdfLibrary).postToWorkerThread(task);
    }

    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request) {
        // Only one render request may be pending at a time.
        if(_renderPending.compareAndSet(false, true) == false) {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }
        // The library is told of each admitted request before any rendering begins.
        _pdfLibrary.onGetPageBitmap(this);
        // The request is handed to openDocument along with the open call, so the first request is
        // not lost while the document is still unopened.
        if(!_opened) {
            _pageView.openDocument(request);
        } else {
            _pageView.getPageBitmap(request);
        }
    }

    @Override
    /**
     * Get a page bitmap synchronously.
     * This feature is not supported in tetra.
     */
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
        // Not supported in tetra.
        return null;
    }

    @Override
    public void cancelGetPageBitmap() {
        // If a render operation is pending, then we cancel it.
        if(_renderPending.getAndSet(false)) {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(final ARDocViewManager dvMgr) {
        if(_pdfLibrary != null) ((TetraPdfLibrary) _pdfLibrary).trimCache(dvMgr);
    }

    public void onOpened() {
        _opened = true;
    }

    public PageView getPageView() { return _pageView; }
}
