package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;

/**
 * Order in which content is loaded: content in view first, then by distance from the page in
 * view, then by the kind of content. A smaller priority loads first.
 */
public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * Kinds of content, in loading order within one page.
     */
    public enum ContentType {
        TILE_BACKGROUND,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        OVERLAY,
        TILE_VIEWPORT,
        OVERLAY_VIEWPORT
    }

    public final ContentType contentType;
    public final IContentLifecycle.LifecycleState lifecycleState;
    public final int pageOffset;

    public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int pageOffset) {
        this.contentType = contentType;
        this.lifecycleState = lifecycleState;
        this.pageOffset = pageOffset;
    }

    @Override
    public int compareTo(LoadPriority other) {
        int result = lifecycleState.compareTo(other.lifecycleState);
        if (result == 0) {
            result = Math.abs(pageOffset) - Math.abs(other.pageOffset);
        }
        if (result == 0 && contentType != null && other.contentType != null) {
            result = contentType.compareTo(other.contentType);
        }
        return result;
    }
}
