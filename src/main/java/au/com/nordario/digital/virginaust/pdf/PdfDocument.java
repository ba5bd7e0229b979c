/*
 * Base for reference-counted PDF documents owned by a PdfLibrary. The library adds and releases
 * references, subclasses render page bitmaps, and onPageBitmapReady broadcasts asynchronous
 * results to the attached sinks. _renderPending marks a render in flight, and _opened tells
 * renderers whether the document is usable; close clears both.
 */
package au.com.nordario.digital.virginaust.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import au.com.nordario.digital.virginaust.image.RefCountedBitmap;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument {
    protected final PdfLibrary _pdfLibrary;
    protected final String _filePath;
    protected int _refCount = 0;

    protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<>();

    protected AtomicBoolean _renderPending = new AtomicBoolean(false);

    protected volatile boolean _opened = false;

    public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
        _pdfLibrary = pdfLibrary;
        _filePath = filePath;
    }

    public synchronized void AddRef() {
        _refCount++;
    }

    /**
     * Returns the new count so the library can close the document once it reaches zero. A release
     * below zero throws instead of letting the count go negative.
     */
    public synchronized int Release() {
        if (_refCount <= 0) {
            throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
        }

        _refCount--;
        return _refCount;
    }

    public synchronized void attachSink(IPdfDocumentAdviseSink sink) {
        // Ignores null and duplicates, so a sink attached twice still gets one callback per
        // result.
        if (sink != null && !_sinkList.contains(sink)) {
            _sinkList.add(sink);
        }
    }

    public synchronized void detachSink(IPdfDocumentAdviseSink sink) {
        if (sink != null && _sinkList.contains(sink)) {
            _sinkList.remove(sink);
        }
    }

    /**
     * Always reports success and changes no state; the MuPDF subclass opens its file in its
     * constructor.
     */
    public boolean open() {
        return true;
    }

    public boolean isOpened() {
        return _opened;
    }

    public synchronized void close() {
        _renderPending.set(false);
        _opened = false;
    }

    public String getFilePath() {
        return _filePath;
    }

    public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);

    public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);

    public abstract void cancelGetPageBitmap();

    public void onPageBitmapReady(final int status, final int pageNum, final Bitmap bitmap, final Rect rect) {
        _renderPending.set(false);

        List<IPdfDocumentAdviseSink> sinkList;
        // The sink list is copied under the lock, so sinks can attach or detach during callbacks
        // without a ConcurrentModificationException, and the callbacks themselves run outside the
        // lock.
        synchronized (this) {
            sinkList = new ArrayList<>(_sinkList);
        }

        for (IPdfDocumentAdviseSink sink : sinkList) {
            sink.onPageBitmapReady(status, pageNum, bitmap, rect);
        }
    }
}
