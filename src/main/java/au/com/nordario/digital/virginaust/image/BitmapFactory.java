package au.com.nordario.digital.virginaust.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.content.MemoryManager;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Asset;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.utils.BitmapUtils;
import au.com.nordario.digital.virginaust.utils.DeviceUtils;
import au.com.nordario.digital.virginaust.utils.FileUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wrapper for Android's BitmapFactory that utilises the BitmapPool.
 */
@Singleton
public class BitmapFactory
{
    //MARK: Properties

    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

    //---------------------------------------------------------------------------------------------
    // Injected Properties
    //---------------------------------------------------------------------------------------------
    
    @Inject static DeviceUtils _deviceUtils;
    
    // Injected Properties
    // --------------------------------------------------------------------------------
    @Inject BitmapPool _bitmapPool;
    @Inject BitmapUtils _bitmapUtils;
    @Inject FileUtils _fileUtils;
    @Inject MemoryManager _memoryManager;
    @Inject FolioViewModel _model;
    @Inject SettingsService _settingService;
    
    //MARK: Methods

    @Inject
    public BitmapFactory()
    {
        // Fields are filled from the application graph here, so an instance created with new is
        // usable straight away.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Similar to {@link RefCountedBitmap} decodeByteArray, but is re-usable and doesn't use the {@link BitmapPool}.
     * @param overlay passed to {@link MemoryManager} if an {@link OutOfMemoryError} occurs decoding the {@link Bitmap}
     * @param state passed to {@link MemoryManager} if an {@link OutOfMemoryError} occurs decoding the {@link Bitmap}
     * @param existingOptions optional options from a previous call. Used to repeatedly decode a bitmap and
     *        limit new allocations.
     * @param asset to determine if the {@link Options#inSampleSize} will need to be larger than 1
     * @return {@link Options} to reuse the existing {@link Bitmap} instead of allocating a new one where possible
     * @throws NullPointerException if {@link Asset#uri} is null.
     */
    public Options decodeAssetWithoutBitmapPool(Article article, Overlay overlay, IContentLifecycle.LifecycleState state, Asset asset, Options existingOptions) {

        Bitmap existingBitmap = null;
        Options options;

        if (existingOptions == null) {

            options = new Options();
            // Mutable output is needed for the bitmap to serve as inBitmap on a later decode.
            options.inMutable = true;
            // The factor comes from the asset's declared size, not from the file's bounds.
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        else {

            options = existingOptions;

            // An earlier bitmap is reused only when no subsampling was applied and its size equals
            // the asset size exactly. Otherwise it is recycled, so the caller must not use the
            // bitmap returned by the earlier call after this point.
            if (options.inBitmap != null
                    && (options.inSampleSize != 1
                        || asset.size.width != options.inBitmap.getWidth()
                        || asset.size.height != options.inBitmap.getHeight())) {

                // Existing bitmap doesn't match asset so allocate new memory
                options.inBitmap.recycle();
                options.inBitmap = null;
                options.inSampleSize = getMinimumInSampleSize(asset.size);
            }
            else if (options.inBitmap == null) {

                // No bitmap is left from the earlier decode, so the factor is taken from this asset.
                options.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }

        String path = asset.uri.getPath();
        
        try {

            existingBitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        }
        catch (OutOfMemoryError error) {

            // The error is not rethrown. The caller sees it only as a null inBitmap in the
            // returned options.
            _memoryManager.onOutOfMemory(overlay, state);
        }

        // The decoded bitmap becomes inBitmap, so the next call with these options decodes into
        // the same memory. After a failed or out-of-memory decode this is null, and the next call
        // allocates fresh memory.
        options.inBitmap = existingBitmap;
        return options;
    }

    /**
     * Uses {@link Options#inBitmap} to re-use Android memory managed bitmaps.
     * @param path to a file on disk
     * @return {@link RefCountedBitmap} that is reference counted or null on failure
     * @throws OutOfMemoryError if unable to allocate a new {@link Bitmap} object
     */
    public RefCountedBitmap decodeFile(final String path) {

        RefCountedBitmap refCountedBitmap = null;
        
        // The same normalized path is used for the bounds pass and the full decode, so both read
        // the same file.
        String normalizedPath = _fileUtils.normalizeUnicodeInFilePath(path);
        
        // Reads only the header; no pixel memory is allocated for this pass.
        final Dimension dimensions = getDimensions(normalizedPath);
        int inSampleSize = getMinimumInSampleSize(dimensions);
        Dimension scaledDimensions = getScaledDimensions(dimensions, inSampleSize);

        // Pooled reuse is tried only without subsampling. Here the scaled size equals the file's
        // size, so the pool must supply an exact match.
        if (inSampleSize == 1) {
            
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Config.ARGB_8888, false);
            
            // When the pool returns nothing, no decode is attempted and null is returned.
            if (refCountedBitmap != null) {
                
                Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), inSampleSize);
                Bitmap newBitmap = android.graphics.BitmapFactory.decodeFile(normalizedPath, options);
                
                // The decoder must have written into the pooled bitmap itself; identity is
                // checked, not just success. If any other bitmap comes back, it is not wrapped,
                // and the pooled one is released.
                if (newBitmap != null && newBitmap == refCountedBitmap.getBitmap()) {

                    refCountedBitmap.setOptions(options);
                }
                else {
                    
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        }
        else {

            // Subsampled decodes always allocate a new bitmap. The pool only takes over reference
            // counting for it.
            Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            Bitmap newBitmap = android.graphics.BitmapFactory.decodeFile(normalizedPath, options);

            refCountedBitmap = _bitmapPool.refCountBitmap(newBitmap, options);
        }
        
        if (refCountedBitmap == null) {

            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }

    /**
     * Uses {@link Options#inBitmap} to re-use Android memory managed bitmaps.
     * @param data to convert to a {@link Bitmap}
     * @param offset to start from
     * @param length of the data array
     * @return {@link RefCountedBitmap} that is reference counted or null on failure
     * @throws OutOfMemoryError if unable to allocate a new {@link Bitmap} object
     */
    public RefCountedBitmap decodeByteArray(final byte data[], final int offset, final int length) {

        RefCountedBitmap refCountedBitmap = null;

        final Dimension dimensions = getDimensions(data, offset, length);
        int inSampleSize = getMinimumInSampleSize(dimensions);
        Dimension scaledDimensions = getScaledDimensions(dimensions, inSampleSize);

        if (inSampleSize == 1) {
            
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Config.ARGB_8888, false);

            if (refCountedBitmap != null) {

                Options options = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);
                Bitmap newBitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);

                // Same identity rule as in decodeFile: success means the pooled bitmap itself was
                // filled.
                if (newBitmap != null && newBitmap == refCountedBitmap.getBitmap()) {

                    refCountedBitmap.setOptions(options);
                }
                else {
                    
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
                    
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        }
        else {

            // Same as in decodeFile: subsampled decodes allocate a new bitmap and only hand it to
            // the pool for counting.
            Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            Bitmap newBitmap = android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);

            refCountedBitmap = _bitmapPool.refCountBitmap(newBitmap, options);
        }

        if (refCountedBitmap == null) {

            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }
    
    /**
     * Calculate inSampleSize based on the largest dimension
     * @return power of 2 inSampleSize for {@link #decodeFile(String)} to produce a {@link Bitmap} at or below {@link #MAX_BITMAP_SIZE}
     */
    public int getMinimumInSampleSize(Dimension dimensions) {

        int inSampleSize = 1;
        
        if ((dimensions.width > MAX_BITMAP_SIZE) || (dimensions.height > MAX_BITMAP_SIZE)) {
            
            if (dimensions.width > dimensions.height) {
                
                // Only the larger side decides the factor. Ceil keeps the result at or below the
                // limit; 4096 against 2048 gives exactly 2.
                inSampleSize = (int) Math.ceil((double) dimensions.width / (double) MAX_BITMAP_SIZE);
            }
            else {
                
                inSampleSize = (int) Math.ceil((double) dimensions.height / (double) MAX_BITMAP_SIZE);
            }
            
            //inSampleSize must be power of 2 to keep the optimization of 
            //alleviating the need to rescale all the time
            double powerOfTwo = Math.log(inSampleSize) / Math.log(2);
            // Rounds up to the next power of two. Example: width 5000 with a limit of 2048 gives
            // ceil(2.44) = 3, log2(3) ≈ 1.58, which rounds up to 2, so 4 is used and the decode is
            // 1250 wide.
            int upperPowerOfTwo = (int) Math.ceil(powerOfTwo);
            inSampleSize = (int) Math.pow(2, upperPowerOfTwo);
        }
        
        return inSampleSize;
    }
    
    /**
     * calculate the dimensions of the image based on the inSampleSize 
     * @param dimensions to scale
     * @param inSampleSize for the sub-sampling
     * @return {@link Dimension} image size with the applied scaling
     */
    public Dimension getScaledDimensions(Dimension dimensions, int inSampleSize) {
        
        // Rejects 0 and negative factors before they are used as a divisor.
        if (inSampleSize < 1) {
            
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }
        // Integer division truncates; 3001 / 4 gives 750. With a factor of 1, the same Dimension
        // instance is returned, not a new one.
        return (inSampleSize == 1) ? dimensions : new Dimension(dimensions.width / inSampleSize, dimensions.height / inSampleSize);
    }

    /**
     * Uses a reference counted bitmap if it doesn't match the supplied width and height.
     * @param sourceBitmap to scale if different dimensions
     * @param newWidth to set for the scaled bitmap
     * @param newHeight to set for the scaled bitmap
     * @return {@link RefCountedBitmap} scaled bitmap or just the source if it already has the requested size
     * @throws OutOfMemoryError
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap sourceBitmap, int newWidth, int newHeight) {
        
        RefCountedBitmap toScale = sourceBitmap;
        Bitmap bitmap = toScale.getBitmap();
        int fromWidth = bitmap.getWidth();
        int fromHeight = bitmap.getHeight();

        // When the size already matches, the source object itself is returned and no new reference
        // is taken.
        if ((newWidth != fromWidth) || (newHeight != fromHeight)) {

            Dimension size = new Dimension(newWidth, newHeight);
            RefCountedBitmap newBitmap = _bitmapPool.getBitmap(size, Config.ARGB_8888, false);
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            
            // Filtering smooths the result when the bitmap is scaled up or down.
            paint.setFilterBitmap(true);
            
            canvas.setBitmap(newBitmap.getBitmap());
            // A null source rect draws the whole source bitmap, stretched to fill the requested
            // size.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, newWidth, newHeight), paint);
            
            // This bitmap was drawn rather than decoded, so no decode options describe it.
            newBitmap.setOptions(null);
            
            toScale = newBitmap;
        }
        
        return toScale;
    }

    /**
     * Copies the bitmap with its own config and mutability.
     * Wraps the new bitmap with a {@link RefCountedPdfBitmap}.
     * @param bitmap to copy, may be null
     * @return {@link RefCountedPdfBitmap} a <strong>new</strong> independent copy, or null if bitmap is null
     * @throws OutOfMemoryError
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bitmap) {

        RefCountedPdfBitmap refBitmap = null;

        if (bitmap != null) {

            // The pool is emptied first only when it reports there is no room for a bitmap of this
            // size and config.
            if (!_bitmapPool.canCreateBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig())) {

                // Release resources to free memory for the copy
                _bitmapPool.drain();
            }

            // The copy keeps the source's config and mutability, so it can be reused the same way
            // the source could.
            Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            Options options = _bitmapUtils.createOptionsToRecycle(newBitmap, 1);

            refBitmap = _bitmapPool.refCountPdfBitmap(newBitmap, options);
        }

        return refBitmap;
    }

    /**
     * Release resources in the bitmap pool.
     * @param includeInUse forwarded to {@link BitmapPool#releaseResources(boolean)}
     */
    public void releaseResources(boolean includeInUse) {
        
        _bitmapPool.releaseResources(includeInUse);
    }

    //---------------------------------------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------------------------------------

    /**
     * only decodes the bounds of the image for the dimensions
     * @param relativePath file to read the bounds from
     * @return dimensions of the image
     */
    private Dimension getDimensions(String relativePath) {
        
        Options options = new Options();

        // Only outWidth and outHeight are filled; on a decode error Android sets them to -1.
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(relativePath, options);
        
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * only decodes the bounds of the image for the dimensions
     * @param data to convert to a {@link Bitmap}
     * @param offset to start from
     * @param length of the data array
     * @return dimensions of the image
     */
    private Dimension getDimensions(final byte[] data, final int offset, final int length) {

        Options options = new Options();

        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);

        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * Determined by the largest display dimension. The following values are returned: 
     * <ul>
     * <li>2048 for displays up to 2048 pixels</li>
     * <li>4096 for larger displays (above 4096 is logged as not supported)</li>
     * </ul>
     * @return maximum size of bitmap generated by a device defined as Math.max(width, height) (used for determining scaling)
     */
    private static int getMaxBitmapSize() {
        
        int maxSize = 2048;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Taking the larger side makes the result independent of orientation.
        int maxDimension = Math.max(metrics.widthPixels, metrics.heightPixels);

        if (maxDimension <= 2048) {

            maxSize = 2048;
        }
        else if (maxDimension > 2048 && maxDimension <= 4096) {

            maxSize = 4096;
        }
        else {

            // Displays above 4096 are still capped at 4096; the value is only logged.
            maxSize = 4096;
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxDimension);
        }
        
        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxSize);
        
        return maxSize;
    }
}
