/*
 * Loads the native Tetra reader library and hands out PDF documents shared by file path. The
 * constructor sets up the app layer and a static ARViewer only when the native load succeeds;
 * otherwise _initialized stays false and newPdfDocument returns null. Documents live in _pdfDocMap
 * and gain one reference per request through AddRef. Worker-thread posts and cache trimming are
 * forwarded to the ARViewer.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.content.Context;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

public class TetraPdfLibrary extends PdfLibrary {

    /**
     * Static, so each successful construction replaces the viewer seen by every instance of this
     * class.
     */
    private static ARViewer _arViewer = null;
    
    public TetraPdfLibrary(Context appContext) {
        super(appContext);

        // Initialize Tetra
        final String sTetraLibPath = appContext.getApplicationInfo().dataDir + "/lib/" + "libAdobeReader.so"; //$NON-NLS-1$ //$NON-NLS-2$
        // When this fails, neither ARApp nor the viewer is set up, and later calls that need the
        // viewer do nothing.
        _initialized = JNIInitializer.ensureInit(sTetraLibPath);
        if(_initialized) {
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        } else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed."); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(String filePath) {
        // Argument checking comes before the initialisation check, so a null or empty path throws
        // even when the native library failed to load.
        if(filePath == null || filePath.isEmpty()) throw new IllegalArgumentException("PDF filePath argument is invalid.");  //$NON-NLS-1$
        if(_initialized == false) return null;

        // The bitmap pool is notified on every successful call, including calls that return a
        // document already in the map.
        ARApp.getBitmapPool().onNewPDFDocument();
        
        // A second call with the same path returns the same instance, with its reference count
        // raised by one more.
        PdfDocument pdfDocument = _pdfDocMap.get(filePath);
        if(pdfDocument == null) {
            DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath); //$NON-NLS-1$
            pdfDocument = new TetraPdfDocument(this, filePath);
            _pdfDocMap.put(filePath, pdfDocument);
        }
        pdfDocument.AddRef();
        return pdfDocument;
    }

    @Override
    public void postToWorkerThread(Runnable task) {
        // If initialisation failed there is no viewer, and the task is dropped without running.
        if (_arViewer != null)
        {
            _arViewer.postToWorkerThread(task);
        }
    }

    @Override
    public synchronized void releaseResources() {
        super.releaseResources();
        // The base release runs first, then the viewer cache is trimmed with no specific document
        // manager, then the bitmap pool is released.
        trimCache(null);
        ARApp.getBitmapPool().releaseResource();
    }

    public synchronized void trimCache(final ARDocViewManager dvMgr) {
        if(_arViewer != null) _arViewer.trimCache(dvMgr);
    }
}
