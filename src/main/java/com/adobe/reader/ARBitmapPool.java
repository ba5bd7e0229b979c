package com.adobe.reader;

import au.com.nordario.digital.virginaust.image.BitmapPool;

/**
 * The PDF engine's view of the app's bitmap pool.
 */
public class ARBitmapPool
{
    private final BitmapPool _bitmapPool;

    public ARBitmapPool(BitmapPool bitmapPool)
    {
        _bitmapPool = bitmapPool;
    }

    /**
     * Frees every pooled bitmap, in use or not.
     */
    public void clear()
    {
        _bitmapPool.releaseResources(true);
    }

    /**
     * A new document starts: pooled bitmaps sized for the previous one are dropped.
     */
    public void onNewPDFDocument()
    {
        _bitmapPool.drain();
    }

    /**
     * Frees the pooled bitmaps no longer in use.
     */
    public void releaseResource()
    {
        _bitmapPool.releaseResources(false);
    }
}
