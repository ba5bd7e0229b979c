package au.com.nordario.digital.virginaust.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;

import java.util.Iterator;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps bitmaps whose last {@link RefCountedBitmap} reference was released, so that later decodes
 * of the same size and config can write into them through {@link Options#inBitmap} instead of
 * allocating new memory.
 */
@Singleton
public class BitmapPool
{
    /**
     * Free bitmaps are kept up to this fraction of the heap (1/8). Beyond it the oldest are
     * recycled.
     */
    private static final int FREE_HEAP_DIVISOR = 8;

    /**
     * Most recently released first.
     */
    private final LinkedList<Bitmap> _freeBitmaps = new LinkedList<Bitmap>();
    private long _freeBytes = 0;

    /**
     * Raised by releaseResources(true). Bitmaps handed out under an older generation are recycled
     * on their last release instead of coming back to the pool.
     */
    private int _generation = 0;

    @Inject
    public BitmapPool()
    {
    }

    /**
     * @param dimensions size of the bitmap wanted
     * @param config of the bitmap wanted
     * @param erase whether a reused bitmap is cleared to transparent first
     * @return a {@link RefCountedBitmap} holding one reference, or null for an empty size
     * @throws OutOfMemoryError if no bitmap can be allocated even after draining the pool
     */
    public synchronized RefCountedBitmap getBitmap(Dimension dimensions, Config config, boolean erase)
    {
        if (dimensions.width <= 0 || dimensions.height <= 0) {

            return null;
        }

        Bitmap bitmap = null;
        Iterator<Bitmap> iterator = _freeBitmaps.iterator();

        while (iterator.hasNext()) {

            Bitmap candidate = iterator.next();

            if (candidate.getWidth() == dimensions.width && candidate.getHeight() == dimensions.height && candidate.getConfig() == config) {

                iterator.remove();
                _freeBytes -= candidate.getAllocationByteCount();
                bitmap = candidate;
                break;
            }
        }

        if (bitmap == null) {

            if (!canCreateBitmap(dimensions.width, dimensions.height, config)) {

                drain();
            }

            bitmap = Bitmap.createBitmap(dimensions.width, dimensions.height, config);
        }
        else if (erase) {

            bitmap.eraseColor(Color.TRANSPARENT);
        }

        return new RefCountedBitmap(this, bitmap, null, _generation);
    }

    /**
     * Takes over reference counting of a bitmap allocated elsewhere.
     * @return a {@link RefCountedBitmap} holding one reference, or null if bitmap is null
     */
    public synchronized RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options)
    {
        return (bitmap == null) ? null : new RefCountedBitmap(this, bitmap, options, _generation);
    }

    public synchronized RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options)
    {
        return (bitmap == null) ? null : new RefCountedPdfBitmap(this, bitmap, options, _generation);
    }

    /**
     * @return whether the heap has room for a new bitmap of this size and config
     */
    public boolean canCreateBitmap(int width, int height, Config config)
    {
        Runtime runtime = Runtime.getRuntime();
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());

        return (long) width * height * bytesPerPixel(config) < available;
    }

    /**
     * Recycles every free bitmap.
     */
    public synchronized void drain()
    {
        for (Bitmap bitmap : _freeBitmaps) {

            bitmap.recycle();
        }

        _freeBitmaps.clear();
        _freeBytes = 0;
    }

    /**
     * @param includeInUse also keeps the bitmaps in use now from coming back to the pool; they are
     *        recycled on their last release
     */
    public synchronized void releaseResources(boolean includeInUse)
    {
        DpsLog.d(DpsLogCategory.BITMAP_POOLING, "BitmapPool.releaseResources(%b), %d free bytes", includeInUse, _freeBytes);

        drain();

        if (includeInUse) {

            _generation++;
        }
    }

    /**
     * Called on the last release of a {@link RefCountedBitmap}.
     */
    synchronized void recycle(Bitmap bitmap, int generation)
    {
        if (bitmap.isRecycled()) {

            return;
        }

        if (generation != _generation || !bitmap.isMutable()) {

            bitmap.recycle();
            return;
        }

        _freeBitmaps.addFirst(bitmap);
        _freeBytes += bitmap.getAllocationByteCount();

        long maxFreeBytes = Runtime.getRuntime().maxMemory() / FREE_HEAP_DIVISOR;

        while (_freeBytes > maxFreeBytes) {

            Bitmap oldest = _freeBitmaps.removeLast();
            _freeBytes -= oldest.getAllocationByteCount();
            oldest.recycle();
        }
    }

    private static int bytesPerPixel(Config config)
    {
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }
}
