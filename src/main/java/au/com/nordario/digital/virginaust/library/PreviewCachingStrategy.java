/*
 * Keeps the preview provider's memory and disk cache lists in step with the part of the cover grid
 * on screen. Scroll callbacks and layout changes both feed updateCachingWindows. It gathers the
 * folios of the grid rows around the visible ones and hands them to the provider: a narrow window
 * for memory, rebuilt whenever the first visible row changes, and a wide window for disk, rebuilt
 * only after a large jump. Data changes and layout changes reset the stored positions so both
 * windows are rebuilt on the next update. The constructor registers only the layout listener, so
 * the scroll and data callbacks run only if the instance is also registered for them.
 */
package au.com.nordario.digital.virginaust.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies in what way and when to cache preview images.
 * Highest priority is to load images visible on screen first.
 * All images that are next to visible ones within predefined lookaround distance will be fetched then.
 * Also on disk caching will happen for folios which are further away, within a larger window.
 */
public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    /**
     * Distances count grid positions, where each position is a row holding a list of folios.
     */
    private static final int MEM_CACHE_PREFETCH_DISTANCE = 8;
    private static final int WINDOW_PREFETCH_DISTANCE = 500;
    /**
     * The disk window is rebuilt only after the first visible row has moved this far from where
     * the window was last built, which is half the disk lookaround distance.
     */
    private static final int MIN_OFFSET_FOR_NEW_WINDOW = 250;
    private final FolioPreviewProvider _previewProvider;
    private final CoverGridView _view;

    /**
     * -1 means no window has been built yet, or it was invalidated, and forces a rebuild on the
     * next update.
     */
    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);

        _view = view;
        _view.addOnLayoutChangeListener(this);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With nothing visible or an empty grid, nothing is sent and the stored positions are
        // kept.
        if (visibleItemCount <= 0 || totalItemCount <= 0) {
            return;
        }

        if (_lastMemoryUpdatePosition != firstVisibleItem) {
            // Example: first visible 20, 4 visible, 100 rows gives rows 12 to min(99, 20 + 3 + 8)
            // = 31; near the end, first 95 with 5 visible gives min(99, 107) = 99.
            final int startCacheIndex = Math.max(0, firstVisibleItem - MEM_CACHE_PREFETCH_DISTANCE);
            final int endCacheIndex = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + MEM_CACHE_PREFETCH_DISTANCE));
            List<Folio> folios = new ArrayList<Folio>(endCacheIndex - startCacheIndex + 1);

            for (int x = startCacheIndex; x <= endCacheIndex; x++) {
                final List<Folio> rowFolios = (List<Folio>) _view.getItemAtPosition(x);
                // Rows that return null add no folios.
                if (rowFolios != null) {
                    folios.addAll(rowFolios);
                }
            }

            // The provider receives the whole window each time, not only the rows that changed.
            _previewProvider.setFoliosToCacheInMemory(folios);
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", startCacheIndex, endCacheIndex);

            _lastMemoryUpdatePosition = firstVisibleItem;
        }

        // The first update always builds a disk window; after that, with the last build at row
        // 100, scrolling to 349 keeps the window and scrolling to 350 rebuilds it.
        if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= MIN_OFFSET_FOR_NEW_WINDOW) {
            // Example: first visible 600, 10 visible, 2000 rows gives a disk window of rows 100 to
            // 1109.
            final int startCacheIndex = Math.max(0, firstVisibleItem - WINDOW_PREFETCH_DISTANCE);
            final int endCacheIndex = Math.max(0, Math.min(totalItemCount - 1, firstVisibleItem + visibleItemCount - 1 + WINDOW_PREFETCH_DISTANCE));
            List<Folio> folios = new ArrayList<Folio>(endCacheIndex - startCacheIndex + 1);

            for (int x = startCacheIndex; x <= endCacheIndex; x++) {
                final List<Folio> rowFolios = (List<Folio>) _view.getItemAtPosition(x);
                if (rowFolios != null) {
                    folios.addAll(rowFolios);
                }
            }

            _previewProvider.setFoliosToCacheOnDisk(folios);
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", startCacheIndex, endCacheIndex);

            _lastDiskUpdatePosition = firstVisibleItem;
        }
    }

    private void invalidateCurrentCachingWindow() {
        // Clearing both positions makes the next update rebuild both windows even if the first
        // visible row has not moved.
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onChanged() {
        invalidateCurrentCachingWindow();
    }

    @Override
    public void onInvalidated() {
        invalidateCurrentCachingWindow();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Positions are inclusive, hence the plus one; with no children laid out the count comes
        // to zero or less, and nothing is done.
        int visibleItems = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;

        if (visibleItems > 0) {
            invalidateCurrentCachingWindow();
            // Rebuilds at once from the grid's current state, since a layout change can alter how
            // many rows are visible without any scroll callback.
            updateCachingWindows(_view.getFirstVisiblePosition(), visibleItems, _view.getAdapter().getCount());
        }
    }
}
