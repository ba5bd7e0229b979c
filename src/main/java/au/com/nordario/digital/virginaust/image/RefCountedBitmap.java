package au.com.nordario.digital.virginaust.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link Bitmap} with a reference count. It starts with one reference; each {@link #retain()}
 * must be paired with a {@link #release()}, and the last release hands the bitmap back to its
 * {@link BitmapPool}.
 */
public class RefCountedBitmap
{
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private final int _generation;
    private final AtomicInteger _refCount;
    private Options _options;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, Options options, int generation)
    {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
        _generation = generation;
        _refCount = new AtomicInteger(1);
    }

    /**
     * Shares the bitmap and the count of another reference, so releasing either counts against
     * the same bitmap.
     */
    protected RefCountedBitmap(RefCountedBitmap other)
    {
        _pool = other._pool;
        _bitmap = other._bitmap;
        _options = other._options;
        _generation = other._generation;
        _refCount = other._refCount;
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    /**
     * @return the options the bitmap was decoded with (its inSampleSize tells its scale), or null
     */
    public Options getOptions()
    {
        return _options;
    }

    public void setOptions(Options options)
    {
        _options = options;
    }

    public void retain()
    {
        _refCount.incrementAndGet();
    }

    public void release()
    {
        int count = _refCount.decrementAndGet();

        if (count == 0) {

            _pool.recycle(_bitmap, _generation);
        }
        else if (count < 0) {

            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "RefCountedBitmap released more often than retained: %s", _bitmap);
        }
    }

    /**
     * @return a {@link RefCountedPdfBitmap} holding a new reference to the same bitmap
     */
    public RefCountedPdfBitmap toPdf()
    {
        retain();

        return new RefCountedPdfBitmap(this);
    }
}
