/*
 * MuPDF-backed PDF library. The constructor starts a dedicated worker thread and blocks until that
 * thread's handler exists. newPdfDocument returns one shared, reference-counted document per file
 * path. postToWorkerThread queues work, such as native cleanup, onto that thread. The worker
 * thread and bitmap pool are static fields.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.content.Context;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.image.BitmapPool;

import javax.inject.Inject;

public class MuPdfLibrary extends PdfLibrary {

    private static MuPdfWorkerThread _workerThread = null;

    // injected by static dependency injection
    @Inject
    static BitmapPool _bitmapPool;

    public MuPdfLibrary(Context context) {
        super(context);
        _initialized = true;

        Object readySignal = new Object();
        _workerThread = new MuPdfWorkerThread(readySignal);
        _workerThread.start();
        synchronized (readySignal) {
            try {
                // Checks isReady before each wait, so a notify that fires before the wait starts,
                // or a spurious wakeup, doesn't leave the constructor stuck.
                while (!_workerThread.isReady()) {
                    readySignal.wait();
                }
            } catch (InterruptedException e) {
                // Ignore InterruptedException and continue
            }
        }
    }

    @Override
    public synchronized MuPdfDocument newPdfDocument(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }

        // Reuses the cached document for a path; two calls with one path share one object and
        // leave its count at 2. Each call adds a reference that releasePdfDocument gives back.
        MuPdfDocument muPdfDocument = (MuPdfDocument)_pdfDocMap.get(filePath);
        if (muPdfDocument == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);

            muPdfDocument = new MuPdfDocument(this, _bitmapPool, filePath);
            _pdfDocMap.put(filePath, muPdfDocument);
        }

        muPdfDocument.AddRef();
        return muPdfDocument;
    }

    public void postToWorkerThread(Runnable r) {
        _workerThread.post(r);
    }
}
