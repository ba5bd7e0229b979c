package au.com.nordario.digital.virginaust.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

/**
 * A {@link RefCountedBitmap} of a rendered PDF page area, with the source rect, scale and crop box
 * it was rendered at, so that it can be placed.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap
{
    private Rect _viewport = null;
    private float _scalingFactor = 1.0f;
    private Rect _cropBox = null;

    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options, int generation)
    {
        super(pool, bitmap, options, generation);
    }

    RefCountedPdfBitmap(RefCountedBitmap other)
    {
        super(other);
    }

    public Rect getViewport()
    {
        return _viewport;
    }

    public void setViewport(Rect viewport)
    {
        _viewport = (viewport == null) ? null : new Rect(viewport);
    }

    public float getScalingFactor()
    {
        return _scalingFactor;
    }

    public void setScalingFactor(float scalingFactor)
    {
        _scalingFactor = scalingFactor;
    }

    public Rect getCropBox()
    {
        return _cropBox;
    }

    public void setCropBox(Rect cropBox)
    {
        _cropBox = cropBox;
    }
}
