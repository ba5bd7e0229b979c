package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Folio;

import java.io.IOException;
import java.util.List;

/**
 * A preview source that can also store previews.
 */
public interface PreviewCache extends PreviewProvider {
    boolean hasPreview(PreviewDescriptor descriptor);

    /**
     * Stores the preview; the caller keeps its own reference.
     */
    void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) throws IOException;

    /**
     * Drops the previews of every folio not in the list.
     */
    void trimCache(List<Folio> foliosToKeep) throws InterruptedException;
}
