/*
 * Produces the bitmap for a raster asset by decoding the file at the asset URI's path with the
 * injected BitmapFactory; the scheduler is passed to the base class.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.foliomodel.RasterAsset;
import au.com.nordario.digital.virginaust.image.BitmapFactory;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Used to render {@link RasterAsset} objects.
 */
public class RasterAssetRenderer extends AbstractRenderer {
    private final RasterAsset _asset;
    private final BitmapFactory _bitmapFactory;

    public RasterAssetRenderer(final RasterAsset asset, final PrioritizedTaskScheduler<LoadPriority> scheduler, BitmapFactory bitmapFactory) {
        super(scheduler);
        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Every call decodes the file again, with nothing kept between calls, and returns whatever
        // decodeFile returns.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString(){
        return getClass().getSimpleName()+ ", uri:" +_asset.uri;
    }
}
