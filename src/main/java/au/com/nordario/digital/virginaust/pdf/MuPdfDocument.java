/*
 * PDF document backed by the MuPDF core. The constructor opens the file and counts its pages.
 * getPageBitmapSync renders a region of one page into a pooled bitmap on the calling thread, and
 * close passes the native teardown to the library's worker thread. Each render first makes this
 * document the library's current PDF. The inherited _renderPending flag lets only one synchronous
 * render run at a time, and close and cancelGetPageBitmap clear that flag.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.graphics.Bitmap;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.image.BitmapPool;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;

import com.adobe.mupdf.MuPDFCore;

public class MuPdfDocument extends PdfDocument {

    private final BitmapPool _bitmapPool;
    private MuPDFCore _muPdfCore = null;
    private int _numPages = 0;

    public MuPdfDocument(MuPdfLibrary muPdfLibrary, BitmapPool bitmapPool, String filePath) {
        super(muPdfLibrary, filePath);
        _bitmapPool = bitmapPool;

        // Any exception while opening leaves _opened false; the object still exists, and renders
        // on it return null.
        try {
            _muPdfCore = new MuPDFCore(null, filePath);
            _numPages = _muPdfCore.countPages();
            _opened = true;
        } catch (Exception e) {
            _opened = false;
        }

        // A file that opens but has zero pages stays marked as opened and is only logged.
        if (!_opened || _numPages == 0) {
            DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
        }
    }

    /**
     * The base close clears the render flag and the opened state right away, so new renders return
     * null before the worker thread destroys the native core.
     */
    public synchronized void close() {
        super.close();

        // native resources are released on the worker thread
        _pdfLibrary.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                closeInternal();
            }
        });
    }

    @Override
    public void getPageBitmapAsync(PdfPageBitmapRequest request) {

    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {

        RefCountedBitmap refBitmap = null;

        if (_opened) {
            // A second caller arriving while a render is in flight gets
            // UnsupportedOperationException; it does not wait.
            if (!_renderPending.compareAndSet(false, true)) {
                throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
            }

            // Adds a reference to this document as the library's current PDF and releases the
            // previous current document.
            _pdfLibrary.onGetPageBitmap(this);

            // The bitmap matches only the source rectangle. For example, a 256x256 tile of a page
            // zoomed to 1500x2000 needs only a 256x256 bitmap.
            Dimension dimension = new Dimension(request.srcRect.width(), request.srcRect.height());

            try {
                refBitmap = _bitmapPool.getBitmap(dimension, Bitmap.Config.ARGB_8888, false);
                if (refBitmap != null) {
                    // Full page size at the requested zoom: declared 600x800 at zoom 2.5 rounds to
                    // 1500x2000. drawPage receives this size together with the srcRect origin and
                    // size.
                    int pageWidth = (int) Math.round(request.declaredSize.width * request.zoomLevel);
                    int pageHeight = (int) Math.round(request.declaredSize.height * request.zoomLevel);

                    _muPdfCore.drawPage(refBitmap.getBitmap(), request.pageNum,
                            pageWidth, pageHeight,
                            request.srcRect.left, request.srcRect.top,
                            request.srcRect.width(), request.srcRect.height(), request.isOverlay);

                    // Thread.interrupted also clears the thread's interrupt flag. An interrupted
                    // render gives the pooled bitmap back and returns null.
                    if (Thread.interrupted()) {
                        refBitmap.release();
                        refBitmap = null;
                    }
                }
            }
            // out of memory
            catch (OutOfMemoryError e) {
                // Rethrown unchanged. The finally block still clears the render flag, so later
                // renders aren't rejected.
                throw e;
            } finally {
                _renderPending.set(false);
            }
        }
        return refBitmap;
    }

    public void cancelGetPageBitmap() {
        _renderPending.set(false);
    }

    /**
     * Runs on the worker thread; nulling the core makes a second call do nothing.
     */
    private void closeInternal() {
        if (_muPdfCore != null) {
            _muPdfCore.onDestroy();
            _muPdfCore = null;
        }
    }
}
