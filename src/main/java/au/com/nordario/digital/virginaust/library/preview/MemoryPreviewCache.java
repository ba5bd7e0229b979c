package au.com.nordario.digital.virginaust.library.preview;

import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.model.Folio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps decoded previews in memory, holding one reference to each until it is trimmed.
 */
public class MemoryPreviewCache implements PreviewCache {
    private final Map<PreviewDescriptor, RefCountedBitmap> _previews = new HashMap<PreviewDescriptor, RefCountedBitmap>();

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        RefCountedBitmap bitmap = _previews.get(descriptor);
        if (bitmap != null) {
            bitmap.retain();
        }
        return bitmap;
    }

    @Override
    public synchronized boolean hasPreview(PreviewDescriptor descriptor) {
        return _previews.containsKey(descriptor);
    }

    @Override
    public synchronized void cachePreview(RefCountedBitmap bitmap, PreviewDescriptor descriptor) {
        bitmap.retain();
        RefCountedBitmap previous = _previews.put(descriptor, bitmap);
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public synchronized void trimCache(List<Folio> foliosToKeep) {
        Set<Folio> keep;
        synchronized (foliosToKeep) {
            keep = new HashSet<Folio>(foliosToKeep);
        }

        Iterator<Map.Entry<PreviewDescriptor, RefCountedBitmap>> iterator = _previews.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PreviewDescriptor, RefCountedBitmap> entry = iterator.next();
            if (!keep.contains(entry.getKey().folio)) {
                entry.getValue().release();
                iterator.remove();
            }
        }
    }
}
