package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.image.RefCountedBitmap;

import java.io.IOException;

/**
 * A source of preview images.
 */
public interface PreviewProvider {
    /**
     * @return the preview holding one reference the caller must release, or null if this source
     *         has none
     */
    RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException;
}
