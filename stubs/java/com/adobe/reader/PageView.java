// Stand-in for the Tetra PDF engine's PageView (outside native code). It opens the document's file
// and draws the asked page through the MuPDFCore stand-in on the engine's worker thread, then calls
// the document back: onOpened() once opened, and onPageBitmapReady with status 0 and a bitmap of
// the request's srcRect size, 1 when the file can't be opened or the page does not exist.
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import au.com.nordario.digital.virginaust.pdf.PdfPageBitmapRequest;
import au.com.nordario.digital.virginaust.pdf.TetraPdfDocument;

import com.adobe.mupdf.MuPDFCore;

public class PageView {
    private static final int STATUS_OK = 0;
    private static final int STATUS_FAILED = 1;

    private final TetraPdfDocument _document;
    private MuPDFCore _core = null;
    private volatile int _generation = 0;

    public PageView(TetraPdfDocument document) {
        _document = document;
    }

    public void openDocument(final PdfPageBitmapRequest request) {
        post(request, true);
    }

    public void getPageBitmap(final PdfPageBitmapRequest request) {
        post(request, false);
    }

    /** A render already queued or running calls back no more. */
    public void cancelGetPageBitmap() {
        _generation++;
    }

    public void closeDocument() {
        _generation++;
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                _core = null;
            }
        });
    }

    private void post(final PdfPageBitmapRequest request, final boolean open) {
        final int generation = _generation;
        _document.postToWorkerThread(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_OK;
                Bitmap bitmap = null;
                final int pageW = (int) Math.round(request.declaredSize.width * request.zoomLevel);
                final int pageH = (int) Math.round(request.declaredSize.height * request.zoomLevel);
                try {
                    if (open || _core == null) {
                        _core = new MuPDFCore(null, _document.getFilePath());
                        _document.onOpened();
                    }
                    bitmap = Bitmap.createBitmap(request.srcRect.width(), request.srcRect.height(), Bitmap.Config.ARGB_8888);
                    _core.drawPage(bitmap, request.pageNum, pageW, pageH, request.srcRect.left, request.srcRect.top,
                                   request.srcRect.width(), request.srcRect.height(), request.isOverlay);
                } catch (Exception e) {
                    status = STATUS_FAILED;
                    bitmap = null;
                }
                if (generation == _generation) {
                    _document.onPageBitmapReady(status, request.pageNum, bitmap, new Rect(0, 0, pageW, pageH));
                }
            }
        });
    }
}
