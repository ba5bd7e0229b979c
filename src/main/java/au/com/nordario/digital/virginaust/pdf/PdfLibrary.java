/*
 * Base for PDF libraries that tracks open documents in a static map keyed by file path, plus a
 * static current document. Documents are reference-counted. releasePdfDocument closes and unmaps a
 * document when its count reaches zero. onGetPageBitmap holds an extra reference on whichever
 * document rendered last. releaseResources drops that reference and force-closes anything still
 * mapped. Because this state is static, all instances share it, and each construction replaces the
 * map.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.content.Context;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary {
    protected static boolean _initialized = false;
    protected static Context _appContext = null;
    protected static PdfDocument _currentPdf = null;
    protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

    public PdfLibrary(Context context) {
        if (context == null) {
            throw new NullPointerException("context was null");
        }
        _appContext = context;
        _pdfDocMap = new ConcurrentHashMap<>();
    }

    public abstract PdfDocument newPdfDocument(String filePath);

    public abstract void postToWorkerThread(Runnable r);

    public synchronized void releasePdfDocument(PdfDocument pdfDocument) {
        // Null and an uninitialized library are both ignored, so releasing _currentPdf when none
        // is set does nothing.
        if (_initialized && pdfDocument != null) {
            int refCount = pdfDocument.Release();
            if (refCount == 0) {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());

                pdfDocument.close();
                _pdfDocMap.remove(pdfDocument.getFilePath());
            }
        }
    }

    public synchronized void onGetPageBitmap(PdfDocument pdfDocument) {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());

        // keep a reference to the document being rendered, releasing the previous one
        releasePdfDocument(_currentPdf);
        // With A current, a render of B first releases A, which closes A if that was its last
        // reference, and then B gains a reference.
        _currentPdf = pdfDocument;
        _currentPdf.AddRef();
    }

    public synchronized void releaseResources() {
        if (_initialized) {

            releasePdfDocument(_currentPdf);

            // Check for memory leak
            _currentPdf = null;
            // Anything still mapped after the current reference is dropped was never released by
            // its caller. Each such document is closed whatever its count.
            if (!_pdfDocMap.isEmpty()) {
                DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());

                // Close all PdfDocument to release resources
                for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet()) {
                    PdfDocument pdfDocument = entry.getValue();
                    pdfDocument.close();
                }
                _pdfDocMap.clear();
            }
        }
    }

    public PdfDocument getCurrentPdf() {
        return _currentPdf;
    }
}
